/*
 * Lets the user place the parked car on a map and attach a photo, then stores both through
 * CarLocationManager. onCreate reads the "unsaved" intent flag and whether a location is already
 * stored, builds the layout, restores any photo, and may show a no-GPS notice before starting the
 * map. Moving the map camera changes the GPS status label. Later, finish combines that label state
 * with a photo comparison to decide whether to ask about saving. proceedToSave writes the map
 * centre and the photo, then sets exitConfirmed so that the finish call which follows exits
 * without asking.
 */
package com.fenvara.ipark.activity;

import android.content.DialogInterface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.zalrano.lib.util.Utils;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.base.BaseMapActivity;
import com.fenvara.ipark.enums.BluetoothState;
import com.fenvara.ipark.enums.GpsState;
import com.fenvara.ipark.model.CarLocation;
import com.fenvara.ipark.util.BleManager;
import com.fenvara.ipark.util.CarLocationManager;
import com.fenvara.ipark.util.LocationWrapperManager;

import java.util.Date;

import timber.log.Timber;

public class SaveLocationActivity extends BaseMapActivity {
    @BindView(R.id.take_photo_container)
    View takePhotoContainer;
    @BindView(R.id.gsp_status)
    TextView tvGpsStatus;
    @BindView(R.id.bottom_container)
    View bottomContainer;

    /**
     * unsaved starts from the intent extra and is recomputed in finish. editing is true when a
     * location was already stored at creation, and it decides which label a camera move shows.
     */
    private boolean unsaved;
    private boolean editing;

    /**
     * Set by a save or by a "no" answer, so the next finish goes straight to super.finish instead
     * of prompting again.
     */
    private boolean exitConfirmed;

    /**
     * Stays null until the first setGpsState; a null state leaves the label unchanged.
     */
    private GpsState mGpsState;

    private AlertDialog mNoGpsDialog;

    @Override
    protected boolean showCancelTextButton() {
        return true;
    }

    @Override
    protected boolean isSaveOnPreviewDisplayed() {
        return false;
    }

    @Override
    protected View getImageReplaceView() {
        return takePhotoContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, unsaved stays false.
        if(getIntent() != null && getIntent().hasExtra("unsaved")) {
            unsaved = getIntent().getBooleanExtra("unsaved", false);
        }

        editing = CarLocationManager.isLocationSet();

        init();
    }

    private void init() {
        setContentView(R.layout.activity_save_location);

        // The parent layout must be a RelativeLayout for this cast. Only the bottom margin
        // changes, to 25dp converted to pixels.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnFullScreen.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin,
                (int) Utils.convertDpToPix(25, getResources()));
        btnFullScreen.setLayoutParams(params);

        // The stored photo is loaded only when no image is already selected, so an existing
        // mImageUri is kept.
        if(mImageUri == null) {
            CarLocation carLocation = CarLocationManager.getCarLocation();
            if(carLocation != null)
                mImageUri = carLocation.getImageUri();
        }

        if(mImageUri != null)
            showPreview();

