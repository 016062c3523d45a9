package de.galberex.base;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDate;
import de.galberex.pb.PbDateTimeGwtEmulation;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbDuration64;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;
import de.galberex.pb.PbTimeInterval;
import de.galberex.pb.PbTimeOfDay;

/**
 * Immutable date and time.
 * 
 * @see PbDate - use this class if working with days only
 * @see PbTimeOfDay - use this class if working with times only
 */
public final class DateTime implements Comparable<DateTime> {

    /**
     * Timestamp 0 is 1970-01-01 00:00:00 UTC; shared because instances are immutable.
     */
    private static final DateTime DEFAULT_INSTANCE = new DateTime(
	    new Date(0L));

    /**
     * 8,640,000,000,000,000 ms equals 100,000,000 days of 86,400,000 ms after the epoch; this is
     * the latest instant the class offers as a maximum.
     */
    private static final DateTime MAX_INSTANCE = new DateTime(new Date(
	    8640000000000000L));

    /**
     * Day-of-week numbering runs 1 to 7 starting at Sunday; getDayOfWeek, startOfWeek and the
     * weekday checks in parse all rely on it.
     */
    private static final int SUNDAY = 1;
    private static final int MONDAY = 2;
    private static final int TUESDAY = 3;
    private static final int WEDNESDAY = 4;
    private static final int THURSDAY = 5;
    private static final int FRIDAY = 6;
    private static final int SATURDAY = 7;

    /**
     * Holds a private copy that is never handed out or changed, which keeps the class immutable
     * even though Date itself is mutable.
     */
    private final Date date;
    /**
     * High 32 bits of the timestamp. Together with lastPart it is what equals, hashCode and
     * compareTo use, so both must always be derived from the same value as date.
     */
    private final int firstPart;
    /**
     * Low 32 bits of the timestamp, kept as a raw bit pattern; values above 2^31 - 1 appear
     * negative here and must be compared unsigned.
     */
    private final int lastPart;

    /**
     * Lazily computed hash cache; 0 means not yet computed. A racing thread can only recompute the
     * same value, so no synchronization is needed.
     */
    private int hash;

    /**
     * @return instance with timestamp 0 (1970-01-01 UTC)
     */
    public static DateTime getDefaultInstance() {
	return DEFAULT_INSTANCE;
    }

    /**
     * @return The max supported date value.
     */
    public static DateTime getMaxInstance() {
	return MAX_INSTANCE;
    }

    /**
     * Uses UTC.
     * 
     * @param month
     *            1 to 12
     * @param day
     *            1 to 31
     * @param hour
     *            0 to 23
     * @param minute
     *            0 to 59
     */
    public static DateTime newInstance(final int year, final int month,
	    final int day, final int hour, final int minute, final int second) {
	// Delegates with offset 0, so the fields are read as UTC; every field-based constructor sets
	// milliseconds to 0.
	return newInstance(year, month, day, hour, minute, second, 0);
    }

    /**
     * @param month
     *            1 to 12
     * @param day
     *            1 to 31
     * @param hour
     *            0 to 23
     * @param minute
     *            0 to 59
     * @param timeZoneOffsetMinutes
     *            offset of the time zone to UTC in minutes
     */
    public static DateTime newInstance(final int year, final int month,
	    final int day, final int hour, final int minute, final int second,
	    final int timeZoneOffsetMinutes) {
	// check happens in toDate()
	return new DateTime(PbDateTimeGwtEmulation.toDate(year, month, day,
		hour, minute, second, 0, timeZoneOffsetMinutes));
    }

    /**
     * @param date
     *            not null
     */
    public static DateTime newInstance(final Date date) {
	// The constructor copies the timestamp, so the caller may keep changing its own Date
	// afterwards.
	return new DateTime(date);
    }

    /**
     * @param timestamp
     *            milliseconds since the 1970 Epoch (UTC)
     */
    public static DateTime newInstance(final long timestamp) {
	// Any long is taken, including negative values for instants before 1970.
	return new DateTime(timestamp);
    }

    /**
     * @param date
     *            not null
     * @param time
     *            not null
     */
    public static DateTime newInstance(final PbDate date,
	    final PbTimeOfDay time) {
	PbArguments.checkNotNull(date, "date");
	PbArguments.checkNotNull(time, "time");

	// At midnight UTC the date already describes the wanted instant, so its own date-time is
	// returned instead of building a new one.
	if ((time.getHour() == 0) && (time.getMinute() == 0)
		&& (time.getSecond() == 0)) {
	    return date.getDateTime();
	}

	// Only hour, minute and second of time are carried over; the result always has millisecond 0.
	return newInstance(date.getYear(), date.getMonth(), date.getDay(),
		time.getHour(), time.getMinute(), time.getSecond());
    }

    /**
     * @param date
     *            not null
     * @param time
     *            not null
     * @param timezoneOffsetMinutes
     *            offset of the time zone to UTC in minutes
     */
    public static DateTime newInstance(final PbDate date,
	    final PbTimeOfDay time, final int timezoneOffsetMinutes) {
	PbArguments.checkNotNull(date, "date");
	PbArguments.checkNotNull(time, "time");

	// The shortcut also requires a zero offset, because any other offset moves the instant away
	// from the date's midnight UTC.
	if ((time.getHour() == 0) && (time.getMinute() == 0)
		&& (time.getSecond() == 0) && (timezoneOffsetMinutes == 0)) {
	    return date.getDateTime();
	}

	// The offset is passed on, so the date and time fields are read at that offset rather than as
	// UTC.
	return newInstance(date.getYear(), date.getMonth(), date.getDay(),
		time.getHour(), time.getMinute(), time.getSecond(),
		timezoneOffsetMinutes);
    }

