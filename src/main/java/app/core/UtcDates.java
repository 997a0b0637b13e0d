/*
 * UTC calendar helpers: newCalendar copies an instant into a UTC calendar or gives an empty one,
 * and startOfDay keeps only the UTC date.
 */
package app.core;

import java.util.Calendar;
import java.util.TimeZone;

public final class UtcDates {
    /** A UTC calendar, set to the given one's time when there is one. */
    public static Calendar newCalendar(Calendar from) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (from == null) {
            // clear() unsets every field, so the calendar reads as the epoch instant rather than
            // the current time.
            calendar.clear();
        } else {
            calendar.setTimeInMillis(from.getTimeInMillis());
        }
        return calendar;
    }

    /** A UTC calendar at the start of the given one's day. */
    public static Calendar startOfDay(Calendar from) {
        Calendar source = newCalendar(from);
        Calendar day = newCalendar(null);
        // Only year, month and day are set on a cleared calendar, so the time fields stay zero:
        // 90,000,000 ms (25 hours after the epoch) gives 86,400,000.
        day.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH), source.get(Calendar.DAY_OF_MONTH));
        return day;
    }
}
