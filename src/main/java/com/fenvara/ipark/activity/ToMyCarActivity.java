/*
 * Screen built on BaseMapActivity for getting back to the parked car. onCreate restores any saved
 * spot photo and starts the map. While started, the screen listens for "location updated"
 * broadcasts and redraws the distance; while resumed, it runs a once-a-second countdown on
 * mHandler from the expiry kept by CarLocationManager. The bound clicks start navigation in the
 * selected map app, open the duration picker, take or replace the photo, or open the full preview.
 * Photo and level-area changes are written through CarLocationManager.
 */
package com.fenvara.ipark.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.com.zalrano.lib.util.BroadcastHelper;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.google.android.gms.maps.model.LatLng;
import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.base.BaseMapActivity;
import com.fenvara.ipark.enums.App;
import com.fenvara.ipark.enums.NavType;
import com.fenvara.ipark.fragment.DurationPickerFragmentDialog;
import com.fenvara.ipark.util.CarLocationManager;
import com.fenvara.ipark.util.LocationWrapperManager;
import com.fenvara.ipark.util.ViewHelper;

/**
 * Guides the user back to the parked car: the car on the map, the distance, navigation in the
 * chosen map app, the parking timer and the photo of the spot, which is saved as soon as it is
 * previewed.
 */
public class ToMyCarActivity extends BaseMapActivity implements DurationPickerFragmentDialog.DurationPickedListener {
    @BindView(R.id.take_photo_container)
    View takePhotoContainer;
    @BindView(R.id.bottom_container)
    View bottomContainer;
    @BindView(R.id.tv_distance)
    TextView tvDistance;
    @BindView(R.id.tv_distance_unit)
    TextView tvDistanceUnit;
    @BindView(R.id.tv_remaining_time)
    TextView tvRemainingTime;

