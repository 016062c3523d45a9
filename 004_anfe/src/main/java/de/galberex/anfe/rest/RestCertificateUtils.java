/*
 * Reads an uploaded buffer three ways, in a fixed order: as X.509 certificates through the JDK
 * CertificateFactory, as a PEM private key, and as a PKCS#12 file opened with an optional
 * password. Each reader that succeeds writes into one shared result builder, and a failing reader
 * only traces why. If no reader set anything, the coroutine answers the request with a client
 * error and ends with an exception. The halt flag is checked once, before any reading. The
 * connection is retained in the constructor and released again in releaseImpl.
 */
package de.galberex.anfe.rest;

import de.galberex.anfe.certificate_private_key_upload.CertificatesPrivateKey;
import de.galberex.crypt.CryptUtils;
import de.galberex.crypt.certificate.X509CertificateList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbByRef;
import de.galberex.pb.PbCoroutine;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.pkcs12.CryPkcs12;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

public final class RestCertificateUtils {

	/*
	 * Tries to read an uploaded buffer as certificates, as a PEM private key and as a PKCS#12 file.
	 */
	public static final class ReadCertificatePrivateKeyCoroutine extends PbCoroutine<CertificatesPrivateKey> {

		/**
		 * Every argument must be non-null. Only the connection gets an extra reference; the other
		 * arguments stay owned by the caller.
		 */
		public static ReadCertificatePrivateKeyCoroutine newInstance(
				final WebServerConnection connection,
				final PbBuffer buffer,
				final PbOptional<String> password,
				final TraceStream trs,
				final String trsOperation,
				final PbByRef<Boolean> halt
		) {
			return new ReadCertificatePrivateKeyCoroutine(connection, buffer, password, trs, trsOperation, halt);
		}


		/**
		 * Shared by the three readers, and each successful reader sets fields on it. A build that
		 * still equals the default instance means no reader succeeded.
		 */
		private CertificatesPrivateKey.Builder intResultBuilder = CertificatesPrivateKey.Builder.newInstance();

		private final WebServerConnection fixConnection;
		private final PbBuffer fixBuffer;
		private final PbOptional<String> fixPassword;
		private final TraceStream extTrs;
		private final String extTrsOperation;
		private final PbByRef<Boolean> extHalt;


		private ReadCertificatePrivateKeyCoroutine(
				final WebServerConnection connection,
				final PbBuffer buffer,
				final PbOptional<String> password,
				final TraceStream trs,
				final String trsOperation,
				final PbByRef<Boolean> halt
		) {
			PbArguments.checkNotNull(connection, "connection");
			PbArguments.checkNotNull(buffer, "buffer");
			PbArguments.checkNotNull(password, "password");
			PbArguments.checkNotNull(trs, "trs");
			PbArguments.checkNotNull(trsOperation, "trsOperation");
			PbArguments.checkNotNull(halt, "halt");

			// The retained reference keeps the connection usable for the error response until
			// releaseImpl cleans it up.
			this.fixConnection = (WebServerConnection) PbRcReferences.retain(connection);
			this.fixBuffer = buffer;
			this.fixPassword = password;
			this.extTrs = trs;
			this.extTrsOperation = trsOperation;
			this.extHalt = halt;

		}

		@Override
		protected void processImpl() {
			final String trsMethod = "processImpl";

			// Halt is only looked at here, so once reading has started it runs to the end.
			if (extHalt.get()) {
				setHaltException();
				return;
			}

			// Order matters: readPkcs12 runs last, so if it succeeds its certificates and key
			// replace anything set by the two readers before it.
			readCertificate();
			readPrivateKey();
			readPkcs12();

			// Nothing was set, for example for a plain text file. The client error response is
			// sent first, then the exception is set instead of a result.
			if (intResultBuilder.build().equals(CertificatesPrivateKey.getDefaultInstance())) {
				final RestRequestCompletedException e = RestRequestCompletedException.newInstance("Uploaded file is neither a certificate nor a key.");
				RestResponseUtils.completeWithClientError(fixConnection, extTrs, getClass(),
						trsMethod, extTrsOperation, e.getMessage());
				setException(e);
				return;
			}

			setResult(intResultBuilder.build());

		}

		@Override
		protected boolean releaseImpl() {
			// Gives back the connection reference taken in the constructor.
			PbRcReferences.cleanup(fixConnection);
			return super.releaseImpl();
		}

