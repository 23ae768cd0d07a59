/*
 * Runs three kinds of Bluetooth search and reports matches to a single listener: classic discovery
 * filtered by name and major device class, classic discovery filtered by address, and an LE scan.
 * Each start method sets the shared scanning flag and posts a 20-second timeout on the main
 * looper. The timeout only calls the listener's onScanStopped; it does not end the search. The
 * matching stop method clears the flag, removes the timeout and either cancels discovery and
 * unregisters the receiver or stops the LE callback. Both discovery modes store their receiver in
 * one field, so a stop unregisters only the receiver from the last discovery start.
 */
package com.fenvara.ipark.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import au.com.zalrano.lib.util.BroadcastHelper;

import hugo.weaving.DebugLog;

import timber.log.Timber;

public class BluetoothDeviceScanHelper {
    public interface BluetoothScanListener {
        void onDeviceFound(BluetoothDevice device);

        void onScanStopped();
    }

    /**
     * Milliseconds before the timeout runnable tells the listener the scan has stopped.
     */
    private static final int SCAN_DURATION = 20 * 1000; // 20 secs

    /**
     * Kept so stopBleScan passes startLeScan the same callback object it registered.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * Set by whichever discovery start ran last; stopDiscovery and stopScanning both unregister
     * this one.
     */
    private BroadcastReceiver btScanBroadcastReceiver;

    private BluetoothScanListener mListener;
    private Context mContext;

    /**
     * Compared exactly, after trimming the input, by isDeviceNameMatch.
     */
    private final String[] SUPPORTED_DEVICE_NAMES = {
            "B0LS-S6 APP",
            "BLS-C1"
    };

    private final boolean BLE_SCAN = false;

    /**
     * Bound to the main looper, so the timeout runs on the UI thread whatever thread started the
     * scan.
     */
    private Handler handler;

    /**
     * Shared by all three modes, so any stop method ends the flag set by any start. A repeated
     * stop is a no-op.
     */
    private boolean scanning = false;

    public BluetoothDeviceScanHelper(Context context, BluetoothScanListener listener) {
        mContext = context;
        mListener = listener;

        handler = new Handler(Looper.getMainLooper());
    }

    @DebugLog
    public void startDiscovery(String deviceName, int majorDevice) {
        // Posted before discovery starts, so the listener hears onScanStopped after 20 s even when
        // nothing matches.
        handler.postDelayed(STOP_BT_SCAN_DISCOVERY_RUNNABLE, SCAN_DURATION);
        scanning = true;

        btScanBroadcastReceiver = new BtDiscoveryBroadcastReceiver(deviceName, majorDevice);
        // ACTION_DISCOVERY_FINISHED also reaches this receiver, so the listener can hear about the
        // end of discovery before the timeout fires.
        BroadcastHelper.register(btScanBroadcastReceiver, false, new String[]{BluetoothDevice.ACTION_FOUND, BluetoothAdapter.ACTION_DISCOVERY_FINISHED});
        BluetoothHelper.getAdapter().startDiscovery();
    }

    public void stopDiscovery() {
        Timber.d("stopDiscovery(), scanning: %b", scanning);
        if (scanning) {
            scanning = false;

            // Removing the pending timeout keeps a late onScanStopped from reaching the listener
            // after an explicit stop.
            handler.removeCallbacks(STOP_BT_SCAN_DISCOVERY_RUNNABLE);

            if (BluetoothHelper.getAdapter().isDiscovering())
                BluetoothHelper.getAdapter().cancelDiscovery();

            BroadcastHelper.unregister(btScanBroadcastReceiver, false);
        }
    }

    public void startBleScan() {
        Timber.d("startBleScan()");
        handler.postDelayed(STOP_BT_SCAN_DISCOVERY_RUNNABLE, SCAN_DURATION);
        scanning = true;

        // With a null address, every LE result with a non-empty name reaches the listener, and the
        // scan keeps running after a match.
        mLeScanCallback = new BleScan(null);
        BluetoothHelper.getAdapter().startLeScan(mLeScanCallback);
    }

    public void stopBleScan() {
        Timber.d("stopBleScan(), scanning: %b", scanning);
        if (scanning) {
            scanning = false;

            handler.removeCallbacks(STOP_BT_SCAN_DISCOVERY_RUNNABLE);
            // Must be the same callback instance that startLeScan received, or the adapter cannot
            // match it.
            BluetoothHelper.getAdapter().stopLeScan(mLeScanCallback);
        }
    }

