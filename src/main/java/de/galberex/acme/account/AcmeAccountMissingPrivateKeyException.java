/*
 * Signals that an ACME account has no private key; it keeps the account identifier and includes it
 * in the formatted message.
 */
package de.galberex.acme.account;

import de.galberex.pb.PbStrings;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;

public class AcmeAccountMissingPrivateKeyException extends PbException {

    private final PbIdentifier identifier;

    public AcmeAccountMissingPrivateKeyException(PbIdentifier identifier) {
        super(PbStrings.format("The ACME account private key is missing. Identifier: %s", identifier));
        this.identifier = identifier;
    }

    public PbIdentifier getIdentifier() {
        return identifier;
    }
}
