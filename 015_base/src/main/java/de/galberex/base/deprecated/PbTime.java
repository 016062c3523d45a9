package de.galberex.base.deprecated;

import static de.galberex.base.Strings.scanInt;
import static de.galberex.base.deprecated.BsExceptionStrings.objectNull;
import static de.galberex.base.deprecated.BsExceptionStrings.value;

import com.google.gwt.i18n.client.DateTimeFormat;

import de.galberex.base.Arguments;
import de.galberex.base.ParsingException;
import de.galberex.base.Strings.ScanResult;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * An immutable point in time. It keeps a private copy of its Date and hands out only copies.
 */
public final class PbTime implements Comparable<PbTime> {
    private final Date date;
    
    
    /*---------------------------------------------------------------------------------------------------- Factory --*/
    
    public static final PbTime newInstance(Date date) {
        return new PbTime(date);
    }
    
    public static final PbTime newInstanceNow() {
        return newInstance(new Date());
    }
    
    /**
     * Returns null for null or unparseable input instead of throwing.
     */
    public static final PbTime fromString(String date) {
        if (date == null) { return null; }
        try {
            return newInstance(parse(date));
        } catch (ParsingException e) {
            return null;
        }
    }
    
    PbTime(Date date) {
        Arguments.checkNotNull(date, "date");
        // The copy keeps later changes to the caller's Date from reaching this instance.
        this.date = new Date(date.getTime());
        
    }
    
    /*----------------------------------------------------------------------------------------------- Date methods --*/
    
    @Override
    public int compareTo(PbTime other) {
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
        if (!(obj instanceof PbTime)) return false;
        
        PbTime other = (PbTime) obj;
        if (!date.equals(other.date)) return false;
        
        return true;
    }
    
    @Override
    public String toString() {
        return toString(date);
    }
    
    
    /*------------------------------------------------------------------------------------------------ Conversion --*/
    
