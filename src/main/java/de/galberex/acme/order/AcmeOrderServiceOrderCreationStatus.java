/*
 * The two states order creation can be in, each with a string name that toString returns. The
 * fromString methods resolve strings against values() through Enums. The OrFail variants throw an
 * AcmeAuthorizationStatusInvalidException, built from the offending string, instead of returning
 * an empty result.
 */
package de.galberex.acme.order;

import de.galberex.acme.protocol.AcmeAuthorizationStatusInvalidException;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AcmeOrderServiceOrderCreationStatus {

    IDLE("IDLE"),
    RUNNING("RUNNING"),
    ;

    /**
     * The text form returned by toString; it matches the constant's own name for both constants.
     */
    private final String name;

    private AcmeOrderServiceOrderCreationStatus(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<AcmeOrderServiceOrderCreationStatus> fromString(final String value) {
        return Enums.fromString(value, values());
    }

    /**
     * Takes an already optional string, as read from a store, so callers can pass a store lookup
     * straight in.
     */
    public static PbOptional<AcmeOrderServiceOrderCreationStatus> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

    public static AcmeOrderServiceOrderCreationStatus fromStringOrFail(final String value)
        throws AcmeAuthorizationStatusInvalidException {
        // The lambda receives the string that failed to resolve and turns it into the exception
        // thrown.
        return Enums.fromStringOrFail(value, values(), valueStr -> new AcmeAuthorizationStatusInvalidException(valueStr));
    }

    public static PbOptional<AcmeOrderServiceOrderCreationStatus> fromStringOrFail(final PbOptional<String> value)
        throws AcmeAuthorizationStatusInvalidException {
        return Enums.fromStringOrFail(value, values(), valueStr -> new AcmeAuthorizationStatusInvalidException(valueStr));
    }
}
