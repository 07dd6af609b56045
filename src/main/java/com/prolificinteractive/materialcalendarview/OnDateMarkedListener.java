package com.prolificinteractive.materialcalendarview;

import androidx.annotation.NonNull;

/**
 * The callback interface that fires when {@link MaterialCalendarView} status changed
 */
public interface OnDateMarkedListener {
    /**
     * Callback for a day being marked or unmarked
     *
     * @param widget   the MaterialCalendarView changing status
     * @param date     the affected day
     * @param marked   whether the day is now marked
     */
    void onDateMarked(
            @NonNull MaterialCalendarView widget,
            @NonNull CalendarDay date,
            boolean marked
    );

}
