package de.galberex.cry.x509;

/**
 * Exception class that is thrown if a given value does not represent a {@link java.security.cert.X509Certificate}.
 */
public class CryInvalidX509CertificateException
		extends Exception {

	/**
	 * Carries neither message nor cause.
	 */
	public CryInvalidX509CertificateException() {
		;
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
