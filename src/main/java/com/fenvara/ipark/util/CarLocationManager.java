/*
 * Keeps the current parked-car record and the alarm, sound and distance features built on it. All
 * state is static; the singleton exists only so it can register as a BLE device listener.
 * getInstance must run first, because it sets the context, preferences helper, handler and alarm
 * manager that the static methods use. The record loads lazily from shared preferences and is
 * written back by save. An expiry schedules a wake-up alarm aimed at
 * ParkingExpiredNotificationPublisher, and a BLE Connected state clears the record, cancels that
 * alarm and stops any sound.
 */
package com.fenvara.ipark.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import au.com.zalrano.lib.util.BroadcastHelper;

import com.fenvara.ipark.IParkApplication;
import com.fenvara.ipark.R;
import com.fenvara.ipark.enums.BluetoothState;
import com.fenvara.ipark.model.CarLocation;

import java.util.Date;

import timber.log.Timber;

public class CarLocationManager implements BleManager.IParkDeviceListener {
    private static Context mContext;

    /**
     * Last computed distance, starting at 0. getDistance reuses it when either location is
     * missing.
     */
    private static float distanceInMeter = 0;
    private static Handler mHandler;
    private static MediaPlayer mMediaPlayer;

    /**
     * Becomes true only once the delayed start has begun playback, and is what the volume receiver
     * checks.
     */
    private static boolean mAudioPlaying;

    /**
     * Created once and reused, so cancel always targets the same intent that set used.
     */
    private static PendingIntent mParkingExpiredNotificationPublisherPendingIntent;

    private static CarLocationManager instance;
    private static AlarmManager mAlarmManager;

    private static SharedPrefHelper mSharedPrefHelper;
    private static CarLocation carLocation;

    private static final BroadcastReceiver VOLUME_CHANGE_BROADCAST_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();

