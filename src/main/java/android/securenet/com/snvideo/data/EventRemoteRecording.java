package android.securenet.com.snvideo.data;

import java.util.Date;

/**
 * One event recording of the video archive, as HttpUtil.getVideoArchive reads it.
 */
public class EventRemoteRecording {

    public int mId;
    public int mAccountDvrId;
    public int mAccountId;
    public long mDateInMillis;
    public Date mDate;
    public String mDateStr;
    public String mType;
    public String mDescription;
    public String mVerbalDescription;
}
