/*
 * Holds one recording listed on a remote device. The constructor copies the type, file path, size
 * in KB, length in seconds and the start and end time strings out of a REC_FILE_INFO, and takes
 * the parsed start and end Dates from the caller. Each field has a plain getter and setter, and
 * equals compares all eight fields.
 */
package android.securenet.com.snvideo.data;

import com.p2p.REC_FILE_INFO;

import java.util.Date;

public class ConstantRemoteRecording {


    private int mRecordingType;
    /**
     * Size in kilobytes, as getnFileSize_KB returns it; getFileSize and setFileSize use the same
     * unit.
     */
    private int mFileSizeKb;
    private int mLenSeconds;
    private String mFilePath;
    private Date mStartTime;
    private Date mEndTime;
    /**
     * Time strings as the device reported them, kept beside mStartTime and mEndTime. Nothing here
     * keeps the two forms in step, so setting one leaves the other as it was.
     */
    private String mStartTimeStr;
    private String mEndTimeStr;

    /**
     * Reads each value from pRecInfo once, so later changes to pRecInfo do not reach this object.
     * The Date arguments are stored by reference, so the caller and this object share the same
     * Date instances.
     */
    public ConstantRemoteRecording(REC_FILE_INFO pRecInfo, Date
            pStartTime, Date pEndTime) {
        mRecordingType = pRecInfo.getchnRecType();
        mFilePath = pRecInfo.getchFilePath();
        mFileSizeKb = pRecInfo.getnFileSize_KB();
        mLenSeconds = pRecInfo.getnTimeLen_sec();
        mStartTimeStr = pRecInfo.getchStartTime();
        mEndTimeStr = pRecInfo.getchEndTime();
        mStartTime = pStartTime;
        mEndTime = pEndTime;
    }


    public String getStartTimeStr() {
        return mStartTimeStr;
    }

    public void setStartTimeStr(String pStartTimeStr) {
        this.mStartTimeStr = pStartTimeStr;
    }

    public String getEndTimeStr() {
        return mEndTimeStr;
    }

    public void setEndTimeStr(String pEndTimeStr) {
        this.mEndTimeStr = pEndTimeStr;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Date pStartTime) {
        this.mStartTime = pStartTime;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Date pEndTime) {
        this.mEndTime = pEndTime;
    }

    public int getRecordingType() {
        return mRecordingType;
    }

    public void setRecordingType(int pRecordingType) {
        this.mRecordingType = pRecordingType;
    }

    public int getFileSize() {
        return mFileSizeKb;
    }

    public void setFileSize(int pFileSize) {
        this.mFileSizeKb = pFileSize;
    }

    public int getLenSeconds() {
        return mLenSeconds;
    }

    public void setLenSeconds(int pLenSeconds) {
        this.mLenSeconds = pLenSeconds;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String pFilePath) {
        this.mFilePath = pFilePath;
    }

    @Override
    public boolean equals(Object o) {

        if (o == this) return true;
        if (!(o instanceof ConstantRemoteRecording)) return false;

        ConstantRemoteRecording lCRecording = (ConstantRemoteRecording) o;

        // Two recordings are equal only when every field matches, both the Dates and their string
        // forms. The object fields are compared by calling equals on this side, so they must be
        // non-null here.
        return !(mRecordingType != lCRecording.getRecordingType() ||
                mFileSizeKb != lCRecording.getFileSize() ||
                mLenSeconds != lCRecording.getLenSeconds() ||
                !mFilePath.equals(lCRecording.getFilePath()) ||
                !mStartTime.equals(lCRecording.getStartTime()) ||
                !mEndTime.equals(lCRecording.getEndTime()) ||
                !mStartTimeStr.equals(lCRecording.getStartTimeStr()) ||
                !mEndTimeStr.equals(lCRecording.getEndTimeStr()));
    }
}
