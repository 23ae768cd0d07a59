package com.fenvara.ipark.util;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher of the device's 16-byte frames: AES-128 (ECB, no padding) with a key the device shares.
 * A payload shorter than a block is zero-padded to HeartBeatSignalHelper.BLUETOOTH_DATA_LENGTH.
 */
public class CryptHelper {

    private static final byte[] KEY = toByte("69506172b24b4c4544655669636531a7");

    public static String toHex(byte[] bytes) {
        return UtilHelper.bytesToHex(bytes);
    }

    public static byte[] toByte(String hex) {
        return UtilHelper.hexStringToByteArray(hex);
    }

    public static byte[] encrypt(byte[] data) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE).doFinal(Arrays.copyOf(data, HeartBeatSignalHelper.BLUETOOTH_DATA_LENGTH));
    }

    public static byte[] decrypt(byte[] data) throws Exception {
        return cipher(Cipher.DECRYPT_MODE).doFinal(data);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher;
    }
}
