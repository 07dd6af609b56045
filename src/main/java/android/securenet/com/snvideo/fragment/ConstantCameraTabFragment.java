/*
 * Lists a camera's constant recordings and lets the user play, download or delete them. The host
 * supplies a P2PCameraManager and a VideoItemDelegate through newInstance. The manager's first
 * CamObj then reports download chunks and delete results back to this fragment, and update
 * switches the screen between the progress bar, the list and the empty text. Each download or
 * delete request is sent on a worker thread that holds the fragment's lock, and the synchronized
 * callbacks take the same lock, so a reply can't act before the request's state is set. Progress,
 * completion and failure reach the user through a progress dialog fragment and toasts posted to
 * the UI thread.
 */
package android.securenet.com.snvideo.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.securenet.com.snvideo.data.ConstantRemoteRecording;
import android.securenet.com.snvideo.lib.P2PCameraManager;
import android.securenet.com.snvideo.view.ConstantTabRecyclerAdapter;
import android.securenet.com.snvideo.view.OnConstantRecordingItemClickedListener;
import android.securenet.com.snvideo.view.SimpleDividerItemDecoration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_DEL_REMOTE_REC_FILE_RESP;
import com.p2p.STREAM_HEAD;
import com.securenettech.actionsecurity6production.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as the list's click and menu listener and as the camera's download and delete listener.
 * It keeps a single download stream and a single pending delete, so a second request replaces the
 * state of the first.
 */
