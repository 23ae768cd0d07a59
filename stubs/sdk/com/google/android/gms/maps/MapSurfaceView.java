package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import stubs.map.Mercator;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Placeholder map surface of the SupportMapFragment stand-in: a plain colour with a dot per marker, placed by a
 * Web-Mercator projection (the world is 256 * 2^zoom pixels wide) around the camera target; dragging pans the map.
 */
final class MapSurfaceView extends View {
    private final GoogleMap map;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;
    private boolean dragging;

    MapSurfaceView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        setBackgroundColor(0xFFE8E4DA);
        markerPaint.setColor(0xFFD93025);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraPosition camera = map.getCameraPosition();
        double left = Mercator.worldX(camera.target.longitude, camera.zoom) - getWidth() / 2.0;
        double top = Mercator.worldY(camera.target.latitude, camera.zoom) - getHeight() / 2.0;
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (MarkerOptions marker : map.getMarkers()) {
            LatLng position = marker.getPosition();
            if (position != null) {
                // Each marker is drawn as a plain red dot and its icon is ignored, where the real
                // map draws the icon.
                canvas.drawCircle((float) (Mercator.worldX(position.longitude, camera.zoom) - left),
                        (float) (Mercator.worldY(position.latitude, camera.zoom) - top), radius, markerPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger drags pan here; there is no pinch zoom or fling as on a real map.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = true;
                    map.onGestureStarted();
                }
                map.panBy(event.getX() - lastX, event.getY() - lastY);
                break;
            default:
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
