/*
 * Exception with a fixed message, thrown by the Java-level diagnostics decode when the native
 * error code maps to ENCRYPTION_METHOD_UNSUPPORTED.
 */
package de.galberex.cry.pkcs12.jna;

import de.galberex.pb.PbException;

public class EncryptionMethodNotSupportedException extends PbException {
    public static EncryptionMethodNotSupportedException newInstance() {
        return new EncryptionMethodNotSupportedException();
    }

    protected EncryptionMethodNotSupportedException() {
        super("Encryption method not supported");
    }
}
