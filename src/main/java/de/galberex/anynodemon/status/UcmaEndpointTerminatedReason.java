/*
 * Maps each reason an endpoint was terminated to its external camel-case string.
 */
package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * The strings are the external form. fromString yields empty for anything outside these three.
 */
public enum UcmaEndpointTerminatedReason {
    TOO_MANY_ENDPOINTS("tooManyEndpoints"),
    ENDPOINT_REMOVED("endpointRemoved"),
    REFRESH_FAILED("refreshFailed")
    ;

    private final String name;

    private UcmaEndpointTerminatedReason(String name) {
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
     * Lookup goes through Enums.fromString over values(), so adding a constant makes its string
     * parsable with no other change.
     */
    public static PbOptional<UcmaEndpointTerminatedReason> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<UcmaEndpointTerminatedReason> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
