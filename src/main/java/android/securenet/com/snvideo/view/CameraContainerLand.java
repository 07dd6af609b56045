/*
 * Landscape camera screen that switches between a live mode and a playback mode and passes user
 * actions on to one CameraContainerDelegate set through setDelegate. onFinishInflate must run
 * before the other methods. It looks up the child views, registers this object as their click and
 * seek listener, builds the product list and starts the heartbeat fade loop on a Handler, and most
 * public setters touch those views. mIsPlaybackMode is the shared switch: setPlaybackModeEnabled
 * sets it and changes which controls show, and the click, touch and reset paths read it to decide
 * whether to act or which callback to send. Camera timestamps move the seek bar unless mCanAdvance
 * has been cleared by a drag or by reaching the end.
 */
package android.securenet.com.snvideo.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.TouchedView;
import com.securenettech.actionsecurity6production.R;

import java.util.LinkedList;
import java.util.List;

public class CameraContainerLand extends RelativeLayout implements View.OnClickListener, CamObj.OnTimestampReceivedListener, SeekBar.OnSeekBarChangeListener
{
    public static final String TAG = "CameraContainerLand";
    /**
     * Lowercase product ids that configureButtons compares against after lowercasing its argument;
     * any other product loses the snap, volume and microphone buttons.
     */
    private static final String PRODUCT_705F1 = "sn-705f1";
    private static final String PRODUCT_705F2 = "sn-705f2";
    private static final String PRODUCT_705GBU = "705gbu";
    private static final String PRODUCT_SN622PT2 = "sn-622pt2";
    private static final String PRODUCT_SN629F1 = "sn-629f1";
    private static final String PRODUCT_SN631PT1 = "sn-631pt1";

    /**
     * Every call site checks mDelegate for null first, so no callback fires until setDelegate
     * supplies one.
     */
    public interface CameraContainerDelegate
    {
        void onSnapClicked();
        void onVolumeClicked(boolean on);
        void onMicrophoneClicked(boolean on);
        void onPlayClicked(boolean isPlaying);
        void onOptionsClicked();
        void onBackClicked(boolean isPlaybackMode);
        void onNewProgress(int progress);
        void onTimestampReceived(int newTime);
        void onVideoForward();
        void onVideoBack();
        void onLiveClicked();
    }

    private HeartbeatTask mHeartbeatTask;
    private CameraContainerDelegate mDelegate;
    private boolean mIsPlaybackMode;
    private LinearLayout mSeekContainer;
    private RelativeLayout mButtonContainer;
    private LinearLayout mPlaybackControlContainer;
    private TextView mStartTime, mHeartbeatText, mEndTime, mLabel;
    private SurfaceView mSurfaceView;
    private TouchedView mTouchView;
    private SeekBar mSeekBar;
    private CheckableButton mSnapButton, mButtonVolume, mButtonMic, mPlayButton;
    private ImageButton mButtonMicEnabledIndicator, mButtonBack, mButtonFastFwd, mButtonRewind, mButtonOptions;

    /**
     * Playback length in seek-bar units, set by setLength. It stays 0 until then, so any timestamp
     * of 0 or more counts as reaching the end.
     */
    private int mLength;
    private Handler mHandler;
    /**
     * Cleared while the user drags the seek bar and once the end is reached; while false, incoming
     * timestamps neither move the bar nor reach the delegate.
     */
    private boolean mCanAdvance;

    /**
     * Read by HeartbeatTask after each fade step to decide whether to post the next one.
     */
    private boolean mHeartbeatEnabled;
    private String mLabelStr;

    // products whose snap, volume and microphone buttons stay available
    private List<String> mProductList;

    /**
     * All three constructors set the same defaults; child views are looked up later in
     * onFinishInflate, once inflation has added them.
     */
    public CameraContainerLand(Context context)
    {
        super(context);
        mCanAdvance = true;
        mHeartbeatEnabled = true;
        mHeartbeatTask = new HeartbeatTask();
    }

