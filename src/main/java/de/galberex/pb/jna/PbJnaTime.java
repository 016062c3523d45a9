/*
 * Wraps a native time object behind a Java API with calendar fields from year down to second.
 * Factories build the native object empty, from a DateTime, by parsing a string, or from the
 * current time, and wrapImpl lets the base class rewrap a pointer reference. Getters pass only the
 * current pointer value, while setters and setNow pass the PointerByReference itself, which gives
 * the native call a slot it can write a pointer into. Values read back from native code are
 * range-asserted before being narrowed from long to int.
 */
package de.galberex.pb.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;

public final class PbJnaTime extends PbJnaObject<PbJnaTime> {
    public static PbJnaTime create() {
        final Pointer ptr = PbJnaLibrary.pbTimeCreate();
        return new PbJnaTime(ptr);
    }

    /**
     * Reads all six fields from the DateTime first, then creates an empty native time and fills it
     * through the reference holder. Month through second are range-asserted, but year is passed
     * unchecked, and second allows up to 61. For example, month 13 fails its assertion and no
     * setter runs.
     */
    public static PbJnaTime createFrom(final DateTime from) {
        PbArguments.checkNotNull(from, "from");
        final long year = from.getYear();
        final long month = from.getMonth();
        final long day = from.getDay();
        final long hour = from.getHour();
        final long minute = from.getMinute();
        final long second = from.getSecond();
        final Pointer ptr = PbJnaLibrary.pbTimeCreate();
        final PointerByReference ptrByRef = new PointerByReference(ptr);
        PbAsserts.assertTrue(month >= 1 && month <= 12, "month >= 1 && month <= 12");
        PbAsserts.assertTrue(day >= 1 && day <= 31, "day >= 1 && day <= 31");
        PbAsserts.assertTrue(hour >= 0 && hour <= 23, "hour >= 0 && hour <= 23");
        PbAsserts.assertTrue(minute >= 0 && minute <= 59, "minute >= 0 && minute <= 59");
        PbAsserts.assertTrue(second >= 0 && second <= 61, "second >= 0 && second <= 61");
        PbJnaLibrary.pbTimeSetYear(ptrByRef, year);
        PbJnaLibrary.pbTimeSetMonth(ptrByRef, month);
        PbJnaLibrary.pbTimeSetDay(ptrByRef, day);
        PbJnaLibrary.pbTimeSetHour(ptrByRef, hour);
        PbJnaLibrary.pbTimeSetMinute(ptrByRef, minute);
        PbJnaLibrary.pbTimeSetSecond(ptrByRef, second);
        // Wraps the holder rather than its value, so the wrapper uses whatever pointer the setters
        // left in it.
        return new PbJnaTime(ptrByRef);
    }

    /**
     * The native call yields a null pointer when parsing fails. In that case null is returned
     * instead of a wrapper.
     */
    public static PbJnaTime tryCreateFromString(final PbJnaString from) {
        PbArguments.checkNotNull(from, "from");
        final Pointer ptr = PbJnaLibrary.pbTimeTryCreateFromString(PbJnaObject.Internals.ptr(from));
        if (ptr == null) {
            return null;
        }
        return new PbJnaTime(ptr);
    }

    /**
     * Converts the Java string to a temporary native string and delegates to the overload above;
     * the finally block cleans up that temporary whether parsing succeeds, returns null or throws.
     */
    public static PbJnaTime tryCreateFromString(final String from) {
        PbArguments.checkNotNull(from, "from");
        final PbJnaString pbs = PbJnaString.createFrom(from);
        try {
            return tryCreateFromString(pbs);
        } finally {
            References.cleanup(pbs);
        }
    }

    public static PbJnaTime now() {
        final Pointer ptr = PbJnaLibrary.pbTimeNow();
        return new PbJnaTime(ptr);
    }

    /**
     * Wraps a native time pointer obtained elsewhere, using the Pointer constructor rather than a
     * reference holder.
     */
    public static PbJnaTime wrap(final Pointer ptr) {
        return new PbJnaTime(ptr);
    }

    private PbJnaTime(final Pointer ptr) {
        super(ptr);
    }

