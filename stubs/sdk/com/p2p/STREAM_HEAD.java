/*
 * Stand-in for the camera SDK's 24-byte stream header (the SDK can't be had). Layout,
 * little-endian: int codec at 0, int frame type at 4, int length of the data after the header at 8,
 * int reserved at 12, long timestamp at 16. In a recording download the timestamp carries the
 * file's total size in bytes.
 */
package com.p2p;

import com.utility.Convert;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class STREAM_HEAD {

    private final byte[] mData;

    public STREAM_HEAD(byte[] data) {
        mData = data;
    }

    public int getStreamDataLen() {
        return Convert.intAt(mData, 8);
    }

    public long getTimestamp() {
        return ByteBuffer.wrap(mData, 16, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }
}
