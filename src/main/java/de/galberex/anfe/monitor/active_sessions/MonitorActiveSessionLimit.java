package de.galberex.anfe.monitor.active_sessions;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Limit for number of {@code ActiveCallsEntry} in a {@link MonitorActiveSessions} object.
 */
public enum MonitorActiveSessionLimit {

    /** no active sessions */
    NONE("ACTIVE_SESSION_COUNT_NONE", 0),

    /** max 10 active sessions */
    COUNT_10("ACTIVE_SESSION_COUNT_10", 10),

    /** max 25 active sessions */
    COUNT_25("ACTIVE_SESSION_COUNT_25", 25),

    /** max 50 active sessions */
    COUNT_50("ACTIVE_SESSION_COUNT_50", 50),

    /** max 100 active sessions */
    COUNT_100("ACTIVE_SESSION_COUNT_100", 100),

    /** unlimited number of active sessions (limited by Integer.MAX_VALUE) */
    UNLIMITED("ACTIVE_SESSION_COUNT_UNLIMITED", Integer.MAX_VALUE);

    /**
     * String form used by toString and by fromString parsing; it differs from the constant name,
     * so stored values look like "ACTIVE_SESSION_COUNT_10", not "COUNT_10".
     */
    private final String name;
    private final int count;

    private MonitorActiveSessionLimit(final String name, final int count) {
        this.name = name;
        this.count = count;
    }

    /**
     * Returns the stored name rather than the constant name, so the text written to a store
     * round-trips through fromString.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Get count that corresponds to this enumeration value.
     * @return  non-negative whole number
     */
    public int count() {
        return count;
    }

    /**
     * Get enum value corresponding to String if possible.
     * @param name  source string
     * @return  parsed value or nothing
     */
    public static PbOptional<MonitorActiveSessionLimit> fromString(final String name) {
        // Parsing presumably matches against toString of each value, so it accepts the stored
        // names, not the Java constant names.
        return Enums.fromString(name, MonitorActiveSessionLimit.values());
    }

    /**
     * Get enum value corresponding to String if possible.
     * @param name  source string
     * @return  parsed value or nothing
     */
    public static PbOptional<MonitorActiveSessionLimit> fromString(final PbOptional<String> name) {
        return Enums.fromString(name, MonitorActiveSessionLimit.values());
    }

}
