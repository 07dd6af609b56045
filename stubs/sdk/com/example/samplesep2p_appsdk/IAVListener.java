/*
 * Stand-in for the camera SDK's IAVListener (the SDK can't be had): what a CamObj reports, on the
 * SDK's thread.
 */
package com.example.samplesep2p_appsdk;

import android.graphics.Bitmap;

public interface IAVListener {

    /** Message what of the camera obj, with its data: 256 a connection state change (CamObj.getStatus). */
    void updateMsg(Object obj, int what, byte[] data, int len, int pos);

    void updateBmpFrame(Object obj, byte[] data, Bitmap bm);

    void updateFrameInfo(Object obj, int what, int arg1);
}
