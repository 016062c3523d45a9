package de.galberex.base;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Allows access to used java platform for GwtEmulation.
 */
final class DateTimeGwtEmulation {

    /**
     * Converts a date/time value to a string according to the given pattern.
     * @param pattern The pattern string.
     * @param dateTime The date/time value.
     * @return The formatted date/time string.
     * @throws NullPointerException If pattern or dateTime is null.
     * @throws IllegalArgumentException If the formatter given by pattern cannot be processed.
     */
    public static String format(String pattern, java.util.Date dateTime) {
        // Rejecting null before building the formatter keeps the failure a NullPointerException
        // rather than one thrown from inside the formatter.
        Arguments.checkNotNull(pattern, "pattern");

        Arguments.checkNotNull(dateTime, "dateTime");

        // No time zone or locale is set here, so the output follows the JVM's default time zone
        // and default locale.
        return new SimpleDateFormat(pattern).format(dateTime);
    }

    /**
     * Converts a date/time value to a string according to the given pattern.
     * @param pattern The pattern string.
     * @param dateTime The date/time value.
     * @param timezoneOffsetMinutes The timezone minutes offset difference to UTC.
     * @return The formatted date/time string.
     * @throws NullPointerException If pattern or dateTime is null.
     * @throws IllegalArgumentException If the formatter given by pattern cannot be processed.
     */
    public static String format(String pattern, java.util.Date dateTime, int timezoneOffsetMinutes) {
        Arguments.checkNotNull(pattern, "pattern");

        Arguments.checkNotNull(dateTime, "dateTime");

        // The offset is checked against the 60 * 1000 factor used below, before it is turned into
        // milliseconds.
        Integers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60000, "60 * 1000");

        // TimeZone.getTimeZone returns its own instance, so the setRawOffset call below changes
        // only this local zone and not any shared one.
        TimeZone timezone = TimeZone.getTimeZone("GMT");
        // With a zero offset the zone stays plain GMT.
        if (timezoneOffsetMinutes != 0) {
            // Minutes are converted to milliseconds. For example, an offset of 120 gives 120 * 60
            // * 1000 = 7,200,000 ms.
            timezone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
        }

