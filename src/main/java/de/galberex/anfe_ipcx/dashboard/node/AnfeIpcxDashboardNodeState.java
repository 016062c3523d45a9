/*
 * Fixed set of dashboard node states, each carrying a name string that toString and getName return
 * and that fromString maps back through Enums.fromString over values().
 */
package de.galberex.anfe_ipcx.dashboard.node;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxDashboardNodeState {
    OK("OK"),
    NETWORK_ERROR("NETWORK_ERROR"),
    TRANSPORT_DOWN("TRANSPORT_DOWN"),
    TRANSPORT_UDP_DOWN("TRANSPORT_UDP_DOWN"),
    TRANSPORT_TCP_DOWN("TRANSPORT_TCP_DOWN"),
    REGISTRATION_ERROR("REGISTRATION_ERROR"),
    REGISTRATION_PROTOCOL_ERROR("REGISTRATION_PROTOCOL_ERROR"),
    REGISTRATION_PENDING("REGISTRATION_PENDING"),
    NOT_OPERATIONAL("NOT_OPERATIONAL"),
    DOWN_CONDITION("DOWN_CONDITION"),
    IPC_CLIENT_IDLE("IPC_CLIENT_IDLE"),
    IPC_CLIENT_CONNECTING("IPC_CLIENT_CONNECTING"),
    IPC_CLIENT_DOWN("IPC_CLIENT_DOWN"),
    UCMA_APPLICATION_STARTING("UCMA_APPLICATION_STARTING"),
    UCMA_APPLICATION_REESTABLISHING("UCMA_APPLICATION_REESTABLISHING"),
    UCMA_APPLICATION_DOWN("UCMA_APPLICATION_DOWN");

    /**
     * Each constant passes its own identifier as name, so toString gives the same text as name().
     */
    private final String name;

    private AnfeIpcxDashboardNodeState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public static PbOptional<AnfeIpcxDashboardNodeState> fromString(String string) {
        return Enums.fromString(string, values());
    }

    /**
     * Overload for an optional input; both overloads delegate the lookup to Enums.fromString with
     * every constant.
     */
    public static PbOptional<AnfeIpcxDashboardNodeState> fromString(PbOptional<String> string) {
        return Enums.fromString(string, values());
    }
}
