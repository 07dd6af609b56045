/*
 * Connects to one P2P camera through CamObj, turns its callbacks into app state, and sends Wi-Fi
 * credentials to a camera as sound through SEAT_API. Device callbacks arrive in updateMsg, which
 * posts each raw byte buffer with its message code to MsgHandler. MsgHandler parses alarm, Wi-Fi,
 * time-zone and recording-list responses into fields and tells listeners or handlers about them.
 * Soundwave setup runs as a SoundwaveTask on a one-thread executor and plays several rounds of
 * audio until showMessage stops it or the rounds end. Event recordings come from HttpUtil on
 * background threads and are merged into lists under the manager's lock, the same lock
 * filterEventRecordings holds.
 */
package android.securenet.com.snvideo.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.securenet.com.snvideo.data.ConstantRemoteRecording;
import android.securenet.com.snvideo.data.EventRemoteRecording;
import android.securenet.com.snvideo.data.HttpUtil;
import android.securenet.com.snvideo.fragment.CameraOverviewFragment;
import android.securenet.com.snvideo.fragment.VideoDialogProgressFragment;
import android.text.TextUtils;
import android.util.Log;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.TimerRefresh;
import com.p2p.AlarmBean;
import com.p2p.MSG_GET_ALARM_INFO_RESP;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;
import com.p2p.MSG_GET_CURRENT_WIFI_RESP;
import com.p2p.MSG_GET_DATETIME_RESP;
import com.p2p.MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP;
import com.p2p.MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP;
import com.p2p.MSG_START_PLAY_REC_FILE_RESP;
import com.p2p.REC_FILE_INFO;
import com.p2p.SEARCH_RESP;
import com.p2p.SEP2P_RESULT_WIFI_INFO;
import com.p2p.WifiBean;
import com.p2p.WifiScanBean;
import com.smarteye.SEAT_API;
import com.utility.Convert;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** This class simplifies the connection to P2P devices.
 */
public class P2PCameraManager implements IAVListener,CallbackService.ILANSearch, CallbackService.IEvent, TimerRefresh.IUpdate, SEAT_API.IMsgConfigOK  {

	public static final String TAG = "P2PCameraManager";

	/**
	 * Size of mCamObjs; the shown code only ever uses index 0.
	 */
	public static final int MAX_NUM_CAM=2;
	private static final int WHAT_WIFIPARAMS=1;
	private static final int WHAT_ALARMPARAMS=3;
	public static final int WHAT_PLAY_END=1;
	public static final int WHAT_START_TIMER=2;
	public static final int WHAT_STOP_TIMER=3;
	private static final int WHAT_OVER=4;
	private static final int WHAT_TIMEOUT=5;
	private static final int WHAT_SEARCH_ON_LAN=6;
	/**
	 * Values of their own, so a handler set through setOverviewHandler tells the alarm-set result
	 * apart from the wifi-parameter and scan messages.
	 */
	private static final int WHAT_SET_ALARM_SUCCESS=7;
	private static final int WHAT_SET_ALARM_FAIL=8;
	/**
	 * Also the what value MsgHandler posts after parsing a device Wi-Fi scan list.
	 */
	private static final int WHAT_SCANPARAMS =2;

    /**
     * Static, so one debug URL set through setDebugPostURL is shared by every manager instance.
     */
    private static String DEBUG_POST_URL = null;

	SEAT_API m_objAudioT=null;
	/**
	 * One-element out-parameter: SEAT_Create writes the audio handle into slot 0, and every later
	 * SEAT call passes handleAudioT[0].
	 */
	int[] handleAudioT=new int[1];
	int m_ciphertype;
	private int mHoursAwayFromGMT;

    private String packageName;
	WifiManager m_objWifiManager;

	TimerRefresh m_objTimer=new TimerRefresh(this);

	/**
	 * Only slot 0 is created, in the second constructor; MsgHandler and the camera methods all
	 * read mCamObjs[0].
	 */
	public CamObj[] mCamObjs=new CamObj[MAX_NUM_CAM];
	/**
	 * Starts empty so the first DID found by a LAN search fills it; later search results leave it
	 * unchanged.
	 */
	private String STR_DID="";
	private String STR_USER;
	private String STR_PWD;
	private boolean isconnect=false;
	private boolean isvideo=false;
	private boolean isaudio=false;
	private boolean isrecord=false;
	private boolean istalk = false;
    private boolean m_bSearchingLAN = false;
    public AlarmBean mAlarmBean=null;
    private String strMsg="";
	
	private String m_strFilePlayback=null;
	private boolean bStartPlayback=false;
    WifiBean wifiBean = null;
    private OnMessageReceivedListener mMessageListener;
    private Handler mOverviewHandler;
    private LinkedList <ConstantRemoteRecording> mRecordingConst;
    /**
     * Every event recording fetched so far; mDisplayedRecordingEvent holds the subset that
     * filterEventRecordings last chose.
     */
    private LinkedList <EventRemoteRecording> mRecordingEvent;
    private LinkedList <EventRemoteRecording> mDisplayedRecordingEvent;

