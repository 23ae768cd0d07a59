/*
 * Manages the single Bluetooth LE link to the parking device and the audio link that goes with it,
 * keeping all state in static fields that the one instance and static callers share. The scan
 * helper reports a found device through onDeviceFound, which records the hardware version and
 * passes the device to a version-specific manager that is created on first use. Every state change
 * goes through setBluetoothState, which stores it and broadcasts the state's action string. The
 * instance's own receiver listens for those actions: "ble connected" and "ble disconnected"
 * trigger the connect and disconnect handling, and other actions only notify the registered
 * listeners. getInstance must have run before static methods that use the handler, context or scan
 * helper.
 */
package com.fenvara.ipark.util;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import au.com.zalrano.lib.util.BroadcastHelper;

import com.fenvara.ipark.IParkApplication;
import com.fenvara.ipark.R;
import com.fenvara.ipark.bt.BluetoothLeCommands;
import com.fenvara.ipark.enums.BluetoothState;
import com.fenvara.ipark.model.CarLocation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * Implements the scan helper's found-device callback. All fields except the two receivers are
 * static, so the instance mainly supplies those receivers and the callbacks.
 */
public class BleManager implements IParkDeviceScanHelper.IParkDeviceFoundListener {

    public static final int HARDWARE_VERSION_1 = 1;
    public static final int HARDWARE_VERSION_2 = 2;
    public static final int HARDWARE_VERSION_3 = 3;

    private static Context mContext;
    private static BleManager instance;

    /**
     * Stays -1 until onDeviceFound records a version. It picks the blackout period on reconnect
     * timeout and the manager used by changeFrequency.
     */
    private static int hardwareVersion = -1;

    /**
     * Each is created the first time a device of its hardware version is found, and is cleaned up
     * and nulled in destroyInstance.
     */
    private static BleManagerV2 bleManagerV2;
    private static BleManagerV3 bleManagerV3;

    /**
     * Holds the receiver from the most recent startPairing call. The bond callbacks unregister it
     * on both success and failure.
     */
    private static BondStateReceiver bleBondStateReceiver;

    /**
     * Bound to the main looper and created in the constructor. Both delayed runnables are posted
     * to and removed from this handler.
     */
    private static Handler handler;
    private static SharedPrefHelper mSharedPrefHelper;
    private static IParkDeviceScanHelper mIParkDeviceScanHelper;
    /**
     * Stored through setBluetoothGatt. onConnectedToDevice reads its device name, so it must be
     * set before "ble connected" is handled.
     */
    private static BluetoothGatt bluetoothGatt;
    private static boolean mConnected;
    private static boolean mGattConnecting;
    /**
     * While true, startScanning schedules the reconnect timeout and leaves the UI state alone. The
     * timeout runnable always clears it.
     */
    private static boolean mReconnecting;
    /**
     * Makes the reconnect timeout report Disconnected instead of Reconnecting or Searching.
     */
    private static boolean mJustLostHeartBeat;
    /**
     * Forces getReconnectingOrSearching to return Searching even when a car location is saved. It
     * is cleared once connected.
     */
    private static boolean mForceShowingSearching;
    /**
     * Counted by callers during verification. If it is above zero when the reconnect search times
     * out, a blackout period is applied to the scan helper.
     */
    private static int verificationTryCount = 0;

    private static BluetoothState mBluetoothState;

    /**
     * The device's latest status frame as hex text (parsed by DeviceConfig); null until one arrives.
     */
    private static String mCurrentValue;

    public interface IParkDeviceListener {
        void onBleStateChanged();
        void onHeartBeatSignalReceived();
    }

    /**
     * Created lazily as a copy-on-write list, so a listener can add or remove itself while the
     * list is being iterated in a callback.
     */
    private static List<IParkDeviceListener> mIParkDeviceListeners;

    /**
     * Both delays are in milliseconds on the main handler. One is the reconnect search timeout;
     * the other holds back a Connecting-to-Reconnecting broadcast.
     */
    private static final int RECONNECT_SEARCH_TIMEOUT_PERIOD = 200;
    private static final int CONNECTING_TO_RECONNECTING_DELAY = 200;