    /**
     * Current point in time.
     */
    public static DateTime newInstanceNow() {
	// Reads the system clock once; two calls within the same millisecond give equal instances.
	return newInstance(new Date());
    }

    /**
     * See {@link fromString()} for details about supported formats.
     * 
     * @param str
     *            not null
     * @return not null
     * @throws IllegalArgumentException
     *             if parsing was not successful
     */
    public static DateTime newInstance(final String str) {
	try {
	    // Parsing failures become IllegalArgumentException here; fromString reports them as an
	    // empty optional and fromStringOrFail as PbDateTimeInvalidException.
	    return newInstance(parse(str));

	} catch (final PbParsingException e) {
	    // The parsing exception is kept as the cause so its message stays available to the caller.
	    throw new IllegalArgumentException(e);
	}
    }

    /**
     * <p>
     * Parses the given string in this way:
     * </p>
     * 
     * <pre>
     * [UTC] YYYY-MM-dd [hh:mm:ss] [(weekday)]
     * 
     * Exmaple without time:
     * 2012-12-31
     * Exmaple without time and with UTC:
     * UTC 2012-12-31
     * Examples with time:
     * 2012-12-31 12:30:45
     * UTC 2012-12-31 12:30:45
     * 
     * Examples with extensions for day of week:
     * 2012-12-31 12:30:45 (Monday)
     * UTC 2012-12-31 12:30:45 (Monday)
     * </pre>
     * 
     * @param str
     *            not null
     */
    public static PbOptional<DateTime> fromString(final String str) {
	// Only null is rejected eagerly; every malformed string ends up as an empty result.
	PbArguments.checkNotNull(str, "str");
	try {
	    // Only PbParsingException becomes an empty result; parse already wraps runtime errors from
	    // building the date into that type.
	    return PbOptional.of(newInstance(parse(str)));

	} catch (final PbParsingException e) {
	    return PbOptional.empty();
	}
    }

    /**
     * See {@link fromString(String)}.
     * 
     * @param str
     *            not null, may be empty
     */
    public static PbOptional<DateTime> fromString(
	    final PbOptional<String> str) {
	PbArguments.checkNotNull(str, "str");
	// An absent input yields an absent result rather than an error.
	if (!str.isPresent()) {
	    return PbOptional.empty();
	}
	return fromString(str.get());
    }

    /**
     * Unlike fromString, a malformed string becomes a checked DateTimeInvalidException that
     * carries the input and the parse cause.
     */
    public static DateTime fromStringOrFail(final String str)
	    throws DateTimeInvalidException {
	try {
	    return newInstance(parse(str));

	} catch (final PbParsingException e) {
	    throw new DateTimeInvalidException(str, e);
	}
    }

    /**
     * See {@link fromString(String)}.
     * 
     * @param str
     *            not null, may be empty
     */
    public static PbOptional<DateTime> fromStringOrFail(
	    final PbOptional<String> str)
	    throws DateTimeInvalidException {
	PbArguments.checkNotNull(str, "str");
	// An absent input stays absent; only a present but malformed string throws.
	if (!str.isPresent()) {
	    return PbOptional.empty();
	}
	return PbOptional.of(fromStringOrFail(str.get()));
    }

    /**
     * @param date
     *            not null
     */
    private DateTime(final Date date) {
	// The timestamp is read once and copied, so later changes to the caller's Date do not affect
	// this instance.
	PbArguments.checkNotNull(date, "date");
	final long timestamp = date.getTime();
	this.date = new Date(timestamp);

	// Unsigned shift then cast keeps exactly the upper 32 bits, e.g. timestamp 2^32 + 5 gives
	// firstPart 1 and lastPart 5.
	firstPart = (int) (timestamp >>> 32);
	// The cast drops the upper 32 bits, leaving the low word bit for bit.
	lastPart = (int) timestamp;
    }

    /**
     * @param timestamp
     *            milliseconds since the 1970 Epoch (UTC)
     */
    private DateTime(final long timestamp) {
	// The long constructor skips the null check because a primitive cannot be null; the split must
	// match the Date constructor.
	date = new Date(timestamp);

	firstPart = (int) (timestamp >>> 32);
	lastPart = (int) timestamp;
    }

    /**
     * Number of milliseconds since the 1970 Epoch (UTC).
     */
    public long getTimestamp() {
	// Reads the private copy, which holds the same value that was split into firstPart and
	// lastPart.
	return date.getTime();
    }

    /**
     * Whether this date before a specified date.
     * 
     * @param when
     *            not null
     */
    public boolean before(final DateTime when) {
	PbArguments.checkNotNull(when, "when");
	// Compares raw timestamps, which agrees with compareTo: before(x) is true exactly when
	// compareTo(x) < 0.
	return date.before(when.date);
    }

    /**
     * Whether this date after a specified date.
     * 
     * @param when
     *            not null
     */
    public boolean after(final DateTime when) {
	PbArguments.checkNotNull(when, "when");
	return date.after(when.date);
    }

    public Date toDate() {
	// A new Date is returned each time so callers cannot change the stored one.
	return new Date(date.getTime());
    }

    public int getYear() {
	// Offset 0 means UTC; every getter without an offset argument in this class reads UTC, not the
	// default zone of the JVM.
	return PbDateTimeGwtEmulation.getYear(date, 0);
    }

