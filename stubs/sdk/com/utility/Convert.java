/*
 * Stand-in for the camera SDK's com.utility.Convert (the SDK can't be had): the little-endian
 * decoding that the SDK's messages use.
 */
package com.utility;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class Convert {

    private Convert() {
    }

    public static int byteArrayToInt_Little(byte[] data) {
        return intAt(data, 0);
    }

    /** The little-endian int at offset. */
    public static int intAt(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /** The NUL-terminated text of the field of length bytes at offset. */
    public static String stringAt(byte[] data, int offset, int length) {
        int end = offset;
        while (end < offset + length && data[end] != 0)
            end++;
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }
}
