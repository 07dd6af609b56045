/*
 * Stand-in for the camera SDK's reply naming a month's days with recordings (the SDK can't be
 * had). Layout: little-endian int at 0 whose bit d - 1 is set when day d has recordings.
 */
package com.p2p;

import com.utility.Convert;

public class MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP {

    private final byte[] mData;

    public MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP(byte[] data) {
        mData = data;
    }

    public int getnChDay() {
        return Convert.intAt(mData, 0);
    }
}
