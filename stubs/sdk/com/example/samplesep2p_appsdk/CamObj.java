/*
 * Stand-in for the camera SDK's CamObj (the SDK can't be had): one P2P connection to a camera, here
 * a stand-in camera (standin.StandInCamera) found by DID. Requests go to the camera on the SDK's
 * own thread and the replies come back later on that thread, as the SDK's do: connection states
 * and messages through IAVListener.updateMsg, the rest through the listeners set here, and the
 * frames of the live view and of playbacks to every attached TouchedView.
 */
package com.example.samplesep2p_appsdk;

import android.graphics.Bitmap;
import android.os.Environment;

import com.p2p.MSG_DEL_REMOTE_REC_FILE_RESP;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;
import com.p2p.MSG_GET_DATETIME_RESP;
import com.p2p.MSG_GET_DEVICE_VERSION_RESP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import standin.StandInCamera;

public class CamObj {

    /** Connection states; a change is reported as message 256. */
    public static final int STATUS_NONE = 0, STATUS_WRONG_USER_PWD = 5, STATUS_OFFLINE = 8,
            STATUS_CONNECTED = 11;
    private static final int MSG_STATUS = 256, MSG_DATETIME = 337, MSG_REC_FILES = 425,
            MSG_PLAYBACK_STARTED = 427;
    /** Time a request takes to reach the camera and come back. */
    private static final int REPLY_DELAY_MS = 100;
    private static final int FRAME_MS = 100, FILES_PER_REPLY = 5, DOWNLOAD_CHUNK = 1024;

    private static String sPackageName;

    public interface OnGetDateTimeReceivedListener {
        void onGetDateTimeReceived(MSG_GET_DATETIME_RESP response);
    }

    public interface OnVersionInfoReceivedListener {
        void onVersionInfoReceived(MSG_GET_DEVICE_VERSION_RESP response);
    }

    public interface OnTimestampReceivedListener {
        /** Milliseconds from the start of the recording that plays. */
        void onTimestampReceived(long timeStamp);
    }

    public interface OnDownloadRemoteRecFileReceivedListener {
        /** A chunk of a recording: a 24-byte STREAM_HEAD and the data. */
        void onDownloadRemoteRecFileReceived(byte[] data);
    }

    public interface OnDeleteRemoteRecFileReceivedListener {
        void onDelRemoteRecFileReceived(MSG_DEL_REMOTE_REC_FILE_RESP response);
    }

    /** Set to save the next frame as a picture. */
    public boolean isTakepic;

