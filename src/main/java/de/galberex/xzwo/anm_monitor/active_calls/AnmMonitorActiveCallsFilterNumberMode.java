package de.galberex.xzwo.anm_monitor.active_calls;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Match modes for filtering active calls by number; the lowercase names are the external text form.
 */
public enum AnmMonitorActiveCallsFilterNumberMode {
    EQUAL("equal"),
    /**
     * Unlike camel-case stored names, these are all lowercase, e.g. "startswith" for STARTS_WITH.
     * Changing one stops existing text from parsing.
     */
    STARTS_WITH("startswith"),
    ENDS_WITH("endswith"),
    CONTAINS("contains");

    private final String name;

    AnmMonitorActiveCallsFilterNumberMode(final String name) {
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
    public static PbOptional<AnmMonitorActiveCallsFilterNumberMode> fromString(final String value) {
        // The input "STARTS_WITH" matches no name here and gives empty.
        return Enums.fromString(value, AnmMonitorActiveCallsFilterNumberMode.values());
    }

    public static PbOptional<AnmMonitorActiveCallsFilterNumberMode> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, AnmMonitorActiveCallsFilterNumberMode.values());
    }
}
