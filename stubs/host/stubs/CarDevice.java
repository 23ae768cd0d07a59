package stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvara.ipark.util.CryptHelper;
import com.fenvara.ipark.util.IParkDeviceScanHelper;
import com.fenvara.ipark.util.UtilHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the iPark device in the car (hardware, not available here), played through
 * Robolectric's Bluetooth shadows on the main looper. While switched on it advertises to the app's
 * LE scan, accepts the GATT connection with the service and its notify and write characteristics,
 * answers the two-step verification, beats (heart beat frames carrying the wait period in byte 8),
 * sends its status frame and answers a frequency command with a new status. Switched off, it stops
 * beating and advertising, and the phone sees the link drop once the link's supervision timeout has
 * passed. It also offers a bonded audio device of its name for A2DP.
 */
public class CarDevice {
    public static final String NAME = "iPark";
    /** Seconds a hardware 2 device tells the app to wait for the next beat; it beats twice as often. */
    public static final int WAIT_PERIOD = 4;
    /**
     * Seconds from the device losing power until the phone sees the link drop. Hardware 2 announces
     * a shorter beat wait, as its app parks on the lost beat; hardware 3 one over twice as long, so
     * that even the beat sent just before switching off is lost after the link drop, on which its app
     * parks.
     */
    public static final int SUPERVISION_TIMEOUT = 5;
    public static final int WAIT_PERIOD_HARDWARE_3 = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final byte[] mac;
    private final int versionByte;
    private final int waitPeriod;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private byte[] token;
    private boolean on;
    private boolean answering = true;
    private int frequency = 888;

