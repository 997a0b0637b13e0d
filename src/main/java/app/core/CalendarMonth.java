/*
 * Builds a month value from a year and month through a UTC calendar set to day 1.
 */
package app.core;

import java.util.Calendar;

/** A month of the calendar; timeInMillis holds the UTC time of its first day. */
public final class CalendarMonth {
    public final long timeInMillis;

    public CalendarMonth(long firstDay) {
        this.timeInMillis = firstDay;
    }

    /** Month 0 is January. */
    public static CalendarMonth of(int year, int month) {
        Calendar calendar = UtcDates.newCalendar(null);
        // Only year, month and day are set, so the hour and smaller fields keep whatever
        // newCalendar gave them.
        calendar.set(year, month, 1);
        return new CalendarMonth(calendar.getTimeInMillis());
    }
}
