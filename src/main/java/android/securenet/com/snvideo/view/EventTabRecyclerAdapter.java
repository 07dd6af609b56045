/*
 * Shows a list of event recordings, each row titled with the recording's date string under a fixed
 * subtitle. Row clicks and long clicks go to one listener, and popup menu choices go to another.
 * Every view holder reads its row's recording from the adapter's shared list by adapter position
 * at click time. One adapter-level field tracks the single popup menu allowed open across all
 * rows, so a second row's menu stays closed until the first is dismissed.
 */
package android.securenet.com.snvideo.view;

import android.securenet.com.snvideo.data.EventRemoteRecording;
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

/**
 * An adapter that handles event recordings plugged into a recycler view.
 *
 */
public class EventTabRecyclerAdapter extends RecyclerView.Adapter<EventTabRecyclerAdapter.CameraTabViewHolder> {

    /**
     * Backing list. The caller's list is assigned directly, not copied, so changes made here show
     * in the caller's list and through getData. A null argument gets an empty LinkedList instead.
     */
    private final List<EventRemoteRecording> mData;
    private OnEventRecordingItemClickedListener mListener;
    private EventMenuListener mMenuListener;
    /**
     * Popup currently open in any row, or null. A row sets it when showing its menu, that menu's
     * dismiss listener clears it, and it is checked before another menu opens.
     */
    private PopupMenu mVisiblePopupMenu;

    /**
     * Receives the chosen menu item together with the recording of the row whose menu was opened;
     * the returned boolean goes back to PopupMenu as the handled result.
     */
    public interface EventMenuListener {
        boolean onEventMenuItemClicked(MenuItem item, EventRemoteRecording recording);
    }

    /**
     * Constructor. It creates a new {@link EventTabRecyclerAdapter} with the given data.
     *
     * @param data     collection with event recordings.
     * @param listener listens to events.
     */
    public EventTabRecyclerAdapter(List<EventRemoteRecording> data, OnEventRecordingItemClickedListener listener,
                                   EventMenuListener eventMenuListener) {
        if (data == null) {
            mData = new LinkedList<>();
        } else {
            mData = data;
        }

        mMenuListener = eventMenuListener;
        this.mListener = listener;
    }

    @Override
    public CameraTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_tab_list_item, parent, false);
        return new CameraTabViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(CameraTabViewHolder holder, int position) {
        // The position indexes mData directly, so rows appear in list order.
        EventRemoteRecording recording = mData.get(position);
        holder.title.setText(recording.mDateStr);

        holder.subTitle.setText( R.string.event_rec);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void addItems(List<EventRemoteRecording> items) {
        if (items != null) {
            mData.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole contents with filteredData and redraws; unlike addItems, a null argument
     * is not skipped, so filteredData must be non-null.
     */
    public void setFilteredEventData(List<EventRemoteRecording> filteredData) {
        mData.clear();
        mData.addAll(filteredData);
        notifyDataSetChanged();
    }

    /**
     * Both contains and remove compare with equals, so an equal but distinct object removes the
     * first match; nothing is redrawn when there is no match.
     */
    public void removeItem(EventRemoteRecording item) {
        if (mData.contains(item)) {
            mData.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Dismissing fires the dismiss listener set in the view holder, which resets that holder's
     * flag and clears mVisiblePopupMenu, so a menu can open again afterwards.
     */
    public void onConfigChanged() {
        if (mVisiblePopupMenu != null)
            mVisiblePopupMenu.dismiss();
    }

    public class CameraTabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final TextView title;
        private final TextView subTitle;
        private final ImageButton dotsButton;
        private final ImageView image;
        private EventRemoteRecording item;
        private final OnEventRecordingItemClickedListener listener;
        private PopupMenu popupMenu;
        private MenuItem deleteMenuItem, downloadMenuItem;
        private boolean isPopupVis;
        EventMenuListenerImpl eventMenuListener;

        public CameraTabViewHolder(View view, OnEventRecordingItemClickedListener listener) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            this.listener = listener;
            title = view.findViewById(R.id.camera_tab_list_item_title);
            subTitle = view.findViewById(R.id.camera_tab_list_item_subtitle);
            dotsButton = view.findViewById(R.id.camera_tab_list_item_dots);
            image = null;

                // Each holder builds its own popup once, with download and delete entries anchored
                // to its dots button. The recording it acts on is set only when the menu is shown,
                // because a holder is reused for different rows.
                eventMenuListener = new EventMenuListenerImpl(mMenuListener);
                popupMenu = new PopupMenu(view.getContext(), dotsButton);
                downloadMenuItem = popupMenu.getMenu().add(R.string.download);
                deleteMenuItem = popupMenu.getMenu().add(R.string.delete);

                popupMenu.setOnMenuItemClickListener(eventMenuListener);
                // This runs however the popup closes, whether from the dots toggle, an item
                // choice, an outside touch or onConfigChanged, so both flags are always reset
                // together.
                popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                        isPopupVis = false;
                        mVisiblePopupMenu = null;
                    }
                });
                dotsButton.setOnClickListener(this);
                isPopupVis = false;
        }

        @Override
        public void onClick(View view) {
            // The row root and the dots button both use this holder as their click listener, so
            // the view id picks the action.
            switch (view.getId()) {
                case R.id.camera_tab_list_item_root:
                    listener.onClick(view, mData.get(getAdapterPosition()));
                    break;
                case R.id.camera_tab_list_item_dots:


                    // A second tap on the same row's dots closes its own menu; the dismiss
                    // listener then clears the shared field.
                    if(isPopupVis) {
                        popupMenu.dismiss();
                        eventMenuListener.setRecording(null);
                    }
                    else if (mVisiblePopupMenu == null){
                        popupMenu.show();
                        isPopupVis = true;
                        mVisiblePopupMenu = popupMenu;
                        // Set right after showing and before any item can be tapped, so the menu
                        // listener forwards the recording of the row at the moment it opened.
                        eventMenuListener.setRecording(mData.get(getAdapterPosition()));
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            return listener.onLongClick(view, mData.get(getAdapterPosition()));
        }
    }

    /**
     * Bridges PopupMenu to EventMenuListener by pairing each clicked item with the recording
     * stored through setRecording.
     */
    public class EventMenuListenerImpl implements PopupMenu.OnMenuItemClickListener{

        EventMenuListener listener;
        EventRemoteRecording recording;

        public EventMenuListenerImpl(EventMenuListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return listener.onEventMenuItemClicked(item, recording);
        }

        public void setRecording(EventRemoteRecording recording) {
            this.recording = recording;
        }
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<EventRemoteRecording> getData() {
        return mData;
    }
}
