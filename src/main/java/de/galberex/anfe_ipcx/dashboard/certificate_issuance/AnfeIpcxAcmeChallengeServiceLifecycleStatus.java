/*
 * Defines six challenge lifecycle states with a text form; toString returns that text, and the
 * fromString overloads for a plain or optional string both delegate to Enums.fromString over
 * values(), returning a PbOptional.
 */
package de.galberex.anfe_ipcx.dashboard.certificate_issuance;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Challenge lifecycle states; the string form equals the constant name and is what
 * AnfeIpcxAcmeOrderChallengesState stores under "state".
 */
public enum AnfeIpcxAcmeChallengeServiceLifecycleStatus {

    /**
     * Declaration order fixes ordinal(), from IDLE at 0 to VALID at 5.
     */
    IDLE("IDLE"),
    PREPARING("PREPARING"),
    SENDING_RESPONSE("SENDING_RESPONSE"),
    WAITING_FOR_PROCESSING("WAITING_FOR_PROCESSING"),
    PROCESSING("PROCESSING"),
    VALID("VALID");

    /**
     * Always equals the constant's own name.
     */
    private final String name;

    private AnfeIpcxAcmeChallengeServiceLifecycleStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<AnfeIpcxAcmeChallengeServiceLifecycleStatus> fromString(String string) {
        return Enums.fromString(string, values());
    }

    public static PbOptional<AnfeIpcxAcmeChallengeServiceLifecycleStatus> fromString(PbOptional<String> string) {
        return Enums.fromString(string, values());
    }
}