    private static Date parse(String time) throws ParsingException {
        // Accepts "[UTC] Y-M-D [H:M:S] [(Weekday)]", split on single spaces, and always interprets
        // it in GMT.
        if (time == null) {
            throw new IllegalArgumentException(objectNull("time"));
        }
        
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Non-lenient, so an impossible date such as 2-31 fails in getTime instead of rolling over
        // into the next month.
        calendar.setLenient(false);
        
        // Split the string by spaces
        List<String> parts = Arrays.asList(time.split(" "));
        
        Iterator<String> partsIterator = parts.iterator();
        if (!partsIterator.hasNext()) {
            throw ParsingException.newInstance(value("time", time) + " is invalid.");
        }
        String str = partsIterator.next();
        
        // The leading "UTC" is optional and matched without regard to case.
        if ("UTC".equalsIgnoreCase(str)) {
            if (!partsIterator.hasNext()) {
                throw ParsingException.newInstance(value("time", time) + " is invalid.");
            }
            str = partsIterator.next();
        }
        
        // Split the first string by hyphens (-)
        List<String> dateParts = Arrays.asList(str.split(Character.toString('-')));
        Iterator<String> datePartsIterator = dateParts.iterator();
        
        // Parse year
        if (!datePartsIterator.hasNext()) {
            throw ParsingException.newInstance("No year found.");
        }
        str = datePartsIterator.next();
        ScanResult<Integer> year = scanInt(str, 10);
        // The whole part must be digits; a partial scan such as "12x" is rejected.
        if (year == null || year.getCharsRead() != str.length() || year.getValue() < 0) {
            throw ParsingException.newInstance(value("Year", str) + " is invalid.");
        }
        calendar.set(Calendar.YEAR, year.getValue());
        
        // Parse month
        if (!datePartsIterator.hasNext()) {
            throw ParsingException.newInstance("No month found.");
        }
        str = datePartsIterator.next();
        ScanResult<Integer> month = scanInt(str, 10);
        if (month == null || month.getCharsRead() != str.length() ||
                month.getValue() < 1 || month.getValue() > 12) {
            throw ParsingException.newInstance(value("Month", str) + " is invalid.");
        }
        calendar.set(Calendar.MONTH, month.getValue() - 1);
        
        // Parse day
        if (!datePartsIterator.hasNext()) {
            throw ParsingException.newInstance("No day found.");
        }
        str = datePartsIterator.next();
        ScanResult<Integer> day = scanInt(str, 10);
        if (day == null || day.getCharsRead() != str.length() || day.getValue() < 1 || day.getValue() > 31) {
            throw ParsingException.newInstance(value("Day", str) + " is invalid.");
        }
        calendar.set(Calendar.DATE, day.getValue());
        
        boolean timeExists = false;
        
        if (partsIterator.hasNext()) {
            // Next part is either the time or the weekday
            str = partsIterator.next();
            
            // A part that opens with "(" is the weekday, so the time is left out.
            timeExists = !str.startsWith(Character.toString('('));
        } else {
            str = null;
        }
        
        if (timeExists) {
            List<String> timeParts = Arrays.asList(str.split(Character.toString(':')));
            Iterator<String> timePartsIterator = timeParts.iterator();
            
            // Parse hour
            if (!timePartsIterator.hasNext()) {
                throw ParsingException.newInstance("No hour found.");
            }
            str = timePartsIterator.next();
            ScanResult<Integer> hour = scanInt(str, 10);
            if (hour == null || hour.getCharsRead() != str.length() ||
                    hour.getValue() < 0 || hour.getValue() > 23) {
                throw ParsingException.newInstance(value("Hour", str) + " is invalid.");
            }
            calendar.set(Calendar.HOUR_OF_DAY, hour.getValue());
            
            // Parse minute
            if (!timePartsIterator.hasNext()) {
                throw ParsingException.newInstance("No minute found.");
            }
            str = timePartsIterator.next();
            ScanResult<Integer> minute = scanInt(str, 10);
            if (minute == null || minute.getCharsRead() != str.length() ||
                    minute.getValue() < 0 || minute.getValue() > 59) {
                throw ParsingException.newInstance(value("Minute", str) + " is invalid.");
            }
            calendar.set(Calendar.MINUTE, minute.getValue());
            
            // Parse second
            if (!timePartsIterator.hasNext()) {
                throw ParsingException.newInstance("No second found.");
            }
            str = timePartsIterator.next();
            ScanResult<Integer> second = scanInt(str, 10);
            if (second == null || second.getCharsRead() != str.length() ||
                    second.getValue() < 0 || second.getValue() > 61) {
                throw ParsingException.newInstance(value("Second", str) + " is invalid.");
            }
            calendar.set(Calendar.SECOND, second.getValue());
            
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
        // Non-lenient field validation only happens here, so its exception is turned into a parse
        // error.
        try {
            result = calendar.getTime();
        } catch (IllegalArgumentException e) {
            throw ParsingException.newInstance(e);
        }
        
        // Is there a weekday indicator?
        if (str != null) {
            // The weekday must be in parentheses and must match the parsed date; an unknown name
            // also fails.
            if (!str.startsWith(Character.toString('(')) || !str.endsWith(Character.toString(')'))) {
                throw ParsingException.newInstance(value("Weekday", str) + " has no parenthesis.");
            }
            
            boolean weekdayValid = false;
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
                throw ParsingException.newInstance(value("Weekday", str) + " is invalid.");
            }
        }
        
        // Any part left over after the weekday makes the whole string invalid.
        if (partsIterator.hasNext()) {
            throw ParsingException.newInstance("Unknown extension \"" + partsIterator.next() + "\"");
        }
        
        return result;
    }
    
    /**
     * Writes the form that parse reads, e.g. "UTC 2000-01-02 03:04:05 (Sunday)". The year is not
     * padded.
     */
    private static String toString(Date date) {
        if (date == null) { throw new IllegalArgumentException(objectNull("date")); }
        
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
            throw new AssertionError(value("weekday", dayOfWeek) + " is invalid.");
        }
        
        sb.append(" (");
        sb.append(weekday);
        sb.append(")");
        
        return sb.toString();
    }
}
