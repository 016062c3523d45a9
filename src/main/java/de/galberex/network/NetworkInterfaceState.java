/*
 * Three-valued interface status, UNKNOWN, UP or DOWN, with parsers that turn plain or optional
 * text into an optional constant through Enums.fromString.
 */
package de.galberex.network;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum NetworkInterfaceState {

    UNKNOWN,
    UP,
    DOWN;

    public static PbOptional<NetworkInterfaceState> fromString(String value) {
        return Enums.fromString(value, NetworkInterfaceState.values());
    }

    public static PbOptional<NetworkInterfaceState> fromString(PbOptional<String> value) {
        return Enums.fromString(value, NetworkInterfaceState.values());
    }

}
