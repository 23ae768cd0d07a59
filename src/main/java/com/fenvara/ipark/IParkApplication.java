/*
 * Runs once when the process starts. It wires up the app-wide singletons before any component uses
 * them, and then offers static accessors over its own instance, two boolean flags and the
 * foreground tracker. onCreate stores the instance first, so getContext and isDevMode work from
 * then on. The two flags are plain static fields with no synchronisation, and they start as false
 * in each new process.
 */
package com.fenvara.ipark;

import android.app.Application;
import android.content.Context;

import au.com.zalrano.lib.util.BroadcastHelper;
import au.com.zalrano.lib.util.Utils;

import com.facebook.FacebookSdk;
import com.fenvara.ipark.util.AppCrashHandler;
import com.fenvara.ipark.util.BluetoothHelper;
import com.fenvara.ipark.util.CarLocationManager;
import com.sjl.util.Foreground;

import timber.log.Timber;

/**
 * The app's start: sets up what the static helpers read before any screen runs, and holds the
 * app-wide flags.
 */
public class IParkApplication extends Application {
    private static IParkApplication instance;
    private static boolean splashShown;
    private static boolean a2dpSupported;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the helpers below are created, so any helper that reaches getContext()
        // during its own setup gets a non-null instance.
        instance = this;

        Timber.plant(new Timber.DebugTree());
        // Replaces the default uncaught-exception handler for all threads of the process. It is
        // set before the helper inits, so a crash inside them also reaches AppCrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new AppCrashHandler(this));

        Utils.getInstance(this);
        BroadcastHelper.getInstance(this);
        BluetoothHelper.getInstance(this);
        Foreground.init(this);
        FacebookSdk.sdkInitialize(this);
        CarLocationManager.getInstance(this);
    }

    public static Context getContext() {
        return instance;
    }

    public static boolean isSplashShown() {
        return splashShown;
    }

    public static void setSplashShown(boolean shown) {
        splashShown = shown;
    }

    public static boolean isAppInForeground() {
        return Foreground.get().isForeground();
    }

    /**
     * Reads the dev_mode boolean resource through instance, so it throws NullPointerException if
     * called before onCreate has run.
     */
    public static boolean isDevMode() {
        return instance.getResources().getBoolean(R.bool.dev_mode);
    }

    public static boolean getA2dpSupported() {
        return a2dpSupported;
    }

    public static void setA2dpSupported(boolean supported) {
        a2dpSupported = supported;
    }
}
