/*
 * Stand-in for the camera SDK's date and time reply (the SDK can't be had). Layout, little-endian:
 * int seconds since 1970 at 0, int time zone offset in seconds at 4.
 */
package com.p2p;

import com.utility.Convert;

public class MSG_GET_DATETIME_RESP {

    private final byte[] mData;

    public MSG_GET_DATETIME_RESP(byte[] data) {
        mData = data;
    }

    public int getnSecToNow() {
        return Convert.intAt(mData, 0);
    }

    public int getnSecTimeZone() {
        return Convert.intAt(mData, 4);
    }
}