    /**
     * Registered in onStart and unregistered in onStop, so distance updates only reach the screen
     * between the two. The extra is read under the key "location"; if it is missing,
     * getParcelableExtra gives null and that null is passed on to showDistance.
     */
    private final BroadcastReceiver DISTANCE_BROADCAST_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("location");
            showDistance(location);
        }
    };

    /**
     * Shows the time left and repeats every second until the timer runs out.
     */
    private final Runnable COUNT_DOWN_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            long remaining = CarLocationManager.getRemainingMillis();
            // A negative value shows the not-set text and does not reschedule, so the loop ends
            // there.
            if (remaining < 0) {
                tvRemainingTime.setText(R.string.timer_not_set);
            } else {
                // remaining / 1000 drops the sub-second part, e.g. 61500 ms reaches the formatter
                // as 61 seconds.
                tvRemainingTime.setText(ViewHelper.convertSecondsToTimeString(remaining / 1000,
                        getString(R.string.formatter_remaining_time)));
                // Reposts only while time is left. At exactly 0 the final value is shown and the
                // loop ends; onPause removes any pending post.
                if (remaining > 0) {
                    mHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_my_car);

        // Read before initMap, so a saved photo is previewed at once. mImageUri is the inherited
        // field that onPreviewClicked later puts into the intent.
        mImageUri = CarLocationManager.getImageUri();
        if (mImageUri != null) {
            showPreview();
        }

        initMap();
    }

    @Override
    protected int getScreenTitleStringId() {
        return R.string.to_my_car;
    }

    @Override
    protected boolean isSaveOnPreviewDisplayed() {
        return true;
    }

    @Override
    protected View getImageReplaceView() {
        return takePhotoContainer;
    }

    @Override
    protected View getButtonView() {
        return bottomContainer;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks for fresh fixes, then draws once from the last known location, so the distance is
        // not blank until the first broadcast arrives.
        LocationWrapperManager.requestLocationUpdate();
        showDistance(LocationWrapperManager.getLastKnownLocation());
        BroadcastHelper.register(DISTANCE_BROADCAST_RECEIVER, "location updated");
    }

    @Override
    protected void onStop() {
        super.onStop();
        BroadcastHelper.unregister(DISTANCE_BROADCAST_RECEIVER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The immediate post draws the time as soon as the screen resumes; after that the runnable
        // reschedules itself.
        mHandler.post(COUNT_DOWN_RUNNABLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending tick stops the countdown while the screen is paused.
        mHandler.removeCallbacks(COUNT_DOWN_RUNNABLE);
    }

    private void showDistance(Location location) {
        // The stored unit is compared to the miles string resource; any other value, including
        // null, passes false.
        boolean miles = getString(R.string.miles).equals(mSharedPrefHelper.getDistanceUnit());
        // Index 0 of the returned array fills the number label and index 1 fills the unit label.
        String[] distance = CarLocationManager.getDistance(location, miles);
        tvDistance.setText(distance[0]);
        tvDistanceUnit.setText(distance[1]);
    }

    @Override
    protected void showDefaultLocation() {
        Location car = CarLocationManager.getLocation();
        // With no stored car location or no map wrapper, nothing is drawn, but the
        // onDefaultLocationShown call below still runs.
        if (car != null && mMapWrapper != null) {
            LatLng carLatLng = new LatLng(car.getLatitude(), car.getLongitude());
            mMapWrapper.addMarker(carLatLng, R.drawable.ic_car_marker);

            Location current = LocationWrapperManager.getLastKnownLocation();
            if (current != null) {
                // With a current fix, the camera is given both the current position and the car;
                // with no fix, it centres on the car at level 18f.
                mMapWrapper.moveCamera(new LatLng(current.getLatitude(), current.getLongitude()), carLatLng, false);
            } else {
                mMapWrapper.moveCamera(carLatLng, 18f, false);
            }
        }

        LocationWrapperManager.onDefaultLocationShown();
    }

    @OnClick(R.id.btn_navigate)
    public void onNavigateClicked() {
        App mapApp = App.getByName(mSharedPrefHelper.getSelectedMap(), this);
        Location car = CarLocationManager.getLocation();
        Location current = LocationWrapperManager.getLastKnownLocation();
        // Navigation needs all three: a resolved map app, the car location and a current fix. If
        // any is missing, the tap does nothing.
        if (mapApp != null && car != null && current != null) {
            // The URI is built for the chosen app from the stored distance and the two positions.
            // setPackage then sends the VIEW intent only to that app.
            String uri = NavType.toUriString(mapApp, CarLocationManager.getDistanceInMeter(),
                    car.getLatitude(), car.getLongitude(), current);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage(mapApp.getPackageName(this));
            startActivity(intent);
        }
    }

    @OnClick(R.id.btn_timer)
    public void onTimerClicked() {
        DurationPickerFragmentDialog.newInstance().show(getSupportFragmentManager(), "duration_picker");
    }

    @Override
    public void onDurationPicked(long milliseconds) {
        CarLocationManager.setExpireDate(milliseconds);
        // The new expiry is stored first, then the countdown restarts. Removing before posting
        // keeps two copies of the runnable from ticking at once.
        mHandler.removeCallbacks(COUNT_DOWN_RUNNABLE);
        mHandler.post(COUNT_DOWN_RUNNABLE);
    }

    @OnClick(R.id.take_photo_container)
    public void onTakePhotoClicked() {
        onPhotoOptionClicked();
    }

    @OnClick(R.id.preview)
    public void onPreviewClicked() {
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("image uri", mImageUri);
        startActivity(intent);
    }

    @OnLongClick(R.id.preview)
    public boolean onPreviewLongClicked() {
        onPhotoOptionClicked();
        // Returning true consumes the long press, so the normal click on the preview does not also
        // fire.
        return true;
    }

    @Override
    public void onLevelAreaPicked(String levelAreaPickerText) {
        // Stored in CarLocationManager before the base class handles the pick.
        CarLocationManager.setLevelArea(levelAreaPickerText);
        super.onLevelAreaPicked(levelAreaPickerText);
    }

    @Override
    protected void hidePreview() {
        super.hidePreview();
        // Once the base class has hidden the preview, the stored image is cleared and saved, so
        // onCreate finds no URI and does not bring the photo back.
        CarLocationManager.setImageUri(null);
        CarLocationManager.save();
    }
}
