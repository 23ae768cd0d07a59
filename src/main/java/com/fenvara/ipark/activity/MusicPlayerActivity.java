/*
 * Shows the device's frequency and Bluetooth connection state above a music player fragment. On
 * creation it reads the current hex value through BleManager, decodes it with DeviceConfig, clamps
 * it to 87.5–107.9 and displays it, then paints the connection badge. While the screen is resumed,
 * a broadcast receiver repaints the badge on connect or disconnect events and replaces the
 * frequency on update events. Tapping the frequency opens a picker, and the value chosen there is
 * sent to the device and shown at once.
 */
package com.fenvara.ipark.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.zalrano.lib.util.BroadcastHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.base.BaseSecondLevelActivity;
import com.fenvara.ipark.bt.DeviceConfig;
import com.fenvara.ipark.fragment.FrequencyPickerDialogFragment;
import com.fenvara.ipark.fragment.MusicPlayerFragment;
import com.fenvara.ipark.util.BleManager;
import com.fenvara.ipark.util.ViewHelper;

import timber.log.Timber;

public class MusicPlayerActivity extends BaseSecondLevelActivity
        implements FrequencyPickerDialogFragment.FrequencyPickedListener {
    @BindView(R.id.connection_status)
    TextView tvConnectionStatus;
    @BindView(R.id.frequency)
    TextView tvFrequency;
    @BindView(R.id.frequency_container)
    View viewFrequencyContainer;
    @BindView(R.id.bluetooth_not_connected_icon)
    ImageView ivBtNotConnected;

    /**
     * Holds the last frequency shown. It stays at 88.8 until the device value is read, and it
     * seeds the picker's starting value.
     */
    private float freqValue = 88.8f;

    @Override
    protected int getScreenTitleStringId() {
        return R.string.icharger;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        ButterKnife.bind(this);
        // init must run after bind, because setFrequency and showConnectionState write to the
        // bound views.
        init();
    }

    private void init() {
        String valueHex = BleManager.getCurrentValue();
        setFrequency(valueHex);
        showConnectionState();

        // A re-created screen already holds the player restored from its saved state.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            MusicPlayerFragment fragment = MusicPlayerFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    /**
     * Clamping example: a decoded 86.0 becomes 87.5, 110.0 becomes 107.9, and 98.3 passes through
     * unchanged.
     */
    private void setFrequency(String valueHex) {
        DeviceConfig deviceConfig = new DeviceConfig(valueHex);
        double value = deviceConfig.getFrequencyDecimal();
        Timber.i("value: %f", value);
        // fixed min/max
        final double MIN = 87.5;
        final double MAX = 107.9f;
        if(value < MIN)
            value = MIN;
        else if(value > MAX)
            value = MAX;

        freqValue = (float) value;

        if (freqValue > 0)
            setValue(freqValue);
    }

    /**
     * When connected, the frequency row replaces the not-connected icon and the badge reads
     * "connected" on green. When disconnected, this is reversed on red.
     */
    private void showConnectionState() {
        int visibility, frequencyVisibility, tvBgColor, tvText;
        if (BleManager.isConnected()) {
            visibility = View.GONE;
            frequencyVisibility = View.VISIBLE;
            tvBgColor = R.color.bg_green;
            tvText = R.string.connected;

            // The stored frequency is written again because its row has just become visible.
            setValue(freqValue);
        } else {
            visibility = View.VISIBLE;
            frequencyVisibility = View.GONE;
            tvBgColor = R.color.bg_red;
            tvText = R.string.disconnected;
        }
        ivBtNotConnected.setVisibility(visibility);
        viewFrequencyContainer.setVisibility(frequencyVisibility);
        // The badge background is built in code from the chosen colour instead of a fixed
        // drawable.
        Drawable d = ViewHelper.createShape(ContextCompat.getColor(this, tvBgColor),
                0, 0, 20, this);
        tvConnectionStatus.setBackground(d);
        tvConnectionStatus.setText(tvText);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means the receiver updates views only
        // while the screen is in the foreground.
        BroadcastHelper.register(mBroadcastReceiver, new String[] {
                "ble connected",
                "ble disconnected",
                "frequency update" });
    }

    @Override
    protected void onPause() {
        super.onPause();
        BroadcastHelper.unregister(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored, and actions other than the three registered
            // ones fall through and do nothing.
            if(intent != null && intent.getAction() != null) {
                String action = intent.getAction();

                if(action.equals("ble connected") ||
                        action.equals("ble disconnected"))
                    showConnectionState();
                else if(action.equals("frequency update")) {
                    // The update carries the raw hex value in the "frequency" extra, which is
                    // decoded and clamped exactly as in setFrequency.
                    String hex = intent.getStringExtra("frequency");

                    DeviceConfig deviceConfig = new DeviceConfig(hex);
                    double value = deviceConfig.getFrequencyDecimal();
                    Timber.i("value: %f", value);
                    // fixed min/max
                    final double MIN = 87.5;
                    final double MAX = 107.9f;

                    if(value < MIN)
                        value = MIN;
                    else if(value > MAX)
                        value = MAX;
                    freqValue = (float) value;

                    if (freqValue > 0)
                        setValue(freqValue);
                }
            }
        }
    };

    @OnClick(R.id.frequency_container)
    public void onFrequencyClicked() {
        // The picker receives the current value and the same 87.5–107.9 bounds that clamping uses.
        FrequencyPickerDialogFragment dialogFragment = FrequencyPickerDialogFragment.newInstance(freqValue,
                87.5f, 107.9f);
        dialogFragment.setCancelable(true);
        dialogFragment.show(getSupportFragmentManager(), "pick_frequency");
    }

    @Override
    public void onFrequencyPicked(float newValue) {
        // The new value is sent as its decimal string (98.3f becomes "98.3") and shown
        // immediately, without waiting for an update broadcast.
        BleManager.changeFrequency(String.valueOf(newValue));
        setValue(newValue);
    }

    private void setValue(float chargerValue) {
        // Formats to one decimal place with a trailing space, so 88.8f shows as "88.8 ". No locale
        // is passed, so the default locale picks the decimal separator.
        tvFrequency.setText(String.format("%.1f ", chargerValue));
    }
}
