/*
 * Maps each Bluetooth and BLE connection state to the action string that stands for it.
 * Reconnecting and Searching share the same string, so the two cannot be told apart by action.
 */
package com.fenvara.ipark.enums;

public enum BluetoothState {
    On("bluetooth on"),
    Off("bluetooth off"),
    Searching("ble searching"),
    Connected("ble connected"),
    DeviceFound("ble i-park found"),
    DiscoveringServices("ble discovering services"),
    Connecting("ble connecting"),
    Verifying("ble verifying"),
    Reconnecting("ble searching"),
    Disconnected("ble disconnected");

    String action;

    private BluetoothState(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
