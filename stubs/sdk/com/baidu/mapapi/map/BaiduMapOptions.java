package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's BaiduMapOptions (not served here): keeps the options a map fragment is made with. */
public final class BaiduMapOptions {
    private boolean zoomControlsEnabled = true;

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }
}
