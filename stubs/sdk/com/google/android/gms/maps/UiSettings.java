package com.google.android.gms.maps;

/** Stand-in for the Google Maps Android API's UiSettings (not served here): keeps the map's UI switches. */
public final class UiSettings {
    private boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
