package com.fenvara.ipark.util;

import android.support.v4.app.Fragment;

import com.fenvara.ipark.AppTestBase;
import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.SaveLocationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.Phone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The first fix choosing Baidu (inside China) or Google (elsewhere) for location and maps. */
public class LocationRegionTest extends AppTestBase {

    @Test
    public void aFirstFixInsideChinaChoosesTheBaiduMap() {
        mainScreen();
        firstFix(31.2304, 121.4737);

        assertTrue(LocationWrapperManager.isInChina());
        assertTrue(mapOf(openMapScreen()) instanceof com.baidu.mapapi.map.SupportMapFragment);
    }

    @Test
    public void aFirstFixOutsideChinaChoosesGoogleAndAnOpenMapSwitchesToIt() {
        mainScreen();
        SaveLocationActivity open = openMapScreen();

        firstFix(48.8584, 2.2945);

        assertFalse(LocationWrapperManager.isInChina());
        assertTrue(mapOf(open) instanceof com.google.android.gms.maps.SupportMapFragment);
        assertTrue(mapOf(openMapScreen()) instanceof com.google.android.gms.maps.SupportMapFragment);
    }

    /** The phone's first GPS fix, once the region check the main screen started is listening. */
    private void firstFix(double lat, double lng) {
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
