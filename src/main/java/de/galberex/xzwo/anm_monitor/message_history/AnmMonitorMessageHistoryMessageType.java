package de.galberex.xzwo.anm_monitor.message_history;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Kind of a message kept in the message history.
 */
public enum AnmMonitorMessageHistoryMessageType {
    /**
     * The string "sip" is the stored form that toString returns. Changing it stops existing stored
     * values from matching.
     */
    SIP("sip");

    private final String name;

    AnmMonitorMessageHistoryMessageType(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns the stored name, not the constant name.
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Parses the stored name, not the constant name; returns empty when nothing matches.
     */
    public static PbOptional<AnmMonitorMessageHistoryMessageType> fromString(final String value) {
        return Enums.fromString(value, AnmMonitorMessageHistoryMessageType.values());
    }

    public static PbOptional<AnmMonitorMessageHistoryMessageType> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, AnmMonitorMessageHistoryMessageType.values());
    }
}
