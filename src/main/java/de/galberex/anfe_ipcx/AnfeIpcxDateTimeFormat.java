package de.galberex.anfe_ipcx;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;

/**
 * This enumeration specifies all valid date time formats for the ANFE xZWO IPC Extension.
 */
public enum AnfeIpcxDateTimeFormat
{
    /*
     * Definition.
     */
    ISO_8601("ISO-8601"),
    XZWO("XZWO");

    /*
     * Implementation.
     */

    public static AnfeIpcxDateTimeFormat getDefault()
    {
        return ISO_8601;
    }

    /**
     * Converts a date to text in the given format. ISO_8601 uses the ISO form; every other value,
     * currently only XZWO, falls through to the default branch and uses the xZWO form.
     */
    public static String dateToString(DateTime dateTime, AnfeIpcxDateTimeFormat format)
    {
        PbArguments.checkNotNull(dateTime, "dateTime");

        String result;
        // A null format throws a NullPointerException at the switch, because only dateTime is
        // checked above.
        switch (format)
        {
            case ISO_8601:
                result = dateTime.toIsoString();
                break;
            default:
                result = AnmMonitorDateTimeUtils.toString(dateTime);
                break;
        }

        return result;
    }

    @GwtIncompatible
    public static PbOptional<DateTime> dateFromString(PbOptional<String> str)
    {
        PbArguments.checkNotNull(str, "str");

        if (!str.isPresent())
            return PbOptional.empty();

        // Try to parse date and time using xZWO specific format.
        PbOptional<DateTime> dateTime = AnmMonitorDateTimeUtils.fromString(PbOptional.of(str.get()));
        if (dateTime.isPresent())
        {
            return dateTime;
        }

        // Try to parse date and time using ISO-8601 format.
        LocalDateTime isoTime;
        try
        {
            isoTime = LocalDateTime.parse(str.get());
        }
        catch (DateTimeParseException e)
        {
            return PbOptional.empty();
        }
        dateTime = PbOptional.of(DateTime.newInstance(
                isoTime.getYear(), isoTime.getMonthValue(), isoTime.getDayOfMonth(),
                isoTime.getHour(), isoTime.getMinute(), isoTime.getSecond()));

        return dateTime;
    }

    /**
     * Creates the enumeration.
     *
     * @param name      The name for the enumeration.
     */
    private AnfeIpcxDateTimeFormat(String name)
    {
        PbArguments.checkNotNull(name, "name");
        this.name = name;
    }

    /**
     * Returns the name of this date time format.
     * The function will not return null.
     *
     * @return the name of this enumeration.
     */
    @Override
    public String toString()
    {
        return this.name;
    }

    /**
     * Creates a new instance from the specified value.
     *
     * @param value     The string from which to create the date time format.
     * @return      The date time format if the value is a valid date time format; otherwise an empty optional.
     */
    public static PbOptional<AnfeIpcxDateTimeFormat> fromString(String value)
    {
        PbArguments.checkNotNull(value, "value");

        // The match ignores case, so "iso-8601" and "xzwo" are both accepted.
        for (AnfeIpcxDateTimeFormat enumValue : values())
        {
            if (enumValue.toString().equalsIgnoreCase(value))
                return PbOptional.of(enumValue);
        }

        return PbOptional.empty();
    }

    /**
     * Creates a new instance from the specified value.
     *
     * @param value     The string from which to create the date time format.
     * @return      The date time format if the value is a valid date time format; otherwise an empty optional.
     */
    public static PbOptional<AnfeIpcxDateTimeFormat> fromString(PbOptional<String> value)
    {
        PbArguments.checkNotNull(value, "value");

        if (value.isPresent())
            return AnfeIpcxDateTimeFormat.fromString(value.get());
        else
            return PbOptional.empty();
    }

    /*
     * Members.
     */

    private final String name;
}