        // Locale.ENGLISH keeps month and day names in patterns such as "MMM" or "EEE" independent
        // of the JVM default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        simpleDateFormat.setTimeZone(timezone);
        return simpleDateFormat.format(dateTime);
    }

    /**
     * Converts a date/time component values to a date/time value.
     * @param year Year. Range: 4 digits.
     * @param month Month. Range: 1..12.
     * @param day Day of month. Range: 1..31.
     * @param hour Hour. Range: 0..23.
     * @param minute Minute. Range: 0..59.
     * @param second Second. Range: 0..61.
     * @param millisecond Millisecond. Range: 0..999.
     * @param timezoneOffsetMinutes The timezone minutes offset difference to UTC.
     * @return The date/time value.
     * @throws IllegalArgumentException If a component is out of range.
     */
    public static java.util.Date toDate(int year, int month, int day, int hour, int minute, int second,
                                        int millisecond, int timezoneOffsetMinutes) {
        // Only the lower bound of the year is checked. The upper limit comes from Calendar itself.
        Arguments.checkGreaterOrEqual(year, "year", 0, "0");

        Arguments.checkGreaterOrEqual(month, "month", 1, "1");

        Arguments.checkLessOrEqual(month, "month", 12, "12");

        Arguments.checkGreaterOrEqual(day, "day", 1, "1");

        Arguments.checkLessOrEqual(day, "day", 31, "31");

        Arguments.checkGreaterOrEqual(hour, "hour", 0, "0");

        Arguments.checkLessOrEqual(hour, "hour", 23, "23");

        Arguments.checkGreaterOrEqual(minute, "minute", 0, "0");

        Arguments.checkLessOrEqual(minute, "minute", 59, "59");

        Arguments.checkGreaterOrEqual(second, "second", 0, "0");

        Arguments.checkLessOrEqual(second, "second", 61, "61");

        Arguments.checkGreaterOrEqual(millisecond, "millisecond", 0, "0");

        Arguments.checkLessOrEqual(millisecond, "millisecond", 999, "999");

        // The same offset guard and zone setup as in the format method with an offset.
        Integers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60000, "60 * 1000");

        TimeZone timezone = TimeZone.getTimeZone("GMT");
        if (timezoneOffsetMinutes != 0) {
            timezone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
        }

        // The calendar starts at the current instant in the given zone. Every field the result
        // depends on is overwritten below.
        Calendar calendar = Calendar.getInstance(timezone);
        // Non-lenient mode makes getTime() throw IllegalArgumentException for combinations the
        // range checks above let through, such as day 31 in a 30-day month or February 30, instead
        // of rolling them into the next month.
        calendar.setLenient(false);
        // Calendar months are zero-based, so month 1 (January) becomes 0. This six-argument set
        // leaves the millisecond field untouched.
        calendar.set(year, month - 1, day, hour, minute, second);
        // Without this, the millisecond of the current time taken from getInstance would leak into
        // the result.
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }

    /**
     * Gets the day of week of a date/time value.
     * @param date The date/time value.
     * @param timezoneOffsetMinutes The timezone minutes offset difference to UTC.
     * @return The day of week. Range: 1 (Sunday=1)..7.
     * @throws NullPointerException If date is null.
     */
    public static int getDayOfWeek(java.util.Date date, int timezoneOffsetMinutes) {
        Arguments.checkNotNull(date, "date");

        // The same offset guard and zone setup are repeated in every getter below, so each field
        // is read in the caller's offset, not in the JVM zone.
        Integers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60000, "60 * 1000");

        TimeZone timezone = TimeZone.getTimeZone("GMT");
        if (timezoneOffsetMinutes != 0) {
            timezone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
        }

        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTime(date);
        // Calendar numbers weekdays from 1 for Sunday to 7 for Saturday, which this method returns
        // as is.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Gets the year of a date/time value.
     * @param date The date/time value.
     * @param timezoneOffsetMinutes The timezone minutes offset difference to UTC.
     * @return The year. Range: 4 digits.
     * @throws NullPointerException If date is null.
     */
    public static int getYear(java.util.Date date, int timezoneOffsetMinutes) {
        Arguments.checkNotNull(date, "date");

        Integers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60000, "60 * 1000");

        TimeZone timezone = TimeZone.getTimeZone("GMT");
        if (timezoneOffsetMinutes != 0) {
            timezone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
        }

        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Gets the month of a date/time value.
     * @param date The date/time value.
     * @param timezoneOffsetMinutes The timezone minutes offset difference to UTC.
     * @return The month. Range: 1 (January=1)..12.
     * @throws NullPointerException If date is null.
     */
    public static int getMonth(java.util.Date date, int timezoneOffsetMinutes) {
        Arguments.checkNotNull(date, "date");

        Integers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60000, "60 * 1000");

        TimeZone timezone = TimeZone.getTimeZone("GMT");
        if (timezoneOffsetMinutes != 0) {
            timezone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
        }

        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, so the +1 maps January from 0 to 1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Gets the day of month of a date/time value.
     * @param date The date/time value.
     * @param timezoneOffsetMinutes The timezone minutes offset difference to UTC.
     * @return The day of month. Range: 1..31.
     * @throws NullPointerException If date is null.
     */
    public static int getDay(java.util.Date date, int timezoneOffsetMinutes) {
        Arguments.checkNotNull(date, "date");

        Integers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60000, "60 * 1000");

        TimeZone timezone = TimeZone.getTimeZone("GMT");
        if (timezoneOffsetMinutes != 0) {
            timezone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
        }

        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Gets the hour of a date/time value.
     * @param date The date/time value.
     * @param timezoneOffsetMinutes The timezone minutes offset difference to UTC.
     * @return The hour. Range: 0..23.
     * @throws NullPointerException If date is null.
     */
    public static int getHour(java.util.Date date, int timezoneOffsetMinutes) {
        Arguments.checkNotNull(date, "date");

        Integers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60000, "60 * 1000");

        TimeZone timezone = TimeZone.getTimeZone("GMT");
        if (timezoneOffsetMinutes != 0) {
            timezone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
        }

        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Gets the minute of a date/time value.
     * @param date The date/time value.
     * @param timezoneOffsetMinutes The timezone minutes offset difference to UTC.
     * @return The minute. Range: 0..59.
     * @throws NullPointerException If date is null.
     */
    public static int getMinute(java.util.Date date, int timezoneOffsetMinutes) {
        Arguments.checkNotNull(date, "date");

        Integers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60000, "60 * 1000");

        TimeZone timezone = TimeZone.getTimeZone("GMT");
        if (timezoneOffsetMinutes != 0) {
            timezone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
        }

        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTime(date);
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Gets the second of a date/time value.
     * @param date The date/time value.
     * @param timezoneOffsetMinutes The timezone minutes offset difference to UTC.
     * @return The second. Range: 0..59.
     * @throws NullPointerException If date is null.
     */
    public static int getSecond(java.util.Date date, int timezoneOffsetMinutes) {
        Arguments.checkNotNull(date, "date");

        Integers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60000, "60 * 1000");

        TimeZone timezone = TimeZone.getTimeZone("GMT");
        if (timezoneOffsetMinutes != 0) {
            timezone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
        }

        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTime(date);
        return calendar.get(Calendar.SECOND);
    }

    /**
     * Gets the millisecond of a date/time value.
     * @param date The date/time value.
     * @param timezoneOffsetMinutes The timezone minutes offset difference to UTC.
     * @return The millisecond. Range: 0..999.
     * @throws NullPointerException If date is null.
     */
    public static int getMillisecond(java.util.Date date, int timezoneOffsetMinutes) {
        Arguments.checkNotNull(date, "date");

        Integers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60000, "60 * 1000");

        TimeZone timezone = TimeZone.getTimeZone("GMT");
        if (timezoneOffsetMinutes != 0) {
            timezone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
        }

        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTime(date);
        return calendar.get(Calendar.MILLISECOND);
    }

    /**
     * Adds milliseconds to a date/time value.
     * @param date The date/time value.
     * @param milliseconds The milliseconds to add.
     * @return The resulting date/time value.
     * @throws NullPointerException If date is null.
     */
    public static java.util.Date addMilliseconds(java.util.Date date, int milliseconds) {
        Arguments.checkNotNull(date, "date");

        // GMT has no daylight saving shifts, so adding to a field here never gains or loses an
        // hour through a local zone transition.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(date);
        calendar.add(Calendar.MILLISECOND, milliseconds);
        return calendar.getTime();
    }

    /**
     * Adds seconds to a date/time value.
     * @param date The date/time value.
     * @param seconds The seconds to add.
     * @return The resulting date/time value.
     * @throws NullPointerException If date is null.
     */
    public static java.util.Date addSeconds(java.util.Date date, int seconds) {
        Arguments.checkNotNull(date, "date");

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTime();
    }

    /**
     * Adds minutes to a date/time value.
     * @param date The date/time value.
     * @param minutes The minutes to add.
     * @return The resulting date/time value.
     * @throws NullPointerException If date is null.
     */
    public static java.util.Date addMinutes(java.util.Date date, int minutes) {
        Arguments.checkNotNull(date, "date");

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /**
     * Adds hours to a date/time value.
     * @param date The date/time value.
     * @param hours The hours to add.
     * @return The resulting date/time value.
     * @throws NullPointerException If date is null.
     */
    public static java.util.Date addHours(java.util.Date date, int hours) {
        Arguments.checkNotNull(date, "date");

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }

    /**
     * Adds days to a date/time value.
     * @param date The date/time value.
     * @param days The days to add.
     * @return The resulting date/time value.
     * @throws NullPointerException If date is null.
     */
    public static java.util.Date addDays(java.util.Date date, int days) {
        Arguments.checkNotNull(date, "date");

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Adds months to a date/time value.
     * @param date The date/time value.
     * @param months The months to add.
     * @return The resulting date/time value.
     * @throws NullPointerException If date is null.
     */
    public static java.util.Date addMonths(java.util.Date date, int months) {
        Arguments.checkNotNull(date, "date");

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(date);
        // When the target month is shorter, Calendar clamps the day. For example, January 31 plus
        // 1 month gives the last day of February.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    /**
     * Adds years to a date/time value.
     * @param date The date/time value.
     * @param years The years to add.
     * @return The resulting date/time value.
     * @throws NullPointerException If date is null.
     */
    public static java.util.Date addYears(java.util.Date date, int years) {
        Arguments.checkNotNull(date, "date");

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(date);
        // February 29 plus 1 year is clamped to February 28.
        calendar.add(Calendar.YEAR, years);
        return calendar.getTime();
    }

    // prevent instantiation

    private DateTimeGwtEmulation() {
    }
}