    @DebugLog
    public void startScanning(String address) {
        handler.postDelayed(STOP_BT_SCAN_DISCOVERY_RUNNABLE, SCAN_DURATION);
        scanning = true;

        // The receiver forwards only a device whose address equals this one. After the first such
        // match, stopScanning ends the search.
        btScanBroadcastReceiver = new BtScanBroadcastReceiver(address);
        BroadcastHelper.register(btScanBroadcastReceiver, false, new String[]{BluetoothDevice.ACTION_FOUND, BluetoothAdapter.ACTION_DISCOVERY_FINISHED});
        BluetoothHelper.getAdapter().startDiscovery();
    }

    public void stopScanning() {
        Timber.d("stop scanning, scanning: %b", scanning);
        if (scanning) {
            scanning = false;

            handler.removeCallbacks(STOP_BT_SCAN_DISCOVERY_RUNNABLE);

            if (BluetoothHelper.getAdapter().isDiscovering())
                BluetoothHelper.getAdapter().cancelDiscovery();

            BroadcastHelper.unregister(btScanBroadcastReceiver, false);
        }
    }

    /**
     * A single shared instance, so handler.removeCallbacks in the stop methods can find and remove
     * the posted timeout.
     */
    private final Runnable STOP_BT_SCAN_DISCOVERY_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            notifyScanStopped();
        }
    };

    private void notifyScanStopped() {
        if (null != mListener)
            mListener.onScanStopped();
    }

    /**
     * A device passes only if a listener is set and the device has a non-empty name. If an address
     * is given, it must also equal the device's address. With address null, every named device is
     * forwarded and the search continues. With address "X", only a device at "X" is forwarded, and
     * the search then stops.
     */
    private void onDeviceFound(BluetoothDevice device, String address) {
        // listener interested + name is not null/empty + (no address required OR matched requested address)
        if (null != mListener &&
                !TextUtils.isEmpty(device.getName()) &&
                (null == address || (null != address && address.equals(device.getAddress())))) {

            mListener.onDeviceFound(device);

            // Address searches end on their first match. stopScanning cancels classic discovery
            // and unregisters the receiver.
            if (null != address)
                stopScanning();
        }
    }

    /**
     * Returns false for null. Otherwise it trims the name and compares it exactly and
     * case-sensitively with each supported name, so " BLS-C1 " matches and "bls-c1" does not.
     */
    public boolean isDeviceNameMatch(String deviceName) {
        boolean nameMatch = false;
        if (null != deviceName) {
            deviceName = deviceName.trim();

            for (String name : SUPPORTED_DEVICE_NAMES) {
                if (name.equals(deviceName)) {
                    nameMatch = true;
                    break;
                }
            }
        }

        return nameMatch;
    }

    /**
     * Handles broadcasts for startDiscovery; the requested name and major device class are fixed
     * when it is built.
     */
    class BtDiscoveryBroadcastReceiver extends BroadcastReceiver {
        private String mName;
        private int mMajor;

        BtDiscoveryBroadcastReceiver(String name, int major) {
            mName = name;
            mMajor = major;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();

                Timber.d("action: %s", action);
                if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    Timber.d(">>>>>>>>>>> discovery finished");
                    // Only notifies the listener; the receiver stays registered until a stop
                    // method runs.
                    notifyScanStopped();
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    Timber.d(">>>>>>>>>>> device found");

                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Timber.w("FOUND device - name: %s, address: %s, type: %d, major: %d", device.getName(), device.getAddress(), device.getType(), device.getBluetoothClass().getMajorDeviceClass());

                    // The device's name must equal the requested name and its major device class
                    // must equal the requested one. The first such device is reported, and
                    // stopDiscovery then cancels discovery and unregisters this receiver.
                    if (null != mListener &&
                            !TextUtils.isEmpty(device.getName()) &&
                            TextUtils.equals(device.getName(), mName) &&
                            mMajor == device.getBluetoothClass().getMajorDeviceClass()) {

                        mListener.onDeviceFound(device);
                        stopDiscovery();
                    }
                }
            }
        }
    }

    class BtScanBroadcastReceiver extends BroadcastReceiver {
        private String mAddress;

        BtScanBroadcastReceiver(String address) {
            mAddress = address;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();

                Timber.d("action: %s", action);
                if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    Timber.d(">>>>>>>>>>> discovery finished");
                    notifyScanStopped();
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    Timber.d(">>>>>>>>>>> device found");

                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    onDeviceFound(device, mAddress);
                }
            }
        }
    }

    /**
     * Forwards each LE result to onDeviceFound with its own address filter; rssi and the scan
     * record are not used.
     */
    class BleScan implements BluetoothAdapter.LeScanCallback {
        private String address;

        BleScan(String address) {
            this.address = address;
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            onDeviceFound(device, address);
        }
    }
}
