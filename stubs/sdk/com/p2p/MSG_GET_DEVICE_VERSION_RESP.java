/*
 * Stand-in for the camera SDK's version reply (the SDK can't be had). Layout: product mode text in
 * bytes 0 to 32, firmware (P2P application) version text in bytes 32 to 64.
 */
package com.p2p;

import com.utility.Convert;

public class MSG_GET_DEVICE_VERSION_RESP {

    private final byte[] mData;

    public MSG_GET_DEVICE_VERSION_RESP(byte[] data) {
        mData = data;
    }

    public String getProductMode() {
        return Convert.stringAt(mData, 0, 32);
    }

    public String getP2pAppVer() {
        return Convert.stringAt(mData, 32, 32);
    }
}
