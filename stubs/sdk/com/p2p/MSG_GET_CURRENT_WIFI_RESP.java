/*
 * Stand-in for the camera SDK's reply with the camera's Wi-Fi settings (the SDK can't be had).
 * Layout: SSID text 0 to 64, little-endian int auth type at 64, WEP key 1 text 68 to 132, WPA
 * pre-shared key text 132 to 196.
 */
package com.p2p;

import com.utility.Convert;

public class MSG_GET_CURRENT_WIFI_RESP {

    private final byte[] mData;

    public MSG_GET_CURRENT_WIFI_RESP(byte[] data) {
        mData = data;
    }

    public String getChSSID() {
        return Convert.stringAt(mData, 0, 64);
    }

    public int getnAuthtype() {
        return Convert.intAt(mData, 64);
    }

    public String getChWEPKey1() {
        return Convert.stringAt(mData, 68, 64);
    }

    public String getChWPAPsk() {
        return Convert.stringAt(mData, 132, 64);
    }
}
