/*
 * Lists the reasons a UCMA endpoint can fail, each with a camel-case name string that toString and
 * getName return. The fromString overloads look up a constant through Enums.fromString over all
 * values.
 */
package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum UcmaEndpointFailedReason {
    UNSPECIFIED("unspecified"),
    INVALID_STATE("invalidState"),
    REGISTER_FAILED("registerFailed"),
    ENDPOINT_UNKNOWN("endpointUnknown"),
    AUTHENTICATION("authentication"),
    TIMEOUT("timeout"),
    PROTOCOL("protocol")
    ;

    /**
     * Holds the text form; for example, REGISTER_FAILED prints as registerFailed.
     */
    private final String name;

    private UcmaEndpointFailedReason(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public static PbOptional<UcmaEndpointFailedReason> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<UcmaEndpointFailedReason> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
