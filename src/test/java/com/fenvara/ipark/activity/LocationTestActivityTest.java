/*
 * Drives the location test screen's buttons and checks them through Robolectric's LocationManager
 * shadow: start registers one GPS listener, last location reports the phone's fix, and stop
 * removes every listener.
 */
package com.fenvara.ipark.activity;

import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import com.fenvara.ipark.AppTestBase;
import com.fenvara.ipark.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationTestActivityTest extends AppTestBase {

    @Test
    public void startStopAndLastLocationFollowThePhonesGps() {
        LocationTestActivity activity = Robolectric.buildActivity(LocationTestActivity.class).setup().get();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        TextView result = activity.findViewById(R.id.result);

        click(activity, R.id.btn_last_location);
        // With no fix yet, the screen prints NULL for the last location.
        assertEquals("NULL", result.getText().toString());

        click(activity, R.id.btn_start);
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        Phone.fix(app, 48.8584, 2.2945);
        click(activity, R.id.btn_last_location);
        // Latitude 48.8584 printed with six decimals reads 48.858400.
        assertTrue(result.getText().toString(), result.getText().toString().startsWith("lat: 48.858400"));

        click(activity, R.id.btn_stop);
        // The no-argument form counts listeners on every provider, not only GPS.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    private void click(LocationTestActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Lets work posted by the click run before the caller checks the screen.
        idle(100);
    }
}
