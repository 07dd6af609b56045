/*
 * A month calendar built from plain views: a header of previous button, title and next button
 * above six rows of seven day cells. All display state lives in mMonth, mSelectedDate and
 * mMarkedDays, and every change goes through render(), which rewrites each cell's tag, text,
 * colours and typeface from that state. Each cell's tag holds its CalendarDay, or null for a blank
 * cell, and that tag is how a tap finds its day.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A month grid titled with the month, with buttons for the previous and next month. A tapped day
 * becomes the selected one, drawn on the selection colour; marked days are written in the marked
 * colour.
 */
public class MaterialCalendarView extends LinearLayout {

    /**
     * Only 0 turns selection off; any other mode allows one selected day.
     */
    private static final int SELECTION_MODE_NONE = 0;
    /**
     * Six weeks always suffice: at most 6 blank cells before day 1 plus 31 days make 37 cells,
     * fewer than 42.
     */
    private static final int WEEKS = 6;

    private final TextView mTitle;
    private final TextView[] mDayCells = new TextView[WEEKS * 7];
    private final Set<CalendarDay> mMarkedDays = new HashSet<>();
    /**
     * Kept on day 1, so adding months never clamps a day such as the 31st, and DAY_OF_WEEK in
     * render() is the weekday the month starts on.
     */
    private final Calendar mMonth = Calendar.getInstance();
    private CalendarDay mSelectedDate;
    private int mSelectionMode = 1;
    private int mSelectionColor = Color.GRAY;
    private int mMarkedColor = Color.RED;
    private OnDateMarkedListener mOnDateMarkedListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mMonth.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = new LinearLayout(context);
        Button previous = new Button(context);
        previous.setText("<");
        // The arrows move by whole months with no lower or upper limit.
        previous.setOnClickListener(v -> showMonth(-1));
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(v -> showMonth(1));
        header.addView(previous);
        header.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header);

        for (int week = 0; week < WEEKS; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(0, 4, 0, 4);
                cell.setOnClickListener(this::onDayClicked);
                mDayCells[week * 7 + i] = cell;
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row);
        }
        // The first render shows the current month with nothing selected or marked.
        render();
    }

    public void setSelectionMode(int mode) {
        mSelectionMode = mode;
        if (mode == SELECTION_MODE_NONE)
            mSelectedDate = null;
        render();
    }

    public void setSelectionColor(int color) {
        mSelectionColor = color;
        render();
    }

    public void setMarkedcolor(int color) {
        mMarkedColor = color;
        render();
    }

    /**
     * Selects the day and shows its month.
     */
    public void setSelectedDate(CalendarDay day) {
        // With selection off, the day is dropped and the shown month stays; a null day also clears
        // the selection without moving the month.
        mSelectedDate = mSelectionMode == SELECTION_MODE_NONE ? null : day;
        if (mSelectedDate != null)
            mMonth.set(day.getYear(), day.getMonth(), 1);
        render();
    }

    public CalendarDay getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * The first day of the month shown.
     */
    public CalendarDay getCurrentDate() {
        // Because mMonth stays on day 1, this is always the first of the shown month.
        return CalendarDay.from(mMonth.getTime());
    }

    /**
     * Marks or unmarks the day of the date; the listener hears of it when the mark changes.
     */
    public void setDateMarked(Date date, boolean marked) {
        CalendarDay day = CalendarDay.from(date);
        // Set.add and Set.remove return false when the day is already in or already out, so
        // duplicate calls neither re-render nor notify; two Dates on the same day share one mark.
        boolean changed = marked ? mMarkedDays.add(day) : mMarkedDays.remove(day);
        if (changed) {
            render();
            if (mOnDateMarkedListener != null)
                mOnDateMarkedListener.onDateMarked(this, day, marked);
        }
    }

    public void setOnDateMarkedListener(OnDateMarkedListener listener) {
        mOnDateMarkedListener = listener;
    }

    public TextView getTitle() {
        return mTitle;
    }

    private void showMonth(int offset) {
        mMonth.add(Calendar.MONTH, offset);
        render();
    }

    private void onDayClicked(View cell) {
        // Blank cells carry a null tag and ignore taps.
        if (mSelectionMode != SELECTION_MODE_NONE && cell.getTag() != null) {
            mSelectedDate = (CalendarDay) cell.getTag();
            render();
        }
    }

    private void render() {
        mTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(mMonth.getTime()));
        int year = mMonth.get(Calendar.YEAR), month = mMonth.get(Calendar.MONTH);
        // The column of day 1, counted from the locale's first weekday; for example, a month
        // starting on Sunday (1) with Monday (2) as first weekday gives (1 - 2 + 7) % 7 = 6, the
        // last column.
        int first = (mMonth.get(Calendar.DAY_OF_WEEK) - mMonth.getFirstDayOfWeek() + 7) % 7;
        int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < mDayCells.length; i++) {
            TextView cell = mDayCells[i];
            // Cells before that column or after the month's last day get a number outside 1..days
            // and are left blank.
            int dayOfMonth = i - first + 1;
            CalendarDay day = dayOfMonth >= 1 && dayOfMonth <= days ? new CalendarDay(year, month, dayOfMonth) : null;
            boolean selected = day != null && day.equals(mSelectedDate);
            // A HashSet holds no null here, so contains(null) is false and blank cells are never
            // drawn as marked.
            boolean marked = mMarkedDays.contains(day);
            cell.setTag(day);
            cell.setText(day == null ? "" : String.valueOf(dayOfMonth));
            cell.setBackgroundColor(selected ? mSelectionColor : Color.TRANSPARENT);
            // Selection wins over marking: a selected marked day is drawn white on the selection
            // colour, though it stays bold.
            cell.setTextColor(selected ? Color.WHITE : marked ? mMarkedColor : Color.BLACK);
            cell.setTypeface(null, marked ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
