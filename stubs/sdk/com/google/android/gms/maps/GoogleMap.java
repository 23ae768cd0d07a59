package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.map.Mercator;

/** Stand-in for the Google Maps Android API's GoogleMap (not served here): keeps camera and markers in memory. */
public class GoogleMap {

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;

        void onCameraMoveStarted(int reason);
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean myLocationEnabled;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;

    /** The fragment's map surface while it exists: redrawn on every change, and its size is fitted by bounds. */
    View surface;

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            cameraPosition = new CameraPosition(update.bounds.getCenter(), fitZoom(update.bounds, update.padding));
        } else {
            float zoom = Float.isNaN(update.zoom) ? cameraPosition.zoom : clampZoom(update.zoom);
            cameraPosition = new CameraPosition(update.target, zoom);
        }
        redraw();
    }

    /** Applies the update at once; there is no animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        redraw();
    }

    public void clear() {
        markers.clear();
        redraw();
    }

    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Called by the surface at the first move of a drag. */
    void onGestureStarted() {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        }
    }

    /** Moves the camera so the map content follows a drag of (dx, dy) pixels. */
    void panBy(float dx, float dy) {
        float zoom = cameraPosition.zoom;
        double x = Mercator.worldX(cameraPosition.target.longitude, zoom) - dx;
        double y = Mercator.worldY(cameraPosition.target.latitude, zoom) - dy;
        double[] point = Mercator.fromWorld(x, y, zoom);
        cameraPosition = new CameraPosition(new LatLng(point[0], point[1]), zoom);
        redraw();
    }

    /** The largest zoom at which the bounds, plus the padding on each side, fit on the surface. */
    private float fitZoom(LatLngBounds bounds, int padding) {
        int width = surface != null ? surface.getWidth() : 0;
        int height = surface != null ? surface.getHeight() : 0;
        double spanX = Mercator.worldX(bounds.northeast.longitude, 0) - Mercator.worldX(bounds.southwest.longitude, 0);
        double spanY = Mercator.worldY(bounds.southwest.latitude, 0) - Mercator.worldY(bounds.northeast.latitude, 0);
        double scale = Math.min(available(width, padding) / spanX, available(height, padding) / spanY);
        return clampZoom((float) (Math.log(scale) / Math.log(2)));
    }

    /** Pixels left for content: the size less the padding, or the whole size (256 if not laid out) if that leaves none. */
    private static double available(int size, int padding) {
        if (size <= 0) {
            return 256;
        }
        return size > 2 * padding ? size - 2 * padding : size;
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
