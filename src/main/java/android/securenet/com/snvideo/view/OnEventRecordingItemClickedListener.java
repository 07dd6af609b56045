/*
 * Click and long-click callbacks for one row of an event-recording list, each given the tapped
 * view and that row's recording.
 */
package android.securenet.com.snvideo.view;

import android.securenet.com.snvideo.data.EventRemoteRecording;
import android.view.View;

public interface OnEventRecordingItemClickedListener {

    void onClick(View view, EventRemoteRecording item);

    boolean onLongClick(View view, EventRemoteRecording item);
}