                if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                    int newVol = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                    int oldVol = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);
                    Timber.d("volume - new: %d, old: %d", newVol, oldVol);

                    // Any volume step up or down dismisses a playing alarm. Both extras default to
                    // 0, so a broadcast without them never stops it.
                    if (mAudioPlaying && (newVol < oldVol || newVol > oldVol))
                        stopPlayingAudio();
                }
            }
        }
    };

    public static float getDistanceInMeter() {
        return distanceInMeter;
    }

    public static void setCarLocation(CarLocation carLocation) {
        CarLocationManager.carLocation = carLocation;
    }

    public static CarLocationManager getInstance(Context context) {
        if (null == instance) {
            instance = new CarLocationManager(context);
        }

        return instance;
    }

    private CarLocationManager(Context context) {
        mContext = context;
        mSharedPrefHelper = new SharedPrefHelper(mContext);
        // new Handler() binds to the calling thread's looper, so the first getInstance call needs
        // a thread with one. Runnables posted later run on that thread.
        mHandler = new Handler();

        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // BleManager.getInstance is called with this context before this object registers as its
        // listener.
        BleManager.getInstance(context);
        BleManager.addIParkDeviceListener(CarLocationManager.this);
    }

    /**
     * Only detaches the listener and drops the instance; the static context, helpers and car
     * record stay set.
     */
    public static void cleanUp() {
        BleManager.removeIParkDeviceListener(instance);
        instance = null;
    }

    public static CarLocation getCarLocation() {
        // A null in-memory record triggers a reload from preferences. Clearing memory alone can
        // therefore bring the stored record back, so onBleStateChanged clears preferences too.
        if (null == carLocation)
            carLocation = mSharedPrefHelper.getCarLocation();

        return carLocation;
    }

    public static void setLocation(Location location) {
        Timber.d("setLocation(%s)", location);

        if (null != getCarLocation() && null != location) {
            Date now = new Date();
            long timeDiff = 0;
            // A fix time of 0 means unknown, so the age stays 0. The age is only logged.
            if (location.getTime() != 0)
                timeDiff = now.getTime() - location.getTime();

            Timber.d("source: %s, accuracy: %f, time diff: %d", location.getProvider(), location.getAccuracy(), timeDiff);

            // Fixes whose accuracy radius is 200 m or more are ignored and the previous location
            // is kept: 50 m is stored, 250 m is dropped. Nothing is persisted here until save
            // runs.
            if (location.getAccuracy() < 200) {
                getCarLocation().setLocation(location);
            }
        }
    }

    public static void setLevelArea(String level) {
        Timber.d("setLevelArea(level: %s)", level);

        if (null != getCarLocation())
            getCarLocation().setLevel(level);
    }

    public static void save() {
        Timber.d("save()");

        mSharedPrefHelper.setCarLocation(getCarLocation());
    }

    public static Location getLocation() {
        Location location = null;
        if (null != getCarLocation())
            location = getCarLocation().getLocation();

        return location;
    }

    public static void setImageUri(Uri imageUri) {
        if (null != getCarLocation())
            getCarLocation().setImageUri(imageUri);
    }

    public static Uri getImageUri() {
        Uri imageUri = null;

        if (null != getCarLocation())
            imageUri = getCarLocation().getImageUri();

        return imageUri;
    }

    @Override
    public void onBleStateChanged() {
        BluetoothState state = BleManager.getBluetoothState();

        // Wipes the record from preferences as well as memory, so the lazy reload in
        // getCarLocation finds nothing. The expiry alarm and any sound are stopped too.
        if (state == BluetoothState.Connected) {
            mSharedPrefHelper.setCarLocation(null);
            setCarLocation(null);
            cancelParkingExpiredNotification();
            stopPlayingAudio();
        }
    }

    @Override
    public void onHeartBeatSignalReceived() {

    }

    public static boolean isLocationSet() {
        return (null != getCarLocation() && getCarLocation().getLocation() != null);
    }

    /**
     * duration is milliseconds from now, and nothing happens without a car record. A duration of 0
     * clears the expiry and cancels the alarm. A duration of 3600000 sets expireAt one hour ahead
     * and replaces the alarm. Both branches persist the record.
     */
    public static void setExpireDate(long duration) {
        if (null != getCarLocation()) {
            if (duration == 0) {
                getCarLocation().setExpireAt(null);

                cancelParkingExpiredNotification();
            } else {
                Date now = new Date();
                long expireInMilliSeconds = now.getTime() + duration;
                Date expireAt = new Date(expireInMilliSeconds);

                getCarLocation().setExpireAt(expireAt);

                // The previous alarm is cancelled before a new one is set, so only the latest
                // expiry stays pending.
                cancelParkingExpiredNotification();
                Timber.w("#### expires in ms: %d", getRemainingMillis());
                setParkingExpiredNotification();
            }

            save();
        }
    }

    public static void onTimerExpired() {
        // A user setting can turn off the expiry alarm. Otherwise the notification and sound are
        // posted to the handler's thread, and they fire only while the app is not in the
        // foreground.
        boolean disableAlarmNotification = mSharedPrefHelper.isDisableAlarmNotifications();

        if (!disableAlarmNotification) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!IParkApplication.isAppInForeground()) {
                        UtilHelper.publishLocalNotification(mContext.getString(R.string.parking_expired), "go to my car", 65282, mContext);
                        startPlayingAudio(R.raw.parking_alarm);
                    }
                }
            });
        }
    }

    public static void startPlayingNoGpsAudio() {
        Timber.d("startPlayingNoGpsAudio()");
        startPlayingAudio(R.raw.no_gps);
    }

    private static void startPlayingAudio(int raw) {
        Timber.d("startPlayingAudio(rawId)");

        // Does nothing while a player is playing or about to start, so a repeat call creates no
        // second player or registration.
        if (null == mMediaPlayer) {
            BroadcastHelper.register(VOLUME_CHANGE_BROADCAST_RECEIVER, false, new String[]{"android.media.VOLUME_CHANGED_ACTION"});

            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // In dev mode the compound assignment truncates half of the maximum to an int: a
            // maximum of 15 becomes 7, and the volume is set to 6. Otherwise it is set to 14.
            int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (IParkApplication.isDevMode())
                maxVolume *= 0.5;

            am.setStreamVolume(AudioManager.STREAM_MUSIC,
                    maxVolume - 1,
                    AudioManager.FLAG_PLAY_SOUND);

            mMediaPlayer = MediaPlayer.create(mContext, raw);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(true);

            // mAudioPlaying is set only once the sound starts, so the volume change made above
            // does not count as the user's dismissal.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // stopped before it started
                    if (null != mMediaPlayer) {
                        mMediaPlayer.start();
                        mAudioPlaying = true;
                    }
                }
            }, 1000); // start playing after 1s
        }
    }

    public static void stopPlayingAudio() {
        Timber.d("stopPlayingAudio()");

        boolean stopVolumeBR = false;
        // A player that is playing or about to start is released and the receiver unregistered.
        if (null != mMediaPlayer) {
            mAudioPlaying = false;

            mMediaPlayer.stop();
            mMediaPlayer.setLooping(false);
            mMediaPlayer.reset();
            mMediaPlayer.release();

            mMediaPlayer = null;
            stopVolumeBR = true;
        }

        if (stopVolumeBR) {
            BroadcastHelper.unregister(VOLUME_CHANGE_BROADCAST_RECEIVER, false);
        }
    }

    /**
     * Returns -1 when there is no record or no expiry. Otherwise it returns the milliseconds left,
     * clamped to 0 once past: an expiry 90 s ahead gives 90000.
     */
    public static long getRemainingMillis() {
        long remainingMillis = -1;

        if (null != getCarLocation() &&
                getCarLocation().getExpireAt() != null) {

            long durationToExpire = getCarLocation().getExpireAt().getTime() - new Date().getTime();
            if (durationToExpire < 0)
                durationToExpire = 0;

            remainingMillis = durationToExpire;
        }

        return remainingMillis;
    }

    /**
     * Returns a number string and a unit label. With miles off, 1530 m gives "1.5" and the km
     * label, and 820.7 m gives "820" and the metres label.
     */
    public static String[] getDistance(Location deviceLocation, boolean miles) {
        if (null != deviceLocation &&
                null != getCarLocation() &&
                null != getCarLocation().getLocation())
            distanceInMeter = deviceLocation.distanceTo(getCarLocation().getLocation());

        String distance;
        int unitResId;

        if (miles) {
            // convert metre to mile
            float distanceMiles = UtilHelper.convertMetreToMile(distanceInMeter);

            if (distanceMiles < 1) {
                // yards
                distance = String.valueOf((int) (1760 * distanceMiles));

                unitResId = R.string.yards;
            } else {
                // String.format uses the default locale, so the decimal separator may be a comma.
                distance = String.format("%.1f", distanceMiles);

                unitResId = R.string.miles;
            }
        } else {
            if (distanceInMeter >= 1000) {
                distance = String.format("%.1f", distanceInMeter / 1000);

                unitResId = R.string.km;
            } else {
                distance = String.valueOf((int) distanceInMeter);

                unitResId = R.string.metres;
            }
        }

        return new String[]{distance, mContext.getString(unitResId)};
    }

    private static PendingIntent getParkingExpiredNotificationPublisherPendingIntent() {
        if (null == mParkingExpiredNotificationPublisherPendingIntent) {
            Intent notificationIntent = new Intent(mContext, ParkingExpiredNotificationPublisher.class);

            // FLAG_UPDATE_CURRENT together with the same request code and target keeps a single
            // shared alarm intent.
            mParkingExpiredNotificationPublisherPendingIntent = PendingIntent.getBroadcast(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return mParkingExpiredNotificationPublisherPendingIntent;
    }

    private static void setParkingExpiredNotification() {
        Timber.d("setParkingExpiredNotification()");

        if (null != getCarLocation() &&
                null != getCarLocation().getExpireAt()) {
            Date expireAt = getCarLocation().getExpireAt();
            Timber.d("expire at: %s", expireAt);

            // Converts the wall-clock expiry into an offset on the elapsed-realtime clock, so
            // later changes to the wall clock do not shift the alarm. An expiry 10 minutes ahead
            // fires at elapsedRealtime() plus 600000.
            int timeToExpire = (int) (expireAt.getTime() - new Date().getTime());
            Timber.d("duration to expire: %d", timeToExpire);

            long futureInMillis = SystemClock.elapsedRealtime() + timeToExpire;
            // The WAKEUP type lets the alarm fire even while the device is asleep.
            mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, getParkingExpiredNotificationPublisherPendingIntent());
        }
    }

    private static void cancelParkingExpiredNotification() {
        Timber.d("cancelParkingExpiredNotification()");

        mAlarmManager.cancel(getParkingExpiredNotificationPublisherPendingIntent());
    }
}
