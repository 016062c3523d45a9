/*
 * Names the two directions of a message-history entry, and each constant carries a string that
 * both toString and getName return. Both fromString overloads pass their input, a plain string or
 * one already wrapped in a PbOptional, with all constants to Enums.fromString and return its
 * PbOptional result.
 */
package de.galberex.anfe_ipcx.message_history;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxAnmMonitorMessageHistoryMessageDirection {

    RECEIVED("received"),
    SENT("sent");

    private final String name;

    AnfeIpcxAnmMonitorMessageHistoryMessageDirection(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public static PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageDirection> fromString(final String value) {
        return Enums.fromString(value, AnfeIpcxAnmMonitorMessageHistoryMessageDirection.values());
    }

    public static PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageDirection> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, AnfeIpcxAnmMonitorMessageHistoryMessageDirection.values());
    }
}
