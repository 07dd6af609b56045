/*
 * Stand-in for the camera SDK's camera parameter reply (the SDK can't be had). Layout,
 * little-endian ints: resolution code 0, brightness 4, contrast 8, saturation 12, flip and mirror
 * flag 16, IR led 20.
 */
package com.p2p;

import com.utility.Convert;

public class MSG_GET_CAMERA_PARAM_RESP {

    /** Resolution codes, as the camera numbers them. */
    private static final String[] RESOLUTIONS = {"320x240", "640x480", "1280x720", "1920x1080"};

    public int nResolution;
    private final byte[] mData;

    public MSG_GET_CAMERA_PARAM_RESP(byte[] data) {
        mData = data;
        nResolution = Convert.intAt(data, 0);
    }

    public String getResolution() {
        return nResolution >= 0 && nResolution < RESOLUTIONS.length ? RESOLUTIONS[nResolution] : "unknown";
    }

    public int getnBright() {
        return Convert.intAt(mData, 4);
    }

    public int getnContrast() {
        return Convert.intAt(mData, 8);
    }

    public int getnSaturation() {
        return Convert.intAt(mData, 12);
    }

    /** 0 normal, 1 flipped, 2 mirrored, 3 both. */
    public int getnFlip() {
        return Convert.intAt(mData, 16);
    }

    /** IR led mode of each channel (the stand-in camera has one): 0 off, 1 on, 2 auto. */
    public int[] getnIRLed() {
        return new int[]{Convert.intAt(mData, 20)};
    }
}
