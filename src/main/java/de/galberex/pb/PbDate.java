/*
 * Represents a calendar day as an immutable wrapper around a DateTime, and most factories
 * normalize their input so the wrapped value has hour, minute and second of zero. Factories taking
 * a DateTime reuse it when it already sits at midnight and otherwise rebuild it from year, month
 * and day. The Date, string and now factories all route through that normalizing path. Arithmetic,
 * formatting, comparison and equality delegate to the wrapped DateTime, so two instances are equal
 * exactly when their DateTime values are equal.
 */
package de.galberex.pb;

import java.util.Date;
import de.galberex.base.DateTime;

public final class PbDate implements Comparable<PbDate> {

    /**
     * Built from DateTime's default instance directly, so it skips the midnight normalization that
     * the factories apply.
     */
    private static final PbDate DEFAULT_INSTANCE = new PbDate(DateTime.getDefaultInstance());

    public static PbDate getDefaultInstance() {
	return DEFAULT_INSTANCE;
    }

    /**
     * Month and day are passed straight to DateTime with time 00:00:00; any range checking happens
     * there.
     */
    public static PbDate newInstance(
	    final int year,
	    final int month,
	    final int day) {
	return new PbDate(DateTime.newInstance(year, month, day, 0, 0, 0));
    }

    public static PbDate newInstance(
	    final DateTime dateTime) {
	// Reuses the given object only when it already sits at midnight; otherwise a value at 14:30:00
	// becomes a new value for the same year, month and day at 00:00:00, dropping the time.
	if (dateTime.getSecond() == 0
		&& dateTime.getMinute() == 0
		&& dateTime.getHour() == 0) {
	    return new PbDate(dateTime);
	} else {
	    return newInstance(
		    dateTime.getYear(),
		    dateTime.getMonth(),
		    dateTime.getDay());
	}
    }

    public static PbDate newInstance(
	    final DateTime dateTime,
	    final int timezoneOffsetMinutes) {
	PbArguments.checkNotNull(dateTime, "dateTime");

	// Year, month and day are read as seen in the given offset, so an instant late or early in the
	// day may fall on the next or previous day here.
	final int year = dateTime.getYear(timezoneOffsetMinutes);
	final int month = dateTime.getMonth(timezoneOffsetMinutes);
	final int day = dateTime.getDay(timezoneOffsetMinutes);

	// The input is reused only when the offset view and the plain getters agree on the whole date
	// and the time is zero; otherwise a midnight value is built from the offset-derived date.
	if (dateTime.getSecond() == 0
		&& dateTime.getMinute() == 0
		&& dateTime.getHour() == 0
		&& dateTime.getDay() == day
		&& dateTime.getMonth() == month
		&& dateTime.getYear() == year) {
	    return new PbDate(dateTime);
	} else {
	    return newInstance(
		    year,
		    month,
		    day);
	}
    }

    public static final PbDate newInstance(final Date date) {
	return newInstance(DateTime.newInstance(date));
    }

    public static final PbDate newInstanceNow() {
	return newInstance(DateTime.newInstanceNow());
    }

    public static PbDate newInstance(final String str) {
	return newInstance(DateTime.newInstance(str));
    }

    /**
     * Returns empty instead of building a date when DateTime.fromString yields empty; a parsed
     * value passes through the normalizing factory.
     */
    public static final PbOptional<PbDate> fromString(final String str) {
	PbArguments.checkNotNull(str, "str");

	final PbOptional<DateTime> dateTime = DateTime.fromString(str);
	if (!dateTime.isPresent()) {
	    return PbOptional.empty();
	} else {
	    return PbOptional.of(newInstance(dateTime.get()));
	}
    }

    /**
     * An empty input short-circuits to empty without any parsing.
     */
    public static final PbOptional<PbDate> fromString(final PbOptional<String> str) {
	PbArguments.checkNotNull(str, "str");

	if (!str.isPresent()) {
	    return PbOptional.empty();
	} else {
	    return fromString(str.get());
	}
    }

    private final DateTime dateTime;

    private PbDate(final DateTime dateTime) {
	PbArguments.checkNotNull(dateTime, "dateTime");

	this.dateTime = dateTime;
    }

    public DateTime getDateTime() {
	return dateTime;
    }

    public long getTimestamp() {
	return dateTime.getTimestamp();
    }

    public boolean before(final PbDate when) {
	PbArguments.checkNotNull(when, "when");

	return dateTime.before(when.dateTime);
    }

    public boolean after(final PbDate when) {
	PbArguments.checkNotNull(when, "when");

	return dateTime.after(when.dateTime);
    }

    public Date toDate() {
	return dateTime.toDate();
    }

    public int getYear() {
	return dateTime.getYear();
    }

    public int getMonth() {
	return dateTime.getMonth();
    }

    public int getDay() {
	return dateTime.getDay();
    }

    /**
     * The shifted DateTime is wrapped directly, without the midnight check of newInstance, so the
     * result keeps whatever time the DateTime arithmetic produces; the other add and subtract
     * methods work the same way.
     */
    public PbDate addDays(final int days) {
	return new PbDate(dateTime.addDays(days));
    }

    public PbDate addDays(final PbDuration days) {
	return new PbDate(dateTime.addDays(days));
    }

    public PbDate addMonths(final int months) {
	return new PbDate(dateTime.addMonths(months));
    }

    public PbDate addMonths(final PbDuration months) {
	return new PbDate(dateTime.addMonths(months));
    }

    public PbDate addYears(final int years) {
	return new PbDate(dateTime.addYears(years));
    }

    public PbDate addYears(final PbDuration years) {
	return new PbDate(dateTime.addYears(years));
    }

    public PbDate subtractDays(final int days) {
	return new PbDate(dateTime.subtractDays(days));
    }

    public PbDate subtractDays(final PbDuration days) {
	return new PbDate(dateTime.subtractDays(days));
    }

    public PbDate subtractMonths(final int months) {
	return new PbDate(dateTime.subtractMonths(months));
    }

    public PbDate subtractMonths(final PbDuration months) {
	return new PbDate(dateTime.subtractMonths(months));
    }

    public PbDate subtractYears(final int years) {
	return new PbDate(dateTime.subtractYears(years));
    }

    public PbDate subtractYears(final PbDuration years) {
	return new PbDate(dateTime.subtractYears(years));
    }

    public String format(final String pattern) {
	return dateTime.format(pattern);
    }

    public String format(final String pattern, final int timezoneOffsetMinutes) {
	return dateTime.format(pattern, timezoneOffsetMinutes);
    }

    public String formatUtc(final String pattern) {
	return dateTime.formatUtc(pattern);
    }

    /**
     * Goes through format rather than formatUtc, while toString uses the UTC formatter.
     */
    public String toShortString() {
	return format("yyyy-MM-dd");
    }

    @Override
    public int hashCode() {
	return dateTime.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
	if (this == obj) {
	    return true;
	}
	// A null argument fails this instanceof test and so yields false.
	if ((obj instanceof PbDate) == false) {
	    return false;
	}
	final PbDate other = (PbDate) obj;
	if (!this.dateTime.equals(other.dateTime)) {
	    return false;
	}
	return true;
    }

    @Override
    public String toString() {
	return "UTC " + formatUtc("yyyy-MM-dd (EEEE)");
    }

    @Override
    public int compareTo(final PbDate other) {
	return this.dateTime.compareTo(other.dateTime);
    }

}
