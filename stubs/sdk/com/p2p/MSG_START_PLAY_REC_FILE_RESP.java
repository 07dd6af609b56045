/*
 * Stand-in for the camera SDK's reply to a playback start (the SDK can't be had). Layout,
 * little-endian: int result at 0 (0 playing), int audio parameter at 4, file path text 8 to 72.
 */
package com.p2p;

import com.utility.Convert;

public class MSG_START_PLAY_REC_FILE_RESP {

    private final byte[] mData;

    public MSG_START_PLAY_REC_FILE_RESP(byte[] data) {
        mData = data;
    }

    public int getnResult() {
        return Convert.intAt(mData, 0);
    }

    public int getnAudioParam() {
        return Convert.intAt(mData, 4);
    }

    public String getchFilePath() {
        return Convert.stringAt(mData, 8, 64);
    }
}
