package com.google.android.gms.maps;

/** Stand-in for the Google Maps Android API's OnMapReadyCallback (not served here): told when a map can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
