/*
 * Drives a Bluetooth Low Energy link to a parking device from connecting through verification to
 * heart-beat monitoring, and leaves version-specific steps to subclass hooks. onDeviceFound starts
 * a GATT connect on the main looper, guarded by the manager's connecting flag and a connect
 * timeout on mHandler. The lazily built callback then discovers services, enables notifications,
 * finds the write characteristic and sends the first verification frame. Slave-data notifications
 * start a repeating second verification, and heart-beat frames mark the link verified and rearm a
 * timer whose expiry runs the lost-signal path. The timers, counters and cached callback are
 * shared state that cleanUp resets.
 */
package com.fenvara.ipark.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import au.com.zalrano.lib.util.Utils;

import com.fenvara.ipark.R;
import com.fenvara.ipark.api.IParkLog;
import com.fenvara.ipark.api.RestAPI;
import com.fenvara.ipark.enums.BluetoothState;
import com.fenvara.ipark.enums.DebugBleState;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Bluetooth Low Energy specific utilities.
 *
 */
public abstract class BleManagerBase {

    /**
     * Handler from the manager that runs the connect, verification and heart-beat timers; GATT
     * calls and second-verification resends go through mHandlerMainLooper instead.
     */
    protected Handler mHandler;
    protected Handler mHandlerMainLooper;
    protected BleManager mBleManager;
    /**
     * Set by each subclass constructor, and lowered to HARDWARE_VERSION_1 in onServicesDiscovered
     * when a BleManagerV2 finds no notify characteristic.
     */
    protected int mHardwareVersion;
    private Context mContext;
    /**
     * Filled in by onServicesDiscovered and used by every write; it keeps the previous
     * connection's value until the next discovery replaces it.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    protected IParkDeviceScanHelper mIParkDeviceScanHelper;
    /**
     * Cleared when a device is found and by cleanUp, set by every heart beat; it only decides
     * whether the VERIFIED broadcast and log happen.
     */
    protected boolean mVerified;
    /**
     * Counts verification timeouts and is zeroed by a heart beat or cleanUp; the check runs before
     * the increment, so timeouts one to three see 0, 1 and 2, and only the fourth (seeing 3)
     * blacklists the device.
     */
    private int verificationFailCount = 0;
    private final int MAX_VERIFICATION_CYCLE_RETRY = 3;
    private HeartBeatSignalHelper mHeartBeatSignalHelper;
    /**
     * Zeroed when new slave data arrives and incremented before each resend; a value of 0 selects
     * the longer first delay.
     */
    protected int secondVerificationRetrySendCount;
    private final int MAX_SECOND_VERIFICATION_RETRY = 3;
    private final int SECOND_VERIFICATION_RETRY_INTERVAL = 1000; // in ms
    /** Tags the second-verification resend posts, so they can be removed together. */
    private final Object SECOND_VERIFICATION_TOKEN = new Object();
    private final int GATT_CONNECT_TIMEOUT_PERIOD = 1000; // in ms
    private final int BLE_START_SERVICE_DISCOVERY_DELAY = 100; // in ms
    private final int BLE_FIRST_VERIFICATION_SEND_DELAY = 100; // in ms
    private final int BLE_STATUS_TIMEOUT = 8;
    private final int BLE_STATUS_NOT_REACHABLE = 133;
    protected SharedPrefHelper mSharedPrefHelper;
    private BleHelper mBleHelper;

    /**
     * Takes the handler, context and scan helper from the manager once, so the manager must
     * already provide them when this is built.
     */
    public BleManagerBase(final BleManager bleManager) {
        mBleManager = bleManager;
        mHandler = mBleManager.getHandler();
        mHandlerMainLooper = new Handler(Looper.getMainLooper());
        mContext = mBleManager.getContext();
        mIParkDeviceScanHelper = mBleManager.getIParkDeviceScanHelper();
        mSharedPrefHelper = new SharedPrefHelper(mContext);
        mHeartBeatSignalHelper = new HeartBeatSignalHelper();
        mBleHelper = new BleHelper();
    }

