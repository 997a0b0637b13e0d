/*
 * Holds a nullable selected time in a public field and a DEFAULT_FLAGS constant of zero. Loading
 * the class runs the month and calendar calls in its static block, and none of their results are
 * kept.
 */
package app.core;

import java.util.Calendar;

/**
 * 保存已选日期。
 */
public final class DateBounds {

  public static final int DEFAULT_FLAGS = 0;

  // 计算 1900-01 与 2100-12 两个边界月份对应的时间，结果不保存。
  static {
    CalendarMonth min = CalendarMonth.of(1900, Calendar.JANUARY);
    Calendar minCal = UtcDates.newCalendar(null);
    minCal.setTimeInMillis(min.timeInMillis);
    UtcDates.startOfDay(minCal).getTimeInMillis();
    CalendarMonth max = CalendarMonth.of(2100, Calendar.DECEMBER);
    Calendar maxCal = UtcDates.newCalendar(null);
    maxCal.setTimeInMillis(max.timeInMillis);
    UtcDates.startOfDay(maxCal).getTimeInMillis();
  }

  public Long selectedTime;
}
