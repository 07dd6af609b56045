/*
 * Shows one camera settings page chosen by its layout id, fills it from the responses held by the
 * first camera object of the manager, and sends user changes back to that camera. Picker, seek bar
 * and radio listeners only record a change and post a delayed task on one Handler. Each new change
 * first removes the pending task, so a burst of edits is sent once, a second after the last. Date
 * and time come either from a cached response or through a camera listener that hands the reply to
 * the Handler, and both paths fill the pickers through initFromCameraDate. setResId and
 * setP2PCameraManager must be called before the view is created, as newInstance does.
 */
package android.securenet.com.snvideo.fragment;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.securenet.com.snvideo.lib.P2PCameraManager;
import android.securenet.com.snvideo.view.SegmentedGroup;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;
import com.p2p.MSG_GET_DATETIME_RESP;
import com.securenettech.actionsecurity6production.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows one settings page of Video Settings Master
 */
public class VideoSettingsChildFragment extends Fragment {
    public static final String TAG="VideoSettingsChildFragment";
    //Properties

    private static final int SEND_UPDATE_DELAY=1000;
    private boolean mIsFirstDateTimeChange=true;
    private boolean mIsSendingDateTime=false;
    /**
     * Holds the date and time shown in the pickers, in the camera's zone once initFromCameraDate
     * has run. The date and time listeners change its fields, and sendDateTimeToCamera reads its
     * epoch value.
     */
    private Calendar mCalendarHolder=Calendar.getInstance();
    /**
     * One task is reused for every camera date response, and each response overwrites the one it
     * carries before it is posted.
     */
    private CameraDateUiTask mCameraDateTask;
    /**
     * Created in the field initializer, so posted tasks run on the looper of the thread that
     * constructs the fragment, where the views are touched.
     */
    private Handler mHandler=new Handler();
    /**
     * Kept as single instances so that removeCallbacks can find and cancel the pending post.
     */
    private DateUpdateDelayTask mDateUpdateTask;
    private ImageUpdateDelayTask mImageUpdateTask;
    private int mResId;
    private P2PCameraManager mCameraManager;

    //GUI
    private SegmentedGroup mImageSegmentGroup;
    private SegmentedGroup mIRSegmentGroup;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private TextView mCameraDid;
    private TextView mCameraFirmware;
    private TextView mCameraRes;
    private SeekBar mBrightnessSeekbar;
    private SeekBar mContrastSeekbar;
    private SeekBar mSaturationSeekbar;


    /**
     * Sets both values the view needs before the fragment is shown; no arguments Bundle is used.
     */
    public static VideoSettingsChildFragment newInstance(int resId, P2PCameraManager manager){
        VideoSettingsChildFragment fragment=new VideoSettingsChildFragment();
        fragment.setResId(resId);
        fragment.setP2PCameraManager(manager);

        return fragment;
    }

    /**
     * The three runnables are made once, so every later post and removeCallbacks refers to the
     * same object.
     */
    public VideoSettingsChildFragment(){
        mCameraDateTask= new CameraDateUiTask();
        mDateUpdateTask= new DateUpdateDelayTask();
        mImageUpdateTask= new ImageUpdateDelayTask();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A page the framework recreated has neither its layout nor the camera manager, which no
        // Bundle can carry, so it shows nothing.
        if(mCameraManager==null){
            return null;
        }
        View view=inflater.inflate(mResId,container,false);

        // The layout id decides which views are looked up and how they are filled; an id outside
        // these four gets the inflated layout with nothing bound.
        switch (mResId){
            //Load GUI
            case R.layout.video_settings_about_child:
                mCameraDid=view.findViewById(R.id.video_settings_camera_did);
                mCameraFirmware=view.findViewById(R.id.video_settings_camera_firmware);
                mCameraRes=view.findViewById(R.id.video_settings_camera_res);
                initAboutChild();
                break;
            case R.layout.video_settings_date_time_child:
                mDatePicker=view.findViewById(R.id.video_settings_date_picker);
                mTimePicker=view.findViewById(R.id.video_settings_time_picker);
                initDateTimeChild();
                break;
            case R.layout.video_settings_settings_child2:

                mBrightnessSeekbar=view.findViewById(R.id.video_settings_brightness_seekbar);
                mContrastSeekbar=view.findViewById(R.id.video_settings_contrast_seekbar);
                mSaturationSeekbar=view.findViewById(R.id.video_settings_saturation_seekbar);
                mImageSegmentGroup=view.findViewById(R.id.video_settings_segmented_group);
                mIRSegmentGroup=view.findViewById(R.id.video_settings_ir_segmented_group);
                initSettingsChild();
                break;
            // Last case, so control simply falls through to the return.
            case R.layout.video_settings_reboot_child:
                View btn=view.findViewById(R.id.video_settings_reboot_button);
                btn.setOnClickListener(mOnClickListener);
                initRebootChild();
        }

        return view;
    }

