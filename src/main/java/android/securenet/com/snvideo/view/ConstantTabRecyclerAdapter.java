/*
 * RecyclerView adapter listing constant recordings, each row showing its start time and a fixed
 * subtitle. Row taps and long presses go to an OnConstantRecordingItemClickedListener. Each row's
 * dots button opens a popup with download and delete entries, and a click on one goes to a
 * ConstantMenuListener together with that row's recording. mVisiblePopupMenu is shared by all
 * rows, so a second popup cannot open while one is showing. The list passed to the constructor is
 * kept and changed in place by addItems, removeItem and clear.
 */
package android.securenet.com.snvideo.view;

import android.securenet.com.snvideo.data.ConstantRemoteRecording;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.securenettech.actionsecurity6production.R;

import java.util.LinkedList;
import java.util.List;

public class ConstantTabRecyclerAdapter extends RecyclerView.Adapter<ConstantTabRecyclerAdapter.CameraTabViewHolder>
{
    /**
     * The caller's own list object, or a new empty list for null; getData returns it, so outside
     * changes appear only after a notify call.
     */
    private final List<ConstantRemoteRecording> mData;
    private ConstantMenuListener mMenuListener;
    private PopupMenu mVisiblePopupMenu;

    public interface ConstantMenuListener
    {
        public boolean onConstantMenuItemClicked(MenuItem item, ConstantRemoteRecording rec);
    }

    public class CameraTabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        private final TextView title, subTitle;
        private final ImageView image;
        private final ImageButton dotsButton;
        private final OnConstantRecordingItemClickedListener listener;

        private ConstantRemoteRecording item;
        private PopupMenu popupMenu;
        private ConstantMenuListenerImpl mMenuListener;

        private MenuItem downloadMenuItem, deleteMenuItem;
        private boolean isPopupVis;

        public CameraTabViewHolder(View view, OnConstantRecordingItemClickedListener listener)
        {
            super(view);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            this.listener = listener;
            title = view.findViewById(R.id.camera_tab_list_item_title);
            subTitle = view.findViewById(R.id.camera_tab_list_item_subtitle);
            dotsButton = view.findViewById(R.id.camera_tab_list_item_dots);
            // No image view is looked up for this row layout, so image stays null.
            image = null;

            popupMenu = new PopupMenu(view.getContext(), dotsButton);
            // Wraps the adapter's ConstantMenuListener so each holder can attach the recording its
            // popup was opened for.
            mMenuListener = new ConstantMenuListenerImpl(ConstantTabRecyclerAdapter.this.mMenuListener);

            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener()
            {
                @Override
                public void onDismiss(PopupMenu menu)
                {
                    // Clearing the shared reference here, on any dismissal, is what lets another
                    // row open its popup.
                    isPopupVis = false;
                    mVisiblePopupMenu = null;
                }
            });

            // Both entries are added in code with only a title string.
            downloadMenuItem = popupMenu.getMenu().add(R.string.download);
            deleteMenuItem = popupMenu.getMenu().add(R.string.delete);

            popupMenu.setOnMenuItemClickListener(mMenuListener);
            dotsButton.setOnClickListener(this);

            isPopupVis = false;
        }

        public void setItem(ConstantRemoteRecording item) {
            this.item = item;
        }

        @Override
        public void onClick(View view)
        {

            switch (view.getId()) {
                case R.id.camera_tab_list_item_root:
                    // The item is looked up by current adapter position rather than the stored
                    // item field.
                    listener.onClick(view, mData.get(getAdapterPosition()));
                    break;
                case R.id.camera_tab_list_item_dots:
                    if (isPopupVis) {
                        popupMenu.dismiss();
                        // dismiss() triggers the dismiss listener above, which resets isPopupVis
                        // and the shared reference.
                        mMenuListener.setRecording(null);
                    } else {
                        // only one popup menu may be open across the list
                        if (mVisiblePopupMenu == null) {
                            popupMenu.show();
                            isPopupVis = true;
                            mVisiblePopupMenu = popupMenu;
                            // The recording is bound at show time, from the row's position at that
                            // moment.
                            mMenuListener.setRecording(mData.get(getAdapterPosition()));
                        }
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view)
        {
            // The listener's return value decides whether the long press is consumed.
            return listener.onLongClick(view, mData.get(getAdapterPosition()));
        }
    }

    /**
     * Holds the recording set when the popup was shown. It is cleared only when the dots button
     * closes the popup, so a popup closed some other way keeps its last recording.
     */
    public class ConstantMenuListenerImpl implements PopupMenu.OnMenuItemClickListener
    {
        ConstantMenuListener listener;
        ConstantRemoteRecording recording;

        public ConstantMenuListenerImpl(ConstantMenuListener listener)
        {
            this.listener = listener;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            return listener.onConstantMenuItemClicked(item, recording);
        }

        public void setRecording(ConstantRemoteRecording recording)
        {
            this.recording = recording;
        }
    }

    public ConstantTabRecyclerAdapter(List<ConstantRemoteRecording> items, OnConstantRecordingItemClickedListener listener, ConstantMenuListener menuListener)
    {
        if (items == null)
            items = new LinkedList<>();
        // The list is not copied, so the caller and the adapter share it.
        mData = items;
        this.mListener = listener;
        this.mMenuListener = menuListener;
    }

    @Override
    public CameraTabViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return new CameraTabViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.camera_tab_list_item, viewGroup, false), mListener);
    }

    @Override
    public void onBindViewHolder(final CameraTabViewHolder holder, int i)
    {
        final ConstantRemoteRecording rec = mData.get(i);
        holder.setItem(rec);
        holder.title.setText(rec.getStartTimeStr());
        holder.subTitle.setText(R.string.constant_rec);
    }

    @Override
    public int getItemCount()
    {
        return mData.size();
    }

    public void addItems(List<ConstantRemoteRecording> items)
    {
        // Null is ignored; new items are appended at the end and the whole list is redrawn.
        if (items != null)
        {
            mData.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void removeItem(ConstantRemoteRecording item)
    {
        // Matching uses equals, and only the first equal item is removed.
        if (mData.contains(item))
        {
            mData.remove(item);
            notifyDataSetChanged();
        }
    }

    public void clear()
    {
        mData.clear();
        notifyDataSetChanged();
    }

    public List<ConstantRemoteRecording> getData() {
        return mData;
    }

    /**
     * Set in the constructor and handed to each holder when onCreateViewHolder creates it.
     */
    private OnConstantRecordingItemClickedListener mListener;
}
