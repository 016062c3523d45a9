/*
 * Wraps a java.util.Date as an immutable, comparable value and converts it to and from a fixed UTC
 * text form such as "UTC 2001-01-01 01:01:01 (Monday)". The constructor and toDate copy the Date,
 * so no caller can change the held instant. Equality, hashing and ordering all depend only on the
 * instant's millisecond value. fromString passes text to the private parse method and turns any
 * parse failure into null. toString uses the private toString(Date), which writes the same layout
 * parse reads, and both work in the GMT zone.
 */
package de.galberex.pb.deprecated;

import com.google.gwt.i18n.client.DateTimeFormat;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Immutable time object.
 */
public final class PbDeprecatedTime implements Comparable<PbDeprecatedTime> {
    /**
     * The held instant. It is never null and is only handed out as a copy or used in read-only
     * calls.
     */
    private final Date date;

    public static final PbDeprecatedTime newInstance(Date date) {
        return new PbDeprecatedTime(date);
    }

    public static final PbDeprecatedTime newInstanceNow() {
        return newInstance(new Date());
    }

    /**
     * Returns null both for null input and for any text parse rejects, so callers cannot tell
     * these two cases apart.
     */
    public static final PbDeprecatedTime fromString(String date) {
        if (date == null) return null;
        try {
            return newInstance(parse(date));
        } catch (PbParsingException e) {
            return null;
        }
    }

    /**
     * A null date fails in PbArguments; otherwise a copy is stored, so later changes to the
     * caller's Date object do not reach this instance.
     */
    PbDeprecatedTime(Date date) {
        PbArguments.checkNotNull(date, "date");

        this.date = new Date(date.getTime());
    }

    @Override
    public int compareTo(PbDeprecatedTime other) {
        // Orders by millisecond value, which matches equals and hashCode; other must not be null.
        return date.compareTo(other.date);
    }

    public long getTime() {
        return date.getTime();
    }

    /**
     * Takes a plain Date rather than another instance, as after does.
     */
    public boolean before(Date when) {
        return date.before(when);
    }

    public boolean after(Date when) {
        return date.after(when);
    }

    /**
     * Returns a fresh copy on each call, so the held Date stays unchanged.
     */
    public Date toDate() {
        return new Date(date.getTime());
    }

