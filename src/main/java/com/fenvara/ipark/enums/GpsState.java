/*
 * Pairs each GPS state with the string resource and the background drawable used to show it.
 * LocationSet and ResetLocation share the same blue background.
 */
package com.fenvara.ipark.enums;

import com.fenvara.ipark.R;

public enum GpsState {
    NoGps(R.string.no_gps, R.drawable.rounded_corner_red),
    GpsSaved(R.string.gps_saved, R.drawable.rounded_corner_green),
    LocationSet(R.string.location_set, R.drawable.rounded_corner_blue),
    ResetLocation(R.string.reset_location, R.drawable.rounded_corner_blue);

    private GpsState(int stringId, int drawable) {
        this.stringId = stringId;
        this.bgDrawableId = drawable;
    }

    public int getBgDrawableId() {
        return bgDrawableId;
    }

    public int getStringId() {
        return stringId;
    }

    private int bgDrawableId;
    private int stringId;
}
