/*
 * Supplies static date and time helpers on java.util.Date built from SimpleDateFormat, Calendar
 * and java.time: formatting, field extraction, construction from fields and field-wise arithmetic.
 * Methods that take timezoneOffsetMinutes build a GMT time zone and, for a non-zero offset, set
 * its raw offset to minutes times 60,000 milliseconds, so +90 gives 5,400,000 ms; that offset is
 * fixed and has no daylight saving rules. formatIso is assembled from the field getters, and the
 * add methods calculate in GMT. No state is shared; each call creates its own formatter or
 * calendar.
 */
package de.galberex.pb;

import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class PbDateTimeGwtEmulation {

    /**
     * SimpleDateFormat built with only a pattern uses the JVM's default locale and default time
     * zone, unlike the overload below that fixes English and the given offset.
     */
    public static String format(final String pattern, final Date dateTime) {
	PbArguments.checkNotNull(pattern, "pattern");
	PbArguments.checkNotNull(dateTime, "dateTime");

	final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
	return simpleDateFormat.format(dateTime);
    }

    public static String format(final String pattern, final Date dateTime, final int timezoneOffsetMinutes) {
	PbArguments.checkNotNull(pattern, "pattern");
	PbArguments.checkNotNull(dateTime, "dateTime");
	PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

	final TimeZone timeZone = TimeZone.getTimeZone("GMT");
	// A zero offset leaves the GMT zone as obtained; otherwise, for example, -300 minutes sets a
	// raw offset of -18,000,000 ms.
	if (timezoneOffsetMinutes != 0) {
	    timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
	}

	// The English locale keeps month and weekday names independent of the JVM default locale.
	final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
	simpleDateFormat.setTimeZone(timeZone);

	return simpleDateFormat.format(dateTime);
    }

    public static String formatIso(final Date dateTime) {
	return formatIso(dateTime, 0);
    }

    /**
     * Each field is read by its own getter with the same offset and then assembled into a
     * LocalDateTime; milliseconds are not passed, so the ISO_DATE_TIME output carries no fraction
     * of a second and, being a LocalDateTime, no offset or zone suffix.
     */
    public static String formatIso(final Date dateTime, final int timezoneOffsetMinutes) {
	PbArguments.checkNotNull(dateTime, "dateTime");

	final LocalDateTime isoTime
		= LocalDateTime.of(
			getYear(dateTime, timezoneOffsetMinutes),
			getMonth(dateTime, timezoneOffsetMinutes),
			getDay(dateTime, timezoneOffsetMinutes),
			getHour(dateTime, timezoneOffsetMinutes),
			getMinute(dateTime, timezoneOffsetMinutes),
			getSecond(dateTime, timezoneOffsetMinutes));

	return isoTime.format(DateTimeFormatter.ISO_DATE_TIME);
    }

    public static Date toDate(
	    final int year,
	    final int month,
	    final int day,
	    final int hour,
	    final int minute,
	    final int second,
	    final int millisecond,
	    final int timezoneOffsetMinutes) {
	// These range checks reject values such as month 13 or day 0 early, but they do not know month
	// lengths; day 31 in a 30-day month passes here and is left to the non-lenient calendar.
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

	final TimeZone timeZone = TimeZone.getTimeZone("GMT");
	if (timezoneOffsetMinutes != 0) {
	    timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
	}

	final Calendar calendar = Calendar.getInstance(timeZone);
	// Non-lenient mode makes getTime throw IllegalArgumentException for field combinations that do
	// not exist, instead of rolling them over into the next month.
	calendar.setLenient(false);
	// Calendar months are zero-based, hence month - 1; this set call leaves the millisecond field
	// from the current time, so the next line must overwrite it.
	calendar.set(year, month - 1, day, hour, minute, second);
	calendar.set(Calendar.MILLISECOND, millisecond);
	return calendar.getTime();
    }

    public static int getDayOfWeek(final Date date, final int timezoneOffsetMinutes) {
	PbArguments.checkNotNull(date, "date");
	PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

	final TimeZone timeZone = TimeZone.getTimeZone("GMT");
	if (timezoneOffsetMinutes != 0) {
	    timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
	}

	final Calendar calendar = Calendar.getInstance(timeZone);
	calendar.setTime(date);
	// Returns Calendar's day constant, from 1 for Sunday to 7 for Saturday, as seen in the
	// offset's zone.
	return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static int getYear(final Date date, final int timezoneOffsetMinutes) {
	PbArguments.checkNotNull(date, "date");
	PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

	final TimeZone timeZone = TimeZone.getTimeZone("GMT");
	if (timezoneOffsetMinutes != 0) {
	    timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
	}

	final Calendar calendar = Calendar.getInstance(timeZone);
	calendar.setTime(date);
	return calendar.get(Calendar.YEAR);
    }

    public static int getMonth(final Date date, final int timezoneOffsetMinutes) {
	PbArguments.checkNotNull(date, "date");
	PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

	final TimeZone timeZone = TimeZone.getTimeZone("GMT");
	if (timezoneOffsetMinutes != 0) {
	    timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
	}

	final Calendar calendar = Calendar.getInstance(timeZone);
	calendar.setTime(date);
	// Calendar.MONTH is zero-based, so one is added to give 1 for January through 12 for December.
	return calendar.get(Calendar.MONTH) + 1;
    }

    public static int getDay(final Date date, final int timezoneOffsetMinutes) {
	PbArguments.checkNotNull(date, "date");
	PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

	final TimeZone timeZone = TimeZone.getTimeZone("GMT");
	if (timezoneOffsetMinutes != 0) {
	    timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
	}

	final Calendar calendar = Calendar.getInstance(timeZone);
	calendar.setTime(date);
	return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour(final Date date, final int timezoneOffsetMinutes) {
	PbArguments.checkNotNull(date, "date");
	PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

	final TimeZone timeZone = TimeZone.getTimeZone("GMT");
	if (timezoneOffsetMinutes != 0) {
	    timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
	}

	final Calendar calendar = Calendar.getInstance(timeZone);
	calendar.setTime(date);
	return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(final Date date, final int timezoneOffsetMinutes) {
	PbArguments.checkNotNull(date, "date");
	PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

	final TimeZone timeZone = TimeZone.getTimeZone("GMT");
	if (timezoneOffsetMinutes != 0) {
	    timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
	}

	final Calendar calendar = Calendar.getInstance(timeZone);
	calendar.setTime(date);
	return calendar.get(Calendar.MINUTE);
    }

    public static int getSecond(final Date date, final int timezoneOffsetMinutes) {
	PbArguments.checkNotNull(date, "date");
	PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

	final TimeZone timeZone = TimeZone.getTimeZone("GMT");
	if (timezoneOffsetMinutes != 0) {
	    timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
	}

	final Calendar calendar = Calendar.getInstance(timeZone);
	calendar.setTime(date);
	return calendar.get(Calendar.SECOND);
    }

    public static int getMillisecond(final Date date, final int timezoneOffsetMinutes) {
	PbArguments.checkNotNull(date, "date");
	PbIntegers.checkAddOk(timezoneOffsetMinutes, "timezoneOffsetMinutes", 60 * 1000, "60 * 1000");

	final TimeZone timeZone = TimeZone.getTimeZone("GMT");
	if (timezoneOffsetMinutes != 0) {
	    timeZone.setRawOffset(timezoneOffsetMinutes * 60 * 1000);
	}

	final Calendar calendar = Calendar.getInstance(timeZone);
	calendar.setTime(date);
	return calendar.get(Calendar.MILLISECOND);
    }

    public static Date addMilliseconds(final Date date, final long milliseconds) {
	PbArguments.checkNotNull(date, "date");

	// Working on Instant lets the shift be a full long of milliseconds rather than the int amount
	// that Calendar.add takes.
	final Instant instant = date.toInstant();
	final Instant newInstant;
	try {
	    newInstant = instant.plusMillis(milliseconds);
	} catch (DateTimeException | ArithmeticException e) {
	    return Date.from(Instant.MAX);
	}

	return Date.from(newInstant);
    }

    public static Date addSeconds(final Date date, final int seconds) {
	PbArguments.checkNotNull(date, "date");

	// GMT has no daylight saving shifts, so adding seconds, minutes or hours moves the instant by
	// exactly that many units.
	final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	calendar.setTime(date);
	calendar.add(Calendar.SECOND, seconds);
	return calendar.getTime();
    }

    public static Date addMinutes(final Date date, final int minutes) {
	PbArguments.checkNotNull(date, "date");

	final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	calendar.setTime(date);
	calendar.add(Calendar.MINUTE, minutes);
	return calendar.getTime();
    }

    public static Date addHours(final Date date, final int hours) {
	PbArguments.checkNotNull(date, "date");

	final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	calendar.setTime(date);
	calendar.add(Calendar.HOUR_OF_DAY, hours);
	return calendar.getTime();
    }

    public static Date addDays(final Date date, final int days) {
	PbArguments.checkNotNull(date, "date");

	// Days are counted in GMT, so one day is always 86,400,000 ms and the day boundary is GMT
	// midnight, not the JVM's local midnight.
	final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	calendar.setTime(date);
	calendar.add(Calendar.DATE, days);
	return calendar.getTime();
    }

    public static Date addMonths(final Date date, final int months) {
	PbArguments.checkNotNull(date, "date");

	final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	calendar.setTime(date);
	// Calendar.add keeps the day inside the target month: adding one month to day 31 lands on the
	// last day of a shorter month, such as day 30.
	calendar.add(Calendar.MONTH, months);
	return calendar.getTime();
    }

    public static Date addYears(final Date date, final int years) {
	PbArguments.checkNotNull(date, "date");

	final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	calendar.setTime(date);
	// Adding years to February 29 yields February 28 when the target year is not a leap year.
	calendar.add(Calendar.YEAR, years);
	return calendar.getTime();
    }

    /**
     * The private constructor blocks instances, so callers only use the static methods.
     */
    private PbDateTimeGwtEmulation() {
    }
}
