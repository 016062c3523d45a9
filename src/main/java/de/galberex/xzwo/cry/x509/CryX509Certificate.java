/*
 * Wraps a PEM block whose label must be CERTIFICATE and converts it to and from a JDK
 * X509Certificate and a PbStore. Every factory ends in the private constructor, which rejects any
 * other label with IllegalArgumentException, so every built instance holds a CERTIFICATE-labelled
 * PEM. Before that point, fromPem answers a wrong label with an empty optional, fromPemOrFail
 * throws DecodingException and restore throws PbRestorationException. Equality, hashing, ordering
 * and text all delegate to the wrapped PEM, and toCertificate parses the PEM data only when
 * called.
 */
package de.galberex.xzwo.cry.x509;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.base.DecodingException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStrings;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.cry.CryPemLabel;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

public final class CryX509Certificate implements Comparable<CryX509Certificate> {

    /**
     * Label that isPemOk compares against; it is also the label given to PEMs built from an
     * X509Certificate.
     */
    public static final CryPemLabel PEM_LABEL = CryPemLabel.newInstance("CERTIFICATE");

    private final CryPem pem;

    public static CryX509Certificate newInstance(CryPem pem) {
        return new CryX509Certificate(pem);
    }

    /**
     * Copies the certificate's encoded bytes into a PbBuffer under the CERTIFICATE label; a
     * CertificateEncodingException from getEncoded propagates to the caller.
     */
    @GwtIncompatible("X509Certificate")
    public static CryX509Certificate newInstance(X509Certificate certificate) throws CertificateEncodingException {
        PbArguments.checkNotNull(certificate, "certificate");
        return newInstance(CryPem.newInstance(PEM_LABEL, PbBuffer.copyOf(certificate.getEncoded())));
    }

    /**
     * An absent PEM gives an empty result, and a present PEM with another label also gives empty
     * rather than an exception.
     */
    public static PbOptional<CryX509Certificate> fromPem(PbOptional<CryPem> pem) {
        PbArguments.checkNotNull(pem, "pem");
        if (pem.isPresent()) {
            return fromPem(pem.get());
        }
        return PbOptional.<CryX509Certificate> empty();
    }

    /**
     * A null pem is rejected by the null check in isPemOk, not treated as absent.
     */
    public static PbOptional<CryX509Certificate> fromPem(CryPem pem) {
        if (isPemOk(pem)) {
            return PbOptional.of(newInstance(pem));
        }
        return PbOptional.<CryX509Certificate> empty();
    }

    public static CryX509Certificate fromPemOrFail(CryPem pem) throws DecodingException {
        PbArguments.checkNotNull(pem, "pem");
        if (isPemOk(pem) == false) {
            throw DecodingException.newInstance(PbStrings.format("PEM label is invalid. Label: %s", pem.getLabel()));
        }
        return newInstance(pem);
    }

    /**
     * The label is checked after the PEM is restored, so a stored block with another label fails
     * as a restoration error rather than as the constructor's IllegalArgumentException.
     */
    public static CryX509Certificate restore(PbStore store) throws PbRestorationException {
        CryPem pem = CryPem.restore(store);
        if (isPemOk(pem) == false) {
            throw PbRestorationException.newInstance("Invalid PEM label: " + pem.getLabel());
        }
        return newInstance(pem);
    }

    public static boolean isPemOk(CryPem pem) {
        PbArguments.checkNotNull(pem, "pem");
        return PEM_LABEL.equals(pem.getLabel());
    }

    /**
     * Checks the label again even on paths that already checked it, so no instance with another
     * label can be created.
     */
    private CryX509Certificate(CryPem pem) {
        checkPemOk(pem);
        this.pem = pem;
    }

    private void checkPemOk(CryPem pem) {
        PbArguments.checkNotNull(pem, "pem");
        if (isPemOk(pem) == false) {
            throw new IllegalArgumentException("Invalid PEM label: " + pem.getLabel());
        }
    }

    public CryPem getPem() {
        return pem;
    }

    @GwtIncompatible("X509Certificate")
    public X509Certificate toCertificate() throws CryInvalidX509CertificateException {
        // The raw PEM data bytes go to a fresh X.509 CertificateFactory, and any parse failure is
        // wrapped in CryInvalidX509CertificateException.
        byte[] content = pem.getData().toByteArray();
        Collection<? extends Certificate> certificates = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            certificates = certificateFactory.generateCertificates(new ByteArrayInputStream(content));
        } catch (CertificateException e) {
            throw new CryInvalidX509CertificateException(e);
        }
        // Exactly one certificate must be parsed, so a result of zero and a result of two or more
        // both throw here.
        if (certificates.size() != 1) {
            throw new CryInvalidX509CertificateException("More than one certificate found: " + certificates.size());
        }
        // The cast holds because an X.509 factory produces X509Certificate objects.
        return (X509Certificate) certificates.iterator().next();
    }

    public PbStore store() {
        return pem.store();
    }

    /**
     * Equal PEMs give equal hashes, which keeps hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        return pem.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj instanceof CryX509Certificate) == false) {
            return false;
        }
        CryX509Certificate other = (CryX509Certificate) obj;
        if (pem.equals(other.pem) == false) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return pem.toString();
    }

    /**
     * Sort order follows CryPem.compareTo; a null other throws NullPointerException when its pem
     * field is read.
     */
    @Override
    public int compareTo(CryX509Certificate other) {
        return pem.compareTo(other.pem);
    }

}
