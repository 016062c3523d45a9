/*
 * Exception with a fixed message, thrown by the Java-level diagnostics decode when the native
 * error code maps to WRONG_PASSWORD.
 */
package de.galberex.cry.pkcs12.jna;

import de.galberex.pb.PbException;

public class InvalidPasswordException extends PbException {
    public static InvalidPasswordException newInstance() {
        return new InvalidPasswordException();
    }

    protected InvalidPasswordException() {
        super("Invalid password");
    }
}