    public String toFormatedShortString() {
        // The output depends on GWT's locale short date-time pattern, not on the fixed UTC form
        // that toString writes.
        DateTimeFormat dateTimeFormat = DateTimeFormat.getShortDateTimeFormat();
        return dateTimeFormat.format(date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PbDeprecatedTime)) return false;
        PbDeprecatedTime other = (PbDeprecatedTime) obj;
        if (!date.equals(other.date)) return false;
        return true;
    }

    @Override
    /**
     * @see #parse(String)
     */
    public String toString() {
        // Milliseconds are not written, so parsing this text gives back an equal instance only
        // when the millisecond part is zero.
        return toString(date);
    }

    /**
     * <p>
     * Dieser String ist ab dem zweiten Block optional. Auch der letzte Block ist dann optional.
     * </p>
     *
     * @param time
     *            in der Form "UTC 2001-01-01 01:01:01 (Monday)".
     * @see #toString(Date)
     */
    private static Date parse(String time) throws PbParsingException {
        if (time == null)
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("time"));

        // Both parse and toString(Date) use the GMT zone, so text written by one is read the same
        // way by the other.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // clear() removes the current time that getInstance fills in, so any field the text leaves
        // out, such as time of day or milliseconds, is zero; "2001-01-01" alone becomes midnight.
        calendar.clear();
        // Non-lenient mode makes getTime reject impossible combinations such as 2001-02-30 instead
        // of rolling them into March.
        calendar.setLenient(false);

        List<String> parts = Arrays.asList(time.split(" "));
        Iterator<String> partsIterator = parts.iterator();

        if (!partsIterator.hasNext())
            throw PbParsingException.newInstance(PbDeprecatedExceptionStrings.value("time", time) + " is invalid.");

        String str = partsIterator.next();
        // The UTC prefix is optional and matched case-insensitively; "2001-01-01" and "utc
        // 2001-01-01" give the same instant.
        if ("UTC".equalsIgnoreCase(str)) {

            if (!partsIterator.hasNext())
                throw PbParsingException.newInstance(PbDeprecatedExceptionStrings.value("time", time) + " is invalid.");
            str = partsIterator.next();
        }

        // The date token must be year-month-day, and scanInt must consume each part completely;
        // "2001-1x-01" fails on the month.
        List<String> dateParts = Arrays.asList(str.split(Character.toString('-')));
        Iterator<String> datePartsIterator = dateParts.iterator();

        if (!datePartsIterator.hasNext())
            throw PbParsingException.newInstance("No year found.");
        str = datePartsIterator.next();
        PbStrings.ScanResult<Integer> year = PbStrings.scanInt(str, 10);
        if (year == null || year.getCharsRead() != str.length() || year.getValue() < 0)
            throw PbParsingException.newInstance(PbDeprecatedExceptionStrings.value("Year", str) + " is invalid.");

        calendar.set(Calendar.YEAR, year.getValue());

        if (!datePartsIterator.hasNext())
            throw PbParsingException.newInstance("No month found.");
        str = datePartsIterator.next();
        PbStrings.ScanResult<Integer> month = PbStrings.scanInt(str, 10);
        if (month == null || month.getCharsRead() != str.length() || month.getValue() < 1 || month.getValue() > 12)
            throw PbParsingException.newInstance(PbDeprecatedExceptionStrings.value("Month", str) + " is invalid.");

        // Calendar months are zero-based, so text month 1 becomes index 0, January.
        calendar.set(Calendar.MONTH, month.getValue() - 1);

        if (!datePartsIterator.hasNext())
            throw PbParsingException.newInstance("No day found.");
        str = datePartsIterator.next();
        PbStrings.ScanResult<Integer> day = PbStrings.scanInt(str, 10);
        // The day is only range-checked to 1..31 here; whether it fits the month is decided later
        // by getTime.
        if (day == null || day.getCharsRead() != str.length() || day.getValue() < 1 || day.getValue() > 31)
            throw PbParsingException.newInstance(PbDeprecatedExceptionStrings.value("Day", str) + " is invalid.");

        calendar.set(Calendar.DAY_OF_MONTH, day.getValue());

        // The next token is either the time or, when it starts with '(', the weekday with no time;
        // in that case str keeps the weekday token for the check below.
        if (partsIterator.hasNext()) {

            str = partsIterator.next();
            boolean timeExists = !str.startsWith(Character.toString('('));

            if (timeExists) {
                List<String> timeParts = Arrays.asList(str.split(Character.toString(':')));
                Iterator<String> timePartsIterator = timeParts.iterator();

                if (!timePartsIterator.hasNext())
                    throw PbParsingException.newInstance("No hour found.");
                str = timePartsIterator.next();
                PbStrings.ScanResult<Integer> hour = PbStrings.scanInt(str, 10);
                if (hour == null || hour.getCharsRead() != str.length() || hour.getValue() < 0 || hour.getValue() > 23)
                    throw PbParsingException.newInstance(PbDeprecatedExceptionStrings.value("Hour", str) +
                        " is invalid.");

                calendar.set(Calendar.HOUR_OF_DAY, hour.getValue());

                if (!timePartsIterator.hasNext())
                    throw PbParsingException.newInstance("No minute found.");
                str = timePartsIterator.next();
                PbStrings.ScanResult<Integer> minute = PbStrings.scanInt(str, 10);
                if (minute == null || minute.getCharsRead() != str.length() || minute.getValue() < 0 ||
                    minute.getValue() > 59)
                    throw PbParsingException.newInstance(PbDeprecatedExceptionStrings.value("Minute", str) +
                        " is invalid.");

                calendar.set(Calendar.MINUTE, minute.getValue());

                if (!timePartsIterator.hasNext())
                    throw PbParsingException.newInstance("No second found.");
                str = timePartsIterator.next();
                PbStrings.ScanResult<Integer> second = PbStrings.scanInt(str, 10);
                // Values up to 61 pass this range check; any second the non-lenient calendar
                // refuses is rejected later in getTime.
                if (second == null || second.getCharsRead() != str.length() || second.getValue() < 0 ||
                    second.getValue() > 61)
                    throw PbParsingException.newInstance(PbDeprecatedExceptionStrings.value("Second", str) +
                        " is invalid.");

                calendar.set(Calendar.SECOND, second.getValue());

                // After the time, str holds the weekday token if one follows, or null to skip the
                // weekday check.
                if (partsIterator.hasNext()) {

                    str = partsIterator.next();
                } else
                    str = null;
            }
        } else
            str = null;

        Date result;

        try {
            // getTime is where the non-lenient calendar checks all fields together; its
            // IllegalArgumentException is rethrown as a PbParsingException, for example for
            // 2001-02-29.
            result = calendar.getTime();
        } catch (IllegalArgumentException e) {
            throw PbParsingException.newInstance(e);
        }

        if (str != null) {

            if (!str.startsWith(Character.toString('(')) || !str.endsWith(Character.toString(')')))
                throw PbParsingException.newInstance(PbDeprecatedExceptionStrings.value("Weekday", str) +
                    " has no parenthesis.");

            boolean weekdayValid = false;
            // The text inside the parentheses is trimmed and matched case-insensitively; an
            // unknown name leaves weekdayValid false and is reported like a wrong day.
            str = str.substring(1, str.length() - 1).trim();
            if ("monday".equalsIgnoreCase(str)) {

                // The weekday must match the parsed date: "2001-01-01 (Monday)" passes, while
                // "2001-01-01 (Tuesday)" throws.
                weekdayValid = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;

            } else if ("tuesday".equalsIgnoreCase(str)) {

                weekdayValid = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY;

            } else if ("wednesday".equalsIgnoreCase(str)) {

                weekdayValid = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY;

            } else if ("thursday".equalsIgnoreCase(str)) {

                weekdayValid = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY;

            } else if ("friday".equalsIgnoreCase(str)) {

                weekdayValid = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;

            } else if ("saturday".equalsIgnoreCase(str)) {

                weekdayValid = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;

            } else if ("sunday".equalsIgnoreCase(str)) {

                weekdayValid = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
            }

            if (!weekdayValid)
                throw PbParsingException.newInstance(PbDeprecatedExceptionStrings.value("Weekday", str) +
                    " is invalid.");
        }

        // Any token after the weekday, or after the time when no weekday follows, is rejected, so
        // the whole string must be used.
        if (partsIterator.hasNext())
            throw PbParsingException.newInstance("Unknown extension \"" + partsIterator.next() + "\"");

        return result;
    }

    /**
     * Formats the date in the form "UTC 2001-01-01 01:01:01 (Monday)".
     */
    private static String toString(Date date) {
        if (date == null)
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("date"));

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setLenient(false);
        calendar.setTime(date);

        StringBuilder sb = new StringBuilder();

        // The year is not padded, while every other field gets two digits; year 5 prints as "UTC
        // 5-01-01 ...", which parse still accepts.
        sb.append(String.format("UTC %d-%02d-%02d %02d:%02d:%02d",
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            calendar.get(Calendar.SECOND)));

        // Weekday names are written in English with a capital initial; parse matches them
        // case-insensitively.
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        String weekdayStr;
        switch (weekday) {
            case Calendar.SUNDAY:
                weekdayStr = "Sunday";
                break;
            case Calendar.MONDAY:
                weekdayStr = "Monday";
                break;
            case Calendar.TUESDAY:
                weekdayStr = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                weekdayStr = "Wednesday";
                break;
            case Calendar.THURSDAY:
                weekdayStr = "Thursday";
                break;
            case Calendar.FRIDAY:
                weekdayStr = "Friday";
                break;
            case Calendar.SATURDAY:
                weekdayStr = "Saturday";
                break;
            default:
                // DAY_OF_WEEK only yields SUNDAY through SATURDAY, so this branch is not reached
                // in practice.
                throw new AssertionError(PbDeprecatedExceptionStrings.value("weekday", weekday) +
                    " is invalid.");
        }

        sb.append(" (");
        sb.append(weekdayStr);
        sb.append(")");

        return sb.toString();
    }
}
