/*
 * Lists the status values of the vault service. Each value carries a string equal to its
 * constant's identifier, and toString returns that string. Lookups from text go through the Enums
 * helper in two forms: one returns an optional result, and the other throws
 * AcmeAuthorizationStatusInvalidException built from the text that was given.
 */
package de.galberex.anfe.backend.digital_identity_and_trust.certificate_issuance;

import de.galberex.acme.protocol.AcmeAuthorizationStatusInvalidException;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum DigitalIdentityAndTrustIdentityVaultServiceStatus {
     NO_SESSION(
          "NO_SESSION"),
     NO_CERTIFICATE_ISSUANCE(
          "NO_CERTIFICATE_ISSUANCE"),
     GETTING_VAULT_ITEM(
          "GETTING_VAULT_ITEM"),
     IDLE(
          "IDLE"),
     SETTING_VAULT_ITEM(
          "SETTING_VAULT_ITEM"),
     REMOVING_VAULT_ITEM(
          "REMOVING_VAULT_ITEM");

    /**
     * Holds the external text of each constant, which is what toString returns; every constant's
     * text currently equals its identifier.
     */
    private final String name;

    private DigitalIdentityAndTrustIdentityVaultServiceStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return(this.name);
    }

    /**
     * Searches all constants via Enums.fromString and returns the match, if any, as a PbOptional.
     */
    public static PbOptional<DigitalIdentityAndTrustIdentityVaultServiceStatus> fromString(String value) {
        return(
            Enums.fromString(
                value,
                DigitalIdentityAndTrustIdentityVaultServiceStatus.values()));
    }

    public static PbOptional<DigitalIdentityAndTrustIdentityVaultServiceStatus> fromString(PbOptional<String> value) {
        return(
            Enums.fromString(
                value,
                DigitalIdentityAndTrustIdentityVaultServiceStatus.values()));
    }

    /**
     * Failing form: the lambda receives the rejected text and wraps it in
     * AcmeAuthorizationStatusInvalidException, which is then thrown.
     */
    public static DigitalIdentityAndTrustIdentityVaultServiceStatus fromStringOrFail(String value)
            throws AcmeAuthorizationStatusInvalidException {
        return(
        	Enums.fromStringOrFail(
                value,
                DigitalIdentityAndTrustIdentityVaultServiceStatus.values(),
                valueStr -> {
                    return(
                        new AcmeAuthorizationStatusInvalidException(valueStr));
                }));
    }

    /**
     * Same exception factory as the single-string form, applied to optional input, with the result
     * kept optional.
     */
    public static PbOptional<DigitalIdentityAndTrustIdentityVaultServiceStatus> fromStringOrFail(PbOptional<String> value)
            throws AcmeAuthorizationStatusInvalidException {
        return(
        	Enums.fromStringOrFail(
                value,
                DigitalIdentityAndTrustIdentityVaultServiceStatus.values(),
                valueStr -> {
                    return(
                        new AcmeAuthorizationStatusInvalidException(valueStr));
                }));
    }
}
