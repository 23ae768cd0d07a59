/*
 * Saves a parked car before each test, then fires the expiry alarm that
 * CarLocationManager.setExpireDate schedules, and checks the notification, the looping alarm sound
 * and each way the sound ends. Every MediaPlayer created is recorded, so a test can read the
 * sound's state. timerRunsOut idles past the sound's start delay while alarmGoesOff alone does
 * not, which lets one test swipe the notification away before the sound starts.
 */
package com.fenvara.ipark.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.fenvara.ipark.AppTestBase;
import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.MainActivity;
import com.fenvara.ipark.model.CarLocation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parking timer (To My Car) running out: notification and alarm sound, and stopping them. */
public class ParkingTimerTest extends AppTestBase {
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void park() {
        // Registered before anything plays, so every player the app creates lands in the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        CarLocation parked = new CarLocation();
        // Phone.fix returns the location it gives the phone, and that location is saved as the
        // car's place.
        parked.setLocation(Phone.fix(app, 48.8584, 2.2945));
        new SharedPrefHelper(app).setCarLocation(parked);
    }

    @Test
    public void expiryInTheBackgroundNotifiesAndLoopsTheAlarmUntilTheNotificationIsSwipedAway() throws Exception {
        timerRunsOut();

        List<Notification> notifications = notifications().getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals(app.getString(R.string.parking_expired), notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class, classOf(tap));
        assertEquals("go to my car", tap.getAction());
        assertEquals(1, players.size());
        MediaPlayer sound = players.get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
        // The sound loops, so it keeps ringing until something stops it.
        assertTrue(sound.isLooping());

        // Sending the delete intent does what swiping the notification away does; afterwards the
        // player must be released.
        notification.deleteIntent.send();
        idle(100);

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
    }

    @Test
    public void swipingTheNotificationAwayBeforeTheSoundStartsKeepsItSilent() throws Exception {
        alarmGoesOff();
        idle(100);

        notifications().getAllNotifications().get(0).deleteIntent.send();
        // By the end of 1.5 s the sound's start delay has passed, and the only player created must
        // already be released.
        idle(1500);

        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void aVolumeKeyStopsTheAlarmSound() {
        timerRunsOut();

        // The new volume value is one below the previous one, as a press of the volume-down key
        // would report.
        Intent volumeKey = new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 13)
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 14);
        app.sendBroadcast(volumeKey);
        idle(100);

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void nothingWithAlarmNotificationsDisabledOrTheAppInFront() {
        new SharedPrefHelper(app).setDisableAlarmNotifications(true);
        timerRunsOut();
        assertTrue(notifications().getAllNotifications().isEmpty());
        assertTrue(players.isEmpty());

        new SharedPrefHelper(app).setDisableAlarmNotifications(false);
        mainScreen();
        timerRunsOut();
        assertTrue(notifications().getAllNotifications().isEmpty());
        assertTrue(players.isEmpty());
    }

    /** A 30 min timer set as To My Car sets it; its alarm goes off and the sound's 1 s start delay passes. */
    private void timerRunsOut() {
        alarmGoesOff();
        idle(1500);
    }

    private void alarmGoesOff() {
        // 30 min in ms is 30 × 60 × 1000 = 1 800 000; the alarm this schedules is then fired at
        // once through the shadow rather than waited for.
        CarLocationManager.setExpireDate(30 * 60 * 1000);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
