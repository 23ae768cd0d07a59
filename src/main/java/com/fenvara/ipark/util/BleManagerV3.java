/*
 * Hardware-version-3 behaviour for the BLE manager base: once heartbeat signals stop it restarts
 * scanning. On a disconnect, a verified device goes through the base class's heartbeat-stopped
 * handling.
 */
package com.fenvara.ipark.util;

import android.bluetooth.BluetoothGattCallback;

public class BleManagerV3 extends BleManagerBase {
    public static final int BLACKOUT_STATE_PERIOD = 2000;

    public BleManagerV3(BleManager manager) {
        super(manager);

        mHardwareVersion = BleManager.HARDWARE_VERSION_3;
    }

    @Override
    protected void onPostStoppedReceivingHeartBeatSignal() {
        BleManager.startScanning();
    }

    @Override
    protected BluetoothGattCallback initBluetoothGattCallback() {
        return new BluetoothGattCallBackWrapper() {
            @Override
            protected void onPostDisconnected() {
                // An unverified device skips the heartbeat handling and goes straight back to
                // scanning.
                if (mVerified)
                    onStoppedReceivingHeartBeatSignal();
                else
                    BleManager.startScanning();
            }
        };
    }
}
