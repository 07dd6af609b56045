/*
 * Stand-in for the camera SDK's reply with one page of a day's recordings (the SDK can't be had).
 * Layout, little-endian ints: total number of the day's files at 0, number of this page's first
 * file at 4, of its last file at 8; then one REC_FILE_INFO per file. The camera numbers its files
 * from 1; a day without files gives 0, 0, 0.
 */
package com.p2p;

import com.utility.Convert;

public class MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP {

    public static final int MY_LEN = 12;

    private final byte[] mData;

    public MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP(byte[] data) {
        mData = data;
    }

    public int getnFileTotalNum() {
        return Convert.intAt(mData, 0);
    }

    public int getnBeginNoOfThisTime() {
        return Convert.intAt(mData, 4);
    }

    public int getnEndNoOfThisTime() {
        return Convert.intAt(mData, 8);
    }
}
