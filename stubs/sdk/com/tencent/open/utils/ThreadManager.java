package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Tencent QQ SDK's ThreadManager (not served here): gives a Handler on the main looper. */
public final class ThreadManager {
    private ThreadManager() {
    }

    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
