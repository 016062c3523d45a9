/*
 * Formats Date values, builds a Date from calendar fields, reads single fields back and shifts
 * dates by fixed amounts, all through java.text.SimpleDateFormat and java.util.Calendar. The
 * methods that take timezoneOffsetMinutes work in a GMT-based zone whose raw offset is moved by
 * that many minutes, so there are no daylight-saving rules and one offset applies all year. The
 * add methods always calculate in GMT, and the two-argument format uses the default locale and
 * zone. Each call builds its own Calendar or formatter, and the private constructor keeps the
 * class from being instantiated.
 */
package de.galberex.pb;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class PbDateTimeGwtEmulation
{

  /**
   * Uses the JVM's default locale and default time zone, so the same Date can give different text
   * on differently configured machines; the offset overload below fixes both.
   */
  public static String format(String pattern, Date dateTime) {

    PbArguments.checkNotNull(pattern, "pattern");
    PbArguments.checkNotNull(dateTime, "dateTime");

    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
    return simpleDateFormat.format(dateTime);

  }


  /**
   * Fixes the locale to English so month and weekday names do not depend on the machine, and
   * computes fields in GMT shifted by the offset. Example: offset 120 gives a raw offset of 120 *
   * 60 * 1000 = 7,200,000 ms, so an instant at 10:00 GMT is formatted as 12:00.
   */
  public static String format(String pattern, Date dateTime, int timezoneOffsetMinutes) {

    PbArguments.checkNotNull(pattern, "pattern");
    PbArguments.checkNotNull(dateTime, "dateTime");
    PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

    TimeZone timeZone = TimeZone.getTimeZone("GMT");
    // A zero offset leaves the zone as plain GMT; any other value replaces its raw offset,
    // positive values lying east of GMT.
    if (timezoneOffsetMinutes != 0) {
      timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
    }

    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
    simpleDateFormat.setTimeZone(timeZone);
    return simpleDateFormat.format(dateTime);

  }


  /**
   * Each field is range-checked first, but the day is only checked against 1 to 31; a combination
   * such as day 31 in April is rejected later by the non-lenient calendar when getTime computes
   * the instant.
   */
  @SuppressWarnings("deprecation")
  public static Date toDate(int year, int month, int day, int hour, int minute, int second, int millisecond, int timezoneOffsetMinutes) {

    PbArguments.checkGreaterOrEqual(year, "year", 0, "0");
    PbArguments.checkGreaterOrEqual(month, "month", 1, "1");
    PbArguments.checkLessOrEqual(month, "month", 12, "12");
    PbArguments.checkGreaterOrEqual(day, "day", 1, "1");
    PbArguments.checkLessOrEqual(day, "day", 31, "31");
    PbArguments.checkGreaterOrEqual(hour, "hour", 0, "0");
    PbArguments.checkLessOrEqual(hour, "hour", 23, "23");
    PbArguments.checkGreaterOrEqual(minute, "minute", 0, "0");
    PbArguments.checkLessOrEqual(minute, "minute", 59, "59");
    PbArguments.checkGreaterOrEqual(second, "second", 0, "0");
    PbArguments.checkLessOrEqual(second, "second", 61, "61");
    PbArguments.checkGreaterOrEqual(millisecond, "millisecond", 0, "0");
    PbArguments.checkLessOrEqual(millisecond, "millisecond", 999, "999");

    PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

    TimeZone timeZone = TimeZone.getTimeZone("GMT");
    if (timezoneOffsetMinutes != 0) {
      timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
    }

    // The calendar lives in the offset zone, so the given fields are read as local time there;
    // with offset 60, hour 13 yields an instant at 12:00 GMT.
    Calendar calendar = Calendar.getInstance(timeZone);
    calendar.setLenient(false);
    // Calendar months are zero-based, so month 3 becomes 2, which is Calendar.MARCH.
    calendar.set(year, month - 1, day, hour, minute, second);
    // The six-field set leaves the millisecond of the current time from getInstance in place, so
    // it must be overwritten here for the result to depend only on the arguments.
    calendar.set(Calendar.MILLISECOND, millisecond);

    // getTime computes the instant; with leniency off, an impossible field combination throws
    // IllegalArgumentException here instead of rolling into the next month.
    return calendar.getTime();

  }


  /**
   * Returns the Calendar weekday constant in the offset zone, from 1 for Sunday to 7 for Saturday.
   */
  @SuppressWarnings("deprecation")
  public static int getDayOfWeek(Date date, int timezoneOffsetMinutes) {

    PbArguments.checkNotNull(date, "date");
    PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

    TimeZone timeZone = TimeZone.getTimeZone("GMT");
    if (timezoneOffsetMinutes != 0) {
      timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
    }

    Calendar calendar = Calendar.getInstance(timeZone);
    calendar.setTime(date);
    return calendar.get(Calendar.DAY_OF_WEEK);

  }


  /**
   * The year is read in the offset zone, so it can differ from the GMT year near midnight: an
   * instant at 23:30 GMT on the last day of a year gives the following year with offset 60.
   */
  @SuppressWarnings("deprecation")
  public static int getYear(Date date, int timezoneOffsetMinutes) {

    PbArguments.checkNotNull(date, "date");
    PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

    TimeZone timeZone = TimeZone.getTimeZone("GMT");
    if (timezoneOffsetMinutes != 0) {
      timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
    }

    Calendar calendar = Calendar.getInstance(timeZone);
    calendar.setTime(date);
    return calendar.get(Calendar.YEAR);

  }


  @SuppressWarnings("deprecation")
  public static int getMonth(Date date, int timezoneOffsetMinutes) {

    PbArguments.checkNotNull(date, "date");
    PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

    TimeZone timeZone = TimeZone.getTimeZone("GMT");
    if (timezoneOffsetMinutes != 0) {
      timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
    }

    Calendar calendar = Calendar.getInstance(timeZone);
    calendar.setTime(date);
    // Adds one because Calendar.MONTH is zero-based, giving 1 to 12 as toDate expects.
    return calendar.get(Calendar.MONTH) + 1;

  }


  @SuppressWarnings("deprecation")
  public static int getDay(Date date, int timezoneOffsetMinutes) {

    PbArguments.checkNotNull(date, "date");
    PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

    TimeZone timeZone = TimeZone.getTimeZone("GMT");
    if (timezoneOffsetMinutes != 0) {
      timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
    }

    Calendar calendar = Calendar.getInstance(timeZone);
    calendar.setTime(date);
    return calendar.get(Calendar.DAY_OF_MONTH);

  }


  @SuppressWarnings("deprecation")
  public static int getHour(Date date, int timezoneOffsetMinutes) {

    PbArguments.checkNotNull(date, "date");
    PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

    TimeZone timeZone = TimeZone.getTimeZone("GMT");
    if (timezoneOffsetMinutes != 0) {
      timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
    }

    Calendar calendar = Calendar.getInstance(timeZone);
    calendar.setTime(date);
    // HOUR_OF_DAY gives the 24-hour value 0 to 23, matching the range toDate accepts.
    return calendar.get(Calendar.HOUR_OF_DAY);

  }


  @SuppressWarnings("deprecation")
  public static int getMinute(Date date, int timezoneOffsetMinutes) {

    PbArguments.checkNotNull(date, "date");
    PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

    TimeZone timeZone = TimeZone.getTimeZone("GMT");
    if (timezoneOffsetMinutes != 0) {
      timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
    }

    Calendar calendar = Calendar.getInstance(timeZone);
    calendar.setTime(date);
    return calendar.get(Calendar.MINUTE);

  }


  @SuppressWarnings("deprecation")
  public static int getSecond(Date date, int timezoneOffsetMinutes) {

    PbArguments.checkNotNull(date, "date");
    PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

    TimeZone timeZone = TimeZone.getTimeZone("GMT");
    if (timezoneOffsetMinutes != 0) {
      timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
    }

    Calendar calendar = Calendar.getInstance(timeZone);
    calendar.setTime(date);
    return calendar.get(Calendar.SECOND);

  }


  @SuppressWarnings("deprecation")
  public static int getMillisecond(Date date, int timezoneOffsetMinutes) {

    PbArguments.checkNotNull(date, "date");
    PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

    TimeZone timeZone = TimeZone.getTimeZone("GMT");
    if (timezoneOffsetMinutes != 0) {
      timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
    }

    Calendar calendar = Calendar.getInstance(timeZone);
    calendar.setTime(date);
    return calendar.get(Calendar.MILLISECOND);

  }


  /**
   * Milliseconds, seconds, minutes and hours are fixed lengths, so the GMT zone does not affect
   * these results; a negative amount moves backwards.
   */
  public static Date addMilliseconds(Date date, int milliseconds) {

    PbArguments.checkNotNull(date, "date");

    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    calendar.setTime(date);
    calendar.add(Calendar.MILLISECOND, milliseconds);
    return calendar.getTime();

  }


  public static Date addSeconds(Date date, int seconds) {

    PbArguments.checkNotNull(date, "date");

    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    calendar.setTime(date);
    calendar.add(Calendar.SECOND, seconds);
    return calendar.getTime();

  }


  public static Date addMinutes(Date date, int minutes) {

    PbArguments.checkNotNull(date, "date");

    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    calendar.setTime(date);
    calendar.add(Calendar.MINUTE, minutes);
    return calendar.getTime();

  }


  public static Date addHours(Date date, int hours) {

    PbArguments.checkNotNull(date, "date");

    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    calendar.setTime(date);
    calendar.add(Calendar.HOUR_OF_DAY, hours);
    return calendar.getTime();

  }


  /**
   * Days are added on the GMT calendar, which has no daylight shifts, so each day here is exactly
   * 24 hours.
   */
  public static Date addDays(Date date, int days) {

    PbArguments.checkNotNull(date, "date");

    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    calendar.setTime(date);
    calendar.add(Calendar.DATE, days);
    return calendar.getTime();

  }


  /**
   * Calendar.add keeps the day of month where it can and otherwise clamps it to the last day of
   * the target month, so one month after the 31st of January is the 28th or 29th of February.
   */
  public static Date addMonths(Date date, int months) {

    PbArguments.checkNotNull(date, "date");

    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    calendar.setTime(date);
    calendar.add(Calendar.MONTH, months);
    return calendar.getTime();

  }


  /**
   * As with months, adding years to the 29th of February lands on the 28th when the target year is
   * not a leap year.
   */
  public static Date addYears(Date date, int years) {

    PbArguments.checkNotNull(date, "date");

    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    calendar.setTime(date);
    calendar.add(Calendar.YEAR, years);
    return calendar.getTime();

  }


  private PbDateTimeGwtEmulation() {
  }

}
