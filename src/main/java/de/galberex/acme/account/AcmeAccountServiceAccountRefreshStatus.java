/*
 * Names the phases an account refresh can be in, each carrying a string name that toString
 * returns. Parsing goes through the shared Enums helpers, either leniently as an optional result
 * or strictly by throwing on an unmatched value.
 */
package de.galberex.acme.account;

import de.galberex.acme.protocol.AcmeAuthorizationStatusInvalidException;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AcmeAccountServiceAccountRefreshStatus {

    IDLE("IDLE"),
    REFRESHING("REFRESHING"),
    UPDATING("UPDATING");

    // == ATTRIBUTES ===================================================================================================

    private final String name;

    // == CONSTRUCTORS =================================================================================================

    AcmeAccountServiceAccountRefreshStatus(final String name) {
        // toString returns this name instead of the declared identifier; here both are spelled the
        // same.
        this.name = name;
    }

    // == METHODS ======================================================================================================

    @Override
    public String toString() {
        return name;
    }

    /**
     * Lenient parse that returns an optional result instead of throwing; the overload below
     * accepts input that is already optional.
     */
    public static PbOptional<AcmeAccountServiceAccountRefreshStatus> fromString(final String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<AcmeAccountServiceAccountRefreshStatus> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

    /**
     * Strict parse: an unmatched value becomes an AcmeAuthorizationStatusInvalidException, built
     * from that value by the factory lambda.
     */
    public static AcmeAccountServiceAccountRefreshStatus fromStringOrFail(final String value)
            throws AcmeAuthorizationStatusInvalidException {
        return Enums.fromStringOrFail(
                value,
                values(),
                valueStr -> new AcmeAuthorizationStatusInvalidException(valueStr));
    }

    /**
     * The optional overload still returns an optional and passes the same exception factory for
     * values it cannot match.
     */
    public static PbOptional<AcmeAccountServiceAccountRefreshStatus> fromStringOrFail(final PbOptional<String> value)
            throws AcmeAuthorizationStatusInvalidException {
        return Enums.fromStringOrFail(
                value,
                values(),
                valueStr -> new AcmeAuthorizationStatusInvalidException(valueStr));
    }
}
