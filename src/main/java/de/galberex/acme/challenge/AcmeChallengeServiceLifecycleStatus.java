/*
 * Lists the stages of a challenge service's lifecycle, each with a string form equal to its
 * constant name, and parses such strings back into constants through the shared Enums helpers. The
 * fromString overloads return an optional, while the fromStringOrFail overloads raise
 * AcmeAuthorizationStatusInvalidException built from the rejected string.
 */
package de.galberex.acme.challenge;

import de.galberex.acme.protocol.AcmeAuthorizationStatusInvalidException;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AcmeChallengeServiceLifecycleStatus {

    /**
     * Each constant passes its own name as its string form, so toString and the parsers, which
     * match against values(), use the same spelling;
     * AcmeChallengeServiceLifecycleStatusOrError.restore parses stored values with fromString.
     */
    IDLE("IDLE")
    , PREPARING("PREPARING")
    , SENDING_RESPONSE("SENDING_RESPONSE")
    , WAITING_FOR_PROCESSING("WAITING_FOR_PROCESSING")
    , PROCESSING("PROCESSING")
    , VALID("VALID")

    ;

    private final String name;

    private AcmeChallengeServiceLifecycleStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<AcmeChallengeServiceLifecycleStatus> fromString(final String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<AcmeChallengeServiceLifecycleStatus> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

    /**
     * A failed lookup becomes AcmeAuthorizationStatusInvalidException through the factory passed
     * here, which receives the rejected string.
     */
    public static AcmeChallengeServiceLifecycleStatus fromStringOrFail(String value)
        throws AcmeAuthorizationStatusInvalidException {

        return Enums.fromStringOrFail(value, values()
                                    , valueStr -> new AcmeAuthorizationStatusInvalidException(valueStr));
    }

    /**
     * Takes and returns an optional, handing both to Enums.fromStringOrFail with the same
     * exception factory.
     */
    public static PbOptional<AcmeChallengeServiceLifecycleStatus> fromStringOrFail(final PbOptional<String> value)
        throws AcmeAuthorizationStatusInvalidException {

        return Enums.fromStringOrFail(value, values()
                                    , valueStr -> new AcmeAuthorizationStatusInvalidException(valueStr));
    }
}