    private String mDid, mUser, mPwd, mName;
    private volatile int mStatus = STATUS_NONE;
    private volatile StandInCamera mCamera;
    private IAVListener mAVListener;
    private final List<TouchedView> mViews = new CopyOnWriteArrayList<>();
    private final List<OnGetDateTimeReceivedListener> mDateListeners = new CopyOnWriteArrayList<>();
    private volatile OnVersionInfoReceivedListener mVersionListener;
    private volatile OnTimestampReceivedListener mTimestampListener;
    private volatile OnDownloadRemoteRecFileReceivedListener mDownloadListener;
    private volatile OnDeleteRemoteRecFileReceivedListener mDeleteListener;
    private volatile MSG_GET_CAMERA_PARAM_RESP mParamResponse;
    private volatile MSG_GET_DATETIME_RESP mDateTimeResponse;
    private volatile MSG_GET_DEVICE_VERSION_RESP mVersionResponse;
    private ScheduledFuture<?> mVideo, mPlayback;
    private final ScheduledExecutorService mSdkThread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "camera-sdk");
        thread.setDaemon(true);
        return thread;
    });

    /** Snapshots go to a folder of this package's name on the external storage. */
    public static void initAPI(String packageName) {
        sPackageName = packageName;
    }

    /** Every camera on the LAN answers through CallbackService's ILANSearch. */
    public static void startSearchInLAN() {
        new Thread(() -> {
            for (StandInCamera camera : StandInCamera.all()) {
                byte[] answer = camera.searchReply();
                CallbackService.onLANSearchAnswer(answer, answer.length);
            }
        }).start();
    }

    public void regAVListener(IAVListener listener) {
        mAVListener = listener;
    }

    public void setDid(String did) {
        mDid = did;
    }

    public String getDid() {
        return mDid;
    }

    public void setUser(String user) {
        mUser = user;
    }

    public void setPwd(String pwd) {
        mPwd = pwd;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getStatus() {
        return mStatus;
    }

    private void later(Runnable reply) {
        mSdkThread.schedule(reply, REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private void report(int what, byte[] data) {
        if (mAVListener != null)
            mAVListener.updateMsg(this, what, data, data == null ? 0 : data.length, 0);
    }

    private void setStatus(int status) {
        mStatus = status;
        report(MSG_STATUS, null);
    }

    public int connectDev() {
        later(() -> {
            StandInCamera camera = StandInCamera.find(mDid);
            if (camera == null) {
                setStatus(STATUS_OFFLINE);
            } else if (!camera.accepts(mUser, mPwd)) {
                setStatus(STATUS_WRONG_USER_PWD);
            } else {
                camera.connections++;
                mCamera = camera;
                setStatus(STATUS_CONNECTED);
            }
        });
        return 0;
    }

    public int disconnectDev() {
        stopVideo();
        stopPlayback(null);
        if (mCamera != null)
            mCamera.connections--;
        mCamera = null;
        mStatus = STATUS_NONE;
        return 0;
    }

    /** Sends the request to the camera when connected: 0, else -1. */
    private int request(Runnable reply) {
        if (mCamera == null)
            return -1;
        later(() -> {
            if (mCamera != null)
                reply.run();
        });
        return 0;
    }

    public int getCameraParam() {
        return request(() -> mParamResponse = new MSG_GET_CAMERA_PARAM_RESP(mCamera.paramReply()));
    }

    public MSG_GET_CAMERA_PARAM_RESP getParamResponse() {
        return mParamResponse;
    }

    /**
     * Sets the camera's parameters whose bit is in bitMask (StandInCamera.PARAM_*); hue and the
     * on-screen text the stand-in camera doesn't have.
     */
    public int setCameraParam(int resolution, int bright, int contrast, int saturation, int hue, int flip,
                              int irLed, int bitMask, int osdEnable, int frameRate, int mode, String osdText) {
        return request(() -> mCamera.setParams(bitMask, resolution, bright, contrast, saturation, flip, irLed));
    }

    public int getVersionInfo() {
        return request(() -> {
            mVersionResponse = new MSG_GET_DEVICE_VERSION_RESP(mCamera.versionReply());
            if (mVersionListener != null)
                mVersionListener.onVersionInfoReceived(mVersionResponse);
        });
    }

    public void setVersionListener(OnVersionInfoReceivedListener listener) {
        mVersionListener = listener;
    }

    /** The firmware version from the last version reply. */
    public String getP2pAppVer() {
        return mVersionResponse == null ? null : mVersionResponse.getP2pAppVer();
    }

    public int getDateTime() {
        return request(() -> {
            byte[] data = mCamera.dateTimeReply();
            mDateTimeResponse = new MSG_GET_DATETIME_RESP(data);
            report(MSG_DATETIME, data);
            for (OnGetDateTimeReceivedListener listener : mDateListeners)
                listener.onGetDateTimeReceived(mDateTimeResponse);
        });
    }

    public MSG_GET_DATETIME_RESP getDateTimeResponse() {
        return mDateTimeResponse;
    }

    public void addDateTimeListener(OnGetDateTimeReceivedListener listener) {
        mDateListeners.add(listener);
    }

    public void clearDateListeners() {
        mDateListeners.clear();
    }

    /** Sets the camera's clock; a time zone of -1 keeps the camera's own. */
    public int setDateTime(int secondsSince1970, int timeZoneSeconds, int enableNtp, String ntpServer, int timeZoneIndex) {
        return request(() -> mCamera.setClock(secondsSince1970, timeZoneSeconds,
                enableNtp == 1 ? ntpServer : null, timeZoneIndex));
    }

    public int rebootCamera() {
        return request(() -> {
            mCamera.reboot();
            disconnectDev();
            setStatus(STATUS_OFFLINE);
        });
    }

    /** Lists the recordings of day yyyymmdd whose type is in recTypeMask, files begin to end. */
    public int getRemote_rec_file_by_yyyymmdd(int yyyymmdd, int recTypeMask, int begin, int end) {
        return request(() -> {
            for (byte[] reply : mCamera.recordFileReplies(yyyymmdd, recTypeMask, begin, end, FILES_PER_REPLY))
                report(MSG_REC_FILES, reply);
        });
    }

    public void setTimestampListener(OnTimestampReceivedListener listener) {
        mTimestampListener = listener;
    }

    public void setDownloadRemoteRecListener(OnDownloadRemoteRecFileReceivedListener listener) {
        mDownloadListener = listener;
    }

    public void setDeleteRemoteRecListener(OnDeleteRemoteRecFileReceivedListener listener) {
        mDeleteListener = listener;
    }

    void attach(TouchedView view) {
        mViews.add(view);
    }

    void detach(TouchedView view) {
        mViews.remove(view);
    }

    private void showFrame(Bitmap frame) {
        for (TouchedView view : mViews)
            view.showFrame(frame);
        if (isTakepic) {
            isTakepic = false;
            File folder = new File(Environment.getExternalStorageDirectory(), sPackageName);
            folder.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(folder, mDid + "_" + System.currentTimeMillis() + ".jpg"))) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized int startVideo() {
        if (mCamera == null)
            return -1;
        if (mVideo == null)
            mVideo = mSdkThread.scheduleAtFixedRate(() -> showFrame(mCamera.frame()), REPLY_DELAY_MS, FRAME_MS, TimeUnit.MILLISECONDS);
        return 0;
    }

    public synchronized int stopVideo() {
        if (mVideo != null)
            mVideo.cancel(false);
        mVideo = null;
        return 0;
    }

    public synchronized boolean isStartVideo() {
        return mVideo != null;
    }

    public int startAudio() {
        return request(() -> mCamera.audioOn = true);
    }

    public int stopAudio() {
        return request(() -> mCamera.audioOn = false);
    }

    public int startTalk() {
        return request(() -> mCamera.talkOn = true);
    }

    public int stopTalk() {
        return request(() -> mCamera.talkOn = false);
    }

    /**
     * Plays the recording from startSecond: message 427 when it starts, then its frames and their
     * timestamps until its end. Play mode 0, normal speed, is the only one the stand-in plays.
     */
    public synchronized int startPlayback(int playMode, int startSecond, String path) {
        return request(() -> {
            byte[] reply = mCamera.startPlaybackReply(path);
            report(MSG_PLAYBACK_STARTED, reply);
            StandInCamera.Recording recording = mCamera.recording(path);
            if (recording == null)
                return;
            long end = recording.lengthSeconds() * 1000L;
            long[] timestamp = {startSecond * 1000L};
            synchronized (this) {
                if (mPlayback != null)
                    mPlayback.cancel(false);
                mPlayback = mSdkThread.scheduleAtFixedRate(() -> {
                    if (timestamp[0] > end) {
                        stopPlayback(path);
                        return;
                    }
                    showFrame(mCamera.frame());
                    if (mTimestampListener != null)
                        mTimestampListener.onTimestampReceived(timestamp[0]);
                    timestamp[0] += FRAME_MS;
                }, 0, FRAME_MS, TimeUnit.MILLISECONDS);
            }
        });
    }

    public synchronized int stopPlayback(String path) {
        if (mPlayback != null)
            mPlayback.cancel(false);
        mPlayback = null;
        return 0;
    }

    /** Streams the recording to the download listener in chunks; 0 when the camera has it. */
    public int downloadConstantRec(String path) {
        if (mCamera == null || mCamera.recording(path) == null)
            return -1;
        return request(() -> {
            for (byte[] chunk : mCamera.downloadChunks(path, DOWNLOAD_CHUNK))
                if (mDownloadListener != null)
                    mDownloadListener.onDownloadRemoteRecFileReceived(chunk);
        });
    }

    public int deleteConstantRec(String path) {
        return request(() -> {
            MSG_DEL_REMOTE_REC_FILE_RESP response = new MSG_DEL_REMOTE_REC_FILE_RESP(mCamera.deleteReply(path));
            if (mDeleteListener != null)
                mDeleteListener.onDelRemoteRecFileReceived(response);
        });
    }
}
