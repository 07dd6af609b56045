/*
 * Shows a camera's event recordings in a list, keeps only those whose account dvr id matches the
 * one given, and lets the user play, download or delete them. The camera manager, video delegate
 * and dvr id come in through newInstance. onCreate builds the adapter, onCreateView shows only the
 * progress bar, and onViewCreated asks the camera manager for the archive. The answer arrives in
 * onVideoItemsReady off the UI thread and is posted to the view. Tapping a row fetches that
 * recording and passes it to the delegate for playback. Download and delete each run on a worker
 * thread, and as an Observer, update() swaps in filtered lists and toggles the progress, list and
 * empty views.
 */
package android.securenet.com.snvideo.fragment;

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
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.securenet.com.snvideo.data.EventArchiveRecording;
import android.securenet.com.snvideo.data.EventRemoteRecording;
import android.securenet.com.snvideo.data.HttpUtil;
import android.securenet.com.snvideo.lib.P2PCameraManager;
import android.securenet.com.snvideo.view.EventTabRecyclerAdapter;
import android.securenet.com.snvideo.view.OnEventRecordingItemClickedListener;
import android.securenet.com.snvideo.view.SimpleDividerItemDecoration;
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

import com.securenettech.actionsecurity6production.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class EventCameraTabFragment extends Fragment implements OnEventRecordingItemClickedListener,
        HttpUtil.OnVideoArchiveItemReceived, HttpUtil.OnVideoItemReceived, Observer, EventTabRecyclerAdapter.EventMenuListener {

    public static final String TAG = "EventCameraTabFragment";

    public static final int TAB_TYPE_EVENTS = 1;
    public static final int TAB_TYPE_CONSTANTS = 2;

    public static final String OBSERVER_VALUE_FILTERED = "filtered";

    private RecyclerView mRecyclerView;
    private TextView mTextViewNoItems;
    /**
     * Besides showing progress, its visibility acts as a busy flag: onClick starts an archive item
     * request only while the bar is INVISIBLE, and onArchiveItemReceived hides it again, so only
     * one playback fetch runs at a time.
     */
    private ProgressBar mProgressBar;

    private P2PCameraManager mCameraManager;
    private VideoItemDelegate mVideoDelegate;

    private EventTabRecyclerAdapter mAdapter;

    /**
     * Backing list handed to the adapter in onCreate; the fragment itself doesn't read or change
     * it afterwards.
     */
    private LinkedList<EventRemoteRecording> mItems = new LinkedList<>();

    private int mTabType;
    private String mAccountDvrId;

    /**
     * The open download progress dialog, or null; downloadEventItem creates one only while this is
     * null, mDismissListener clears it, and the chunk listener drops updates while it is null.
     */
    DownloadProgressDialogFragment mDownloadDialog;

    private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(final DialogInterface dialogInterface) {
            mDownloadDialog = null;
        }
    };

    //We'll get a progress update from the download thread.  Send message to dialog.
    private HttpUtil.OnChunkWriteListener mChunkListener = new HttpUtil.OnChunkWriteListener() {
        // This is called on the download thread, so the update hops to the UI thread. The dialog
        // may already have been dismissed, and then the update is dropped; so is an update that
        // comes after the fragment left its activity.
        @Override
        public void onUpdate(int percent) {
            final Activity activity = getActivity();
            if (activity == null)
                return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mDownloadDialog != null)
                        mDownloadDialog.setProgress(percent);
                }
            });
        }

        //This notifies when the download completes (or fails). A success closes the dialog as
        //complete, also when no length let the percent reach 100; a failure closes it with a notice.
        @Override
        public void onResultReceived(boolean resultReceived) {
            final Activity activity = getActivity();
            if (resultReceived) {
                onUpdate(100);
            } else if (activity != null) {
                activity.runOnUiThread(() -> {
                    if(mDownloadDialog != null) {
                        Toast.makeText(activity, "Download failed", Toast.LENGTH_LONG).show();
                        mDownloadDialog.dismiss();
                    }
                });
            }
        }
    };

    /**
     * The three values are stored as plain fields through the setters, not in the argument bundle.
     */
    public static EventCameraTabFragment newInstance(final P2PCameraManager cameraManager,
                                                     final VideoItemDelegate delegate, final String accountDvrId) {
        final EventCameraTabFragment f = new EventCameraTabFragment();

        f.setCameraManager(cameraManager);
        f.setVideoDelegate(delegate);
        f.setAccountDvrId(accountDvrId);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate, before onCreateView, so the recycler view can take the adapter at
        // once; the fragment serves as both the row click listener and the row menu listener.
        mAdapter = new EventTabRecyclerAdapter(mItems, this, this);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.camera_tab_fragment_layout, container, false);

        mRecyclerView = v.findViewById(R.id.camera_tab_recycler_view);
        mTextViewNoItems = v.findViewById(R.id.camera_tab_no_item_text);
        mProgressBar = v.findViewById(R.id.camera_tab_progress);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity(),
                layoutManager.getOrientation(), R.drawable.divider_item));

        // Until the archive answer arrives, only the progress bar is visible.
        mRecyclerView.setVisibility(View.INVISIBLE);
        mTextViewNoItems.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The archive fetch starts once the view exists, so onVideoItemsReady has a view to show
        // the result in.
        mCameraManager.getVideoArchive(this);
    }

    @Override
    public void onClick(final View view, final EventRemoteRecording eventRemoteRecording) {
        if (mProgressBar.getVisibility() == View.INVISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
            mCameraManager.getVideoArchiveItemForId(eventRemoteRecording.mId, this);
        }
    }

    /**
     * Returning false leaves the long press unconsumed.
     */
    @Override
    public boolean onLongClick(final View view, final EventRemoteRecording eventRemoteRecording) {
        return false;
    }

    @Override
    public void onArchiveItemReceived(final EventArchiveRecording arRecording) {
        // Playback is handed to the delegate first; hiding the bar then lets the next row tap
        // start a new request.
        mVideoDelegate.onEventVideoPlayback(arRecording);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Non-null while a delete confirmation is open, so a second Delete tap does nothing;
     * SimpleDialogClickListener.onDismiss sets it back to null.
     */
    DeleteConfirmDialogFragment mDeleteConfirmDialog;
    @Override
    public boolean onEventMenuItemClicked(final MenuItem menuItem, final EventRemoteRecording eventRec) {
        // Menu items are told apart by their title text, so these strings must match the menu
        // titles exactly; the click is always reported as not consumed.
        if(menuItem.getTitle().toString().equals("Download")) {
            downloadEventItem(eventRec);
        }
        else if(menuItem.getTitle().toString().equals("Delete")) {
            if(mDeleteConfirmDialog == null) {
                mDeleteConfirmDialog = DeleteConfirmDialogFragment.newInstance(eventRec, new SimpleDialogClickListener(mDialogClickListener, eventRec));
                mDeleteConfirmDialog.show(getFragmentManager(), menuItem.getTitle().toString());
            }
        }
        return false;
    }

    /**
     * Positive button deletes the bound recording, negative just closes the dialog; any other
     * button value is ignored.
     */
    private DialogClickListener mDialogClickListener = new DialogClickListener() {
        @Override
        public void onDialogClick(DialogInterface dialog, int which, EventRemoteRecording eventRec) {
            switch(which) {
                case DialogInterface.BUTTON_POSITIVE:
                    deleteEventItem(eventRec);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Like DialogInterface.OnClickListener but also carries the recording the dialog was opened
     * for.
     */
    interface DialogClickListener {
        void onDialogClick(DialogInterface dialog, int which, EventRemoteRecording eventRec);
    }

    /**
     * Binds one recording to the shared mDialogClickListener; as an inner class its onDismiss can
     * clear the fragment's mDeleteConfirmDialog field.
     */
    public class SimpleDialogClickListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        DialogClickListener listener;
        EventRemoteRecording recording;
        public SimpleDialogClickListener(DialogClickListener listener, EventRemoteRecording recording) {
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

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // The adapter is told about the new configuration before the framework's own handling
        // runs.
        mAdapter.onConfigChanged();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onVideoItemsReady(final List<EventRemoteRecording> eventRecordings) {
        //We are not on the UI thread, but fragments should be attached to activities in order to
        //get a view here.
        final View view = getView();

        //Handle the recording items.
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    // A null or empty answer goes straight to the no-items text. Example: three
                    // recordings with dvr ids 12, 7 and 12 and mAccountDvrId "12" give a two-item
                    // list.
                    if ((eventRecordings != null) && (eventRecordings.size() != 0)) {
                        final List<EventRemoteRecording> recordingList = new LinkedList<>();
                        // If mAccountDvrId is not a number, parseInt throws inside
                        // getMatchingIdList; the exception is printed and the list stays empty, so
                        // the no-items text shows.
                        try {
                            recordingList.addAll(getMatchingIdList(eventRecordings));
                        }
                        catch(Exception ex) {
                            ex.printStackTrace();
                        }

                        if(recordingList.size() == 0) {
                            mTextViewNoItems.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.INVISIBLE);
                        }
                        else {
                            mAdapter.addItems(recordingList);
                            mAdapter.notifyDataSetChanged();

                            mRecyclerView.setVisibility(View.VISIBLE);
                            mTextViewNoItems.setVisibility(View.INVISIBLE);
                        }
                    }
                    else {
                        mTextViewNoItems.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Parses mAccountDvrId on each call and keeps, in their original order, the recordings whose
     * mAccountDvrId equals it; a non-numeric id makes parseInt throw to the caller.
     */
    private List<EventRemoteRecording> getMatchingIdList(List<EventRemoteRecording> eventRecordings) {
        List<EventRemoteRecording> matchingEventRecordings = new LinkedList<>();
        int dvrId = Integer.parseInt(mAccountDvrId);
        for(EventRemoteRecording er:eventRecordings) {
            if(er.mAccountDvrId == dvrId) {
                matchingEventRecordings.add(er);
            }
        }
        return matchingEventRecordings;
    }

    /**
     * Observer callback that handles two kinds of value and ignores null and anything else: a List
     * of recordings replaces the adapter's filtered data, and a P2PCameraManager.ObserverMessage
     * switches between the progress bar and the list or empty view.
     */
    @Override
    public void update(final Observable observable, final Object rawObj) {
        if (rawObj != null) {
            if (rawObj instanceof List) {
                List results = (List) rawObj;
                if(results.size() > 0) {
                    // Only the first element's type is checked; a non-empty list whose first
                    // element is another type leaves the adapter as it is.
                    if(results.get(0) instanceof EventRemoteRecording) {
                        mAdapter.setFilteredEventData(getMatchingIdList(results));
                        mAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    // An empty list still goes to the adapter, clearing its filtered data so the
                    // empty text shows below.
                    mAdapter.setFilteredEventData(getMatchingIdList(results));
                    mAdapter.notifyDataSetChanged();
                }

                // The empty state follows what the adapter shows, the list filtered by dvr id.
                if(mAdapter.getData().size() == 0) {
                    mTextViewNoItems.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.INVISIBLE);
                }
                else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mTextViewNoItems.setVisibility(View.INVISIBLE);
                }
            } else if (rawObj instanceof P2PCameraManager.ObserverMessage) {
                P2PCameraManager.ObserverMessage obj = (P2PCameraManager.ObserverMessage) rawObj;
                // Progress is shown only when the message asks for it and concerns event
                // recordings; any other message hides the bar and shows either the list or the
                // empty text, whichever the adapter's data calls for.
                if(obj.showProgress && obj.isEventRecording) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    mTextViewNoItems.setVisibility(View.INVISIBLE);
                }
                else {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    if(mAdapter.getData().size() == 0) {
                        mTextViewNoItems.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.INVISIBLE);
                    }
                    else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mTextViewNoItems.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    private void setCameraManager(final P2PCameraManager cameraManager) {
        mCameraManager = cameraManager;
    }

    /**
     * Marks this fragment's storage permission request, so onRequestPermissionsResult can tell its
     * answer apart from other requests.
     */
    private static final int REQ_CODE_EXT_STORAGE = 306;
    /**
     * Recording waiting for the storage permission answer; a second download request before the
     * answer replaces it.
     */
    private EventRemoteRecording mDownloadItem;
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == REQ_CODE_EXT_STORAGE) {
            // The stashed item is downloaded once the permission is granted. A refusal drops it
            // rather than asking again.
            if(mDownloadItem != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadEventItem(mDownloadItem);
            }
            mDownloadItem = null;
        }
    }

    public void setAccountDvrId(final String accountDvrId) {
        mAccountDvrId = accountDvrId;
    }

    private void downloadEventItem(final EventRemoteRecording rec) {
        // Without write permission the recording is stashed and permission requested, and nothing
        // downloads now; onRequestPermissionsResult starts the download again once the permission
        // is granted.
        if(ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mDownloadItem = rec;
            requestPermissions(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQ_CODE_EXT_STORAGE);
        }
        else {
            // A dialog that is already open is reused, so a second download started meanwhile
            // reports into the same dialog.
            if(mDownloadDialog == null) {
                mDownloadDialog = DownloadProgressDialogFragment.newInstance(mDismissListener);
                mDownloadDialog.show(getFragmentManager(), "Download");
            }

            // The file work and network transfer run on a new thread; progress and the result come
            // back through mChunkListener, which moves to the UI thread itself.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
                    String dateStr = sdf.format(rec.mDate);

                    // The target folder is named after the app's label.
                    String appName = getApplicationName(getActivity().getApplicationContext());
                    File f = new File(Environment.getExternalStorageDirectory() + "/" + appName);
                    if(!f.exists()) {
                        new File("/sdcard/" + appName + "/").mkdirs();
                    }

                    File dir = new File("/sdcard/" + appName + "/");
                    File file = new File(dir, dateStr + "_" + rec.mId + ".mp4");
                    // The file name is the recording date and its archive id, as
                    // yyyy_MM_dd_id.mp4, so recordings of the same day keep their own files. An
                    // existing file with that name, an earlier copy of this recording, is deleted
                    // first.
                    if(file.exists()) {
                        file.delete();
                    }


                    // The chunk listener gets percent updates while HttpUtil writes the file, then
                    // a single result.
                    HttpUtil.downloadEventItem(rec, file.getPath(), mChunkListener);
                }
            }).start();
        }
    }

    /**
     * A labelRes of 0 means the label is a literal string held in nonLocalizedLabel; otherwise the
     * label is looked up as a string resource.
     */
    private String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    private void deleteEventItem(final EventRemoteRecording rec) {
        // The delete request runs on its own thread; the row is removed on the UI thread only
        // after the server reports success.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.deleteEventItem(rec, new HttpUtil.OnResultReceivedListener() {
                    @Override
                    public void onResultReceived(boolean resultReceived) {
                        // The row is removed only when the server deleted the recording, and only
                        // while the fragment still has its activity.
                        final Activity activity = getActivity();
                        if (!resultReceived || activity == null)
                            return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.removeItem(rec);
                            }
                        });
                    }
                });
            }
        }).start();

    }

    /**
     * Confirmation dialog whose two buttons both go to the same listener, which tells them apart
     * by the button value.
     */
    public static class DeleteConfirmDialogFragment extends DialogFragment {
        SimpleDialogClickListener listener;
        EventRemoteRecording recording;

        static DeleteConfirmDialogFragment newInstance(EventRemoteRecording eventRemoteRecording, SimpleDialogClickListener listener) {
            DeleteConfirmDialogFragment d = new DeleteConfirmDialogFragment();
            d.recording = eventRemoteRecording;
            d.listener = listener;

            return d;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // A dialog the framework recreated has no listener.
            if (listener != null)
                listener.onDismiss(dialog);
        }

        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstance) {
            return new AlertDialog.Builder(getActivity()).setPositiveButton(R.string.yes, listener)
                    .setNegativeButton(barcodescanner.xservices.nl.barcodescanner.R.string.cancel, listener)
                    .setTitle("Confirm Delete")
                    .setMessage("Are you sure you want to delete this item?")
                    .create();
        }
    }

    /**
     * Determinate, non-cancelable progress dialog for one download; it closes through setProgress
     * reaching 100 or through a failed download.
     */
    public static class DownloadProgressDialogFragment extends DialogFragment {
        ProgressDialog progressDialog;
        DialogInterface.OnDismissListener dismissListener;

        static DownloadProgressDialogFragment newInstance(DialogInterface.OnDismissListener dismissListener) {
            DownloadProgressDialogFragment d = new DownloadProgressDialogFragment();
            d.dismissListener = dismissListener;

            return d;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if(dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }

        /**
         * Highest percent shown so far, starting at 0.
         */
        int percent;

        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstance) {
            // Cancelable is off, so the back button can't close the dialog during a download.
            progressDialog = new ProgressDialog(getContext());

            progressDialog.setMax(100);
            progressDialog.setMessage("Downloading Video");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);

            return progressDialog;
        }

        /**
         * Values not above the last one are ignored, so the bar never moves back. Example: 40,
         * then 35, then 100 show 40, skip 35, and at 100 a toast appears and the dialog is
         * dismissed.
         */
        void setProgress(int percent) {
            if(percent > this.percent) {
                this.percent = percent;
                if(this.percent >= 100) {
                    Toast.makeText(getContext(), "Download complete", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
                else {
                    progressDialog.setProgress(this.percent);
                }
            }
        }
    }

    private void setVideoDelegate(final VideoItemDelegate videoDelegate) {
        mVideoDelegate = videoDelegate;
    }
}
