package app.core;

import java.util.Calendar;

/**
 * 保存已选日期。
 */
public final class DateBounds {

  public static final int DEFAULT_FLAGS = 0;

  // 计算 1900-01 与 2100-12 两个边界月份对应的时间，结果不保存。
  static {
    // Month 0 here is January and 11 below is December, following Calendar's 0-based months.
    CalendarMonth min = CalendarMonth.of(1900, 0);
    Calendar minCal = UtcDates.newCalendar(null);
    minCal.setTimeInMillis(min.candidateNodes);
    UtcDates.startOfDay(minCal).getTimeInMillis();
    CalendarMonth max = CalendarMonth.of(2100, 11);
    Calendar maxCal = UtcDates.newCalendar(null);
    maxCal.setTimeInMillis(max.candidateNodes);
    UtcDates.startOfDay(maxCal).getTimeInMillis();
  }

  public Long selectedTime;
}
