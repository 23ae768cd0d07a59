/*
 * Wraps Android's LocationManager in a lazily created singleton whose state sits entirely in
 * static fields, so each constructor call replaces the context, manager and listener that every
 * static method uses. getInstance or the constructor must run before startReceivingLocationChange,
 * stopReceivingLocationChange or getLastKnownLocation, because those methods read the static
 * manager. Updates come from whichever of the GPS and network providers are enabled when updates
 * are requested. Each update is logged, shown as a toast and followed by a re-read of the last
 * known fix. getLastKnownLocation prefers the GPS fix and falls back to the network one.
 */
package com.fenvara.ipark.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

import timber.log.Timber;

@Deprecated
public class GpsManager {

    /**
     * Minimum time between updates, in milliseconds, passed to requestLocationUpdates for both
     * providers.
     */
    private static final int MIN_TIME_IN_MS = 1000;
    private static final float MIN_DISTANCE_IN_METRE = 0.01f; // 1cm

    private static GpsManager instance;

    /**
     * Static, so the toast uses the context given to the most recent constructor call.
     */
    private static Context mContext;

    private static LocationManager mLocationManager;
    private static LocationListener mLocationListener;

    /**
     * After the first call, the context argument is ignored and the existing instance is returned.
     */
    public static GpsManager getInstance(Context context) {
        if (instance == null) {
            instance = new GpsManager(context);
        }
        return instance;
    }

    /**
     * Public, so any direct construction also overwrites the static fields shared with the
     * singleton.
     */
    public GpsManager(Context context) {
        mContext = context;

        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // One listener object is registered with both providers, so updates from either arrive
        // here.
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Timber.d("onLocationChanged(location: %s)", location);
                Toast.makeText(mContext, "new location: " + location, Toast.LENGTH_SHORT).show();
                // The returned location is discarded; the call only logs the providers' cached
                // fixes.
                getLastKnownLocation();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Timber.d("onStatusChanged(provider: %s, status: %d, extras: %s)", provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                Timber.d("onProviderEnabled(%s)", provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                Timber.d("onProviderDisabled(%s)", provider);
            }
        };

        // getProviders(true) lists only enabled providers; the list is logged for diagnosis and
        // not kept.
        List<String> providers = mLocationManager.getProviders(true);
        Timber.w("providers: %s", providers);
    }

    /**
     * A provider is registered only if it is enabled at this moment. Enabling it later does not
     * add it without another call. Without location permission the SecurityException reaches the
     * caller.
     */
    public static void startReceivingLocationChange() throws SecurityException {
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_IN_MS, MIN_DISTANCE_IN_METRE, mLocationListener);
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_IN_MS, MIN_DISTANCE_IN_METRE, mLocationListener);
    }

    public static void stopReceivingLocationChange() throws SecurityException {
        // Detaches the shared listener from every provider it was registered with in one call.
        mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * Returns null when neither provider is enabled or neither has a cached fix.
     */
    public static Location getLastKnownLocation() throws SecurityException {
        Timber.d("### getLastKnownLocation()");

        Location location = null;
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Timber.d("### GPS last location: %s", location);
        }
        // The network's fix is used only when GPS has none.
        if (location == null && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Timber.d("### NETWORK last location: %s", location);
        }
        return location;
    }

}
