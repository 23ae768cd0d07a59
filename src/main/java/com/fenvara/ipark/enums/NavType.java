/*
 * Picks a travel mode from the distance to the parked location and builds the navigation URI for
 * Google, Baidu or Gaode maps. Each app has its own URI scheme and its own code for walking,
 * cycling and driving.
 */
package com.fenvara.ipark.enums;

import android.location.Location;

import java.util.Locale;

import timber.log.Timber;

public enum NavType {
    Walking, Cycling, Driving;

    /**
     * Build the navigation URI for the given map app, choosing the travel mode by distance
     */
    public static String toUriString(App mapApp, float distance, double parkingLat,
                                     double parkingLng, Location currentLocation) {
        // A distance of 500 gives Walking, 500.1 or 2000 gives Cycling, and 2001 gives Driving.
        NavType navType = distance <= 500 ? Walking : distance <= 2000 ? Cycling : Driving;
        // The current location is read for every app, so it must not be null even though only the
        // Baidu URI uses it.
        double currentLat = currentLocation.getLatitude();
        double currentLng = currentLocation.getLongitude();
        StringBuilder uriBuilder = new StringBuilder();
        switch (mapApp) {
            case GoogleMap:
                String googleMapType;
                switch (navType) {
                    case Walking:
                        googleMapType = "w";
                        break;
                    case Cycling:
                        googleMapType = "b";
                        break;
                    default:
                        googleMapType = "d";
                        break;
                }
                // Locale.CHINA fixes the decimal point, and %f writes six decimals, so a latitude
                // of 31.2 is written as 31.200000.
                uriBuilder.append(String.format(Locale.CHINA, "google.navigation:ll=%f,%f&mode=%s",
                        parkingLat, parkingLng, googleMapType));
                break;
            case BaiduMap:
                String baiduMapType;
                switch (navType) {
                    case Walking:
                        baiduMapType = "walking";
                        break;
                    case Cycling:
                        baiduMapType = "riding";
                        break;
                    default:
                        baiduMapType = "driving";
                        break;
                }
                // Only the Baidu URI carries an origin; the others give just the destination.
                uriBuilder.append(String.format(Locale.CHINA, "baidumap://map/direction?" +
                                "origin=%f,%f&destination=%f,%f&src=iPark&mode=%s",
                        currentLat, currentLng, parkingLat, parkingLng, baiduMapType));
                break;
            case GaodeMap:
                String gaodeMapType;
                switch (navType) {
                    case Walking:
                        gaodeMapType = "4";
                        break;
                    case Cycling:
                        gaodeMapType = "3";
                        break;
                    default:
                        gaodeMapType = "2";
                        break;
                }
                uriBuilder.append(String.format(Locale.CHINA, "amapuri://route/plan/?dlat=%f&dlon=%f&dev=2&t=%s",
                        parkingLat, parkingLng, gaodeMapType));
                break;
            // Any other app, such as a share app, adds nothing, so the method returns an empty
            // string.
            default:
        }
        Timber.w("nav URI sting: %s", uriBuilder.toString());
        return uriBuilder.toString();
    }
}
