package com.baidu.location;

/** Stand-in for the Baidu location SDK's BDLocationListener (not served here): receives the client's locations. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int state);
}
