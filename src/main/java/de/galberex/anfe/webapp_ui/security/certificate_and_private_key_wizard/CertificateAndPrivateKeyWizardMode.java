package de.galberex.anfe.webapp_ui.security.certificate_and_private_key_wizard;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * How the certificate and private key wizard starts: by requesting a certificate through
 * certificate enrollment or by importing an existing certificate with its private key. The
 * string in each constant is its stored form, read back by fromString.
 */
public enum CertificateAndPrivateKeyWizardMode {

    REQUEST_CERTIFICATE_ENROLLMENT("requestCertificateEnrollment"),
    IMPORT_CERTIFICATE_AND_PRIVATE_KEY("importCertificateAndPrivateKey");

    private final String name;

    CertificateAndPrivateKeyWizardMode(final String name) {
        this.name = name;
    }

    /**
     * Returns the stored form, not the constant name. fromString matches on this string, so
     * changing one makes values already stored unreadable.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Matches the stored names given to the constants; an unknown value gives an empty Optional.
     */
    public static PbOptional<CertificateAndPrivateKeyWizardMode> fromString(final String value) {
        return Enums.fromString(value, values());
    }

    /**
     * Same lookup for a value that may itself be absent.
     */
    public static PbOptional<CertificateAndPrivateKeyWizardMode> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
