/*
 * Shows one P2P camera: a live feed with a date bar on top and a two-tab pager of constant and
 * event recordings below. It switches to a full-screen landscape container for live view and
 * playback. onCreate reads the arguments, builds the P2PCameraManager with a message handler and
 * starts CallbackService; onCreateView connects only when the device ID contains "snp" and
 * otherwise shows the events tab alone in portrait. onConnect starts video and requests version,
 * date-time and the day's recordings, whose replies return through the listener callbacks, while
 * messages posted to the handler are rebroadcast to the tab fragments through mObservable.
 * Constant recordings replay through the camera object tracked by mCurrentItem, event recordings
 * through a MediaPlayer, and onBackClicked or onLiveClicked return to live until onDetach tears
 * everything down.
 */
package android.securenet.com.snvideo.fragment;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.securenet.com.snvideo.data.ConstantRemoteRecording;
import android.securenet.com.snvideo.data.EventArchiveRecording;
import android.securenet.com.snvideo.data.HttpUtil;
import android.securenet.com.snvideo.lib.P2PCameraManager;
import android.securenet.com.snvideo.view.CameraContainerLand;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Constraints;
import androidx.core.content.ContextCompat;
import androidx.legacy.app.ActivityCompat;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.TouchedView;
import com.google.android.material.tabs.TabLayout;
import com.p2p.MSG_GET_DATETIME_RESP;
import com.p2p.MSG_GET_DEVICE_VERSION_RESP;
import com.securenettech.actionsecurity6production.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Observable;

/**
 * Fragment that shows the main camera feed (top)
 * and date bar, as well as the event/constant
 * recordings (bottom)
 */
