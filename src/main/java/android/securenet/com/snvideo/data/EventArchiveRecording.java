package android.securenet.com.snvideo.data;

import java.util.LinkedList;
import java.util.List;

/**
 * The file URLs of one event recording; the first one is played.
 */
public class EventArchiveRecording {

    public List<String> mItems = new LinkedList<>();
}
