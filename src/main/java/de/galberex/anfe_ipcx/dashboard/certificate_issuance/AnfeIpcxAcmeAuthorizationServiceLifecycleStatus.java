/*
 * Defines six authorization lifecycle states with a text form; toString returns that text, and the
 * two fromString overloads, for a plain string and for a PbOptional<String>, both pass values() to
 * Enums.fromString and return a PbOptional.
 */
package de.galberex.anfe_ipcx.dashboard.certificate_issuance;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Authorization lifecycle states; the string form equals the constant name and is used for storing
 * and parsing.
 */
public enum AnfeIpcxAcmeAuthorizationServiceLifecycleStatus {

    IDLE("IDLE"),
    PENDING("PENDING"),
    VALID("VALID"),
    DEACTIVATED("DEACTIVATED"),
    EXPIRED("EXPIRED"),
    REVOKED("REVOKED");

    /**
     * Every constant passes its own constant name, so toString agrees with name() for all six.
     */
    private final String name;

    private AnfeIpcxAcmeAuthorizationServiceLifecycleStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<AnfeIpcxAcmeAuthorizationServiceLifecycleStatus> fromString(String string) {
        return Enums.fromString(string, values());
    }

    public static PbOptional<AnfeIpcxAcmeAuthorizationServiceLifecycleStatus> fromString(PbOptional<String> string) {
        return Enums.fromString(string, values());
    }
}
