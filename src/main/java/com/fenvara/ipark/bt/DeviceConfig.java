package com.fenvara.ipark.bt;

import android.util.Log;

import com.fenvara.ipark.util.UtilHelper;

/**
 * Used to build the device status from the returned notify data
 */
public class DeviceConfig {

    private static final String TAG = DeviceConfig.class.getSimpleName();

    private static final String A2DP_STATUS_CONNECTED = "Connected";
    private static final String A2DP_STATUS_DISCONNECTED = "Disconnected";
    private static final String A2DP_STATUS_PLAY = "Play";
    private static final String A2DP_STATUS_PAUSE = "Pause";

    private String notifyString;
    private static String audioStatus;
    private String frequencyHex;
    private Double frequencyDecimal;

    // status of broadcast
    private String broadcastStatus;
    boolean broadcasting;


    public DeviceConfig(String notifyString) {
        breakdownNotifyString(notifyString);
    }

    /**
     * The notify string must hold at least 30 characters, or substring throws
     * StringIndexOutOfBoundsException.
     */
    private void breakdownNotifyString(String notifyString) {
        Log.d(TAG, "breakdownNotifyString()");
        this.notifyString = notifyString;

        // get a2dp
        audioStatus = notifyString.substring(14, 16);
        // get broadcast
        this.broadcastStatus = notifyString.substring(20, 22);

        // Any code other than "01" or "00" leaves broadcasting at its default of false.
        if (this.broadcastStatus.equals("01")) {
            this.broadcasting = true;
        }

        if (this.broadcastStatus.equals("00")) {
            this.broadcasting = false;
        }

        Log.d("Broadcasting", Boolean.toString(broadcasting));

        // get frequency
        this.frequencyHex = notifyString.substring(26, 30);
        this.frequencyDecimal = UtilHelper.hexadecimalToDecimal(frequencyHex);
    }

    /**
     * Convert a2dp status code to string for display
     */
    public static String a2dpStatusToString() {
        // "00" shows as Disconnected and "01" as Connected. Any other code, or none parsed yet,
        // gives an empty string.
        return "00".equals(audioStatus) ?
                DeviceConfig.A2DP_STATUS_DISCONNECTED :
                "01".equals(audioStatus) ?
                        DeviceConfig.A2DP_STATUS_CONNECTED :
                        "02".equals(audioStatus) ?
                                DeviceConfig.A2DP_STATUS_PLAY :
                                "03".equals(audioStatus) ?
                                        DeviceConfig.A2DP_STATUS_PAUSE :
                                        "";
    }

    public Double getFrequencyDecimal() {
        return frequencyDecimal;
    }

    public boolean isBroadcasting() {
        return broadcasting;
    }
}
