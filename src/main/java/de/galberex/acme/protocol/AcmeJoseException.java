/*
 * Wraps a jose4j JoseException as the cause of a PbException. getJoseException casts that cause
 * back, and the cast holds because the only constructor sets it.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbException;

import org.jose4j.lang.JoseException;

public class AcmeJoseException extends PbException {

    // Constructors

    public AcmeJoseException(JoseException joseException) {
        super("A javascript object signing and encryption (JOSE) exception was thrown.", joseException);
    }



    public JoseException getJoseException() {
        return (JoseException) getCause();
    }
}
