/*
 * Turns raw buffers into key material: readCertificates parses one or more X.509 certificates,
 * readPrivateKey parses one PEM private key, and readPkcs12 unpacks a PKCS#12 container into
 * certificates and its private key. Both certificate paths collect into an
 * X509CertificateList.Builder, call sortAsChain and convert to a CryX509CertificateList, so
 * callers get the chain in sorted order whatever the source. Parsing failures are rethrown as
 * AnfeIpcxInvalidRequestDataException. The methods are static and share no state.
 */
package de.galberex.anfe_ipcx;

import de.galberex.cert.CryptUtils;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.crypt.certificate.X509CertificateList;
import de.galberex.cry.pkcs12.CryPkcs12;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.pb.PbParsingException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

public class AnfeIpcxX509Utils {

	// --------------------------------------------------------------------------------------------------

	/**
	 * Read certificate(s) from buffer.
	 * The returned certificates are already sorted ready for use for the ANFE-IPCX.
	 * @param buffer
	 * @return The certificate(s).
	 * @throws AnfeIpcxInvalidRequestDataException
	 */
	public static CryX509CertificateList readCertificates(
			PbBuffer buffer)
			throws PbException {

		PbArguments.checkNotNull(buffer, "buffer");

		Collection<? extends Certificate> certificates;

		try {
			CertificateFactory certificateFactory =
					CertificateFactory.getInstance("X.509");

			// The whole buffer is copied and read in one pass; generateCertificates returns every
			// certificate in the stream, so a buffer holding a chain of three certificates yields
			// three entries.
			InputStream inputStream = new ByteArrayInputStream(buffer.toByteArray());

			certificates = certificateFactory.generateCertificates(inputStream);
		}
		catch (CertificateException e) {
			// A malformed encoding is reported as invalid request data built from the
			// CertificateException.
			throw AnfeIpcxInvalidRequestDataException.newInstance(e);
		}

		Iterator<? extends Certificate> certificatesIterator = certificates.iterator();

		// Input without any certificate can come back as an empty collection instead of an
		// exception, so this check is what guarantees the returned list holds at least one
		// certificate.
		if (!certificatesIterator.hasNext()) {
			throw AnfeIpcxInvalidRequestDataException.newInstance("Reading certificates failed: Certificate collection is empty.");
		}

		X509CertificateList.Builder x509Certificates = X509CertificateList.Builder.newInstance();

		while (certificatesIterator.hasNext()) {
			Certificate certificate = certificatesIterator.next();

			// Each element is checked before the cast, so an unexpected type becomes invalid
			// request data instead of a ClassCastException.
			if (!(certificate instanceof X509Certificate)) {
				throw AnfeIpcxInvalidRequestDataException.newInstanceFmt("Reading certificates failed: Unexpected certificate class. Class: %s", certificate.getClass().getName());
			}

			X509Certificate x509Certificate = (X509Certificate) certificate;

			x509Certificates.add(x509Certificate);
		}

		// Sorting runs only after every certificate is collected, so the order inside the buffer
		// does not matter to callers.
		x509Certificates.sortAsChain(PbOptional.empty()); // Cert-Chain for the ANFE-IPCX has to sorted!

		return x509Certificates.toCryX509CertificateList();
	}

	// --------------------------------------------------------------------------------------------------

	/**
	 * Read private key from buffer.
	 * @param buffer
	 * @return The private key.
	 * @throws AnfeIpcxInvalidRequestDataException
	 */
	public static CryPkeyPrivate readPrivateKey(
			PbBuffer buffer)
			throws PbException {

		PbArguments.checkNotNull(buffer, "buffer");

		CryPem pemChunk;

		try {
			pemChunk = CryPem.newInstanceFromBuffer(buffer);
		}
		catch (PbParsingException e) {
			throw AnfeIpcxInvalidRequestDataException.newInstance(e);
		}

		// A PEM chunk that parses but is not accepted by CryPkeyPrivate.isPemOk is rejected before
		// a key object is built.
		if (!CryPkeyPrivate.isPemOk(pemChunk)) {
			throw AnfeIpcxInvalidRequestDataException.newInstance("Reading private key failed: Invalid private key PEM chunk.");
		}

		return CryPkeyPrivate.newInstance(pemChunk);
	}

	// --------------------------------------------------------------------------------------------------

	/**
	 * Analyse pkcs12.
	 * The returned certificates are already sorted ready for use for the ANFE-IPCX.
	 * @param buffer
	 * @param password
	 * @return First the certificate list and second the private key.
	 * @throws AnfeIpcxInvalidRequestDataException
	 */
	public static Pair<CryX509CertificateList, CryPkeyPrivate> readPkcs12(
			PbBuffer buffer,
			PbOptional<String> password)
			throws AnfeIpcxInvalidRequestDataException {

		PbArguments.checkNotNull(buffer, "buffer");

		CryPkcs12 pkcs12;

		try {
			// Any PbException raised while analysing the container with the optional password
			// becomes invalid request data.
			pkcs12 = CryptUtils.analysePkcs12(buffer, password);
		}
		catch (PbException e) {
			throw AnfeIpcxInvalidRequestDataException.newInstance(e);
		}

		// Capacity is one for the main certificate plus one per extra certificate; a container
		// with a main certificate and two extras gives capacity 3.
		CryX509CertificateList.Builder certificatesBuilder = CryX509CertificateList.Builder.newInstance(1 + pkcs12.getCertificates().size());
		certificatesBuilder.add(pkcs12.getCertificate());
		certificatesBuilder.addAll(pkcs12.getCertificates());

		// Copied into an X509CertificateList.Builder because that builder provides sortAsChain;
		// the sorted result is then converted back.
		X509CertificateList.Builder x509Certificates = X509CertificateList.Builder.copyOf(certificatesBuilder);

		// Sorted as chain
		x509Certificates.sortAsChain(PbOptional.empty());

		CryX509CertificateList certificates = x509Certificates.toCryX509CertificateList();

		// First element is the sorted certificate list, second the private key taken directly from
		// the container.
		return Pair.newInstance(certificates, pkcs12.getPrivateKey());
	}

	// --------------------------------------------------------------------------------------------------


}
