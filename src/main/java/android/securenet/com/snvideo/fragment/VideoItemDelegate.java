/*
 * Callbacks from the camera tabs to a player: a constant recording arrives as the recording
 * itself, an event recording as its list of file URLs, and onVideoItemsFiltered takes no
 * arguments.
 */
package android.securenet.com.snvideo.fragment;

import android.securenet.com.snvideo.data.ConstantRemoteRecording;
import android.securenet.com.snvideo.data.EventArchiveRecording;

/**
 * Plays the recordings picked in the camera tabs.
 */
public interface VideoItemDelegate {

    void onConstantVideoPlayback(ConstantRemoteRecording recording);

    void onEventVideoPlayback(EventArchiveRecording recording);

    void onVideoItemsFiltered();
}
