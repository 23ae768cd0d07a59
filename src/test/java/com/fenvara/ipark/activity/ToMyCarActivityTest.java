/*
 * Drives the To My Car screen under Robolectric. A car location is saved through SharedPrefHelper,
 * the main screen is opened and given a phone location, and the screen it starts is built from
 * that same intent. One test checks the map marker, the camera, the distance text and unit, and
 * then the navigation intent. The other sets a 1 h 30 min timer through the duration picker and
 * checks the scheduled alarm and the countdown text. Both tests rely on openWithCarParked and on
 * idle steps, so that queued work and map callbacks have run before anything is asserted.
 */
package com.fenvara.ipark.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenvara.ipark.AppTestBase;
import com.fenvara.ipark.R;
import com.fenvara.ipark.model.CarLocation;
import com.fenvara.ipark.util.ParkingExpiredNotificationPublisher;
import com.fenvara.ipark.util.SharedPrefHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ToMyCarActivityTest extends AppTestBase {
    /** The car by the Eiffel Tower; the phone 0.0036 degrees (about 400 m) north of it, then 0.0072 (about 800 m). */
    private static final double CAR_LAT = 48.8584, CAR_LNG = 2.2945;

    @Test
    public void showsTheCarAndItsDistanceAndNavigatesInTheChosenMapApp() {
        // The maps package is installed first, so the navigate button has that app to hand the
        // route to; the last assertions expect this package on the intent.
        Phone.install(app, "com.google.android.apps.maps");
        ToMyCarActivity screen = openWithCarParked();

        MarkerOptions marker = mapOf(screen).getMarkers().get(0);
        assertEquals(CAR_LAT, marker.getPosition().latitude, 1e-9);
        assertEquals(CAR_LNG, marker.getPosition().longitude, 1e-9);
        LatLng camera = mapOf(screen).getCameraPosition().target;
        // The camera target lies strictly between the car and the phone, between 0 and 0.0036
        // degrees north of the car, as when the view is fitted to both points rather than centred
        // on either.
        assertTrue(camera.latitude > CAR_LAT && camera.latitude < CAR_LAT + 0.0036);
        // At this latitude 0.0036 degrees is about 400 m, so with the default unit the screen
        // reads 400 metres.
        assertEquals("400", text(screen, R.id.tv_distance));
        assertEquals(app.getString(R.string.metres), text(screen, R.id.tv_distance_unit));

        // With miles chosen, short distances show in yards. The new position, 0.0072 degrees
        // north, is about 800 m away, and 800 / 0.9144 gives about 875 yards.
        new SharedPrefHelper(app).setDistanceUnit(app.getString(R.string.miles));
        Phone.fix(app, CAR_LAT + 0.0072, CAR_LNG);
        idle(500);
        assertEquals("875", text(screen, R.id.tv_distance));
        assertEquals(app.getString(R.string.yards), text(screen, R.id.tv_distance_unit));

        screen.findViewById(R.id.btn_navigate).performClick();
        Intent navigation = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
        // The car's coordinates, not the phone's, are the target, written with six decimals, so
        // 48.8584 becomes 48.858400.
        assertEquals("google.navigation:ll=48.858400,2.294500&mode=b", navigation.getDataString());
    }

    @Test
    public void timerSchedulesTheExpiryAlarmAndCountsDown() throws InterruptedException {
        ToMyCarActivity screen = openWithCarParked();
        assertEquals(app.getString(R.string.timer_not_set), text(screen, R.id.tv_remaining_time));

        screen.findViewById(R.id.btn_timer).performClick();
        idle(100);
        // The picker is found by its fragment tag; it only exists after the click and the idle
        // that follows it.
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("duration_picker");
        pick(picker.getDialog().findViewById(R.id.hour), 1);
        pick(picker.getDialog().findViewById(R.id.minute), 30);
        // The time is read just before OK, so the alarm should fall 1 h 30 min later: (1 × 60 +
        // 30) × 60 000 = 5 400 000 ms, with 1 s of slack.
        long pickedAt = SystemClock.elapsedRealtime();
        picker.getDialog().findViewById(R.id.btn_ok).performClick();
        idle(100);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The app times the parking by the wall clock, which runs in real time here.
        assertEquals(pickedAt + 5400000, alarm.getTriggerAtMs(), 1000);
        // The alarm's pending intent must target ParkingExpiredNotificationPublisher by class
        // name.
        assertEquals(ParkingExpiredNotificationPublisher.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        String timeLeft = text(screen, R.id.tv_remaining_time);
        // Either 01:30:00 or 01:29:59 is accepted, since a second boundary may pass between the OK
        // click and this read.
        assertTrue(timeLeft, timeLeft.matches("01:(30:00|29:59)"));
        settle();
        idle(1000);
        // The zero-padded, fixed-width text sorts as a string in time order, so one more second
        // must give a smaller string, for example 01:29:59 < 01:30:00.
        assertTrue(text(screen, R.id.tv_remaining_time).compareTo(timeLeft) < 0);
    }

    /** The car saved at the Eiffel Tower, the phone 400 m north; the app started and gone on to To My Car. */
    private ToMyCarActivity openWithCarParked() {
        Location car = new Location("gps");
        car.setLatitude(CAR_LAT);
        car.setLongitude(CAR_LNG);
        CarLocation parked = new CarLocation();
        parked.setLocation(car);
        new SharedPrefHelper(app).setCarLocation(parked);
        MainActivity main = mainScreen();
        // The phone's position is set only after the car is saved and the main screen is up; it is
        // this position that leads the main screen on to To My Car.
        Phone.fix(app, CAR_LAT + 0.0036, CAR_LNG);
        idle(1000);

        // The main screen must have started ToMyCarActivity, and building the activity from that
        // very intent keeps whatever extras it carries.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ToMyCarActivity.class, classOf(next));
        ToMyCarActivity screen = Robolectric.buildActivity(ToMyCarActivity.class, next).setup().get();
        idle(500);
        return screen;
    }

    private GoogleMap mapOf(FragmentActivity activity) {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map_container);
        // A one-element array lets the lambda hand the map out, because a captured local cannot be
        // assigned; if the callback has not run by the end of the idle, null is returned.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        idle(100);
        return map[0];
    }

    /** Turns the picker to value as a user's scroll does: the value changes and its listener hears of it. */
    private static void pick(NumberPicker picker, int value) {
        // setValue does not call the change listener, so the old value is read first and then
        // passed to the listener by hand.
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
