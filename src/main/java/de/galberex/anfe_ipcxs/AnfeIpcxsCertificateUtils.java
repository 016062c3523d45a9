/*
 * Reads a certificate chain and a private key from one byte buffer by trying three formats in turn
 * on the same bytes: X.509 certificates through the standard certificate factory, a PEM private
 * key chunk, and a PKCS#12 container opened with the optional password. Every attempt writes into
 * one shared result builder. A later success replaces the certificates or key set earlier, and
 * each failure overwrites the stored exception with its own.
 */
package de.galberex.anfe_ipcxs;

import de.galberex.cert.CryptUtils;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.crypt.certificate.X509CertificateList;
import de.galberex.cry.pkcs12.CryPkcs12;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * AnFe IPCXS certificate utilities.
 */
public class AnfeIpcxsCertificateUtils {

    /**
     * All three steps run whatever the earlier ones returned. The result can therefore hold
     * certificates or a key and an exception at the same time, and that exception is the one from
     * the last step that failed.
     */
    public static @Nonnull AnfeIpcxsReadCertificateAndPrivateKeyResult readCertificateAndPrivateKey(@Nonnull PbBuffer buffer, @Nonnull PbOptional<String> password) {
        final AnfeIpcxsReadCertificateAndPrivateKeyResult.Builder resultBuilder = AnfeIpcxsReadCertificateAndPrivateKeyResult.Builder.newInstance();

        try {
            final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // The whole buffer goes to the factory, which can return several certificates from one
            // input; for example, a PEM text holding a leaf and two intermediates yields three.
            final Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(new ByteArrayInputStream(buffer.toByteArray()));

            final Iterator<? extends Certificate> certificatesIterator = certificates.iterator();
            if (certificatesIterator.hasNext()) {
                final X509CertificateList.Builder x509Certificates = X509CertificateList.Builder.newInstance();

                do {
                    final Certificate certificate = certificatesIterator.next();
                    if (!(certificate instanceof X509Certificate)) {
                        resultBuilder.setException(PbException.newInstanceFmt("Reading certificates failed: Unexpected certificate class. Class: %s",
                                certificate.getClass().getName()));
                    }

                    final X509Certificate x509Certificate = (X509Certificate) certificate;
                    x509Certificates.add(x509Certificate);
                }
                while (certificatesIterator.hasNext());

                // Puts the collected certificates in chain order, so the order they had in the
                // input does not matter.
                x509Certificates.sortAsChain(PbOptional.empty());

                resultBuilder.setCertificates(x509Certificates.toCryX509CertificateList());
            } else {
                resultBuilder.setException(PbException.newInstance("Reading certificates failed: Certificate collection is empty."));
            }
        } catch (CertificateException e) {
            resultBuilder.setException(PbException.newInstance(e));
        }

        try {
            // Re-reads the same buffer from the start, independently of the certificate step
            // above.
            final CryPem pemChunk = CryPem.newInstanceFromBuffer(buffer);
            if (CryPkeyPrivate.isPemOk(pemChunk)) {
                final CryPkeyPrivate privateKey = CryPkeyPrivate.newInstance(pemChunk);
                resultBuilder.setPrivateKey(privateKey);
            } else {
                resultBuilder.setException(PbException.newInstance("Reading private key failed: Invalid private key PEM chunk."));
            }
        } catch (PbParsingException e) {
            resultBuilder.setException(e);
        }

        try {
            final CryPkcs12 pkcs12 = CryptUtils.analysePkcs12(buffer, password);

            // The capacity is the extra certificates plus one slot for the main certificate, which
            // is added first; for example, two extra certificates give a capacity of three.
            final CryX509CertificateList.Builder certificatesBuilder = CryX509CertificateList.Builder.newInstance(pkcs12.getCertificates().size() + 1);
            certificatesBuilder.add(pkcs12.getCertificate());
            certificatesBuilder.addAll(pkcs12.getCertificates());

            // Copied into the sortable list type so the PKCS#12 certificates are put in chain
            // order the same way as in the first step.
            final X509CertificateList.Builder x509Certificates = X509CertificateList.Builder.copyOf(certificatesBuilder);
            x509Certificates.sortAsChain(PbOptional.empty());
            final CryX509CertificateList certificates = x509Certificates.toCryX509CertificateList();

            // On success this replaces both the certificates and the key from the earlier steps,
            // but any exception an earlier step stored stays in place.
            resultBuilder.setCertificates(certificates)
                         .setPrivateKey(pkcs12.getPrivateKey());
        } catch (PbException e) {
            resultBuilder.setException(e);
        }

        return resultBuilder.build();
    }

}
