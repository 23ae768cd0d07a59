/*
 * Each test opens the main screen, which starts a region check, then feeds in a location and reads
 * LocationWrapperManager and the map fragment of SaveLocationActivity. A location inside China
 * should give a Baidu map fragment and any other location a Google one, both on a new map screen
 * and on one already open. The first location decides the region, while the saved car uses the
 * latest one. A phone without Bluetooth LE closes the main screen and leaves the region unset. A
 * region broadcast sent while a map loads takes effect only after the screen stops and starts
 * again.
 */
package com.fenvara.ipark.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvara.ipark.AppTestBase;
import com.fenvara.ipark.IParkApplication;
import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.MainActivity;
import com.fenvara.ipark.activity.SaveLocationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.CarDevice;
import stubs.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first fix choosing Baidu (inside China) or Google (elsewhere) for location and maps. */
public class LocationRegionTest extends AppTestBase {

    @Test
    public void aFirstFixInsideChinaChoosesTheBaiduMapAndKeepsTheFixTime() {
        mainScreen();
        idle(500);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        // Its time is set so that the test can check the same time comes back from
        // getLastKnownLocation.
        fix.setAccuracy(5f);
        fix.setTime(1766032245000L); // 2025-12-18 12:30:45 in Shanghai
        // The location is pushed straight through the LocationManager shadow, so its time and
        // accuracy are exactly the ones set here.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle(1000);

        assertTrue(LocationWrapperManager.isInChina());
        assertEquals(fix.getTime(), LocationWrapperManager.getLastKnownLocation().getTime());
        assertTrue(mapOf(openMapScreen()) instanceof com.baidu.mapapi.map.SupportMapFragment);
    }

    @Test
    public void aFirstFixOutsideChinaChoosesGoogleAndAnOpenMapSwitchesToIt() {
        mainScreen();
        // The map screen is opened before the first location, so the check covers a screen
        // switching maps while it is open.
        SaveLocationActivity open = openMapScreen();

        firstFix(48.8584, 2.2945);

        assertFalse(LocationWrapperManager.isInChina());
        assertTrue(mapOf(open) instanceof com.google.android.gms.maps.SupportMapFragment);
        assertTrue(mapOf(openMapScreen()) instanceof com.google.android.gms.maps.SupportMapFragment);
    }

    @Test
    public void outsideChinaTheCarIsSavedAtTheLatestFixNotTheFirst() {
        mainScreen();
        // The first location and the parking location are under a kilometre apart but differ, and
        // the car must end up at the second one.
        firstFix(-41.2790, 174.7800);
        CarDevice device = linkedCar(0xFF);
        parkAt(device, -41.2865, 174.7762);

        assertFalse(LocationWrapperManager.isInChina());
        assertEquals(-41.2865, CarLocationManager.getLocation().getLatitude(), 1e-6);
        assertEquals(174.7762, CarLocationManager.getLocation().getLongitude(), 1e-6);
    }

    @Test
    public void onAPhoneWithoutBluetoothLeTheMainScreenClosesAndStopsTheRegionCheck() {
        // Bluetooth LE is removed and the splash and protected-app prompts are marked done, so the
        // main screen is launched straight from the launcher intent.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        IParkApplication.setSplashShown(true);
        new SharedPrefHelper(app).setProtectedAppSettingPrompted(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle(500);

        Phone.fix(app, 31.2304, 121.4737);
        idle(1000);

        assertTrue(main.isFinishing());
        // A location inside China arriving after the screen closed leaves the region unset,
        // showing that the check has stopped.
        assertFalse(LocationWrapperManager.isInChinaSet());
    }

    @Test
    public void aRegionChangeWhileTheMapLoadsWaitsForTheScreenToComeBack() {
        mainScreen();
        ActivityController<SaveLocationActivity> screen = Robolectric.buildActivity(SaveLocationActivity.class).setup();
        Fragment loading = mapOf(screen.get());

        // The region-change broadcast is delivered synchronously while the map is still loading;
        // the map fragment may only be replaced after the screen stops and starts again.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("in china changed"));
        screen.pause().stop();
        idle(1000);
        screen.start().resume();
        idle(1000);
        assertNotSame(loading, mapOf(screen.get()));
    }

    /** The phone's first GPS fix, once the region check the main screen started is listening. */
    private void firstFix(double lat, double lng) {
        // The idle lets the region check start listening before the location arrives.
        idle(500);
        Phone.fix(app, lat, lng);
        idle(1000);
    }

    private SaveLocationActivity openMapScreen() {
        SaveLocationActivity screen = Robolectric.buildActivity(SaveLocationActivity.class).setup().get();
        idle(500);
        return screen;
    }

    private static Fragment mapOf(SaveLocationActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.map_container);
    }
}
