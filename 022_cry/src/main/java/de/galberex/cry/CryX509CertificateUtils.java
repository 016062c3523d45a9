/*
 * Static helpers that convert CryX509Certificate values into platform X509Certificate objects and
 * pass them to CertificateUtils for signature checks, subject names and fingerprints. verify
 * reports a conversion failure as false, while the other methods let
 * CryInvalidX509CertificateException reach the caller.
 */
package de.galberex.cry;

import de.galberex.cry.certificate.CertificateUtils;
import de.galberex.cry.x509.CryInvalidX509CertificateException;
import de.galberex.cry.x509.CryX509Certificate;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

public final class CryX509CertificateUtils {
    // ----------------------------------------------------------
    // Utility class
    // ----------------------------------------------------------
    private CryX509CertificateUtils() {
        // Utility class
    }

    // ----------------------------------------------------------
    // Static methods
    // ----------------------------------------------------------

    public static boolean verify(final CryX509Certificate target, final CryX509Certificate issuer) {
        PbArguments.checkNotNull(target, "target");
        PbArguments.checkNotNull(issuer, "issuer");

        // If either conversion fails, the method returns false instead of throwing, so callers
        // cannot tell an unparsable certificate from a signature mismatch.
        final X509Certificate x509Target;
        try {
            x509Target = target.toCertificate();
        } catch (final CryInvalidX509CertificateException e) {
            return false;
        }

        final X509Certificate x509Issuer;
        try {
            x509Issuer = issuer.toCertificate();
        } catch (final CryInvalidX509CertificateException e) {
            return false;
        }

        // This line is reached only after both conversions have succeeded.
        return CertificateUtils.verify(x509Target, x509Issuer);
    }

    public static String getSubject(final CryX509Certificate certificate) throws CryInvalidX509CertificateException {
        PbArguments.checkNotNull(certificate, "certificate");
        final X509Certificate x509Certificate = certificate.toCertificate();
        final String subject = CertificateUtils.getSubject(x509Certificate);
        return subject;
    }

    public static PbBuffer toFingerprintBuffer(final CryX509Certificate certificate) //
            throws CertificateEncodingException, CryInvalidX509CertificateException {
        PbArguments.checkNotNull(certificate, "certificate");

        // Both the conversion exception and the encoding exception from CertificateUtils
        // propagate. The fingerprint bytes are then wrapped in a PbBuffer.
        final byte[] bytes = CertificateUtils.toFingerprint(certificate.toCertificate());
        return PbBuffer.copyOf(bytes);
    }

    public static String toFingerprintString(final CryX509Certificate certificate) //
            throws CertificateEncodingException, CryInvalidX509CertificateException {
        PbArguments.checkNotNull(certificate, "certificate");

        // Same conversion as toFingerprintBuffer, but CertificateUtils supplies the text form
        // directly.
        return CertificateUtils.toFingerprintString(certificate.toCertificate());
    }
}
