package com.fenvara.ipark.service;

import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.fenvara.ipark.AppTestBase;
import com.fenvara.ipark.IParkApplication;
import com.fenvara.ipark.activity.MainActivity;
import com.fenvara.ipark.activity.ToMyCarActivity;
import com.fenvara.ipark.model.CarLocation;
import com.fenvara.ipark.util.SharedPrefHelper;
import com.fenvara.ipark.util.UtilHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app coming to the front and going to the back, as ForegroundCheckService watches it. */
public class ForegroundCheckServiceTest extends AppTestBase {

    @Test
    public void comingToTheFrontWithASavedCarAndNoDeviceOpensToMyCar() {
        ActivityController<MainActivity> main = mainScreenWithForegroundCheck();
        main.pause().stop();
        assertFalse(IParkApplication.isAppInForeground());
        park();

        main.restart().resume();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class, classOf(opened));
        assertEquals("go to my car", opened.getAction());
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        idle(1000);
        assertEquals(ToMyCarActivity.class, nextScreen(reopened));
    }

    @Test
    public void comingToTheFrontWithBluetoothOffOpensNothingButClearsNotifications() {
        ActivityController<MainActivity> main = mainScreenWithForegroundCheck();
        main.pause().stop();
        park();
        UtilHelper.publishLocalNotification("parking expired", "go to my car", 65282, app);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);

        main.restart().resume();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }

    /**
     * The main screen started as mainScreen() starts it, kept by its controller so that the app can
     * go to the back and come to the front; and the ForegroundCheckService it started, running.
     */
    private ActivityController<MainActivity> mainScreenWithForegroundCheck() {
        ActivityController<MainActivity> main = launchMainScreen();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundCheckService.class, classOf(service));
        Robolectric.buildService(ForegroundCheckService.class, service).create().startCommand(0, 1);
        return main;
    }

    /** The car's location saved while the app is in the back, as a lost heart beat saves it. */
    private void park() {
        CarLocation parked = new CarLocation();
        parked.setLocation(Phone.fix(app, 48.8584, 2.2945));
        new SharedPrefHelper(app).setCarLocation(parked);
    }
}
