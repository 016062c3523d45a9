/*
 * Lists the refresh states a challenge can be in and maps text back to them. Every lookup hands
 * the input and the full values() array to Enums. The fromString variants return a PbOptional,
 * while the fromStringOrFail variants supply a factory for the exception to throw.
 */
package de.galberex.acme.challenge;

import de.galberex.acme.protocol.AcmeAuthorizationStatusInvalidException;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Refresh activity of a challenge. The string form equals the constant name and is what gets
 * stored.
 */
public enum AcmeChallengeServiceChallengeRefreshStatus {

    IDLE("IDLE")
    , REFRESHING("REFRESHING")

    ;

    /**
     * toString returns this field rather than the built-in constant name.
     */
    private final String name;

    private AcmeChallengeServiceChallengeRefreshStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<AcmeChallengeServiceChallengeRefreshStatus> fromString(final String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<AcmeChallengeServiceChallengeRefreshStatus> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

    /**
     * Failure is reported as an AcmeAuthorizationStatusInvalidException, the same type the
     * lifecycle status uses.
     */
    public static AcmeChallengeServiceChallengeRefreshStatus fromStringOrFail(String value)
        throws AcmeAuthorizationStatusInvalidException {

        // The lambda receives the rejected text and builds the exception from it, so the exception
        // carries the offending input.
        return Enums.fromStringOrFail(value, values()
                                    , valueStr -> new AcmeAuthorizationStatusInvalidException(valueStr));
    }

    public static PbOptional<AcmeChallengeServiceChallengeRefreshStatus> fromStringOrFail(final PbOptional<String> value)
        throws AcmeAuthorizationStatusInvalidException {

        return Enums.fromStringOrFail(value, values()
                                    , valueStr -> new AcmeAuthorizationStatusInvalidException(valueStr));
    }
}