    /**
     * Cancels only the three timers on mHandler, and drops the cached callback so the next connect
     * builds a new one through initBluetoothGattCallback.
     */
    public void cleanUp() {
        verificationFailCount = 0;
        mVerified = false;
        mHandler.removeCallbacks(HEART_BEAT_SIGNAL_STOPPED_RUNNABLE);
        mHandler.removeCallbacks(GATT_CONNECT_TIMEOUT_RUNNABLE);
        mHandler.removeCallbacks(HEART_BEAT_VERIFICATION_TIMEOUT_RUNNABLE);

        mBluetoothGattCallback = null;
    }

    /**
     * No-op hook run at the start of onDeviceFound; BleManagerV2 overrides it.
     */
    protected void onDeviceFoundPreProcess() {

    }

    public void onDeviceFound(BluetoothDevice device) {
        onDeviceFoundPreProcess();

        // connect to GATT
        mVerified = false;
        connectToGatt(device);
    }

    /**
     * The connecting flag set here is cleared by the connected or disconnected callback or by the
     * timeout runnable, so exactly one of those must run before another connect is allowed.
     */
    protected void connectToGatt(final BluetoothDevice device) {
        Timber.e(">>>>>> connectGatt()");

        // it seems that there is a possibility of calling BluetoothDevice.connectGatt() before receiving
        // "connect" callback from the previous BluetoothDevice.connectGatt() call. Setting a flag to
        // prevent multiple calls and make sure the previous call has finished.
        if (mBleManager.isGattConnecting()) {
            Timber.w("mGattConnecting is true, do not call another connectGatt(..)");
            return;
        } else {
            mBleManager.setGattConnecting(true);
            mBleManager.setBluetoothState(BluetoothState.Connecting);
            mHandlerMainLooper.post(new Runnable() {
                @Override
                public void run() {
                    // autoConnect is false, so this is a direct connection attempt; the same
                    // cached callback instance is reused across attempts.
                    final BluetoothGatt bluetoothGatt = device.connectGatt(mContext, false, getBluetoothGattCallback());
                    mBleManager.setBluetoothGatt(bluetoothGatt);
                    DebugBleState.GATT_CONNECTING.sendBroadcast();
                }
            });

            Timber.d("start gatt connect timeout process");
            // Both connection-state branches remove this timer, so it only fires when neither
            // callback arrives within 1000 ms.
            mHandler.postDelayed(GATT_CONNECT_TIMEOUT_RUNNABLE, GATT_CONNECT_TIMEOUT_PERIOD);
        }
    }

    /**
     * Builds the first frame from the scanned device's MAC bytes and counts the attempt in the
     * manager; setting the state to Verifying afterwards is what lets retrySecondVerification send
     * later.
     */
    private void writeVerification(BluetoothGatt gatt) {
        Timber.e("writeVerification()");
        mBleManager.incrementVerificationTryCount();
        byte[] bytesToWrite = mHeartBeatSignalHelper.createFirstVerification(mIParkDeviceScanHelper.getMacBytes());
        mBleHelper.writeToCharacteristic(bytesToWrite, gatt, writeCharacteristic);
        DebugBleState.SEND_VERIFICATION_FIRST.sendBroadcast();
        mBleManager.setBluetoothState(BluetoothState.Verifying);
    }

    /**
     * Writes a plain command frame (BluetoothLeCommands) to the linked device.
     */
    public void writeCommand(byte[] command) {
        mBleHelper.writeToCharacteristic(command, mBleManager.getBluetoothGatt(), writeCharacteristic);
    }

    /**
     * The second frame is built from the decrypted slave data the device sent, not from the MAC.
     */
    private void writeVerification(byte[] data, BluetoothGatt gatt) {
        Timber.e("writeVerification(data)");
        byte[] bytesToWrite = mHeartBeatSignalHelper.createSecondVerification(data);
        mBleHelper.writeToCharacteristic(bytesToWrite, gatt, writeCharacteristic);
    }

