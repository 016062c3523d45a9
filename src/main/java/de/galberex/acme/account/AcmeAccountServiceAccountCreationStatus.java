/*
 * Defines the two creation states of an account service, each carrying the string used when it is
 * stored and parsed back. The parsing helpers hand every constant to Enums, either wrapping the
 * match in an optional or throwing when a value is required.
 */
package de.galberex.acme.account;

import de.galberex.acme.protocol.AcmeAuthorizationStatusInvalidException;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * The constant names and their string forms are the same, so toString and fromString round-trip.
 */
public enum AcmeAccountServiceAccountCreationStatus {

    IDLE("IDLE"),
    RUNNING("RUNNING");

    /**
     * toString returns this string instead of the built-in constant name.
     */
    private final String name;

    private AcmeAccountServiceAccountCreationStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Matches the value against all constants from values(), so any added constant becomes
     * parseable without further changes.
     */
    public static PbOptional<AcmeAccountServiceAccountCreationStatus> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<AcmeAccountServiceAccountCreationStatus> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

    /**
     * An unknown value throws the authorization-status exception supplied here.
     */
    public static AcmeAccountServiceAccountCreationStatus fromStringOrFail(String value) throws AcmeAuthorizationStatusInvalidException {
        return Enums.fromStringOrFail(value, values(), AcmeAuthorizationStatusInvalidException::new);
    }

    /**
     * This overload keeps an absent input absent, but a value that is present still has to match a
     * constant.
     */
    public static PbOptional<AcmeAccountServiceAccountCreationStatus> fromStringOrFail(PbOptional<String> value)
            throws AcmeAuthorizationStatusInvalidException {
        return Enums.fromStringOrFail(value, values(), AcmeAuthorizationStatusInvalidException::new);
    }
}