    /**
     * @param timezonOffsetMinutes
     *            offset of the time zone to UTC in minutes
     */
    public int getYear(final int timezonOffsetMinutes) {
	return PbDateTimeGwtEmulation.getYear(date, timezonOffsetMinutes);
    }

    /** Returns values 1 to 12. */
    public int getMonth() {
	return PbDateTimeGwtEmulation.getMonth(date, 0);
    }

    /**
     * @param timezonOffsetMinutes
     *            offset of the time zone to UTC in minutes
     */
    public int getMonth(final int timezonOffsetMinutes) {
	return PbDateTimeGwtEmulation.getMonth(date, timezonOffsetMinutes);
    }

    /** Returns values 1 to 31. */
    public int getDay() {
	return PbDateTimeGwtEmulation.getDay(date, 0);
    }

    /**
     * @param timezonOffsetMinutes
     *            offset of the time zone to UTC in minutes
     */
    public int getDay(final int timezonOffsetMinutes) {
	return PbDateTimeGwtEmulation.getDay(date, timezonOffsetMinutes);
    }

    /**
     * See constants starting with day (1=Sunday, 2=Monday, ...).
     */
    public int getDayOfWeek() {
	// 1 is Sunday through 7 Saturday, matching the SUNDAY to SATURDAY constants that startOfWeek
	// and parse rely on.
	return PbDateTimeGwtEmulation.getDayOfWeek(date, 0);
    }

    /**
     * See constants starting with day (1=Sunday, 2=Monday, ...).
     * 
     * @param timezonOffsetMinutes
     *            offset of the time zone to UTC in minutes
     */
    public int getDayOfWeek(final int timezonOffsetMinutes) {
	return PbDateTimeGwtEmulation.getDayOfWeek(date, timezonOffsetMinutes);
    }

    /** Returns values 0 to 23. */
    public int getHour() {
	return PbDateTimeGwtEmulation.getHour(date, 0);
    }

    /**
     * @param timezonOffsetMinutes
     *            offset of the time zone to UTC in minutes
     */
    public int getHour(final int timezonOffsetMinutes) {
	return PbDateTimeGwtEmulation.getHour(date, timezonOffsetMinutes);
    }

    /** Returns values 0 to 59. */
    public int getMinute() {
	return PbDateTimeGwtEmulation.getMinute(date, 0);
    }

    /**
     * @param timezonOffsetMinutes
     *            offset of the time zone to UTC in minutes
     */
    public int getMinute(final int timezonOffsetMinutes) {
	return PbDateTimeGwtEmulation.getMinute(date, timezonOffsetMinutes);
    }

    /** Returns values 0 to 59. */
    public int getSecond() {
	return PbDateTimeGwtEmulation.getSecond(date, 0);
    }

    /**
     * @param timezonOffsetMinutes
     *            offset of the time zone to UTC in minutes
     */
    public int getSecond(final int timezonOffsetMinutes) {
	return PbDateTimeGwtEmulation.getSecond(date, timezonOffsetMinutes);
    }

    /** Returns values 0 to 999. */
    public int getMillisecond() {
	return PbDateTimeGwtEmulation.getMillisecond(date, 0);
    }

    /**
     * @param timezonOffsetMinutes
     *            offset of the time zone to UTC in minutes
     */
    public int getMillisecond(final int timezonOffsetMinutes) {
	return PbDateTimeGwtEmulation.getMillisecond(date, timezonOffsetMinutes);
    }

    /**
     * The width of the interval from (excluded) a start date and this
     * {@link PbDateTime}.
     * 
     * @param startDate
     *            not null
     */
    public PbTimeInterval intervalFrom(final DateTime startDate) {
	// The difference saturates instead of wrapping, so extreme timestamps give a bounded interval
	// rather than a sign flip.
	return PbTimeInterval.newInstance(PbLongs.subSaturating(
		this.date.getTime(), startDate.date.getTime()));
    }

    /**
     * The width of the interval from this {@link PbDateTime} to an end
     * date.
     * 
     * @param endDate
     *            not null
     */
    public PbTimeInterval intervalTo(final DateTime endDate) {
	// The same saturating subtraction with the operands reversed, so a later endDate gives a
	// positive width.
	return PbTimeInterval.newInstance(PbLongs.subSaturating(
		endDate.date.getTime(), this.date.getTime()));
    }

    /**
     * The width of the interval between an end date and this
     * {@link PbDateTime}, in any case a non-negative number.
     * 
     * @param endDate
     *            not null
     */
    public PbTimeInterval interval(final DateTime endDate) {
	// Picks the direction that keeps the result non-negative, whichever of the two instants is
	// earlier.
	if (this.date.getTime() < endDate.date.getTime()) {
	    return intervalTo(endDate);

	} else {
	    return intervalFrom(endDate);
	}
    }

    /**
     * @param interval
     *            not null
     * @return - this + interval
     */
    public DateTime addInterval(final PbTimeInterval interval) {
	PbArguments.checkNotNull(interval, "interval");
	return addMilliseconds(interval.getValue());
    }

    /**
     * @param milliseconds
     *            any number >= 0
     * @return - this + milliseconds
     */
    public DateTime addMilliseconds(final long milliseconds) {
	// A new instance is returned and this one is left unchanged, as with every add and subtract
	// method.
	return newInstance(PbDateTimeGwtEmulation.addMilliseconds(this.date,
		milliseconds));
    }

