/*
 * Click and long-click callbacks for one row of a constant-recording list, each given the tapped
 * view and that row's recording.
 */
package android.securenet.com.snvideo.view;

import android.securenet.com.snvideo.data.ConstantRemoteRecording;
import android.view.View;

public interface OnConstantRecordingItemClickedListener {

    void onClick(View view, ConstantRemoteRecording item);

    boolean onLongClick(View view, ConstantRemoteRecording item);
}
