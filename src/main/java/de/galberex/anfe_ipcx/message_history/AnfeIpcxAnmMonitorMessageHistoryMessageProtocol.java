/*
 * Names the transport protocols of a message-history entry (UDP, TCP and TLS), and each holds a
 * lowercase string that toString and getName return. Both fromString overloads hand their input, a
 * plain string or a PbOptional one, with all constants to Enums.fromString and return its
 * PbOptional result.
 */
package de.galberex.anfe_ipcx.message_history;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxAnmMonitorMessageHistoryMessageProtocol {

    UDP("udp"),
    TCP("tcp"),
    TLS("tls");

    private final String name;

    AnfeIpcxAnmMonitorMessageHistoryMessageProtocol(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public static PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageProtocol> fromString(final String value) {
        return Enums.fromString(value, AnfeIpcxAnmMonitorMessageHistoryMessageProtocol.values());
    }

    public static PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageProtocol> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, AnfeIpcxAnmMonitorMessageHistoryMessageProtocol.values());
    }
}
