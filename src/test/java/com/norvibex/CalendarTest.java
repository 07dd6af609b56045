/*
 * Robolectric tests of the calendar dialog, using the app and the helpers openCamera, click and
 * withText from the base class. The first two tests open a camera's overview, open the calendar
 * from its button, and check what Done and Clear do to the Events and Constant tabs. The third
 * test shows CalendarDialogFragment on its own and checks how the time seek bar maps to the hour
 * and minute handed to its callback.
 */
package com.norvibex;

import static com.norvibex.example.NorviBexExample.rows;
import static com.norvibex.example.NorviBexExample.runUntil;
import static com.norvibex.example.NorviBexExample.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.securenet.com.snvideo.fragment.CalendarDialogFragment;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.securenettech.actionsecurity6production.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Pick a day and a time with the calendar. */
public class CalendarTest extends PluginTestBase {

    Dialog openCalendar() {
        click(R.id.cam_overview_calendar_button);
        return ((DialogFragment) app.getFragmentManager().findFragmentByTag(CalendarDialogFragment.TAG)).getDialog();
    }

    /** Shows the month with the calendar's previous-month button, as a user would. */
    static void showMonth(Dialog calendar, int year, int month) {
        Calendar now = Calendar.getInstance();
        // The number of months back from the current month to the target; for example, one year
        // back and two months earlier gives 1 * 12 + 2 = 14 clicks, and a target in the current
        // month or later gives none.
        for (int i = (now.get(Calendar.YEAR) - year) * 12 + now.get(Calendar.MONTH) - month; i > 0; i--)
            withText(calendar.getWindow().getDecorView(), "<").performClick();
    }

    static TextView day(Dialog calendar, int day) {
        // Only cells inside the shown month carry text, so a day number names one cell of that
        // month.
        return (TextView) withText(calendar.findViewById(R.id.calendar_calendar_view), String.valueOf(day));
    }

    @Test
    public void eventsShowTheChosenDayUpToTheChosenTimeAndEventDaysAreMarked() throws Exception {
        openCamera();
        ((ViewPager) app.findViewById(R.id.cam_overview_viewpager)).setCurrentItem(1);
        // The Events tab is expected to hold three rows before the calendar opens.
        assertTrue(runUntil(() -> rows(app, 1).size() == 3));
        Dialog calendar = openCalendar();
        showMonth(calendar, 2025, Calendar.JUNE);
        assertEquals("June 2025", ((MaterialCalendarView) calendar.findViewById(R.id.calendar_calendar_view))
                .getTitle().getText().toString());
        // Day 1 of the month shown is expected to have an event and so be drawn bold in this
        // colour, while day 2 is not.
        int marked = app.getResources().getColor(R.color.cam_overview_center_color);
        assertEquals(marked, day(calendar, 1).getCurrentTextColor());
        assertEquals(Typeface.BOLD, day(calendar, 1).getTypeface().getStyle());
        assertTrue(day(calendar, 2).getCurrentTextColor() != marked);

        day(calendar, 1).performClick();
        ((SeekBar) calendar.findViewById(R.id.calendar_time_seekbar)).setProgress(50);
        assertEquals("12:00 PM", ((TextView) calendar.findViewById(R.id.calendar_time_text)).getText().toString());
        calendar.findViewById(R.id.calendar_button_done).performClick();
        settle();
        // Done with day 1 and noon chosen is expected to leave only that day's event from before
        // noon.
        assertEquals(Collections.singletonList("Sunday, June 1, 2025, 9:15:00 AM UTC | Event recording"), rows(app, 1));
    }

    @Test
    public void theConstantTabAsksTheCameraForTheChosenDayAndClearJustCloses() throws Exception {
        openCamera();
        assertTrue(runUntil(() -> rows(app, 0).size() == 6));
        Dialog calendar = openCalendar();
        // Clear is expected to close the dialog without filtering, so all six rows stay.
        calendar.findViewById(R.id.calendar_button_clear).performClick();
        settle();
        assertNull(app.getFragmentManager().findFragmentByTag(CalendarDialogFragment.TAG));
        assertEquals(6, rows(app, 0).size());

        calendar = openCalendar();
        showMonth(calendar, 2025, Calendar.MAY);
        day(calendar, 28).performClick();
        calendar.findViewById(R.id.calendar_button_done).performClick();
        // The rows for the chosen day arrive later rather than at once, so the check waits with
        // runUntil instead of one settle().
        assertTrue(runUntil(() -> rows(app, 0).equals(Collections.singletonList(
                "Wednesday, May 28, 2025, 9:00:00 PM UTC | Constant recording"))));
    }

    @Test
    public void theSeekBarMapsToHourMinuteAndPeriodAndNoTimeMeansTheWholeDay() throws Exception {
        // Each case holds the seek-bar progress (-1 leaves the bar untouched), then the expected
        // hour and minute. An untouched bar means the whole day and is reported as 23:59. The
        // cases fit progress * 1440 / 100 minutes rounded down: 1 gives 14 minutes and 100 gives
        // 24:00.
        int[][] cases = {{-1, 23, 59}, {25, 6, 0}, {75, 18, 0}, {1, 0, 14}, {100, 24, 0}};
        // null skips the label check for the untouched case; 24:00 is expected to be shown as
        // 12:00 AM.
        String[] texts = {null, "6:00 AM", "6:00 PM", "12:14 AM", "12:00 AM"};
        for (int i = 0; i < cases.length; i++) {
            List<Integer> chosen = new ArrayList<>();
            // A new fragment for each case keeps one choice from carrying over; the callback
            // collects its five arguments in order.
            CalendarDialogFragment fragment = CalendarDialogFragment.newInstance(
                    (year, month, day, hour, minute) -> chosen.addAll(Arrays.asList(year, month, day, hour, minute)));
            fragment.show(app.getFragmentManager(), CalendarDialogFragment.TAG);
            settle();
            Dialog calendar = fragment.getDialog();
            if (cases[i][0] >= 0)
                ((SeekBar) calendar.findViewById(R.id.calendar_time_seekbar)).setProgress(cases[i][0]);
            if (texts[i] != null)
                assertEquals(texts[i], ((TextView) calendar.findViewById(R.id.calendar_time_text)).getText().toString());
            calendar.findViewById(R.id.calendar_button_done).performClick();
            settle();
            Calendar today = Calendar.getInstance();
            // The date part is always today's, so a Done with no day picked is expected to report
            // the current day.
            assertEquals(Arrays.asList(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
                    cases[i][1], cases[i][2]), chosen);
        }
    }
}
