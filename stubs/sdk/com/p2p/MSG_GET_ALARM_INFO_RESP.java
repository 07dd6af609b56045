/*
 * Stand-in for the camera SDK's alarm settings reply (the SDK can't be had). Layout, little-endian
 * ints: for each of the 4 motion areas i, at 24 * i: enabled, sensitivity, x, y, width, height;
 * at 96 flags (bit 0 input alarm, 1 input level, 2 output on alarm, 3 picture to mail, 4 picture
 * to SD, 5 record to SD, 6 picture to FTP, 7 record to FTP, 8 preset on alarm); 100 preset; 104
 * audio alarm sensitivity.
 */
package com.p2p;

import com.utility.Convert;

public class MSG_GET_ALARM_INFO_RESP {

    private byte[] mData;

    public void setData(byte[] data) {
        mData = data;
    }

    private int area(int area, int field) {
        return Convert.intAt(mData, 24 * area + 4 * field);
    }

    private boolean flag(int bit) {
        return (Convert.intAt(mData, 96) & 1 << bit) != 0;
    }

    public boolean get_md_alarm(int area) {
        return area(area, 0) != 0;
    }

    public int get_md_sensitivity(int area) {
        return area(area, 1);
    }

    public int get_md_x(int area) {
        return area(area, 2);
    }

    public int get_md_y(int area) {
        return area(area, 3);
    }

    public int get_md_width(int area) {
        return area(area, 4);
    }

    public int get_md_height(int area) {
        return area(area, 5);
    }

    public boolean is_io_in_alarm() {
        return flag(0);
    }

    public boolean is_io_in_level() {
        return flag(1);
    }

    public boolean is_io_out() {
        return flag(2);
    }

    public boolean is_pic_to_email() {
        return flag(3);
    }

    public boolean is_pic_to_sd() {
        return flag(4);
    }

    public boolean is_record_to_sd() {
        return flag(5);
    }

    public boolean is_pic_to_ftp() {
        return flag(6);
    }

    public boolean is_record_to_ftp() {
        return flag(7);
    }

    public boolean is_presetbit_alarm() {
        return flag(8);
    }

    public int get_presetbit() {
        return Convert.intAt(mData, 100);
    }

    public int get_audio_sensitivity() {
        return Convert.intAt(mData, 104);
    }
}
