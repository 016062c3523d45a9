/*
 * Lists the forwarding modes exchanged in request-router JSON, each with a wire name equal to its
 * constant name. The fromString overloads resolve a raw or optional string to a mode through
 * Enums.fromString and return an optional result.
 */
package de.galberex.anfe.rest.objects.request;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum RequestRouterForwardingMode {

    /**
     * toString returns these strings, so they are the values written to and matched from JSON.
     */
    BI_DIRECTIONAL("BI_DIRECTIONAL"),
    PRIMARY_TO_SECONDARY_EDGE("PRIMARY_TO_SECONDARY_EDGE"),
    SECONDARY_TO_PRIMARY_EDGE("SECONDARY_TO_PRIMARY_EDGE"),
    DISABLED("DISABLED");

    private final String name;

    RequestRouterForwardingMode(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<RequestRouterForwardingMode> fromString(String value) {
        return Enums.fromString(value, RequestRouterForwardingMode.values());
    }

    public static PbOptional<RequestRouterForwardingMode> fromString(PbOptional<String> value) {
        return Enums.fromString(value, RequestRouterForwardingMode.values());
    }
}
