/*
 * Implements MapWrapper directly on a Google map, so coordinates pass through unconverted. init
 * requests the map asynchronously, stores it, turns on the my-location layer, hides its button and
 * forwards camera-move starts. It then signals readiness through a post on the fragment's view.
 * The camera and marker methods do nothing, and getMapTarget returns null, until mGoogleMap is
 * set.
 */
package com.fenvara.ipark.map;

import android.content.Context;
import android.location.Location;

import au.com.zalrano.lib.util.Utils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import timber.log.Timber;

public class GoogleMapWrapper implements MapWrapper<SupportMapFragment>{

    private GoogleMap mGoogleMap;
    private Context mContext;

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void init(
            final SupportMapFragment mapFragment,
            final MapReadyListener mapReadyListener,
            final CameraMoveStartedListener cameraMoveStartedListener
    ) {
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The map is stored before the try, so the camera and marker methods work even if
                // the my-location setup throws.
                mGoogleMap = googleMap;

                // setMyLocationEnabled throws SecurityException when location permission is
                // missing. In that case the camera listener is never registered, the exception is
                // only printed, and readiness is still signalled below.
                try {
                    mGoogleMap.setMyLocationEnabled(true);
                    mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

                    mGoogleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                        @Override
                        public void onCameraMoveStarted(int reason) {
                            Timber.d("#### CAMERA MOVE STARTED");
                            // A null listener is allowed; touches then just log.
                            if (cameraMoveStartedListener != null) {
                                cameraMoveStartedListener.onCameraMoveStarted();
                            }
                        }
                    });
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

                // Posting to the fragment's view delivers onMapReady after this callback returns,
                // on a later loop pass.
                mapFragment.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        mapReadyListener.onMapReady();
                    }
                });
            }
        });
    }
    @Override
    public void moveCamera(LatLng latLng, boolean animate) {
        moveCamera(CameraUpdateFactory.newLatLng(latLng), animate);
    }

    @Override
    public void moveCamera(LatLng currentLocation, LatLng carLocation, boolean animate) {
        if(currentLocation != null && carLocation != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(currentLocation);
            builder.include(carLocation);

            float distance[] = new float[1];
            Location.distanceBetween(currentLocation.latitude, currentLocation.longitude,
                    carLocation.latitude, carLocation.longitude, distance);
            Timber.d("distance between: %s", (distance != null && distance.length >= 1 ? distance[0] : 0));
            // Points 6 m apart fall under the 10 m limit, so the camera centres on currentLocation
            // at zoom 18. Points farther apart are framed by padded bounds.
            if(distance[0] < 10) {
                moveCamera(currentLocation, 18f, animate);
                return;
            }

            // This needs mContext from setContext. A 100 dp margin, converted to pixels, keeps
            // both points off the screen edges.
            float padding = Utils.convertDpToPix(100, mContext.getResources());
            moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (int)padding), animate);
        }

    }

    @Override
    public void moveCamera(LatLng latLng, float zoom, boolean animate) {
        moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom), animate);
    }

    private void moveCamera(CameraUpdate cameraUpdate, boolean animate) {
        if(mGoogleMap != null) {
            if(animate) {
                mGoogleMap.animateCamera(cameraUpdate);
            } else {
                mGoogleMap.moveCamera(cameraUpdate);
            }
        }
    }

    @Override
    public void addMarker(LatLng latLng, int resId) {
        if( mGoogleMap != null ) {
            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(resId);
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng).icon(markerIcon);

            // Clearing first means the map shows only this marker afterwards.
            mGoogleMap.clear();
            mGoogleMap.addMarker(markerOptions);

        }
    }

    @Override
    public LatLng getMapTarget() {
        LatLng latLng = null;
        if(mGoogleMap != null) {
            latLng = mGoogleMap.getCameraPosition().target;
        }
        return latLng;
    }

    /**
     * Nothing to do here, because the my-location layer enabled in init draws the device position
     * itself.
     */
    @Override
    public void locationUpdated(double latitude, double longitude) {
    }

}