    private void initRebootChild() {
    }

    /**
     * A cached response fills the pickers at once. Without one, the listener is registered before
     * the request is made so the reply is caught, and the pickers keep their defaults until it
     * arrives.
     */
    private void initDateTimeChild(){
        setPickerTextColor();
        MSG_GET_DATETIME_RESP resp=mCameraManager.mCamObjs[0].getDateTimeResponse();
        if(resp==null){
            mCameraManager.mCamObjs[0].addDateTimeListener(mCameraDateListener);
            mCameraManager.mCamObjs[0].getDateTime();
        } else {
            initFromCameraDate(resp);
        }
    }

    private void initFromCameraDate(@NonNull MSG_GET_DATETIME_RESP resp) {
        // The 1000L makes the product a long; in int arithmetic a present-day count such as
        // 1,700,000,000 seconds times 1000 would overflow.
        long timeInMs=resp.getnSecToNow()*1000L;
        int cameraTimeZoneSec=resp.getnSecTimeZone();
        // Integer division truncates toward zero and drops any part hour: -18000 s gives -5 and
        // "GMT-5", while 19800 s gives 5 and "GMT+5".
        int hoursTimeZone=cameraTimeZoneSec/3600;

        //GMT + hours, signed both ways: "GMT5" is no zone id, "GMT+5" is
        TimeZone zone=TimeZone.getTimeZone(String.format(Locale.getDefault(),"GMT%+d",hoursTimeZone));

        // The instant is set first and the zone after, so the Calendar reports the fields of that
        // same instant in the camera's zone, which the picker values below read.
        mCalendarHolder.setTimeInMillis(timeInMs);
        mCalendarHolder.setTimeZone(zone);

        int year=mCalendarHolder.get(Calendar.YEAR);
        int month=mCalendarHolder.get(Calendar.MONTH);
        int day=mCalendarHolder.get(Calendar.DAY_OF_MONTH);
        // init sets the date and attaches the listener in one call.
        mDatePicker.init(year,month,day,mDateChangedListener);

        // The time too is the camera's, set before its listener so that it sends nothing.
        mTimePicker.setHour(mCalendarHolder.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setMinute(mCalendarHolder.get(Calendar.MINUTE));
        mTimePicker.setOnTimeChangedListener(mTimeChangedListener);
    }

    /**
     * Reads the cached camera parameters and shows them. Filling the views sends nothing:
     * onProgressChanged is empty and only a released touch sends, and the radio listeners are
     * attached after the buttons are checked.
     */
    private void initSettingsChild() {

        MSG_GET_CAMERA_PARAM_RESP resp=mCameraManager.mCamObjs[0].getParamResponse();
        int brightness=resp.getnBright();
        int contrast=resp.getnContrast();
        int saturation=resp.getnSaturation();
        int flipMirrorFlag=resp.getnFlip();
        int irFlag=resp.getnIRLed()[0];

        // Values from 0 to 255 are what the seek bars show and what sendImageSettingsToCamera
        // sends back.
        mBrightnessSeekbar.setMax(255);
        mContrastSeekbar.setMax(255);
        mSaturationSeekbar.setMax(255);

        mBrightnessSeekbar.setOnSeekBarChangeListener(mSeekBarListener);
        mContrastSeekbar.setOnSeekBarChangeListener(mSeekBarListener);
        mSaturationSeekbar.setOnSeekBarChangeListener(mSeekBarListener);

        mBrightnessSeekbar.setProgress(brightness);
        mContrastSeekbar.setProgress(contrast);
        mSaturationSeekbar.setProgress(saturation);
        mBrightnessSeekbar.refreshDrawableState();
        mContrastSeekbar.refreshDrawableState();
        mSaturationSeekbar.refreshDrawableState();

        // The flag picks the button by its position, so the button order in the layout must agree
        // with getFlipValue's mapping back: 0 normal, 1 flip, 2 mirror, 3 both.
        RadioButton btn=(RadioButton) mImageSegmentGroup.getChildAt(flipMirrorFlag);
        btn.setChecked(true);

        // The first IR value picks the button by position, so the button order must agree with
        // getIRValue: 0 off, 1 on, any other button 2.
        btn=(RadioButton)mIRSegmentGroup.getChildAt(irFlag);
        btn.setChecked(true);

        mIRSegmentGroup.setOnCheckedChangeListener(mCheckedListener);
        mImageSegmentGroup.setOnCheckedChangeListener(mCheckedListener);

    }

    /**
     * The camera id, the getP2pAppVer string and the cached resolution go into three formatted
     * labels.
     */
    private void initAboutChild(){
        MSG_GET_CAMERA_PARAM_RESP resp=mCameraManager.mCamObjs[0].getParamResponse();
        String camDid=mCameraManager.mCamObjs[0].getDid();
        String camFirm=mCameraManager.mCamObjs[0].getP2pAppVer();
        String res=resp.getResolution();

        mCameraDid.setText(getString(R.string.camera_did,camDid));
        mCameraFirmware.setText(getString(R.string.camera_firmware,camFirm));
        mCameraRes.setText(getString(R.string.camera_res,res));
    }

    public void setP2PCameraManager(P2PCameraManager manager){
        this.mCameraManager=manager;
    }

    public void setResId(int id){
        this.mResId=id;
    }


    /**
     * Get the flip and mirror flag
       @return  Return 0 for normal, 1 = flipped, 2 = mirror, 3 = flipped & mirrored
     */
    private int getFlipValue(){
        // Any other checked id, including none, leaves 0.
        int value=0;
        switch(mImageSegmentGroup.getCheckedRadioButtonId()){
            case R.id.video_settings_radio_mirror:
                value=2;
                break;
            case R.id.video_settings_radio_flip:
                value=1;
                break;
            case R.id.video_settings_radio_fandm:
                value=3;
                break;
        }
        return value;
    }

    private byte getIRValue(){
        // Starts at 2, which stays for any checked button other than off and on.
        byte value=2;
        switch(mIRSegmentGroup.getCheckedRadioButtonId()){
            case R.id.video_settings_ir_radio_off:
                value=0;
                break;
            case R.id.video_settings_ir_radio_on:
                value=1;
                break;
        }
        return value;
    }

    //Listener
    private RadioGroup.OnCheckedChangeListener mCheckedListener= new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Every change, on either group, restarts the one-second wait before all image values
            // are sent.
            switch(i){
                default:
                    stopImageUpdateTask();
                    mHandler.postDelayed(mImageUpdateTask,SEND_UPDATE_DELAY);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekBarListener=new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Only the end of a drag schedules a send, so moving the thumb or setting progress in code
        // sends nothing; every release restarts the wait.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            stopImageUpdateTask();
            mHandler.postDelayed(mImageUpdateTask,SEND_UPDATE_DELAY);
        }
    };

