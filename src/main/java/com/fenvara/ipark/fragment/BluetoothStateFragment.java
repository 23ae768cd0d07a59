/*
 * Mirrors the Bluetooth LE connection state held by BleManager on one screen by showing a single
 * status panel, tinting the Bluetooth icon, running pulse and grow-shrink animations and showing a
 * "Bluetooth is off" dialog. onResume registers the fragment as a BleManager listener, draws the
 * current state, starts scanning when Bluetooth is enabled and no link is up or being set up, and
 * registers two broadcast receivers; onPause undoes each of these registrations. Listener
 * callbacks redraw through setViewForBluetoothState, and entering Disconnected sends the activity
 * to the car or the saved location after 300 ms. Heart-beat callbacks briefly flash the
 * background, and the two receivers fill in debug text for the GPS position and BLE state.
 */
package com.fenvara.ipark.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.zalrano.lib.util.BroadcastHelper;
import au.com.zalrano.lib.util.ViewUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.MainActivity;
import com.fenvara.ipark.enums.BluetoothState;
import com.fenvara.ipark.enums.DebugBleState;
import com.fenvara.ipark.fragment.base.BaseFragment;
import com.fenvara.ipark.util.BleManager;
import com.fenvara.ipark.util.BluetoothHelper;
import com.fenvara.ipark.util.CarLocationManager;
import com.fenvara.ipark.util.UtilHelper;
import com.fenvara.ipark.util.ViewHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

import timber.log.Timber;

public class BluetoothStateFragment extends BaseFragment implements BleManager.IParkDeviceListener {
    /**
     * Time in milliseconds, passed to postDelayed, that the heart-beat background colour stays
     * before it is reset to transparent.
     */
    private final int HEART_BEAT_SHOW_DURATION = 50;

    /**
     * Three-valued flag for setPulseAnimation: null stops, true starts and false pauses. PAUSE and
     * START are also passed to plain boolean parameters, but STOP must only go to Boolean
     * parameters, because unboxing null throws NullPointerException.
     */
    private final Boolean STOP = null, START = true, PAUSE = false;
    @BindView(R.id.background) ViewGroup background;
    @BindView(R.id.pulsator) PulsatorLayout mPulsator;
    @BindView(R.id.bluetooth_icon) ImageView bluetoothImage;
    @BindView(R.id.icon_container) ViewGroup iconContainer;
    @BindView(R.id.circles) ViewGroup circles;
    @BindView(R.id.searching) View viewSearching;
    @BindView(R.id.connected) View viewConnected;
    @BindView(R.id.connecting) View viewConnecting;
    @BindView(R.id.tv_connecting) TextView tvConnecting;
    @BindView(R.id.tv_searching) TextView tvSearching;
    @BindView(R.id.disconnected) View viewDisconnected;
    @BindView(R.id.turn_on_bluetooth) View btnTurnOnBluetooth;
    @BindView(R.id.take_me_to_my_car) View btnTakeMeToMyCar;
    @BindView(R.id.tv_take_me_to_my_car) TextView tvTakeMeToMyCar;
    @BindView(R.id.gps_location) TextView tvGpsLocation;
    @BindView(R.id.ble_status_debug_message) ViewGroup bleStatusDebugContainer;
    @BindView(R.id.status_number) TextView tvStatusNumber;
    /**
     * Built lazily by getBluetoothOffDialog and then reused, so the show and hide calls all act on
     * the same dialog instance.
     */
    private AlertDialog bluetoothOffDialog;

