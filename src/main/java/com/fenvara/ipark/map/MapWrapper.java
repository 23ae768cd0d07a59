/*
 * A common contract for map back ends, generic over the fragment type that hosts each map. Callers
 * always use Google's LatLng type, and an implementation converts if its map uses different
 * coordinates.
 */
package com.fenvara.ipark.map;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

public interface MapWrapper<T extends Fragment> {

    public interface MapReadyListener {
        public void onMapReady();
    }

    public interface CameraMoveStartedListener {
        public void onCameraMoveStarted();
    }

    public void setContext(Context context);

    public void init(
            T mapFragment,
            MapReadyListener onMapReadyListener,
            CameraMoveStartedListener cameraMoveStartedListener
    );


    /**
     * The point-and-bounds overload zooms in instead of framing when the two points are very
     * close.
     */
    public void moveCamera(LatLng latLng, boolean animate);
    public void moveCamera(LatLng currentLocation, LatLng carLocation, boolean animate);
    public void moveCamera(LatLng latLng, float zoom, boolean animate);

    public LatLng getMapTarget();

    /**
     * Both implementations clear the map before adding the marker, so each call replaces the last
     * one.
     */
    public void addMarker(LatLng latLng, int resId);

    public void locationUpdated(double latitude, double longitude);
}
