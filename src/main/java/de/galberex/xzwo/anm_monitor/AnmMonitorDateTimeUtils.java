package de.galberex.xzwo.anm_monitor;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;

/**
 * Conversion utils for ANM monitor date time.
 */
public final class AnmMonitorDateTimeUtils {

    /* ********************************************************************** */
    /* Static method(s)                                                       */
    /* ********************************************************************** */

    /**
     * Returns an ANM monitor date time from the given string.
     *
     * @param str
     *            The string (must not be {@code null}).
     * @return an ANM monitor date time from the given string
     */
    public static PbOptional<DateTime> fromString(final PbOptional<String> str) {
        // Parsing is left entirely to PbDateTime; no "UTC " prefix handling happens here, so the
        // reading and writing directions are not symmetric in this class.
        return DateTime.fromString(str);
    }

    /**
     * Returns a string from the given ANM monitor date time.
     * <p>
     * The string format is:<blockquote><pre>
     * UTC yyyy-MM-dd HH:mm:ss
     * </pre></blockquote>
     *
     * @param dateTime
     *            The ANM monitor date time (must not be {@code null}).
     * @return a string from the given ANM monitor date time
     */
    public static String toString(final DateTime dateTime) {
        // Rejects null before formatting, so the failure names the argument instead of surfacing
        // inside formatUtc.
        PbArguments.checkNotNull(dateTime, "dateTime");
        // The literal "UTC " prefix marks the zone explicitly, and formatUtc keeps the digits in
        // UTC whatever the server zone is.
        return "UTC " + dateTime.formatUtc("yyyy-MM-dd HH:mm:ss");
    }

    /* ********************************************************************** */
    /* Constructor(s)                                                         */
    /* ********************************************************************** */

    /**
     * Private constructor to prevent instantiation.
     */
    private AnmMonitorDateTimeUtils() {
        // Do nothing
    }

}
