package de.galberex.anfe.certificate_server;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;

import de.galberex.crypt.auth.X500Name;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cry.x509.CryX509Certificate;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The certificates of the certificate authorities the frontend knows: the trusted certificates of
 * the Java runtime. They are read once, when the class is first used. The database answers which
 * known certificate issued a given certificate, so certificate chains can be built from it.
 */
public final class CertificateServerDb {

	/**
	 * Records stay in the order the trust managers report them, and getIssuer returns the first
	 * subject match in that order.
	 */
	private static final ImmutableList<CertificateInfo> RECORDS = loadRecords();

	/**
	 * Returns every known certificate with its unpacked data.
	 */
	public static ImmutableCollection<CertificateInfo> getRecords() {
		return RECORDS;
	}

	/**
	 * Returns the record of the given certificate, if it is a known one.
	 */
	public static PbOptional<CertificateInfo> getInfo(final CryX509Certificate certificate) {
		PbArguments.checkNotNull(certificate, "certificate");

		// A linear scan using CryX509Certificate.equals; a certificate that is not in the trust
		// store gives an empty result.
		for (final CertificateInfo record : RECORDS) {
			if (record.getCertificate().equals(certificate)) {
				return PbOptional.of(record);
			}
		}
		return PbOptional.empty();
	}

	/**
	 * Returns the known certificate whose subject is the issuer of the given certificate. A
	 * self-signed certificate is its own issuer, so a chain built from this ends when the issuer
	 * found is the certificate itself.
	 */
	public static PbOptional<CryX509Certificate> getIssuer(final CryX509Certificate certificate) {
		PbArguments.checkNotNull(certificate, "certificate");

		final PbOptional<CertificateInfo> known = getInfo(certificate);
		final CertificateInfo info;
		try {
			// A known certificate reuses its unpacked record; any other certificate is unpacked
			// again on every call.
			info = known.isPresent() ? known.get() : CertificateInfo.newUnpackedInstance(certificate);
		} catch (final RuntimeException e) {
			// A certificate that cannot be unpacked has no known issuer.
			return PbOptional.empty();
		}
		if (!info.getCertificateData().isPresent()) {
			return PbOptional.empty();
		}

		final X500Name issuer = info.getCertificateData().get().getIssuer();
		for (final CertificateInfo record : RECORDS) {
			// Records without unpacked data are skipped. Only the subject is compared with the
			// issuer name; keys and signatures are not checked here.
			if (record.getCertificateData().isPresent() && record.getCertificateData().get().getSubject().equals(issuer)) {
				return PbOptional.of(record.getCertificate());
			}
		}
		return PbOptional.empty();
	}

	/**
	 * Certificates the runtime cannot provide or that cannot be unpacked are left out.
	 */
	private static ImmutableList<CertificateInfo> loadRecords() {
		final ImmutableList.Builder<CertificateInfo> builder = ImmutableList.builder();
		// An exception part way through the loop keeps the certificates already added to the
		// builder.
		try {
			final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the runtime's default trust store.
			factory.init((KeyStore) null);
			for (final TrustManager trustManager : factory.getTrustManagers()) {
				if (!(trustManager instanceof X509TrustManager)) {
					continue;
				}
				for (final X509Certificate certificate : ((X509TrustManager) trustManager).getAcceptedIssuers()) {
					try {
						builder.add(CertificateInfo.newUnpackedInstance(CryX509Certificate.newInstance(certificate)));
					} catch (final Exception e) {
						// skip this certificate
					}
				}
			}
		} catch (final Exception e) {
			// No trust store available: the database stays empty.
		}
		return builder.build();
	}

	private CertificateServerDb() {
	}
}
