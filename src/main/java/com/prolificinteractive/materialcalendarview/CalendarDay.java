/*
 * An immutable year, month and day value, taken from a Date in the default time zone, compared by
 * its three fields so it can serve as a key in hash sets.
 */
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;
import java.util.Date;

/**
 * One day of the calendar; the month is zero-based, as in {@link Calendar#MONTH}.
 */
public final class CalendarDay {

    private final int mYear;
    private final int mMonth;
    private final int mDay;

    CalendarDay(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    public static CalendarDay today() {
        return from(Calendar.getInstance().getTime());
    }

    /**
     * The fields are read in the default Calendar's time zone, so the same instant can give
     * different days on phones set to different zones.
     */
    static CalendarDay from(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay))
            return false;
        CalendarDay other = (CalendarDay) o;
        return mYear == other.mYear && mMonth == other.mMonth && mDay == other.mDay;
    }

    @Override
    public int hashCode() {
        // Distinct valid days give distinct codes because the day is 1 to 31; for example, year
        // 2025, month 4, day 28 gives (24300 + 4) * 31 + 28 = 753452.
        return (mYear * 12 + mMonth) * 31 + mDay;
    }
}
