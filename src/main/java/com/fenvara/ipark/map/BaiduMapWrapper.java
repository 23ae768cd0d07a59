/*
 * Wraps a Baidu map behind the MapWrapper interface, which passes coordinates in Google's LatLng
 * type; each coordinate is converted to Baidu's system on the way in and back on the way out
 * through BaiduLocationWrapper. init must run first: it posts the map lookup to a Handler, and
 * until that runnable runs mBaiduMap stays null, so the camera, marker and target methods do
 * nothing or return null. Once the map has loaded, the last known location is shown, and only then
 * is the ready listener called.
 */
package com.fenvara.ipark.map;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.view.MotionEvent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.fenvara.ipark.location.BaiduLocationWrapper;
import com.fenvara.ipark.util.LocationWrapperManager;

import timber.log.Timber;

public class BaiduMapWrapper implements MapWrapper<SupportMapFragment>{

    /**
     * Null until the runnable posted by init runs. Each method checks it, directly or through
     * moveCameraNoGpsConversion, before touching the map.
     */
    private BaiduMap mBaiduMap;
    /**
     * Created in init on the calling thread. locationUpdated posts to it only after mBaiduMap is
     * set, and that happens inside a runnable posted here, so it is non-null by then.
     */
    private Handler mHandler;
    private static Context mContext;

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void init(
            final SupportMapFragment supportMapFragment,
            final MapReadyListener mapReadyListener,
            final CameraMoveStartedListener cameraMoveStartedListener
    ) {

        // The Handler is bound to the looper of the thread calling init, so the map view is read
        // from the fragment on a later pass of that thread's message loop, not during init.
        mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBaiduMap = supportMapFragment.getMapView().getMap();
                mBaiduMap.setMyLocationEnabled(true);

                mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {

                        // Every touch is reported as a camera move start, even a touch that leaves
                        // the map still.
                        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
                            @Override
                            public void onTouch(MotionEvent motionEvent) {
                                Timber.d("onTouch");
                                cameraMoveStartedListener.onCameraMoveStarted();
                            }
                        });

                        // This seeds the my-location dot with the last fix, if there is one,
                        // before the listener learns the map is ready.
                        Location loc = LocationWrapperManager.getLastKnownLocation();
                        if (loc != null) {
                            locationUpdated(loc.getLatitude(), loc.getLongitude());
                        }
                        mapReadyListener.onMapReady();
                    }
                });

                mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus) {
                    }

                    @Override
                    public void onMapStatusChange(MapStatus mapStatus) {
                    }

                    @Override
                    public void onMapStatusChangeFinish(MapStatus mapStatus) {
                        // The final centre is only logged; no state changes here.
                        LatLng centreLatLng = mapStatus.target;
                        Timber.w("onMapStatusChangeFinish(), lat:%f, lng:%f", centreLatLng.latitude, centreLatLng.longitude);
                    }
                });


            }
        });
    }

    @Override
    public void moveCamera(com.google.android.gms.maps.model.LatLng latLng, boolean animate){
        // The point arrives in the interface's Google LatLng type and is converted to Baidu
        // coordinates before the update is built.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(convertLatLng(latLng));
        moveCameraNoGpsConversion(u, animate);
    }

    @Override
    public void moveCamera(com.google.android.gms.maps.model.LatLng currentLocation, com.google.android.gms.maps.model.LatLng carLocation, boolean animate) {
        if(mBaiduMap != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(convertLatLng(currentLocation));
            builder.include(convertLatLng(carLocation));


            float distance[] = new float[1];
            // Distance is measured on the unconverted coordinates. Two points 6 m apart fall under
            // the 10 m limit, so the camera centres on currentLocation at zoom 18. Points 250 m
            // apart are framed by the bounds, which get no padding here.
            Location.distanceBetween(currentLocation.latitude, currentLocation.longitude,
                    carLocation.latitude, carLocation.longitude, distance);
            Timber.d("distance between: %s", distance);
            if(distance[0] < 10) {
                moveCamera(currentLocation, 18f, animate);
                return;
            }

            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
            moveCameraNoGpsConversion(u, animate);
        }
    }

    @Override
    public void moveCamera(com.google.android.gms.maps.model.LatLng latLng, float zoom, boolean animate) {
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(convertLatLng(latLng), zoom);
        moveCameraNoGpsConversion(u, animate);
    }

    @Override
    public void addMarker(com.google.android.gms.maps.model.LatLng latLng, int resId) {

        Timber.d("addMarker(lat: %f, lng: %f)", latLng.latitude, latLng.longitude);
        if( mBaiduMap != null ) {
            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(resId);
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(convertLatLng(latLng)).icon(markerIcon);

            // Clearing removes every overlay first, so the map holds only this one marker
            // afterwards.
            mBaiduMap.clear();
            mBaiduMap.addOverlay(markerOptions);
        }
    }

    /**
     * The update must already be in Baidu coordinates; callers convert before building it.
     */
    private void moveCameraNoGpsConversion(MapStatusUpdate u, boolean animate) {
        if(mBaiduMap != null) {
            if(animate) {
                mBaiduMap.animateMapStatus(u);
            } else {
                mBaiduMap.setMapStatus(u);
            }
        }
    }

    @Override
    public com.google.android.gms.maps.model.LatLng getMapTarget() {
        com.google.android.gms.maps.model.LatLng googleLatLng = null;
        if(mBaiduMap != null) {
            LatLng latLng = mBaiduMap.getMapStatus().target;
            Timber.d("map centre: lat: %f, lng: %f", latLng.latitude, latLng.longitude);
            // The centre is converted back, so callers receive the same coordinate system they
            // pass to moveCamera.
            latLng = BaiduLocationWrapper.convertToStandardLatLng(latLng.latitude, latLng.longitude);
            Timber.d("standard: lat: %f, lng: %f", latLng.latitude, latLng.longitude);
            googleLatLng = new com.google.android.gms.maps.model.LatLng(latLng.latitude, latLng.longitude);
        }
        return googleLatLng;
    }

    private LatLng convertLatLng(com.google.android.gms.maps.model.LatLng latLng) {
        return BaiduLocationWrapper.convertToBaiduLatLng(latLng.latitude, latLng.longitude);
    }

    @Override
    public void locationUpdated(final double latitude, final double longitude) {
        if (mBaiduMap != null) {
            // The conversion and setMyLocationData run later on the handler's thread, not in the
            // caller's stack.
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    LatLng baiduLatLng = BaiduLocationWrapper.convertToBaiduLatLng(latitude, longitude);
                    MyLocationData.Builder locationBuilder = new MyLocationData.Builder()
                            .latitude(baiduLatLng.latitude)
                            .longitude(baiduLatLng.longitude);
                    mBaiduMap.setMyLocationData(locationBuilder.build());

                }
            });
        }
    }
}