    /**
     * @param mac         the six MAC bytes it advertises
     * @param versionByte 0xFF for hardware 2, 0x01 for hardware 3
     */
    public CarDevice(Context context, byte[] mac, int versionByte) {
        this.mac = mac;
        this.versionByte = versionByte;
        waitPeriod = versionByte == 0x01 ? WAIT_PERIOD_HARDWARE_3 : WAIT_PERIOD;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(toAddress(mac));
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(NAME);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(final BluetoothGatt newGatt) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        accept(newGatt);
                    }
                });
            }
        });

        mac[0] ^= 0x01;
        BluetoothDevice audio = adapter.getRemoteDevice(toAddress(mac));
        mac[0] ^= 0x01;
        shadowOf(audio).setName(NAME);
        shadowOf(audio).setBondState(BluetoothDevice.BOND_BONDED);
        ((ShadowBluetoothAdapter) shadowOf(adapter)).setBondedDevices(Collections.singleton(audio));
    }

    public void switchOn() {
        on = true;
        handler.removeCallbacks(LINK_LOST);
        handler.post(ADVERTISE);
    }

    public void switchOff() {
        on = false;
        handler.removeCallbacks(ADVERTISE);
        handler.removeCallbacks(BEAT);
        handler.postDelayed(LINK_LOST, SUPERVISION_TIMEOUT * 1000);
    }

    /** A device that does not answer the verification (wrong firmware) when false. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public boolean isLinked() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The frequency in tenths of MHz, as last set by the app (888 is 88.8 MHz). */
    public int getFrequency() {
        return frequency;
    }

    /**
     * Advertisement: flags, then the 14-byte manufacturer structure: company bytes 1 and 4, the MAC,
     * three checksums and the hardware version byte.
     */
    public byte[] scanRecord() {
        byte[] record = new byte[31];
        byte[] head = {2, 0x01, 0x06, 14, (byte) 0xFF, 1, 4};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(mac, 0, record, head.length, 6);
        int i = head.length + 6;
        record[i++] = (byte) ((mac[0] + mac[1] + mac[2] + mac[3] + mac[4] + mac[5]) ^ 0xA4);
        record[i++] = (byte) ((mac[0] + mac[2] + mac[4] + mac[5]) ^ 0x5C);
        record[i++] = (byte) ((mac[2] + mac[3] + mac[4]) ^ 0xC7);
        record[i++] = 0;
        record[i] = (byte) versionByte;
        return record;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    private final Runnable ADVERTISE = new Runnable() {
        @Override
        public void run() {
            if (on && !isLinked()) {
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(((ShadowBluetoothAdapter) shadowOf(adapter)).getLeScanCallbacks())) {
                    callback.onLeScan(device, -60, scanRecord());
                }
            }
            if (on) {
                handler.postDelayed(this, 100);
            }
        }
    };

    private final Runnable BEAT = new Runnable() {
        @Override
        public void run() {
            if (on && isLinked()) {
                byte[] beat = new byte[16];
                beat[0] = '3';
                beat[1] = '1';
                beat[2] = 6;
                beat[8] = (byte) waitPeriod;
                System.arraycopy(token, 0, beat, 9, 4);
                notifyApp(encrypt(beat));
                handler.postDelayed(this, waitPeriod * 1000 / 2);
            }
        }
    };

    private final Runnable LINK_LOST = new Runnable() {
        @Override
        public void run() {
            if (isLinked()) {
                shadowOf(gatt).notifyDisconnection(device.getAddress());
            }
        }
    };

    private void accept(BluetoothGatt newGatt) {
        if (!on) {
            return;
        }
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(IParkDeviceScanHelper.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyCharacteristic = new BluetoothGattCharacteristic(IParkDeviceScanHelper.CHARACTERISTIC_NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(notifyCharacteristic);
        service.addCharacteristic(new WriteCharacteristic(IParkDeviceScanHelper.CHARACTERISTIC_WRITE_UUID));
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        shadowGatt.notifyConnection(device.getAddress());
    }

    /** What the app writes to the write characteristic. */
    private void onWritten(byte[] value) {
        if (!on || !isLinked() || !answering) {
            return;
        }
        if (value.length == 16) {
            byte[] data = decrypt(value);
            if (Arrays.equals(Arrays.copyOfRange(data, 0, 6), mac)) {
                // first verification: MAC and the app's random token; answer with slave data
                token = Arrays.copyOfRange(data, 6, 10);
                byte[] slave = new byte[16];
                slave[0] = '3';
                slave[1] = '0';
                slave[2] = 8;
                System.arraycopy(mac, 0, slave, 3, 6);
                System.arraycopy(token, 0, slave, 11, 4);
                notifyApp(encrypt(slave));
            } else if (token != null && Arrays.equals(Arrays.copyOfRange(data, 0, 6), masked(mac))
                    && Arrays.equals(Arrays.copyOfRange(data, 6, 10), token)) {
                // second verification: the MAC masked with 0x55 and the token: verified, start beating
                handler.removeCallbacks(BEAT);
                BEAT.run();
                sendStatus();
            }
        } else if (UtilHelper.bytesToHex(value).startsWith("01fe000053810000")) {
            String hex = UtilHelper.bytesToHex(value).substring(16, 20);
            frequency = Integer.parseInt(UtilHelper.reverseFrequency(hex), 16);
            sendStatus();
        }
    }

    /** Status frame: A2DP status at hex 14, broadcast status at 20, frequency (low byte first) at 26. */
    private void sendStatus() {
        String frequencyHex = String.format("%04x", frequency);
        notifyApp(UtilHelper.hexStringToByteArray("01fe0000538300" + "01" + "0000" + "01" + "0000"
                + UtilHelper.reverseFrequency(frequencyHex) + "000000fe00"));
    }

    private void notifyApp(byte[] frame) {
        notifyCharacteristic.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyCharacteristic);
    }

    private static byte[] masked(byte[] mac) {
        byte[] masked = new byte[mac.length];
        for (int i = 0; i < mac.length; i++) {
            masked[i] = (byte) (mac[i] ^ 0x55);
        }
        return masked;
    }

    private static byte[] encrypt(byte[] data) {
        try {
            return CryptHelper.encrypt(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] decrypt(byte[] data) {
        try {
            return CryptHelper.decrypt(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toAddress(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** The write characteristic hands every value the app writes to the device. */
    private class WriteCharacteristic extends BluetoothGattCharacteristic {
        WriteCharacteristic(UUID uuid) {
            super(uuid, PROPERTY_WRITE, PERMISSION_WRITE);
        }

        @Override
        public boolean setValue(final byte[] value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onWritten(value);
                }
            });
            return super.setValue(value);
        }
    }
}
