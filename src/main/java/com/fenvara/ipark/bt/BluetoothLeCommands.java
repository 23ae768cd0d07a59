/*
 * Holds the fixed command frames for the device and builds the frequency command by placing a
 * converted frequency between a fixed start and end hex string and turning the whole into bytes.
 */
package com.fenvara.ipark.bt;

import com.fenvara.ipark.util.UtilHelper;

public class BluetoothLeCommands {

    private static final String TAG = BluetoothLeCommands.class.getSimpleName();

    public static final byte[] COMMAND_ON = UtilHelper.hexStringToByteArray(
            "01fe00005382000001000000000000000000fe00");

    public static final byte[] COMMAND_OFF = UtilHelper.hexStringToByteArray(
            "01fe00005382000002000000000000000000fe00");

    // The frequency command is framed by these two parts
    private static final String COMMAND_FREQUENCY_START = "01fe000053810000";
    private static final String COMMAND_FREQUENCY_END = "0000000000000000fe00";

    /**
     * The frequency string loses its dots before parsing, so "88.5" becomes the integer 885; a
     * null or non-numeric value throws before any bytes are built.
     */
    public static byte[] buildFrequencyCommand(String frequency) {
        // prefix the hex value with a leading zero
        String frequencyHex = "0" + UtilHelper.decimalToHexadecimal(
                Integer.parseInt(frequency.replace(".", "")));

        return UtilHelper.hexStringToByteArray(COMMAND_FREQUENCY_START
                + UtilHelper.reverseFrequency(frequencyHex)
                + COMMAND_FREQUENCY_END);
    }
}
