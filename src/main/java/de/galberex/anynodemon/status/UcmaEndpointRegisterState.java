/*
 * Maps each endpoint registration state to its external string, which getName and toString both
 * return. Both fromString overloads look values up through Enums.fromString over all six
 * constants.
 */
package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * State values use external names that differ in case from the constants, for example "registered"
 * for REGISTERED.
 */
public enum UcmaEndpointRegisterState {
    IDLE("idle"),
    REGISTERING("registering"),
    REGISTERED("registered"),
    FAILED("failed"),
    UNREGISTERED("unregistered"),
    TERMINATED("terminated")
    ;

    private final String name;

    private UcmaEndpointRegisterState(String name) {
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
     * The PbOptional overload below accepts a string that may be absent, such as a value read from
     * a store.
     */
    public static PbOptional<UcmaEndpointRegisterState> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<UcmaEndpointRegisterState> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
