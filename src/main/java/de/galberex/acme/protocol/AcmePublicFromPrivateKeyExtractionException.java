/*
 * Reports that deriving a public key from a private key failed, with a fixed message; the non-null
 * private key is kept so callers can read it back through getPrivateKey.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;

public class AcmePublicFromPrivateKeyExtractionException extends PbException {
    
    private final CryPkeyPrivate privateKey;
    
    public AcmePublicFromPrivateKeyExtractionException(final CryPkeyPrivate privateKey) {
        super("The extraction of the public key from the private key failed."); //$NON-NLS-1$
        PbArguments.checkNotNull(privateKey, "privateKey"); //$NON-NLS-1$
        this.privateKey = privateKey;
    }
    
    public CryPkeyPrivate getPrivateKey() {
        return this.privateKey;
    }
}