    /**
     * With a non-null context in a remote process, it returns null and never builds an instance. A
     * null context skips that check. The first call that builds the instance fixes the context for
     * the instance's lifetime.
     */
    public static BleManager getInstance(Context context) {
        if (context != null) {
            if (UtilHelper.isRemoteProcess(context)) {
                Timber.d("<<<<<<< it's remote process, ignore!!");
                return null;
            } else {
                Timber.d(">>>>>>> not a remove process.");
            }
        }

        if (instance == null) {
            instance = new BleManager(context);
        }

        return instance;
    }

    /**
     * Reads the receivers of the current instance and uses the handler, so it expects getInstance
     * to have built the instance first. It resets every flag and the try count before tearing down
     * receivers, listeners, the GATT link and the version managers.
     */
    public static void destroyInstance() {
        Timber.w("@@@@@@ destroy BleManager instance");

        verificationTryCount = 0;
        mConnected = false;
        mGattConnecting = false;
        mReconnecting = false;
        mJustLostHeartBeat = false;
        mForceShowingSearching = false;

        BroadcastHelper.unregister(instance.bluetoothStateBroadcastReceiver, false);
        BroadcastHelper.unregister(instance.bleDeviceBroadcastReceiver);

        // Cancels a pending reconnect timeout so it cannot change state after teardown.
        handler.removeCallbacks(RECONNECT_SEARCH_TIMEOUT_RUNNABLE);

        getIParkDeviceListeners().clear();

        disconnectGatt();

        if (bleManagerV2 != null) {
            bleManagerV2.cleanUp();
            bleManagerV2 = null;
        }

        if (bleManagerV3 != null) {
            bleManagerV3.cleanUp();
            bleManagerV3 = null;
        }

        // The next getInstance call builds a fresh instance, which registers its receivers again.
        instance = null;
    }

    /**
     * private constructor!
     */
    private BleManager(Context context) {
        mContext = context;

        // The handler is created before setBluetoothState runs below, because setBluetoothState
        // posts to or removes callbacks from it.
        handler = new Handler(Looper.getMainLooper());
        mSharedPrefHelper = new SharedPrefHelper(mContext);
        mIParkDeviceScanHelper = new IParkDeviceScanHelper(mContext, this);

        // The adapter off gives Off. Otherwise the state is Reconnecting when a car location is
        // saved, or Searching when none is.
        BluetoothState initialState = BluetoothState.Off;
        if (BluetoothHelper.isEnabled()) {
            initialState = getReconnectingOrSearching();
        }
        setBluetoothState(initialState);

        BroadcastHelper.register(bluetoothStateBroadcastReceiver, false,
                BluetoothAdapter.ACTION_STATE_CHANGED);

        // These are the app's own action strings that setBluetoothState broadcasts. "ble not
        // found" is registered but reaches only the not-handled branch of the receiver.
        BroadcastHelper.register(bleDeviceBroadcastReceiver,
                "bluetooth on",
                "bluetooth off",
                "ble i-park found",
                "ble connecting",
                "ble connected",
                "ble disconnected",
                "ble searching",
                "ble not found",
                "ble discovering services",
                "ble verifying"
        );
    }

    public static Context getContext() {
        return mContext;
    }

    public static IParkDeviceScanHelper getIParkDeviceScanHelper() {
        return mIParkDeviceScanHelper;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        BleManager.bluetoothGatt = bluetoothGatt;
    }

    public static BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public static boolean isConnected() {
        return mConnected;
    }

    /**
     * Clearing the forced-searching flag on connect lets a later drop fall back to Reconnecting
     * when a location is saved.
     */
    public static void setConnected(boolean connected) {
        mConnected = connected;

        if (mConnected) {
            mForceShowingSearching = false;
        }
    }

    public static boolean isGattConnecting() {
        return mGattConnecting;
    }

    public static void setGattConnecting(boolean gattConnecting) {
        mGattConnecting = gattConnecting;
    }

    public static void setReconnecting(boolean reconnecting) {
        mReconnecting = reconnecting;
    }

    public static void setJustLostHeartBeat(boolean justLostHeartBeat) {
        mJustLostHeartBeat = justLostHeartBeat;
    }

    public static void incrementVerificationTryCount() {
        verificationTryCount++;
    }

    public static void resetVerificationTryCount() {
        verificationTryCount = 0;
    }

