/*
 * Stand-in for the camera SDK's recording entry (the SDK can't be had). Layout from the entry's
 * offset: file path text 0 to 64, start time 64 to 84 and end time 84 to 104 as
 * "yyyy-MM-dd HH:mm:ss", little-endian ints size in KB at 104, length in seconds at 108, record
 * type at 112.
 */
package com.p2p;

import com.utility.Convert;

public class REC_FILE_INFO {

    public static final int MY_LEN = 116;

    private final byte[] mData;
    private final int mOffset;

    public REC_FILE_INFO(byte[] data, int offset) {
        mData = data;
        mOffset = offset;
    }

    public String getchFilePath() {
        return Convert.stringAt(mData, mOffset, 64);
    }

    public String getchStartTime() {
        return Convert.stringAt(mData, mOffset + 64, 20);
    }

    public String getchEndTime() {
        return Convert.stringAt(mData, mOffset + 84, 20);
    }

    public int getnFileSize_KB() {
        return Convert.intAt(mData, mOffset + 104);
    }

    public int getnTimeLen_sec() {
        return Convert.intAt(mData, mOffset + 108);
    }

    public int getchnRecType() {
        return Convert.intAt(mData, mOffset + 112);
    }
}
