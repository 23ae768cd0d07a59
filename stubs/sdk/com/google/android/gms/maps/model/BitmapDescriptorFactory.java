package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps Android API's BitmapDescriptorFactory (not served here): makes descriptors from resources. */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
