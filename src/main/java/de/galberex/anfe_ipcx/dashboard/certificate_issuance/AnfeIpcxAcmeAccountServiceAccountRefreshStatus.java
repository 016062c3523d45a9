/*
 * Defines three refresh states, each holding a text form, and converts between them and strings:
 * toString returns that text, and both fromString overloads pass the input and values() to
 * Enums.fromString, returning a PbOptional.
 */
package de.galberex.anfe_ipcx.dashboard.certificate_issuance;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Refresh states; the string form is the constant name and is used for storing and parsing.
 */
public enum AnfeIpcxAcmeAccountServiceAccountRefreshStatus {

    IDLE("IDLE"),
    REFRESHING("REFRESHING"),
    UPDATING("UPDATING");

    /**
     * Set once per constant; here it always equals the constant's own name.
     */
    private final String name;

    private AnfeIpcxAcmeAccountServiceAccountRefreshStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<AnfeIpcxAcmeAccountServiceAccountRefreshStatus> fromString(String string) {
        return Enums.fromString(string, values());
    }

    public static PbOptional<AnfeIpcxAcmeAccountServiceAccountRefreshStatus> fromString(PbOptional<String> string) {
        return Enums.fromString(string, values());
    }
}