    /**
     * @param milliseconds
     *            not null, any value
     * @return - this + milliseconds
     */
    public DateTime addMilliseconds(final PbDuration milliseconds) {
	PbArguments.checkNotNull(milliseconds, "milliseconds");
	// Only the int value of the duration is used.
	return addMilliseconds(milliseconds.intValue());
    }

    /**
     * @param seconds
     *            any number >= 0
     * @return - this + seconds
     */
    public DateTime addSeconds(final int seconds) {
	return newInstance(PbDateTimeGwtEmulation.addSeconds(this.date, seconds));
    }

    /**
     * @param seconds
     *            not null, any value
     * @return - this + seconds
     */
    public DateTime addSeconds(final PbDuration seconds) {
	PbArguments.checkNotNull(seconds, "seconds");
	// As with every PbDuration overload, the int value is taken and handed to the int overload.
	return addSeconds(seconds.intValue());
    }

    /**
     * @param minutes
     *            any number >= 0
     * @return - this + minutes
     */
    public DateTime addMinutes(final int minutes) {
	return newInstance(PbDateTimeGwtEmulation.addMinutes(this.date, minutes));
    }

    /**
     * @param minutes
     *            not null, any value
     * @return - this + minutes
     */
    public DateTime addMinutes(final PbDuration minutes) {
	PbArguments.checkNotNull(minutes, "minutes");
	return addMinutes(minutes.intValue());
    }

    /**
     * @param hours
     *            any number >= 0
     * @return - this + hours
     */
    public DateTime addHours(final int hours) {
	return newInstance(PbDateTimeGwtEmulation.addHours(this.date, hours));
    }

    /**
     * @param hours
     *            not null, any value
     * @return - this + hours
     */
    public DateTime addHours(final PbDuration hours) {
	PbArguments.checkNotNull(hours, "hours");
	return addHours(hours.intValue());
    }

    /**
     * @param days
     *            any number >= 0
     * @return - this + days
     */
    public DateTime addDays(final int days) {
	return newInstance(PbDateTimeGwtEmulation.addDays(this.date, days));
    }

    /**
     * @param days
     *            not null, any value
     * @return - this + days
     */
    public DateTime addDays(final PbDuration days) {
	PbArguments.checkNotNull(days, "days");
	return addDays(days.intValue());
    }

    /**
     * @param weeks
     *            any number >= 0
     * @return - this + weeks
     */
    public DateTime addWeeks(final int weeks) {
	final int daysPerWeek = 7;
	// The week count is checked before it is multiplied by 7 in int arithmetic.
	PbIntegers
		.checkMulOk(weeks, "weeks", daysPerWeek, Integer
			.toString(daysPerWeek));

	// For example 3 weeks becomes addDays(21).
	return addDays(weeks * daysPerWeek);
    }

    /**
     * @param weeks
     *            not null, any value
     * @return - this + weeks
     */
    public DateTime addWeeks(final PbDuration weeks) {
	PbArguments.checkNotNull(weeks, "weeks");
	return addWeeks(weeks.intValue());
    }

    /**
     * @param months
     *            any number >= 0
     * @return - this + months
     */
    public DateTime addMonths(final int months) {
	return newInstance(PbDateTimeGwtEmulation.addMonths(this.date, months));
    }

    /**
     * @param months
     *            not null, any value
     * @return - this + months
     */
    public DateTime addMonths(final PbDuration months) {
	PbArguments.checkNotNull(months, "months");
	return addMonths(months.intValue());
    }

    /**
     * @param years
     *            any number >= 0
     * @return - this + years
     */
    public DateTime addYears(final int years) {
	return newInstance(PbDateTimeGwtEmulation.addYears(this.date, years));
    }

    /**
     * @param years
     *            not null, any value
     * @return - this + years
     */
    public DateTime addYears(final PbDuration years) {
	PbArguments.checkNotNull(years, "years");
	return addYears(years.intValue());
    }

    /**
     * @param milliseconds
     *            any number >= 0
     * @return - this - milliseconds
     */
    public DateTime subtractMilliseconds(final long milliseconds) {
	// Negating the count turns the add helper into a subtraction, for example 500 becomes -500.
	return newInstance(PbDateTimeGwtEmulation.addMilliseconds(this.date,
		-milliseconds));
    }

    /**
     * @param milliseconds
     *            not null, any value
     * @return - this - milliseconds
     */
    public DateTime subtractMilliseconds(
	    final PbDuration milliseconds) {
	PbArguments.checkNotNull(milliseconds, "milliseconds");
	return subtractMilliseconds(milliseconds.intValue());
    }

    /**
     * @param seconds
     *            any number >= 0
     * @return - this - seconds
     */
    public DateTime subtractSeconds(final int seconds) {
	return newInstance(PbDateTimeGwtEmulation.addSeconds(this.date, -seconds));
    }

    /**
     * @param seconds
     *            not null, any value
     * @return - this - seconds
     */
    public DateTime subtractSeconds(final PbDuration seconds) {
	PbArguments.checkNotNull(seconds, "seconds");
	return subtractSeconds(seconds.intValue());
    }

    /**
     * @param minutes
     *            any number >= 0
     * @return - this - minutes
     */
    public DateTime subtractMinutes(final int minutes) {
	return newInstance(PbDateTimeGwtEmulation.addMinutes(this.date, -minutes));
    }

    /**
     * @param minutes
     *            not null, any value
     * @return - this - minutes
     */
    public DateTime subtractMinutes(final PbDuration minutes) {
	PbArguments.checkNotNull(minutes, "minutes");
	return subtractMinutes(minutes.intValue());
    }

