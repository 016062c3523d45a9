/*
 * Enumerates the ACME account status values with their lowercase protocol strings. Lookups from
 * strings or PbOptional strings delegate to Enums with values(), and the OrFail variants supply a
 * factory that wraps the offending string in AcmeAccountStatusInvalidException.
 */
package de.galberex.acme.protocol;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AcmeAccountStatus {
    VALID("valid"),
    DEACTIVATED("deactivated"),
    REVOKED("revoked");

    /**
     * The protocol string returned by toString, unlike name(), which returns the uppercase
     * constant name.
     */
    private final String name;

    private AcmeAccountStatus(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<AcmeAccountStatus> fromString(final String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<AcmeAccountStatus> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

    public static AcmeAccountStatus fromStringOrFail(final String value)
            throws AcmeAccountStatusInvalidException {
        // The lambda receives the rejected string, so the exception reports exactly what failed to
        // match.
        return Enums.fromStringOrFail(value, values(), valueStr -> new AcmeAccountStatusInvalidException(valueStr));
    }

    public static PbOptional<AcmeAccountStatus> fromStringOrFail(final PbOptional<String> value)
            throws AcmeAccountStatusInvalidException {
        return Enums.fromStringOrFail(value, values(), valueStr -> new AcmeAccountStatusInvalidException(valueStr));
    }
}
