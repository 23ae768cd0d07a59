package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps Android API's BitmapDescriptor (not served here): names a marker image by resource id. */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{resourceId=" + resourceId + "}";
    }
}
