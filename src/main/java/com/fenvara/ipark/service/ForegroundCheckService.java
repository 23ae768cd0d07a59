package com.fenvara.ipark.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvara.ipark.activity.MainActivity;
import com.fenvara.ipark.util.BleManager;
import com.fenvara.ipark.util.BluetoothHelper;
import com.fenvara.ipark.util.CarLocationManager;
import com.fenvara.ipark.util.LocationWrapperManager;
import com.fenvara.ipark.util.UtilHelper;
import com.sjl.util.Foreground;

import timber.log.Timber;

/**
 * A background service to watch the app lifecycle. When the app comes to the foreground while the car location is
 * saved and the iPark device is disconnected, the main screen is shown. When the app goes to the background without
 * a connection to the iPark device, location updates are removed.
 */
public class ForegroundCheckService extends Service {

    /**
     * Static, so it is shared by every instance of the service. While true, coming to the
     * foreground never opens the main screen, but audio and notifications are still cleared.
     */
    private static boolean ignoreShowMainScreen;

    private Foreground.Listener foregroundListener;

    public ForegroundCheckService() {
    }

    public static boolean isIgnoreShowMainScreen() {
        return ignoreShowMainScreen;
    }

    public static void setIgnoreShowMainScreen(boolean ignoreShowMainScreen) {
        ForegroundCheckService.ignoreShowMainScreen = ignoreShowMainScreen;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY service that the system restarts gets a null intent. In that case no
        // listener is registered and nothing is cleared.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Repeated start commands reuse one listener, so Foreground never holds duplicates of it.
        if (foregroundListener == null) {
            foregroundListener = new Foreground.Listener() {
                @Override
                public void onBecameForeground() {
                    Timber.i(">>>> onBecameForeground(), %b", ignoreShowMainScreen);
                    // All four checks must pass. With Bluetooth off, the main screen is never
                    // forced open.
                    if (!isIgnoreShowMainScreen() && CarLocationManager.isLocationSet() && BluetoothHelper.isEnabled() && !BleManager.isConnected()) {
                        // if user has saved the car location, the phone is Bluetooth enabled and iPark is NOT connected, then show
                        // Main Screen
                        Timber.w(">>>>>> car location is saved and disconnected from iPark device");
                        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                        // A Service context needs NEW_TASK to start an activity. CLEAR_TASK then
                        // discards the existing task, so MainActivity becomes its only activity.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mainIntent.setAction("go to my car");
                        startActivity(mainIntent);
                    }
                    // Runs whether or not the main screen was shown.
                    stopAudioAndClearNotifications();
                }

                @Override
                public void onBecameBackground() {
                    Timber.i("<<<< onBecameBackground()");
                    if (!BleManager.isConnected()) {
                        // stop all location updates if Bluetooth is not connected to iPark device
                        LocationWrapperManager.removeLocationUpdate();
                    }
                }
            };
            Foreground.get().addListener(foregroundListener);
        }
        stopAudioAndClearNotifications();
        return START_STICKY;
    }

    private void stopAudioAndClearNotifications() {
        Timber.d("stopAudioAndClearNotifications()");
        // remove notification and stop playing finding audio
        CarLocationManager.stopPlayingAudio();
        UtilHelper.removeNotifications(getApplicationContext());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        cleanUp();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * The listener is removed before stopSelf, so no lifecycle callback reaches a stopped service.
     */
    private void cleanUp() {
        if (foregroundListener != null) {
            Foreground.get().removeListener(foregroundListener);
            foregroundListener = null;
        }
        stopSelf();
        UtilHelper.cleanUpAll();
    }

}
