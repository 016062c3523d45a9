package de.galberex.crypt.xzwo_additions.cry;

import de.galberex.crypt.certificate.CertificateUtils;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.xzwo.cry.x509.CryInvalidX509CertificateException;
import de.galberex.xzwo.cry.x509.CryX509Certificate;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Utility functions for {@link CryX509Certificate}s.
 * 
 */
@SuppressWarnings("checkstyle:IllegalCatch")
public final class CryX509CertificateUtils {

  /**
   * Tries to verify if the given {@link CryX509Certificate} <code>target</code> was issued by the given {@link CryX509Certificate} <code>issuer</code>.
   *
   * @param target <code>target</code> certificate to verify.
   * @param issuer   The potential {@link CryX509Certificate} that issued <code>target</code>.
   * @return <code>true</code> if the verification was successful. Otherwise <code>false</code>.
   * @throws NullPointerException If <code>target</code> or <code>issuer</code> is <code>null</code>.
   */
  public static boolean verify(CryX509Certificate target, CryX509Certificate issuer) { // NOPMD
    // Null arguments still throw; only certificates that cannot be converted yield false.
    PbArguments.checkNotNull(target, "target");
    PbArguments.checkNotNull(issuer, "issuer");
    X509Certificate x509Target;
    try {
      // Conversion failures are turned into false so callers can treat a malformed certificate
      // like a failed signature check, without handling an exception.
      x509Target = target.toCertificate();
    } catch (CryInvalidX509CertificateException e) {
      return false; // return invalid instead of error
    }
    X509Certificate x509Issuer;
    try {
      x509Issuer = issuer.toCertificate();
    } catch (CryInvalidX509CertificateException e) {
      return false; // return invalid instead of error
    }
    // Only reached when both certificates converted; the result is whatever
    // CertificateUtils.verify reports for this pair.
    return CertificateUtils.verify(x509Target, x509Issuer);
  }

  /**
   * Returns the subject of a {@link CryX509Certificate}.
   * 
   * @param certificate
   *          The {@link CryX509Certificate}. Must not be <code>null</code>.
   * @return The subject.
   * @throws CryInvalidX509CertificateException
   *           Because the {@link CryX509Certificate} is not valid.
   */
  public static String getSubject(CryX509Certificate certificate) throws CryInvalidX509CertificateException {
    PbArguments.checkNotNull(certificate, "certificate");
    // Unlike verify(), a certificate that cannot be converted makes this method throw
    // CryInvalidX509CertificateException instead of returning a fallback value.
    return CertificateUtils.getSubject(certificate.toCertificate());
  }

  /**
   * Returns the fingerprint of a {@link CryX509Certificate}.
   * 
   * @param certificate
   *          The {@link CryX509Certificate}. Must not be <code>null</code>.
   * @return The fingerprint.
   * @throws CertificateEncodingException
   *           In case of certificate encoding errors.
   * @throws CryInvalidX509CertificateException
   *           Because the {@link CryX509Certificate} is not valid.
   */
  public static PbBuffer toFingerprintBuffer(CryX509Certificate certificate)
      throws CertificateEncodingException, CryInvalidX509CertificateException {
    PbArguments.checkNotNull(certificate, "certificate");
    // The fingerprint bytes are wrapped with copyOf, so the returned buffer holds its own copy.
    return PbBuffer.copyOf(CertificateUtils.toFingerprint(certificate.toCertificate()));
  }

  /**
   * Returns the fingerprint of a {@link CryX509Certificate} as a string.
   * 
   * @param certificate
   *          The {@link CryX509Certificate}. Must not be <code>null</code>.
   * @return The fingerprint string.
   * @throws CertificateEncodingException
   *           In case of certificate encoding errors.
   * @throws CryInvalidX509CertificateException
   *           Because the {@link CryX509Certificate} is not valid.
   */
  @SuppressWarnings("checkstyle:RedundantModifier")
  public static String toFingerprintString(CryX509Certificate certificate)
      throws CertificateEncodingException, CryInvalidX509CertificateException {
    PbArguments.checkNotNull(certificate, "certificate");
    return CertificateUtils.toFingerprintString(certificate.toCertificate());
  }

  /**
   * Static utility class; not meant to be instantiated.
   */
  private CryX509CertificateUtils() {}

}
