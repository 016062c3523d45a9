/*
 * Immutable point in time kept as a millisecond timestamp in a private java.util.Date copy, with
 * the same timestamp split into high and low 32-bit halves that equals, hashCode and compareTo
 * work on. Factories build instances from calendar fields, Date and Time pairs, raw timestamps or
 * text; all text goes through parse, which reads an optional "UTC" token, a yyyy-MM-dd date, an
 * optional HH:mm:ss time and an optional weekday in parentheses, the same shape toString writes.
 * Field getters and the add and subtract methods delegate to DateTimeGwtEmulation with an offset
 * in minutes, where zero means UTC. Every arithmetic method returns a new instance; after
 * construction only the cached hash field is ever written.
 */
package de.galberex.base;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class DateTime implements Comparable<DateTime> {

	/**
	 * Shared epoch instance at timestamp 0; sharing is possible because no method changes an
	 * instance's timestamp.
	 */
	private static final DateTime DEFAULT_INSTANCE = new DateTime(new java.util.Date(0));
	private static final DateTime MAX_INSTANCE = new DateTime(new java.util.Date(8640000000000000l));

	/**
	 * Weekday codes in the 1..7 range that getDayOfWeek documents; both switch statements, in
	 * getDayOfWeekStr and in parse, map these codes to English names.
	 */
	private static final int SUNDAY = 1;
	private static final int MONDAY = 2;
	private static final int TUESDAY = 3;
	private static final int WEDNESDAY = 4;
	private static final int THURSDAY = 5;
	private static final int FRIDAY = 6;
	private static final int SATURDAY = 7;

	public static DateTime getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static DateTime getMaxInstance() {
		return MAX_INSTANCE;
	}

	/**
	 * @param year the full year eg. 2008
	 * @param month the month from 1 to 12
	 * @param day the month day
	 * @param hour the hour
	 * @param minute the minute
	 * @param second the second
	 * @return An instance of {@code DateTime}.
	 */
	public static DateTime newInstance(final int year, final int month, final int day, final int hour, final int minute,
			final int second) {
		// Delegates with offset 0, so the fields are read as UTC wall-clock values.
		return newInstance(year, month, day, hour, minute, second, 0);
	}

	/**
	 * @param year the full year eg. 2008
	 * @param month the month from 1 to 12
	 * @param day the month day
	 * @param hour the hour
	 * @param minute the minute
	 * @param second the second
	 * @param timezoneOffsetMinutes the offset to UTC in minutes
	 * @return An instance of {@code DateTime}.
	 */
	public static DateTime newInstance(final int year, final int month, final int day, final int hour, final int minute,
			final int second, final int timezoneOffsetMinutes) {
		// Milliseconds are always passed as 0, so instances built from fields start on a whole
		// second; the offset goes to toDate so the fields are read in that offset instead of UTC.
		return new DateTime(DateTimeGwtEmulation.toDate(year, month, day, hour, minute, second, 0,
				timezoneOffsetMinutes));
	}

	public static DateTime newInstance(final java.util.Date date) {
		return new DateTime(date);
	}

	public static DateTime newInstance(final long timestamp) {
		return new DateTime(timestamp);
	}

	public static DateTime newInstance(final Date date, final Time time) {
		Arguments.checkNotNull(date, "date");
		Arguments.checkNotNull(time, "time");
		// At exactly midnight the date's own DateTime is returned as is; any other time recombines
		// the fields through the UTC field factory.
		if (time.getHour() == 0 && time.getMinute() == 0 && time.getSecond() == 0) {

			return date.getDateTime();

		} else {

			return newInstance(date.getYear(), date.getMonth(), date.getDay(), time.getHour(), time.getMinute(),
					time.getSecond());

		}
	}

	public static DateTime newInstance(final Date date, final Time time, final int timezoneOffsetMinutes) {
		Arguments.checkNotNull(date, "date");
		Arguments.checkNotNull(time, "time");
		// The shortcut also requires a zero offset, because with a nonzero offset the fields must
		// go through toDate to shift the instant.
		if (time.getHour() == 0 && time.getMinute() == 0 && time.getSecond() == 0 && timezoneOffsetMinutes == 0) {

			return date.getDateTime();

		} else {

			return newInstance(date.getYear(), date.getMonth(), date.getDay(), time.getHour(), time.getMinute(),
					time.getSecond(), timezoneOffsetMinutes);

		}
	}

	public static DateTime newInstanceNow() {

		// Reads the system clock once; two calls can differ by any number of milliseconds.
		return newInstance(new java.util.Date());
	}

	public static DateTime newInstance(final String str) {

		// A null string fails inside parse through its own null check; parse failures surface
		// unchecked as IllegalArgumentException with the ParsingException as cause.
		try {

			return newInstance(parse(str));

		} catch (final ParsingException e) {

			throw new IllegalArgumentException(e);

		}
	}

	public static Optional<DateTime> fromString(final String str) {
		Arguments.checkNotNull(str, "str");
		// Any text parse rejects gives an empty Optional, including a calendar error from toDate,
		// because parse rewraps that as ParsingException.
		try {

			return Optional.of(newInstance(parse(str)));

		} catch (final ParsingException e) {

			return Optional.empty();

		}
	}

	public static Optional<DateTime> fromString(final Optional<String> str) {
		Arguments.checkNotNull(str, "str");
		// An absent string yields an absent result rather than an error.
		if (str.isPresent() == false) {

			return Optional.empty();

		} else {

			return fromString(str.get());

		}
	}

	public static DateTime fromStringOrFail(final String str) throws DateTimeInvalidException {

		// Checked variant: the rejected text and the cause are carried in DateTimeInvalidException
		// for the caller to handle.
		try {

			return newInstance(parse(str));

		} catch (final ParsingException e) {

			throw new DateTimeInvalidException(str, e);

		}
	}

	public static Optional<DateTime> fromStringOrFail(final Optional<String> str) throws DateTimeInvalidException {
		Arguments.checkNotNull(str, "str");
		// Only a present but unparseable string throws; an absent one is passed through as empty.
		if (str.isPresent() == false) {

			return Optional.empty();

		} else {

			return Optional.of(fromStringOrFail(str.get()));

		}
	}

	/**
	 * Private copy of the instant; it is never handed out directly, since toDate returns a fresh
	 * copy.
	 */
	private final java.util.Date date;
	/**
	 * High 32 bits of the timestamp; its sign is the sign of the whole timestamp.
	 */
	private final int firstPart;
	/**
	 * Low 32 bits of the timestamp, stored in an int and therefore only meaningful when read
	 * unsigned.
	 */
	private final int lastPart;
	/**
	 * Lazily computed hash; 0 means not yet computed.
	 */
	private int hash;

	private DateTime(final java.util.Date date) {
		Arguments.checkNotNull(date, "date");

		final long timestamp = date.getTime();
		// Copies the timestamp so a later setTime on the caller's Date cannot change this
		// instance.
		this.date = new java.util.Date(timestamp);
		// The unsigned shift keeps only the high word; e.g. timestamp 4,294,967,301 (2^32 + 5)
		// splits into firstPart 1 and lastPart 5, and timestamp -1 into -1 and -1.
		this.firstPart = (int) (timestamp >>> 32);
		this.lastPart = (int) (timestamp);
	}

	private DateTime(final long timestamp) {

		// Same split as the Date constructor; a primitive timestamp needs no null check.
		this.date = new java.util.Date(timestamp);
		this.firstPart = (int) (timestamp >>> 32);
		this.lastPart = (int) (timestamp);
	}

	public long getTimestamp() {
		return date.getTime();
	}

	public Timestamp toTimestamp() {
		return Timestamp.newInstance(this);
	}

	public boolean before(final DateTime when) {
		Arguments.checkNotNull(when, "when");
		// Strict comparison on milliseconds: equal instants are neither before nor after each
		// other.
		return date.before(when.date);
	}

	public boolean after(final DateTime when) {
		Arguments.checkNotNull(when, "when");
		return date.after(when.date);
	}

	/**
	 * Returns a deep copy of the internal GWT date representation.
	 *
	 * @return a copy of the internal GWT date representation
	 */
	public java.util.Date toDate() {
		// A fresh Date each call, so callers may change it freely without affecting this instance.
		return new java.util.Date(date.getTime());
	}

	/**
	 * Returns the full year, eg. 2005.
	 *
	 * @return the year
	 */
	public int getYear() {
		// The no-argument getters all pass offset 0, so they report UTC fields; the overloads
		// taking minutes pass the offset through.
		return DateTimeGwtEmulation.getYear(date, 0);
	}

	/**
	 * Returns the full year, eg. 2005.
	 *
	 * @param timezonOffsetMinutes the offset to UTC in minutes
	 * @return the year
	 */
	public int getYear(final int timezonOffsetMinutes) {
		return DateTimeGwtEmulation.getYear(date, timezonOffsetMinutes);
	}

	/**
	 * Returns the month.<br>
	 * Value range: [1, 12]<br>
	 * (January = 1)
	 *
	 * @return the month
	 */
	public int getMonth() {
		return DateTimeGwtEmulation.getMonth(date, 0);
	}

	/**
	 * Returns the month.<br>
	 * Value range: [1, 12]<br>
	 * (January = 1)
	 *
	 * @param timezonOffsetMinutes the offset to UTC in minutes
	 * @return the month
	 */
	public int getMonth(final int timezonOffsetMinutes) {
		return DateTimeGwtEmulation.getMonth(date, timezonOffsetMinutes);
	}

	/**
	 * Returns the day of the month.<br>
	 * Value range: [1, 31]
	 *
	 * @return the day of the month
	 */
	public int getDay() {
		return DateTimeGwtEmulation.getDay(date, 0);
	}

	/**
	 * Returns the day of the month.<br>
	 * Value range: [1, 31]
	 *
	 * @param timezonOffsetMinutes the offset to UTC in minutes
	 * @return the day of the month
	 */
	public int getDay(final int timezonOffsetMinutes) {
		return DateTimeGwtEmulation.getDay(date, timezonOffsetMinutes);
	}

	/**
	 * Returns the day of the week.<br>
	 * Value range: [1, 7]<br>
	 * (1 = sunday, 2 = monday, 3 = tuesday, 4 = wednesday, 5 = thursday, 6 = friday, 7 = saturday)
	 *
	 * @return the day of the week
	 */
	public int getDayOfWeek() {
		return DateTimeGwtEmulation.getDayOfWeek(date, 0);
	}

	/**
	 * Returns the day of the week.<br>
	 * Value range: [1, 7]<br>
	 * (1 = sunday, 2 = monday, 3 = tuesday, 4 = wednesday, 5 = thursday, 6 = friday, 7 = saturday)
	 *
	 * @param timezonOffsetMinutes the offset to UTC in minutes
	 * @return the day of the week
	 */
	public int getDayOfWeek(final int timezonOffsetMinutes) {
		return DateTimeGwtEmulation.getDayOfWeek(date, timezonOffsetMinutes);
	}

	/**
	 * Returns the hour.
	 *
	 * @return the hour
	 */
	public int getHour() {
		return DateTimeGwtEmulation.getHour(date, 0);
	}

	/**
	 * Returns the hour.
	 *
	 * @param timezonOffsetMinutes the offset to UTC in minutes
	 * @return the hour
	 */
	public int getHour(final int timezonOffsetMinutes) {
		return DateTimeGwtEmulation.getHour(date, timezonOffsetMinutes);
	}

	/**
	 * Returns the minute.
	 *
	 * @return the minute
	 */
	public int getMinute() {
		return DateTimeGwtEmulation.getMinute(date, 0);
	}

	/**
	 * Returns the minute.
	 *
	 * @param timezonOffsetMinutes the offset to UTC in minutes
	 * @return the minute
	 */
	public int getMinute(final int timezonOffsetMinutes) {
		return DateTimeGwtEmulation.getMinute(date, timezonOffsetMinutes);
	}

	/**
	 * Returns the second.
	 *
	 * @return the second
	 */
	public int getSecond() {
		return DateTimeGwtEmulation.getSecond(date, 0);
	}

	/**
	 * Returns the second.
	 *
	 * @param timezonOffsetMinutes the offset to UTC in minutes
	 * @return the second
	 */
	public int getSecond(final int timezonOffsetMinutes) {
		return DateTimeGwtEmulation.getSecond(date, timezonOffsetMinutes);
	}

	/**
	 * Returns the millisecond.
	 *
	 * @return the millisecond
	 */
	public int getMillisecond() {
		return DateTimeGwtEmulation.getMillisecond(date, 0);
	}

	/**
	 * Returns the millisecond.
	 *
	 * @param timezonOffsetMinutes the offset to UTC in minutes
	 * @return the millisecond
	 */
	public int getMillisecond(final int timezonOffsetMinutes) {
		return DateTimeGwtEmulation.getMillisecond(date, timezonOffsetMinutes);
	}

	public TimeInterval intervalFrom(final DateTime startDate) {

		// The difference is this minus startDate, so the interval is negative when startDate is
		// later; it is taken through Longs.subSaturating rather than plain subtraction.
		return TimeInterval.newInstance(Longs.subSaturating(date.getTime(), startDate.date.getTime()));
	}

	public TimeInterval intervalTo(final DateTime endDate) {

		return TimeInterval.newInstance(Longs.subSaturating(endDate.date.getTime(), date.getTime()));
	}

	public DateTime addInterval(final TimeInterval interval) {
		Arguments.checkNotNull(interval, "interval");
		// Adds the interval's millisecond value directly to the timestamp and wraps the sum in a
		// new instance.
		return newInstance(date.getTime() + interval.getValue());
	}

	public DateTime addMilliseconds(final int milliseconds) {

		// Calendar arithmetic is left to DateTimeGwtEmulation; the returned Date is copied again
		// by the Date constructor.
		return newInstance(DateTimeGwtEmulation.addMilliseconds(date, milliseconds));
	}

	public DateTime addMilliseconds(final Duration milliseconds) {
		Arguments.checkNotNull(milliseconds, "milliseconds");
		// Each Duration overload rejects null, unwraps to int and reuses the int version, so both
		// forms behave the same.
		return addMilliseconds(milliseconds.intValue());
	}

	public DateTime addSeconds(final int seconds) {

		return newInstance(DateTimeGwtEmulation.addSeconds(date, seconds));
	}

	public DateTime addSeconds(final Duration seconds) {
		Arguments.checkNotNull(seconds, "seconds");
		return addSeconds(seconds.intValue());
	}

	public DateTime addMinutes(final int minutes) {

		return newInstance(DateTimeGwtEmulation.addMinutes(date, minutes));
	}

	public DateTime addMinutes(final Duration minutes) {
		Arguments.checkNotNull(minutes, "minutes");
		return addMinutes(minutes.intValue());
	}

	public DateTime addHours(final int hours) {

		return newInstance(DateTimeGwtEmulation.addHours(date, hours));
	}

	public DateTime addHours(final Duration hours) {
		Arguments.checkNotNull(hours, "hours");
		return addHours(hours.intValue());
	}

	public DateTime addDays(final int days) {

		return newInstance(DateTimeGwtEmulation.addDays(date, days));
	}

	public DateTime addDays(final Duration days) {
		Arguments.checkNotNull(days, "days");
		return addDays(days.intValue());
	}

	public DateTime addWeeks(final int weeks) {
		// The product is checked before multiplying, because e.g. 400,000,000 weeks times 7 is
		// 2,800,000,000, above Integer.MAX_VALUE 2,147,483,647, and would wrap to a negative day
		// count.
		Integers.checkMulOk(weeks, "weeks", 7, "7");

		return addDays(weeks * 7);
	}

	public DateTime addWeeks(final Duration weeks) {
		Arguments.checkNotNull(weeks, "weeks");
		return addWeeks(weeks.intValue());
	}

	public DateTime addMonths(final int months) {

		return newInstance(DateTimeGwtEmulation.addMonths(date, months));
	}

	public DateTime addMonths(final Duration months) {
		Arguments.checkNotNull(months, "months");
		return addMonths(months.intValue());
	}

	public DateTime addYears(final int years) {

		return newInstance(DateTimeGwtEmulation.addYears(date, years));
	}

	public DateTime addYears(final Duration years) {
		Arguments.checkNotNull(years, "years");
		return addYears(years.intValue());
	}

	public DateTime subtractSeconds(final int seconds) {

		// Subtraction is addition of the negated amount through the same DateTimeGwtEmulation
		// calls.
		return newInstance(DateTimeGwtEmulation.addSeconds(date, -seconds));
	}

	public DateTime subtractSeconds(final Duration seconds) {
		Arguments.checkNotNull(seconds, "seconds");
		return subtractSeconds(seconds.intValue());
	}

	public DateTime subtractMinutes(final int minutes) {

		return newInstance(DateTimeGwtEmulation.addMinutes(date, -minutes));
	}

	public DateTime subtractMinutes(final Duration minutes) {
		Arguments.checkNotNull(minutes, "minutes");
		return subtractMinutes(minutes.intValue());
	}

	public DateTime subtractHours(final int hours) {

		return newInstance(DateTimeGwtEmulation.addHours(date, -hours));
	}

	public DateTime subtractHours(final Duration hours) {
		Arguments.checkNotNull(hours, "hours");
		return subtractHours(hours.intValue());
	}

	public DateTime subtractDays(final int days) {

		return newInstance(DateTimeGwtEmulation.addDays(date, -days));
	}

	public DateTime subtractDays(final Duration days) {
		Arguments.checkNotNull(days, "days");
		return subtractDays(days.intValue());
	}

	public DateTime subtractWeeks(final int weeks) {
		// Same multiplication check as addWeeks before converting weeks to days.
		Integers.checkMulOk(weeks, "weeks", 7, "7");

		return subtractDays(weeks * 7);
	}

	public DateTime subtractWeeks(final Duration weeks) {
		Arguments.checkNotNull(weeks, "weeks");
		return subtractWeeks(weeks.intValue());
	}

	public DateTime subtractMonths(final int months) {

		return newInstance(DateTimeGwtEmulation.addMonths(date, -months));
	}

	public DateTime subtractMonths(final Duration months) {
		Arguments.checkNotNull(months, "months");
		return subtractMonths(months.intValue());
	}

	public DateTime subtractYears(final int years) {

		return newInstance(DateTimeGwtEmulation.addYears(date, -years));
	}

	public DateTime subtractYears(final Duration years) {
		Arguments.checkNotNull(years, "years");
		return subtractYears(years.intValue());
	}

	/*
	 * start & end
	 */

	public DateTime startOfMinute() {

		// Rebuilds from the UTC fields with seconds zeroed; the field factory also drops
		// milliseconds, so 10:15:42.500 becomes 10:15:00.000.
		return newInstance(getYear(), getMonth(), getDay(), getHour(), getMinute(), 0);
	}

	public DateTime endOfMinute() {

		// One unit past the start, then back one second: 10:15:42.500 gives 10:15:59.000, with
		// milliseconds zero, so instants later within that final second fall after it.
		return startOfMinute().addMinutes(1).subtractSeconds(1);
	}

	public DateTime startOfHour() {

		return newInstance(getYear(), getMonth(), getDay(), getHour(), 0, 0);
	}

	public DateTime endOfHour() {

		return startOfHour().addHours(1).subtractSeconds(1);
	}

	public DateTime startOfDay() {

		return newInstance(getYear(), getMonth(), getDay(), 0, 0, 0);
	}

	public DateTime endOfDay() {

		return startOfDay().addDays(1).subtractSeconds(1);
	}

	public DateTime startOfWeek() {

		// Weeks start on Sunday (code 1): a Wednesday (code 4) goes back 3 days and then to
		// midnight UTC.
		return subtractDays(getDayOfWeek() - 1).startOfDay();
	}

	public DateTime endOfWeek() {

		// The week end is the last whole second before the next Sunday midnight.
		return startOfWeek().addWeeks(1).subtractSeconds(1);
	}

	public DateTime startOfMonth() {

		// Keeps year and month in UTC and sets day 1 at midnight.
		return newInstance(getYear(), getMonth(), 1, 0, 0, 0);
	}

	public DateTime endOfMonth() {

		// Same start-plus-one-unit-minus-one-second pattern as the other end methods, here with
		// addMonths.
		return startOfMonth().addMonths(1).subtractSeconds(1);
	}

	public DateTime startOfYear() {

		// January 1 at midnight UTC of the current UTC year.
		return newInstance(getYear(), 1, 1, 0, 0, 0);
	}

	public DateTime endOfYear() {

		return startOfYear().addYears(1).subtractSeconds(1);
	}

	/*
	 * diff
	 */

	public Duration getDurationMsUntilSaturating(final DateTime dateTime) {
		// The distance is absolute, so argument order does not matter; a long that Integers.isOk
		// rejects leaves the default Integer.MAX_VALUE, e.g. a 30-day gap of 2,592,000,000 ms does
		// not fit an int.
		final long durationLong = getDurationMsUntilSaturatingImpl(dateTime);
		int duration = Integer.MAX_VALUE;
		if (Integers.isOk(durationLong)) {

			duration = (int) durationLong;

		}
		// Confirms the clamped int is acceptable to Duration before wrapping it.
		Asserts.assertTrue(Duration.isOk(duration), "Duration.isOk(duration)");

		return Duration.valueOf(duration);

	}

	public Duration getDurationSecondsUntilSaturating(final DateTime dateTime) {
		// Integer division truncates, and the distance is never negative, so 1,999 ms counts as 1
		// second; a Long.MAX_VALUE distance still divides to a value that gets clamped.
		final long durationLong = getDurationMsUntilSaturatingImpl(dateTime) / 1000;
		int duration = Integer.MAX_VALUE;
		if (Integers.isOk(durationLong)) {

			duration = (int) durationLong;

		}
		Asserts.assertTrue(Duration.isOk(duration), "Duration.isOk(duration)");

		return Duration.valueOf(duration);

	}

	public Duration getDurationMinutesUntilSaturating(final DateTime dateTime) {
		// Truncates to whole minutes: 119,999 ms gives 1 minute.
		final long durationLong = getDurationMsUntilSaturatingImpl(dateTime) / 60000;
		int duration = Integer.MAX_VALUE;
		if (Integers.isOk(durationLong)) {

			duration = (int) durationLong;

		}
		Asserts.assertTrue(Duration.isOk(duration), "Duration.isOk(duration)");

		return Duration.valueOf(duration);

	}

	public Duration getDurationHoursUntilSaturating(final DateTime dateTime) {
		// Truncates to whole hours: 7,199,999 ms gives 1 hour.
		final long durationLong = getDurationMsUntilSaturatingImpl(dateTime) / 3600000;
		int duration = Integer.MAX_VALUE;
		if (Integers.isOk(durationLong)) {

			duration = (int) durationLong;

		}
		Asserts.assertTrue(Duration.isOk(duration), "Duration.isOk(duration)");

		return Duration.valueOf(duration);

	}

	public String format(final String pattern) {

		return DateTimeGwtEmulation.format(pattern, date);
	}

	public String format(final String pattern, final int timezoneOffsetMinutes) {

		return DateTimeGwtEmulation.format(pattern, date, timezoneOffsetMinutes);
	}

	public String formatUtc(final String pattern) {

		// Formats with offset 0, so the text shows UTC fields regardless of any other offset.
		return DateTimeGwtEmulation.format(pattern, date, 0);
	}

	public String toShortString() {

		return DateTimeGwtEmulation.format("yyyy-MM-dd HH:mm", date);
	}

	@Override
	public int hashCode() {
		// Caching without synchronization still gives every thread the same value, because the
		// hash depends only on the final halves; a hash that happens to be 0 is recomputed on each
		// call.
		int result = this.hash;
		if (result == 0) {

			final int prime = 31;
			result = 1;
			// For timestamp 0 both halves are 0, giving 31 * (31 * 1 + 0) + 0 = 961.
			result = prime * result + firstPart;
			result = prime * result + lastPart;
			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {

			return true;
		}

		if (!(obj instanceof DateTime)) {

			return false;
		}
		final DateTime other = (DateTime) obj;
		// Equal halves mean equal timestamps, which keeps equals consistent with hashCode and
		// compareTo.
		if (lastPart != other.lastPart) {

			return false;
		}
		if (firstPart != other.firstPart) {

			return false;
		}

		return true;
	}

	@Override
	public String toString() {

		// Always UTC with an English weekday, e.g. "UTC 1970-01-01 00:00:00 (Thursday)" for
		// timestamp 0; that token layout is what parse accepts.
		return "UTC " + formatUtc("yyyy-MM-dd HH:mm:ss") + " (" + getDayOfWeekStr() + ")";
	}

	@Override
	public int compareTo(final DateTime other) {
		// The high halves carry the sign, so comparing them signed orders negative timestamps
		// first; for timestamps 0 and 2,147,483,648 the high halves are equal and the low halves 0
		// and Integer.MIN_VALUE decide.
		if (firstPart == other.firstPart) {

			// equal high parts: the low parts decide, compared unsigned

			return Integers.compareUnsigned(lastPart, other.lastPart);

		} else if (firstPart < other.firstPart) {

			return -1;

		} else {

			return 1;

		}
	}

	/*
	 * private methods
	 */

	private long getDurationMsUntilSaturatingImpl(final DateTime dateTime) {
		Arguments.checkNotNull(dateTime, "dateTime");
		// The two timestamps are ordered first so the subtraction is later minus earlier and never
		// negative.
		long timestamp1 = this.getTimestamp();
		long timestamp2 = dateTime.getTimestamp();

		// reorganize depending on smaller timestamp

		if (timestamp1 > timestamp2) {

			final long temp = timestamp1;
			timestamp1 = timestamp2;
			timestamp2 = temp;

		}

		// Only a gap too large for a long, e.g. between Long.MIN_VALUE and Long.MAX_VALUE, fails
		// this check and is reported as Long.MAX_VALUE.
		if (Longs.isSubOk(timestamp2, timestamp1)) {

				return timestamp2 - timestamp1;

		} else {

			// else return max of long

			return Long.MAX_VALUE;

		}
	}

	private String getDayOfWeekStr() {
		// Uses offset 0 to match the UTC fields that toString prints next to it.
		final int dayOfWeek = DateTimeGwtEmulation.getDayOfWeek(date, 0);

		switch (dayOfWeek) {
		case SUNDAY:
			return "Sunday";

		case MONDAY:
			return "Monday";

		case TUESDAY:
			return "Tuesday";

		case WEDNESDAY:
			return "Wednesday";

		case THURSDAY:
			return "Thursday";

		case FRIDAY:
			return "Friday";

		case SATURDAY:
			return "Saturday";

		default:
			// Reached only if getDayOfWeek returns a code outside 1..7.
			throw new AssertionError("Unexpected dayOfWeek: " + dayOfWeek);

		}
	}

	/**
	 * Accepts whitespace-separated tokens [UTC] yyyy-MM-dd [HH:mm:ss] [(Weekday)] and nothing
	 * more; fields are always read as UTC, whether or not the UTC token is present.
	 */
	private static java.util.Date parse(final String dateTimeStr) throws ParsingException {
		Arguments.checkNotNull(dateTimeStr, "dateTimeStr");
		final List<String> parts = Arrays.asList(Strings.splitWhitspace(dateTimeStr));
		Iterator<String> partsIterator = parts.iterator();
		// Input that splits into no tokens has no date and is rejected.
		if (!partsIterator.hasNext()) {

			throw new ParsingException("Invalid dateTime: " + dateTimeStr);

		}
		String part = partsIterator.next();

		// 1. UTC (optional)

		if ("UTC".equalsIgnoreCase(part)) {

			// A lone "UTC" token, matched without regard to case, still needs a date after it.
			if (!partsIterator.hasNext()) {

				throw new ParsingException("Invalid dateTime: " + dateTimeStr);

			}
			part = partsIterator.next();

		}

		// 2. datePart
		final List<String> dateParts = Arrays.asList(part.split(Character.toString('-')));
		final Iterator<String> datePartsIterator = dateParts.iterator();
		if (!datePartsIterator.hasNext()) {

			throw new ParsingException("No year found.");

		}
		part = datePartsIterator.next();
		// getCharsRead must equal the token length so trailing characters are rejected, e.g.
		// "20a8" reads only 2 of its 4 characters.
		final Optional<Integers.ParseResult> year = Integers.parse(part, 10);
		if (!year.isPresent() || year.get().getCharsRead() != part.length() || year.get().intValue() < 0) {

			throw new ParsingException("Invalid year: " + part);

		}
		final int yearValue = year.get().intValue();
		if (!datePartsIterator.hasNext()) {

			throw new ParsingException("No month found.");

		}
		part = datePartsIterator.next();
		final Optional<Integers.ParseResult> month = Integers.parse(part, 10);
		// Month and day are only range-checked one by one; combinations such as 2023-02-31 are
		// left to toDate below.
		if (!month.isPresent() || month.get().getCharsRead() != part.length() || month.get().intValue() < 1
				|| month.get().intValue() > 12) {

			throw new ParsingException("Invalid month: " + part);

		}
		final int monthValue = month.get().intValue();
		if (!datePartsIterator.hasNext()) {

			throw new ParsingException("No day found.");

		}
		part = datePartsIterator.next();
		final Optional<Integers.ParseResult> day = Integers.parse(part, 10);
		if (!day.isPresent() || day.get().getCharsRead() != part.length() || day.get().intValue() < 1
				|| day.get().intValue() > 31) {

			throw new ParsingException("Invalid day: " + part);

		}
		final int dayValue = day.get().intValue();

		// 3. timePart (optional)

		int hourValue = 0;
		int minuteValue = 0;
		int secondValue = 0;

		// part stays null when the date is the last token, which later skips the weekday check.
		part = null;
		if (partsIterator.hasNext()) {

			part = partsIterator.next();

			// A token starting with "(" is taken as the weekday, so "2024-01-02 (Tuesday)" parses
			// as midnight.
			final boolean timeExists = !part.startsWith(Character.toString('('));
			if (timeExists) {

				final List<String> timeParts = Arrays.asList(part.split(Character.toString(':')));
				final Iterator<String> timePartsIterator = timeParts.iterator();

				if (!timePartsIterator.hasNext()) {
					throw new ParsingException("No hour found.");
				}
				part = timePartsIterator.next();
				final Optional<Integers.ParseResult> hour = Integers.parse(part, 10);
				if (!hour.isPresent() || hour.get().getCharsRead() != part.length() || hour.get().intValue() < 0
						|| hour.get().intValue() > 23) {

					throw new ParsingException("Invalid hour: " + part);

				}
				hourValue = hour.get().intValue();
				if (!timePartsIterator.hasNext()) {

					throw new ParsingException("No minute found.");

				}
				part = timePartsIterator.next();
				final Optional<Integers.ParseResult> minute = Integers.parse(part, 10);
				if (!minute.isPresent() || minute.get().getCharsRead() != part.length() || minute.get().intValue() < 0
						|| minute.get().intValue() > 59) {

					throw new ParsingException("Invalid minute: " + part);

				}
				minuteValue = minute.get().intValue();
				if (!timePartsIterator.hasNext()) {

					throw new ParsingException("No second found.");

				}
				part = timePartsIterator.next();
				final Optional<Integers.ParseResult> second = Integers.parse(part, 10);
				// Seconds up to 61 pass this check; the value is handed to toDate unchanged.
				if (!second.isPresent() || second.get().getCharsRead() != part.length() || second.get().intValue() < 0
						|| second.get().intValue() > 61) {

					throw new ParsingException("Invalid second: " + part);

				}
				secondValue = second.get().intValue();

				// Moves on to the token that may hold the weekday; null means there is none.
				if (partsIterator.hasNext()) {
					part = partsIterator.next();
				} else {
					part = null;
				}

			}

		}

		// create date
		java.util.Date result = null;
		try {
			// Offset and milliseconds are both 0, so the parsed fields are taken as UTC.
			result = DateTimeGwtEmulation.toDate(//
					yearValue, //
					monthValue, //
					dayValue, //
					hourValue, //
					minuteValue, //
					secondValue, //
					0, 0);
		} catch (RuntimeException e) {
			// Any calendar error from toDate becomes a ParsingException, so callers see one
			// failure type.
			throw new ParsingException(e);
		}

		// 4. weekday (optional)
		if (part != null) {
			// A token after the time that is not wrapped in parentheses fails here, as does
			// "(Tuesday" without its closing bracket.
			if (!(part.startsWith(Character.toString('(')) && part.endsWith(Character.toString(')')))) {
				throw new ParsingException("Weekday has no parenthesis: " + part);
			} else {
				boolean dayOfWeekValid = false;
				// The weekday is computed from the parsed date, so the text must agree: 2024-01-02
				// accepts "(tuesday)" in any case but rejects "(Monday)".
				final int dayOfWeek = DateTimeGwtEmulation.getDayOfWeek(result, 0);
				// Strips the brackets and surrounding blanks before comparing names.
				part = part.substring(1, part.length() - 1).trim();
				switch (dayOfWeek) {
				case SUNDAY:
					dayOfWeekValid = "Sunday".equalsIgnoreCase(part);
					break;

				case MONDAY:
					dayOfWeekValid = "Monday".equalsIgnoreCase(part);
					break;

				case TUESDAY:
					dayOfWeekValid = "Tuesday".equalsIgnoreCase(part);
					break;

				case WEDNESDAY:
					dayOfWeekValid = "Wednesday".equalsIgnoreCase(part);
					break;

				case THURSDAY:
					dayOfWeekValid = "Thursday".equalsIgnoreCase(part);
					break;

				case FRIDAY:
					dayOfWeekValid = "Friday".equalsIgnoreCase(part);
					break;

				case SATURDAY:
					dayOfWeekValid = "Saturday".equalsIgnoreCase(part);
					break;

				default:
					throw new AssertionError("Unexpected dayOfWeek: " + dayOfWeek);

				}

				if (!dayOfWeekValid) {
					throw new ParsingException("Invalid day of week: " + part);
				}
			}
		}

		// rest
		if (partsIterator.hasNext()) {
			throw new ParsingException("Unknown extension \"" + partsIterator.next() + "\"");
		}

		return result;
	}

}
