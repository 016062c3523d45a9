package de.galberex.xzwo.anm_monitor.active_calls;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Recording state of an active call; the camel-case names are the stored text form.
 */
public enum ActiveCallsRecordingStatus {
    /**
     * These strings are the stored form. Changing one makes stored values with the old text parse
     * as empty.
     */
    NONE("none"),
    ACTIVE("active"),
    FAILED("failed"),
    FAILED_IGNORED("failedIgnored"),
    ACTIVE_PARTIAL("activePartial");

    private final String name;

    ActiveCallsRecordingStatus(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Parses the stored name, not the constant name; returns empty when nothing matches.
     */
    public static PbOptional<ActiveCallsRecordingStatus> fromString(final String value) {
        // For example "failedIgnored" gives FAILED_IGNORED, while the constant name
        // "FAILED_IGNORED" gives empty.
        return Enums.fromString(value, ActiveCallsRecordingStatus.values());
    }

    public static PbOptional<ActiveCallsRecordingStatus> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, ActiveCallsRecordingStatus.values());
    }
}
