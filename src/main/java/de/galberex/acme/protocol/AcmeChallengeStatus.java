/*
 * Lists the four challenge states, each paired with the lowercase name that AcmeChallenge writes
 * to stores and JSON through toString. Parsing looks the string up through Enums among values().
 * The plain variants return an optional, while the OrFail variants throw
 * AcmeChallengeStatusInvalidException built from the rejected text.
 */
package de.galberex.acme.protocol;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AcmeChallengeStatus {
    //@formatter:off
    PENDING("pending"),
    PROCESSING("processing"),
    VALID("valid"),
    INVALID("invalid");
    //@formatter:on

    private final String name;

    private AcmeChallengeStatus(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<AcmeChallengeStatus> fromString(final String value) {
        return Enums.fromString(value, AcmeChallengeStatus.values());
    }

    public static PbOptional<AcmeChallengeStatus> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, AcmeChallengeStatus.values());
    }

    public static AcmeChallengeStatus fromStringOrFail(final String value) throws AcmeChallengeStatusInvalidException {
        return Enums.fromStringOrFail(value, AcmeChallengeStatus.values(), valueStr -> new AcmeChallengeStatusInvalidException(valueStr));
    }

    public static PbOptional<AcmeChallengeStatus> fromStringOrFail(final PbOptional<String> value) throws AcmeChallengeStatusInvalidException {
        return Enums.fromStringOrFail(value, AcmeChallengeStatus.values(), valueStr -> new AcmeChallengeStatusInvalidException(valueStr));
    }
}