    /**
     * Disconnects, then closes, then nulls the field, so a second call does nothing.
     */
    public static void disconnectGatt() {
        Timber.e("disconnectGatt");

        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /**
     * Resets the stored timer to 0 hours and 0 minutes, starts location updates, notifies
     * listeners and then tries the audio profile. bluetoothGatt must be non-null here.
     */
    private void onConnectedToDevice() {
        Timber.d("onConnectedToDevice");

        mSharedPrefHelper.setTimerHour(0);
        mSharedPrefHelper.setTimerMinute(0);

        LocationWrapperManager.requestLocationUpdate();

        for (IParkDeviceListener iParkDeviceListener : getIParkDeviceListeners()) {
            iParkDeviceListener.onBleStateChanged();
        }

        // Looks for a classic audio/video device that carries the same name as the connected LE
        // device.
        connectToA2dpProfile(bluetoothGatt.getDevice().getName(), BluetoothClass.Device.Major.AUDIO_VIDEO);

        // Posted to the main handler. A notification is published only when the app is in the
        // background and location notifications are not disabled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!IParkApplication.isAppInForeground()) {
                    Timber.d(">>>>> app is in background");

                    if (!mSharedPrefHelper.isDisableLocationNotifications()) {
                        UtilHelper.publishLocalNotification(mContext.getString(R.string.device_connected),
                                "device connected",
                                65280,
                                mContext);
                    } else {
                        Timber.d("location notification is disabled");
                    }
                } else {
                    Timber.d(">>>>> app is in foreground");
                }
            }
        });
    }

    /**
     * Runs only while the adapter is on, so a drop caused by switching Bluetooth off saves no car
     * location.
     */
    private void onDisconnectedFromDevice() {
        boolean bluetoothOn = BluetoothHelper.isEnabled();
        Timber.d("onDisconnectedFromDevice, bluetooth on: %b", bluetoothOn);

        if (bluetoothOn) {
            // A new car location is stamped with the current time and given the last known fix. It
            // is saved only if that fix made the location set.
            CarLocation carLocation = new CarLocation();
            carLocation.setTimestamp(new Date());
            CarLocationManager.setCarLocation(carLocation);

            Location location = LocationWrapperManager.getLastKnownLocation();
            Timber.w("car location: %s", location);
            CarLocationManager.setLocation(location);

            if (CarLocationManager.isLocationSet()) {
                CarLocationManager.save();
            } else {
                Timber.d("location is not yet set");
            }

            // Location updates started in onConnectedToDevice stop here.
            LocationWrapperManager.removeLocationUpdate();

            for (IParkDeviceListener listener : getIParkDeviceListeners()) {
                listener.onBleStateChanged();
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!IParkApplication.isAppInForeground()) {
                        boolean gpsCoordinateExist = CarLocationManager.isLocationSet();
                        // With a fix, the text is location_saved_message and the action is "go to
                        // my car". Without one, the text is location_not_saved_message, the action
                        // is "go to save location", and the no-GPS audio plays.
                        int messageId = gpsCoordinateExist ?
                                R.string.location_saved_message : R.string.location_not_saved_message;

                        if (!mSharedPrefHelper.isDisableLocationNotifications()
                                && !IParkApplication.isAppInForeground()) {
                            String action = gpsCoordinateExist ? "go to my car" : "go to save location";
                            UtilHelper.publishLocalNotification(mContext.getString(messageId),
                                    action,
                                    65281, mContext);

                            if (!gpsCoordinateExist) {
                                CarLocationManager.startPlayingNoGpsAudio();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets the state field directly, without a broadcast. The broadcast comes later from
     * startScanning if the scan starts and no reconnect is under way, and the forced flag makes it
     * Searching.
     */
    public static void startScanningAndShowSearching() {
        Timber.e("startScanning(forceShowSearching)");
        mForceShowingSearching = true;
        mBluetoothState = BluetoothState.Searching;
        startScanning();
    }

    public static void startScanning() {
        Timber.e("startScanning(): mReconnecting: %b, mJustLostHeartBeat: %b, mForceShowingSearching: %b",
                mReconnecting, mJustLostHeartBeat, mForceShowingSearching);

        // Scanning always begins on the main thread, whatever thread calls this method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean scanStarted = mIParkDeviceScanHelper.startScanning();

                // The timeout is scheduled whenever reconnecting, even if the scan failed to
                // start. onDeviceFound cancels it if a device turns up first.
                if (mReconnecting) {
                    handler.postDelayed(RECONNECT_SEARCH_TIMEOUT_RUNNABLE, RECONNECT_SEARCH_TIMEOUT_PERIOD);
                }

                if (scanStarted) {
                    if (mReconnecting) {
                        Timber.d("reconnecting, so no change state in UI");
                    } else {
                        setBluetoothStateReconnectingOrSearching();
                    }
                }
            }
        });
    }

    /**
     * Handler for reconnect search time-out
     */
    private static final Runnable RECONNECT_SEARCH_TIMEOUT_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            Timber.w(">>>>> reconnect search timed out!!, mJustLostHeartBeat: %b", mJustLostHeartBeat);

            // After a lost heartbeat, the timeout sends Disconnected. setBluetoothState keeps
            // Disconnected only when the previous state was Connected; otherwise it becomes
            // Reconnecting or Searching.
            if (mJustLostHeartBeat) {
                mJustLostHeartBeat = false;
                setBluetoothState(BluetoothState.Disconnected);
            } else {
                Timber.d("verificationTryCount: %d", verificationTryCount);

                // A failed verification before the timeout makes the scan helper wait out a
                // version-specific blackout period before it finds the device again.
                if (verificationTryCount > 0) {
                    long blackoutPeriod = BleManagerBase.getBlackoutPeriod(hardwareVersion);
                    getIParkDeviceScanHelper().setBlackOutPeriodFinishTime(blackoutPeriod);
                }

                setBluetoothStateReconnectingOrSearching();
            }

            // Cleared in every branch, so the next startScanning updates the UI state normally.
            mReconnecting = false;
        }
    };

    @Override
    public void onDeviceFound(BluetoothDevice device, int hardwareVersion) {
        Timber.d("onDeviceFound(device address: %s), try to connect to GATT, timestamp: [%s]",
                device.getAddress(), UtilHelper.toTimestamp());

        handler.removeCallbacks(RECONNECT_SEARCH_TIMEOUT_RUNNABLE);

        BleManager.hardwareVersion = hardwareVersion;
        switch (hardwareVersion) {
            case HARDWARE_VERSION_1:
                break;
            case HARDWARE_VERSION_2:
                if (bleManagerV2 == null) {
                    bleManagerV2 = new BleManagerV2(this);
                }
                bleManagerV2.onDeviceFound(device);
                break;
            case HARDWARE_VERSION_3:
                if (bleManagerV3 == null) {
                    bleManagerV3 = new BleManagerV3(this);
                }
                bleManagerV3.onDeviceFound(device);
                break;
            default:
                throw new IllegalStateException("no such hardware version: " + hardwareVersion);
        }
    }

    public static BluetoothState getBluetoothState() {
        return mBluetoothState;
    }

    /**
     * The forced flag wins. Otherwise a saved car location gives Reconnecting, and no saved
     * location gives Searching.
     */
    private static BluetoothState getReconnectingOrSearching() {
        return mForceShowingSearching ? BluetoothState.Searching :
                CarLocationManager.isLocationSet() ?
                        BluetoothState.Reconnecting : BluetoothState.Searching;
    }

    /**
     * set the BLE state to searching or reconnecting
     */
    public static void setBluetoothStateReconnectingOrSearching() {
        setBluetoothState(getReconnectingOrSearching());
    }

    /**
     * Both flags are computed from the previous state and the requested state before either one
     * changes. The requested Disconnected is not in the first flag's target set. So with
     * Connecting stored, a Disconnected request computes the first flag as false, is replaced by
     * Reconnecting when a location is saved, and is broadcast at once.
     */
    public static void setBluetoothState(BluetoothState bluetoothState) {
        Timber.d("setBluetoothState(state: %s), existing: %s - timestamp: [%s]",
                bluetoothState, mBluetoothState, UtilHelper.toTimestamp());

        boolean changingFromConnectingToReconnecting =
                (mBluetoothState == BluetoothState.Connecting || mBluetoothState == BluetoothState.DiscoveringServices ||
                        mBluetoothState == BluetoothState.Verifying) &&
                        (bluetoothState == BluetoothState.Reconnecting || bluetoothState == BluetoothState.Searching);

        boolean disconnectedBeforeConnected = bluetoothState == BluetoothState.Disconnected &&
                mBluetoothState != BluetoothState.Connected;

        if (disconnectedBeforeConnected) {
            bluetoothState = getReconnectingOrSearching();
        }

        // The new state is stored even when its broadcast is deferred, so getBluetoothState
        // reflects it at once.
        mBluetoothState = bluetoothState;

        // For example, from Verifying to Searching, no broadcast is sent now; after 200 ms the
        // runnable broadcasts Reconnecting's action. Any other state change in between cancels
        // that runnable and broadcasts its own action.
        if (changingFromConnectingToReconnecting) {
            Timber.e("### state change from connecting to reconnecting - timestamp: [%s]",
                    UtilHelper.toTimestamp());
            handler.postDelayed(CONNECTING_TO_RECONNECTING_DELAY_RUNNABLE, CONNECTING_TO_RECONNECTING_DELAY);
        } else {
            handler.removeCallbacks(CONNECTING_TO_RECONNECTING_DELAY_RUNNABLE);

            Timber.d("send broad cast, action: %s", bluetoothState.getAction());
            BroadcastHelper.sendBroadcast(bluetoothState.getAction());
        }
    }

    private static Runnable CONNECTING_TO_RECONNECTING_DELAY_RUNNABLE = new Runnable() {

        @Override
        public void run() {
            // Always broadcasts Reconnecting's action, even if the stored state is Searching.
            BluetoothState bluetoothState = BluetoothState.Reconnecting;
            Timber.d("send broad cast, action: %s after delay - timestamp: [%s]",
                    bluetoothState.getAction(), UtilHelper.toTimestamp());
            BroadcastHelper.sendBroadcast(bluetoothState.getAction());
        }
    };

    public static List<IParkDeviceListener> getIParkDeviceListeners() {
        if (mIParkDeviceListeners == null) {
            mIParkDeviceListeners = new CopyOnWriteArrayList<>();
        }

        return mIParkDeviceListeners;
    }

    /**
     * A listener already in the list, compared by equals, is not added again.
     */
    public static void addIParkDeviceListener(IParkDeviceListener iParkDeviceListener) {
        if (!getIParkDeviceListeners().contains(iParkDeviceListener)) {
            getIParkDeviceListeners().add(iParkDeviceListener);
        }
    }

    public static void removeIParkDeviceListener(IParkDeviceListener iParkDeviceListener) {
        getIParkDeviceListeners().remove(iParkDeviceListener);
    }

    /**
     * Throws until the first status frame has been stored through setCurrentValue.
     */
    public static String getCurrentValue() {
        if (mCurrentValue == null) {
            throw new IllegalStateException("not supported for the current hardware");
        }
        return mCurrentValue;
    }

    /**
     * Keeps the status frame the device notified and tells the screens its frequency.
     */
    static void setCurrentValue(String valueHex) {
        // Package-private, for the code that receives the device's notifications. It stores the
        // frame and broadcasts "frequency update" with the same hex text as the "frequency" extra.
        mCurrentValue = valueHex;
        Intent intent = new Intent("frequency update");
        intent.putExtra("frequency", valueHex);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Needs a stored status frame. The frequency command is written through the version 3 manager
     * when the recorded version is 3, and through the version 2 manager otherwise.
     */
    public static void changeFrequency(String value) {
        if (mCurrentValue == null) {
            throw new IllegalStateException("not supported for the current hardware");
        }
        BleManagerBase manager = hardwareVersion == HARDWARE_VERSION_3 ? bleManagerV3 : bleManagerV2;
        manager.writeCommand(BluetoothLeCommands.buildFrequencyCommand(value));
    }

    private BroadcastReceiver bluetoothStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // A missing extra defaults to ERROR. That value, like the turning-on and
                    // turning-off states, falls to the default branch and is ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            Timber.w("Bluetooth turned OFF");
                            setBluetoothState(BluetoothState.Off);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Timber.w("Bluetooth turned ON");
                            // After On is broadcast, a scan starts straight away, and its result
                            // can move the state on to Reconnecting or Searching.
                            setBluetoothState(BluetoothState.On);

                            BleManager.startScanning();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    private BroadcastReceiver bleDeviceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    // Connect and disconnect handling notify the listeners themselves. Every other
                    // recognised action only notifies them.
                    if (action.equals("ble connected")) {
                        onConnectedToDevice();
                    } else if (action.equals("ble disconnected")) {
                        onDisconnectedFromDevice();
                    } else if (action.equals("ble searching") ||
                            action.equals("ble i-park found") ||
                            action.equals("ble connecting") ||
                            action.equals("ble discovering services") ||
                            action.equals("ble verifying") ||
                            action.equals("bluetooth on") ||
                            action.equals("bluetooth off")) {
                        Timber.d(">>> action: %s", action);
                        for (IParkDeviceListener listener : getIParkDeviceListeners()) {
                            listener.onBleStateChanged();
                        }
                    } else {
                        Timber.d("### action not handled: %s", action);
                    }
                }

            }
        }
    };


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// A2DP Connection
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public interface A2DPConnectionStatusListener {
        void onA2DPStatusChanged(boolean connected, BluetoothDevice device);
    }

    /**
     * connect A2DP profile
     */
    private void connectToA2dpProfile(String name, int major) {
        BluetoothDevice device = BluetoothHelper.getDevicePaired(name);
        if (device != null) {
            Timber.d("already connected to A2DP profile");
            onA2dpConnected(true);
        } else {
            Timber.d("not yet connected to A2DP profile");

            BluetoothDeviceScanHelper bluetoothDeviceScanHelper = new BluetoothDeviceScanHelper(mContext, new BluetoothDeviceScanHelper.BluetoothScanListener() {
                // Set per discovery, so a scan that stops after a match does not also report
                // failure.
                private boolean deviceFound = false;
                @Override
                public void onDeviceFound(BluetoothDevice device) {
                    deviceFound = true;

                    String address = device.getAddress();
                    Timber.d("address: %s", address);
                    connectToA2dp(address, new ConnectionStateListener() {
                        @Override
                        public void onConnected(boolean connected, BluetoothDevice device) {
                            onA2dpConnected(connected);
                        }
                    });
                }

                @Override
                public void onScanStopped() {
                    if (!deviceFound) {
                        onA2dpConnected(false);
                    }
                }
            });

            bluetoothDeviceScanHelper.startDiscovery(name, major);
        }
    }

    /**
     * Records in the application whether the audio profile is usable, then broadcasts "a2dp
     * connection state" so screens can read it.
     */
    private void onA2dpConnected(boolean connected) {
        IParkApplication.setA2dpSupported(connected);
        BroadcastHelper.sendBroadcast("a2dp connection state");
    }

    public interface ConnectionStateListener {
        void onConnected(boolean connected, BluetoothDevice device);
    }

    private interface BondStateListener {
        void onBonded(BluetoothDevice device);
        void onBondFailed(BluetoothDevice device);
    }

    /**
     * An unbonded address is paired first; once bonded, the method calls itself again, finds the
     * bonded device and connects the profile. If the adapter is not ready, it reports false with
     * no device.
     */
    private void connectToA2dp(String address, final ConnectionStateListener listener) {
        Timber.d("connectToA2dp(address:%s, ConnectionStateListener)", address);

        if (BluetoothHelper.isBluetoothReady()) {
            BluetoothDevice bluetoothDevice = BluetoothHelper.getBondedDevice(address);

            if (bluetoothDevice == null) {
                startPairing(address, new BondStateListener() {
                    @Override
                    public void onBonded(BluetoothDevice device) {
                        // The bond receiver is unregistered on success and on failure.
                        BroadcastHelper.unregister(bleBondStateReceiver, false);

                        connectToA2dp(address, listener);
                    }

                    @Override
                    public void onBondFailed(BluetoothDevice device) {
                        BroadcastHelper.unregister(bleBondStateReceiver, false);
                        Timber.w("couldn't pair with the device: %s", device.getName());
                        listener.onConnected(false, null);
                    }
                });
            } else {
                Timber.d("already paired, connect to A2DP");

                _connectToA2DP(bluetoothDevice, new A2DPConnectionStatusListener() {
                    @Override
                    public void onA2DPStatusChanged(boolean connected, BluetoothDevice device) {
                        Timber.d("onA2DPStatusChanged(connected: %b)", connected);
                        listener.onConnected(connected, device);
                    }
                });
            }
        } else {
            Timber.w("Bluetooth LE is not supported or disabled");
            listener.onConnected(false, null);
        }
    }

    /**
     * The profile proxy arrives asynchronously. Its state is checked, a connect is attempted if
     * needed, and the listener always gets one result before the proxy is closed.
     */
    private void _connectToA2DP(final BluetoothDevice device, final A2DPConnectionStatusListener
            a2DPConnectionStatusListener) {

        BluetoothAdapter bluetoothAdapter = BluetoothHelper.getAdapter();
        bluetoothAdapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {

            public void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
                Timber.d("A2DP - onServiceConnected(profile: %d, proxy: %s)", profile, bluetoothProfile);

                // The cast holds because the proxy was requested for the A2DP profile below.
                BluetoothA2dp bluetoothA2dp = (BluetoothA2dp) bluetoothProfile;

                try {
                    boolean connected;
                    int connectionState = bluetoothA2dp.getConnectionState(device);
                    if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                        Timber.d("already connected to A2DP profile");
                        connected = true;
                    } else {
                        Timber.d("not yet connected to A2DP profile");
                        connected = connectToA2dpProfile(bluetoothA2dp, device);
                        Timber.d("is A2DP connected? : %b", connected);
                    }

                    a2DPConnectionStatusListener.onA2DPStatusChanged(connected, device);
                } catch (Exception e) {
                    e.printStackTrace();
                    a2DPConnectionStatusListener.onA2DPStatusChanged(false, device);
                }
                // the proxy was needed for this attempt only
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, bluetoothProfile);
            }

            @Override
            public void onServiceDisconnected(int profile) {
                Timber.e("A2DP - onServiceDisconnected(profile: %d)", profile);
                // A service drop reports not connected, with no device.
                a2DPConnectionStatusListener.onA2DPStatusChanged(false, null);
            }
        }, BluetoothProfile.A2DP);
    }

    private boolean connectToA2dpProfile(BluetoothA2dp a2dp, BluetoothDevice device) {
        Timber.d("connectToA2dpProfile(a2dp, device)");

        boolean returnValue = false;
        try {
            // connect is not reached through the public API here, so it is looked up by
            // reflection. Any reflection failure leaves the result false.
            Method connect = BluetoothA2dp.class.getDeclaredMethod("connect", BluetoothDevice.class);
            connect.setAccessible(true);
            returnValue = (Boolean) connect.invoke(a2dp, device);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * start pairing the device by its address
     *
     * @param address device's address to pair
     */
    private void startPairing(String address, BondStateListener bondStateListener) {
        BluetoothAdapter adapter = BluetoothHelper.getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);

        if (device != null) {
            bleBondStateReceiver = new BondStateReceiver(bondStateListener);
            BroadcastHelper.register(bleBondStateReceiver, false,
                    BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            try {
                _createBond(device);
            } catch (Exception e) {
                e.printStackTrace();
                bondStateListener.onBondFailed(device);
            }
        } else {
            Timber.e("device not exists with address: %s", address);
        }
    }

    /**
     * Create bond with the device.
     *
     * @param btDevice device to bond with.
     * @return true if bond intent was sent.
     */
    private boolean _createBond(BluetoothDevice btDevice)
            throws Exception {
        Timber.d("createBond(device)");
        // Invokes the device's createBond by reflection and returns its result. startPairing
        // ignores that value and waits for the bond broadcasts instead.
        Method createBondMethod = btDevice.getClass().getMethod("createBond");
        return (Boolean) createBondMethod.invoke(btDevice);
    }

    /**
     * Remove bond for the device.
     *
     * @param btDevice device to remove bond.
     * @return true if remove bond intent was sent.
     */
    private boolean _removeBond(BluetoothDevice btDevice)
            throws Exception {
        Timber.d("removeBond(device)");
        // Invokes removeBond by reflection and unboxes the returned value.
        Method removeBondMethod = btDevice.getClass().getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    /**
     * Turns bond-state broadcasts into listener calls: BOND_NONE means failure, BOND_BONDED means
     * success, and BOND_BONDING is only logged.
     */
    private class BondStateReceiver extends BroadcastReceiver {
        private BondStateListener mListener;

        BondStateReceiver(BondStateListener listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                Timber.d("bluetooth device state bond state changed");

                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Reads the current bond state from the device object in the intent rather than
                // from the state extra.
                final int state = device.getBondState();

                switch (state) {
                    case BluetoothDevice.BOND_NONE:
                        Timber.i("## BOND NONE");
                        mListener.onBondFailed(device);
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Timber.i("## BONDING");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Timber.i("## BONDED");
                        mListener.onBonded(device);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
