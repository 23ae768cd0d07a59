package com.fenvara.ipark;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenvara.ipark.activity.MainActivity;
import com.fenvara.ipark.util.SharedPrefHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.CarDevice;
import stubs.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone for every test: Bluetooth LE on, GPS on, permissions granted; and the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final byte[] MAC = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC};

    protected Application app;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        Phone.grantPermissions(app);
    }

    /** Lets the main looper run for millis of phone time. */
    protected void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - t)));
        }
    }

    /** Lets background work (HTTP, AsyncTask) finish: real time passes and the main looper runs. */
    protected void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The app started from the launcher after its splash and one-off prompt were seen before. */
    protected MainActivity mainScreen() {
        return launchMainScreen().get();
    }

    /** As mainScreen(), kept by its controller to drive its lifecycle. */
    protected ActivityController<MainActivity> launchMainScreen() {
        IParkApplication.setSplashShown(true);
        new SharedPrefHelper(app).setProtectedAppSettingPrompted(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle(100);
        return main;
    }

    /** A car device of the given version byte switched on, and the time it takes to link passed. */
    protected CarDevice linkedCar(int versionByte) {
        CarDevice device = new CarDevice(app, MAC, versionByte);
        device.switchOn();
        idle(6000);
        return device;
    }

    /** The phone at a fix, then the car switched off and its beat wait passed, so the app parks. */
    protected void parkAt(CarDevice device, double lat, double lng) {
        Phone.fix(app, lat, lng);
        idle(500);

        device.switchOff();
        idle((CarDevice.WAIT_PERIOD + 1) * 1000);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void assertVisible(Activity activity, int id) {
        assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }

    protected static Class<?> nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : classOf(next);
    }

    protected static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