    /**
     * @param hours
     *            any number >= 0
     * @return - this - hours
     */
    public DateTime subtractHours(final int hours) {
	return newInstance(PbDateTimeGwtEmulation.addHours(this.date, -hours));
    }

    /**
     * @param hours
     *            not null, any value
     * @return - this - hours
     */
    public DateTime subtractHours(final PbDuration hours) {
	PbArguments.checkNotNull(hours, "hours");
	return subtractHours(hours.intValue());
    }

    /**
     * @param days
     *            any number >= 0
     * @return - this - days
     */
    public DateTime subtractDays(final int days) {
	return newInstance(PbDateTimeGwtEmulation.addDays(this.date, -days));
    }

    /**
     * @param days
     *            not null, any value
     * @return - this - days
     */
    public DateTime subtractDays(final PbDuration days) {
	PbArguments.checkNotNull(days, "days");
	return subtractDays(days.intValue());
    }

    /**
     * @param weeks
     *            any number >= 0
     * @return - this - weeks
     */
    public DateTime subtractWeeks(final int weeks) {
	final int daysPerWeek = 7;
	// The same check as in addWeeks, so weeks * 7 fits into an int before subtractDays negates it.
	PbIntegers
		.checkMulOk(weeks, "weeks", daysPerWeek, Integer
			.toString(daysPerWeek));

	// For example 2 weeks subtracts 14 days.
	return subtractDays(weeks * daysPerWeek);
    }

    /**
     * @param weeks
     *            not null, any value
     * @return - this - weeks
     */
    public DateTime subtractWeeks(final PbDuration weeks) {
	PbArguments.checkNotNull(weeks, "weeks");
	return subtractWeeks(weeks.intValue());
    }

    /**
     * @param months
     *            any number >= 0
     * @return - this - months
     */
    public DateTime subtractMonths(final int months) {
	return newInstance(PbDateTimeGwtEmulation.addMonths(this.date, -months));
    }

    /**
     * @param months
     *            not null, any value
     * @return - this - months
     */
    public DateTime subtractMonths(final PbDuration months) {
	PbArguments.checkNotNull(months, "months");
	return subtractMonths(months.intValue());
    }

    /**
     * @param years
     *            any number >= 0
     * @return - this - years
     */
    public DateTime subtractYears(final int years) {
	return newInstance(PbDateTimeGwtEmulation.addYears(this.date, -years));
    }

    /**
     * @param years
     *            not null, any value
     * @return - this - years
     */
    public DateTime subtractYears(final PbDuration years) {
	PbArguments.checkNotNull(years, "years");
	return subtractYears(years.intValue());
    }

    /**
     * @return this date with seconds set to 0
     */
    public DateTime startOfMinute() {
	// Rebuilding from UTC fields drops seconds and milliseconds; all start-of methods work in UTC,
	// not in a local zone.
	return newInstance(getYear(), getMonth(), getDay(), getHour(),
		getMinute(), 0);
    }

    /**
     * @return start of minute + 1 minute - 1 second
     */
    public DateTime endOfMinute() {
	// The end is the last whole second of the minute, e.g. 12:30:59, not the last millisecond.
	return startOfMinute().addMinutes(1).subtractSeconds(1);
    }

    /**
     * @return this date with minutes and seconds set to 0
     */
    public DateTime startOfHour() {
	// Milliseconds are dropped as well, since the field-based newInstance always sets them to 0.
	return newInstance(getYear(), getMonth(), getDay(), getHour(), 0, 0);
    }

    /**
     * @return start of hour + 1 hour - 1 second
     */
    public DateTime endOfHour() {
	// For example 14:20:10 gives 14:59:59.
	return startOfHour().addHours(1).subtractSeconds(1);
    }

    /**
     * @return this date with hour, minutes and seconds set to 0
     */
    public DateTime startOfDay() {
	// Midnight of this instant's UTC day, whatever the local zone.
	return newInstance(getYear(), getMonth(), getDay(), 0, 0, 0);
    }

    /**
     * @return start of day + 23 hours + 59 minutes + 59 seconds
     */
    public DateTime endOfDay() {
	// Adding a day and going back one second yields 23:59:59 of the same UTC day.
	return startOfDay().addDays(1).subtractSeconds(1);
    }

    /**
     * @return this date with hour, minutes and seconds set to 0 and date
     *         corrected to the preceding Sunday
     */
    public DateTime startOfWeek() {
	// Subtracting dayOfWeek - 1 days lands on Sunday, e.g. Wednesday (4) goes back 3 days; Sunday
	// (1) stays put.
	return subtractDays(getDayOfWeek() - 1).startOfDay();
    }

    /**
     * @return start of week + 6 days + 23 hours + 59 minutes + 59 seconds
     */
    public DateTime endOfWeek() {
	// Adds 7 days to Sunday 00:00:00 and steps back one second, which ends on Saturday 23:59:59.
	return startOfWeek().addWeeks(1).subtractSeconds(1);
    }

    /**
     * @return this date with hour, minutes and seconds set to 0 and day set
     *         to 1
     */
    public DateTime startOfMonth() {
	// Day 1 exists in every month, so this never depends on month length.
	return newInstance(getYear(), getMonth(), 1, 0, 0, 0);
    }

    /**
     * @return start of month + 1 month - 1 second
     */
    public DateTime endOfMonth() {
	// Going through addMonths handles the differing month lengths, e.g. start of February plus one
	// month minus one second gives the last second of February.
	return startOfMonth().addMonths(1).subtractSeconds(1);
    }

