/*
 * Numbers the debug stages of a BLE connection from searching to verified and maps each to an
 * action string. Actions can be looked up by state, states by action, and each state can broadcast
 * its own action.
 */
package com.fenvara.ipark.enums;

import au.com.zalrano.lib.util.BroadcastHelper;

import com.fenvara.ipark.util.UtilHelper;

import timber.log.Timber;

public enum DebugBleState {

    /**
     * Each number equals the constant's declaration position, running from 0 to 10.
     */
    SEARCHING(0, "debug gatt searching"),
    DEVICE_FOUND(1, "debug gatt ipark found"),
    GATT_CONNECTING(2, "debug gatt connecting"),
    GATT_CONNECTED(3, "debug gatt connected"),
    GATT_DISCONNECTED(4, "debug gatt disconnected"),
    SERVICES_CHARACTERISTICS_DISCOVERING(5, "debug services characteristics discovering"),
    SERVICES_CHARACTERISTICS_DISCOVERED(6, "debug services characteristics discovered"),
    SEND_VERIFICATION_FIRST(7, "debug send verification first"),
    RECEIVED_SLAVE_DATA(8, "debug received slave data"),
    SEND_VERIFICATION_SECOND(9, "debug send verification second"),
    VERIFIED(10, "debug verified");

    int number;
    String action;
    static String[] actions;

    private DebugBleState(int number, String action) {
        this.number = number;
        this.action = action;
    }

    public int getNumber() {
        return number;
    }

    public String getAction() {
        return action;
    }

    /**
     * A linear scan that returns null for an unknown or null action, since equals is called on the
     * stored action.
     */
    public static DebugBleState getByAction(String action) {
        DebugBleState result = null;
        for (DebugBleState state : values()) {
            if (state.action.equals(action)) {
                result = state;
                break;
            }
        }
        return result;
    }

    public static int getNumberByAction(String action) {
        DebugBleState state = getByAction(action);
        // Gives -1 when no state has the action.
        return state == null ? -1 : state.number;
    }

    /**
     * The array is built on first call and cached, so every caller gets the same array and a
     * change to it shows in later calls.
     */
    public static String[] getAllActions() {
        if (actions == null) {
            actions = new String[values().length];
            int index = 0;
            for (DebugBleState state : values()) {
                actions[index++] = state.action;
            }
        }
        return actions;
    }

    /**
     * Logs the action with a timestamp before broadcasting it.
     */
    public void sendBroadcast() {
        Timber.d("send broadcast: %s, timestamp: [%s]", action, UtilHelper.toTimestamp());
        BroadcastHelper.sendBroadcast(action);
    }
}
