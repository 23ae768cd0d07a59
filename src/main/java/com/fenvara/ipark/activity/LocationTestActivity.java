/*
 * Manual test screen for GpsManager. Its three buttons start and stop location updates and print
 * the last known fix. The GpsManager instance is created in onCreate, before any button handler
 * calls the static methods.
 */
package com.fenvara.ipark.activity;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvara.ipark.R;
import com.fenvara.ipark.util.GpsManager;

import java.util.Date;

public class LocationTestActivity extends AppCompatActivity {
    @BindView(R.id.result) TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_test);

        // Binding happens after setContentView so the result view and buttons exist when the
        // generated binding looks them up.
        ButterKnife.bind(this);

        GpsManager.getInstance(this);
    }

    @OnClick(R.id.btn_start)
    public void onStartClicked() {
        GpsManager.startReceivingLocationChange();
    }

    @OnClick(R.id.btn_stop)
    public void onStopClicked() {
        GpsManager.stopReceivingLocationChange();
    }

    @OnClick(R.id.btn_last_location)
    public void onLastLocationClicked() {
        Location location = GpsManager.getLastKnownLocation();
        if (location != null) {
            // %f prints six decimal places. Accuracy is a radius in metres. The fix time, in epoch
            // milliseconds, is shown through Date's default toString.
            tvResult.setText(String.format("lat: %f, \nlong: %f, \naccuracy in meter radius: %f, \ntime: %s", location.getLatitude(), location.getLongitude(), location.getAccuracy(), new Date(location.getTime())));
        } else {
            // A null last location is shown as the literal text NULL rather than left blank.
            tvResult.setText("NULL");
        }
    }
}
