package de.galberex.crypt.certificate;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDatatypeConverter;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Utility methods for certificates.
 */
public final class CertificateUtils {

	/**
	 * Verifies the given target by the specified issuer certificate.
	 *
	 * @param target
	 *            the X.509 certificate to verify
	 * @param issuer
	 *            the X.509 certificate of the issuer to verify by
	 *
	 * @return {@code true} if verification was successful, {@code false}
	 *         otherwise
	 * @throws NullPointerException
	 *             if {@code target} or {@code issuer} is {@code null}
	 */
	public static boolean verify(
		X509Certificate target,
		X509Certificate issuer) {
		PbArguments.checkNotNull(target, "target");
		PbArguments.checkNotNull(issuer, "issuer");

		// Compare names first, so a certificate from another issuer is rejected without a
		// signature check.
		if (!target.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
			return false;
		}

		// Every verification failure is reported as false, so callers cannot tell a bad signature
		// from a missing provider or algorithm.
		try {
			target.verify(issuer.getPublicKey());
			return true;
		} catch (InvalidKeyException exc) {
			return false;
		} catch (CertificateException exc) {
			return false;
		} catch (NoSuchAlgorithmException exc) {
			return false;
		} catch (NoSuchProviderException exc) {
			return false;
		} catch (SignatureException exc) {
			return false;
		}
	}

	/**
	 * Retrieves the subject of the given certificate.
	 *
	 * @param certificate
	 *            the certificate whose subject shall be retrieved
	 *
	 * @return the subject of the given certificate
	 * @throws NullPointerException
	 *             if {@code certificate} is {@code null}
	 */
	public static String getSubject(X509Certificate certificate) {
		PbArguments.checkNotNull(certificate, "certificate");

		return certificate.getSubjectX500Principal().getName();
	}

	/**
	 * Retrieves the fingerprint of given certificate.
	 *
	 * @param certificate
	 *            the X.509 certificate whose fingerprint has to be computed
	 *
	 * @return the fingerprint of the certificate
	 * @throws CertificateEncodingException
	 *             if certificate encoding failed
	 * @throws NullPointerException
	 *             if {@code certificate} is {@code null}
	 */
	public static byte[] toFingerprint(X509Certificate certificate)
		throws CertificateEncodingException {
		PbArguments.checkNotNull(certificate, "certificate");

		MessageDigest md;

		try {
			// Every Java platform must support SHA-1, so a missing algorithm is treated as
			// impossible. The digest is 20 bytes long.
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException exc) {
			throw new AssertionError(exc);
		}

		// The fingerprint is taken over the full DER encoding of the certificate, including its
		// signature.
		byte[] der = certificate.getEncoded();
		md.update(der);

		return md.digest();
	}

	public static PbBuffer toFingerprintBuffer(X509Certificate certificate)
		throws CertificateEncodingException {
		return PbBuffer.copyOf(toFingerprint(certificate));
	}

	/**
	 * Retrieves the fingerprint of given certificate in hex form, if
	 * possible.
	 *
	 * @param certificate
	 *            the X.509 certificate whose fingerprint has to be computed
	 *
	 * @return the hex form of the fingerprint of the certificate
	 * @throws CertificateEncodingException
	 *             if certificate encoding failed
	 * @throws NullPointerException
	 *             if {@code certificate} is {@code null}
	 */
	public static String toFingerprintString(X509Certificate certificate)
		throws CertificateEncodingException {
		String digestHex = PbDatatypeConverter.printHexBinary(
			toFingerprint(certificate));

		// Lower case gives one text form for each fingerprint; 20 bytes become 40 hex characters.
		return digestHex.toLowerCase();
	}

	public static String toFingerprintString(PbBuffer fingerprint) {
		PbArguments.checkNotNull(fingerprint, "fingerprint");

		String digestHex = PbDatatypeConverter.printHexBinary(
			fingerprint.toByteArray());

		// Same lower-case hex form as the certificate overload, so the two kinds of string can be
		// compared directly.
		return digestHex.toLowerCase();
	}

	private CertificateUtils() { /* nop */ }

}
