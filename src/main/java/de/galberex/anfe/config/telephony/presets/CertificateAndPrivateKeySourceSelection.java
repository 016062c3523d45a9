/*
 * Names the two sources for a certificate and private key, each with a string form returned by
 * toString, and parses a plain or optional string into a PbOptional constant through
 * Enums.fromString over values().
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum CertificateAndPrivateKeySourceSelection {

    UPLOAD_CERTIFICATE("UPLOAD_CERTIFICATE"),
    ACME("ACME");

    /**
     * Text returned by toString; for both constants it equals the constant's own identifier.
     */
    private final String name;

    private CertificateAndPrivateKeySourceSelection(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<CertificateAndPrivateKeySourceSelection> fromString(final String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<CertificateAndPrivateKeySourceSelection> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
