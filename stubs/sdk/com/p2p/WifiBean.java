/*
 * Stand-in for the camera SDK's holder of a camera's Wi-Fi settings (the SDK can't be had).
 */
package com.p2p;

/**
 * Stores a camera's Wi-Fi settings through setters only, with no getters; setKey1 to setKey4 and
 * setKey1_bits to setKey4_bits fill slots 0 to 3 of the two arrays.
 */
public class WifiBean {

    private String did, ssid, wpaPsk;
    private int enable, channel, mode, authtype, encryp, keyformat, defkey;
    private final String[] keys = new String[4];
    private final int[] keyBits = new int[4];

    public void setDid(String did) {
        this.did = did;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setAuthtype(int authtype) {
        this.authtype = authtype;
    }

    public void setEncryp(int encryp) {
        this.encryp = encryp;
    }

    public void setKeyformat(int keyformat) {
        this.keyformat = keyformat;
    }

    public void setDefkey(int defkey) {
        this.defkey = defkey;
    }

    public void setKey1(String key) {
        keys[0] = key;
    }

    public void setKey2(String key) {
        keys[1] = key;
    }

    public void setKey3(String key) {
        keys[2] = key;
    }

    public void setKey4(String key) {
        keys[3] = key;
    }

    public void setKey1_bits(int bits) {
        keyBits[0] = bits;
    }

    public void setKey2_bits(int bits) {
        keyBits[1] = bits;
    }

    public void setKey3_bits(int bits) {
        keyBits[2] = bits;
    }

    public void setKey4_bits(int bits) {
        keyBits[3] = bits;
    }

    public void setWpa_psk(String wpaPsk) {
        this.wpaPsk = wpaPsk;
    }
}
