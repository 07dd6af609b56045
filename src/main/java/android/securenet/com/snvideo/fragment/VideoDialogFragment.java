/*
 * Collects a Wi-Fi SSID and password and passes them on to a VideoDialogProgressFragment, which it
 * adds to a container view given at creation. newInstance puts the device DID and the container id
 * in the arguments and keeps the Cordova callback in a field. onCreateView reads those arguments
 * back, wires the two buttons and pre-fills the SSID through setup. Play sound checks both fields,
 * wraps the SSID in quotes and replaces any progress fragment already there with a fresh one.
 * Close reports "cancel" to the callback and pops the back stack.
 */
package android.securenet.com.snvideo.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.securenet.com.snvideo.utils.CommonUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.securenettech.actionsecurity6production.R;

public class VideoDialogFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "VideoDialogFragment";

    /**
     * Request code for the coarse location request in setup; since
     * ActivityCompat.requestPermissions targets the activity, the answer goes to the activity.
     */
    public static final int REQ_CODE_SCAN = 170;

    public static final String ARG_KEY_DID = "arg_key_did";
    public static final String ARG_RES_ID = "arg_res_id";

    private EditText mSsid;
    private EditText mPassword;
    private Button mPlaySound;

    private String mSsidStr;

    private String mDid;
    /**
     * Id of the container view the progress fragment is added into.
     */
    private int mLayoutId;

    private VideoDialogProgressFragment.CordovaSoundwaveCallback mCordovaCallback;

    public static VideoDialogFragment newInstance(final String did, final int layoutId,
                                                  final VideoDialogProgressFragment.CordovaSoundwaveCallback cordovaCallback) {
        final VideoDialogFragment f = new VideoDialogFragment();

        // The DID and the container go in the arguments, which the framework hands back to a
        // fragment it recreates; the callback can't be kept that way.
        final Bundle args = new Bundle();
        args.putString(ARG_KEY_DID, did);
        args.putInt(ARG_RES_ID, layoutId);
        f.setArguments(args);
        f.mCordovaCallback = cordovaCallback;

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.video_dialog_fragment, container, false);

        mDid = getArguments().getString(ARG_KEY_DID);
        mLayoutId = getArguments().getInt(ARG_RES_ID);

        mSsid = v.findViewById(R.id.video_dialog_ssid);
        mPassword = v.findViewById(R.id.video_dialog_pass);
        mPlaySound = v.findViewById(R.id.video_dialog_play_sound);

        mPlaySound.setOnClickListener(this);

        final View btnClose = v.findViewById(R.id.video_dialog_close);
        btnClose.setOnClickListener(this);

        setup(v);

        return v;
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.video_dialog_close) {
            // The callback is null after onDetach and in a fragment the framework recreated, since
            // it is never stored in the arguments.
            if (mCordovaCallback != null) {
                mCordovaCallback.onSoundwaveStatusReadyForCordova("cancel");
            }
            try {
                getFragmentManager().popBackStackImmediate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (id == R.id.video_dialog_play_sound) {
            onDialogPlaySoundClicked();
        }
    }

    @Override
    public void onDetach() {
        // Cleared so a detached fragment can't report to the callback.
        mCordovaCallback = null;
        super.onDetach();
    }

    protected void setup(final View rootView) {
        mSsidStr = CommonUtils.getWiFiSsid(getActivity().getApplicationContext());

        // Quote characters are stripped from the detected SSID; a value containing "unknown ssid"
        // in any letter case leaves the field blank, and a null SSID leaves the field as it is.
        if (mSsidStr != null) {
            if (mSsidStr.toLowerCase().contains("unknown ssid") ){
                mSsid.setText("");
            } else {
                mSsid.setText(mSsidStr.replace("\"", ""));
            }
        }

        // Coarse location is requested when it is missing; the answer isn't handled in this
        // fragment.
        if (!CommonUtils.hasPermission(getActivity().getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(getActivity(), new String[] {
                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    REQ_CODE_SCAN);
        }
    }

    public void onDialogPlaySoundClicked() {
        hideKeyboard();

        String ssid;
        String password;

        // An empty SSID or password is only logged, and no progress fragment is created.
        if (TextUtils.isEmpty(mSsid.getText())) {
            Log.e(TAG, "SSID Text is empty");
            return;
        }
        if (TextUtils.isEmpty(mPassword.getText())) {
            Log.e(TAG, "password is empty");
            return;
        }

        // The typed SSID is wrapped in double quotes, so Home becomes "Home"; the unquoted text
        // and the detected SSID are passed on as well.
        ssid = String.format("%c%s%c", '"', mSsid.getText().toString(), '"');
        password = mPassword.getText().toString();

        // Looked up by tag, so at most one progress fragment sits in the container at a time.
        VideoDialogProgressFragment dpf = (VideoDialogProgressFragment) getFragmentManager().findFragmentByTag(VideoDialogProgressFragment.TAG);

        if (dpf == null) {
            //Not found make a new one.
            dpf = VideoDialogProgressFragment.newInstance(ssid, password, mDid,
                    mSsid.getText().toString(), mSsidStr, mLayoutId, mCordovaCallback);
            getFragmentManager().beginTransaction().add(mLayoutId, dpf, VideoDialogProgressFragment.TAG).commit();
        } else {
            //Found a progress fragment.. cycle it with fresh data.
            getFragmentManager().beginTransaction().remove(dpf).commit();
            dpf = VideoDialogProgressFragment.newInstance(ssid, password, mDid,
                    mSsid.getText().toString(), mSsidStr, mLayoutId, mCordovaCallback);
            getFragmentManager().beginTransaction().add(mLayoutId, dpf, VideoDialogProgressFragment.TAG).commit();
        }
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to use, and the keyboard is left as it is.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
