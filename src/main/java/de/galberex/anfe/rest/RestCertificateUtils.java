/*
 * Turns one uploaded byte buffer into a certificates-and-private-key result. It does this by
 * running three readers in a fixed order over the same buffer: X.509 certificates, then a PEM
 * private key, then PKCS#12 with the supplied password. Each reader traces its own failure and
 * returns instead of throwing, so all three always run. Each success sets fields on one shared
 * builder, and PKCS#12 runs last, so its certificates and key are set after any from the first two
 * readers. If no reader set anything, the connection is completed with a client error and the
 * coroutine fails. The connection is retained at construction and released in releaseImpl.
 */
package de.galberex.anfe.rest;

import de.galberex.anfe.certificate_private_key_upload.CertificatesPrivateKey;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.base.ByRef;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate.X509CertificateList;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.cry.pkcs12.CryPkcs12;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

//
// class definitions
//

/**
 * Static methods for certificate handling.
 */
public final class RestCertificateUtils {

	/**
	 * Coroutine for reading a complex certificate upload (PEM certificate, PEM
	 * private key or PKCS#12).
	 */
	public final static class ReadCertificatePrivateKeyCoroutine extends Coroutine<CertificatesPrivateKey> {

		/**
		 * Retained in the constructor and released in releaseImpl; it is the target of the client
		 * error response when nothing in the upload is recognised.
		 */
		private final WebServerConnection fixConnection;
		private final PbBuffer fixBuffer;
		/**
		 * Read only by the PKCS#12 reader; the other two readers ignore it.
		 */
		private final PbOptional<String> fixPassword;
		private final TraceStream extTrs;
		private final String extTrsOperation;

		/**
		 * Shared halt flag, checked once at the start of processImpl before any parsing.
		 */
		private final ByRef<Boolean> extHalt;

		public static ReadCertificatePrivateKeyCoroutine newInstance(final WebServerConnection connection,
				final PbBuffer buffer, final PbOptional<String> password, final TraceStream trs, final String trsOperation,
				final ByRef<Boolean> halt) {
			return new ReadCertificatePrivateKeyCoroutine(connection, buffer, password, trs, trsOperation, halt);
		}

		/**
		 * Collects whatever the readers recognised; processImpl compares its built form with the
		 * default instance to detect that no reader succeeded.
		 */
		private CertificatesPrivateKey.Builder intResultBuilder = CertificatesPrivateKey.Builder.newInstance();

		private ReadCertificatePrivateKeyCoroutine(final WebServerConnection connection, final PbBuffer buffer,
				final PbOptional<String> password, final TraceStream trs, final String trsOperation,
				final ByRef<Boolean> halt) {
			PbArguments.checkNotNull(connection, "connection");
			PbArguments.checkNotNull(buffer, "buffer");
			PbArguments.checkNotNull(password, "password");
			PbArguments.checkNotNull(trs, "trs");
			PbArguments.checkNotNull(trsOperation, "trsOperation");
			PbArguments.checkNotNull(halt, "halt");

			fixConnection = References.retain(connection);
			fixBuffer = buffer;
			fixPassword = password;
			extTrs = trs;
			extTrsOperation = trsOperation;
			extHalt = halt;
		}

		@Override
		protected void processImpl() {
			final String trsMethod = "processImpl";

			// A halted request ends here without any response being written and without touching
			// the buffer.
			if (extHalt.get()) {
				setHaltException();
				return;
			}

			// None of the readers throws on bad input; each only traces and returns, so a failure
			// here does not stop the key and PKCS#12 attempts.
			readCertificate();

			readPrivateKey();

			readPkcs12();

			// The built value equals the default instance only if no reader called a setter on the
			// builder.
			if (intResultBuilder.build().equals(CertificatesPrivateKey.getDefaultInstance())) {
				final RestRequestCompletedException e = RestRequestCompletedException
						.newInstance("Uploaded file is neither a certificate nor a key.");

				// The response is completed before the exception is set, so the
				// RestRequestCompletedException tells the caller that the client error has already
				// been sent.
				RestResponseUtils.completeWithClientError(fixConnection, extTrs, getClass(), trsMethod,
						extTrsOperation, e.getMessage());

				setException(e);
				return;
			}

			setResult(intResultBuilder.build());
		}

		@Override
		protected boolean releaseImpl() {
			// Balances the References.retain on the connection done in the constructor.
			References.cleanup(fixConnection);

			return super.releaseImpl();
		}

