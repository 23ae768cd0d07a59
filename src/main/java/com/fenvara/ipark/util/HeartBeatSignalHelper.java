/*
 * Builds and checks a two-step verification exchange carried in 16-byte Bluetooth packets.
 * createFirstVerification draws a fresh 4-byte random token, keeps it in this instance and
 * encrypts it together with the given MAC. createSecondVerification encrypts that same token with
 * the slave MAC taken from a received packet. isHeartBeatData and isSlaveDataReceived accept a
 * packet only when its header matches and the stored token reappears at a fixed offset. The token
 * stays null until createFirstVerification runs, so that method has to run before the other steps.
 */
package com.fenvara.ipark.util;

import java.security.SecureRandom;

import timber.log.Timber;

public class HeartBeatSignalHelper {

    /**
     * Packets of any other length are rejected by all three checks.
     */
    public static final int BLUETOOTH_DATA_LENGTH = 16;
    public static final int RANDOM_BYTE_LENGTH = 4;

    public static final int ENABLE_HEARTBEAT_SECOND_WRITE_DELAY = 2500;

    public static final int INDEX_WAIT_PERIOD = 8;

    /**
     * Allocated once and refilled on every createFirstVerification call. The checks and the second
     * verification always compare against the most recent token.
     */
    private byte[] random;

    public boolean isHeartBeatData(byte[] data) {
        boolean result = false;
        if (data != null && data.length == BLUETOOTH_DATA_LENGTH) {
            // Bytes 0 and 1 are compared with the character codes of '3' and '1', and byte 2 with
            // the raw value 6.
            if (data[0] == '3' && data[1] == '1' && data[2] == 6) {
                // With a 4-byte token starting at index 9, bytes 9 to 12 must equal the token.
                if (isRandomTokenCorrect(data, 9)) {
                    result = true;
                } else {
                    Timber.w("random token is different");
                }
            } else {
                Timber.w("header is different");
            }
        } else {
            Timber.w("incorrect length");
        }
        return result;
    }

    public boolean isSlaveDataReceived(byte[] data) {
        boolean result = false;
        if (data != null && data.length == BLUETOOTH_DATA_LENGTH) {
            // Slave packets start with '3', '0' and then raw 8, and carry the token at bytes 11 to
            // 14.
            if (data[0] == '3' && data[1] == '0' && data[2] == 8) {
                if (isRandomTokenCorrect(data, 11)) {
                    result = true;
                } else {
                    Timber.w("random token is different");
                }
            } else {
                Timber.w("header is different, not slave data");
            }
        } else {
            Timber.w("incorrect length");
        }
        return result;
    }

    /**
     * Compares data[startIndex] onward with the token byte by byte and stops at the first
     * mismatch. startIndex must leave room for all 4 bytes, so it can be at most 12 for a 16-byte
     * packet.
     */
    public boolean isRandomTokenCorrect(byte[] data, int startIndex) {
        boolean result = false;
        if (data != null && data.length == BLUETOOTH_DATA_LENGTH) {
            int index = startIndex;
            for (byte b : random) {
                if (data[index++] == b) {
                    result = true;
                } else {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }


    /*
        builds the encrypted payload from the device mac bytes and a new random token
    */
    public byte[] createFirstVerification(byte[] macBytes) {
        Timber.d("## createFirstVerification(%s)", CryptHelper.toHex(macBytes));

        String sAuth = "";

        // Only the first call allocates the array; later calls overwrite the previous token in
        // place.
        if (random == null) random = new byte[RANDOM_BYTE_LENGTH];

        new SecureRandom().nextBytes(random);

        sAuth += CryptHelper.toHex(new byte[]{});
        // The plain payload is the MAC in hex followed by the token in hex. It is turned back into
        // bytes before encryption.
        sAuth += CryptHelper.toHex(macBytes);
        sAuth += CryptHelper.toHex(new byte[]{});
        sAuth += CryptHelper.toHex(random);
        sAuth += CryptHelper.toHex(new byte[]{});

        byte[] encrypted = null;
        try {
            // Any exception is printed and swallowed, so the method then returns null.
            encrypted = CryptHelper.encrypt(CryptHelper.toByte(sAuth));
            CryptHelper.decrypt(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    /**
     * slaveData must hold at least 9 bytes, because indexes 3 to 8 are read. The token reused here
     * comes from the last createFirstVerification call.
     */
    public byte[] createSecondVerification(byte[] slaveData) {
        Timber.d("## createSecondVerification(%s)", CryptHelper.toHex(slaveData));

        String sAuth = "";

        // slave mac bytes start at index 3, each one masked with 0x55
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Masking with 0xFF first stops a negative byte from sign-extending. Without it,
            // toHexString would produce eight digits instead of two.
            int masked = (slaveData[i + 3] & 0xFF) ^ 0x55;
            String maskedHex = Integer.toHexString(masked);
            // Pads single-digit values. For example, byte 0x54 XOR 0x55 gives 1, which becomes
            // "01", while 0xA0 XOR 0x55 gives "f5" unchanged.
            if (maskedHex.length() == 1) maskedHex = "0" + maskedHex;
            sb.append(maskedHex);
        }
        sAuth += CryptHelper.toHex(new byte[]{});
        sAuth += sb.toString();
        sAuth += CryptHelper.toHex(random);
        sAuth += CryptHelper.toHex(new byte[]{});

        byte[] encrypted = null;
        try {
            encrypted = CryptHelper.encrypt(CryptHelper.toByte(sAuth));
            CryptHelper.decrypt(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encrypted;
    }


}