    /**
     * @return this date with hour, minutes and seconds set to 0 and day and
     *         month set to 1
     */
    public DateTime startOfYear() {
	return newInstance(getYear(), 1, 1, 0, 0, 0);
    }

    /**
     * @return start of year + 1 year - 1 second
     */
    public DateTime endOfYear() {
	// For example any instant in 2012 gives 2012-12-31 23:59:59.
	return startOfYear().addYears(1).subtractSeconds(1);
    }

    public PbDuration getDurationMsUntilSaturating(
	    final DateTime dateTime) {
	// The order of the two instants does not matter; the helper swaps them, so the count is never
	// negative.
	final long durationLong = getDurationMsUntilSaturatingImpl(dateTime);
	// Starts at the saturation value and keeps it when the millisecond count does not fit into an
	// int.
	int duration = Integer.MAX_VALUE;
	// For example 3 days is 259,200,000 ms and fits, while 25 days is 2,160,000,000 ms and
	// saturates to Integer.MAX_VALUE.
	if (PbIntegers.isOk(durationLong)) {
	    duration = (int) durationLong;
	}
	// Checks that the value, either the exact count or the clamp, is one PbDuration accepts before
	// it is built.
	PbAsserts.assertTrue(PbDuration.isOk(duration),
		"Duration.isOk(duration)");
	return PbDuration.valueOf(duration);
    }

    public PbDuration getDurationSecondsUntilSaturating(
	    final DateTime dateTime) {
	final long millisecondsPerSecond = 1000;
	// Integer division truncates, so 1,999 ms counts as 1 second.
	final long durationLong = getDurationMsUntilSaturatingImpl(dateTime)
		/ millisecondsPerSecond;

	// The clamp is applied after the division, so only spans above Integer.MAX_VALUE whole seconds
	// saturate.
	int duration = Integer.MAX_VALUE;
	if (PbIntegers.isOk(durationLong)) {
	    duration = (int) durationLong;
	}
	PbAsserts.assertTrue(PbDuration.isOk(duration),
		"Duration.isOk(duration)");
	return PbDuration.valueOf(duration);
    }

    public PbDuration getDurationMinutesUntilSaturating(
	    final DateTime dateTime) {
	// 60,000 ms per minute; the long type of the constant keeps the division in long arithmetic.
	final long millisecondsPerMinute = 1000 * 60;
	// For example 90,000 ms gives 1 minute, because the division truncates.
	final long durationLong = getDurationMsUntilSaturatingImpl(dateTime)
		/ millisecondsPerMinute;

	int duration = Integer.MAX_VALUE;
	if (PbIntegers.isOk(durationLong)) {
	    duration = (int) durationLong;
	}
	PbAsserts.assertTrue(PbDuration.isOk(duration),
		"Duration.isOk(duration)");
	return PbDuration.valueOf(duration);
    }

    public PbDuration getDurationHoursUntilSaturating(
	    final DateTime dateTime) {
	// 3,600,000 ms per hour; 1000 * 60 * 60 still fits in int before widening.
	final long millisecondsPerHour = 1000 * 60 * 60;
	// For example 7,199,999 ms gives 1 hour.
	final long durationLong = getDurationMsUntilSaturatingImpl(dateTime)
		/ millisecondsPerHour;

	int duration = Integer.MAX_VALUE;
	if (PbIntegers.isOk(durationLong)) {
	    duration = (int) durationLong;
	}
	PbAsserts.assertTrue(PbDuration.isOk(duration),
		"Duration.isOk(duration)");
	return PbDuration.valueOf(duration);
    }

    public PbDuration64 getDuration64MsUntilSaturating(
	    final DateTime dateTime) {
	// For example instants 1,000 ms apart give 1000 in either order.
	final long durationLong = getDurationMsUntilSaturatingImpl(dateTime);

	// The 64-bit variant needs no int clamp; it only inherits the Long.MAX_VALUE saturation of the
	// helper.
	return PbDuration64.valueOf(durationLong);
    }

    /**
     * @param dateFormatString
     *            not null
     */
    public String format(final String dateFormatString) {
	// No offset is passed here, unlike formatUtc, which passes 0 explicitly.
	return PbDateTimeGwtEmulation.format(dateFormatString, date);
    }

    /**
     * @param dateFormatString
     *            not null
     * @param timezonOffsetMinutes
     *            offset of the time zone to UTC in minutes
     */
    public String format(final String dateFormatString,
	    final int timezonOffsetMinutes) {
	return PbDateTimeGwtEmulation.format(dateFormatString, date,
		timezonOffsetMinutes);
    }

    /**
     * @param dateFormatString
     *            not null
     */
    public String formatUtc(final String dateFormatString) {
	return PbDateTimeGwtEmulation.format(dateFormatString, date, 0);
    }

    public String toShortString() {
	// Minute precision only; the output has no seconds and no zone marker.
	return PbDateTimeGwtEmulation.format("yyyy-MM-dd HH:mm", date);
    }

    public String toIsoString() {
	return PbDateTimeGwtEmulation.formatIso(date);
    }

    @Override
    public int hashCode() {
	// Reads the field once into a local so a concurrent write cannot be seen halfway through this
	// method.
	int result = this.hash;

	// A hash that truly computes to 0 is recomputed on every call, which is correct but not
	// cached.
	if (result == 0) {
	    final int prime = 31;
	    result = 1;
	    // For example timestamp 2^32 + 5 gives 31 * 1 + 1 = 32, then 31 * 32 + 5 = 997.
	    result = (prime * result) + this.firstPart;
	    result = (prime * result) + this.lastPart;
	    // An int write is atomic in Java, so other threads see either 0 or the finished value,
	    // never a partial one.
	    this.hash = result;
	}

	return result;
    }

