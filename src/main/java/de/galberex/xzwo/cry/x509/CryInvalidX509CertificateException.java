/*
 * Checked exception raised when stored certificate bytes cannot be turned into exactly one X.509
 * certificate, as in CryX509Certificate.toCertificate.
 */
package de.galberex.xzwo.cry.x509;

public class CryInvalidX509CertificateException extends Exception {

    public CryInvalidX509CertificateException() {
        super();
    }

    public CryInvalidX509CertificateException(String message, Throwable cause) {
        super(message, cause);
    }

    public CryInvalidX509CertificateException(String message) {
        super(message);
    }

    public CryInvalidX509CertificateException(Throwable cause) {
        super(cause);
    }

}
