/*
 * Stand-in for the camera SDK's reply to a recording delete (the SDK can't be had). Layout:
 * little-endian int result at 0 (0 deleted), file path text 4 to 68.
 */
package com.p2p;

import com.utility.Convert;

public class MSG_DEL_REMOTE_REC_FILE_RESP {

    private final byte[] mData;

    public MSG_DEL_REMOTE_REC_FILE_RESP(byte[] data) {
        mData = data;
    }

    public int getResult() {
        return Convert.intAt(mData, 0);
    }
}
