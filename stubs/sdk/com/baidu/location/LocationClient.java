package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (not served here): starts a moment after start() and then
 * turns each of the phone's own GPS fixes (no coordinate conversion) into a BDLocation for every registered listener.
 */
public class LocationClient {
    private static final String TAG = "LocationClient";
    private static final long START_DELAY_MS = 50;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private BDLocation lastLocation;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            BDLocation location = new BDLocation(fix);
            lastLocation = location;
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    private final Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            started = true;
            try {
                // Only the scan span is read from the option, and it becomes the GPS minimum
                // interval, so updates keep coming even at 0. The real client treats a span under
                // 1000 ms as a single fix and reports coordinates in the chosen coorType.
                locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        Math.max(option.getScanSpan(), 0), 0f, gpsListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                // A missing permission leaves the client started without fixes instead of crashing the main looper.
                Log.w(TAG, "no permission for GPS updates", e);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        mainHandler.removeCallbacks(startRunnable);
        if (!started) {
            mainHandler.postDelayed(startRunnable, START_DELAY_MS);
        }
    }

    public void stop() {
        mainHandler.removeCallbacks(startRunnable);
        if (started) {
            started = false;
            locationManager().removeUpdates(gpsListener);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public BDLocation getLastKnownLocation() {
        return lastLocation;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