        if(unsaved) {
            // The no-GPS dialog is built once and reused. It cannot be cancelled, so the user must
            // press OK to close it.
            if(mNoGpsDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.no_gps_message);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                mNoGpsDialog = builder.create();
            }
            mNoGpsDialog.show();
        }

        initMap();
    }

    @Override
    protected int getScreenTitleStringId() {
        return R.string.saved_location;
    }

    @Override
    protected void processCameraMoveStarted() {
        Timber.d("processCameraMoveStarted()");
        // Any camera move counts as a change. It sets ResetLocation when a location was stored at
        // creation and LocationSet otherwise, and finish treats both as unsaved.
        if(editing)
            setGpsState(GpsState.ResetLocation);
        else
            setGpsState(GpsState.LocationSet);
    }

    private void setGpsState(GpsState state) {
        // Repeating the current state does nothing, so continuous camera moves do not reset the
        // label each time.
        if(mGpsState != state) {
            mGpsState = state;

            if(mGpsState != null) {
                tvGpsStatus.setText(mGpsState.getStringId());
                tvGpsStatus.setBackgroundResource(mGpsState.getBgDrawableId());
            }
        }
    }

    @OnClick(R.id.take_photo_container)
    public void onTakePhotoClicked() {
        onPhotoOptionClicked();
    }

    @OnClick(R.id.preview)
    public void onPreviewImageClicked() {
        onPhotoOptionClicked();
    }

    @OnClick(R.id.btn_save)
    public void onSaveButtonClicked() {
        proceedToSave();
    }

    @Override
    public void finish() {
        // Dismissing here keeps the notice from staying attached to an activity that is closing.
        if(mNoGpsDialog != null && mNoGpsDialog.isShowing())
            mNoGpsDialog.dismiss();

        // Location or image changes since the last save count as unsaved.
        if(!unsaved) {
            unsaved = mGpsState == GpsState.ResetLocation || mGpsState == GpsState.LocationSet;

            if(!unsaved) {
                // Both URIs are compared as strings, with null mapped to "". Two nulls therefore
                // compare equal, while a stored photo against no selected photo differs and marks
                // the screen unsaved.
                Uri saved = CarLocationManager.getImageUri(), selected = mImageUri;
                String savedUriString = saved != null ? saved.toString() : "";
                String selectedUriString = selected != null ? selected.toString() : "";
                unsaved = !TextUtils.equals(savedUriString, selectedUriString);
            }
        }

        BluetoothState bluetoothState = BleManager.getBluetoothState();
        Timber.d(">>>>> show dialog: bluetooth state: %s", BleManager.getBluetoothState());
        // No save prompt while a device is connecting, verifying or connected.
        if(!exitConfirmed && unsaved
                && bluetoothState != BluetoothState.Connecting
                && bluetoothState != BluetoothState.Verifying
                && bluetoothState != BluetoothState.Connected) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.save_car_location);
            builder.setMessage(R.string.save_car_location_message);
            // OK calls proceedToSave, which sets exitConfirmed and calls finish again; that second
            // call then reaches super.finish.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    proceedToSave();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // exitConfirmed is set before finish is called again, so the re-entry skips
                    // this branch and closes without saving.
                    dialogInterface.dismiss();
                    exitConfirmed = true;

                    finish();
                }
            });
            // If the activity is already finishing, no dialog is shown and super.finish is not
            // called here either.
            if(!isFinishing())
                builder.show();
        } else {
            super.finish();
        }
    }

    private void proceedToSave() {
        // Only the map centre is stored. If the map has no target, the previous location stays,
        // but the photo is still written and saved.
        LatLng latLng = mMapWrapper.getMapTarget();
        if(latLng != null) {
            Timber.d("select lat: %f, lng: %f", latLng.latitude, latLng.longitude);
            Location location = new Location("gps");
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
            // The point is the map centre rather than a GPS fix, so accuracy is set to 0 and the
            // time to the moment of saving.
            location.setAccuracy(0f);
            location.setTime(new Date().getTime());
            CarLocationManager.setLocation(location);
        }

        CarLocationManager.setImageUri(mImageUri);
        CarLocationManager.save();
        unsaved = false;
        exitConfirmed = true;

        // RESULT_OK is set before finish, and because exitConfirmed is true, finish closes without
        // prompting.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void showDefaultLocation() {
        // Falls back to the device's last known location when none is stored. If neither exists,
        // the camera is not moved.
        Location location = CarLocationManager.getLocation();
        if(location == null)
            location = LocationWrapperManager.getLastKnownLocation();

        if(location != null && mMapWrapper != null) {
            LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());
            // Zoom 18 is used so the car's surroundings are visible at street level.
            mMapWrapper.moveCamera(pos, 18.0f, false);
        }

        // The label starts as NoGps when the screen was opened as unsaved and as GpsSaved
        // otherwise; finish counts neither state as a change.
        setGpsState(unsaved ? GpsState.NoGps: GpsState.GpsSaved);

        LocationWrapperManager.onDefaultLocationShown();
    }

    @Override
    protected View getButtonView() {
        // Get button view for camera movement listener
        return tvGpsStatus;
    }
}