		private void readCertificate() {
			final String trsMethod = "readCertificate";

			final Collection<? extends Certificate> certificates;
			try {
				final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
				// One buffer may hold several certificates, for example a PEM bundle, and all of
				// them are collected.
				certificates = certificateFactory.generateCertificates(new ByteArrayInputStream(fixBuffer.toByteArray()));
			} catch (final CertificateException e) {
				extTrs.appendException(getClass(), trsMethod,
						"Reading certificates failed.", e);
				return;
			}

			final Iterator<? extends Certificate> certificatesIterator = certificates.iterator();
			// An empty collection counts as failure, and the builder keeps its previous state.
			if (!certificatesIterator.hasNext()) {
				extTrs.append(getClass(), trsMethod,
						"Reading certificates failed: Certificate collection is empty.");
				return;
			}

			final X509CertificateList.Builder x509Certificates = X509CertificateList.Builder.newInstance();
			while (certificatesIterator.hasNext()) {
				final Certificate certificate = certificatesIterator.next();
				// A single non-X.509 entry drops the whole read, including X.509 entries seen
				// before it.
				if (!(certificate instanceof X509Certificate)) {
					extTrs.appendFmt(getClass(), trsMethod,
							"Reading certificates failed: Unexpected certificate class. Class: %s", certificate.getClass().getName());
					return;
				}

				final X509Certificate x509Certificate = (X509Certificate) certificate;
				x509Certificates.add(x509Certificate);
			}
			// Orders the list as a chain without a given anchor.
			x509Certificates.sortAsChain(PbOptional.empty());

			extTrs.append(getClass(), trsMethod,
					"Reading certificates successful.");

			intResultBuilder.setCertificates(x509Certificates.toCryX509CertificateList());

		}

		private void readPrivateKey() {
			final String trsMethod = "readPrivateKey";

			final CryPem pemChunk;
			try {
				pemChunk = CryPem.newInstanceFromBuffer(fixBuffer);
			} catch (final PbParsingException e) {
				extTrs.appendException(getClass(), trsMethod,
						"Reading private key failed: Invalid PEM Chunk.", e);
				return;
			}

			// A PEM chunk that parses but is not a private key, such as a certificate PEM, stops
			// here, so a certificate upload never sets a key.
			if (!CryPkeyPrivate.isPemOk(pemChunk)) {
				extTrs.append(getClass(), trsMethod,
						"Reading private key failed: Invalid private key PEM chunk.");
				return;
			}

			final CryPkeyPrivate privateKey = CryPkeyPrivate.newInstance(pemChunk);

			extTrs.append(getClass(), trsMethod,
					"Reading private key successful.");

			intResultBuilder.setPrivateKey(privateKey);

		}

		private void readPkcs12() {
			final String trsMethod = "readPkcs12";

			final CryPkcs12 pkcs12;
			try {

				// The password may be empty. Any PbException, such as one from a wrong password or
				// a non-PKCS#12 buffer, is traced only.
				pkcs12 = CryptUtils.analysePkcs12(fixBuffer, fixPassword);

			} catch (final PbException e) {
				extTrs.appendException(getClass(), trsMethod,
						"Reading PKCS#12 file failed.", e);
				return;
			}

			// Capacity is the main certificate plus the extra ones, so one leaf with two CA
			// certificates gives 3.
			final CryX509CertificateList.Builder certificatesBuilder = CryX509CertificateList.Builder.newInstance(1 + pkcs12.getCertificates().size());
			certificatesBuilder.add(pkcs12.getCertificate());
			certificatesBuilder.addAll(pkcs12.getCertificates());

			// Copied into an X509CertificateList builder for chain sorting, then converted back.
			final X509CertificateList.Builder x509Certificates = X509CertificateList.Builder.copyOf(certificatesBuilder);
			x509Certificates.sortAsChain(PbOptional.empty());

			final CryX509CertificateList certificates = x509Certificates.toCryX509CertificateList();

			extTrs.append(getClass(), trsMethod,
					"Reading PKCS#12 file successful.");

			// Overwrites both the certificates and the key from earlier readers.
			intResultBuilder
					.setCertificates(certificates)
					.setPrivateKey(pkcs12.getPrivateKey());

		}

	}

	private RestCertificateUtils() {
	}

}