    /**
     * Runs only when a network is available and the resource flag allows it; with no known
     * location it logs 0,0, and the response is only logged.
     */
    private void sendApiCall() {
        if (Utils.isNetworkAvailable(mContext)) {
            if (mContext.getResources().getBoolean(R.bool.send_log_via_api)) {
                Location currentLocation = LocationWrapperManager.getLastKnownLocation();
                double lat = 0;
                double lng = 0;
                if (currentLocation != null) {
                    lat = currentLocation.getLatitude();
                    lng = currentLocation.getLongitude();
                }

                String mac = mSharedPrefHelper.getMacAddress();
                IParkLog iParkLog = new IParkLog(lat, lng, mac);

                Timber.d("API call to log, lat: %f, lng: %f,  mac: %s", iParkLog.getLatitude(), iParkLog.getLongitude(), iParkLog.getMacAddress());

                Call<ResponseBody> call = RestAPI.getInstance().getIParkApi().log(iParkLog);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Timber.d("onResponse()");
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Timber.d("onFailure()");
                    }
                });
            }
        }
    }

    /**
     * The pre hook runs first (V2 stamps the blackout), then the flags and log call; the post hook
     * runs only while Bluetooth is on, otherwise the state is set to Off.
     */
    protected void onStoppedReceivingHeartBeatSignal() {
        Timber.d("onStoppedReceivingHeartBeatSignal(), timestamp: [%s]", UtilHelper.toTimestamp());
        onPreStoppedReceivingHeartBeatSignal();
        mBleManager.setJustLostHeartBeat(true);
        mBleManager.setReconnecting(true);
        sendApiCall();

        if (BluetoothHelper.isEnabled()) {
            onPostStoppedReceivingHeartBeatSignal();
        } else {
            mBleManager.setBluetoothState(BluetoothState.Off);
        }
    }

    protected void onPreStoppedReceivingHeartBeatSignal() {

    }

    /**
     * Rearmed by restartRunnable on every heart beat using the device-supplied wait period, so it
     * only fires after a full period with no heart beat.
     */
    private final Runnable HEART_BEAT_SIGNAL_STOPPED_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            // disconnect if we have not received a heart beat signal for a period time
            Timber.w(">>>> heart beat signal stopped. Bluetooth device must have lost power and disconnected");
            onStoppedReceivingHeartBeatSignal();
        }
    };

    /**
     * Closes the pending GATT, clears the connecting flag and scans again, so a stalled connect
     * does not block later connectGatt calls.
     */
    private final Runnable GATT_CONNECT_TIMEOUT_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            Timber.w(">>>> gatt connect timeout!!");
            mBleManager.getBluetoothGatt().disconnect();
            mBleManager.getBluetoothGatt().close();
            mBleManager.setGattConnecting(false);
            mBleManager.startScanning();
        }
    };

    /**
     * Posted by a subclass's onPostConnected and cancelled by a heart beat, missing
     * characteristics or the version 1 path; it only disconnects, leaving rescanning to the
     * disconnect callback.
     */
    protected final Runnable HEART_BEAT_VERIFICATION_TIMEOUT_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            Timber.e(">>>>>>>> verification process timeout, disconnect from the device");

            if (verificationFailCount >= MAX_VERIFICATION_CYCLE_RETRY) {
                // blacklist
                mIParkDeviceScanHelper.addToBlackList();
            }

            mBleManager.setReconnecting(true);
            Timber.w(">>>>>>>> verification fail count: %d", ++verificationFailCount);
            mBleManager.getBluetoothGatt().disconnect();
        }
    };

    /**
     * Shared GATT handling; subclasses must supply onPostDisconnected and may override
     * onPostConnected.
     */
    protected abstract class BluetoothGattCallBackWrapper extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Timber.d("onConnectionStateChange(gatt: %s, status: %d, newState: %d", gatt, status, newState);
            // Only the disconnected and connected states are handled; any other newState is
            // ignored.
            switch (newState) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    Timber.e(">>>> BluetoothGattCallback: disconnected, timestamp: [%s]", UtilHelper.toTimestamp());
                    mHandler.removeCallbacks(GATT_CONNECT_TIMEOUT_RUNNABLE);
                    mBleManager.setConnected(false);
                    mBleManager.setGattConnecting(false);
                    // Closing releases this GATT client, so each reconnect goes through
                    // connectToGatt and gets a new one.
                    gatt.close();

                    // The status only changes logging and the broadcast; every branch still
                    // reaches onPostDisconnected.
                    switch (status) {
                        case BLE_STATUS_TIMEOUT:
                            Timber.d(">>>>>>>> disconnected with status %d, connection time out. ignore for now", BLE_STATUS_TIMEOUT);
                            break;

                        case BLE_STATUS_NOT_REACHABLE:
                            Timber.w(">>>>>>>> trying to connect but iPark device is not reachable, likely to be in black out period");
                            DebugBleState.GATT_DISCONNECTED.sendBroadcast();
                            break;

                        default:
                            Timber.d("status: %d, disconnected", status);
                            break;
                    }
                    mHandlerMainLooper.post(new Runnable() {
                        public void run() {
                            onPostDisconnected();
                        }
                    });
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    Timber.e(">>>> connected, timestamp: [%s], start service discovery", UtilHelper.toTimestamp());
                    DebugBleState.GATT_CONNECTED.sendBroadcast();
                    mHandler.removeCallbacks(GATT_CONNECT_TIMEOUT_RUNNABLE);
                    mBleManager.setConnected(true);
                    mBleManager.setGattConnecting(false);
                    // Discovery starts 100 ms later on the main looper, while onPostConnected
                    // below runs right away, before discovery begins.
                    mHandlerMainLooper.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gatt.discoverServices();
                            DebugBleState.SERVICES_CHARACTERISTICS_DISCOVERING.sendBroadcast();
                            mBleManager.setBluetoothState(BluetoothState.DiscoveringServices);
                        }
                    }, BLE_START_SERVICE_DISCOVERY_DELAY);

                    onPostConnected();
                    break;
            }
        }

        protected abstract void onPostDisconnected();

        protected void onPostConnected() {

        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            super.onServicesDiscovered(gatt, status);
            Timber.e("onServiceDiscovered(gatt: %s, status: %d)", gatt, status);
            // A non-success status does nothing here, so any armed verification timeout is what
            // ends the attempt.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DebugBleState.SERVICES_CHARACTERISTICS_DISCOVERED.sendBroadcast();

                Timber.w("#### service discovered, timestamp: [%s]", UtilHelper.toTimestamp());

                // Subscribe to notifications by enabling it on the characteristic
                boolean characteristicsFound = false;
                // A notify characteristic marks hardware that verifies and sends heart beats.
                BluetoothGattCharacteristic characteristic = mBleHelper.findCharacteristic(gatt, IParkDeviceScanHelper.SERVICE_UUID, IParkDeviceScanHelper.CHARACTERISTIC_NOTIFY_UUID);
                if (characteristic != null) {
                    Timber.d("enable notification with characteristic");
                    mBleHelper.enableNotification(gatt, characteristic);

                    // Without the write characteristic, characteristicsFound stays false and the
                    // link is dropped below.
                    writeCharacteristic = mBleHelper.findCharacteristic(gatt, IParkDeviceScanHelper.SERVICE_UUID, IParkDeviceScanHelper.CHARACTERISTIC_WRITE_UUID);
                    if (writeCharacteristic != null) {
                        Timber.d("writeCharacteristic: %s", writeCharacteristic.getUuid().toString());

                        // The first verification is sent 100 ms after notifications are enabled,
                        // on the main looper.
                        mHandlerMainLooper.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                writeVerification(gatt);
                            }
                        }, BLE_FIRST_VERIFICATION_SEND_DELAY);

                        characteristicsFound = true;
                    }
                } else {
                    // Only on a BleManagerV2 does a missing notify characteristic mean version 1:
                    // the timeout is cancelled and the state goes straight to Connected; the
                    // return skips the disconnect. Other subclasses fall through and disconnect.
                    if (BleManagerBase.this instanceof BleManagerV2) {
                        Timber.w(">>>> hardware version is 1, no verification/heart beat");
                        mHardwareVersion = BleManager.HARDWARE_VERSION_1;
                        mHandler.removeCallbacks(HEART_BEAT_VERIFICATION_TIMEOUT_RUNNABLE);
                        mBleManager.setBluetoothState(BluetoothState.Connected);

                        if (mSharedPrefHelper.getMacAddress() == null) {
                            // no mac address so far, just set the one used to connect
                            mSharedPrefHelper.setMacAddress(mIParkDeviceScanHelper.getMacBytes());
                        }

                        return;
                    }
                }

                // Reached when the notify or write characteristic is missing; the timeout is
                // removed first so it cannot disconnect a second time.
                if (!characteristicsFound) {
                    mHandler.removeCallbacks(HEART_BEAT_VERIFICATION_TIMEOUT_RUNNABLE);
                    gatt.disconnect();
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Timber.w("onCharacteristicRead(gatt: %s, characteristic: %s, status: %d", gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Timber.w("onCharacteristicWrite(gatt: %s, characteristic: %s, status: %d), timestamp: [%s]", gatt, characteristic, status, UtilHelper.toTimestamp());
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            Timber.d("onCharacteristicChanged(gatt, characteristic)");

            // UUIDs are compared as strings; notifications from other characteristics are ignored.
            if (characteristic != null && IParkDeviceScanHelper.CHARACTERISTIC_NOTIFY_UUID.toString().equals(characteristic.getUuid().toString())) {

                // Status frames come as plain frames longer than the encrypted 16-byte ones.
                if (characteristic.getValue().length > HeartBeatSignalHelper.BLUETOOTH_DATA_LENGTH) {
                    // Returning here means a status frame never counts as slave data or a heart
                    // beat.
                    BleManager.setCurrentValue(UtilHelper.bytesToHex(characteristic.getValue()));
                    return;
                }

                try {
                    // Any failure in decryption or parsing is caught below and the frame is
                    // dropped with a stack trace.
                    final byte[] decrypted = CryptHelper.decrypt(characteristic.getValue());

                    if (mHeartBeatSignalHelper.isSlaveDataReceived(decrypted)) {

                        DebugBleState.RECEIVED_SLAVE_DATA.sendBroadcast();
                        Timber.d("slave data received, timestamp: [%s]", UtilHelper.toTimestamp());
                        // Passing true cancels any resend chain from earlier slave data before
                        // starting a new one.
                        retrySecondVerification(decrypted, gatt, true);
                    } else if (mHeartBeatSignalHelper.isHeartBeatData(decrypted)) {

                        if (!mVerified) {
                            DebugBleState.VERIFIED.sendBroadcast();
                            Timber.w(">>>> VERIFIED: retry count: %d, timestamp: [%s]", secondVerificationRetrySendCount, UtilHelper.toTimestamp());
                        }

                        // heart beat data received
                        mVerified = true;
                        // Read as a signed byte holding seconds; a value of 10 rearms the stop
                        // timer at 10 × 1000 = 10000 ms.
                        final int waitPeriod = decrypted[HeartBeatSignalHelper.INDEX_WAIT_PERIOD];
                        Timber.w("heart beat is here. timestamp: [%s]", UtilHelper.toTimestamp());

                        if (verificationFailCount > 0) {
                            verificationFailCount = 0;
                        }

                        // Pairs with the increment in writeVerification, so the manager's count
                        // restarts after each successful heart beat.
                        mBleManager.resetVerificationTryCount();

                        // matching the saved MAC
                        if (mSharedPrefHelper.getMacAddress() == null) {
                            // no mac address so far, just set the one used to connect
                            mSharedPrefHelper.setMacAddress(mIParkDeviceScanHelper.getMacBytes());
                        }

                        // Each heart beat cancels the verification timeout and pushes the
                        // lost-signal deadline forward.
                        mHandler.removeCallbacks(HEART_BEAT_VERIFICATION_TIMEOUT_RUNNABLE);
                        restartRunnable(HEART_BEAT_SIGNAL_STOPPED_RUNNABLE, waitPeriod * 1000, "Heart Beat Signal stopped timeout process");

                        if (mBleManager.getBluetoothState() != BluetoothState.Connected) {
                            mBleManager.setBluetoothState(BluetoothState.Connected);
                        }

                        // Listeners are notified on every heart beat, not only the first.
                        for (BleManager.IParkDeviceListener listener : mBleManager.getIParkDeviceListeners()) {
                            listener.onHeartBeatSignalReceived();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The first send waits 2500 ms, then the frame is resent every 1000 ms, at 2500, 3500,
         * 4500 ms and so on. It stops only once the state leaves Verifying. New slave data replaces
         * the chain of the previous one.
         */
        private void retrySecondVerification(final byte[] decrypted, final BluetoothGatt gatt, boolean resetRetrySendCount) {
            // Both the outer and inner posts carry SECOND_VERIFICATION_TOKEN, so this one removal
            // cancels a chain at either stage.
            if (resetRetrySendCount) {
                secondVerificationRetrySendCount = 0;
                mHandlerMainLooper.removeCallbacksAndMessages(SECOND_VERIFICATION_TOKEN);
            }

            Timber.d("retrySecondVerification(), retry count: %d", secondVerificationRetrySendCount);

            // Checked at each step; once a heart beat sets Connected, the next scheduled call
            // posts nothing and the chain ends.
            if (mBleManager.getBluetoothState() == BluetoothState.Verifying) {
                final int rescheduleDelay;
                // Only the first send waits ENABLE_HEARTBEAT_SECOND_WRITE_DELAY; later steps use
                // 0, so their spacing is the 1000 ms inner interval.
                if (secondVerificationRetrySendCount == 0) {
                    rescheduleDelay = HeartBeatSignalHelper.ENABLE_HEARTBEAT_SECOND_WRITE_DELAY;
                } else {
                    rescheduleDelay = 0;
                }

                Timber.d("### not verified, delay: %d, interval: %d", rescheduleDelay, SECOND_VERIFICATION_RETRY_INTERVAL);

                mHandlerMainLooper.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        writeVerification(decrypted, gatt);
                        DebugBleState.SEND_VERIFICATION_SECOND.sendBroadcast();
                        mHandlerMainLooper.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                Timber.d("### retry!!");
                                secondVerificationRetrySendCount++;
                                retrySecondVerification(decrypted, gatt, false);
                            }
                        }, SECOND_VERIFICATION_TOKEN, SystemClock.uptimeMillis() + SECOND_VERIFICATION_RETRY_INTERVAL);
                    }
                }, SECOND_VERIFICATION_TOKEN, SystemClock.uptimeMillis() + rescheduleDelay);
            }
        }
    }

    /**
     * Version 3 gets the V3 constant; every other value, including versions 1 and 2, gets V2's
     * 20000 ms.
     */
    public static long getBlackoutPeriod(int hardwareVersion) {
        switch (hardwareVersion) {
            case BleManager.HARDWARE_VERSION_3:
                return BleManagerV3.BLACKOUT_STATE_PERIOD;
            default:
                return BleManagerV2.BLACKOUT_STATE_PERIOD;
        }
    }

    /**
     * Removing before posting keeps at most one pending copy, so each call resets the deadline
     * instead of adding another.
     */
    private void restartRunnable(Runnable runnable, int delay, String taskNameForLogging) {
        Timber.w(">>> restart task: %s with delay: %d", taskNameForLogging, delay);
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, delay);
    }

    protected abstract BluetoothGattCallback initBluetoothGattCallback();
    protected abstract void onPostStoppedReceivingHeartBeatSignal();

    /**
     * Built on first use and reused for every connect until cleanUp clears it.
     */
    private BluetoothGattCallback getBluetoothGattCallback() {
        if (mBluetoothGattCallback == null) {
            mBluetoothGattCallback = initBluetoothGattCallback();
        }
        return mBluetoothGattCallback;
    }

    private BluetoothGattCallback mBluetoothGattCallback;
}
