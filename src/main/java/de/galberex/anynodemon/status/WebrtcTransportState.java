/*
 * Maps the two WebRTC transport states to their external strings, which getName and toString
 * return. The fromString overloads resolve those strings back to constants.
 */
package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * The external strings are long prefixed forms, for example "webRtcTransportStateUp" for UP, not
 * "up".
 */
public enum WebrtcTransportState {
    UP("webRtcTransportStateUp"),
    DOWN("webRtcTransportStateDown")
    ;

    private final String name;

    private WebrtcTransportState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    /**
     * Matching goes through Enums.fromString against the full prefixed strings only.
     */
    public static PbOptional<WebrtcTransportState> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<WebrtcTransportState> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
