/*
 * Holds the details of one remote recording: type, file path, size, length and start and end time
 * strings copied from a REC_FILE_INFO, plus start and end Date values supplied by the caller. Each
 * field has a plain getter and setter. The string and Date forms of each time are stored
 * separately, so setting one does not update the other.
 */
package com;

import com.p2p.REC_FILE_INFO;

import java.util.Date;

public class ConstantRemoteRecording {

    private Date mStartTime;
    private Date mEndTime;
    private String mStartTimeStr;
    private String mEndTimeStr;
    private int mRecordingType;
    /**
     * Size in kilobytes as read from getnFileSize_KB; getFileSize and setFileSize use the same
     * unit despite their names.
     */
    private int mFileSizeKb;
    private int mLenSeconds;
    private String mFilePath;

    /**
     * The start and end dates are stored as given, not parsed from the info's time strings, so
     * keeping the two forms consistent is up to the caller.
     */
    public ConstantRemoteRecording(REC_FILE_INFO info, Date start, Date end) {
        mRecordingType = info.getchnRecType();
        mFilePath = info.getchFilePath();
        mFileSizeKb = info.getnFileSize_KB();
        mLenSeconds = info.getnTimeLen_sec();
        mStartTimeStr = info.getchStartTime();
        mEndTimeStr = info.getchEndTime();
        mStartTime = start;
        mEndTime = end;
    }

    public String getStartTimeStr() {
        return mStartTimeStr;
    }

    public void setStartTimeStr(String startTimeStr) {
        mStartTimeStr = startTimeStr;
    }

    public String getEndTimeStr() {
        return mEndTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        mEndTimeStr = endTimeStr;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Date endTime) {
        mEndTime = endTime;
    }

    public int getRecordingType() {
        return mRecordingType;
    }

    public void setRecordingType(int recordingType) {
        mRecordingType = recordingType;
    }

    public int getFileSize() {
        return mFileSizeKb;
    }

    public void setFileSize(int fileSize) {
        mFileSizeKb = fileSize;
    }

    public int getLenSeconds() {
        return mLenSeconds;
    }

    public void setLenSeconds(int lenSeconds) {
        mLenSeconds = lenSeconds;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }
}
