package com.baidu.mapapi.map;

import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.map.Mercator;

/** Stand-in for the Baidu map SDK's BaiduMap (not served here): keeps map status, overlays and my-location in memory. */
public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private static final float MIN_ZOOM = 4f;
    private static final float MAX_ZOOM = 21f;

    private final List<OverlayOptions> overlays = new ArrayList<>();
    private MapStatus mapStatus = new MapStatus(new LatLng(0, 0), MIN_ZOOM);
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private boolean loaded;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnMapTouchListener onMapTouchListener;
    private OnMapStatusChangeListener onMapStatusChangeListener;

    /** The fragment's map surface while it exists: redrawn on every change, and its size is fitted by bounds. */
    View surface;

    BaiduMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        redraw();
    }

    /** Called at once if the map has already loaded. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (loaded && callback != null) {
            callback.onMapLoaded();
        }
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        onMapTouchListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        onMapStatusChangeListener = listener;
    }

    public void clear() {
        overlays.clear();
        redraw();
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        redraw();
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.bounds != null) {
            mapStatus = new MapStatus(update.bounds.getCenter(), fitZoom(update.bounds));
        } else {
            float zoom = Float.isNaN(update.zoom) ? mapStatus.zoom : clampZoom(update.zoom);
            mapStatus = new MapStatus(update.target, zoom);
        }
        redraw();
    }

    /** Applies the update at once; there is no animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        redraw();
    }

    public List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    /** The device position to draw, or null when my-location is off or unknown. */
    MyLocationData shownLocation() {
        return myLocationEnabled ? myLocationData : null;
    }

    /** Called by the fragment once its surface exists; the loaded callback is told the first time only. */
    void onLoaded() {
        if (!loaded) {
            loaded = true;
            if (onMapLoadedCallback != null) {
                onMapLoadedCallback.onMapLoaded();
            }
        }
    }

    void onTouch(MotionEvent event) {
        if (onMapTouchListener != null) {
            onMapTouchListener.onTouch(event);
        }
    }

    /** Moves the map so its content follows a drag of (dx, dy) pixels; the first move of a drag starts a status change. */
    void panBy(float dx, float dy, boolean firstMove) {
        if (firstMove && onMapStatusChangeListener != null) {
            onMapStatusChangeListener.onMapStatusChangeStart(mapStatus);
        }
        float zoom = mapStatus.zoom;
        double x = Mercator.worldX(mapStatus.target.longitude, zoom) - dx;
        double y = Mercator.worldY(mapStatus.target.latitude, zoom) - dy;
        double[] point = Mercator.fromWorld(x, y, zoom);
        mapStatus = new MapStatus(new LatLng(point[0], point[1]), zoom);
        redraw();
        if (onMapStatusChangeListener != null) {
            onMapStatusChangeListener.onMapStatusChange(mapStatus);
        }
    }

    void onTouchFinished() {
        if (onMapStatusChangeListener != null) {
            onMapStatusChangeListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    /** The largest zoom at which the bounds fit on the surface (taken as 256 pixels square before layout). */
    private float fitZoom(LatLngBounds bounds) {
        int width = surface != null && surface.getWidth() > 0 ? surface.getWidth() : 256;
        int height = surface != null && surface.getHeight() > 0 ? surface.getHeight() : 256;
        double spanX = Mercator.worldX(bounds.northeast.longitude, 0) - Mercator.worldX(bounds.southwest.longitude, 0);
        double spanY = Mercator.worldY(bounds.southwest.latitude, 0) - Mercator.worldY(bounds.northeast.latitude, 0);
        double scale = Math.min(width / spanX, height / spanY);
        return clampZoom((float) (Math.log(scale) / Math.log(2)));
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private void redraw() {
        if (surface != null) {
            surface.invalidate();
        }
    }
}