public class ConstantCameraTabFragment extends Fragment implements Observer,
        OnConstantRecordingItemClickedListener,
        ConstantTabRecyclerAdapter.ConstantMenuListener,
        CamObj.OnDownloadRemoteRecFileReceivedListener, CamObj.OnDeleteRemoteRecFileReceivedListener {

    private RecyclerView mRecyclerView;
    /**
     * Handed to the adapter in onCreate, before any view exists; the adapter's clear, addItems and
     * removeItem calls decide what the list shows.
     */
    private LinkedList<ConstantRemoteRecording> mItems = new LinkedList<>();
    private ConstantTabRecyclerAdapter mAdapter;
    private P2PCameraManager mCameraManager;
    private VideoItemDelegate mVideoDelegate;
    private TextView mTextViewNoItems;
    private ProgressBar mProgressBar;
    private ConstantRemoteRecording recordingDownloadItem;
    private ConstantRemoteRecording recordingToDelete;
    /**
     * Non-null only while a progress dialog is open. The dismiss listener and the failure runnable
     * clear it, and a new download checks it so that a second dialog is not stacked on the first.
     */
    ConstantDownloadProgressDialogFragment mDownloadDialog;
    private DeleteConfirmDialogFragment mDeleteConfirmDialog;

    public static final int TAB_TYPE_EVENTS = 1;
    public static final int TAB_TYPE_CONSTANTS = 2;

    /**
     * Request code passed to requestPermissions when storage access is missing on a Download
     * click.
     */
    private static final int REQ_CODE_EXT_STORAGE = 306;

    private int mTabType;

    /**
     * Strings compared in update: list_items reloads the recordings from the manager, and empty
     * clears the list and shows the no-items text.
     */
    public static final String OBSERVER_VALUE_SHOW_PROGRESS = "progress";
    public static final String OBSERVER_VALUE_EMPTY = "empty";
    public static final String OBSERVER_VALUE_LIST_ITEMS = "list_items";

    public static final String TAG = ConstantCameraTabFragment.class.getSimpleName();
    /**
     * The request thread opens the stream and the download callback writes to it, each while
     * holding the fragment's lock.
     */
    private FileOutputStream newRecDownloadStream;
    private File newRecDownloadFile;
    /**
     * Payload bytes written so far. It is compared with the header timestamp both to work out the
     * percent and to decide when to close the stream.
     */
    private long progressOfDownloadCount = 0;

    /**
     * Sets fields through the private setters rather than through arguments. Setting the manager
     * also registers this fragment as the download and delete listener of the first camera.
     */
    public static ConstantCameraTabFragment newInstance(P2PCameraManager cameraManager, VideoItemDelegate videoItemDelegate) {
        ConstantCameraTabFragment fragment = new ConstantCameraTabFragment();
        fragment.setCameraManager(cameraManager);
        fragment.setVideoDelegate(videoItemDelegate);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here so the adapter exists before onCreateView attaches it; this fragment serves as
        // both the item click listener and the menu listener.
        mAdapter = new ConstantTabRecyclerAdapter(mItems, this,this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_tab_fragment_layout, container, false);
        mRecyclerView = view.findViewById(R.id.camera_tab_recycler_view);
        mTextViewNoItems = view.findViewById(R.id.camera_tab_no_item_text);
        mProgressBar = view.findViewById(R.id.camera_tab_progress);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(
                new SimpleDividerItemDecoration(getActivity(),
                        layoutManager.getOrientation(), R.drawable.divider_item));

        // Only the progress bar shows at first, until update swaps it for the list or the empty
        // text.
        mRecyclerView.setVisibility(View.INVISIBLE);
        mTextViewNoItems.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onClick(View view, ConstantRemoteRecording item) {
        // A tap hands the recording to the host's delegate for playback.
        mVideoDelegate.onConstantVideoPlayback(item);
    }

    // Constant recording download needs camera firmware 49P9 or newer, or the 49P1 / 49PA builds
    private boolean constantRecDownloadFirmwareCheck(){
        // Keeps the text after the last dot and reads its third and fourth characters as a number.
        // For example, the suffix XX49P12 gives swType 49 and the tail 49P12. That tail matches
        // neither literal, so the P branch reads 12, which is greater than 9, and returns true.
        // XX48P9 returns false, and XX50 returns true.
        String version = mCameraManager.mCamObjs[0].getP2pAppVer();
        version = version.substring(version.lastIndexOf(".") +1);
        int swType = Integer.parseInt(version.substring(2,4));
        if(version.substring(2).equals("49P9"))
            return true;
        if(version.substring(2).equals("49P1") || version.substring(2).equals("49PA"))
            return true;
        if(swType == 49){
            if(version.contains("P") &&  Integer.parseInt(version.substring(version.lastIndexOf("P")+1)) > 9)
                return true;
        }
        if(swType >= 50)
                return true;

        return false;

    }


    @Override
    public boolean onConstantMenuItemClicked(MenuItem item, final ConstantRemoteRecording rec) {
        // Menu items are told apart only by their exact title text.
        if(item.getTitle().toString().equals("Download")) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The recording is kept for after the permission answer, and this click starts no
                // download.
                recordingDownloadItem = rec;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_CODE_EXT_STORAGE);
            } else {

                // The firmware check runs only once storage permission is granted; a failing check
                // shows a toast and sends no request.
                if(!constantRecDownloadFirmwareCheck()) {
                    Toast.makeText(getContext(), "Please upgrade your camera's firmware to enable this feature.", Toast.LENGTH_LONG).show();
                    return false;
                }
                else{
                    // Sends the request on a new thread, so the menu callback returns at once.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The camera may send the first chunks as soon as it accepts the
                            // request, so this lock, which onDownloadRemoteRecFileReceived takes
                            // too, is held until the target file is open.
                            synchronized (ConstantCameraTabFragment.this) {
                                int ret = mCameraManager.mCamObjs[0].downloadConstantRec(rec.getFilePath());
                                // Only a zero return sets up the dialog and the target file. Any
                                // other return leaves all state unchanged and shows nothing.
                                if (ret == 0) {
                                    // A dialog that is still open from an earlier download is
                                    // reused.
                                    if (mDownloadDialog == null) {
                                        mDownloadDialog = ConstantDownloadProgressDialogFragment.newInstance(mDismissListener);
                                        mDownloadDialog.show(getFragmentManager(), "Download");
                                    }
                                    final String appName = getApplicationName(getActivity().getApplicationContext());
                                    // The folder is named after the app's label and is created
                                    // with any missing parents.
                                    File folder = new File(Environment.getExternalStorageDirectory() +
                                            "/" + appName);
                                    if (!folder.exists()) {
                                        File downloadDirectory = new File("/sdcard/" + appName + "/");
                                        downloadDirectory.mkdirs();
                                    }
                                    // Keeps only the name after the last slash: a/b/c1 gives c1,
                                    // and a path with no slash gives index 0 and so the whole
                                    // path.
                                    final int nameIndex = rec.getFilePath().lastIndexOf("/") + 1;
                                    String fileName = rec.getFilePath().substring(nameIndex);
                                    newRecDownloadFile = new File(new File("/sdcard/" + appName + "/"), fileName);
                                    // An earlier file with the same name is removed, so the stream
                                    // starts from an empty file.
                                    if (newRecDownloadFile.exists())
                                        newRecDownloadFile.delete();

                                    // Each download counts its bytes from zero.
                                    progressOfDownloadCount = 0;
                                    try {
                                        newRecDownloadStream = new FileOutputStream(newRecDownloadFile);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Nothing can be saved: the chunks find no stream to write
                                        // to, and the dialog closes with a notice now.
                                        newRecDownloadStream = null;
                                        getActivity().runOnUiThread(mDownloadFailed);
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }
        } else if(item.getTitle().toString().equals("Delete")) {
            // Only one confirm dialog opens at a time. SimpleDialogClickListener clears this field
            // when the dialog is dismissed.
            if (mDeleteConfirmDialog == null) {
                mDeleteConfirmDialog = DeleteConfirmDialogFragment
                        .newInstance(rec, new SimpleDialogClickListener(mDialogClickListener, rec));
                mDeleteConfirmDialog.show(getFragmentManager(), item.getTitle().toString());
            }
        }
        // Returns false for every choice; the download and delete go on later on their own
        // threads.
        return false;
    }
    /**
     * Uses the label resource when one is set and otherwise the plain label text; labelRes 0 falls
     * back to nonLocalizedLabel.
     */
    private String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    @Override
    public boolean onLongClick(View view, ConstantRemoteRecording item) {
        // Long clicks are not consumed.
        return false;
    }

    /**
     * Each chunk starts with a STREAM_HEAD, and its payload begins at byte 24. Because the method
     * is synchronized on the fragment, it waits until the request thread has opened the stream.
     */
    @Override
    public synchronized void onDownloadRemoteRecFileReceived(byte[] pFileData) {
        STREAM_HEAD streamHeader = new STREAM_HEAD(pFileData);
        long dataLen = streamHeader.getStreamDataLen();
        // Rejects a length that would read past the array. For example, a 1024-byte chunk allows
        // at most 1000 payload bytes.
        if (dataLen < 0 || dataLen > pFileData.length - 24) {
            Log.e(TAG, "Invalid stream data length: " + dataLen);
            return;
        }
        try {
            newRecDownloadStream.write(pFileData, 24, streamHeader.getStreamDataLen());
        } catch (Exception e) {
            e.printStackTrace();
            // A chunk that can't be written fails the download: it is not counted, and the dialog
            // closes with a notice instead of reaching "Download complete".
            final Activity activity = getActivity();
            if (activity != null)
                activity.runOnUiThread(mDownloadFailed);
            return;
        }
        progressOfDownloadCount += dataLen;
        // The header timestamp carries the total file size
        long streamTimeStamp = streamHeader.getTimestamp();
        // For example, 5000 bytes written of a 20000-byte total gives 25. A total of zero or less
        // leaves the percent at 0 instead of dividing by it.
        final int percent = streamTimeStamp > 0
                ? (int) ((progressOfDownloadCount * 100) / streamTimeStamp)
                : 0;
        // The fragment may have left its activity while the camera still sends.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadDialog != null) {
                        mDownloadDialog.setProgress(percent);
                    }
                }
            });
        }

        // The stream is closed once the running count reaches the total. The counter is then reset
        // so the next download starts from zero.
        if ((progressOfDownloadCount) >= streamTimeStamp) {
            // When the total is zero or negative, the first chunk already meets this test, because
            // the count is never negative. Reaching the total also pushes the percent to 100 or
            // more, which makes setProgress show the completion toast.
            try {
                newRecDownloadStream.flush();
                newRecDownloadStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressOfDownloadCount = 0;
        }
    }

    @Override
    public void update(Observable observable, Object obj) {
        if (obj != null) {
            Log.e(TAG, "update method arg: " + obj.toString());
            if (obj instanceof String) {
                if (obj.equals(OBSERVER_VALUE_LIST_ITEMS)) {
                    // The list is rebuilt from the manager's current recordings rather than
                    // patched.
                    mAdapter.clear();
                    List<ConstantRemoteRecording> data = mCameraManager.getConstantRecordings();
                    mAdapter.addItems(data);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    if (data.size() == 0) {
                        mTextViewNoItems.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.INVISIBLE);
                    } else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mTextViewNoItems.setVisibility(View.INVISIBLE);
                    }
                } else if (obj.equals(OBSERVER_VALUE_EMPTY)) {
                    mAdapter.clear();
                    mProgressBar.setVisibility(View.INVISIBLE);

                    mTextViewNoItems.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.INVISIBLE);

                    mAdapter.notifyDataSetChanged();
                }
            } else if (obj instanceof P2PCameraManager.ObserverMessage) {
                // With showProgress set, both the list and the empty text are hidden. Without it,
                // whether the adapter holds any items decides between the two.
                if (((P2PCameraManager.ObserverMessage) obj).showProgress) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    mTextViewNoItems.setVisibility(View.INVISIBLE);
                } else {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    if (mAdapter.getData().size() == 0) {
                        mTextViewNoItems.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.INVISIBLE);
                    } else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mTextViewNoItems.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    private void setCameraManager(P2PCameraManager cameraManager) {
        this.mCameraManager = cameraManager;
        // Every request and registration here uses only the first CamObj, so this fragment hears
        // only about that camera's downloads and deletes.
        this.mCameraManager.mCamObjs[0].setDownloadRemoteRecListener(this);
        this.mCameraManager.mCamObjs[0].setDeleteRemoteRecListener(this);

    }

    private void setVideoDelegate(VideoItemDelegate delegate) {
        this.mVideoDelegate = delegate;
    }

    /**
     * Reached from the confirm dialog's positive button.
     */
    private void deleteConstantItem(final ConstantRemoteRecording item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The camera may answer before deleteConstantRec returns, so this lock, which
                // onDelRemoteRecFileReceived takes too, is held until the item is recorded.
                synchronized (ConstantCameraTabFragment.this) {
                    int ret = mCameraManager.mCamObjs[0].deleteConstantRec(item.getFilePath());
                    // A non-zero return leaves recordingToDelete unset, so no item is removed
                    // later.
                    if (ret == 0) {
                        recordingToDelete = item;
                    }
                }
            }
        }).start();
    }

    @Override
    public synchronized void onDelRemoteRecFileReceived(MSG_DEL_REMOTE_REC_FILE_RESP delRemoteRecFileResponse) {
        // The fragment may have left its activity before the camera answered.
        final Activity activity = getActivity();
        // Only a zero result removes the item. The removal is posted to the UI thread, which then
        // clears recordingToDelete.
        if (delRemoteRecFileResponse.getResult() == 0 && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.removeItem(recordingToDelete);
                    recordingToDelete = null;
                }
            });
        }
    }

    /**
     * Given to each progress dialog, so any dismissal, whether on completion, failure or
     * otherwise, frees the field for the next download.
     */
    private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            mDownloadDialog = null;
        }
    };

    /**
     * Closes the progress dialog of a download that failed, with a notice.
     */
    private Runnable mDownloadFailed = new Runnable() {
        @Override
        public void run() {
            if (mDownloadDialog != null) {
                Toast.makeText(mDownloadDialog.getContext(), "Download failed", Toast.LENGTH_LONG).show();
                mDownloadDialog.dismiss();
                // Cleared at once, so the chunks that fail after this one add no second notice.
                mDownloadDialog = null;
            }
        }
    };

    /**
     * Adds the recording to the standard click callback, so one listener can serve whichever
     * recording its wrapper carries.
     */
    interface DialogClickListener {
        void onDialogClick(DialogInterface dialog, int which, ConstantRemoteRecording recording);
    }

    private DialogClickListener mDialogClickListener = new DialogClickListener() {
        @Override
        public void onDialogClick(DialogInterface dialog, int which, ConstantRemoteRecording recording) {
            // The positive button starts the delete and the negative button only dismisses; any
            // other button is ignored.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    deleteConstantItem(recording);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Binds a recording to a DialogClickListener for the alert's buttons. On dismiss it clears
     * mDeleteConfirmDialog, so the next Delete can open a new dialog.
     */
    private class SimpleDialogClickListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener{
        DialogClickListener listener;
        ConstantRemoteRecording recording;

        public SimpleDialogClickListener(DialogClickListener listener, ConstantRemoteRecording recording) {
            this.listener = listener;
            this.recording = recording;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            listener.onDialogClick(dialog, which, recording);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            mDeleteConfirmDialog = null;
        }
    }

    public static class DeleteConfirmDialogFragment extends DialogFragment {

        /**
         * Set only by newInstance and not saved in the fragment's arguments.
         */
        ConstantRemoteRecording recording;
        SimpleDialogClickListener listener;

        static DeleteConfirmDialogFragment newInstance(ConstantRemoteRecording recording, SimpleDialogClickListener listener) {

            DeleteConfirmDialogFragment fragment = new DeleteConfirmDialogFragment();
            fragment.recording = recording;
            fragment.listener = listener;
            return fragment;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Forwarding the dismiss lets the host fragment allow a new confirm dialog. A dialog
            // the framework recreated has no listener.
            if (listener != null)
                listener.onDismiss(dialog);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // One listener serves both buttons, and its which argument tells them apart.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder
                    .setPositiveButton(R.string.yes, listener)
                    .setNegativeButton(barcodescanner.xservices.nl.barcodescanner.R.string.cancel, listener)
                    .setTitle("Confirm Delete")
                    .setMessage("Are you sure you want to delete this item?");
            return builder.create();
        }
    }

    /**
     * Shows a horizontal progress dialog from 0 to 100 that the user can't cancel. The host pushes
     * percents through setProgress, and the dialog dismisses itself on reaching 100.
     */
    public static class ConstantDownloadProgressDialogFragment extends DialogFragment {

        DialogInterface.OnDismissListener dismissListener;
        ProgressDialog progressDialog;
        /**
         * Highest percent shown so far, starting at 0.
         */
        int percent;

        static ConstantDownloadProgressDialogFragment newInstance(DialogInterface.OnDismissListener dismissListener) {
            ConstantDownloadProgressDialogFragment fragment = new ConstantDownloadProgressDialogFragment();
            fragment.dismissListener = dismissListener;
            return fragment;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Forwarding the dismiss lets the host clear mDownloadDialog; a null listener skips
            // the call.
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMax(100);
            progressDialog.setMessage("Downloading Video");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            return progressDialog;
        }

        void setProgress(int percent) {
            // The value only rises: a percent not above the last one is dropped. After 40, for
            // example, a 35 is ignored, while 100 or more shows the toast and dismisses the dialog
            // instead of moving the bar.
            if (percent > this.percent) {
                this.percent = percent;
                if (this.percent >= 100) {
                    Toast.makeText(getContext(), "Download complete", Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    progressDialog.setProgress(this.percent);
                }
            }
        }
    }


}
