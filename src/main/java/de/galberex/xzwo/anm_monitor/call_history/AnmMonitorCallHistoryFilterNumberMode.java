/*
 * Lists the modes for matching a phone number in a call-history filter: equal, starts with, ends
 * with or contains. Each mode carries a lowercase token that toString and getName return, and
 * fromString turns text back into a mode through Enums.fromString. The result is a PbOptional.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnmMonitorCallHistoryFilterNumberMode {
    EQUAL("equal"),
    STARTS_WITH("startswith"),
    ENDS_WITH("endswith"),
    CONTAINS("contains");

    /**
     * The token used for text conversion; it differs from the constant name, e.g. STARTS_WITH has
     * "startswith".
     */
    private final String name;

    AnmMonitorCallHistoryFilterNumberMode(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public static PbOptional<AnmMonitorCallHistoryFilterNumberMode> fromString(final String value) {
        return Enums.fromString(value, AnmMonitorCallHistoryFilterNumberMode.values());
    }

    /**
     * Overload for text that may be absent; both overloads pass all constants to Enums.fromString.
     */
    public static PbOptional<AnmMonitorCallHistoryFilterNumberMode> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, AnmMonitorCallHistoryFilterNumberMode.values());
    }
}
