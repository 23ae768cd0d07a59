/*
 * Runs a Bluetooth LE scan for an advertisement carrying a checksummed 6-byte MAC and a version
 * byte. It reports the first acceptable device to the listener. startScanning starts the legacy LE
 * scan with one reused callback and restarts the scan if no advertisement at all arrives within 2
 * seconds. The callback ignores everything during a blackout window kept in shared preferences. It
 * rejects records that fail the checksums, that differ from a saved MAC, or whose MAC is in the
 * in-memory blacklist. Otherwise it stops the scan and maps the version byte to a hardware
 * version. macBytes holds the last parsed MAC, and that is what addToBlackList adds.
 */
package com.fenvara.ipark.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvara.ipark.IParkApplication;
import com.fenvara.ipark.enums.DebugBleState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class IParkDeviceScanHelper {

    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    private static final int SCAN_NOT_FIND_PERIOD_TIMEOUT = 2000; // Restarts scanning after 2 seconds without results.
    private static final int BLACKOUT_STATE_PERIOD = 20000; // 20 seconds.

    /**
     * The advertised value 0x01 maps to hardware version 3; 0xFF and every other value map to
     * version 2.
     */
    private static final int BYTE_VERSION_2 = 0xFF;
    private static final int BYTE_VERSION_3 = 0x01;

    /**
     * Set by the callback for each record that passes the checks, before the blacklist test. It
     * can therefore hold a MAC that was just rejected as blacklisted.
     */
    private byte[] macBytes;

    /**
     * Set when a device is accepted and reset by startScanning. The listener therefore fires at
     * most once per scan start.
     */
    private boolean mDeviceFound;
    /**
     * Set by any advertisement, even one ignored during the blackout or failing the checks. Its
     * only effect is to cancel the 2-second restart.
     */
    private boolean foundSomething;

    private BluetoothAdapter.LeScanCallback mLeScanCallback;

    private Context mContext;
    private SharedPrefHelper mSharedPrefHelper;
    private Handler mHandlerMainLooper;

    private IParkDeviceFoundListener mIParkDeviceFoundListener;

    /**
     * Created on first use and lost with this object. Entries are matched by content through
     * isSameBytes, because byte[] equals compares identity.
     */
    private List<byte[]> macAddressBlackList;

    public IParkDeviceScanHelper(Context context, IParkDeviceFoundListener listener) {
        mContext = context;
        mSharedPrefHelper = new SharedPrefHelper(mContext);
        mIParkDeviceFoundListener = listener;
        mHandlerMainLooper = new Handler(Looper.getMainLooper());
    }

    /**
     * With no stored finish time there is no blackout; otherwise the blackout lasts until the
     * current time reaches that time.
     */
    public boolean isInBlackOutPeriod() {
        boolean result = false;
        Date date = getBlackOutPeriodFinishTime();
        if (date != null) {
            Date d = new Date();
            if (d.before(date)) {
                result = true;
            }
        }
        return result;
    }

    public Date getBlackOutPeriodFinishTime() {
        return mSharedPrefHelper.getBlackOutPeriodFinishAt();
    }

    /**
     * The finish time is from plus period milliseconds; for example, 10:00:00 plus 20000 gives
     * 10:00:20. A null from clears the stored time.
     */
    public void setBlackOutPeriodFinishTime(Date from, long period) {
        Date date = from == null ? null : new Date(from.getTime() + period);
        mSharedPrefHelper.setBlackOutPeriodFinishAt(date);

        if (date != null)
            Timber.w(">>> black out period will finish: timestamp: [%s]", UtilHelper.toTimestamp(date));
    }

    /**
     * Does not extend a blackout that is still running. Only when none is active does it start a
     * new one from now.
     */
    public void setBlackOutPeriodFinishTime(long period) {
        Timber.d("setBlackOutPeriodFinishTime(), current blackout period finish at: %s", getBlackOutPeriodFinishTime());
        if (getBlackOutPeriodFinishTime() != null && isInBlackOutPeriod()) return;
        setBlackOutPeriodFinishTime(new Date(), period);
    }


    /*
        scan api
     */
    public boolean startScanning() {

        Timber.d("startScanning()");
        // getLeScanCallback returns the same object each time, and stopLeScan needs that identical
        // object to stop this scan.
        boolean scanStarted = BluetoothHelper.getAdapter().startLeScan(getLeScanCallback());
        Timber.d("scanStarted: %b", scanStarted);

        if (scanStarted) {
            DebugBleState.SEARCHING.sendBroadcast();
            Timber.d("scan started");
            // Both flags are cleared so that this scan's callback and its timeout start fresh.
            mDeviceFound = false;
            foundSomething = false;

            // Restarts scanning if nothing was found within the timeout.
            mHandlerMainLooper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When nothing arrived, the scan is stopped and started again, which schedules
                    // another check. This repeats every 2 seconds until an advertisement arrives
                    // or stopBleScan runs.
                    if (!foundSomething) {
                        Timber.d("restart scan again");
                        stopBleScan();
                        // If the restart fails to start the scan, no new timeout is posted and the
                        // retries end.
                        startScanning();
                    } else {
                        Timber.d("already found something");
                    }
                }
            }, SCAN_NOT_FIND_PERIOD_TIMEOUT);
        }

        return scanStarted;
    }

    public void stopBleScan() {
        Timber.d("stopBleScan()");
        BluetoothHelper.getAdapter().stopLeScan(getLeScanCallback());
        // drops the pending restart, so a stopped scan stays stopped
        mHandlerMainLooper.removeCallbacksAndMessages(null);

    }

    public boolean isDeviceFound() {
        return mDeviceFound;
    }

    public byte[] getMacBytes() {
        return macBytes;
    }

    /**
     * Created on first use and then reused, so start and stop always refer to the same callback.
     */
    private BluetoothAdapter.LeScanCallback getLeScanCallback() {
        if (mLeScanCallback == null)
            mLeScanCallback = new BleScan();
        return mLeScanCallback;
    }

    private List<byte[]> getMacAddressBlackList() {
        if (macAddressBlackList == null)
            macAddressBlackList = new ArrayList<>();
        return macAddressBlackList;
    }


    /*
        listener
     */
    public interface IParkDeviceFoundListener {
        /**
         * hardwareVersion is either BleManager.HARDWARE_VERSION_3 or
         * BleManager.HARDWARE_VERSION_2. The scan is already stopped when this is called.
         */
        void onDeviceFound(BluetoothDevice device, int hardwareVersion);
    }

    private boolean isMacAddressInBlacklist(byte[] mac) {
        boolean result = false;
        for (byte[] blacklistedMac : getMacAddressBlackList()) {
            if (isSameBytes(blacklistedMac, mac)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Two arrays are equal only if both are non-null, have the same length and match byte for
     * byte. Two null arrays count as different.
     */
    private boolean isSameBytes(byte[] by1, byte[] by2) {
        boolean result = false;
        if (by1 != null && by2 != null && by1.length == by2.length) {
            result = true;
            for (int i = 0; i < by1.length; i++) {
                if (by1[i] != by2[i]) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Blacklists the last parsed MAC unless it equals the MAC saved in preferences or is already
     * listed.
     */
    public void addToBlackList() {
        if (mSharedPrefHelper.getMacAddress() != null) {
            byte[] bytes = UtilHelper.hexStringToByteArray(mSharedPrefHelper.getMacAddress());
            if (isSameBytes(bytes, macBytes))
                return;
        }

        if (!isMacAddressInBlacklist(macBytes)) {

            // for debugging purpose only
            if (IParkApplication.isDevMode()) {
                Toast.makeText(mContext, "Added to black list", Toast.LENGTH_SHORT).show();
            }

            getMacAddressBlackList().add(macBytes);
        }
    }


    /*
        ble scan logic
     */
    class BleScan implements BluetoothAdapter.LeScanCallback {

        /**
         * Walks the AD structures in the scan record. Each structure starts with a length byte
         * that counts its type byte plus its payload, so the index moves by length + 1. The first
         * structure of length 14 supplies a 13-byte payload: 2 company bytes, 6 MAC bytes, 3 check
         * values and 2 further bytes, the last being the version. Returns {mac, {version}} or
         * null.
         */
        private byte[][] verifyLenzeBytes(byte[] data) {
            byte[][] result = null;

            int i = 0;
            byte[] lenzeAdvertisementData = null;
            // A zero length byte, such as trailing padding, advances the index by one.
            while (data != null && i < data.length - 2) {
                int length = data[i] & 0xFF;
                if (length == 14) { // Found the advertisement structure of length 14
                    // Stops if a structure claims length 14 but its payload bytes i+2 to i+14
                    // would run past the end of the record.
                    if (i + 2 + 13 > data.length) {
                        break;
                    }
                    int type = data[i + 1];
                    lenzeAdvertisementData = new byte[13];
                    for (int x = 0; x < lenzeAdvertisementData.length; x++) {
                        lenzeAdvertisementData[x] = data[i + x + 2];
                    }
                    break;
                } else {
                    i += length + 1;
                }
            }

            if (lenzeAdvertisementData != null) {
                int j = 0;
                byte l1 = lenzeAdvertisementData[j++];
                byte l2 = lenzeAdvertisementData[j++];
                if (1 == l1 && 4 == l2) {
                    Timber.d("company bytes are good");
                    byte b0, b1, b2, b3, b4, b5;
                    int v1, v2, v3;
                    byte b6, b7;
                    b0 = lenzeAdvertisementData[j++];
                    b1 = lenzeAdvertisementData[j++];
                    b2 = lenzeAdvertisementData[j++];
                    b3 = lenzeAdvertisementData[j++];
                    b4 = lenzeAdvertisementData[j++];
                    b5 = lenzeAdvertisementData[j++];
                    // Check values are read unsigned, 0 to 255, to match the masked results below.
                    v1 = lenzeAdvertisementData[j++] & 0xFF;
                    v2 = lenzeAdvertisementData[j++] & 0xFF;
                    v3 = lenzeAdvertisementData[j++] & 0xFF;
                    b6 = lenzeAdvertisementData[j++];
                    b7 = lenzeAdvertisementData[j++];

                    int r;
                    int x = 0;
                    // The sum uses signed bytes, so 0xF0 adds -16. For MAC 01 02 03 04 05 06, the
                    // sum x is 21 (0x15), and 0x15 XOR 0xA4 gives 177, which v1 must equal.
                    x += b0;
                    x += b1;
                    x += b2;
                    x += b3;
                    x += b4;
                    x += b5;

                    r = (x ^ 0xA4) & 0xFF;
                    Timber.w("result1: %d, val1: %d", r, v1);
                    if (r == v1) {
                        Timber.d("calculation 1 is good");
                        // For the same MAC, 1+3+5+6 is 15 (0x0F), and 0x0F XOR 0x5C gives 83,
                        // which v2 must equal.
                        x = b0 + b2 + b4 + b5;
                        r = (x ^ 0x5C) & 0xFF;
                        Timber.w("result2: %d, val2: %d", r, v2);
                        if (r == v2) {
                            Timber.d("calculation 2 is good");
                            // For the same MAC, 3+4+5 is 12 (0x0C), and 0x0C XOR 0xC7 gives 203,
                            // which v3 must equal.
                            x = b2 + b3 + b4;
                            r = (x ^ 0xC7) & 0xFF;
                            Timber.w("result3: %d, val3: %d", r, v3);
                            if (r == v3) {
                                Timber.d("calculation 3 is good");

                                // got it: mac bytes and version byte
                                result = new byte[][]{new byte[]{b0, b1, b2, b3, b4, b5}, new byte[]{b7}};

                                // check mac address
                                String formattedMac = UtilHelper.bytesToHex(result[0]);
                                // If a MAC is saved, only that device passes, compared as an exact
                                // string against the hex form. An empty or absent saved MAC
                                // accepts any device.
                                String macInPref = mSharedPrefHelper.getMacAddress();
                                if (!TextUtils.isEmpty(macInPref)) {
                                    Timber.d("already has different mac address, compare with the existing one");
                                    if (!TextUtils.equals(formattedMac, macInPref)) {
                                        Timber.d("different mac address");
                                        result = null;
                                    }
                                }

                                if (result != null) {
                                    Timber.e("FOUND it, hex: %s", formattedMac);
                                }
                            }
                        }
                    }
                }
            }

            return result;
        }

        // Device scan callback.
        @Override
        public synchronized void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Set before the blackout test, so even ignored advertisements cancel the pending
            // restart.
            foundSomething = true;
            if (isInBlackOutPeriod()) {
                Timber.d("still in black out period");
                return;
            }

            // Once a device is accepted, later callbacks are ignored until startScanning resets
            // the flag.
            if (!mDeviceFound) {

                byte[][] lenzeVerified = verifyLenzeBytes(scanRecord);
                if (lenzeVerified == null || lenzeVerified.length != 2)
                    return;

                macBytes = lenzeVerified[0];
                byte version = lenzeVerified[1][0];

                if (macBytes == null) {
                    return;
                }

                if (isMacAddressInBlacklist(macBytes)) {
                    Timber.w("#### %s in black list", UtilHelper.bytesToHex(macBytes));
                    return;
                }

                Timber.d("Device Found: %s", device);
                // Stopping also removes the pending restart, so the scan does not resume after a
                // device is accepted.
                stopBleScan();
                mDeviceFound = true;

                // Masking turns 0xFF from -1 into 255, so it can match BYTE_VERSION_2.
                int hardwareVersion = version & 0xFF;
                switch (hardwareVersion) {
                    case BYTE_VERSION_3:
                        hardwareVersion = BleManager.HARDWARE_VERSION_3;
                        break;
                    case BYTE_VERSION_2:
                    default:
                        hardwareVersion = BleManager.HARDWARE_VERSION_2;
                        break;
                }

                mIParkDeviceFoundListener.onDeviceFound(device, hardwareVersion);
            }
        }


    }


}
