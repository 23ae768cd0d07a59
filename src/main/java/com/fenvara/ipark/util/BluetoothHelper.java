/*
 * Gives static access to the device's Bluetooth adapter and its bonded devices. getInstance must
 * be called first with a context, because getAdapter and isSupported read the static context it
 * stores. The adapter is looked up once and cached: through BluetoothManager on API 18 and later,
 * or the default adapter on older versions. The bonded-device lookups walk the adapter's bonded
 * set in turn and return on the first match.
 */
package com.fenvara.ipark.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Iterator;
import java.util.Set;

import timber.log.Timber;

public class BluetoothHelper {

    private static BluetoothHelper instance;
    /**
     * Static and written only by the constructor, so the context from the first getInstance call
     * serves every later static call.
     */
    private static Context mContext;
    private static BluetoothAdapter adapter;


    private BluetoothHelper(Context context) {
        mContext = context;
    }

    /**
     * Later calls return the same instance and ignore their context argument.
     */
    public static BluetoothHelper getInstance(Context context) {
        if (null == instance)
            instance = new BluetoothHelper(context);

        return instance;
    }

    public static BluetoothAdapter getAdapter() {
        // A null result is not cached, so the lookup runs again on the next call.
        if (null == adapter) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                adapter = bluetoothManager.getAdapter();
            } else {
                adapter = BluetoothAdapter.getDefaultAdapter();
            }
        }

        return adapter;
    }

    public static void cleanUp() {
        Timber.w(">>>>>>>>>>> cleanUp");
    }

    public static  boolean isSupported() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isEnabled() {
        // A device with no Bluetooth adapter reports false rather than failing.
        return (null != getAdapter() && getAdapter().isEnabled());
    }

    public static void showBluetoothOnDialog(Activity activity) {
        Intent enableBLIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 1001 comes back to the activity's onActivityResult with the user's answer.
        activity.startActivityForResult(enableBLIntent, 1001);
    }

    public static boolean isBluetoothReady() {
        return (isSupported() && isEnabled());
    }

    private static Set<BluetoothDevice> getBondedDevices() {
        return getAdapter().getBondedDevices();
    }

    /**
     * Matches the exact address and returns null when no bonded device has it. The address must be
     * non-null, since equals is called on it.
     */
    public static BluetoothDevice getBondedDevice(String address) {
        BluetoothDevice device = null;

        Set<BluetoothDevice> devices = getBondedDevices();
        for (Iterator<BluetoothDevice> ite = devices.iterator(); ite.hasNext();) {
            BluetoothDevice d = ite.next();
            if (address.equals(d.getAddress())) {
                device = d;
                break;
            }
        }

        return device;
    }

    public static BluetoothDevice getDevicePaired(String name) {
        BluetoothDevice device = null;

        Set<BluetoothDevice> bondedDevices = getBondedDevices();
        for (Iterator<BluetoothDevice> ite = bondedDevices.iterator(); ite.hasNext(); ) {
            BluetoothDevice d = ite.next();
            // Exact, case-sensitive name match; the first bonded device that matches wins, or
            // null. A device whose name is not known is skipped.
            if (d.getName() != null && d.getName().equals(name)) {
                device = d;
                break;
            }
        }

        return device;
    }

    /**
     * Compares by address only, so the passed device must be non-null and have an address.
     */
    public static boolean isDevicePaired(BluetoothDevice device) {
        boolean paired = false;

        Set<BluetoothDevice> bondedDevices = getBondedDevices();
        for (Iterator<BluetoothDevice> ite = bondedDevices.iterator(); ite.hasNext(); ) {
            BluetoothDevice d = ite.next();
            if (d.getAddress().equals(device.getAddress())) {
                paired = true;
                break;
            }
        }

        return paired;
    }
}
