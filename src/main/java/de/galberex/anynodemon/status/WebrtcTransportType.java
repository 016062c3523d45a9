package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Transport of the WebSocket connection of a WebRTC node (plain TCP or TLS); the strings carry
 * the same prefix as WebrtcTransportState.
 */
public enum WebrtcTransportType {

    TCP("webRtcTransportTypeTcp"),
    TLS("webRtcTransportTypeTls");

    private final String name;

    WebrtcTransportType(String name) {
        this.name = name;
    }

    /**
     * toString returns the prefixed string, not the constant name, so string concatenation and
     * String.valueOf give "webRtcTransportTypeTls" while name() still gives "TLS".
     */
    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Delegates to Enums over values(); callers receive an Optional and must handle absence.
     */
    public static PbOptional<WebrtcTransportType> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<WebrtcTransportType> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