    @Override
    public boolean equals(final Object obj) {
	if (this == obj) {
	    return true;
	}
	// instanceof is false for null as well, so no separate null check is needed.
	if (!(obj instanceof DateTime)) {
	    return false;
	}

	final DateTime other = (DateTime) obj;
	// Compares the same two words that hashCode uses, keeping equals and hashCode consistent.
	if (this.lastPart != other.lastPart) {
	    return false;
	}
	if (this.firstPart != other.firstPart) {
	    return false;
	}

	return true;
    }

    @Override
    public String toString() {
	// Follows the format parse documents, for example "UTC 2012-12-31 12:30:45 (Monday)";
	// milliseconds are not shown, so two instants within the same second print alike.
	return "UTC " + formatUtc("yyyy-MM-dd HH:mm:ss") + " ("
		+ getDayOfWeekStr() + ")";
    }

    @Override
    public int compareTo(final DateTime other) {
	// Equal high words mean the order is decided by the low words read as unsigned, since their
	// top bit is a data bit and not a sign.
	if (this.firstPart == other.firstPart) {
	    return PbIntegers
		    .compareUnsigned(this.lastPart, other.lastPart);
	}

	// Different high words decide the order by signed comparison, which is the sign of the whole
	// timestamp; instants before 1970 therefore sort first.
	if (this.firstPart < other.firstPart) {
	    return -1;
	}

	return 1;
    }

    private long getDurationMsUntilSaturatingImpl(
	    final DateTime dateTime) {
	// The null check sits here so all the duration methods share it.
	PbArguments.checkNotNull(dateTime, "dateTime");
	long timestamp1 = getTimestamp();
	long timestamp2 = dateTime.getTimestamp();

	// Swapping makes the result independent of argument order, so the duration is always
	// non-negative.
	if (timestamp1 > timestamp2) {
	    final long temp = timestamp1;
	    timestamp1 = timestamp2;
	    timestamp2 = temp;
	}
	// The difference of two longs can overflow, e.g. Long.MAX_VALUE minus a negative timestamp; in
	// that case Long.MAX_VALUE is returned.
	if (PbLongs.isSubOk(timestamp2, timestamp1)) {
	    return timestamp2 - timestamp1;
	}
	return Long.MAX_VALUE;
    }

