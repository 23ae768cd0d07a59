package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MapView (not served here): a plain holder of the fragment's BaiduMap, usable
 * before the fragment has a view (the fragment draws the map on its own placeholder surface).
 */
public final class MapView {
    private final BaiduMap map = new BaiduMap();

    MapView() {
    }

    public BaiduMap getMap() {
        return map;
    }
}
