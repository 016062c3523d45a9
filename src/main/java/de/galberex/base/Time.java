/*
 * Wraps an instant in milliseconds as an immutable value that orders, compares and hashes by that
 * instant, and converts it to and from a fixed text form in GMT. toString writes "UTC
 * year-month-day hour:minute:second (Weekday)". fromString reads that form back through parse,
 * which also accepts a missing UTC prefix, a missing time and a missing weekday. Because the text
 * carries no milliseconds, a round trip through toString and fromString keeps the instant only
 * when its millisecond part is zero.
 */
package de.galberex.base;

import static de.galberex.pb.PbStrings.scanInt;
import static de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull;
import static de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.value;

import com.google.gwt.i18n.client.DateTimeFormat;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings.ScanResult;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public final class Time implements Comparable<Time> {
    private final Date date;
    
    
    /*---------------------------------------------------------------------------------------------------- Factory --*/
    
    public static final Time newInstance(Date date) {
        return new Time(date);
    }
    
    public static final Time newInstanceNow() {
        return newInstance(new Date());
    }
    
    public static final Time fromString(String date) {
        // Null input and any PbParsingException both yield null instead of an exception, so
        // callers must check the result.
        if (date == null) { return null; }
        try {
            return newInstance(parse(date));
        } catch (PbParsingException e) {
            return null;
        }
    }
    
    Time(Date date) {
        PbArguments.checkNotNull(date, "date");
        // The Date is copied here and again in toDate, so no caller ever holds the internal
        // mutable Date.
        this.date = new Date(date.getTime());
        
    }
    
    /*----------------------------------------------------------------------------------------------- Date methods --*/
    
    @Override
    public int compareTo(Time other) {
        // compareTo, equals and hashCode all go by the millisecond instant of the wrapped Date, so
        // they agree with each other.
        return this.date.compareTo(other.date);
    }
    
    public long getTime() {
        return this.date.getTime();
    }
    
    public boolean before(Date when) {
        return this.date.before(when);
    }
    
    public boolean after(Date when) {
        return this.date.after(when);
    }
    
    public Date toDate() {
        return new Date(date.getTime());
    }
    
    public String toFormatedShortString() {
        // Unlike toString, this uses GWT's locale-dependent short date-time format, so its output
        // is meant for display and is not read back by parse.
        DateTimeFormat dateTimeFormat = DateTimeFormat.getShortDateTimeFormat();
        return dateTimeFormat.format(this.date);
    }
    
    
    /*------------------------------------------------------------------------------------------------ Object core --*/
    
    @Override
    public int hashCode() {
        return date.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Time)) return false;
        
        Time other = (Time) obj;
        if (!date.equals(other.date)) return false;
        
        return true;
    }
    
    @Override
    public String toString() {
        return toString(date);
    }
    
    
    /*------------------------------------------------------------------------------------------------ Conversion --*/
    
    private static Date parse(String time) throws PbParsingException {
        if (time == null) {
            throw new IllegalArgumentException(objectNull("time"));
        }
        
        // A GMT calendar makes the result independent of the default time zone. clear() drops the
        // current time, so fields the text leaves out, such as the time of day or milliseconds,
        // stay at their zero defaults. Non-lenient mode lets getTime reject impossible dates.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.clear();
        calendar.setLenient(false);
        
        // Split the string by spaces
        List<String> parts = Arrays.asList(time.split(" "));
        
        // The input is split at each single space; split drops trailing empty tokens, so an input
        // made only of spaces gives an empty list and fails here.
        Iterator<String> partsIterator = parts.iterator();
        if (!partsIterator.hasNext()) {
            throw PbParsingException.newInstance(value("time", time) + " is invalid.");
        }
        String str = partsIterator.next();
        
        // The UTC prefix is optional and matched case-insensitively; the fields are read as GMT
        // either way.
        if ("UTC".equalsIgnoreCase(str)) {
            if (!partsIterator.hasNext()) {
                throw PbParsingException.newInstance(value("time", time) + " is invalid.");
            }
            str = partsIterator.next();
        }
        
        // Split the first string by hyphens (-)
        List<String> dateParts = Arrays.asList(str.split(Character.toString('-')));
        Iterator<String> datePartsIterator = dateParts.iterator();
        
        // Parse year
        if (!datePartsIterator.hasNext()) {
            throw PbParsingException.newInstance("No year found.");
        }
        str = datePartsIterator.next();
        de.galberex.pb.PbStrings.ScanResult<Integer> year = scanInt(str, 10);
        // scanInt must consume the whole token, so trailing text fails: for a three-character
        // token whose first two characters are digits, getCharsRead is 2, not 3, and the year is
        // rejected.
        if (year == null || year.getCharsRead() != str.length() || year.getValue() < 0) {
            throw PbParsingException.newInstance(value("Year", str) + " is invalid.");
        }
        calendar.set(Calendar.YEAR, year.getValue());
        
        // Parse month
        if (!datePartsIterator.hasNext()) {
            throw PbParsingException.newInstance("No month found.");
        }
        str = datePartsIterator.next();
        de.galberex.pb.PbStrings.ScanResult<Integer> month = scanInt(str, 10);
        if (month == null || month.getCharsRead() != str.length() ||
                month.getValue() < 1 || month.getValue() > 12) {
            throw PbParsingException.newInstance(value("Month", str) + " is invalid.");
        }
        // Calendar months count from 0, so month text 12 is stored as 11; toString adds the 1
        // back.
        calendar.set(Calendar.MONTH, month.getValue() - 1);
        
        // Parse day
        if (!datePartsIterator.hasNext()) {
            throw PbParsingException.newInstance("No day found.");
        }
        str = datePartsIterator.next();
        de.galberex.pb.PbStrings.ScanResult<Integer> day = scanInt(str, 10);
        // Days up to 31 pass here for every month; a day past the end of its month is caught only
        // when getTime runs on the non-lenient calendar.
        if (day == null || day.getCharsRead() != str.length() || day.getValue() < 1 || day.getValue() > 31) {
            throw PbParsingException.newInstance(value("Day", str) + " is invalid.");
        }
        calendar.set(Calendar.DATE, day.getValue());
        
        boolean timeExists = false;
        
        if (partsIterator.hasNext()) {
            // Next part is either the time or the weekday
            str = partsIterator.next();
            
            // A token starting with a parenthesis is the weekday, so the time is absent and str
            // carries the weekday on to its check.
            timeExists = !str.startsWith(Character.toString('('));
        } else {
            str = null;
        }
        
        if (timeExists) {
            List<String> timeParts = Arrays.asList(str.split(Character.toString(':')));
            Iterator<String> timePartsIterator = timeParts.iterator();
            
            // Parse hour
            if (!timePartsIterator.hasNext()) {
                throw PbParsingException.newInstance("No hour found.");
            }
            str = timePartsIterator.next();
            de.galberex.pb.PbStrings.ScanResult<Integer> hour = scanInt(str, 10);
            if (hour == null || hour.getCharsRead() != str.length() ||
                    hour.getValue() < 0 || hour.getValue() > 23) {
                throw PbParsingException.newInstance(value("Hour", str) + " is invalid.");
            }
            calendar.set(Calendar.HOUR_OF_DAY, hour.getValue());
            
            // Parse minute
            if (!timePartsIterator.hasNext()) {
                throw PbParsingException.newInstance("No minute found.");
            }
            str = timePartsIterator.next();
            de.galberex.pb.PbStrings.ScanResult<Integer> minute = scanInt(str, 10);
            if (minute == null || minute.getCharsRead() != str.length() ||
                    minute.getValue() < 0 || minute.getValue() > 59) {
                throw PbParsingException.newInstance(value("Minute", str) + " is invalid.");
            }
            calendar.set(Calendar.MINUTE, minute.getValue());
            
            // Parse second
            if (!timePartsIterator.hasNext()) {
                throw PbParsingException.newInstance("No second found.");
            }
            str = timePartsIterator.next();
            de.galberex.pb.PbStrings.ScanResult<Integer> second = scanInt(str, 10);
            // Seconds up to 61 pass this range check; the non-lenient calendar applies its own
            // check later in getTime.
            if (second == null || second.getCharsRead() != str.length() ||
                    second.getValue() < 0 || second.getValue() > 61) {
                throw PbParsingException.newInstance(value("Second", str) + " is invalid.");
            }
            calendar.set(Calendar.SECOND, second.getValue());
            
            // After a time, the next token, if any, is taken as the weekday, so a time must always
            // come before the weekday.
            if (partsIterator.hasNext()) {
                str = partsIterator.next();
            } else {
                str = null;
            }
        }
        
        /*
         * At this point, the calendar contains the date/time without time zone conversion.
         * Also 'str' either contains the weekday indicator string or is null.
         */
        
        Date result;
        try {
            // With lenient mode off, getTime throws IllegalArgumentException for an invalid field
            // combination, such as day 31 in a 30-day month, and that is rethrown as a
            // PbParsingException.
            result = calendar.getTime();
        } catch (IllegalArgumentException e) {
            throw PbParsingException.newInstance(e);
        }
        
        // Is there a weekday indicator?
        if (str != null) {
            if (!str.startsWith(Character.toString('(')) || !str.endsWith(Character.toString(')'))) {
                throw PbParsingException.newInstance(value("Weekday", str) + " has no parenthesis.");
            }
            
            boolean weekdayValid = false;
            // The parentheses are cut off and the name is trimmed, then compared
            // case-insensitively with the day of week computed from the parsed date. An unknown
            // name leaves weekdayValid false and fails just like a mismatch.
            str = str.substring(1, str.length() - 1).trim();
            if ("monday".equalsIgnoreCase(str)) {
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
            
            if (!weekdayValid) {
                throw PbParsingException.newInstance(value("Weekday", str) + " is invalid.");
            }
        }
        
        // Only one weekday token is allowed; anything after it is rejected as an unknown
        // extension.
        if (partsIterator.hasNext()) {
            throw PbParsingException.newInstance("Unknown extension \"" + partsIterator.next() + "\"");
        }
        
        return result;
    }
    
    private static String toString(Date date) {
        if (date == null) { throw new IllegalArgumentException(objectNull("date")); }
        
        // The calendar is in GMT as in parse, so the written fields match what parse reads back.
        // The format pads month, day and time fields to two digits, writes the year unpadded and
        // drops milliseconds.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setLenient(false);
        calendar.setTime(date);
        
        StringBuilder sb = new StringBuilder();
        
        // UTC
        sb.append(String.format("UTC %d-%02d-%02d %02d:%02d:%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)));
        
        String weekday;
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // The weekday is always written, and parse checks it against the date, so text whose date
        // is edited without its weekday fails to parse.
        switch (dayOfWeek) {
        case Calendar.MONDAY:
            weekday = "Monday";
            break;
        case Calendar.TUESDAY:
            weekday = "Tuesday";
            break;
        case Calendar.WEDNESDAY:
            weekday = "Wednesday";
            break;
        case Calendar.THURSDAY:
            weekday = "Thursday";
            break;
        case Calendar.FRIDAY:
            weekday = "Friday";
            break;
        case Calendar.SATURDAY:
            weekday = "Saturday";
            break;
        case Calendar.SUNDAY:
            weekday = "Sunday";
            break;
        default:
            // The seven cases cover every DAY_OF_WEEK constant Calendar defines, so the default
            // only guards against an unexpected value.
            throw new AssertionError(value("weekday", dayOfWeek) + " is invalid.");
        }
        
        sb.append(" (");
        sb.append(weekday);
        sb.append(")");
        
        return sb.toString();
    }
}
