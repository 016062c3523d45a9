/*
 * Signals an ACME protocol error with a message that must not be null.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;

public class AcmeProtocolException extends PbException {
    
    public AcmeProtocolException(final String message) {
        super(PbArguments.checkNotNull(message, "message")); //$NON-NLS-1$
    }
}
