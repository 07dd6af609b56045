package android.securenet.com.snvideo.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.securenet.com.snvideo.lib.P2PCameraManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.securenettech.actionsecurity6production.R;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Fragment with ProgressBar that starts soundwave commands and contains handle of soundwave status, errors and delegates
 */
public class VideoDialogProgressFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = VideoDialogProgressFragment.class.getSimpleName();

    private String mQuotedSsid, mPass, mDid, mSsid, mConnectedSsid;

    private int mLayoutId;
    //!< Layout id from VideoDialogFragment (this fragment is inflated above it)
    //!< Due to the fact that cordova callback is set after activity s initialized
    //!< and was set to null for VideoDialogProgressFragment we set it from previous fragment not to send null

    private P2PCameraManager mCameraManager;
    public SoundwaveDelegateImpl mSoundwaveDelegate = new SoundwaveDelegateImpl();

    private boolean mIsScanning = false;

    private ProgressBar mProgressBar;

    private TextView mProgressLabel;

    private LinkedList<ScanResult> mScanResults;
    private WiFiReceiver mReceiver;

    private CordovaSoundwaveCallback mCordovaCallback;

    /**
     * There is one thread, and only the connection timer is scheduled on it. Once shut down, it
     * cannot schedule again, so one instance starts its countdown at most once.
     */
    private final ScheduledExecutorService mExecutorService
            = Executors.newScheduledThreadPool(1);
    private ConnectionTimer mConnTimer;

    @Override
    public void onDetach() {
        // The receiver is registered in initWifiScanConfig during onCreateView, so this pairs with
        // that registration.
        getActivity().unregisterReceiver(mReceiver);
        // closeDialog checks this field, so after detach the close button does nothing.
        mSoundwaveDelegate = null;
        mCameraManager = null;
        mConnTimer = null;
        mScanResults.clear();
        mScanResults = null;
        mReceiver = null;
        mExecutorService.shutdown();
        super.onDetach();
    }

    /**
     * Callback to Cordova that is passed to HelpFragment and further between Cordova-Fragments
     */
    public interface CordovaSoundwaveCallback {
        /**
         * Handle status for sending to Cordova Activity
         *
         * @param status <String> status
         */
        void onSoundwaveStatusReadyForCordova(String status);
    }

    /**
     * Basic SoundwaveDelegate interface that implements all necessary SoundWave statuses
     */
    public interface SoundwaveDelegate {
        /**
         * Called when the soundwave configuration reports success
         */
        void onConfigOKCalled();

        /**
         * Called when the connection timer runs out, to check if Device is inited
         */
        void onCheckStatus();
        /**
         * Complete indicator for task finishing
         */
        void onTaskFinished();

        /**
         * Handler of CordovaCallback
         *
         * @param msg <String> status ("cancel" when the dialog is closed)
         */
        void onSoundwaveComplete(String msg);
    }

    /**
     * Implementation of SoundWaveDelegate
     */
    public class SoundwaveDelegateImpl implements SoundwaveDelegate {

        @Override
        public void onSoundwaveComplete(String msg) {
            Message message = mHandler.obtainMessage();
            message.what = MSG_CORDOVA_STATUS_READY;
            message.obj = msg;
            mHandler.sendMessage(message);
        }

        @Override
        public void onConfigOKCalled() {
            android.util.Log.e(TAG, "onConfigOKCalled");
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_CONFIG_OK;
            msg.obj="ok";
            mHandler.sendMessage(msg);
        }

        @Override
        public void onTaskFinished() {
            android.util.Log.e(TAG, "onTaskFinished; task finished without callback");
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_TASK_DONE;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onCheckStatus() {
            android.util.Log.e(TAG, "onCheckStatus");
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_TASK_DONE;
            msg.obj = "check";
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Countdown run every second; when it reaches zero the executor is stopped and the status check is triggered
     */
    public class ConnectionTimer implements Runnable {

        int count;

        ConnectionTimer(int seconds) {
            count = seconds;
        }

        @Override
        public void run() {
            count--;
            android.util.Log.e(TAG, "count: " + count);
            // The first run happens at once because the initial delay is 0, so 60 gives 59 after
            // the first run and 0 on the 60th, about 59 seconds after setup. Shutting down stops
            // further runs, so the status check fires only once.
            if (count == 0) {
                mExecutorService.shutdown();
                // This runs on the executor thread, so the delegate hands the status to mHandler
                // rather than touching fragments here.
                mSoundwaveDelegate.onCheckStatus();
            }
        }
    }

    /**
     * The values go into fields, not an arguments Bundle, so a fragment recreated by the framework
     * starts with them unset.
     */
    public static VideoDialogProgressFragment newInstance(String quotedSsid, String pass, String did, String ssid, String connectedSsid, int layoutId, CordovaSoundwaveCallback cordovaCallback) {

        VideoDialogProgressFragment f = new VideoDialogProgressFragment();
        f.mQuotedSsid = quotedSsid;
        f.mPass = pass;
        f.mDid = did;
        f.mSsid = ssid;
        f.mLayoutId = layoutId;
        f.mConnectedSsid = connectedSsid;
        f.mCordovaCallback = cordovaCallback;

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.video_dialog_scan_fragment, container, false);

        mProgressBar = view.findViewById(R.id.video_dialog_progress);
        mProgressLabel = view.findViewById(R.id.video_dialog_label);

        mProgressBar.setIndeterminate(true);

        view.findViewById(R.id.video_dialog_close).setOnClickListener(this);

        setup(view);
        return view;
    }

    protected void setup(View view) {

        initWifiScanConfig();


        // The WiFi receiver is registered even without an SSID. The camera manager and the timer
        // exist only when mSsid is non-null.
        if (mSsid != null) {

            mCameraManager = new P2PCameraManager(getActivity().getApplicationContext(), mDid, new Handler());
            mCameraManager.mSoundwaveComplete = false;

            mConnTimer = new ConnectionTimer(60);
            mExecutorService.scheduleAtFixedRate(mConnTimer, 0, 1, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_dialog_close:
                closeDialog();
        }

    }

    private void closeDialog() {

        // The fragment is removed first, then "cancel" goes through the handler, which tells
        // Cordova even when that removal has run by then.
        if (mSoundwaveDelegate != null) {
            getFragmentManager().beginTransaction().remove(VideoDialogProgressFragment.this).commit();
            mSoundwaveDelegate.onSoundwaveComplete("cancel");
        }

    }

    private void initWifiScanConfig() {
        //setup Wifi receiver
        mReceiver = new WiFiReceiver();
        IntentFilter scanFilter = new IntentFilter();
        scanFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        getActivity().registerReceiver(mReceiver, scanFilter);
        mScanResults = new LinkedList<>();


        // This starts only one scan at a time. WiFiReceiver clears the flag when results arrive.
        if (!mIsScanning) {
            mIsScanning = true;
            WifiManager wifiMgr = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiMgr.startScan();
        }
    }




    public class WiFiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // This runs for every scan-results broadcast while registered, so the soundwave setup
            // below may be started more than once.
            mIsScanning = false;
            final WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> results = wifiMgr.getScanResults();

            // The shared list is replaced, not appended to, so determineMode sees only the latest
            // scan.
            mScanResults.clear();
            mScanResults.addAll(results);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // No camera manager, when the fragment has no SSID or was detached since the
                    // broadcast came, means no soundwave to start.
                    if (mCameraManager == null)
                        return;
                    // The mode is determined from the scan results before the soundwave is
                    // initialised with the same SSID.
                    mCameraManager.determineMode(mSsid, mScanResults);
                    mCameraManager.initSoundwave(mSsid, mPass, mDid, mSoundwaveDelegate);
                }
            });

        }
    }


    private void showHelpFragment() {
        VideoHelpFragment fHelp = (VideoHelpFragment) getFragmentManager().findFragmentByTag(VideoHelpFragment.TAG);
        if (fHelp == null) {
            fHelp = VideoHelpFragment.newInstance(mDid, mLayoutId, mCordovaCallback);
            getFragmentManager().beginTransaction().replace(mLayoutId, fHelp, VideoHelpFragment.TAG).commit();
        }
    }


    /**
     * Handler used to react to task statuses and send them to Cordova Activity, interact with Fragments
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_STATUS:
                    try {
                        getFragmentManager().beginTransaction().remove(VideoDialogProgressFragment.this).commit();
                        mCordovaCallback.onSoundwaveStatusReadyForCordova(((String) msg.obj));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_CORDOVA_STATUS_READY:
                    // Cordova is told first: closeDialog's removal may already have detached this
                    // fragment, and then the removal here throws.
                    try {
                        mCordovaCallback.onSoundwaveStatusReadyForCordova(((String) msg.obj));
                        getFragmentManager().beginTransaction().remove(VideoDialogProgressFragment.this).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_CONFIG_OK:
                    try {
                        getFragmentManager().beginTransaction().remove(VideoDialogProgressFragment.this).commit();
                        mCordovaCallback.onSoundwaveStatusReadyForCordova(((String) msg.obj));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Both onTaskFinished and onCheckStatus end here, and "check" is always reported,
                // whatever msg.obj holds.
                case MSG_TASK_DONE:
                    // Each branch removes this fragment before reporting. A null callback or a
                    // failed commit is caught and printed instead of propagating.
                    try {
                        getFragmentManager().beginTransaction().remove(VideoDialogProgressFragment.this).commit();
                        mCordovaCallback.onSoundwaveStatusReadyForCordova("check");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    };

    /**
     * These are the distinct what codes that handleMessage switches on.
     */
    public static final int MSG_CHECK_STATUS = 68;
    public static final int MSG_CORDOVA_STATUS_READY = 102;
    public static final int MSG_CONFIG_OK = 51;
    public static final int MSG_TASK_DONE = 85;



    /**
     * HelpFragment with "Try again" button that goes back to VideoDialogFragment
     */
    public static class VideoHelpFragment extends Fragment implements View.OnClickListener {

        /**
         * This matches the tag used with findFragmentByTag in showHelpFragment, so an existing
         * help fragment is reused rather than added twice.
         */
        public static final String TAG = "VideoDialogProgressFragment$VideoHelpFragment";

        String mDid;
        int mLayoutId;
        //!< Layout id from VideoDialogFragment (this fragment is inflated in case of broadcast timeout or errors)
        //!< Due to the fact that cordova callback is set after activity s initialized
        //!< and was set to null for VideoHelpFragment we set it from previous fragment not to send null
        CordovaSoundwaveCallback mCordovaCallback;

        private void replaceFragment(Fragment fragment, String tag) {
            getFragmentManager().beginTransaction().replace(mLayoutId, fragment, tag).commit();
        }

        public static VideoHelpFragment newInstance(String did, int layoutId, CordovaSoundwaveCallback cordovaCallback) {

            VideoHelpFragment f = new VideoHelpFragment();

            f.mDid = did;
            f.mLayoutId = layoutId;
            f.mCordovaCallback = cordovaCallback;

            return f;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.video_help_fragment, container, false);

            view.findViewById(R.id.video_dialog_close).setOnClickListener(this);
            view.findViewById(R.id.video_dialog_try_again).setOnClickListener(this);

            return view;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.video_dialog_close:
                    // Without a callback, close does nothing, so no null status is sent to
                    // Cordova.
                    if (mCordovaCallback != null) {
                        getFragmentManager().beginTransaction().remove(VideoHelpFragment.this).commit();
                        mCordovaCallback.onSoundwaveStatusReadyForCordova("cancel");
                    }
                    break;
                case R.id.video_dialog_try_again:
                    // If a dialog fragment with this tag still exists, removing the help fragment
                    // is enough to go back to it. Otherwise, a new one replaces the help fragment
                    // in mLayoutId.
                    VideoDialogFragment fDialog = ((VideoDialogFragment) getFragmentManager().findFragmentByTag(VideoDialogFragment.TAG));
                    if (fDialog == null) {
                        fDialog = VideoDialogFragment.newInstance(mDid, mLayoutId, mCordovaCallback);
                        replaceFragment(fDialog, VideoDialogFragment.TAG);
                    } else {
                        getFragmentManager().beginTransaction().remove(VideoHelpFragment.this).commit();
                    }

                    break;

            }
        }
    }

}
