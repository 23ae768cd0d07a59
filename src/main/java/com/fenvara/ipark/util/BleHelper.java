/*
 * Small helpers for a connected BluetoothGatt: find a characteristic by service and characteristic
 * UUID, enable local notifications on one, and write bytes to one. Each logs timestamped debug
 * output and does nothing more when the service or characteristic is missing.
 */
package com.fenvara.ipark.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import timber.log.Timber;

public class BleHelper {

    private static String toTimestamp() {
        return toTimestamp(null);
    }

    /**
     * A null date means now; the result is the time of day to milliseconds, used only in log
     * lines.
     */
    private static String toTimestamp(Date date) {
        SimpleDateFormat fmt = new SimpleDateFormat("hh:mm:ss.SSS");
        return fmt.format(date != null ? date : new Date());
    }

    /**
     * Returns null when either the service or the characteristic is absent, and the debug log says
     * which one.
     */
    public BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattCharacteristic characteristic = null;

        BluetoothGattService service = gatt.getService(serviceUuid);

        if (service != null) {
            characteristic = service.getCharacteristic(characteristicUuid);

            if (characteristic == null) {
                Timber.d("gatt characteristic is null");
            }

        } else {
            Timber.d("gatt service is null");
        }

        return characteristic;
    }

    public void enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic notifyCharacteristic) {
        Timber.d("enableNotification(gatt: %s, notifyCharacteristic: %s), timestamp: [%s]", gatt, notifyCharacteristic, toTimestamp());

        if (null != notifyCharacteristic) {
            Timber.d("enable notification with characteristic");
            // This only turns on local delivery of notifications; it writes nothing to the remote
            // device.
            gatt.setCharacteristicNotification(notifyCharacteristic, true);
        }
    }

    public void writeToCharacteristic(byte[] data, BluetoothGatt gatt, BluetoothGattCharacteristic writeCharacteristic) {
        Timber.d(">>> writeToCharacteristic(data, gatt), date: timestamp: [%s]", toTimestamp());

        if (null != writeCharacteristic) {
            // writeCharacteristic sends whatever value the characteristic currently holds, so the
            // data must be set on it first.
            writeCharacteristic.setValue(data);
            gatt.writeCharacteristic(writeCharacteristic);
        }
    }

}