    public static BluetoothStateFragment newInstance() {
        Bundle args = new Bundle();
        BluetoothStateFragment fragment = new BluetoothStateFragment();
        fragment.setArguments(args);
        return fragment;
    }
    //region --- Life Cycle ---
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bluetooth_state, container, false);
        // Fills every @BindView field through the generated binding and wires the @OnClick
        // handlers. mUnbinder keeps the handle used to clear them later.
        mUnbinder = ButterKnife.bind(this, view);
        // The coordinate and state-number views are only hidden here, so the receivers below still
        // write text into them.
        if (!getResources().getBoolean(R.bool.show_current_coordinate)) {
            tvGpsLocation.setVisibility(View.GONE);
        }
        if (!getResources().getBoolean(R.bool.show_ble_state_number)) {
            bleStatusDebugContainer.setVisibility(View.GONE);
        }
        ViewHelper.setTextViewDrawableTint(tvTakeMeToMyCar, R.color.selector_white_to_blue);
        ViewHelper.setTextViewDrawableTint(tvSearching, R.color.selector_white_to_blue);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before drawing means that any state change after this point reaches
        // onBleStateChanged and redraws the screen.
        BleManager.addIParkDeviceListener(this);

        setViewForBluetoothState(BleManager.getBluetoothState());
        // if ble state is "on" (disconnected, reconnect, searching), clean the "bluetooth is off" dialog
        hideBluetoothOffDialog();

        if (BluetoothHelper.isEnabled()) {
            // Scanning is skipped while a link exists or GATT is connecting, so that the current
            // connection attempt is not disturbed.
            if (!BleManager.isConnected() && !BleManager.isGattConnecting()) {
                Timber.d("startScanning");
                BleManager.startScanning();
            }
            Timber.d("Bluetooth is ON, bluetooth state: %s", BleManager.getBluetoothState());
        }

        // Both receivers are registered here and removed in onPause, so they only touch the views
        // while the fragment is resumed.
        BroadcastHelper.register(mBroadcastReceiver, new String[]{"location updated"});
        BroadcastHelper.register(mDebugBleStateReceiver, DebugBleState.getAllActions());
    }

    @Override
    public void onPause() {
        super.onPause();
        BleManager.removeIParkDeviceListener(this);

        BroadcastHelper.unregister(mBroadcastReceiver);
        BroadcastHelper.unregister(mDebugBleStateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from staying on screen after its fragment is destroyed.
        hideBluetoothOffDialog();
    }
    //endregion

    //region ---BleManager.IParkDeviceListener-----------------------------------------------------------------------------------------------------------
    @Override
    public void onBleStateChanged() {
        // The state is read from BleManager rather than passed in. For On and Off the screen is
        // redrawn a second time inside onBluetoothStateChanged.
        BluetoothState state = BleManager.getBluetoothState();
        Timber.w("##### onBleStateChanged(), state: %s", state);
        setViewForBluetoothState(state);

        switch (state) {
            case On:
                onBluetoothStateChanged(true);
                break;
            case Off:
                onBluetoothStateChanged(false);
                break;

            case Disconnected:
                // After 300 ms the activity goes to the car's location if one is set, or to the
                // saved location otherwise. All other states only redraw.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Timber.w(">>>>>>>>>>>>>> disconnected from device!!");
                        if (CarLocationManager.isLocationSet()) {
                            getMainActivity().goToMyCar();
                        } else {
                            getMainActivity().goToSavedLocation();
                        }
                    }
                }, 300);

                break;
        }
    }

    /**
     * Shows or hides the off dialog, then redraws from BleManager's current state rather than from
     * the flag.
     */
    public void onBluetoothStateChanged(boolean on) {
        Timber.d("onBluetoothStateChanged(%b)", on);

        if (on) {
            // if ble state is "on" (disconnected, reconnect, searching), clean the "bluetooth is off" dialog
            hideBluetoothOffDialog();
        } else {
            showBluetoothOffDialog();
        }

        setViewForBluetoothState(BleManager.getBluetoothState());
    }

    @Override
    public void onHeartBeatSignalReceived() {
        // The background is set to red when show_heart_beat_background_change is true and to
        // transparent otherwise. It is then reset to transparent HEART_BEAT_SHOW_DURATION (50 ms)
        // later, so each beat gives one short flash.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                background.setBackgroundColor(ContextCompat.getColor(getContext(), getContext().getResources().getBoolean(R.bool.show_heart_beat_background_change) ? R.color.bg_red : android.R.color.transparent));
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        background.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                    }
                }, HEART_BEAT_SHOW_DURATION);
            }
        });
    }
    //endregion

    //region --- Functions ---
    private void showDisconnectedState(boolean animate) {
        // Baseline look shared by several states: white circles visible, a blue icon, and the icon
        // flashing only when animate is true.
        showCircles(false);
        tintBluetoothIcon(R.color.bg_blue);
        ViewHelper.setFlashAnimation(bluetoothImage, animate);
    }

    private void showCircles(boolean connected) {
        // Green circles mark a connecting or connected link, and white ones are used otherwise.
        int id = connected ? R.color.bg_green : R.color.bg_white;
        int color = ContextCompat.getColor(getContext(), id);
        ViewHelper.setLayeredCirclesTheme(circles, color);
        circles.setVisibility(View.VISIBLE);
    }

    private void tintBluetoothIcon(int id) {
        int color = ContextCompat.getColor(getContext(), id);
        ViewHelper.setTint(bluetoothImage, color);
    }

    /**
     * Built on first use only. "Settings" opens the system Bluetooth settings, while the negative
     * button only closes the dialog.
     */
    private AlertDialog getBluetoothOffDialog() {
        if (bluetoothOffDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.turn_on_bluetooth_message);
            builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    goToBluetoothSettings();
                }
            });
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });
            bluetoothOffDialog = builder.create();
        }
        return bluetoothOffDialog;
    }

    private void showBluetoothOffDialog() {
        if (!getBluetoothOffDialog().isShowing()) {
            getBluetoothOffDialog().show();
        }
    }

    private void hideBluetoothOffDialog() {
        // The null check comes first so that hiding never creates a dialog just to ask whether it
        // is showing.
        if (bluetoothOffDialog != null && getBluetoothOffDialog().isShowing()) {
            getBluetoothOffDialog().dismiss();
        }
    }
    //endregion

    //region --- View State ---
    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    private void setViewForBluetoothState(BluetoothState state) {
        Timber.d("##### setViewForBluetoothState(state: %s)", state);
        // A null state leaves every view exactly as it was.
        if (state == null) {
            return;
        }

        // set all off
        viewSearching.setVisibility(View.GONE);
        viewConnected.setVisibility(View.GONE);
        viewDisconnected.setVisibility(View.GONE);
        viewConnecting.setVisibility(View.GONE);
        btnTurnOnBluetooth.setVisibility(View.GONE);
        btnTakeMeToMyCar.setVisibility(View.GONE);

        // Resets the icon and circles to the baseline, which each case then overrides. Off, for
        // example, calls it again with START so that the icon flashes.
        showDisconnectedState(PAUSE);

        // States that are not listed here, such as On, keep the baseline with every panel and
        // button hidden.
        switch (state) {
            case Searching:
                viewSearching.setVisibility(View.VISIBLE);
                circles.setVisibility(View.INVISIBLE);
                ViewHelper.setFlashAnimation(bluetoothImage, PAUSE);
                tintBluetoothIcon(R.color.bg_blue);

                setGrowShrinkAnimation(START);
                setPulseColor(R.color.bg_green);
                setPulseAnimation(START);
                break;
            case DeviceFound:
            case DiscoveringServices:
            case Verifying:
            case Connecting:
                viewConnecting.setVisibility(View.VISIBLE);

                String connectingText = null;
                // This resource picks between detailed labels and the generic one. With the flag
                // set, Verifying shows "Verifying"; without it, every connecting sub-state shows
                // R.string.connecting.
                boolean showSpecificConnectingState = getResources().getBoolean(R.bool.show_ble_connection_verification_states);
                if (showSpecificConnectingState) {
                    switch (state) {
                        case DeviceFound:
                            connectingText = "Device Found";
                            break;
                        case DiscoveringServices:
                            connectingText = "Discovering Services";
                            break;
                        case Verifying:
                            connectingText = "Verifying";
                            break;
                        case Connecting:
                            connectingText = getString(R.string.connecting);
                            break;
                    }
                } else {
                    connectingText = getString(R.string.connecting);
                }

                if (connectingText != null) {
                    tvConnecting.setText(connectingText);
                }

                setGrowShrinkAnimation(PAUSE);
                setPulseAnimation(STOP);
                showCircles(true);
                break;
            case Connected:
                viewConnected.setVisibility(View.VISIBLE);

                setGrowShrinkAnimation(PAUSE);
                setPulseAnimation(STOP);
                showCircles(true);
                break;
            // Both states share one look: a white pulse around the blue icon, plus the button that
            // leads to the car.
            case Disconnected:
            case Reconnecting:
                viewDisconnected.setVisibility(View.VISIBLE);
                circles.setVisibility(View.INVISIBLE);
                ViewHelper.setFlashAnimation(bluetoothImage, PAUSE);
                tintBluetoothIcon(R.color.bg_blue);

                setGrowShrinkAnimation(START);
                setPulseColor(R.color.bg_white);
                setPulseAnimation(START);

                btnTakeMeToMyCar.setVisibility(View.VISIBLE);
                break;
            case Off:
                btnTurnOnBluetooth.setVisibility(View.VISIBLE);

                showDisconnectedState(START);
                setPulseAnimation(STOP);
                break;
        }
    }

    //region --- Animations ---
    private void setGrowShrinkAnimation(boolean animate) {
        ViewUtils.showGrowShrink(iconContainer, 800, 1.05f, animate);
    }

    private void setPulseAnimation(Boolean animate) {
        // The references are compared with ==, which works because callers pass the STOP, START
        // and PAUSE constants and autoboxed true and false are the canonical Boolean instances.
        // Any value that is neither null nor START pauses the animation.
        if (animate == STOP) {
            mPulsator.stop();
        } else if (animate == START) {
            mPulsator.start();
        } else {
            mPulsator.pause();
        }
    }

    private void setPulseColor(int id) {
        // Skips the call when the binding has already cleared mPulsator.
        if (mPulsator != null) {
            mPulsator.setColor(ContextCompat.getColor(getContext(), id));
        }
    }
    //endregion
    //endregion

    //region --- Take me to my car button ---
    @OnClick(R.id.take_me_to_my_car)
    public void onTakeMeToMyCarButtonClicked() {
        Timber.d("onTakeMeToMyCarButtonClicked");

        getMainActivity().goToMyCar();
    }

    /**
     * Handles the "location updated" broadcast by writing the extra Location's latitude,
     * longitude, accuracy and fix time into tvGpsLocation. The time uses the pattern
     * yyyyMMdd_HHmmss. Other actions are ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("location updated")) {
                        Location location = intent.getParcelableExtra("location");
                        String text = String.format("lat: %f\nlong: %f\naccuracy: %f\ndate: %s",
                                location.getLatitude(), location.getLongitude(),
                                location.getAccuracy(), new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(location.getTime())));
                        tvGpsLocation.setText(text);
                    }
                }
            }
        }
    };

    /**
     * Maps the action back to a DebugBleState and shows it as "number: name". Actions that have no
     * matching state give null and are ignored.
     */
    private BroadcastReceiver mDebugBleStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    DebugBleState state = DebugBleState.getByAction(action);
                    if (state != null) {
                        Timber.w(">>>> debug ble state: %s, timestamp: [%s]", state, UtilHelper.toTimestamp());
                        tvStatusNumber.setText(String.format("%d: %s", state.getNumber(), state.toString()));
                    }
                }
            }
        }
    };
    //endregion

    //region --- Turn On Bluetooth button ---
    @OnClick(R.id.turn_on_bluetooth)
    public void onTurnOnBluetoothClicked() {
        Timber.i("onTurnOnBluetoothClicked()");
        goToBluetoothSettings();
    }

    /**
     * Shared by the "turn on Bluetooth" button and the dialog's positive button.
     */
    private void goToBluetoothSettings() {
        startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
    }
    //endregion
}
