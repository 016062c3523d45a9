package de.galberex.pb;

import java.util.Date;

/**
 * A date is specified by year, month and day.
 * Time is omitted and is zero in that case.
 */
public final class PbDate implements Comparable<PbDate> {

    /**
     * Built from the default date and time as it is, without zeroing the time.
     */
    private static final PbDate DEFAULT_INSTANCE = new PbDate(PbDateTime.getDefaultInstance());

    public static PbDate getDefaultInstance() {
	return DEFAULT_INSTANCE;
    }

    /**
     * Constructor!
     */
    public static PbDate newInstance(int year, int month, int day) {
	return new PbDate(PbDateTime.newInstance(year, month, day, 0, 0, 0));
    }

    /**
     * Constructor.
     * Uses the given date and time as is if its time is zero.
     * Otherwise a date is created from its year, month and day.
     */
    public static PbDate newInstance(PbDateTime dateTime) {
	// Reuses the instance when the time is already midnight; otherwise it builds a new one from
	// year, month and day, which sets the time to zero.
	if (dateTime.getSecond() == 0 &&
	    dateTime.getMinute() == 0 &&
	    dateTime.getHour() == 0) {
	    // Time is already zero.
	    return new PbDate(dateTime);
	}
	// Drops the time.
	return newInstance(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
    }

    /**
     * Constructor.
     * Takes the date by considering timezone.
     * If the given date and time is {@code 2017-10-20 20:00:00} and given timezone offset
     * is 240 (minutes) then the resulting date will be {@code 2017-10-21}.
     * 
     * @param dateTime The date and time in UTC.
     * @param timezoneOffsetMinutes Offset in minutes for the timezone which should be applied for the output.
     */
    public static PbDate newInstance(PbDateTime dateTime, int timezoneOffsetMinutes) {
	PbArguments.checkNotNull(dateTime, "dateTime");

	int year = dateTime.getYear(timezoneOffsetMinutes);
	int month = dateTime.getMonth(timezoneOffsetMinutes);
	int day = dateTime.getDay(timezoneOffsetMinutes);

	// Reused only if the time is midnight and the offset leaves the date unchanged. Example:
	// 2017-10-20 20:00 at +240 minutes gives 2017-10-21, so a new date is built.
	if (dateTime.getSecond() == 0 &&
	    dateTime.getMinute() == 0 &&
	    dateTime.getHour() == 0 && 
	    dateTime.getDay() == day && 
	    dateTime.getMonth() == month && 
	    dateTime.getYear() == year) {
	    // Time is zero and the date is the same in the given timezone.
	    return new PbDate(dateTime);
	}

	// Date has already been shifted to the given timezone.
	return newInstance(year, month, day);
    }

    // FROM Date

    /**
     * Constructor!
     */
    public static final PbDate newInstance(Date date) {
	return newInstance(PbDateTime.newInstance(date));
    }

    /**
     * Constructor!
     */
    public static final PbDate newInstanceNow() {
	return newInstance(PbDateTime.newInstanceNow());
    }

    // FROM String:

    /**
     * Parses the given string and returns a date.
     */
    public static PbDate newInstance(String str) {
	return PbDate.newInstance(PbDateTime.newInstance(str));
    }

    /**
     * A string that cannot be parsed gives an empty optional instead of an exception.
     */
    public static final PbOptional<PbDate> fromString(String str) {
	PbArguments.checkNotNull(str, "str");

        PbOptional<PbDateTime> dateTime = PbDateTime.fromString(str);
        if (!dateTime.isPresent()) {
            return PbOptional.empty();
        }
        return PbOptional.of(PbDate.newInstance(dateTime.get()));
    }

    public static final PbOptional<PbDate> fromString(PbOptional<String> str) {
        PbArguments.checkNotNull(str, "str");

        // An absent string gives an empty optional; a present string is checked for null and
        // parsed by the other fromString.
        if (!str.isPresent()) {
            return PbOptional.empty();
        }

        return fromString(str.get());
    }

    private final PbDateTime dateTime;

    /**
     * Constructor!
     */
    private PbDate(PbDateTime dateTime) {
	PbArguments.checkNotNull(dateTime, "dateTime");
	this.dateTime = dateTime;
    }

    /**
     * Return the date and time.
     */
    public PbDateTime getDateTime() {
	return dateTime;
    }

    /**
     * Gets the timestamp in milliseconds at UTC which means from midnight in UTC, at this date.
     */
    public long getTimestamp() {
	return dateTime.getTimestamp();
    }

    /**
     * Converts to a timestamp which holds the timestamp in milliseconds.
     */
    public PbTimestamp toTimestamp() {
	return dateTime.toTimestamp();
    }

    public boolean before(PbDate when) {
	PbArguments.checkNotNull(when, "when");
	return dateTime.before(when.dateTime);
    }

    public boolean after(PbDate when) {
	PbArguments.checkNotNull(when, "when");
	return dateTime.after(when.dateTime);
    }

    // TO:

    /**
     * Converts to a {@link Date}.
     */
    public Date toDate() {
	return dateTime.toDate();
    }

    // Year/Month/Day:

    /**
     * The UTC-year. 
     */
    public int getYear() {
	return dateTime.getYear();
    }

    /**
     * The UTC-month.
     */
    public int getMonth() {
	return dateTime.getMonth();
    }

    /**
     * The UTC-day.
     */
    public int getDay() {
	return dateTime.getDay();
    }

    // ADD:

    /**
     * @param days The number of days to add.
     * @return A {@link PbDate} with appended days.
     */
    public PbDate addDays(int days) {
        // The result is not normalised to midnight; it is passed on to the constructor as returned
        // by addDays.
        return new PbDate(dateTime.addDays(days));
    }

    /**
     * Takes the days to add.
     */
    public PbDate addDays(PbDuration days) {
	return new PbDate(dateTime.addDays(days));
    }

    public PbDate addMonths(int months) {
        return new PbDate(dateTime.addMonths(months));
    }

    public PbDate addMonths(PbDuration months) {
	return new PbDate(dateTime.addMonths(months));
    }

    public PbDate addYears(int years) {
        return new PbDate(dateTime.addYears(years));
    }

    public PbDate addYears(PbDuration years) {
	return new PbDate(dateTime.addYears(years));
    }

    // SUB:

    public PbDate subtractDays(int days) {
        return new PbDate(dateTime.subtractDays(days));
    }

    public PbDate subtractDays(PbDuration days) {
	return new PbDate(dateTime.subtractDays(days));
    }

    public PbDate subtractMonths(int months) {
        return new PbDate(dateTime.subtractMonths(months));
    }

    public PbDate subtractMonths(PbDuration months) {
	return new PbDate(dateTime.subtractMonths(months));
    }

    public PbDate subtractYears(int years) {
        return new PbDate(dateTime.subtractYears(years));
    }

    public PbDate subtractYears(PbDuration years) {
	return new PbDate(dateTime.subtractYears(years));
    }

    // TO_STRING:

    /**
     * Formats date based on given format.
     */
    public String format(String pattern) {
        return dateTime.format(pattern);
    }

    /**
     * Formats date based on given format and timezone offset.
     * 
     * @param timezoneOffsetMinutes Offset in minutes which timezone should be applied for output.
     * @param pattern The format.
     * @return The formatted date string.
     */
    public String format(String pattern, int timezoneOffsetMinutes) {
	return dateTime.format(pattern, timezoneOffsetMinutes);
    }

    /**
     * Formats date in UTC.
     */
    public String formatUtc(String pattern) {
        return dateTime.formatUtc(pattern);
    }

    /**
     * Converts to a short string representation of the date.
     */
    public String toShortString() {
        // Uses format without an offset, so the day shown is the one format gives; toString uses
        // formatUtc instead.
        return format("yyyy-MM-dd");
    }

    @Override
    public int hashCode() {
	// Equality, hashing and ordering all use the underlying date and time, including its time of
	// day.
	return dateTime.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
	}
	if (!(obj instanceof PbDate)) {
	    return false;
	}
	PbDate other = (PbDate) obj;
	if (!dateTime.equals(other.dateTime)) {
	    return false;
	}
	return true;
    }

    /**
     * Returns the UTC date representation.
     */
    @Override
    public String toString() {
        return "UTC " + formatUtc("yyyy-MM-dd (EEEE)");
    }

    @Override
    public int compareTo(PbDate other) {
	// Throws NullPointerException when other is null, because its field is read.
	return dateTime.compareTo(other.dateTime);
    }
}