public class CameraOverviewFragment extends Fragment
        implements View.OnClickListener,
        CameraContainerLand.CameraContainerDelegate,
        P2PCameraManager.OnMessageReceivedListener,
        VideoItemDelegate,
        SurfaceHolder.Callback,
        CalendarDialogFragment.OnDateChosenListener,
        CamObj.OnGetDateTimeReceivedListener,
        CamObj.OnVersionInfoReceivedListener
{

    public static final String TAG = "CameraOverviewFragment";

    /**
     * Bundle keys written by newInstance and read back in onCreate; the values under ARG_KEY_JID
     * and ARG_KEY_BASE_URI end up in static HttpUtil fields rather than in instance fields.
     */
    public static final String ARG_KEY_DID = "arg_key_did";
    public static final String ARG_KEY_USER = "arg_key_user";
    public static final String ARG_KEY_PWD = "arg_key_pwd";
    public static final String ARG_KEY_LABEL = "arg_key_label";
    public static final String ARG_KEY_ID = "arg_key_id";
    public static final String ARG_KEY_JID = "arg_key_jid";
    public static final String ARG_KEY_BASE_URI = "arg_key_base_uri";
    public static final String ARG_RES_ID = "arg_res_id";
    public static final String ARG_ACC_ID_NEW ="arg_acc_id_new";

    /**
     * Handler message codes: MSG_EMPTY and MSG_LIST become fixed observer values, while
     * MSG_EVENT_FILTERED forwards its msg.obj to the observers unchanged.
     */
    public static final int MSG_EMPTY = 4919;
    public static final int MSG_LIST = 4920;
    public static final int MSG_EVENT_FILTERED = 4922;
    /*
     * UI components
     */
    private ViewPager mViewPager;
    /**
     * Landscape overlay inflated in onCreateView and added on top of the root; its TouchedView and
     * SurfaceView carry live video, camera-side playback and MediaPlayer output.
     */
    private CameraContainerLand mCamContainer;
    /**
     * Portrait live view; it is attached to the camera object in onCreateView only for "snp"
     * devices.
     */
    private TouchedView mTouchedView;
    private RelativeLayout mDateCont;
    private RelativeLayout mCamFeed;
    private TextView mTextViewDate;
    private TextView mTextViewLocation;
    private DatePickerDialog mDateDialog;
    private TabLayout mTabLayout;
    private ProgressBar mProgressBar;
    /*
     * Manager for camera connection, playback, etc.
     */
    private P2PCameraManager mCameraManager;
    /**
     * Device ID; its lowercase form is checked for "snp" in several methods to choose between the
     * live-camera path and the events-only path, so it must be non-null by onCreateView.
     */
    private String mDid;
    private String mAccountIdNew;
    private String mUser;
    private String mPwd;
    private String mLabel;
    /**
     * Passed to P2PCameraManager in onCreate and to EventCameraTabFragment when the events page is
     * built.
     */
    private String mId;
    /**
     * Cleared in onDetach so the running TimeUpdateTask stops rescheduling itself at its next
     * tick.
     */
    private boolean mTimeEnabled = true;
    /**
     * The clock task currently posted; kept so a later date-time reply can cancel it before
     * posting a replacement.
     */
    private TimeUpdateTask mTimeUpdateTask;

    /*
     * Observable and notifier for communication between
     * this class and its children
     */
    private P2PObservable mObservable = new P2PObservable();

    /**
     * Observable.setChanged is protected; overriding it in this nested class lets the outer
     * fragment call it, and notifyObservers delivers nothing unless setChanged came first, which
     * is why every notify in this class is preceded by it.
     */
    private class P2PObservable extends Observable
    {
        @Override
        protected synchronized void setChanged()
        {
            super.setChanged();
        }
    }

    /**
     * Host container resource id not to be confused with inner container ids.
     * Used for adding onto backstack
     */
    private int mParentResId;
    /**
     * Requested orientation captured in onCreate, before this fragment forces portrait or
     * landscape, and restored in onDetach.
     */
    private int mOriginalOrientation;

    /*
     * Adapter to handle child fragments
     */
    private FragmentAdapter mFragmentAdapter;

    /**
     * Two pages: index 0 holds constant recordings, index 1 events; the adapter maps any index
     * other than 0 to events.
     */
    private static final int TAB_COUNT = 2;
    /**
     * Static, so shared by every instance; filled from string resources in each onCreate before
     * the adapter reads it in getPageTitle.
     */
    private static final String [] mTabTitles = new String[TAB_COUNT];

    /**
     * Constant recording currently being played back
     */
    private ConstantRemoteRecording mCurrentItem;

    /**
     * Current time of the playback
     */
    private int mCurrentTime;

    /**
     * Media player used for event recording playback
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Tracks two-way talk so checkOrientation can stop it when the screen returns to portrait; set
     * by onMicrophoneClicked and cleared by checkOrientation.
     */
    private boolean mMicEnabled;

    /*
     * Create a new Instance to handle a single camera
     */
    public static CameraOverviewFragment newInstance(int parentResId, String did, String user, String pwd, String label, String id, final String accountIdNew, String jsessionId, String baseUri) {
        // Arguments go into a Bundle rather than fields so the framework can recreate the fragment
        // with the same values; onCreate unpacks them.
        CameraOverviewFragment fragment = new CameraOverviewFragment();

        Bundle args = new Bundle();
        args.putString(ARG_KEY_DID, did);
        args.putString(ARG_KEY_USER, user);
        args.putString(ARG_KEY_PWD, pwd);
        args.putString(ARG_KEY_LABEL, label);
        args.putString(ARG_KEY_ID,id);
        args.putString(ARG_KEY_JID, jsessionId);
        args.putString(ARG_ACC_ID_NEW, accountIdNew);
        args.putString(ARG_KEY_BASE_URI, baseUri);
        args.putInt(ARG_RES_ID, parentResId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set the debug post URL handed to the camera manager
     * @param url
     */
    public void setDebugPostURL(String url) {
        // The value is static and read only in onCreate, so it must be set before the fragment is
        // created, and it then applies to every later instance too.
        DEBUG_POST_URL = url;
    }

    private static String DEBUG_POST_URL = null;

    /**
     * Dispatches camera manager messages to the observing child fragments
     */
    private Handler mHandler = new Handler() {
        // Each case calls setChanged before notifyObservers, since an unchanged Observable
        // notifies nobody; the tab fragments that FragmentAdapter subscribed receive the value.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_EMPTY:
                    mObservable.setChanged();
                    mObservable.notifyObservers(ConstantCameraTabFragment.OBSERVER_VALUE_EMPTY);
                    break;
                case MSG_LIST:
                    mObservable.setChanged();
                    mObservable.notifyObservers(ConstantCameraTabFragment.OBSERVER_VALUE_LIST_ITEMS);
                    break;
                case MSG_EVENT_FILTERED:
                    mObservable.setChanged();
                    // The message object is forwarded unchanged, so observers receive exactly the
                    // object attached to the message.
                    mObservable.notifyObservers(msg.obj);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Titles go into the shared static array before onCreateView builds the adapter that reads
        // them.
        mTabTitles[0] = getString(R.string.constant);
        mTabTitles[1] = getString(R.string.events);

        Bundle arguments =  getArguments();
        // Saved before onCreateView or playback may lock the screen, so onDetach can restore what
        // the activity had requested.
        mOriginalOrientation = getActivity().getRequestedOrientation();
        if (arguments != null)
        {
            mDid = arguments.getString(ARG_KEY_DID);
            mUser = arguments.getString(ARG_KEY_USER);
            mPwd = arguments.getString(ARG_KEY_PWD);
            mLabel = arguments.getString(ARG_KEY_LABEL);
            mId = arguments.getString(ARG_KEY_ID);
            mAccountIdNew = arguments.getString(ARG_ACC_ID_NEW);
            mParentResId = arguments.getInt(ARG_RES_ID);

            // Static globals: the JSESSIONID cookie in onEventVideoPlayback reads J_SESSION_ID,
            // and because each onCreate overwrites both fields, the most recently created
            // fragment's values are the ones in effect.
            HttpUtil.BASE_URI = arguments.getString(ARG_KEY_BASE_URI);
            HttpUtil.J_SESSION_ID = arguments.getString(ARG_KEY_JID);
        }

        // The manager receives the dispatching handler defined above at this point, before the
        // field is reassigned further down.
        mCameraManager = new P2PCameraManager(getActivity(), mId, mHandler);
        if (DEBUG_POST_URL != null)
            mCameraManager.setDebugPostURL(DEBUG_POST_URL);

        // Begin listening before attempting connection
        Intent intent = new Intent();
        intent.setClass(getActivity(), CallbackService.class);
        getActivity().startService(intent);
        // Both CallbackService hooks point at this fragment's manager; onDetach sets them back to
        // null.
        CallbackService.setLANSearchInterface(mCameraManager);
        CallbackService.setEventInterface(mCameraManager);

        mCameraManager.setRecordListener(this);
        // After this reassignment the field holds a plain Handler, which the clock task is posted
        // to; the manager keeps the dispatching instance it was given above.
        mHandler = new Handler();
        // Only permissions not yet granted are collected, then requested together with request
        // code 1; if all three are granted no dialog appears.
        ArrayList<String> perms = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            perms.add(Manifest.permission.RECORD_AUDIO);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!perms.isEmpty()) {
            String[] strArray = perms.toArray(new String[0]);
            for (int i = 0; i < strArray.length; i++) {
                Log.e(TAG,"The item of permission array "+strArray[i]);
            }
            ActivityCompat.requestPermissions(getActivity(), strArray, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent,
                             Bundle savedInstanceState)
    {
        // Inflates through an AppCompat-themed context, which the Material TabLayout in this
        // layout requires regardless of the host activity's theme.
        ContextThemeWrapper cw = new ContextThemeWrapper(
                getActivity() ,
                androidx.appcompat.R.style.Theme_AppCompat
        );
        View root = LayoutInflater.from(cw).inflate(R.layout.cam_overview_fragment_layout,
                parent, false);

        mViewPager              = root.findViewById(R.id.cam_overview_viewpager);
        mTextViewDate           = root.findViewById(R.id.cam_overview_date);
        mTextViewLocation       = root.findViewById(R.id.cam_overview_location);
        mTouchedView            = root.findViewById(R.id.cam_overview_camera_feed);
        mTabLayout              = root.findViewById(R.id.cam_overview_tab_layout);
        mProgressBar            = root.findViewById(R.id.cam_overview_progress);

        // Uses the child fragment manager so the tab fragments belong to this fragment and are
        // managed with it.
        mFragmentAdapter = new FragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mFragmentAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // Only device IDs containing "snp", in any case, connect here and get a working calendar
        // button; others never call connect in this method.
        if (mDid.toLowerCase().contains("snp"))
        {
            // Set up click listener for calendar button

            // Connect to camera and play live feed in TouchedView
            View calendarButton = root.findViewById(R.id.cam_overview_calendar_button);
            calendarButton.setOnClickListener(this);

            // Success is reported later through onConnect, which hides the spinner and shows the
            // live view; until then the feed stays invisible.
            mCameraManager.connect(mDid, mUser, mPwd, mLabel);
            mTouchedView.attachCamera(mCameraManager.mCamObjs[0]);
            mProgressBar.setVisibility(View.VISIBLE);
            mTouchedView.setVisibility(View.INVISIBLE);
        }
        else
        {
            View calendarButton = root.findViewById(R.id.cam_overview_calendar_button);
            calendarButton.setVisibility(View.GONE);
        }

        mDateCont = root.findViewById(R.id.cam_overview_date_cont);
        mCamFeed = root.findViewById(R.id.cam_overview_camera_feed_cont);
        // Inflated with the fragment's own inflater and added to root below, so it overlays the
        // portrait layout; checkOrientation decides which of the two is visible.
        mCamContainer = (CameraContainerLand) inflater.inflate(R.layout.cam_container_land,
                parent, false);
        // The portrait TouchedView and this container's view draw the same camera object, so
        // either can show the feed when checkOrientation toggles between them.
        mCamContainer.getTouchedView().attachCamera(mCameraManager.mCamObjs[0]);
        mCamContainer.setLabel(mLabel);
        mCamContainer.setDelegate(this);
        // Registers this fragment for the date-time and version replies that onConnect asks for.
        mCameraManager.mCamObjs[0].addDateTimeListener(this);
        mCameraManager.mCamObjs[0].setVersionListener(this);

        ((ViewGroup) root).addView(mCamContainer);

        // Timestamp updates from the camera object go to the container rather than directly to
        // this fragment.
        mCameraManager.mCamObjs[0].setTimestampListener(mCamContainer);

        int orientation = getResources().getConfiguration().orientation;
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Must run after mDateCont and the other views are looked up, since it sets their
        // visibility and would otherwise hit null fields.
        checkOrientation(landscape);

        // Lets surfaceCreated and surfaceDestroyed attach and detach the event MediaPlayer's
        // display as the container's surface comes and goes.
        mCamContainer.getSurfaceView().getHolder().addCallback(this);


        // Static call made for every device type, after the camera object's listeners are
        // registered.
        CamObj.startSearchInLAN();



        /*----------------------Non-SNP devices: hide live feed, show events only-------*/
        if(!(mDid.toLowerCase().contains("snp"))){
            // Events-only layout: the live feed and date bar are hidden, the constant tab's view
            // is removed from the tab strip, the pager jumps to the events page and the screen is
            // held in portrait.
            mCamContainer.hideOptions();
            mCamFeed.setVisibility(View.INVISIBLE);
            mDateCont.setVisibility(View.INVISIBLE);
            ViewGroup slidingTabs = (ViewGroup) mTabLayout.getChildAt(0);
            View tabView = slidingTabs.getChildAt(0);
            tabView.setVisibility(View.GONE);
            mViewPager.setCurrentItem(1);
            Constraints.LayoutParams params = new Constraints.LayoutParams(3,3);
            params.setMargins(0,355,0,0);
            mTabLayout.setLayoutParams(params);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        return root;
    }

    /**
     * Clean up all references to anything camera related
     */
    @Override
    public void onDetach()
    {
        // Teardown order: stop the clock, detach both views, stop audio and video and disconnect,
        // then drop the listeners, the MediaPlayer and the service hooks before nulling the
        // manager.
        super.onDetach();
        mTimeEnabled = false;

        mTouchedView.deattachCamera();
        mCamContainer.getTouchedView().deattachCamera();
        mCameraManager.mCamObjs[0].stopAudio();
        mCameraManager.mCamObjs[0].stopVideo();
        mCameraManager.mCamObjs[0].disconnectDev();

        mCameraManager.setRecordListener(null); // Clean this up

        mCameraManager.mCamObjs[0].clearDateListeners();

        // The event player and the service's hold on the manager go with the fragment.
        resetMediaPlayer();
        CallbackService.setLANSearchInterface(null);
        CallbackService.setEventInterface(null);

        // From here until a new onCreate the manager field is null.
        mCameraManager = null;

        mViewPager = null;

        // Puts back the orientation saved in onCreate, undoing any portrait or landscape lock this
        // fragment set.
        getActivity().setRequestedOrientation(mOriginalOrientation);
    }

    /**
     * Set by onPause only if live video was running, so onResume restarts video only in that case
     * and then clears the flag.
     */
    private boolean mVideoWasPlaying = false;

    @Override
    public void onPause()
    {
        super.onPause();
        if (mCameraManager.mCamObjs[0].isStartVideo())
        {
            mCameraManager.mCamObjs[0].stopVideo();
            mVideoWasPlaying = true;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mVideoWasPlaying)
        {
            mCameraManager.mCamObjs[0].startVideo();
            mVideoWasPlaying = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Applies the same visibility switch as at creation, for the new orientation.
        checkOrientation(landscape);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            // Only the calendar button is registered with this listener, and only for "snp"
            // devices.
            case R.id.cam_overview_calendar_button:

                // Show calendar
                showCalendarFragment();

                break;
        }
    }

    @Override
    public void onGetDateTimeReceived(MSG_GET_DATETIME_RESP response)
    {
        // Request constant recordings from the device's current day
        Calendar calendar = Calendar.getInstance();
        // The reply is treated as seconds since the epoch; the long literal keeps the
        // multiplication in 64-bit arithmetic, so 1.7 billion seconds becomes 1.7 trillion
        // milliseconds without int overflow.
        Date timeNow = new Date(response.getnSecToNow() * 1000L);
        calendar.setTime(timeNow);

        // The device's instant is read in the phone's default time zone; Calendar months are
        // zero-based, hence the plus one.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String monthStr = String.format(Locale.getDefault(), "%02d", month);
        String dayStr = String.format(Locale.getDefault(), "%02d", day);

        // String concatenation, not addition: the year followed by two-digit month and day, so
        // month 7 and day 4 give year + "07" + "04", an eight-digit yyyymmdd value parsed for the
        // query.
        String start = year + monthStr + dayStr;
        mCameraManager.mCamObjs[0].getRemote_rec_file_by_yyyymmdd(Integer.parseInt(start), 3, 1, 1000);

        // Cancels the earlier clock so only one task adds a second each second.
        if (mTimeUpdateTask != null)
            mHandler.removeCallbacks(mTimeUpdateTask);

        // The clock restarts from the device's reported time; the first run adds one second before
        // displaying.
        mTimeUpdateTask = new TimeUpdateTask(timeNow);

        mHandler.post(mTimeUpdateTask);
    }

    /**
     * Runnable that updates the timestamp every second
     */
    private class TimeUpdateTask implements Runnable {

        /**
         * Private Calendar advanced locally; the display is not re-read from the device until
         * another date-time reply replaces this task.
         */
        Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat formatter;
        public TimeUpdateTask(Date timeNow) {
            calendar.setTime(timeNow);
            formatter = new SimpleDateFormat("EEEE, MMMM d, y, h:mm:ss a", Locale.getDefault());
        }

        @Override
        public void run() {
            // Once mTimeEnabled is false the task neither updates the text nor reposts, so the
            // chain ends.
            if (mTimeEnabled) {
                calendar.add(Calendar.SECOND, 1);
                String formatted = formatter.format(calendar.getTime());
                mTextViewDate.setText(formatted);
                // Reposting itself on mHandler with a 1000 ms delay keeps the clock ticking.
                mHandler.postDelayed(TimeUpdateTask.this, 1000);
            }
        }
    }

    @Override
    public void onConstantVideoPlayback(ConstantRemoteRecording recording)
    {
        // Live video is stopped before camera-side playback of the recording starts.
        mCameraManager.mCamObjs[0].stopVideo();
        mCameraManager.mCamObjs[0].stopVideo();
        // Playback is shown only in the landscape container, so the screen is forced to landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.getDefault());

        // Milliseconds between end and start, narrowed to int and then divided: a two-minute
        // recording gives 120000 / 1000 = 120 seconds for the container's length.
        int diffInSeconds = (int) (recording.getEndTime().getTime() -
                recording.getStartTime().getTime()) / 1000;

        String startTime = formatter.format(recording.getStartTime());

        String endTime = formatter.format(recording.getEndTime());

        mCamContainer.setStartTime(startTime);
        mCamContainer.setEndTime(endTime);
        mCamContainer.setLength(diffInSeconds);
        mCamContainer.setPlaybackModeEnabled(true);
        String path = recording.getFilePath();
        // Starts at offset 0; seeking and resuming later reuse the file path of the item kept in
        // mCurrentItem.
        mCameraManager.mCamObjs[0].startPlayback(0, 0, path);
        mCamContainer.resetSeekBar();
        // Kept for seek and pause or resume, and for stopPlayback when leaving playback.
        mCurrentItem = recording;
    }



    @Override
    public void onEventVideoPlayback(EventArchiveRecording recording)
    {

        /* Set up data source for the media player and play it */

        if (mDid.toLowerCase().contains("snp")) {

            try {
                setupMediaPlayer();
                // An empty mItems list throws here and is caught below like any other setup
                // failure; the method still switches to landscape playback.
                Uri uri = Uri.parse(recording.mItems.get(0));
                LinkedHashMap<String, String> headers = new LinkedHashMap<>();
                headers.put("Cookie", "JSESSIONID=" + HttpUtil.J_SESSION_ID + "\r\n");

                // The JSESSIONID taken from the fragment arguments in onCreate is sent as a Cookie
                // header with this request.
                mMediaPlayer.setDataSource(getActivity(), uri, headers);
                try {
                    // prepare is synchronous and waits until the stream is ready; failures are
                    // only logged.
                    mMediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // View.post runs the container update on the UI thread after the current work, once
            // the landscape request has been issued.
            mCamContainer.post(new Runnable() {
                public void run() {
                    mCamContainer.setPlaybackModeEnabled(true, true);
                    mCamContainer.resetSeekBar();
                }
            });
        }

        if (mDid.toLowerCase().contains("snp") == false) {
            try {
                setupMediaPlayer();
                Uri uri = Uri.parse(recording.mItems.get(0));
                LinkedHashMap<String, String> headers = new LinkedHashMap<>();
                headers.put("Cookie", "JSESSIONID=" + HttpUtil.J_SESSION_ID + "\r\n");

                mMediaPlayer.setDataSource(getActivity(), uri, headers);
                try {
                    mMediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mCamContainer.post(new Runnable() {
                public void run() {
                    mCamContainer.setPlaybackModeEnabled(true, true);
                    mCamContainer.resetSeekBar();
                }
            });
        }
    }

    private void showCalendarFragment()
    {
        CalendarDialogFragment dialogFragment;
        
        // The visible tab picks the dialog: page 0 gets a plain picker, the events page also gets
        // the manager's event recordings; the choice comes back through onDateChosen.
        if (mViewPager.getCurrentItem() == 0)
            dialogFragment = CalendarDialogFragment.newInstance(this);
        else
            dialogFragment = CalendarDialogFragment.newInstance(this, mCameraManager.getEventRecordings());

        dialogFragment.show(getFragmentManager(), CalendarDialogFragment.TAG);
    }

    /**
     * Upon connecting, request camera info and today's recordings
     */
    @Override
    public void onConnect()
    {
        // Uses the phone's date for the first query; the date-time reply handled in
        // onGetDateTimeReceived later repeats the query with the device's own date.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String monthStr = String.format(Locale.getDefault(), "%02d", month);
        String dayStr = String.format(Locale.getDefault(), "%02d", day);

        // Connection succeeded, so the spinner shown in onCreateView gives way to the live view.
        mProgressBar.setVisibility(View.INVISIBLE);
        mTouchedView.setVisibility(View.VISIBLE);
        mCameraManager.mCamObjs[0].startVideo();
        mCameraManager.mCamObjs[0].getCameraParam();
        // Replies arrive in onVersionInfoReceived and onGetDateTimeReceived.
        mCameraManager.mCamObjs[0].getVersionInfo();
        mCameraManager.mCamObjs[0].getDateTime();
        String start = year + monthStr + dayStr;
        mCameraManager.mCamObjs[0].getRemote_rec_file_by_yyyymmdd(Integer.parseInt(start), 3, 1, 1000);
    }

    @Override
    public void onConnectError()
    {

    }

    @Override
    public void onDateChosen(int year, int monthOfYear, int dayOfMonth,
                             int hourOfDay, int minute)
    {
        // The dialog reference is dropped once a date arrives.
        mDateDialog = null;
        
        // The visible tab decides what the date means: the constants page re-queries the device,
        // the events page filters events already held by the manager.
        if (mViewPager.getCurrentItem() == 0) // Constants
        {
            mCameraManager.clearConstantRecordingList();
            // monthOfYear is zero-based as in Calendar, so it goes into Calendar.MONTH directly
            // and is shifted by one only for the yyyymmdd string.
            String monthStr = String.format(Locale.getDefault(), "%02d", monthOfYear + 1);
            String dayStr = String.format(Locale.getDefault(), "%02d", dayOfMonth);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);

            // Only the fields down to minute are set, so seconds and milliseconds in the filter
            // keep the values of the moment getInstance was called.
            mCameraManager.setConstantRecTimeFilter(calendar.getTime());
            mObservable.setChanged();
            // Observers are told about the cleared list before the new query is sent.
            mObservable.notifyObservers(new P2PCameraManager.ObserverMessage(true, false));

            String start = year + monthStr + dayStr;
            mCameraManager.mCamObjs[0].getRemote_rec_file_by_yyyymmdd(Integer.parseInt(start), 3, 1, 1000);
            
        } 
        else // Events
        {
            mCameraManager.filterEventRecordings(year, monthOfYear, dayOfMonth, hourOfDay, minute);
        }

    }

    @Override
    public void onVideoBack()
    {

    }

    @Override
    public void onVideoForward()
    {

    }

    @Override
    public void onVideoItemsFiltered()
    {

    }

    @Override
    public void onVersionInfoReceived(final MSG_GET_DEVICE_VERSION_RESP response)
    {
        // View.post moves the button setup to the UI thread whatever thread delivered the reply.
        mCamContainer.post(new Runnable() {
            @Override
            public void run() {
                mCamContainer.configureButtons(response.getProductMode());
            }
        });
    }

    /**
     * Options clicked in landscape mode
     */
    @Override
    public void onOptionsClicked()
    {

        // The tag lookup keeps repeated taps from stacking a second settings fragment; it goes
        // into the host container passed in the arguments, not this fragment's views, and onto the
        // back stack so Back removes it.
        FragmentManager manager = getFragmentManager();
        Fragment frag = manager.findFragmentByTag(VideoSettingsMasterFragment.TAG);
        if (frag == null)
        {
            frag = VideoSettingsMasterFragment.newInstance(mCameraManager);
            manager.beginTransaction()
                    .add(mParentResId, frag, VideoSettingsMasterFragment.TAG)
                    .addToBackStack(VideoSettingsMasterFragment.TAG)
                    .commit();
        }
    }


    @Override
    public void onBackClicked(boolean landscape)
    {
        // Leaves playback: live and recorded streams stop, live video restarts, the event player
        // is released and the current item cleared; UNSPECIFIED hands orientation back to the
        // system.
        mCamContainer.setPlaybackModeEnabled(false, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mCameraManager.mCamObjs[0].stopVideo();
        mCameraManager.mCamObjs[0].stopVideo();
        if (mCurrentItem != null)
        {
            // Only constant playback sets mCurrentItem; after event playback this is skipped and
            // resetMediaPlayer does the stopping.
            mCameraManager.mCamObjs[0].stopPlayback(mCurrentItem.getFilePath());
        }
        mCameraManager.mCamObjs[0].startVideo();
        mCurrentItem = null;
        resetMediaPlayer();
        mCamContainer.resetSeekBar();

        // Events-only devices go back to portrait, matching onCreateView.
        if(!(mDid.toLowerCase().contains("snp"))){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


    }

    @Override
    public void onLiveClicked() {
        // Same return-to-live steps as onBackClicked, except that it never re-locks portrait.
        mCamContainer.setPlaybackModeEnabled(false, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mCameraManager.mCamObjs[0].stopVideo();
        mCameraManager.mCamObjs[0].stopVideo();
        if (mCurrentItem != null)
        {
            mCameraManager.mCamObjs[0].stopPlayback(mCurrentItem.getFilePath());
        }
        mCameraManager.mCamObjs[0].startVideo();
        mCurrentItem = null;
        resetMediaPlayer();
        mCamContainer.resetSeekBar();
    }

    @Override
    public void onTimestampReceived(int newTime)
    {
        // Latest playback position, used by onPlayClicked to resume where playback was paused.
        mCurrentTime = newTime;
    }

    @Override
    public void onNewProgress(int progress)
    {
        // Seeking stores the new position too, so a later resume starts from the sought point.
        mCurrentTime = progress;
        // Seeking stops and restarts playback at that offset; this requires mCurrentItem to be
        // non-null.
        mCameraManager.mCamObjs[0].stopPlayback(mCurrentItem.getFilePath());
        mCameraManager.mCamObjs[0].startPlayback(0, progress, mCurrentItem.getFilePath());
    }

    @Override
    public void onPlayClicked(boolean playing)
    {
        // playing is the state before the tap: running playback is stopped, stopped playback
        // restarts from mCurrentTime; both paths need mCurrentItem set.
        if (playing)
        {
            mCameraManager.mCamObjs[0].stopPlayback(mCurrentItem.getFilePath());
        } 
        else
        {
            mCameraManager.mCamObjs[0].startPlayback(0, mCurrentTime, mCurrentItem.getFilePath());
        }
    }

    @Override
    public void onVolumeClicked(boolean enabled)
    {
        // Toggles audio from the device; unlike talk, nothing here turns it off on an orientation
        // change.
        mAudioEnabled = enabled;
        if (enabled)
            mCameraManager.mCamObjs[0].startAudio();
        else
            mCameraManager.mCamObjs[0].stopAudio();
    }

    @Override
    public void onMicrophoneClicked(boolean enabled) {
        Log.e(TAG,"Microphone is clicked method");


                   // Talk toggles only when RECORD_AUDIO is already granted; otherwise the
                   // permission is requested with code 1, mMicEnabled stays as it was and the tap
                   // does nothing else, so the user must tap again after granting.
                   if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                   == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG,"Microphone permission is granted");
                       mMicEnabled = enabled;
                if (enabled) {
                             Log.e(TAG,"Microphone is clicked method true");
                    mCameraManager.mCamObjs[0].startTalk();

                } else {
                         Log.e(TAG,"Microphone is clicked method false");
                    mCameraManager.mCamObjs[0].stopTalk();

                }
               } else {
            Log.e(TAG,"Microphone permission is not granted");
                   if (ContextCompat.checkSelfPermission(getActivity(),
                           Manifest.permission.RECORD_AUDIO)
                           != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG,"Microphone permission is not granted inside if statement ");
                         ActivityCompat.requestPermissions(getActivity(),
                       new String[]{Manifest.permission.RECORD_AUDIO},
                       1);
            }

        }

        
    }

    @Override
    public void onSnapClicked()
    {
        // Both storage permissions must be granted; then this method only sets isTakepic on the
        // camera object and shows the toast at once.
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)) {
            mCameraManager.mCamObjs[0].isTakepic = true;
            Toast.makeText(getActivity(),getResources().getString(R.string.ptz_takepic_ok),Toast.LENGTH_LONG).show();
        }else {
            // Otherwise only the missing storage permissions are requested, and this tap takes no
            // snapshot.
            ArrayList<String> perms = new ArrayList<>();

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!(perms.isEmpty())) {
                String[] strArray = perms.toArray(new String[0]);
                ActivityCompat.requestPermissions(getActivity(), strArray, 1);

            }
        }

    }


    public Bitmap getLastFrame()
    {

        // Returns the landscape container's current image; the cast needs its drawable to be a
        // BitmapDrawable, and null comes back when the container or its view is missing.
        if (mCamContainer != null && mCamContainer.getTouchedView() != null)
        {
            return ((BitmapDrawable)mCamContainer.getTouchedView().getDrawable()).getBitmap();
        
        }
        else
            return null;
    }

    private boolean mAudioEnabled;

    private void setupMediaPlayer()
    {
        // Each call replaces the field with a new player wired to the listeners below.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent)
            {
                Log.e(TAG, "onBufferingUpdate | percent: " + percent);
                // If the container has been switched back to live while the stream buffers, the
                // player is stopped; stop can throw in some player states, so that is only logged.
                if (mCamContainer.isLive())
                {
                    try
                    {
                        mMediaPlayer.stop();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts playback as soon as the player reports it is prepared.
                mp.start();
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra)
            {
                Log.e(TAG, "onInfo | what: " + what + " extra: " + extra);
                // Returning false leaves info events to the player's default handling.
                return false;
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                Log.e(TAG, "onError | what: " + what + " extra: " + extra);
                // Returning false from onError makes MediaPlayer call the completion listener
                // next, which only logs.
                return false;
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                Log.e(TAG, "onCompletion");
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            // A player exists only after event playback starts; its video is then drawn into the
            // landscape container's surface.
            if (mMediaPlayer != null)
                mMediaPlayer.setDisplay(mCamContainer.getSurfaceView().getHolder());

        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        try
        {
            // Unhooks the player from the destroyed surface; IllegalStateException from a player
            // in the wrong state is logged.
            if (mMediaPlayer != null)
                mMediaPlayer.setDisplay(null);
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    private void resetMediaPlayer()
    {
        // Does nothing when no player exists, so onDetach and both return-to-live paths can call
        // it whether or not event playback happened.
        if (mMediaPlayer != null)
        {
            // stop runs only while playing; reset and release then free the player's resources.
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            // A released player must not be used again
            mMediaPlayer = null;
        }
    }

    private void checkOrientation(boolean landscape)
    {
        // Landscape shows only the full-screen container; portrait hides it and brings back the
        // date bar, tabs, pager and live view.
        if (landscape)
        {
            mCamContainer.setVisibility(View.VISIBLE);
            mDateCont.setVisibility(View.INVISIBLE);
            mViewPager.setVisibility(View.INVISIBLE);
            mTabLayout.setVisibility(View.INVISIBLE);
            mTouchedView.setVisibility(View.INVISIBLE);
        } else
        {
            // Talk does not continue into portrait: it is stopped and the flag cleared.
            if (mMicEnabled)
            {
                // Turn off mic if on
                mMicEnabled = false;
                mCameraManager.mCamObjs[0].stopTalk();
            }
            mCamContainer.resetButtons();
            mCamContainer.setVisibility(View.INVISIBLE);
            mDateCont.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
            mTabLayout.setVisibility(View.VISIBLE);
            mTouchedView.setVisibility(View.VISIBLE);
            mTabLayout.requestLayout();
        }
    }

    /**
     * Keeps one instance of each tab fragment and subscribes every newly created one to
     * mObservable, so handler messages reach both tabs.
     */
    private class FragmentAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Weak references let a page be freed; getItem then builds a new one and subscribes it
         * again.
         */
        WeakReference<Fragment> eventFragRef;
        WeakReference<Fragment> constantFragRef;

        FragmentAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;

            switch (position)
            {
                case 0:
                    // Reuses the remembered fragment if it is still alive, otherwise creates one
                    // with the shared manager and this fragment as delegate and subscribes it.
                    if (constantFragRef != null && constantFragRef.get() != null)
                        fragment = constantFragRef.get();
                    else
                    {
                        fragment = ConstantCameraTabFragment.newInstance(mCameraManager, CameraOverviewFragment.this);
                        mObservable.addObserver((ConstantCameraTabFragment) fragment);
                    }

                    break;
                default:
                    if (eventFragRef != null && eventFragRef.get() != null)
                        fragment = eventFragRef.get();
                    else {
                        fragment = EventCameraTabFragment.newInstance(mCameraManager, CameraOverviewFragment.this,mId);
                        mObservable.addObserver((EventCameraTabFragment) fragment);
                    }
                    break;
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int pos)
        {
            // super may return a fragment the manager restored rather than one from getItem, so
            // the reference is recorded from the returned object, and only when none is held.
            Object ret = super.instantiateItem(parent, pos);
            switch (pos)
            {
                case 0:
                    if (constantFragRef == null || constantFragRef.get() == null)
                        constantFragRef = new WeakReference<>((Fragment) ret);
                    break;
                case 1:
                    if (eventFragRef == null || eventFragRef.get() == null)
                        eventFragRef = new WeakReference<>((Fragment) ret);
                    break;

            }

            return ret;

        }

        @Override
        public CharSequence getPageTitle(int pos)
        {
            // Reads the static titles filled in onCreate.
            return mTabTitles[pos];
        }

        @Override
        public int getCount()
        {
            return TAB_COUNT;
        }
    }

}
