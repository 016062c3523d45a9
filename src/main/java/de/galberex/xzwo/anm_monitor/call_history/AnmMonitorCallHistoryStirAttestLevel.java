package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * STIR/SHAKEN attestation level recorded for a call.
 */
public enum AnmMonitorCallHistoryStirAttestLevel {
    /**
     * The strings in parentheses are the stored form that toString returns. Changing one stops
     * stored text holding the old string from matching.
     */
    NONE("none"),
    FULL("full"),
    PARTIAL("partial"),
    GATEWAY("gateway");

    private final String name;

    AnmMonitorCallHistoryStirAttestLevel(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns the stored name, for example "partial", not the constant name.
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Parses the stored name, not the constant name; returns empty when nothing matches.
     */
    public static PbOptional<AnmMonitorCallHistoryStirAttestLevel> fromString(final String value) {
        return Enums.fromString(value, AnmMonitorCallHistoryStirAttestLevel.values());
    }

    public static PbOptional<AnmMonitorCallHistoryStirAttestLevel> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, AnmMonitorCallHistoryStirAttestLevel.values());
    }
}
