/*
 * Enumerates the states an order service RPC can report, each tied to a lowercase text name that
 * toString returns. Its static lookups pass that text, plain or wrapped in PbOptional, together
 * with all constants to the shared Enums helper.
 */
package de.galberex.anfe.acme.status.order;

import de.galberex.acme.protocol.AcmeAuthorizationStatusInvalidException;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AcmeOrderServiceRpcState {
    NOT_INITIALIZED("notInitialized"),
    OK("ok"),
    PROCESSING("processing"),
    INVALID("invalid");

    /**
     * Text form of the constant, which toString returns unchanged, so printed output shows names
     * like notInitialized rather than NOT_INITIALIZED.
     */
    private final String name;

    private AcmeOrderServiceRpcState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<AcmeOrderServiceRpcState> fromString(String value) {
        return Enums.fromString(value, AcmeOrderServiceRpcState.values());
    }

    public static PbOptional<AcmeOrderServiceRpcState> fromString(PbOptional<String> value) {
        return Enums.fromString(value, AcmeOrderServiceRpcState.values());
    }

    public static AcmeOrderServiceRpcState fromStringOrFail(String value)
            throws AcmeAuthorizationStatusInvalidException {
        // Same lookup, but the helper also gets a factory that builds
        // AcmeAuthorizationStatusInvalidException from a string, the checked exception this method
        // declares.
        return Enums.fromStringOrFail(value, AcmeOrderServiceRpcState.values(),
                valueStr -> new AcmeAuthorizationStatusInvalidException(valueStr));
    }

    public static PbOptional<AcmeOrderServiceRpcState> fromStringOrFail(PbOptional<String> value)
            throws AcmeAuthorizationStatusInvalidException {
        return Enums.fromStringOrFail(value, AcmeOrderServiceRpcState.values(),
                valueStr -> new AcmeAuthorizationStatusInvalidException(valueStr));
    }
}
