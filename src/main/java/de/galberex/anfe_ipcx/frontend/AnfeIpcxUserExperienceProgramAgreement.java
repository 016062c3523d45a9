/*
 * Enumerates three agreement states, unset, agreed and declined, each carrying its own text that
 * toString returns; the two fromString overloads map text, plain or wrapped in PbOptional, back to
 * a constant through Enums.fromString over all values.
 */
package de.galberex.anfe_ipcx.frontend;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxUserExperienceProgramAgreement {
    /**
     * Entscheidung nicht gesetzt.
     */
    UNSET("UNSET"),

    /**
     * Beteiligung zugestimmt.
     */
    AGREED("AGREED"),

    /**
     * Beteiligung abgelehnt.
     */
    DECLINED("DECLINED");

    private final String name;

    private AnfeIpcxUserExperienceProgramAgreement(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<AnfeIpcxUserExperienceProgramAgreement> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<AnfeIpcxUserExperienceProgramAgreement> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
