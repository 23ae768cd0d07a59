/*
 * Hosts a map screen that picks its map fragment by region: a Baidu map when
 * LocationWrapperManager reports the device in China, otherwise a Google map, both driven through
 * a MapWrapper. Location broadcasts pass each new fix to the current wrapper and, when a resource
 * flag allows, print it as text. An 'in china changed' broadcast rebuilds the map, but only after
 * any build in progress has reported ready. While resumed, the screen listens to BleManager and
 * finishes once a device connection is under way or established. A fullscreen button animates the
 * container height and fades the subclass's button view.
 */
package com.fenvara.ipark.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.zalrano.lib.util.BroadcastHelper;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.fenvara.ipark.IParkApplication;
import com.fenvara.ipark.R;
import com.fenvara.ipark.enums.BluetoothState;
import com.fenvara.ipark.map.BaiduMapWrapper;
import com.fenvara.ipark.map.GoogleMapWrapper;
import com.fenvara.ipark.map.MapWrapper;
import com.fenvara.ipark.util.BleManager;
import com.fenvara.ipark.util.LocationWrapperManager;
import com.fenvara.ipark.util.view.ViewAlphaValueAnimator;
import com.fenvara.ipark.util.view.ViewHeightValueAnimator;

import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public abstract class BaseMapActivity extends BasePhotoOptionActivity implements BleManager.IParkDeviceListener {

    @BindView(R.id.shrink_expand_container)
    ViewGroup shrinkExpandContainer;

    @BindView(R.id.gps_location)
    protected TextView tvGpsLocation;

    @BindView(R.id.centre_location)
    protected TextView tvCentreLocation;

    @BindView(R.id.btn_fullscreen)
    protected View btnFullScreen;

    /**
     * False while the map shares the screen with the rest of the layout; each fullscreen click
     * flips it.
     */
    private boolean fullscreen;

    @BindView(R.id.map_buttons_container)
    View mapButtonContainer;

    /**
     * Shows the raw fix as debug text. It is registered from onStart until onDestroy, while the
     * map receiver below only lives between onResume and onPause.
     */
    protected BroadcastReceiver mLocationUpdateBroadcastReceiver;

    protected MapWrapper mMapWrapper;

    /**
     * Shared by both lazily built animators.
     */
    private final int ANIMATION_DURATION = 500; // milliseconds
    private ViewHeightValueAnimator mViewHeightExpandValueAnimator;
    private ViewAlphaValueAnimator mButtonAlphaAnimator;

    /**
     * Forwards fixes to whichever map wrapper is current and starts a rebuild when the region
     * changes.
     */
    private final BroadcastReceiver LOCATION_UPDATE_BROADCAST_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("location updated".equals(action)) {
                    Location location = intent.getParcelableExtra("location");
                    // mMapWrapper stays null until initMap first runs. A broadcast without a
                    // location extra is ignored.
                    if (mMapWrapper != null && location != null) {
                        mMapWrapper.locationUpdated(location.getLatitude(), location.getLongitude());
                    }
                } else if ("in china changed".equals(action)) {
                    Timber.d("in china changed");
                    // Posting the runnable rather than calling initMap directly lets it wait out a
                    // build already in progress, so a second fragment is not started before the
                    // first has reported ready.
                    mHandler.post(MAP_LOAD_WAIT_RUNNABLE);
                }
            }
        }
    };

    /**
     * Checks every 100 ms until the current map reports ready, then rebuilds it. It keeps checking
     * for as long as onMapReady has not fired, and while the screen is stopped, since no fragment
     * can be committed then.
     */
    private final Runnable MAP_LOAD_WAIT_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            if (initialisingMap || getSupportFragmentManager().isStateSaved()) {
                Timber.d("### still initialising map");
                mHandler.postDelayed(MAP_LOAD_WAIT_RUNNABLE, 100);
            } else {
                initMap();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLocationUpdateBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if ("location updated".equals(action)) {
                        // The resource flag is read on every broadcast and decides whether the
                        // debug text is shown at all.
                        boolean showCurrentCoordinate = getResources().getBoolean(R.bool.show_current_coordinate);
                        if (showCurrentCoordinate) {
                            tvGpsLocation.setVisibility(View.VISIBLE);
                            Location location = intent.getParcelableExtra("location");
                            String info = String.format("lat: %f\nlong: %f\naccuracy: %f\ndate: %s",
                                    location.getLatitude(),
                                    location.getLongitude(),
                                    location.getAccuracy(),
                                    new SimpleDateFormat("yyyyMMdd_HHmmss")
                                            .format(new Date(location.getTime())));
                            Timber.d("location info: %s", info);
                            tvGpsLocation.setText(info);
                        } else {
                            tvGpsLocation.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };
    }

    /**
     * True from the start of initMap until the new wrapper reports ready; MAP_LOAD_WAIT_RUNNABLE
     * polls it to hold back a rebuild.
     */
    boolean initialisingMap = false;
    protected void initMap() {
        initialisingMap = true;
        Timber.d("initMap()");
        Fragment mapFragment;
        // The region is read each time this runs, so a rebuild after an 'in china changed'
        // broadcast picks the map type for the new region.
        if (LocationWrapperManager.isInChina()) {
            BaiduMapOptions baiduMapOptions = new BaiduMapOptions().zoomControlsEnabled(false);
            mapFragment = SupportMapFragment.newInstance(baiduMapOptions);
            // The wrapper is replaced before its fragment is ready, so from here on location
            // updates and the centre button go to the new wrapper.
            mMapWrapper = new BaiduMapWrapper();
        } else {
            mapFragment = com.google.android.gms.maps.SupportMapFragment.newInstance();
            mMapWrapper = new GoogleMapWrapper();
        }
        mMapWrapper.setContext(BaseMapActivity.this);
        mMapWrapper.init(mapFragment, new MapWrapper.MapReadyListener() {
                    @Override
                    public void onMapReady() {
                        initialisingMap = false;
                        // A map that finishes loading after finish() has been called does not show
                        // the default location.
                        if (!isFinishing()) {
                            showDefaultLocation();
                        }
                    }
                }, new MapWrapper.CameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted() {
                        boolean showCentreMapCoordinate = getResources().getBoolean(R.bool.show_centre_map_coordinate);
                        if (showCentreMapCoordinate) {
                            tvCentreLocation.setVisibility(View.VISIBLE);
                            // The centre text shows the map target at the moment a move starts,
                            // not where the move ends.
                            LatLng target =
                                    mMapWrapper.getMapTarget();
                            tvCentreLocation.setText(String.format("map centre lat:%f, \nlng:%f", target.latitude, target.longitude));
                        } else {
                            tvCentreLocation.setVisibility(View.GONE);
                        }
                        // The subclass hook runs whether or not the centre text is shown.
                        processCameraMoveStarted();
                    }
                });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace drops any earlier map fragment in map_container, so a rebuild leaves a single
        // map on screen.
        ft.replace(R.id.map_container, mapFragment).commit();
    }

    /**
     * Empty hook, called at the start of every camera move after the centre text is updated.
     */
    protected void processCameraMoveStarted() {
        // override
    }

    @Override
    protected void onStart() {
        super.onStart();
        BroadcastHelper.register(mLocationUpdateBroadcastReceiver, new String[]{"location updated"});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregister(mLocationUpdateBroadcastReceiver);
        // A map rebuild still waiting for the previous map is dropped with the screen.
        mHandler.removeCallbacks(MAP_LOAD_WAIT_RUNNABLE);
    }

    @Override
    protected void onResume() {
        Timber.d("onResume()");
        super.onResume();
        // A connection made while this screen was paused is caught here, and the screen closes
        // before any listener is registered.
        if (BleManager.isConnected()) {
            Timber.w("onResume(): connected to iPark device. not show map related screen.");
            finish();
        } else {
            BleManager.addIParkDeviceListener(this);
            BroadcastHelper.register(LOCATION_UPDATE_BROADCAST_RECEIVER,
                    new String[]{
                            "location updated",
                            "in china changed",
                    });
        }
    }

    @Override
    public void onBleStateChanged() {
        BluetoothState state = BleManager.getBluetoothState();
        Timber.w(">>> onBleStateChanged(), state: %s", state);
        switch (state) {
            case Connected:
            case Connecting:
            case DeviceFound:
            case DiscoveringServices:
                if (IParkApplication.isAppInForeground()) {
                    Timber.w("####### GO BACK TO MAIN SCREEN");
                    // The listener is removed before finish, so no further state changes reach a
                    // closing screen.
                    BleManager.removeIParkDeviceListener(this);
                    finish();
                } else {
                    // In the background the screen stays open; onResume checks
                    // BleManager.isConnected() again when the app returns.
                    Timber.w("####### BLE CONNECTED WHEN APP BEING IN BACKGROUND");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeartBeatSignalReceived() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: both registrations end here, so no map update or BLE callback reaches
        // a paused screen.
        BleManager.removeIParkDeviceListener(this);
        BroadcastHelper.unregister(LOCATION_UPDATE_BROADCAST_RECEIVER);
        if (BleManager.isConnected()) {
            Timber.w("onPause(): connected to iPark device. not show map related screen.");
            finish();
        }
    }

    @OnClick(R.id.btn_map_centre)
    public void onButtonMapCentreClicked() {
        Location location = LocationWrapperManager.getLastKnownLocation();
        Timber.d(">>>>> map centre target location: %s", location);
        // Nothing happens when no fix is known yet or no map has been built.
        if (location != null) {
            LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
            if (mMapWrapper != null) {
                mMapWrapper.moveCamera(loc, 18f, true);
            }
        }
    }

    protected void showHideMapButtonsContainer(boolean show) {
        // INVISIBLE keeps the buttons' layout space, so the surrounding views do not shift.
        mapButtonContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @OnClick(R.id.btn_fullscreen)
    public void onFullscreenButtonClicked() {
        // Starting from false, the first click expands the container and hides the buttons, and
        // the second shrinks it and shows them again.
        fullscreen = !fullscreen;
        if (fullscreen) {
            getViewHeightExpandValueAnimator().expand();
            getButtonAlphaAnimator().hide();
        } else {
            getViewHeightExpandValueAnimator().shrink();
            getButtonAlphaAnimator().show();
        }
    }

    /**
     * Built on first use, because getButtonView comes from the subclass and bound views exist only
     * after setContentView.
     */
    private ViewAlphaValueAnimator getButtonAlphaAnimator() {
        if (mButtonAlphaAnimator == null) {
            mButtonAlphaAnimator = new ViewAlphaValueAnimator(getButtonView(), ANIMATION_DURATION);
        }
        return mButtonAlphaAnimator;
    }

    private ViewHeightValueAnimator getViewHeightExpandValueAnimator() {
        if (mViewHeightExpandValueAnimator == null) {
            // One animator in Expand mode serves both directions, through expand and shrink.
            mViewHeightExpandValueAnimator = new ViewHeightValueAnimator(shrinkExpandContainer, ANIMATION_DURATION, ViewHeightValueAnimator.Mode.Expand);
        }
        return mViewHeightExpandValueAnimator;
    }

    /**
     * View faded out on entering fullscreen and faded back in on leaving it.
     */
    protected abstract View getButtonView();

    /**
     * Called from each new map's ready callback, unless the screen is finishing.
     */
    protected abstract void showDefaultLocation();
}
