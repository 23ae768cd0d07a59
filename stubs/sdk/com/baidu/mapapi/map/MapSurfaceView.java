package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import stubs.map.Mercator;

import com.baidu.mapapi.model.LatLng;

/**
 * Placeholder map surface of the Baidu SupportMapFragment stand-in: a plain colour with a dot per marker overlay and
 * one for my-location, placed by a Web-Mercator projection (the world is 256 * 2^zoom pixels wide) around the map
 * target. Every touch goes to the map's touch listener; dragging pans the map.
 */
final class MapSurfaceView extends View {
    private final BaiduMap map;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint locationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;
    private boolean dragging;

    MapSurfaceView(Context context, BaiduMap map) {
        super(context);
        this.map = map;
        setBackgroundColor(0xFFF5F3F0);
        markerPaint.setColor(0xFFE53935);
        locationPaint.setColor(0xFF3385FF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (OverlayOptions overlay : map.getOverlays()) {
            // Markers are drawn as fixed-size dots and their icon is ignored, unlike the real map,
            // which draws each marker's bitmap. Gestures only pan by the pointer's movement; there
            // is no pinch or double-tap zoom.
            if (overlay instanceof MarkerOptions && ((MarkerOptions) overlay).getPosition() != null) {
                drawDot(canvas, ((MarkerOptions) overlay).getPosition(), radius, markerPaint);
            }
        }
        MyLocationData location = map.shownLocation();
        if (location != null) {
            drawDot(canvas, new LatLng(location.latitude, location.longitude), radius, locationPaint);
        }
    }

    private void drawDot(Canvas canvas, LatLng point, float radius, Paint paint) {
        MapStatus status = map.getMapStatus();
        double x = Mercator.worldX(point.longitude, status.zoom) - Mercator.worldX(status.target.longitude, status.zoom) + getWidth() / 2.0;
        double y = Mercator.worldY(point.latitude, status.zoom) - Mercator.worldY(status.target.latitude, status.zoom) + getHeight() / 2.0;
        canvas.drawCircle((float) x, (float) y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.onTouch(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                map.panBy(event.getX() - lastX, event.getY() - lastY, !dragging);
                dragging = true;
                break;
            case MotionEvent.ACTION_UP:
                map.onTouchFinished();
                break;
            default:
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
