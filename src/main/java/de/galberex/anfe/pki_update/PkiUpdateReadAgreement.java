/*
 * Defines the two states of the PKI update agreement, each carrying its own text, with lookups
 * that map a string or an optional string back to a constant.
 */
package de.galberex.anfe.pki_update;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum PkiUpdateReadAgreement {
    READ(
            "READ"),
    NOT_NECESSARY(
            "NOT_NECESSARY");

    private final String name;

    private PkiUpdateReadAgreement(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Matching is delegated to Enums over the full set of constants.
     */
    public static PbOptional<PkiUpdateReadAgreement> fromString(String value) {
        return Enums.fromString(value, PkiUpdateReadAgreement.values());
    }

    public static PbOptional<PkiUpdateReadAgreement> fromString(PbOptional<String> value) {
        return Enums.fromString(value, PkiUpdateReadAgreement.values());
    }
}
