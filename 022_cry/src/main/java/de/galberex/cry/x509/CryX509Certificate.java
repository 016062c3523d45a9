package de.galberex.cry.x509;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.cry.CryPem;
import de.galberex.cry.CryPemLabel;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecodingException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStrings;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import lombok.Getter;

/**
 * Wrapper class for {@link X509Certificate}.
 * <p>
 * Compared to {@link X509Certificate} this class implements {@link Comparable} to sort certificates.
 */
public final class CryX509Certificate
		implements Comparable<CryX509Certificate> {

	/**
	 * PEM label for certificates.
	 */
	public static final CryPemLabel PEM_LABEL = CryPemLabel.newInstance("CERTIFICATE");

	/**
	 * Creates a new instance of {@link CryX509Certificate}.
	 * <p>
	 * The given {@link CryPem} object must contain the PEM label {@link #PEM_LABEL}.
	 */
	public static CryX509Certificate newInstance(CryPem pem) {
		return new CryX509Certificate(pem);
	}

	/**
	 * Creates a new instance of {@link CryX509Certificate}.
	 */
	@GwtIncompatible(value = "X509Certificate")
	public static CryX509Certificate newInstance(X509Certificate certificate)
			throws CertificateEncodingException {

		PbArguments.checkNotNull(certificate, "certificate");

		// The DER bytes are copied into a CERTIFICATE-labelled PEM, so the result always passes
		// the label check.
		return newInstance(CryPem.newInstance(PEM_LABEL, PbBuffer.copyOf(certificate.getEncoded())));
	}

	/**
	 * Tries to create a new instance of {@link CryX509Certificate} from the given {@link CryPem}.
	 * <p>
	 * The PEM label must be {@link #PEM_LABEL} to convert a {@link CryPem} to a {@link CryX509Certificate}.
	 *
	 * @return An empty {@link PbOptional} if {@link CryPem} is not OK (wrong label).
	 */
	public static PbOptional<CryX509Certificate> fromPem(PbOptional<CryPem> pem) {
		PbArguments.checkNotNull(pem, "pem");

		if (pem.isPresent()) {
			return fromPem(pem.get());
		} else {
			return PbOptional.empty();
		}
	}

	/**
	 * Tries to create a new instance of {@link CryX509Certificate} from the given {@link CryPem}.
	 * <p>
	 * The PEM label must be {@link #PEM_LABEL} to convert a {@link CryPem} to a {@link CryX509Certificate}.
	 *
	 * @return An empty {@link PbOptional} if {@link CryPem} is not OK (wrong label).
	 */
	public static PbOptional<CryX509Certificate> fromPem(CryPem pem) {
		if (isPemOk(pem)) {
			// The label is tested before construction so a wrong label yields empty instead of the
			// constructor's IllegalArgumentException.
			return PbOptional.of(newInstance(pem));
		} else {
			return PbOptional.empty();
		}
	}

	/**
	 * Tries to create a new instance of {@link CryX509Certificate} from the given {@link CryPem}.
	 * <p>
	 * The PEM label must be {@link #PEM_LABEL} to convert a {@link CryPem} to a {@link CryX509Certificate}.
	 *
	 * @throws PbDecodingException Thrown if {@link CryPem} is not OK (wrong label).
	 */
	public static CryX509Certificate fromPemOrFail(CryPem pem)
			throws PbDecodingException {

		PbArguments.checkNotNull(pem, "pem");

		if (!isPemOk(pem)) {
			throw PbDecodingException.newInstance(PbStrings.format("PEM label is invalid. Label: %s",
					new Object[]{pem.getLabel()}));
		}

		return newInstance(pem);
	}

	public static CryX509Certificate restore(PbStore store)
			throws PbRestorationException {

		// we expect no address here
		final CryPem pem = CryPem.restore(store);

		// Only the label is checked on restore; the certificate bytes are not parsed until
		// toCertificate.
		if (!isPemOk(pem)) {
			throw PbRestorationException.newInstance("Invalid PEM label: " + pem.getLabel());
		}

		return newInstance(pem);
	}

	public static boolean isPemOk(CryPem pem) {
		PbArguments.checkNotNull(pem, "pem");

		return PEM_LABEL.equals(pem.getLabel());
	}

	@Getter
	private final CryPem pem;

	private CryX509Certificate(CryPem pem) {
		// Every instance carries the CERTIFICATE label; the public factories rely on this check
		// rather than repeating it.
		checkPemOk(pem);

		this.pem = pem;
	}

	private void checkPemOk(CryPem pem) {
		PbArguments.checkNotNull(pem, "pem");

		if (!isPemOk(pem)) {
			throw new IllegalArgumentException(
					"Invalid PEM label: " + pem.getLabel());
		}
	}

	@GwtIncompatible(value = "X509Certificate")
	public X509Certificate toCertificate()
			throws CryInvalidX509CertificateException {

		final byte[] content = pem.getData().toByteArray();

		final Collection<? extends Certificate> certificates;
		try {
			// generateCertificates accepts several certificates in one input, so the count is
			// checked below; a parse failure becomes CryInvalidX509CertificateException.
			final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

			certificates = certificateFactory.generateCertificates(new ByteArrayInputStream(content));
		} catch (final CertificateException exception) {
			throw new CryInvalidX509CertificateException(exception);
		}

		// Zero parsed certificates also ends here, with a message reporting a count of 0.
		if (certificates.size() != 1) {
			throw new CryInvalidX509CertificateException("More than one certificate found: " + certificates.size());
		}

		return (X509Certificate) certificates.iterator().next();
	}

	public PbStore store() {
		return pem.store();
	}

	@Override
	public int hashCode() {
		// Equality, hashing and ordering all come from the PEM, so two certificates differ exactly
		// when their label or data differ.
		return pem.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof CryX509Certificate))
			return false;
		CryX509Certificate other = (CryX509Certificate) obj;

		if (!pem.equals(other.pem)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return pem.toString();
	}

	@Override
	public int compareTo(CryX509Certificate that) {
		return this.pem.compareTo(that.pem);
	}
}
