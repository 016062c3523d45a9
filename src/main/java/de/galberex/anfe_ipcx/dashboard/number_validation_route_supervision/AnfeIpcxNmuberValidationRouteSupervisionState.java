/*
 * Lists the supervision states of a number validation route, each paired with a camelCase text
 * name. The fromString overloads look a state up from plain or optional text through the shared
 * Enums helper and return a PbOptional.
 */
package de.galberex.anfe_ipcx.dashboard.number_validation_route_supervision;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxNmuberValidationRouteSupervisionState {
    AVAILABLE("available"),
    DNS_FAILED("dnsFailed"),
    TCP_ERROR("tcpError"),
    TLS_ERROR("tlsError"),
    WAITING("waiting"),
    NO_REQUEST_MADE("noRequestMade"),
    NETWORK_DOWN("networkDown"),
                ;
    private final String name;

    private AnfeIpcxNmuberValidationRouteSupervisionState(String name) {
        this.name = name;
    }

    /**
     * Returns the text name, not the constant name, so DNS_FAILED gives "dnsFailed".
     */
    public String toString() {
        return this.name;
    }

    public static PbOptional<AnfeIpcxNmuberValidationRouteSupervisionState> fromString(String value) {
        return Enums.fromString(value, AnfeIpcxNmuberValidationRouteSupervisionState.values());
    }

    public static PbOptional<AnfeIpcxNmuberValidationRouteSupervisionState> fromString(PbOptional<String> poValue) {
        return Enums.fromString(poValue, AnfeIpcxNmuberValidationRouteSupervisionState.values());
    }
}
