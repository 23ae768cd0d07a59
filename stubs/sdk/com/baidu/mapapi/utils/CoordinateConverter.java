package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's CoordinateConverter (not served here): converts a "common" (GCJ-02) point to
 * Baidu's BD-09 coordinates, the inverse of the app's BaiduLocationWrapper.decrypt. Only COMMON is converted.
 */
public class CoordinateConverter {

    public enum CoordType {
        COMMON,
        GPS
    }

    private static final double X_PI = 52.35987755982988;

    private CoordType from = CoordType.COMMON;
    private LatLng coord;

    public CoordinateConverter from(CoordType type) {
        from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        coord = latLng;
        return this;
    }

    public LatLng convert() {
        if (coord == null) {
            return null;
        }
        if (from != CoordType.COMMON) {
            throw new UnsupportedOperationException("this stand-in converts only CoordType.COMMON, not " + from);
        }
        double x = coord.longitude;
        double y = coord.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
