package com.norvibex;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.securenet.com.snvideo.fragment.CameraOverviewFragment;
import android.securenet.com.snvideo.fragment.VideoDialogFragment;
import android.securenet.com.snvideo.fragment.VideoDialogProgressFragment;
import android.widget.FrameLayout;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plugin to display a Live Video Stream over a PhoneGap App
 */
public class NorviBex extends CordovaPlugin implements VideoDialogProgressFragment.CordovaSoundwaveCallback {

    /**
     * The context of the last soundWave call, which its result goes to; other actions between
     * soundWave and its end leave it as it is.
     */
    CallbackContext mCallbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    /**
     * Method gets called when plugin is executed
     * @param action Static String that defines which action to take
     * @param args Arguments passed from JavaScript
     * @param callbackContext Callback context
     * @return true if the action was handled
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("cameraOn")) {
            // Arguments are positional; a missing index throws JSONException out of execute.
            String did = args.getString(0);
            String username = args.getString(1);
            String password = args.getString(2);
            String label = args.getString(3);
            String id = args.getString(4);
            String accountIdNew = args.getString(5);
            String jsessionId = args.getString(6);
            String baseApiUrl = args.getString(7);
            this.cameraOn(did, username, password, label, id, accountIdNew, jsessionId, baseApiUrl, callbackContext);
            return true;
        } else if (action.equals("cameraOff")) {
            // Sends no plugin result, so the JavaScript callback for this action is never called.
            this.cameraOff();
            return true;
        } else if(action.equals("openApp")) {
            String packageName = args.getString(0);
            this.openApp(packageName, callbackContext);
            return true;
        } else if (action.equals("soundWave")) {
            String cameraDid = args.getString(0);
            // No result is sent here; the callback is stored and answered when the soundwave
            // dialog reports its status through onSoundwaveStatusReadyForCordova.
            mCallbackContext = callbackContext;
            this.soundWave(cameraDid);
            return true;
        }

        // Returning false makes Cordova report the action as invalid.
        return false;
    }

    /**
     * Method to display the CameraOverviewFragment
     * @param did The Device ID of the camera
     * @param username API Username
     * @param password API Password
     * @param label Label name of the camera
     * @param id the identification number of the camera
     * @param accountIdNew The account ID of the camera
     * @param jsessionId Camera Session ID
     * @param baseApiUrl URL of the Base Video API
     * @param context Callback context
     */
    private synchronized void cameraOn(final String did, final String username,
                                       final String password, final String label,
                                       final String id, final String accountIdNew,
                                       final String jsessionId, final String baseApiUrl,
                                       final CallbackContext context) {
        // Get parent layout of webView
        final FrameLayout layout = (FrameLayout) webView.getView().getParent();

        // Fragment transactions must run on the UI thread, while execute is called on a different
        // thread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Create a fragment transaction to replace the fragment's content
                CameraOverviewFragment fragment = CameraOverviewFragment.newInstance(
                        layout.getId(),
                        did,
                        username,
                        password,
                        label,
                        id,
                        accountIdNew,
                        jsessionId,
                        baseApiUrl);
                FragmentManager fragmentManager = cordova.getActivity().getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Replace removes any fragment already added to this container before showing the
                // new one.
                transaction.replace(layout.getId(), fragment, CameraOverviewFragment.TAG);

                // Add this transaction to the backstack
                // so that this Fragment can be destroyed
                transaction.addToBackStack(CameraOverviewFragment.TAG);
                transaction.commit();
            }
        });

        // Sent at once, before the posted fragment transaction runs, so success here only means
        // the request was queued.
        PluginResult result = new PluginResult(PluginResult.Status.OK, 0);
        context.sendPluginResult(result);
    }

    /**
     * Method to remove (destroy) the CameraOverviewFragment
     */
    private synchronized void cameraOff() {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Destroy Fragment
                cordova.getActivity().getFragmentManager().popBackStackImmediate();
            }
        });
    }

    private synchronized void soundWave(final String cameraDid) {
        // Get parent layout of webView
        final FrameLayout layout = (FrameLayout) webView.getView().getParent();

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Create a fragment transaction to add the soundwave dialog fragment
                VideoDialogFragment fragment = VideoDialogFragment.newInstance(cameraDid, layout.getId(), NorviBex.this);
                FragmentManager fragmentManager = cordova.getActivity().getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Added rather than replaced so the camera overview stays underneath, and kept off
                // the back stack.
                transaction.add(layout.getId(), fragment, VideoDialogFragment.TAG);

                transaction.commit();
            }
        });
    }

    @Override
    public synchronized void onSoundwaveStatusReadyForCordova(String status) {
        // Called by the fragment given NorviBex.this in soundWave; it is answered through the
        // stored context, not a parameter.
        soundWaveEnded(status, mCallbackContext);
    }

    /**
     * Method to remove the soundwave dialog and report its result
     * @param status Soundwave status, null if cancelled
     * @param callbackContext CallbackContext
     */
    private synchronized void soundWaveEnded(final String status, final CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looked up by tag because the dialog was added without a back stack entry, so
                // cameraOff's pop never removes it.
                VideoDialogFragment fragment = (VideoDialogFragment) cordova.getActivity().getFragmentManager().findFragmentByTag(VideoDialogFragment.TAG);
                cordova.getActivity().getFragmentManager().beginTransaction().remove(fragment).commit();

                PluginResult result;
                // A null status is reported to JavaScript as an error with the message "cancel".
                if (status == null) {
                    // The user has likely cancelled this process
                    result = new PluginResult(PluginResult.Status.ERROR, "cancel");
                } else {
                    result = new PluginResult(PluginResult.Status.OK, status);
                }

                callbackContext.sendPluginResult(result);
            }
        });
    }

    /**
     * Method to open another foreground app given the app's package name
     * @param packageName Package name
     * @param context CallbackContext
     */
    private synchronized void openApp(String packageName, CallbackContext context) {
        // Null when the package has no launchable activity or cannot be resolved.
        Intent launchIntent = cordova.getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            cordova.getActivity().startActivity(launchIntent);
            PluginResult result = new PluginResult(PluginResult.Status.OK, "Android application launch intent successful.");
            context.sendPluginResult(result);
        } else {
            // No launch intent was found for this package
            PluginResult errorResult = new PluginResult(PluginResult.Status.ERROR, "Android application launch intent unsuccessful.");
            context.sendPluginResult(errorResult);
        }
    }

    protected void pluginInitialize(CordovaInterface cordova, CordovaWebView webView) {}
}
