/*
 * Lists the SIP transport states on the request router side, each paired with a fixed text label
 * that toString returns; both fromString overloads pass their input and every constant to the
 * shared Enums helper.
 */
package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum RequestRouterSideSipTransportState {
    UP("sipTransportStateUp"),
    DOWN("sipTransportStateDown"),
    DOWN_CONDITION("sipTransportStateDownCondition"),
    UDP_DOWN("sipTransportStateUdpDown"),
    TCP_DOWN("sipTransportStateTcpDown");

    /**
     * toString returns this label rather than the constant name, so UP prints as
     * sipTransportStateUp while name() still gives UP.
     */
    private final String name;

    private RequestRouterSideSipTransportState(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<RequestRouterSideSipTransportState> fromString(final String value) {
        return Enums.fromString(value, values());
    }

    /**
     * Overload for an already-optional input.
     */
    public static PbOptional<RequestRouterSideSipTransportState> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