    public CameraContainerLand(Context context, AttributeSet attr)
    {
        super(context, attr);
        mCanAdvance = true;
        mHeartbeatEnabled = true;
        mHeartbeatTask = new HeartbeatTask();
    }

    public CameraContainerLand(Context context, AttributeSet attr, int style)
    {
        super(context, attr, style);
        mCanAdvance = true;
        mHeartbeatEnabled = true;
        mHeartbeatTask = new HeartbeatTask();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mTouchView = this.findViewById(R.id.cam_container_feed);
        mSnapButton = this.findViewById(R.id.cam_container_button_snap);
        mButtonVolume = this.findViewById(R.id.cam_container_button_one);
        mButtonMic = this.findViewById(R.id.cam_container_button_two);
        mButtonMicEnabledIndicator = this.findViewById(R.id.cam_container_mic_enabled_indicator);
        mPlaybackControlContainer = this.findViewById(R.id.cam_container_playback_controls);
        mStartTime = this.findViewById(R.id.cam_container_start_time);
        mEndTime = this.findViewById(R.id.cam_container_end_time);
        mSeekBar = this.findViewById(R.id.cam_container_seekbar);
        mSeekContainer = this.findViewById(R.id.cam_container_seek_cont);
        mButtonContainer = this.findViewById(R.id.cam_container_button_cont);
        mPlayButton = this.findViewById(R.id.cam_container_play);
        mSurfaceView = this.findViewById(R.id.cam_container_surface);
        mHeartbeatText = this.findViewById(R.id.cam_container_heartbeat_text);
        mButtonBack = this.findViewById(R.id.cam_container_back);
        mButtonFastFwd = this.findViewById(R.id.cam_container_ff);
        mButtonRewind = this.findViewById(R.id.cam_container_rewind);
        mButtonFastFwd.setOnClickListener(this);
        mButtonRewind.setOnClickListener(this);
        mSnapButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        mButtonVolume.setOnClickListener(this);
        mButtonMic.setOnClickListener(this);
        mButtonMicEnabledIndicator.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        mButtonBack.setOnClickListener(this);
        this.findViewById(R.id.cam_container_settings).setOnClickListener(this);
        mButtonOptions = this.findViewById(R.id.cam_container_options);
        mButtonOptions.setOnClickListener(this);

        mProductList = new LinkedList<>();
        mProductList.add(PRODUCT_SN622PT2);
        mProductList.add(PRODUCT_SN629F1);
        mProductList.add(PRODUCT_SN631PT1);
        mProductList.add(PRODUCT_705F1);
        mProductList.add(PRODUCT_705F2);
        mProductList.add(PRODUCT_705GBU);

        mLabel = this.findViewById(R.id.cam_container_label);

        mIsPlaybackMode = false;
        // Handler() binds to the thread running inflation, and posting the task starts a fade loop
        // that re-posts itself from onAnimationEnd.
        mHandler = new Handler();
        mHandler.post(mHeartbeatTask);

        // Push-to-talk on the mic indicator, only in live mode: pressing mutes playback audio and
        // opens the mic, and releasing closes it again.
        mButtonMicEnabledIndicator.setOnTouchListener(new OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (!mIsPlaybackMode)
                {
                    switch(event.getAction())
                    {
                        // A cancelled hold ends the talk as a release does.
                        case MotionEvent.ACTION_CANCEL:
                        // On release the mic is turned off first, then volume is restored to
                        // whatever the volume button's checked state says.
                        case MotionEvent.ACTION_UP:
                            v.setPressed(false);
                            if (mDelegate != null)
                            {
                                mDelegate.onMicrophoneClicked(false);
                                Log.e(TAG, "Calling onmircophoneclicked from onfinishinflate passing false method");
                                mDelegate.onVolumeClicked(mButtonVolume.isChecked());
                            }
                            break;

                        // Volume goes off before the mic opens, so the speaker is silenced for the
                        // whole hold.
                        case MotionEvent.ACTION_DOWN:
                            v.setPressed(true);
                            if (mDelegate != null)
                            {
                                mDelegate.onVolumeClicked(false);
                                Log.e(TAG, "Calling onmircophoneclicked from onfinishinflate passing true method");
                                mDelegate.onMicrophoneClicked(true);
                            }
                            break;
                    }
                }
                // Returns true in either mode, so the whole gesture up to ACTION_UP comes to this
                // listener and the view's own click handling does not run.
                return true;
            }
        });
    }

    public void onClick(View v)
    {
        // Dispatches by view id; snap and volume act only in live mode, and button two changes
        // meaning with the mode.
        switch (v.getId())
        {
            case R.id.cam_container_back:
                if (mDelegate != null)
                    mDelegate.onBackClicked(mIsPlaybackMode);
                break;
            case R.id.cam_container_button_snap:
                if (mDelegate != null && !mIsPlaybackMode)
                    mDelegate.onSnapClicked();
                break;
            case R.id.cam_container_button_one:
                if (mDelegate != null && !mIsPlaybackMode)
                    mDelegate.onVolumeClicked(mButtonVolume.isChecked());
                break;
            // In live mode the mic button only shows or hides the push-to-talk indicator according
            // to its checked state. In playback mode it carries the live icon and asks the
            // delegate to go live.
            case R.id.cam_container_button_two:
                if (mDelegate != null)
                {
                    if (!mIsPlaybackMode)
                    {
                        // Showing the indicator does not open the mic; the delegate hears about
                        // the mic only from the indicator's touch listener.
                        setMicIndicatorVisible(mButtonMic.isChecked());
                    }
                    else
                    {
                        mDelegate.onLiveClicked();
                    }
                }
                break;
            case R.id.cam_container_play:
                if (mDelegate != null)
                    mDelegate.onPlayClicked(mPlayButton.isChecked());
                break;
            case R.id.cam_container_options:
                if (mDelegate != null)
                    mDelegate.onOptionsClicked();
                break;
            case R.id.cam_container_ff:
                if (mDelegate != null)
                    mDelegate.onVideoForward();
                break;
            case R.id.cam_container_rewind:
                if (mDelegate != null)
                    mDelegate.onVideoBack();
                break;
        }
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {

    }

    /**
     * Freezes timestamp-driven updates so the thumb stays under the user's finger.
     */
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        mCanAdvance = false;
    }

    /**
     * Sends the dropped position, lets timestamps move the bar again and unchecks the play button.
     */
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if (mDelegate != null)
            mDelegate.onNewProgress(seekBar.getProgress());

        mCanAdvance = true;
        mPlayButton.setChecked(false);
        mPlayButton.refreshDrawableState();
    }

    public void onTimestampReceived(long timeStamp)
    {
        // The long is cast to int before the division. For example 65000 gives 65, the same units
        // as mLength and the seek-bar max.
        int ts = (int)timeStamp / 1000;
        if (mCanAdvance)
        {
            mSeekBar.setProgress(ts);
            if (mDelegate != null)
                mDelegate.onTimestampReceived(ts);

            // Once ts reaches mLength, mCanAdvance is cleared so later timestamps are ignored
            // until the user drags the bar. Example: with setLength(120), a timestamp of 120000
            // gives 120 and ends it.
            if (mLength <= ts)
            {
                mCanAdvance = false;
                // The toggle is posted to this view's message queue, so it runs on the UI thread
                // and after this callback returns.
                post(new Runnable()
                {
                    public void run()
                    {
                        mPlayButton.toggle();
                        mPlayButton.refreshDrawableState();
                    }
                });
            }
        }
    }

    public SurfaceView getSurfaceView()
    {
        return mSurfaceView;
    }

    /**
     * Hides and detaches the snap, volume and microphone buttons unless the product
     * is contained within the mProductList
     * @param product the camera product. If this is not contained in the mProductList, the buttons will be hidden
     */
    public void configureButtons(String product)
    {
        // A null or empty product leaves every button as it is.
        if (product == null || product.length() == 0)
            return;

        // Lowercasing lets an id such as "SN-629F1" match the stored "sn-629f1".
        product = product.toLowerCase();
        if (!mProductList.contains(product))
        {
            mSnapButton.setVisibility(View.INVISIBLE);
            mButtonVolume.setVisibility(View.INVISIBLE);
            mButtonMic.setVisibility(View.INVISIBLE);
            // Nothing here restores these buttons or listeners. setPlaybackModeEnabled(false)
            // makes snap and volume visible again, but their listeners stay removed.
            mSnapButton.setOnClickListener(null);
            mButtonVolume.setOnClickListener(null);
            mButtonMic.setOnClickListener(null);
        }
    }

    /**
     * Checks if the app is in playback mode. If the app is in live mode, hides the
     * microphone enabled indicator
     */
    public void resetButtons()
    {
        if (!mIsPlaybackMode)
            setMicIndicatorVisible(false);
    }

    public void setLabel(String label)
    {
        mLabelStr = label;
        if (mLabel != null)
            mLabel.setText(mLabelStr);
    }

    public void hideOptions()
    {
        mButtonOptions.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies the one-argument mode switch first. A live stream during playback then shows the
     * surface view and hides play, forward, rewind and seek bar; every other case shows the touch
     * view with those controls.
     */
    public void setPlaybackModeEnabled(boolean isPlaybackInProgress, boolean isLiveInProgress)
    {
        setPlaybackModeEnabled(isPlaybackInProgress);
        if (isPlaybackInProgress)
        {
            if (isLiveInProgress)
            {
                mSurfaceView.setVisibility(View.VISIBLE);
                mTouchView.setVisibility(View.INVISIBLE);
                mPlayButton.setVisibility(View.GONE);
                mButtonFastFwd.setVisibility(View.GONE);
                mButtonRewind.setVisibility(View.GONE);
                mSeekBar.setVisibility(View.GONE);
            }
            else
            {
                mSurfaceView.setVisibility(View.INVISIBLE);
                mTouchView.setVisibility(View.VISIBLE);
                mPlayButton.setVisibility(View.VISIBLE);
                mButtonFastFwd.setVisibility(View.VISIBLE);
                mButtonRewind.setVisibility(View.VISIBLE);
                mSeekBar.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            mSurfaceView.setVisibility(View.INVISIBLE);
            mTouchView.setVisibility(View.VISIBLE);
            mPlayButton.setVisibility(View.VISIBLE);
            mButtonFastFwd.setVisibility(View.VISIBLE);
            mButtonRewind.setVisibility(View.VISIBLE);
            mSeekBar.setVisibility(View.VISIBLE);
        }
    }

    public void resetSeekBar()
    {
        mSeekBar.setProgress(0);
    }

    public void setHeartbeatTextVisible(boolean visible)
    {
        // Needs mHandler from onFinishInflate. removeCallbacks drops only a queued step; an
        // animation already running ends, sees mHeartbeatEnabled false and does not re-post.
        mHeartbeatEnabled = visible;
        mHeartbeatText.setVisibility(mHeartbeatEnabled ? View.VISIBLE : View.INVISIBLE);
        if (mHeartbeatEnabled)
            mHandler.post(mHeartbeatTask);
        else
            mHandler.removeCallbacks(mHeartbeatTask);
    }

    /**
     * Enables playback mode. If the parameter is true,
     * this makes the heartbeat text invisible, shows the seek container,
     * back button, and playback controls. It also sets its label
     * to invisible and the snap button to invisible.
     */
    public void setPlaybackModeEnabled(boolean enabled)
    {
        mIsPlaybackMode = enabled;
        if (mIsPlaybackMode)
        {
            setHeartbeatTextVisible(false);
            mSeekContainer.setVisibility(View.VISIBLE);
            mButtonBack.setVisibility(View.VISIBLE);
            mPlaybackControlContainer.setVisibility(View.VISIBLE);
            mLabel.setVisibility(View.INVISIBLE);
            mSnapButton.setVisibility(View.INVISIBLE);
            mButtonVolume.setVisibility(View.INVISIBLE);
            mButtonMic.setBackgroundResource(R.drawable.icon_live);
            // The delegate is told to turn volume and mic off, but both buttons keep their checked
            // state.
            if (mButtonVolume.isChecked())
                if (mDelegate != null)
                    mDelegate.onVolumeClicked(false);
            if (mButtonMic.isChecked())
                if (mDelegate != null) {
                    Log.e(TAG, "Calling onmircophoneclicked from setplaybackmodeenabled method");
                    mDelegate.onMicrophoneClicked(false);
                }
            mButtonContainer.setBackgroundColor(Color.TRANSPARENT);
        }
        else
        {
            setHeartbeatTextVisible(true);
            mSeekContainer.setVisibility(View.INVISIBLE);
            mButtonBack.setVisibility(View.INVISIBLE);
            mPlaybackControlContainer.setVisibility(View.INVISIBLE);
            mLabel.setVisibility(View.VISIBLE);
            mSnapButton.setVisibility(View.VISIBLE);
            mButtonVolume.setVisibility(View.VISIBLE);
            mButtonMic.setBackgroundResource(R.drawable.icon_mic);
            // Going back to live unchecks volume and mic without calling the delegate.
            mButtonVolume.setChecked(false);
            mButtonMic.setChecked(false);
            mButtonContainer.setBackgroundColor(Color.parseColor("#88000000"));
        }
    }

    public boolean isLive()
    {
        return !mIsPlaybackMode;
    }

    public void setStartTime(String time)
    {
        mStartTime.setText(time);
    }

    public void setEndTime(String time)
    {
        mEndTime.setText(time);
    }

    public void setLength(int length)
    {
        mLength = length;
        // Sets both the end check in onTimestampReceived and the seek-bar range. For example 120
        // allows progress 0 to 120.
        mSeekBar.setMax(mLength);
    }

    public String getLabel()
    {
        return mLabelStr;
    }

    public void setDelegate(CameraContainerDelegate delegate)
    {
        mDelegate = delegate;
    }

    private void setMicIndicatorVisible(boolean visible)
    {
        if (visible)
        {
            mButtonMicEnabledIndicator.setVisibility(View.VISIBLE);
        }
        else
        {
            mButtonMicEnabledIndicator.setVisibility(View.INVISIBLE);
        }
    }

    public TouchedView getTouchedView()
    {
        return mTouchView;
    }

    /**
     * Fades the heartbeat text in steps of 0.1 alpha, each lasting 250 ms. Each step is a new
     * AlphaAnimation, and its end callback moves startAlpha and posts the next step. From 1.0 it
     * goes down to about 0.3 and back, roughly seven steps each way, so a full cycle lasts about
     * 3.5 s.
     */
    private class HeartbeatTask implements Runnable, Animation.AnimationListener
    {
        float startAlpha;
        boolean increasing;

        HeartbeatTask()
        {
            startAlpha = 1.0f;
            increasing = false;
        }

        public void run()
        {
            AlphaAnimation aa = new AlphaAnimation(startAlpha, (increasing ? startAlpha+0.1f : startAlpha-0.1f));
            aa.setDuration(250);
            aa.setAnimationListener(this);
            mHeartbeatText.startAnimation(aa);
        }

        public void onAnimationStart(Animation animation)
        {

        }

        public void onAnimationEnd(Animation animation)
        {
            // Direction turns at the bounds; float steps of 0.1 may land slightly off 0.3 or 1.0,
            // so the turn can come one step later.
            if (startAlpha >= 1.0f)
                increasing = false;
            if (startAlpha <= 0.3f)
                increasing = true;

            startAlpha = increasing ? startAlpha+0.1f : startAlpha-0.1f;
            if (mHeartbeatEnabled)
                mHandler.post(this);
        }

        public void onAnimationRepeat(Animation animation)
        {

        }
    }
}