    private boolean mDebugPostEnabled = false;
    private String mCameraId;

    private boolean [] mMonthsWithConstantRecordings = new boolean [3];
    private EventRemoteRecording mEarliestRecording;
    private EventRemoteRecording mLatestRecording;

    private Date mConstantRecordingFilterDate;
    private int mConstantRecordingCount = 0;


    public String mCurrentSsid;
    private boolean mIsSoundwaveInit=false;
    /**
     * 0xff equals 255, the value determineMode and the soundwave teardown use when the security
     * type is unknown; it is passed as the mode to SEAT_WriteSSIDWiFi2.
     */
    private int mMode=0xff;
    /**
     * A single thread, so soundwave tasks run one after another and never overlap.
     */
    private final ScheduledExecutorService mExecutorService= Executors.newScheduledThreadPool(1);
    public SoundwaveTask mSoundwaveTask;
    /**
     * Volatile because the soundwave thread sets it while other threads read it.
     */
    public volatile boolean mSoundwaveComplete;
    VideoDialogProgressFragment.SoundwaveDelegate mSoundwaveDelegate;



	/**
	 * Receives the summary what codes that MsgHandler and onLANSearch post; setOverviewHandler can
	 * replace it, and then those codes go to the caller's handler instead.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:				
				break;
			case WHAT_WIFIPARAMS:
				break;
			case WHAT_SCANPARAMS:
				strMsg="return wifi list";
				break;
			case WHAT_ALARMPARAMS:
				if (mAlarmBean.getMotion_armed()[0]==0)
					strMsg="0 area: close motion armed";
				else strMsg="0 area: start motion armed";
				if (mAlarmBean.getInput_armed()==0)
					strMsg="close input armed";
				else strMsg="start input armed";
				if (mAlarmBean.getnAudioAlarmSensitivity()==0)
					strMsg="close audio armed";
				else strMsg="start audio armed";
				break;
			case WHAT_OVER:
				strMsg="over";
				break;
			case WHAT_TIMEOUT:
				strMsg="timeout";
				break;
            case WHAT_SEARCH_ON_LAN:
                // The DID that onLANSearch parsed from a search reply; it may be null.
                String did = (String) msg.obj;

                if (did != null && STR_DID.isEmpty())
                    STR_DID = did;

                break;
			}
			
			super.handleMessage(msg);
		}
	};

	/**
	 * Parses each raw device reply, keyed by the code updateMsg put in what, and runs on the
	 * thread whose looper created the manager.
	 */
	@SuppressLint("HandlerLeak")
	Handler MsgHandler = new Handler() {
		public void handleMessage(Message msg) {
            switch (msg.what) {
                case 256: {
                    // connection state changed
                    int nState = mCamObjs[0].getStatus();
                    // Reads the status again instead of trusting the message, so a later state
                    // change is the one acted on.
                    switch (nState) {
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 10:
                            // States 3, 5, 6, 7, 8 and 10 drop the link before the listener hears
                            // onConnectError.
                            mCamObjs[0].disconnectDev();
                            if (mMessageListener != null)
                                mMessageListener.onConnectError();
                            break;
                        case 11:
                            // Only state 11 sets isconnect and calls onConnect; any other state is
                            // ignored.
                            isconnect = true;
                            if (mMessageListener != null)
                                mMessageListener.onConnect();
                            break;
                        default:
                            break;
                    }

                    break;
                }
                case 385:
                    if (msg.obj == null) {
                        break;
                    }
                    byte[] data=(byte[])msg.obj;

                    // Code 385 is decoded as an alarm-info reply; mAlarmBean must exist, so this
                    // needs the three-argument constructor.
                    MSG_GET_ALARM_INFO_RESP alarmInfoResp = new MSG_GET_ALARM_INFO_RESP();
                    alarmInfoResp.setData(data);
                    mAlarmBean.setDid(STR_DID);

                    System.out.println("alarm_info_resp MDEnable=" + alarmInfoResp.get_md_alarm(0) + "," + alarmInfoResp.get_md_alarm(1) + "," + alarmInfoResp.get_md_alarm(2) + "," + alarmInfoResp.get_md_alarm(3) + ",getnMDSensitivity=" + alarmInfoResp.get_md_sensitivity(0) + "," + alarmInfoResp.get_md_sensitivity(1) + "," + alarmInfoResp.get_md_sensitivity(2) + "," + alarmInfoResp.get_md_sensitivity(3));
                    System.out.println("bInputAlarm=" + alarmInfoResp.is_io_in_alarm() + "IOLinkageWhenAlarm=" + alarmInfoResp.is_io_out());
                    System.out.println("bMailWhenAlarm: " + alarmInfoResp.is_pic_to_email());
                    System.out.println("mAlarmBean.getnAudioAlarmSensitivity: " + alarmInfoResp.get_audio_sensitivity());

                    // Each booleans of the four motion areas becomes byte 1 or 0, and the
                    // sensitivities are narrowed to bytes.
                    mAlarmBean.setMotion_armed0(alarmInfoResp.get_md_alarm(0)?(byte)1:(byte)0);
                    mAlarmBean.setMotion_armed1(alarmInfoResp.get_md_alarm(1)?(byte)1:(byte)0);
                    mAlarmBean.setMotion_armed2(alarmInfoResp.get_md_alarm(2)?(byte)1:(byte)0);
                    mAlarmBean.setMotion_armed3(alarmInfoResp.get_md_alarm(3)?(byte)1:(byte)0);
                    mAlarmBean.setMotion_sensitivity0((byte)alarmInfoResp.get_md_sensitivity(0));
                    mAlarmBean.setMotion_sensitivity1((byte)alarmInfoResp.get_md_sensitivity(1));
                    mAlarmBean.setMotion_sensitivity2((byte)alarmInfoResp.get_md_sensitivity(2));
                    mAlarmBean.setMotion_sensitivity3((byte)alarmInfoResp.get_md_sensitivity(3));
                    mAlarmBean.setmd_x(alarmInfoResp.get_md_x(0), alarmInfoResp.get_md_x(1), alarmInfoResp.get_md_x(2), alarmInfoResp.get_md_x(3));
                    mAlarmBean.setmd_y(alarmInfoResp.get_md_y(0), alarmInfoResp.get_md_y(1), alarmInfoResp.get_md_y(2), alarmInfoResp.get_md_y(3));
                    mAlarmBean.setmd_w(alarmInfoResp.get_md_width(0), alarmInfoResp.get_md_width(1), alarmInfoResp.get_md_width(2), alarmInfoResp.get_md_width(3));
                    mAlarmBean.setmd_h(alarmInfoResp.get_md_height(0), alarmInfoResp.get_md_height(1), alarmInfoResp.get_md_height(2), alarmInfoResp.get_md_height(3));

                    mAlarmBean.setInput_armed(alarmInfoResp.is_io_in_alarm()? 1:0);
                    mAlarmBean.setIoin_level(alarmInfoResp.is_io_in_level()? 1:0);
                    mAlarmBean.setIolinkage(alarmInfoResp.is_io_out()? 1:0);
                    // The preset position is stored only when preset alarms are on; otherwise 0 is
                    // stored.
                    if(alarmInfoResp.is_presetbit_alarm())
                        mAlarmBean.setAlermpresetsit(alarmInfoResp.get_presetbit());
                    else
                        mAlarmBean.setAlermpresetsit(0);

                    mAlarmBean.setMail(alarmInfoResp.is_pic_to_email()? 1:0);
                    mAlarmBean.setSnapshot(alarmInfoResp.is_pic_to_sd() ? 1 : 0);
                    mAlarmBean.setRecord(alarmInfoResp.is_record_to_sd() ? 1 : 0);
                    mAlarmBean.setFtpsnapshot(alarmInfoResp.is_pic_to_ftp()? 1:0);
                    mAlarmBean.setFtprecord(alarmInfoResp.is_record_to_ftp()? 1:0);

                    mAlarmBean.setnAudioAlarmSensitivity(alarmInfoResp.get_audio_sensitivity());

                    mAlarmBean.setUpload_interval(15);

                    // Sent only after the bean is filled, because the WHAT_ALARMPARAMS case reads
                    // mAlarmBean.
                    mHandler.sendEmptyMessage(WHAT_ALARMPARAMS);

                    break;
                case 387:
                    if (msg.obj == null)
                    {
                        break;
                    }
                    byte[] btResult = (byte[]) msg.obj;
                    if (btResult == null)
                    {
                        break;
                    }
                    // Code 387: a first result byte of 0 posts the success code and any other
                    // value posts the failure code.
                    if (btResult[0] == 0)
                    {
                        mHandler.sendEmptyMessage(WHAT_SET_ALARM_SUCCESS);

                    }
                    else {
                        mHandler.sendEmptyMessage(WHAT_SET_ALARM_FAIL);
                    }
                    break;
                case 309:
                    if (msg.obj == null)
                        break;
                    byte[] wifiListData =  (byte[]) msg.obj;
                    byte[] nCount=new byte[4];
                    byte[] result=new byte[204];
                    // A buffer shorter than the 4-byte count field is ignored.
                    if (wifiListData.length < nCount.length)
                        break;
                    System.arraycopy(wifiListData,0, nCount, 0, nCount.length);
                    // The leading 4 bytes hold the entry count in little-endian order.
                    int int_count=Convert.byteArrayToInt_Little(nCount);
                    // Clamps the count to the whole 204-byte entries that follow; for a 412-byte
                    // buffer, (412 - 4) / 204 = 2, so a header claiming 5 still reads only 2.
                    int_count = Math.min(int_count, (wifiListData.length - nCount.length) / result.length);
                    for(int i=0;i<int_count;i++)
                    {
                        // Entry i starts after the 4-byte count, at offset i * 204 + 4.
                        System.arraycopy(wifiListData,i*204+4, result, 0, result.length);
                        SEP2P_RESULT_WIFI_INFO wifiItem =new SEP2P_RESULT_WIFI_INFO(result);

                        WifiScanBean deviceWifiScan = new WifiScanBean();
                        deviceWifiScan.setDid(STR_DID);
                        deviceWifiScan.setSsid(wifiItem.getSSID());
                        deviceWifiScan.setSecurity(wifiItem.getAuthType());
                        // Integer.parseInt throws if a signal string from the device is not a
                        // plain integer.
                        deviceWifiScan.setDbm0(Integer.parseInt(wifiItem.getdbmo()));
                        deviceWifiScan.setMac(wifiItem.getMac());
                        deviceWifiScan.setMode(wifiItem.getMode());
                        deviceWifiScan.setDbm1(Integer.parseInt(wifiItem.getdbm1()));

                        System.out.println("obtain wifilist did=" + STR_DID + ",ssid,["+ wifiItem.getSSID()+"],authType,[" + wifiItem.getAuthType() + "],mac,["+ wifiItem.getMac()+"],mode,["+ wifiItem.getMode()+"],dbmo,["+wifiItem.getdbmo()+"],dbm1,["+wifiItem.getdbm1()+"]");
                    }
                    mHandler.sendEmptyMessage(WHAT_SCANPARAMS);


                    break;
                case 307:
                    if (msg.obj == null)
                    {
                        break;
                    }
                    byte[] btResult1 = (byte[]) msg.obj;
                    if (btResult1 == null)
                    {
                        break;
                    }
                    // Code 307: a result byte of 0 posts WHAT_OVER and any other value posts
                    // WHAT_TIMEOUT.
                    if (btResult1[0] == 0)
                    {
                        mHandler.sendEmptyMessage(WHAT_OVER);

                    }
                    else {
                        mHandler.sendEmptyMessage(WHAT_TIMEOUT);

                    }

                    break;
                case 305:
                    if (msg.obj == null)
                        break;
                    byte[] currentWifiData= (byte[]) msg.obj;
                    {
                        // Replaces the stored WifiBean with a new one for each reply; only the
                        // SSID, auth type, WEP key 1 and WPA key come from the device, and the
                        // rest are fixed to 0 or empty.
                        wifiBean = new WifiBean();

                        MSG_GET_CURRENT_WIFI_RESP currentWifiResp = new MSG_GET_CURRENT_WIFI_RESP(currentWifiData);
                        wifiBean.setDid(STR_DID);
                        wifiBean.setEnable(1);
                        wifiBean.setSsid(currentWifiResp.getChSSID());

                        wifiBean.setChannel(0);
                        wifiBean.setMode(0);
                        wifiBean.setAuthtype(currentWifiResp.getnAuthtype());
                        wifiBean.setEncryp(0);
                        wifiBean.setKeyformat(0);
                        wifiBean.setDefkey(0);
                        wifiBean.setKey1(currentWifiResp.getChWEPKey1());
                        wifiBean.setKey2("");
                        wifiBean.setKey3("");
                        wifiBean.setKey4("");
                        wifiBean.setKey1_bits(0);
                        wifiBean.setKey2_bits(0);
                        wifiBean.setKey3_bits(0);
                        wifiBean.setKey4_bits(0);

                        wifiBean.setWpa_psk(currentWifiResp.getChWPAPsk());

                        mHandler.sendEmptyMessage(WHAT_WIFIPARAMS);
                    }

                    break;
                case 337:
                    MSG_GET_DATETIME_RESP getDateTimeResp = new MSG_GET_DATETIME_RESP((byte[]) msg.obj);
                    // The zone offset comes in seconds and becomes whole hours by integer
                    // division, which truncates toward zero: 19800 gives 5 and -18000 gives -5.
                    mHoursAwayFromGMT = getDateTimeResp.getnSecTimeZone()/60/60;
                    break;

                case 423:
                    if (msg.obj == null)
                        break;
                    byte[] recDayData = (byte[])msg.obj;
                    MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP recDayResp = new MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP(recDayData);
                    // Code 423 only logs the days found; no state changes.
                    System.out.println("CameraOverviewActivity GetRecDay] " + recDayResp.getnChDay());


                    break;


                case 425:
                    if (msg.obj == null)
                        break;
                    byte[] recFileData = (byte[])msg.obj;

                    MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP getRecFileResp;

                    int startIndex;
                    int endIndex;
                    int count;

                    getRecFileResp = new MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP(recFileData);
                    startIndex = getRecFileResp.getnBeginNoOfThisTime();
                    endIndex = getRecFileResp.getnEndNoOfThisTime();
                    // The reply is one page of a day's file list; for begin 0 and end 9 the count
                    // is 10.
                    count = endIndex - startIndex + 1;
                    // Also clamps to the records that fit after the header: if only 6 records fit,
                    // 6 are read, and a short buffer gives 0.
                    count = Math.min(count, Math.max(0, (recFileData.length - MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP.MY_LEN) / REC_FILE_INFO.MY_LEN));

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE, MMMM d, y, h:mm:ss a z", Locale.getDefault());
                    Date start = null, end = null;

                    for (int i = 0; i < count; i++) {
                        // Record i is read at the header length plus i times the record length.
                        REC_FILE_INFO entry = new REC_FILE_INFO(recFileData,MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP.MY_LEN + REC_FILE_INFO.MY_LEN * i);

                        try {
                            // Device times use the yyyy-MM-dd HH:mm:ss form; outputFormat turns
                            // them into text shown with the recording.
                            start = dateFormat.parse(entry.getchStartTime());
                            end = dateFormat.parse(entry.getchEndTime());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        ConstantRemoteRecording tmp =
                                new ConstantRemoteRecording(entry, start, end);

                        tmp.setStartTimeStr(outputFormat.format(start));
                        tmp.setEndTimeStr(outputFormat.format(end));

                        // record type 2 is skipped; only the other types are kept as constant recordings
                        if (entry.getchnRecType() != 2 &&
                                !mRecordingConst.contains(tmp)) {
                            mRecordingConst.add(tmp);
                        }
                    }

                    // MSG_LIST is sent only on the page whose end index equals the total; earlier
                    // pages send nothing. A total of 0 with an end index of 0 takes this branch,
                    // so MSG_EMPTY is reached only when the total is 0 and the end index is not.
                    if (endIndex == getRecFileResp.getnFileTotalNum()) {
                        // all recordings of the day received
                        Message msgObj = Message.obtain();
                        msgObj.what = CameraOverviewFragment.MSG_LIST;

                        // mOverviewHandler is the handler given to the three-argument constructor.
                        mOverviewHandler.sendMessage(msgObj);
                    } else if (getRecFileResp.getnFileTotalNum() == 0) {
                        // no recordings found
                        Message msgObj = Message.obtain();
                        msgObj.what = CameraOverviewFragment.MSG_EMPTY;

                        mOverviewHandler.sendMessage(msgObj);
                    }

                    break;
                case 427:
                    if (msg.obj == null)
                        break;

                    byte[] playData = (byte[]) msg.obj;
                    MSG_START_PLAY_REC_FILE_RESP startPlayResp = new MSG_START_PLAY_REC_FILE_RESP(playData);
                    // Code 427 only builds and logs a report of the playback reply.
                    String report = String.format("result=%d aparam=%d file=%s",startPlayResp.getnResult(),startPlayResp.getnAudioParam(),startPlayResp.getchFilePath());

                    System.out.println(report);

                    break;
            }
		}
	};

    /**
     * Sets up only the package name, the completion flag and the WifiManager; code that uses
     * mCamObjs[0], mAlarmBean, mOverviewHandler or the recording lists needs the other
     * constructor.
     */
    public P2PCameraManager(Context context) {
        packageName = context.getPackageName();
        mSoundwaveComplete=false;
        m_objWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

	public P2PCameraManager(Context context, String cameraId, Handler handler) {

        packageName = context.getPackageName();
        m_objWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The CamObj API is set up before the CamObj is created.
        CamObj.initAPI(packageName);

        mOverviewHandler = handler;

		mCamObjs[0]=new CamObj();
		// Registers this manager so CamObj callbacks reach updateMsg and from there MsgHandler.
		mCamObjs[0].regAVListener(this);
		mAlarmBean=new AlarmBean();

        mRecordingConst = new LinkedList<>();
        mRecordingEvent = new LinkedList<>();
        mDisplayedRecordingEvent = new LinkedList<>();

        mCameraId = cameraId;

        // The constant-recording filter starts at the moment of construction.
        mConstantRecordingFilterDate = Calendar.getInstance().getTime();
	}

    public void setMessageListener(OnMessageReceivedListener listener) {
        // Shares its field with setRecordListener, so whichever of the two was called last is the
        // listener that gets connection events.
        mMessageListener = listener;
    }

    public void setOverviewHandler(Handler handler) {
        mHandler = handler;
    }




    /**
     * Starts a task only when no soundwave task is marked running; the task sets the flag itself
     * on its thread, so two calls made before it starts can both submit tasks.
     */
    public final void initSoundwave( String ssid,  String pass,  String did,  VideoDialogProgressFragment.SoundwaveDelegate delegate)
    {
        if (!mIsSoundwaveInit)
        {
            mSoundwaveTask=new SoundwaveTask(ssid,pass,did,delegate);
            mExecutorService.execute(mSoundwaveTask);
        }

    }

    /**
     * The first scan result whose SSID equals the target sets mMode from its capability string; a
     * null list or no match gives 255. Call it before initSoundwave so the right mode is sent.
     */
    public void determineMode(String ssid, List<ScanResult> scanResults)
    {
        if (scanResults == null)
        {
            mMode = 255;
            return;
        }

        for (ScanResult r : scanResults)
        {
            if (!TextUtils.isEmpty(r.SSID) && r.SSID.equals(ssid))
            {
                mMode = getSecurityType(r.capabilities);
                return;
            }
        }

        Log.e(TAG, "getCipherType; no matching name; returning unknown");
        mMode = 255;
    }

    private int getSecurityType(String security)
    {
        // WPA2 is tested before WPA because a WPA2 capability string also contains WPA. For
        // example, [WPA2-PSK-CCMP][ESS] gives 8, [WPA-PSK-TKIP] gives 6, [WEP] gives 5, and an
        // open network gives 0.
        if (security.contains("WPA2") && security.contains("PSK") && (security.contains("TKIP") || security.contains("CCMP")))
            return 8;
        else if (security.contains("WPA2") && security.contains("PSK"))
            return 9;
        else if (security.contains("WPA") && security.contains("PSK") && security.contains("TKIP"))
            return 6;
        else if (security.contains("WPA") && security.contains("PSK"))
            return 7;
        else if (security.contains("WEP"))
            return 5;

        // Default
        return 0;
    }

    /**
     * Runs one soundwave session on the executor thread: set up SEAT, play up to three rounds,
     * then tear down.
     */
    public class SoundwaveTask implements Runnable
    {
       String ssid;
        String pass;
        String did;
        VideoDialogProgressFragment.SoundwaveDelegate delegate;
        /**
         * Volatile because showMessage clears it from the callback thread to stop further rounds
         * and writes.
         */
        public volatile boolean running;
        public SoundwaveTask(String ssid, String pass, String did, VideoDialogProgressFragment.SoundwaveDelegate delegate)
        {
            this.ssid=ssid;
            this.pass=pass;
            this.did=did;
            this.delegate = delegate;
        }

        @Override
        public void run()
        {
            running=true;
            mIsSoundwaveInit=true;
            // The global init comes first, then the instance init, then SEAT_Create fills
            // handleAudioT before any handle-based call.
            SEAT_API.SEAT_Init2(packageName,Build.VERSION.SDK_INT);
            m_objAudioT=new SEAT_API();
            m_objAudioT.SEAT_Init(1,2);
            int errorCode = m_objAudioT.SEAT_Create(handleAudioT,2,1);
            // Routes the library's config-OK callback to showMessage, which ends the rounds early.
            m_objAudioT.setInterfaceConfigOK(P2PCameraManager.this);
            // The rounds and their teardown run only when SEAT_Create returned 0 or more. On a
            // negative code the library is released and the flag reset at once, so a later
            // initSoundwave can start again.
            if(errorCode>=0)
            {
                m_objAudioT.mSoundwaveDelegate=delegate;
                m_objAudioT.SEAT_SetCallback(handleAudioT[0],100);
                m_objAudioT.SEAT_SetCallbackConfigOK(1);
                // Three rounds, numbered 0 to 2; a round is skipped once running is false, and the
                // loop still counts through to the end.
                for(int i=0; i<3; i++)
                {
                    if(running)
                    {
                        Log.e(TAG,"running is true; did:"+did);
                        playSound(ssid, pass, did, i);
                    }
                    else{
                        Log.e(TAG,"\trunning is false");
                    }
                }
                // Set before the one-second pause, so observers see completion before teardown
                // begins.
                mSoundwaveComplete=true;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Teardown resets the flag so initSoundwave may start again, and mMode goes back
                // to unknown; SmartlinkStop and the timer stop come before the handle is destroyed
                // and the library deinitialized.
                mIsSoundwaveInit=false;
                running=false;
                mMode=255;
                m_objAudioT.SEAT_SmartlinkStop();
                m_objTimer.stopTimer();
                m_objAudioT.SEAT_Destroy(handleAudioT);
                m_objAudioT.SEAT_DeInit();
            }
            else
            {
                m_objAudioT.SEAT_DeInit();
                mIsSoundwaveInit=false;
            }
        }
    }

    private void playSound( String ssid,  String password,  String did, int round)
    {
        // An empty SSID makes the round do nothing.
        if(ssid.length()==0) return;
        // getBytes uses the platform default charset, so the bytes sent depend on it.
        byte[] byName=ssid.getBytes();
        byte[] byPwd=password.getBytes();
        byte[] byID=did.getBytes();

        // The loop runs exactly once, with index 0: one smartlink start and send for each round.
        for(int i=0; i<1; i++){
            m_objAudioT.SEAT_SmartlinkStart(i);
            m_objAudioT.SEAT_SmartlinkSend(byName, byName.length, byPwd, byPwd.length,null,0);
        }

        // Up to two audio writes per round, each followed by a 2-second pause; the loop breaks
        // early once the task is no longer running.
        for(int i=0; i<2; i++)
        {
            m_objAudioT.SEAT_Start(handleAudioT[0]);
            m_objAudioT.SEAT_WriteSSIDWiFi2(handleAudioT[0],0,byName,byName.length, byPwd, byPwd.length,mMode,null,byID,byID.length);
            m_objAudioT.SEAT_Stop(handleAudioT[0]);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(!mSoundwaveTask.running)
                break;
        }

        // Only after the last round, round 2, the phone's current SSID is compared with the
        // target; if they differ and a delegate is set, the delegate is asked to check the status.
        if(round==2)
        {
            if(ssid.equals(getSsid(m_objWifiManager)))
            {
                // phone is still on the target network; nothing to report
            }
            else if(mSoundwaveTask.delegate!=null){
                mSoundwaveTask.delegate.onCheckStatus();
            }
        }
    }

    @Override
    public void showMessage(String msg)
    {
        mSoundwaveTask.running=false;
        mSoundwaveTask.delegate.onConfigOKCalled();

    }

    public void setCameraId(String cameraId) {
        mCameraId = cameraId;
    }


    private static String getSsid(WifiManager wifiManager)
    {
        WifiInfo info = wifiManager.getConnectionInfo();
        // Android reports the SSID wrapped in double quotes, so they are stripped before
        // comparing.
        return info != null ? info.getSSID().replace("\"", "") : "";
    }




	private void destroySoundwave(){

	}

	public void destroyCamApi(){

	}

	@Override
	public void updateMsg(Object obj, int what, byte[] data, int len, int pos) {
		Message msg = MsgHandler.obtainMessage();
		msg.what = what;
		msg.obj = data;
		MsgHandler.sendMessage(msg);
	}

    @Override
    public void updateBmpFrame(Object obj, byte[] data,
                               Bitmap bm) {

    }


	@Override
	public void updateFrameInfo(Object obj, int what, int arg1) {

	}


    public void setConstantRecTimeFilter(Date value) {
        mConstantRecordingFilterDate = value;
    }

	/**
	 * Keeps the camera's current resolution, taken from the last parameter reply, and sends the
	 * given picture values with fixed values for the other arguments.
	 */
	public void sendParams(int brightness, int contrast, int saturation, int mirrorFlipFlag, int irLight) {

        MSG_GET_CAMERA_PARAM_RESP cameraParamResp = mCamObjs[0].getParamResponse();
        int res = cameraParamResp.nResolution;

        int result = mCamObjs[0].setCameraParam(res, brightness, contrast,
                saturation, 0, mirrorFlipFlag, irLight, 0x196, 0x01, 0x01, 0,"TEMP_HUM");

        Log.e("P2PCam", "send params ret: " + result);
	}

    public final void rebootCamera() {
        mCamObjs[0].rebootCamera();
    }

    /**
     * Sets DID, user, password and name before connectDev; the result arrives later as code 256 in
     * MsgHandler, which calls onConnect or onConnectError.
     */
    public void connect(String p2pId, String user, String pw, String deviceName) {
        mCamObjs[0].setDid(p2pId);
        mCamObjs[0].setUser(user);
        mCamObjs[0].setPwd(pw);
        mCamObjs[0].setName(deviceName);

        mCamObjs[0].connectDev();
    }

    public void clearConstantRecordingList() {
        mRecordingConst.clear();
    }

    public void clearEventRecordingList() {
        mRecordingEvent.clear();
    }

    public void disconnect() {
        // Cleared before disconnecting, so the flag is false even if the disconnect call fails.
        isconnect = false;
        mCamObjs[0].disconnectDev();
    }

    public void setRecordListener(OnMessageReceivedListener listener) {
        mMessageListener = listener;
    }

    public interface OnConnectListener {
        void onConnect(int result);
    }

    public interface OnMessageReceivedListener {
        void onGetDateTimeReceived(MSG_GET_DATETIME_RESP message);
        void onConnect();
        void onConnectError();
    }

    /**
     * Runs the request on a new thread; when a debug URL has been set, a POST to it goes first.
     */
    public void getVideoArchive(final HttpUtil.OnVideoItemReceived listener) {
        Runnable r = new Runnable() {
            public void run() {
                if(DEBUG_POST_URL != null && mDebugPostEnabled) {
                    HttpUtil.postRequest(DEBUG_POST_URL);
                }
                HttpUtil.getVideoArchive(mCameraId, new HttpUtil.OnVideoItemReceived() {
                    @Override
                    public void onVideoItemsReady(List<EventRemoteRecording> result) {
                        // The lock is the manager's, the one filterEventRecordings holds, so
                        // requests that return together and a filter call never change the lists
                        // at once.
                        synchronized (P2PCameraManager.this) {
                            // A failed request is handed on too, so the tab shows it has no items.
                            if (result == null) {
                                listener.onVideoItemsReady(null);
                                return;
                            }

                            // New items are appended to both the full and the displayed lists
                            // without checking for ones already present.
                            mRecordingEvent.addAll(result);
                            mDisplayedRecordingEvent.addAll(result);

                            listener.onVideoItemsReady(result);
                        }
                    }
                });
            }
        };

        new Thread(r).start();
    }

    public void getVideoArchiveItemForId(final int id, final HttpUtil.OnVideoArchiveItemReceived listener) {
        Runnable r = new Runnable() {
            public void run() {
                HttpUtil.getVideoArchiveFileList(id, listener);
            }
        };

        new Thread(r).start();
    }

    /**
     * Synchronized on the manager, so it never runs while an archive callback is adding to the
     * lists.
     */
    public synchronized void filterEventRecordings(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR, hour);
        calendar.set(Calendar.MINUTE, minute);

        List <EventRemoteRecording> filteredRecordings = new LinkedList<>();
        Calendar tmpCalendar = Calendar.getInstance();

        for (int i = 0; i < mRecordingEvent.size(); i++) {
            EventRemoteRecording current = mRecordingEvent.get(i);

            tmpCalendar.setTime(current.mDate);

            // Keeps recordings on the given day at or before hour:minute, using the 24-hour field;
            // month is Calendar's 0-based month. With hour 14 and minute 30, 13:59 and 14:30 are
            // kept and 14:31 is not.
            if (tmpCalendar.get(Calendar.YEAR) == year && tmpCalendar.get(Calendar.MONTH) == month &&
                    tmpCalendar.get(Calendar.DATE) == day &&
                    (tmpCalendar.get(Calendar.HOUR_OF_DAY) == hour && tmpCalendar.get(Calendar.MINUTE) <= minute ||
                            tmpCalendar.get(Calendar.HOUR_OF_DAY) < hour)) {
                filteredRecordings.add(current);
            }
        }

        // The displayed list is refilled in place, so anyone holding it sees the new contents.
        mDisplayedRecordingEvent.clear();
        mDisplayedRecordingEvent.addAll(filteredRecordings);

        Message msg = Message.obtain();
        msg.what = CameraOverviewFragment.MSG_EVENT_FILTERED;
        // The message carries the live displayed list itself, not a snapshot.
        msg.obj = mDisplayedRecordingEvent;

        mOverviewHandler.sendMessage(msg);
    }

    public void setDebugPostURL(String url) {
        // Turns on the debug POST for this instance, but the URL is static and shared by every
        // instance.
        mDebugPostEnabled = true;
        DEBUG_POST_URL = url;
    }

    public void deleteConstantRecording(ConstantRemoteRecording item) {

    }

    public EventRemoteRecording getEarliestEventRecording() {
        return mEarliestRecording;
    }

    public EventRemoteRecording getLatestEventRecording() {
        return mLatestRecording;
    }

    /**
     * Returns the live list; changes made by the caller change the manager's state.
     */
    public List <EventRemoteRecording> getEventRecordings() {
        return mRecordingEvent;
    }

    public List <EventRemoteRecording> getDisplayedEventRecordings() { return mDisplayedRecordingEvent; }

    public List <ConstantRemoteRecording> getConstantRecordings() {
        return mRecordingConst;
    }

    private static void log(String str) {
        Log.e(TAG, str);
    }

    public int getConstantRecordingCount() {
        return mConstantRecordingCount;
    }

    public void setConstantRecordingCount(int value) {
        mConstantRecordingCount = value;
    }

    public Date getConstantRecordingTimeFilter() {
        return mConstantRecordingFilterDate;
    }

    @Override
    public void onTimerUpdate() {

    }


    /**
     * Passes the DID parsed from a LAN search reply to mHandler, which keeps it only if no DID is
     * set yet.
     */
    @Override
    public void onLANSearch(byte[] res, int resLen) {
        SEARCH_RESP packetLanSearch = new SEARCH_RESP(res);

        Message msg = new Message();
        msg.what = WHAT_SEARCH_ON_LAN;
        msg.obj = packetLanSearch.getDID();
        mHandler.sendMessage(msg);
    }

    @Override
    public void onEvent(String did, int nEvent, int nParam1) {
        // Events for any other DID are ignored; for this DID, codes 1, 2 and 3 set strMsg and
        // other codes do nothing.
        if (STR_DID.equals(did)) {
            switch(nEvent)
            {
                case 1:
                    strMsg="EVENT_TYPE_MOTION_ALARM";
                    break;
                case 2:
                    strMsg="EVENT_TYPE_INPUT_ALARM";
                    break;
                case 3:
                    strMsg="EVENT_TYPE_AUDIO_ALARM";
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * A plain holder pairing a show-progress flag with whether the update concerns event
     * recordings.
     */
    public static class ObserverMessage {
        public boolean showProgress;
        public boolean isEventRecording;

        public ObserverMessage(boolean showProgress, boolean isEventRecording) {
            this.showProgress = showProgress;
            this.isEventRecording = isEventRecording;
        }
    }




}