    private String getDayOfWeekStr() {
	// Always evaluated in UTC, matching the "UTC" prefix of toString.
	final int dayOfWeek = PbDateTimeGwtEmulation.getDayOfWeek(date, 0);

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
	    // Unreachable as long as getDayOfWeek stays within 1 to 7.
	    throw new AssertionError("Unexpected dayOfWeek: " + dayOfWeek);
	}
    }

    /**
     * Parses the given string as UTC.
     * 
     * @param dateTimeStr
     *            see {@link fromString(String)} for the format
     */
    private static Date parse(final String dateTimeStr)
	    throws PbParsingException {
	// Null fails here with the exception PbArguments throws rather than PbParsingException, so no
	// caller turns it into an empty result or a DateTimeInvalidException.
	PbArguments.checkNotNull(dateTimeStr, "dateTimeStr");

	// These defaults apply when the time is left out, giving midnight UTC.
	int hourValue = 0;
	int minuteValue = 0;
	int secondValue = 0;

	// Whitespace separates the optional "UTC" prefix, date, time and weekday, so extra spaces
	// between them do not matter.
	final List<String> parts = Arrays.asList(PbStrings
		.splitWhitspace(dateTimeStr));
	Iterator<String> partsIterator = parts.iterator();

	if (!partsIterator.hasNext()) {
	    throw new PbParsingException("Invalid dateTime: " + dateTimeStr);
	}
	String part = partsIterator.next();
	// The prefix is optional and case-insensitive; the result is UTC with or without it. A lone
	// "UTC" is rejected.
	if ("UTC".equalsIgnoreCase(part)) {
	    if (!partsIterator.hasNext()) {
		throw new PbParsingException("Invalid dateTime: " + dateTimeStr);
	    }
	    part = partsIterator.next();
	}

	/***********************************************************************
	 * Parse date *
	 **********************************************************************/
	final List<String> dateParts = Arrays.asList(part.split(Character
		.toString('-')));
	// Extra hyphen-separated pieces after the day are not checked here.
	Iterator<String> datePartsIterator = dateParts.iterator();
	if (!datePartsIterator.hasNext()) {
	    throw new PbParsingException("No year found.");
	}

	part = datePartsIterator.next();
	// Radix 10; getCharsRead shows how much of part was a number, so leftover text can be
	// detected.
	final PbOptional<PbIntegers.ParseResult> year = PbIntegers.parse(part,
		10);
	// Requiring all characters to be consumed rejects trailing text such as "2012x"; negative
	// years are rejected too.
	if (!year.isPresent() || (year.get().getCharsRead() != part.length())
		|| (year.get().intValue() < 0)) {
	    throw new PbParsingException("Invalid year: " + part);
	}
	final int yearValue = year.get().intValue();

	if (!datePartsIterator.hasNext()) {
	    throw new PbParsingException("No month found.");
	}
	part = datePartsIterator.next();
	final PbOptional<PbIntegers.ParseResult> month = PbIntegers.parse(part,
		10);
	// Only the range 1 to 12 is checked here; the combination of day and month is validated later
	// by toDate.
	if (!month.isPresent()
		|| (month.get().getCharsRead() != part.length())
		|| (month.get().intValue() < 1) || (month.get().intValue() > 12)) {
	    throw new PbParsingException("Invalid month: " + part);
	}
	final int monthValue = month.get().intValue();

	if (!datePartsIterator.hasNext()) {
	    throw new PbParsingException("No day found.");
	}
	part = datePartsIterator.next();
	final PbOptional<PbIntegers.ParseResult> day = PbIntegers.parse(part,
		10);
	// Day 31 passes here for every month; an impossible date like February 31 is left to toDate
	// and reported as a parsing failure.
	if (!day.isPresent() || (day.get().getCharsRead() != part.length())
		|| (day.get().intValue() < 1) || (day.get().intValue() > 31)) {
	    throw new PbParsingException("Invalid day: " + part);
	}
	final int dayValue = day.get().intValue();

	/***********************************************************************
	 * Parse time *
	 **********************************************************************/
	part = null; // afterwards part holds the day of week, if given
	// Time and weekday are both optional; with no further token the result is midnight UTC and no
	// weekday check runs.
	if (partsIterator.hasNext()) {
	    part = partsIterator.next();

	    boolean timeExists = true;
	    // A token starting with "(" means the time was left out and the token is the weekday, so
	    // time stays 00:00:00.
	    if (part.startsWith(Character.toString('('))) {
		timeExists = false;
	    }

	    if (timeExists) {
		// The pieces are taken in order as hour, minute and second; a fourth piece is not checked.
		final List<String> timeParts = Arrays.asList(part
			.split(Character.toString(':')));
		final Iterator<String> timePartsIterator = timeParts.iterator();
		if (!timePartsIterator.hasNext()) {
		    throw new PbParsingException("No hour found.");
		}
		part = timePartsIterator.next();
		final PbOptional<PbIntegers.ParseResult> hour = PbIntegers.parse(
			part, 10);
		if (!hour.isPresent()
			|| (hour.get().getCharsRead() != part.length())
			|| (hour.get().intValue() < 0)
			|| (hour.get().intValue() > 23)) {
		    throw new PbParsingException("Invalid hour: " + part);
		}
		hourValue = hour.get().intValue();

		if (!timePartsIterator.hasNext()) {
		    throw new PbParsingException("No minute found.");
		}
		part = timePartsIterator.next();
		final PbOptional<PbIntegers.ParseResult> minute = PbIntegers.parse(
			part, 10);
		if (!minute.isPresent()
			|| (minute.get().getCharsRead() != part.length())
			|| (minute.get().intValue() < 0)
			|| (minute.get().intValue() > 59)) {
		    throw new PbParsingException("Invalid minute: " + part);
		}
		minuteValue = minute.get().intValue();

		if (!timePartsIterator.hasNext()) {
		    throw new PbParsingException("No second found.");
		}
		part = timePartsIterator.next();
		final PbOptional<PbIntegers.ParseResult> second = PbIntegers.parse(
			part, 10);
		// Seconds up to 61 pass this check; whether such a value is accepted is up to toDate.
		if (!second.isPresent()
			|| (second.get().getCharsRead() != part.length())
			|| (second.get().intValue() < 0)
			|| (second.get().intValue() > 61)) {
		    throw new PbParsingException("Invalid second: " + part);
		}
		secondValue = second.get().intValue();

		// After the time, the next token, if any, is taken as the weekday candidate; null means no
		// weekday was given.
		if (partsIterator.hasNext()) {
		    part = partsIterator.next();
		} else {
		    part = null;
		}
	    }
	}

	Date result;
	// Runtime errors from building the date, such as an invalid day of month, are turned into a
	// PbParsingException so all callers see one failure type.
	try {
	    // Millisecond and offset are both 0 here.
	    result = PbDateTimeGwtEmulation.toDate(yearValue, monthValue,
		    dayValue, hourValue, minuteValue, secondValue, 0, 0);

	} catch (final RuntimeException e) {
	    throw new PbParsingException(e);
	}

	// The weekday can only be checked once the date exists, which is why this runs after toDate.
	if (part != null) {
	    // A token after the time that has no parentheses, such as a second time value, fails here.
	    if (!part.startsWith(Character.toString('('))
		    || !part.endsWith(Character.toString(')'))) {
		throw new PbParsingException("Weekday has no parenthesis: "
			+ part);
	    }

	    boolean dayOfWeekValid = false;
	    // Offset 0, so the weekday is checked against the same UTC date that toString prints.
	    final int dayOfWeek = PbDateTimeGwtEmulation.getDayOfWeek(result, 0);
	    // Whitespace inside the parentheses is trimmed and the name compared case-insensitively,
	    // so "( monday )" is not a single token anyway but "(monday)" matches.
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

	    // A weekday that does not match the date, such as "2012-12-31 (Tuesday)", is rejected
	    // rather than ignored.
	    if (!dayOfWeekValid) {
		throw new PbParsingException("Invalid day of week: " + part);
	    }
	}

	/***********************************************************************
	 * Check for extensions *
	 **********************************************************************/
	if (partsIterator.hasNext()) {
	    // Anything after the weekday is rejected, so a string holds at most four tokens: prefix,
	    // date, time and weekday.
	    throw new PbParsingException("Unknown extension \""
		    + partsIterator.next() + "\"");
	}

	return result;
    }
}
