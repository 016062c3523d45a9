package de.galberex.xzwo.anm_monitor;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDate;
import de.galberex.pb.PbOptional;

/**
 * Conversion utils for ANM monitor date.
 */
public final class AnmMonitorDateUtils {

    /* ********************************************************************** */
    /* Static method(s)                                                       */
    /* ********************************************************************** */

    /**
     * Returns an ANM monitor date from the given string.
     *
     * @param str
     *            The string (must not be {@code null}).
     * @return an ANM monitor date from the given string
     */
    public static PbOptional<PbDate> fromString(final PbOptional<String> str) {
        // Parsing is left entirely to PbDate; this method adds no format check of its own.
        return PbDate.fromString(str);
    }

    /**
     * Returns a string from the given ANM monitor date.
     * <p>
     * The string format is:<blockquote><pre>
     * yyyy-MM-dd
     * </pre></blockquote>
     *
     * @param date
     *            The ANM monitor date (must not be {@code null}).
     * @return a string from the given ANM monitor date
     */
    public static String toString(final PbDate date) {
        // Rejects null up front, so the failure names the argument instead of surfacing inside
        // formatUtc.
        PbArguments.checkNotNull(date, "date");
        // Formatting in UTC keeps the calendar day independent of the server's default zone.
        // Unlike the date time form, no zone prefix is written.
        return date.formatUtc("yyyy-MM-dd");
    }

    /* ********************************************************************** */
    /* Constructor(s)                                                         */
    /* ********************************************************************** */

    /**
     * Private constructor to prevent instantiation.
     */
    private AnmMonitorDateUtils() {
        // Do nothing
    }

}
