/*
 * Stand-in for the camera SDK's LAN search answer (the SDK can't be had). Layout: the answering
 * camera's DID text in bytes 0 to 64.
 */
package com.p2p;

import com.utility.Convert;

public class SEARCH_RESP {

    private final byte[] mData;

    public SEARCH_RESP(byte[] data) {
        mData = data;
    }

    public String getDID() {
        return Convert.stringAt(mData, 0, 64);
    }
}