		/**
		 * Read certificate
		 */
		private void readCertificate() {
			final String trsMethod = "readCertificate";

			final Collection<? extends Certificate> certificates;
			try {
				// generateCertificates accepts DER or Base64 PEM input; a buffer holding a key or
				// a PKCS#12 file normally fails here and is only traced.
				final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
				certificates = certificateFactory
						.generateCertificates(new ByteArrayInputStream(fixBuffer.toByteArray()));
			} catch (final CertificateException e) {
				extTrs.appendException(getClass(), trsMethod, "Reading certificates failed.", e);
				return;
			}

			final Iterator<? extends Certificate> certificatesIterator = certificates.iterator();
			// An empty collection leaves the builder without certificates.
			if (!certificatesIterator.hasNext()) {
				extTrs.append(getClass(), trsMethod, "Reading certificates failed: Certificate collection is empty.");
				return;
			}

			final X509CertificateList.Builder x509Certificates = X509CertificateList.Builder.newInstance();

			while (certificatesIterator.hasNext()) {
				final Certificate certificate = certificatesIterator.next();

				// One non-X.509 entry abandons the whole read; the certificates collected so far
				// never reach the result builder.
				if (!(certificate instanceof X509Certificate)) {
					extTrs.appendFmt(getClass(), trsMethod,
							"Reading certificates failed: Unexpected certificate class. Class: %s",
							new Object[] { certificate.getClass().getName() });
					return;
				}
				final X509Certificate x509Certificate = (X509Certificate) certificate;

				x509Certificates.add(x509Certificate);
			}
			// The collected entries are reordered by sortAsChain before they are stored.
			x509Certificates.sortAsChain(PbOptional.empty());

			extTrs.append(getClass(), trsMethod, "Reading certificates successful.");
			intResultBuilder.setCertificates(x509Certificates.toCryX509CertificateList());
		}

		/**
		 * Read private key
		 */
		private void readPrivateKey() {
			final String trsMethod = "readPrivateKey";

			final CryPem pemChunk;
			try {
				pemChunk = CryPem.newInstanceFromBuffer(fixBuffer);
			} catch (final PbParsingException e) {
				// A parse failure is only traced, so a DER or PKCS#12 upload falls through to the
				// next reader.
				extTrs.appendException(getClass(), trsMethod, "Reading private key failed: Invalid PEM Chunk.", e);
				return;
			}

			// A chunk that parses but fails CryPkeyPrivate.isPemOk is rejected, so no key is set.
			if (!CryPkeyPrivate.isPemOk(pemChunk)) {
				extTrs.append(getClass(), trsMethod, "Reading private key failed: Invalid private key PEM chunk.");
				return;
			}

			final CryPkeyPrivate privateKey = CryPkeyPrivate.newInstance(pemChunk);

			extTrs.append(getClass(), trsMethod, "Reading private key successful.");
			intResultBuilder.setPrivateKey(privateKey);
		}

		/**
		 * Read PKCS12 file, sort certificates by chain
		 */
		private void readPkcs12() {
			final String trsMethod = "readPkcs12";

			final CryPkcs12 pkcs12;
			try {
				// The password optional is passed unchanged; any PbException is traced and leaves
				// the builder as the first two readers left it.
				pkcs12 = CertUtils.analysePkcs12(fixBuffer, fixPassword);
			} catch (final PbException e) {
				extTrs.appendException(getClass(), trsMethod, "Reading PKCS#12 file failed.", e);
				return;
			}

			// The capacity counts the main certificate plus the extra ones, for example 1 + 2 = 3
			// when the file holds two extra certificates; the main certificate is added first.
			final CryX509CertificateList.Builder certificatesBuilder = CryX509CertificateList.Builder
					.newInstance(1 + pkcs12.getCertificates().size());
			certificatesBuilder.add(pkcs12.getCertificate());
			certificatesBuilder.addAll(pkcs12.getCertificates());

			// The list is copied into an X509CertificateList builder so it can be sorted with
			// sortAsChain and converted back.
			final X509CertificateList.Builder x509Certificates = X509CertificateList.Builder
					.copyOf(certificatesBuilder);
			x509Certificates.sortAsChain(PbOptional.empty());

			final CryX509CertificateList certificates = x509Certificates.toCryX509CertificateList();

			extTrs.append(getClass(), trsMethod, "Reading PKCS#12 file successful.");
			// Sets both fields after any values from the certificate and key readers.
			intResultBuilder.setCertificates(certificates).setPrivateKey(pkcs12.getPrivateKey());
		}

	};

	//
	// private constructors
	//

	private RestCertificateUtils() {
	}

}
