package de.galberex.anynodemon.base;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * This enumeration specifies the different states of a recording of a channel.
 */
public enum RecordingStatus {

    /**
     * No recording active.
     */
    NONE("none"),

    /**
     * Active recording.
     */
    ACTIVE("active"),

    /**
     * Failed recording.
     */
    FAILED("failed"),

    /**
     * Failed, but ignored recording.
     */
    FAILED_IGNORE("failedIgnored"),

    /**
     * Partially active recording.
     */
    ACTIVE_PARITAL("activePartial");

    /**
     * Name.
     */
    private final String name;

    /**
     * The constructor.
     *
     * @param name Name
     */
    private RecordingStatus(final String name) {
        // These names are the text form used for conversion; note the constant spellings
        // FAILED_IGNORE and ACTIVE_PARITAL differ from their names.
        this.name = name;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns convenient name.
     *
     * @return Name
     */
    public String getName() {
        return name;
    }

    /**
     * Converts string to enumeration value.
     *
     * @param str String to be converted
     * @return Enumeration value optional
     */
    public static PbOptional<RecordingStatus> fromString(final String str) {
        // Text that matches no constant yields an empty optional.
        return Enums.fromString(str, RecordingStatus.values());
    }

    /**
     * Converts string to enumeration value.
     *
     * @param str Optional string to be converted
     * @return Enumeration value optional
     */
    public static PbOptional<RecordingStatus> fromString(final PbOptional<String> str) {
        // Takes an optional string, so callers can pass a value that may be absent without
        // checking it first.
        return Enums.fromString(str, RecordingStatus.values());
    }
}
