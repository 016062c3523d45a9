/*
 * Message types of the message history. The only constant, SIP, carries the text "sip", which both
 * toString and getName return.
 */
package de.galberex.anfe_ipcx.message_history;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxAnmMonitorMessageHistoryMessageType {

    SIP("sip");

    private final String name;

    AnfeIpcxAnmMonitorMessageHistoryMessageType(final String name) {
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
     * Both fromString overloads map text back to a constant through Enums.fromString over values()
     * and return a PbOptional.
     */
    public static PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageType> fromString(final String value) {
        return Enums.fromString(value, AnfeIpcxAnmMonitorMessageHistoryMessageType.values());
    }

    public static PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageType> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, AnfeIpcxAnmMonitorMessageHistoryMessageType.values());
    }
}
