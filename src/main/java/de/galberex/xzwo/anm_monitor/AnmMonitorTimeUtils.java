package de.galberex.xzwo.anm_monitor;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbTimeOfDay;

/**
 * Conversion utils for ANM monitor time.
 */
public final class AnmMonitorTimeUtils {

    /* ********************************************************************** */
    /* Static method(s)                                                       */
    /* ********************************************************************** */

    /**
     * Returns an ANM monitor time from the given string.
     *
     * @param str
     *            The string (must not be {@code null}).
     * @return an ANM monitor time from the given string
     */
    public static PbOptional<PbTimeOfDay> fromString(final PbOptional<String> str) {
        // Parsing is left to PbTimeOfDay, with the flag passed as true; this method adds no format
        // check of its own.
        return PbTimeOfDay.fromString(str, true);
    }

    /**
     * Returns a string from the given ANM monitor time.
     *
     * @param time
     *            The ANM monitor time (must not be {@code null}).
     * @return a string from the given ANM monitor time
     */
    public static String toString(final PbTimeOfDay time) {
        // There is no null check here, so a null time fails with a NullPointerException. The
        // output format is whatever PbTimeOfDay.toString() produces.
        return time.toString();
    }

    /* ********************************************************************** */
    /* Constructor(s)                                                         */
    /* ********************************************************************** */

    /**
     * Private constructor to prevent instantiation.
     */
    private AnmMonitorTimeUtils() {
        // Do nothing
    }

}
