/*
 * Shows a dialog with a month calendar and a time-of-day seek bar, and reports the chosen day and
 * time to an OnDateChosenListener when Done is tapped. A newInstance factory stores the listener
 * and, optionally, a list of recordings whose dates onCreateView marks on the calendar.
 * onProgressChanged turns seek bar progress into an hour and minute held in fields, which onClick
 * reads. Clear only closes the dialog.
 */
package android.securenet.com.snvideo.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.securenet.com.snvideo.data.EventRemoteRecording;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.securenettech.actionsecurity6production.R;

import java.util.List;
import java.util.Locale;

public class CalendarDialogFragment extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Scales progress, read as a percentage, into seconds since midnight.
     */
    private static final int SECONDS_IN_DAY = 86400;
    public static final String TAG = CalendarDialogFragment.class.getSimpleName();

    private SeekBar mSeekBarTime;
    private TextView mTextViewTime;
    private MaterialCalendarView mCalendarView;
    private OnDateChosenListener mOnDateChosenListener;

    /**
     * Null when built with the one-argument newInstance; then no dates are marked.
     */
    private List<EventRemoteRecording> mEventRecordings;

    /**
     * After onProgressChanged, mHour holds the 12-hour display value (1 to 12) and mHour24 holds
     * the value given to the listener (0 to 24).
     */
    private int mHour = 0, mHour24 = 0;
    private int mMinute = 0;

    /**
     * Interface for date change listener
     */
    public interface OnDateChosenListener {
        /**
         * Callback on date chosen
         *
         * @param year  year of the chosen day
         * @param month month of the chosen day
         * @param day   day of month
         * @param hour  hour of day
         * @param min   minute
         */
        void onDateChosen(int year, int month, int day, int hour, int min);
    }

    /**
     * Get instance of CalendarDialogFragment
     *
     * @param listener : listener for setting date from fragment to activity
     * @return instance of CalendarDialogFragment
     */
    public static CalendarDialogFragment newInstance(OnDateChosenListener listener) {
        CalendarDialogFragment fragment = new CalendarDialogFragment();
        fragment.setOnDateChosenListener(listener);

        return fragment;
    }

    /**
     * Get instance of CalendarDialogFragment
     *
     * @param listener         : listener for setting date from fragment to activity
     * @param eventItemsRemote : list of items containing event items
     * @return instance of CalendarDialogFragment
     */
    public static CalendarDialogFragment newInstance(OnDateChosenListener listener, List<EventRemoteRecording> eventItemsRemote) {
        // The recordings must be set before the view is created, since onCreateView reads them
        // only once.
        CalendarDialogFragment fragment = new CalendarDialogFragment();
        fragment.setEventRecordings(eventItemsRemote);
        fragment.setOnDateChosenListener(listener);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_fragment_layout, container, false);

        mSeekBarTime = view.findViewById(R.id.calendar_time_seekbar);
        mTextViewTime = view.findViewById(R.id.calendar_time_text);
        mCalendarView = view.findViewById(R.id.calendar_calendar_view);

        view.findViewById(R.id.calendar_button_clear).setOnClickListener(this);
        view.findViewById(R.id.calendar_button_done).setOnClickListener(this);
        mSeekBarTime.setOnSeekBarChangeListener(this);

        mCalendarView.setSelectionMode(4);
        mCalendarView.setSelectionColor(getResources().getColor(R.color.cam_overview_center_color));
        mCalendarView.setMarkedcolor(getResources().getColor(R.color.cam_overview_center_color));
        // Starts with today selected, so Done normally has a selected day.
        mCalendarView.setSelectedDate(CalendarDay.today());
        if (mEventRecordings != null) {
            for (int i = 0, length = mEventRecordings.size(); i < length; i++) {
                mCalendarView.setDateMarked(mEventRecordings.get(i).mDate, true);
            }
        }
        // ARGB value for opaque black.
        mCalendarView.getTitle().setTextColor(0xFF000000);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Must be requested before the dialog's content is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calendar_button_clear:
                dismiss();
                break;
            case R.id.calendar_button_done:
                // Without a listener, Done just closes the dialog.
                if (mOnDateChosenListener != null) {
                    CalendarDay calendarDay = mCalendarView.getSelectedDate();
                    if (calendarDay == null) {
                        // Falls back to the date the calendar reports as current when nothing is
                        // selected.
                        calendarDay = mCalendarView.getCurrentDate();
                    }
                    int year = calendarDay.getYear();
                    int month = calendarDay.getMonth();
                    int day = calendarDay.getDay();
                    // No time picked means the whole day
                    if (mHour == 0 && mMinute == 0) {
                        mHour24 = 23;
                        mMinute = 59;
                    }
                    mOnDateChosenListener.onDateChosen(year, month, day, mHour24, mMinute);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        float percentage = progress / 100.f;
        // For example, progress 75 gives 64800 seconds, which is 1080 minutes, or hour 18 and
        // minute 0; that is shown as 6:00 PM, and mHour24 is 18.
        int seconds = (int) (percentage * SECONDS_IN_DAY);
        mMinute = seconds / 60;
        mHour = mMinute / 60;
        mMinute = Math.abs(mMinute - (mHour * 60));

        String period = "AM";
        if (mHour >= 12) {
            period = "PM";
        }

        // Progress 100 gives 86400 seconds, or hour 24. That hour would be labelled PM, so it is
        // set to AM here and shown as 12:00 AM, while mHour24 stays 24.
        if (progress == 100) {
            period = "AM";
        }
        mHour24 = mHour;

        // Converts to 12-hour display: hour 0 is shown as 12, and hours 13 to 24 become 1 to 12.
        if (mHour == 0) {
            mHour = 12;
        } else if (mHour > 12) {
            mHour -= 12;
        }

        mTextViewTime.setText(String.format(Locale.getDefault(), "%d:%02d %s", mHour, mMinute, period));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Set list of event items
     *
     * @param events : list of {@link EventRemoteRecording}
     */
    private void setEventRecordings(List<EventRemoteRecording> events) {
        // Private, so only the two-argument newInstance sets it.
        mEventRecordings = events;
    }

    /**
     * Set click listener to change date
     *
     * @param onDateChosenListener : click listener called when date selected
     */
    public void setOnDateChosenListener(OnDateChosenListener onDateChosenListener) {
        this.mOnDateChosenListener = onDateChosenListener;
    }
}