    private PbJnaTime(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public void setNow() {
        PbJnaLibrary.pbTimeSetNow(ptrByRef);
    }

    public long year() {
        return PbJnaLibrary.pbTimeYear(ptrByRef.getValue());
    }

    public void setYear(final long year) {
        PbJnaLibrary.pbTimeSetYear(ptrByRef, year);
    }

    /**
     * The assertion proves the native long lies in 1..12 before the int cast, so a bad native
     * value fails loudly instead of being truncated; the other getters follow the same pattern.
     */
    public int month() {
        final long month = PbJnaLibrary.pbTimeMonth(ptrByRef.getValue());
        PbAsserts.assertTrue(month >= 1 && month <= 12, "month >= 1 && month <= 12");
        return (int) month;
    }

    /**
     * Caller input is rejected through PbArguments, while native results go through PbAsserts; the
     * ranges match the getters, so 0 or 13 are refused.
     */
    public void setMonth(final int month) {
        PbArguments.checkTrue(month >= 1 && month <= 12, "month >= 1 && month <= 12");
        PbJnaLibrary.pbTimeSetMonth(ptrByRef, month);
    }

    public int day() {
        final long day = PbJnaLibrary.pbTimeDay(ptrByRef.getValue());
        PbAsserts.assertTrue(day >= 1 && day <= 31, "day >= 1 && day <= 31");
        return (int) day;
    }

    public void setDay(final int day) {
        PbArguments.checkTrue(day >= 1 && day <= 31, "day >= 1 && day <= 31");
        PbJnaLibrary.pbTimeSetDay(ptrByRef, day);
    }

    public int hour() {
        final long hour = PbJnaLibrary.pbTimeHour(ptrByRef.getValue());
        PbAsserts.assertTrue(hour >= 0 && hour <= 23, "hour >= 0 && hour <= 23");
        return (int) hour;
    }

    public void setHour(final int hour) {
        PbArguments.checkTrue(hour >= 0 && hour <= 23, "hour >= 0 && hour <= 23");
        PbJnaLibrary.pbTimeSetHour(ptrByRef, hour);
    }

    public int minute() {
        final long minute = PbJnaLibrary.pbTimeMinute(ptrByRef.getValue());
        PbAsserts.assertTrue(minute >= 0 && minute <= 59, "minute >= 0 && minute <= 59");
        return (int) minute;
    }

    public void setMinute(final int minute) {
        PbArguments.checkTrue(minute >= 0 && minute <= 59, "minute >= 0 && minute <= 59");
        PbJnaLibrary.pbTimeSetMinute(ptrByRef, minute);
    }

    /**
     * Accepts up to 61, matching the setter and createFrom, so 60 and 61 pass while 62 fails.
     */
    public int second() {
        final long second = PbJnaLibrary.pbTimeSecond(ptrByRef.getValue());
        PbAsserts.assertTrue(second >= 0 && second <= 61, "second >= 0 && second <= 61");
        return (int) second;
    }

    public void setSecond(final int second) {
        PbArguments.checkTrue(second >= 0 && second <= 61, "second >= 0 && second <= 61");
        PbJnaLibrary.pbTimeSetSecond(ptrByRef, second);
    }

    public boolean valid() {
        return PbJnaLibrary.pbTimeValid(ptrByRef.getValue());
    }

    public boolean leapYear() {
        return PbJnaLibrary.pbTimeLeapYear(ptrByRef.getValue());
    }

    public int daysInMonth() {
        final long days = PbJnaLibrary.pbTimeDaysInMonth(ptrByRef.getValue());
        PbAsserts.assertTrue(days >= 28 && days <= 31, "days >= 28 && days <= 31");
        return (int) days;
    }

    public int daysInYear() {
        final long days = PbJnaLibrary.pbTimeDaysInYear(ptrByRef.getValue());
        PbAsserts.assertTrue(days >= 365 && days <= 366, "days >= 365 && days <= 366");
        return (int) days;
    }

    /**
     * The range reaches 366 so that the last day of a leap year still passes.
     */
    public int dayOfYear() {
        final long day = PbJnaLibrary.pbTimeDayOfYear(ptrByRef.getValue());
        PbAsserts.assertTrue(day >= 1 && day <= 366, "day >= 1 && day <= 366");
        return (int) day;
    }

    /**
     * The native call writes the difference into the LongByReference and returns whether it
     * succeeded; on failure the optional is empty and the out value is never read.
     */
    public PbOptional<Long> deltaSeconds(final PbJnaTime other) {
        PbArguments.checkNotNull(other, "other");
        final LongByReference deltaSeconds = new LongByReference();
        final boolean success = PbJnaLibrary.pbTimeDeltaSeconds(ptrByRef.getValue(), other.ptrByRef.getValue(), deltaSeconds);
        if (!success) {
            return PbOptional.empty();
        }
        return PbOptional.of(deltaSeconds.getValue());
    }

    /**
     * Each field getter makes its own native call and range assertion; year is additionally
     * asserted non-negative before its int cast.
     */
    public DateTime toDateTime() {
        final long year = year();
        PbAsserts.assertGreaterOrEqual(year, "year", 0L, "0");
        return DateTime.newInstance((int) year, month(), day(), hour(), minute(), second());
    }

    /**
     * Gives the base class a PbJnaTime around a reference holder; this type has no extra state to
     * carry over.
     */
    @Override
    protected PbJnaTime wrapImpl(final PointerByReference ptrByRef) {
        return new PbJnaTime(ptrByRef);
    }
}
