/*
 * Stand-in for the sound-wave library com.smarteye.SEAT_API (it can't be had). A sound round,
 * SEAT_WriteSSIDWiFi2 between SEAT_Start and SEAT_Stop, carries SSID, password and DID to the
 * stand-in camera with that DID (standin.StandInCamera.hearSoundWave); when the camera joins its
 * network, the registered IMsgConfigOK hears "ok" (once SEAT_SetCallbackConfigOK(1) asked for it).
 * Otherwise nothing answers. The smartlink calls (a Wi-Fi broadcast) reach no stand-in camera.
 */
package com.smarteye;

import android.securenet.com.snvideo.fragment.VideoDialogProgressFragment;

import java.nio.charset.StandardCharsets;

import standin.StandInCamera;

public class SEAT_API {

    public interface IMsgConfigOK {
        void showMessage(String msg);
    }

    private static volatile boolean sInitialised;
    private static int sHandles;

    public VideoDialogProgressFragment.SoundwaveDelegate mSoundwaveDelegate;
    private IMsgConfigOK mConfigOK;
    private boolean mReportConfigOK, mPlaying, mSmartlink;
    private int mHandle;

    public static int SEAT_Init2(String packageName, int sdkInt) {
        sInitialised = true;
        return 0;
    }

    public int SEAT_Init(int channels, int sampleBytes) {
        return sInitialised ? 0 : -1;
    }

    public int SEAT_DeInit() {
        sInitialised = false;
        return 0;
    }

    /** A new player's handle goes into handle[0]. */
    public int SEAT_Create(int[] handle, int channels, int sampleBytes) {
        if (!sInitialised)
            return -1;
        synchronized (SEAT_API.class) {
            handle[0] = mHandle = ++sHandles;
        }
        return 0;
    }

    public int SEAT_Destroy(int[] handle) {
        if (handle[0] == mHandle)
            mHandle = 0;
        handle[0] = 0;
        return 0;
    }

    public void setInterfaceConfigOK(IMsgConfigOK configOK) {
        mConfigOK = configOK;
    }

    public int SEAT_SetCallback(int handle, int interval) {
        return handle == mHandle ? 0 : -1;
    }

    public int SEAT_SetCallbackConfigOK(int enable) {
        mReportConfigOK = enable == 1;
        return 0;
    }

    public int SEAT_SmartlinkStart(int index) {
        mSmartlink = true;
        return 0;
    }

    public int SEAT_SmartlinkSend(byte[] ssid, int ssidLen, byte[] pwd, int pwdLen, byte[] extra, int extraLen) {
        return mSmartlink ? 0 : -1;
    }

    public int SEAT_SmartlinkStop() {
        mSmartlink = false;
        return 0;
    }

    public int SEAT_Start(int handle) {
        mPlaying = handle != 0 && handle == mHandle;
        return mPlaying ? 0 : -1;
    }

    public int SEAT_Stop(int handle) {
        mPlaying = false;
        return 0;
    }

    /** One sound round; authMode is the network's security type (255 unknown). */
    public int SEAT_WriteSSIDWiFi2(int handle, int flags, byte[] ssid, int ssidLen, byte[] pwd, int pwdLen,
                                   int authMode, byte[] extra, byte[] did, int didLen) {
        if (!mPlaying || handle != mHandle)
            return -1;
        boolean joined = StandInCamera.hearSoundWave(new String(did, 0, didLen, StandardCharsets.UTF_8),
                new String(ssid, 0, ssidLen, StandardCharsets.UTF_8),
                new String(pwd, 0, pwdLen, StandardCharsets.UTF_8), authMode);
        if (joined && mReportConfigOK && mConfigOK != null)
            mConfigOK.showMessage("ok");
        return 0;
    }
}
