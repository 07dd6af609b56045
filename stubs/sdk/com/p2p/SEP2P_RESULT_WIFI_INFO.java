/*
 * Stand-in for the camera SDK's 204-byte entry of a camera's Wi-Fi scan (the SDK can't be had).
 * Layout: SSID text 0 to 64, MAC text 64 to 84, little-endian ints auth type at 84 and mode at
 * 88, signal levels as text 92 to 124 and 124 to 156, the rest reserved.
 */
package com.p2p;

import com.utility.Convert;

public class SEP2P_RESULT_WIFI_INFO {

    private final byte[] mData;

    public SEP2P_RESULT_WIFI_INFO(byte[] data) {
        mData = data;
    }

    public String getSSID() {
        return Convert.stringAt(mData, 0, 64);
    }

    public String getMac() {
        return Convert.stringAt(mData, 64, 20);
    }

    public int getAuthType() {
        return Convert.intAt(mData, 84);
    }

    public int getMode() {
        return Convert.intAt(mData, 88);
    }

    public String getdbmo() {
        return Convert.stringAt(mData, 92, 32);
    }

    public String getdbm1() {
        return Convert.stringAt(mData, 124, 32);
    }
}
