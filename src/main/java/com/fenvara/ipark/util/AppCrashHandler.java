/*
 * Handles uncaught exceptions by logging the crash through Timber and UtilHelper, printing the
 * stack trace, then handing the throwable to whichever default handler was set when this object
 * was built.
 */
package com.fenvara.ipark.util;

import android.content.Context;

import timber.log.Timber;

public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public AppCrashHandler(Context context) {
        // Captured at construction, so build this before installing it as the default, or it would
        // capture itself.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        mContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Timber.e("APP CRASHED, mDefaultHandler: %s", mDefaultHandler);
        UtilHelper.logError(throwable);
        throwable.printStackTrace();
        mDefaultHandler.uncaughtException(thread, throwable);
    }

}
