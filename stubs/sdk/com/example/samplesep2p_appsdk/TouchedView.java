/*
 * Stand-in for the camera SDK's TouchedView (the SDK can't be had): an ImageView that shows the
 * frames of the camera it is attached to.
 */
package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchedView extends ImageView {

    private CamObj mCamera;

    public TouchedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachCamera(CamObj camera) {
        deattachCamera();
        mCamera = camera;
        camera.attach(this);
    }

    public void deattachCamera() {
        if (mCamera != null)
            mCamera.detach(this);
        mCamera = null;
    }

    /** Called on the SDK's thread; the frame is shown on the view's own. */
    void showFrame(Bitmap frame) {
        post(() -> setImageBitmap(frame));
    }
}
