/*
 * Version 2 behaviour for the base connection flow: it clears the blackout finish time when a
 * device is found, stamps a 20000 ms blackout when heart beats stop, then disconnects. Its
 * callback arms a 6000 ms verification timeout on each connect and scans again after every
 * disconnect.
 */
package com.fenvara.ipark.util;

import android.bluetooth.BluetoothGattCallback;

import java.util.Date;

import timber.log.Timber;

public class BleManagerV2 extends BleManagerBase {

    public static final int BLACKOUT_STATE_PERIOD = 20000; // in ms
    private final int HEART_BEAT_VERIFICATION_TIMEOUT = 6000; // in ms

    public BleManagerV2(BleManager bleManager) {
        super(bleManager);
        mHardwareVersion = BleManager.HARDWARE_VERSION_2;
    }

    @Override
    protected void onDeviceFoundPreProcess() {
        // Runs before mVerified is cleared and the connect begins.
        mIParkDeviceScanHelper.setBlackOutPeriodFinishTime(null, -1);
    }

    @Override
    protected void onPreStoppedReceivingHeartBeatSignal() {
        mIParkDeviceScanHelper.setBlackOutPeriodFinishTime(new Date(), BLACKOUT_STATE_PERIOD);
    }

    @Override
    protected void onPostStoppedReceivingHeartBeatSignal() {
        // The disconnect reaches the wrapper's disconnected branch, which closes the GATT and
        // calls onPostDisconnected to rescan.
        mBleManager.getBluetoothGatt().disconnect();
    }

    @Override
    protected BluetoothGattCallback initBluetoothGattCallback() {
        return new BluetoothGattCallBackWrapper() {
            @Override
            protected void onPostConnected() {
                Timber.w(">>>>>>>> discovery & verification START, timeout process with delay: %d ms", HEART_BEAT_VERIFICATION_TIMEOUT);
                mHandler.postDelayed(HEART_BEAT_VERIFICATION_TIMEOUT_RUNNABLE, HEART_BEAT_VERIFICATION_TIMEOUT);
            }

            @Override
            protected void onPostDisconnected() {
                // Version 1 sends no heart beats, so a disconnect is flagged like a lost heart
                // beat; rescanning follows for every version.
                if (mHardwareVersion == BleManager.HARDWARE_VERSION_1) {
                    mBleManager.setJustLostHeartBeat(true);
                    mBleManager.setReconnecting(true);
                }
                mBleManager.startScanning();
            }
        };
    }
}