    private DatePicker.OnDateChangedListener mDateChangedListener =new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            if(mIsFirstDateTimeChange){
                mIsFirstDateTimeChange=false;
            }
            // Only year, month and day change, and the hour and minute already held stay. The
            // month is zero-based, as Calendar expects.
            mCalendarHolder.set(year,monthOfYear,dayOfMonth);

            //send new milis
            stopDateTimeSendTask();
            mHandler.postDelayed(mDateUpdateTask,SEND_UPDATE_DELAY);
        }
    };

    private TimePicker.OnTimeChangedListener mTimeChangedListener=new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker timePicker, int hour, int minutes) {
            if(mIsFirstDateTimeChange){
                mIsFirstDateTimeChange=false;
            }
            // Only hour and minute change, so the date already held stays; the pending send is
            // then restarted.
            mCalendarHolder.set(Calendar.HOUR_OF_DAY,hour);
            mCalendarHolder.set(Calendar.MINUTE,minutes);

            stopDateTimeSendTask();
            //send new time after the delay
            mHandler.postDelayed(mDateUpdateTask,SEND_UPDATE_DELAY);
        }
    };

    /**
     * The reboot request goes out at once, with no delay.
     */
    private View.OnClickListener mOnClickListener= (view)-> {
        if(view.getId()==R.id.video_settings_reboot_button){
            //do reboot
            mCameraManager.rebootCamera();
        }
    };

    /**
     * The response is handed to the Handler, so the pickers are filled on its thread and not
     * inside the camera callback.
     */
    private CamObj.OnGetDateTimeReceivedListener mCameraDateListener = resp -> {
        mCameraDateTask.setResp(resp);
        mHandler.post(mCameraDateTask);
    };

    private class DateUpdateDelayTask implements Runnable {
        @Override
        public void run() {
            sendDateTimeToCamera();
        }
    }

    private class ImageUpdateDelayTask implements Runnable {

        @Override
        public void run() {
            sendImageSettingsToCamera();
        }
    }

    //SEND PARAMS TO CAM
    private void sendImageSettingsToCamera(){

        // All five values are read at send time, so one send carries every pending change on the
        // page.
        int brightness=mBrightnessSeekbar.getProgress();
        int contrast=mContrastSeekbar.getProgress();
        int saturation=mSaturationSeekbar.getProgress();
        int mirrorFlipFlag=getFlipValue();
        byte irLight=getIRValue();

        mCameraManager.sendParams(brightness, contrast, saturation, mirrorFlipFlag, irLight);
    }

    //Delay in the time in case the user makes several changes in a row
    private void sendDateTimeToCamera(){
        //prevent multiple sends
        if(mIsSendingDateTime){
            return;
        }
        // The flag is raised for the whole send and lowered afterwards, so a call made while a
        // send is under way returns at once.
        mIsSendingDateTime=true;
        //send seconds since 1970
        int timeZoneIndex=getTimeZoneIndex();


        // Seconds since the epoch, cast to int for setDateTime.
        long seconds=mCalendarHolder.getTimeInMillis()/1000;

        // timeZoneIndex is -1 when the device offset is not in getTimeZoneIndex's table.
        int res=mCameraManager.mCamObjs[0].setDateTime((int)seconds, -1, 1, "time.nist.gov",timeZoneIndex);
        // A zero result counts as success and triggers a read back of the time. When the date
        // listener was registered, that reply refills the pickers through CameraDateUiTask. The
        // seconds sent are the calendar's epoch value, for example 1,700,000,000,000 ms gives
        // 1,700,000,000.
        if(res==0){
            //get the new camera date as a precaution read back the time
            mCameraManager.mCamObjs[0].getDateTime();
        }
        mIsSendingDateTime=false;
    }

    /**
     * Removing the same runnable object cancels only a send that has not yet run.
     */
    private void stopDateTimeSendTask(){
        mHandler.removeCallbacks(mDateUpdateTask);
    }

    private void stopImageUpdateTask(){
        mHandler.removeCallbacks(mImageUpdateTask);
    }

    //END SENT PARAMS

    private void setPickerTextColor(){
        //android resources are hidden, but we can bypass with some cleverness
        Resources systemResources=Resources.getSystem();

        // getIdentifier looks these names up among the platform's own ids, not the app's, and
        // returns 0 when no such id exists.
        int hourId=systemResources.getIdentifier("hour","id","android");
        int minuteId=systemResources.getIdentifier("minute","id","android");
        int amPmId=systemResources.getIdentifier("amPm","id","android");



        // These are the internal number pickers inside the platform TimePicker and DatePicker.
        NumberPicker hourPicker=mTimePicker.findViewById(hourId);
        NumberPicker minPicker=mTimePicker.findViewById(minuteId);
        NumberPicker amPicker=mTimePicker.findViewById(amPmId);

        setNumberPickerTextColor(hourPicker);
        setNumberPickerTextColor(minPicker);
        setNumberPickerTextColor(amPicker);

        //FOR DATE
        int monthId=systemResources.getIdentifier("month","id","android");
        int dayId=systemResources.getIdentifier("day","id","android");
        int yearId=systemResources.getIdentifier("year","id","android");

        NumberPicker monthPicker=mDatePicker.findViewById(monthId);
        NumberPicker dayPicker=mDatePicker.findViewById(dayId);
        NumberPicker yearPicker=mDatePicker.findViewById(yearId);

        setNumberPickerTextColor(monthPicker);
        setNumberPickerTextColor(dayPicker);
        setNumberPickerTextColor(yearPicker);
    }

    /*
        Clever use of reflection to bypass android resources
     */
    private void setNumberPickerTextColor(NumberPicker numberPicker) {
        // For each child, the private selector wheel paint is reached by reflection and given the
        // app's white, and the child, taken as an EditText, gets the same color. Reflection
        // failures are logged, and the loop goes on.
        int count = numberPicker.getChildCount();
        int color= ContextCompat.getColor(getContext(),R.color.color_white);
        for(int i = 0;i<count;i++){
            View child = numberPicker.getChildAt(i);
            try{

                Field selectorWheelPaintField = numberPicker.getClass()
                        .getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);
                ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                ((EditText)child).setTextColor(color);
                // Redraws so that the wheel paints with the new color.
                numberPicker.invalidate();
            }
            catch(NoSuchFieldException e){
                Log.w("setNumberPTextColor",e);
            }
            catch(IllegalAccessException e){
                Log.w("setNumberPTextColor",e);
            }
            catch(IllegalArgumentException e){
                Log.w("setNumberPTextColor",e);
            }

        }
    }

    /**
     * Maps the device's current offset, formatted as "+hh:mm", to a fixed index that setDateTime
     * takes; for example "-05:00" gives 15 and "+05:30" gives 53. An offset that is not listed,
     * such as "+05:45", keeps -1. It uses the device zone, not the camera's zone from
     * initFromCameraDate.
     */
    private int getTimeZoneIndex(){
        //This mess returns the GMT as -06:00 -11:00 and so forth
        SimpleDateFormat sdf = new SimpleDateFormat("ZZZZZ", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        sdf.setTimeZone(cal.getTimeZone());
        String stringOffset=sdf.format(cal.getTime());
        //-1 GMT not found
        int timeZoneIndex=-1;

        if(stringOffset.equals("-11:00")){
            timeZoneIndex=2;
        }
        if(stringOffset.equals("-10:00")){
            timeZoneIndex=3;
        }
        if(stringOffset.equals("-09:00")){
            timeZoneIndex=4;
        }
        if(stringOffset.equals("-08:00")){
            timeZoneIndex=5;
        }
        if(stringOffset.equals("-07:00")){
            timeZoneIndex=6;
        }
        if(stringOffset.equals("-06:00")){
            timeZoneIndex=11;
        }
        if(stringOffset.equals("-05:00")){
            timeZoneIndex=15;
        }
        if(stringOffset.equals("-04:00")){
            timeZoneIndex=18;
        }
        if(stringOffset.equals("-03:30")){
            timeZoneIndex=19;
        }
        if(stringOffset.equals("-03:00")){
            timeZoneIndex=20;
        }
        if(stringOffset.equals("-02:00")){
            timeZoneIndex=24;
        }
        if(stringOffset.equals("-01:00")){
            timeZoneIndex=26;
        }
        if(stringOffset.equals("+00:00")){
            timeZoneIndex=28;
        }
        if(stringOffset.equals("+01:00")){
            timeZoneIndex=32;
        }
        if(stringOffset.equals("+02:00")){
            timeZoneIndex=35;
        }
        if(stringOffset.equals("+03:00")){
            timeZoneIndex=43;
        }
        if(stringOffset.equals("+03:30")){
            timeZoneIndex=0;
        }
        if(stringOffset.equals("+04:00")){
            timeZoneIndex=48;
        }
        if(stringOffset.equals("+04:30")){
            timeZoneIndex=50;
        }
        if(stringOffset.equals("+05:00")){
            timeZoneIndex=52;
        }
        if(stringOffset.equals("+05:30")){
            timeZoneIndex=53;
        }
        if(stringOffset.equals("+06:00")){
            timeZoneIndex=55;
        }
        if(stringOffset.equals("+07:00")){
            timeZoneIndex=59;
        }
        if(stringOffset.equals("+08:00")){
            timeZoneIndex=61;
        }
        if(stringOffset.equals("+09:00")){
            timeZoneIndex=66;
        }
        if(stringOffset.equals("+09:30")){
            timeZoneIndex=69;
        }
        if(stringOffset.equals("+10:00")){
            timeZoneIndex=72;
        }
        if(stringOffset.equals("+11:00")){
            timeZoneIndex=75;

        }if(stringOffset.equals("+12:00")){
            timeZoneIndex=76;
        }



        return timeZoneIndex;
    }

    /**
     * Carries the latest date response onto the Handler; if no response is set, run does nothing.
     */
    private class CameraDateUiTask implements Runnable{

        //fields
        MSG_GET_DATETIME_RESP resp;

        //ctor
        public CameraDateUiTask(){

        }

        public void setResp(MSG_GET_DATETIME_RESP resp){
            this.resp=resp;
        }

        @Override
        public void run() {
            if(resp==null){
                return;
            }

            initFromCameraDate(resp);
        }




    }
}
