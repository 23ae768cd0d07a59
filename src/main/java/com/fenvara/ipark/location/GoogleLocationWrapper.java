/*
 * Supplies location updates from Google Play services' fused provider behind the LocationWrapper
 * interface. startService stores the listener and connects the GoogleApiClient; onConnected then
 * registers for updates, and each onLocationChanged converts the Location to a CLocation and hands
 * it to the stored listener. stopService unregisters and disconnects. The listener field is the
 * state shared by these calls, so a listener set before the connection exists is used once it
 * arrives.
 */
package com.fenvara.ipark.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import timber.log.Timber;

public class GoogleLocationWrapper implements LocationWrapper<CLocation>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private Context mContext;

    private GoogleApiClient mGoogleApiClient;
    private FusedLocationProviderApi mFusedLocationProviderApi;
    private LocationRequest mLocationRequest;

    private LocationUpdatedListener<CLocation> mLocationUpdatedListener;

    public GoogleLocationWrapper(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        // This object is registered as both connection callback and failure listener, so
        // onConnected and onConnectionFailed below receive the client's events.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mFusedLocationProviderApi = LocationServices.FusedLocationApi;

        // High accuracy with the shared intervals: updates about every 3000 ms, accepted as often
        // as every 1000 ms when available.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
    }

    @Override
    public void startService(LocationUpdatedListener<CLocation> listener) {
        Timber.d(">>>>>> startService(listener: %s)", listener);
        mLocationUpdatedListener = listener;

        // A connected client registers at once, as updates may have been removed since onConnected.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        } else {
            requestUpdate(listener);
        }
    }

    @Override
    public void stopService() {
        Timber.d("<<<<<< stopService()");

        // Updates are removed before disconnecting, since removeUpdate only acts while the client
        // is still connected.
        removeUpdate();

        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void requestUpdate(LocationUpdatedListener<CLocation> listener) throws SecurityException {
        Timber.d("###### requestUpdate(listener: %s)", listener);
        mLocationUpdatedListener = listener;
        // The listener is replaced before registering; this object itself is the LocationListener
        // given to the API, so its onLocationChanged receives the fixes.
        mFusedLocationProviderApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void removeUpdate() {
        Timber.d("###### removeUpdate()");
        if (mGoogleApiClient.isConnected()) {
            mFusedLocationProviderApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public CLocation getLastKnownLocation() throws SecurityException {
        // A null last location converts to null through CLocation.convert.
        return CLocation.convert(mFusedLocationProviderApi.getLastLocation(mGoogleApiClient));
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Timber.d(">>>>>>> Google API Client: onConnected()");

        // Restart update if needed
        if (mLocationUpdatedListener != null) {
            // The listener stored by startService is used here, so updates begin only once the
            // connection is made.
            requestUpdate(mLocationUpdatedListener);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Suspension is only logged; no updates are requested again here.
        Timber.w("onConnectionSuspended(%d)", cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Timber.d("onConnectionFailed(result: %s)", result);
    }

    @Override
    public void onLocationChanged(Location location) {
        Timber.i("@@@@@@@@@ GOOGLE: onLocationChanged(%s)", location);
        // Without a stored listener the location is dropped.
        if (mLocationUpdatedListener != null) {
            mLocationUpdatedListener.onLocationUpdated(CLocation.convert(location));
        }
    }
}
