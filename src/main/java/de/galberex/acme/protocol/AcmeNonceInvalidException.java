/*
 * Checked conversion failure for a nonce string that fails validation, keeping the rejected text
 * for callers via getNonce.
 */
package de.galberex.acme.protocol;

public class AcmeNonceInvalidException extends de.galberex.pb.PbConversionException {

    private final String nonce;


    public AcmeNonceInvalidException(final String nonce) {
        super(de.galberex.pb.PbStrings.format("The nonce is invalid. Nonce: %s", de.galberex.pb.PbArguments.checkNotNull(nonce, "nonce")));

        this.nonce = nonce;
    }


    public String getNonce() {
        return this.nonce;
    }
}
