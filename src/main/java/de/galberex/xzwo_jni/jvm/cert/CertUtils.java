package de.galberex.xzwo_jni.jvm.cert;

import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.crypt.xzwo_additions.cert.CertSigningRequestExt;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.cert.CertCertificate;
import de.galberex.cert.CertCertificateVersion;
import de.galberex.xzwo.cert.CertKeyInfo;
import de.galberex.xzwo.cert.CertKeyPair;
import de.galberex.xzwo.cert.CertKeySize;
import de.galberex.cert.CertSigningAlgorithm;
import de.galberex.cert.CertSigningRequest;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.cry.pkcs12.CryPkcs12;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Csr;
import de.galberex.xzwo_jni.jvm.FrontendInstance;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Static methods that allow for creating, testing and analysing X509 certificates (and requests) by using the XZWO JVM
 * frontend instance provided by {@link FrontendInstance}.
 */
public final class CertUtils {

    //*********************************************************************************************
    //*** Methods
    //*********************************************************************************************

    /**
     * Creates a X.509 certificate using the given information and the given private key.
     *
     * @param certificateInfo the certificate information which will be saved in the certificate
     * @param privateKey      the private key to calculate the signature
     * @return a X.509 certificate, or an empty {@link PbOptional} if the creation failed,
     * e.g. if the certificate information contains invalid data or if the private key cannot be used.
     */
    public static PbOptional<CryX509Certificate> createCertificate(CertCertificateExt certificateInfo,
                                                                   CryPkeyPrivate privateKey,
                                                                   CertSigningAlgorithm signingAlgorithm) {
        PbArguments.checkNotNull(certificateInfo, "certificateInfo");
        PbArguments.checkNotNull(privateKey, "privateKey");
        PbArguments.checkNotNull(signingAlgorithm, "signingAlgorithm");

        PbStore certificateInfoStore = certificateInfo.toCertCertificate().store();
        // Both the certificate information and the private key cross the native boundary as
        // binary-encoded stores; the native call returns null instead of throwing when creation
        // fails.
        byte[] certificateInfoBytes = certificateInfoStore.encodeToImmutableBuffer(PbStore.EncodingType.BINARY_ENCODING).toByteArray();
        byte[] privateKeyDerData = privateKey.store().encodeToImmutableBuffer(PbStore.EncodingType.BINARY_ENCODING).toByteArray();

        byte[] certificateBytes = createCertificate(FrontendInstance.getXzwoFrontendInstanceHandle(), certificateInfoBytes, privateKeyDerData, signingAlgorithm.id());
        if (certificateBytes == null) {
            return PbOptional.empty();
        }

        // The returned bytes are copied into a PbBuffer and wrapped under the certificate PEM
        // label, so the Java result no longer shares the native array.
        return PbOptional.of(CryX509Certificate.newInstance(CryPem.newInstance(CryX509Certificate.PEM_LABEL, PbBuffer.copyOf(certificateBytes))));
    }

    /**
     * Analyses a X.509 certificate and returns the certificate information which are saved in the certificate.
     *
     * @param certificate the X.509 certificate
     * @return the certificate information, or an empty {@link PbOptional} if the analysis failed,
     * e.g. if the certificate cannot be parsed.
     */
    public static PbOptional<CertCertificateExt> analyseCertificate(CryX509Certificate certificate) {
        PbArguments.checkNotNull(certificate, "certificate");

        // Only the PEM payload is sent; the label is not checked here, so a CryX509Certificate is
        // assumed to always carry certificate data.
        byte[] certificateInfoBytes = analyseCertificate(FrontendInstance.getXzwoFrontendInstanceHandle(), certificate.getPem().getData().toByteArray());
        if (certificateInfoBytes == null) {
            return PbOptional.empty();
        }

        PbStore certificateInfoStore;
        try {
            certificateInfoStore = PbStore.decodeFromBuffer(PbBuffer.copyOf(certificateInfoBytes));
        } catch (PbParsingException e) {
            // The native result is produced by the frontend in the store's binary encoding, so a
            // decoding failure points to a frontend defect rather than bad input and is raised as
            // an AssertionError.
            throw new AssertionError(e);
        }

        CertCertificateExt certificateExt;
        try {
            certificateExt = CertCertificateExt.copyOf(CertCertificate.restore(certificateInfoStore));
        } catch (PbParsingException e) {
            // Unlike decoding, restoring may fail on content the certificate itself carries, so
            // this is treated as an ordinary analysis failure and yields an empty result.
            return PbOptional.empty();
        }

        return PbOptional.of(certificateExt);
    }

    /**
     * Creates a X.509 signing request using the given information and the given private key.
     *
     * @param signingRequestInfo the signing request information which will be saved in the signing request
     * @param privateKey         the private key to calculate the signature from
     * @param signingAlgorithm   the algorithm to use for signing, can only be one of
     *                           <ul>
     *                               <li>{@link CertSigningAlgorithm#RSA_SHA1}</li>
     *                               <li>{@link CertSigningAlgorithm#RSA_SHA224}</li>
     *                               <li>{@link CertSigningAlgorithm#RSA_SHA256}</li>
     *                               <li>{@link CertSigningAlgorithm#RSA_SHA384}</li>
     *                               <li>{@link CertSigningAlgorithm#RSA_SHA512}</li>
     *                           </ul>
     * @return a X.509 signing request, or an empty {@link PbOptional} if the creation failed,
     * e.g. if the signing request information contains invalid data or if the private key cannot be used.
     */
    public static PbOptional<CryX509Csr> createSigningRequest(CertSigningRequestExt signingRequestInfo,
                                                              CryPkeyPrivate privateKey,
                                                              CertSigningAlgorithm signingAlgorithm) {
        PbArguments.checkNotNull(signingRequestInfo, "signingRequestInfo");
        PbArguments.checkNotNull(privateKey, "privateKey");
        PbArguments.checkNotNull(signingAlgorithm, "signingAlgorithm");

        PbStore signingRequestInfoStore = signingRequestInfo.toCertSigningRequest().store();
        byte[] signingRequestInfoBytes = signingRequestInfoStore.encodeToImmutableBuffer(PbStore.EncodingType.BINARY_ENCODING).toByteArray();
        byte[] privateKeyDerData = privateKey.store().encodeToImmutableBuffer(PbStore.EncodingType.BINARY_ENCODING).toByteArray();

        byte[] signingRequestBytes = createSigningRequest(FrontendInstance.getXzwoFrontendInstanceHandle(), signingRequestInfoBytes, privateKeyDerData, signingAlgorithm.id());
        if (signingRequestBytes == null) {
            return PbOptional.empty();
        }

        // The returned bytes are wrapped under the CSR PEM label, in the same way a created
        // certificate is.
        return PbOptional.of(CryX509Csr.newInstance(CryPem.newInstance(CryX509Csr.PEM_LABEL, PbBuffer.copyOf(signingRequestBytes))));
    }

    /**
     * Analyses a X.509 signing request and returns the signing request information which are saved in the signing request.
     *
     * @param signingRequest the X.509 signing request
     * @return the signing request information, or an empty {@link PbOptional} if the analysis failed,
     * e.g. if the signing request cannot be parsed.
     */
    public static PbOptional<CertSigningRequestExt> analyseSigningRequest(CryX509Csr signingRequest) {
        PbArguments.checkNotNull(signingRequest, "signingRequest");

        byte[] signingRequestInfoBytes = analyseSigningRequest(FrontendInstance.getXzwoFrontendInstanceHandle(), signingRequest.getPem().getData().toByteArray());
        if (signingRequestInfoBytes == null) {
            return PbOptional.empty();
        }

        PbStore signingRequestInfoStore;
        try {
            signingRequestInfoStore = PbStore.decodeFromBuffer(PbBuffer.copyOf(signingRequestInfoBytes));
        } catch (PbParsingException e) {
            throw new AssertionError(e);
        }

        CertSigningRequestExt signingRequestExt;
        try {
            signingRequestExt = CertSigningRequestExt.copyOf(CertSigningRequest.restore(signingRequestInfoStore));
        } catch (PbParsingException e) {
            // Restoration failures reflect the request's own content and are reported as an empty
            // result, like a null from the native call.
            return PbOptional.empty();
        }

        return PbOptional.of(signingRequestExt);
    }

    /**
     * Creates a new cryptographic key pair using the given key size.
     *
     * @param keySize the private key size
     * @return the key pair, or an empty {@link PbOptional} if the creation failed.
     */
    public static PbOptional<CertKeyPair> createKeyPair(CertKeySize keySize) {
        PbArguments.checkNotNull(keySize, "keySize");

        byte[] keyPairBytes = createKeyPair(FrontendInstance.getXzwoFrontendInstanceHandle(), keySize.intValue());
        if (keyPairBytes == null) {
            return PbOptional.empty();
        }

        PbStore keyPairStore;
        try {
            keyPairStore = PbStore.decodeFromBuffer(PbBuffer.copyOf(keyPairBytes));
        } catch (PbParsingException e) {
            throw new AssertionError(e);
        }

        CertKeyPair result;
        try {
            result = CertKeyPair.restore(keyPairStore);
        } catch (PbRestorationException e) {
            // The frontend just generated this key pair, so a restoration failure would be an
            // internal inconsistency, not a caller error.
            throw new AssertionError(e);
        }

        return PbOptional.of(result);
    }

    /**
     * Creates a new cryptographic key pair using the given key size.
     *
     * @param keySize the private key size, converted by {@link CertKeySize#valueOf(int)}
     * @return the key pair, or an empty {@link PbOptional} if the creation failed.
     */
    public static PbOptional<CertKeyPair> createKeyPair(int keySize) {
        // Any int that CertKeySize.valueOf rejects fails there, before the frontend is reached.
        return createKeyPair(CertKeySize.valueOf(keySize));
    }

    /**
     * Returns the next serial number provided by the frontend instance.
     *
     * @return the next serial number
     */
    public static BigInteger getNextSerial() {
        // The native call returns the serial as bytes that are read as a two's-complement
        // big-endian value; for example bytes 0x01 0x00 give 256, and a leading byte of 0x80 or
        // above gives a negative number.
        return new BigInteger(getNextSerial(FrontendInstance.getXzwoFrontendInstanceHandle()));
    }

    /**
     * Analyses a {@link CryPkcs12 PKCS#12 file} and returns the containing private key and certificate(s).
     *
     * @param pkcs12Data a PKCS#12 file
     * @param password   an optional password used to secure the private key in the PKCS#12 file
     * @return the containing private key, certificate and certificate chain
     * @throws PbException on errors
     */
    public static CryPkcs12 analysePkcs12(PbBuffer pkcs12Data, PbOptional<String> password) throws PbException {
        PbArguments.checkNotNull(pkcs12Data, "pkcs12Data");
        PbArguments.checkNotNull(password, "password");

        byte[] pkcs12DataBytes = pkcs12Data.toByteArray();

        byte[] pkcs12Bytes;
        try {
            // The native side signals an unparseable file by throwing PbException, never by
            // returning null for that case; the catch block below retries with the JVM PKCS#12 key
            // store and rethrows this original exception whenever the fallback cannot produce both
            // a private key and a certificate, so callers see the native error rather than a JVM
            // one.
            pkcs12Bytes = analysePkcs12(FrontendInstance.getXzwoFrontendInstanceHandle(), pkcs12DataBytes, password.orElse(null));
        } catch (PbException e) {
            /*
             * If the PKCS#12 file cannot be parsed from XZWO side, we give it a try on JVM side as well
             */

            KeyStore keyStore;
            try {
                keyStore = KeyStore.getInstance("PKCS12");
            } catch (KeyStoreException e1) {
                throw new AssertionError(e1); /* should not occur - PKCS#12 key stores are always available */
            }

            ByteArrayInputStream byteStream = new ByteArrayInputStream(pkcs12DataBytes);

            // A missing password is passed as null, which lets KeyStore.load open a store without
            // integrity checking; an empty string would instead be converted to an empty char
            // array and used as a password.
            char[] passwordChars = null;
            if (password.isPresent()) {
                passwordChars = password.get().toCharArray();
            }
            try {
                keyStore.load(byteStream, passwordChars);
            } catch (NoSuchAlgorithmException | CertificateException | IOException e1) {
                // The JVM loader failing as well (wrong password, corrupt data, unsupported
                // algorithm) is reported with the native exception, not with e1.
                throw e;
            }

            /*
             * Parse privateKey, certificate and certificates
             */

            CryPkeyPrivate privateKey = null;
            CryX509Certificate certificate = null;
            CryX509CertificateList.Builder certificatesBuilder;

            try {
                // The key store size is only a capacity hint; the finished list may hold fewer
                // entries because skipped and key-bearing aliases are not added.
                certificatesBuilder = CryX509CertificateList.Builder.newInstance(keyStore.size());

                Enumeration<String> aliasEnumeration = keyStore.aliases();
                while (aliasEnumeration.hasMoreElements()) {
                    String alias = aliasEnumeration.nextElement();

                    Certificate javaCertificate = keyStore.getCertificate(alias);
                    // Entries without a certificate, or with a non-X.509 certificate, are ignored
                    // even if they hold a key, since a private key is only accepted together with
                    // its certificate.
                    if (javaCertificate != null && javaCertificate instanceof X509Certificate) {
                        CryX509Certificate aliasCertificate;
                        try {
                            aliasCertificate = CryX509Certificate.newInstance((X509Certificate) javaCertificate);
                        } catch (CertificateEncodingException e1) {
                            // Certificates that cannot be re-encoded are skipped entirely, so
                            // neither their key nor their certificate reaches the result.
                            continue;
                        }

                        Key javaKey;
                        try {
                            // The same password is reused for each entry's key, so entries
                            // protected by a different password fall through to the catch and are
                            // kept only as chain certificates.
                            javaKey = keyStore.getKey(alias, passwordChars);
                        } catch (UnrecoverableKeyException | NoSuchAlgorithmException e1) {
                            certificatesBuilder.add(aliasCertificate);
                            continue;
                        }

                        if (javaKey == null) {
                            certificatesBuilder.add(aliasCertificate);
                        } else {
                            // Only the first alias that yields both an X.509 certificate and a key
                            // becomes the private key and certificate; every later key-bearing
                            // entry contributes just its certificate to the chain, and its key is
                            // dropped.
                            if (privateKey != null) {
                                certificatesBuilder.add(aliasCertificate);
                            } else {
                                // javaKey.getEncoded() is wrapped under the private-key PEM label
                                // as is, so the result carries whatever encoding the JVM provider
                                // produced for that key.
                                privateKey = CryPkeyPrivate.newInstance(CryPem.newInstance(CryPkeyPrivate.PEM_LABEL_PRIVATE_KEY, PbBuffer.copyOf(javaKey.getEncoded())));
                                certificate = aliasCertificate;
                                // The key entry's own chain follows its first certificate; the
                                // further certificates are added, unconvertible ones left out.
                                Certificate[] javaChain = keyStore.getCertificateChain(alias);
                                if (javaChain != null) {
                                    for (int j = 1; j < javaChain.length; ++j) {
                                        if (javaChain[j] instanceof X509Certificate) {
                                            try {
                                                certificatesBuilder.add(CryX509Certificate.newInstance((X509Certificate) javaChain[j]));
                                            } catch (CertificateEncodingException e1) {
                                                // Left out, like other unconvertible certificates.
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (KeyStoreException e1) {
                // The key store has been loaded successfully at this point, so size, aliases,
                // getCertificate and getKey are not expected to throw KeyStoreException.
                throw new AssertionError(e1);
            }

            /*
             * Analyse result
             */

            if (privateKey == null) {
                throw e;
            }
            if (certificate == null) {
                throw e;
            }

            return CryPkcs12.Builder
                    .newInstance(privateKey, certificate)
                    .setCertificates(certificatesBuilder.build())
                    .build();
        }

        // Reached only when the native call returned without throwing, in which case it is
        // expected to have produced bytes.
        PbAsserts.assertNotNull(pkcs12Bytes, "pkcs12Bytes");

        PbStore pkcs12Store;
        try {
            pkcs12Store = PbStore.decodeFromBuffer(PbBuffer.copyOf(pkcs12Bytes));
        } catch (PbParsingException e) {
            throw new AssertionError(e);
        }

        CryPkcs12 pkcs12;
        try {
            pkcs12 = CryPkcs12.restore(pkcs12Store);
        } catch (PbRestorationException e) {
            throw new AssertionError(e);
        }

        return pkcs12;
    }

    /**
     * Tests if the given cryptographic key pair is valid.
     *
     * @param keyPair the key pair
     * @return {@code false} if the key pair is invalid
     */
    public static boolean testKeyPair(CertKeyPair keyPair) {
        PbArguments.checkNotNull(keyPair, "keyPair");

        PbStore keyPairStore = keyPair.store();
        byte[] keyPairBytes = keyPairStore.encodeToImmutableBuffer(PbStore.EncodingType.BINARY_ENCODING).toByteArray();

        // The native result is returned directly; a false value covers both a mismatched and an
        // unreadable key pair.
        return testKeyPair(FrontendInstance.getXzwoFrontendInstanceHandle(), keyPairBytes);
    }

    /**
     * Analyses the given private key and returns the contained key-information.
     *
     * @param privateKey the private key
     * @return contained key information, or an empty {@link PbOptional} if the analysis failed
     */
    public static PbOptional<CertKeyInfo> analysePrivateKey(CryPkeyPrivate privateKey) {
        // No null check is made on privateKey here, so a null argument fails with a
        // NullPointerException instead of the PbArguments check the other methods use.
        byte[] keyInfoBytes = analysePrivateKey(FrontendInstance.getXzwoFrontendInstanceHandle(), privateKey.getPem().getLabel().toString(), privateKey.getPem().getData().toByteArray());
        if (keyInfoBytes == null) {
            return PbOptional.empty();
        }

        PbStore keyInfoStore;
        try {
            keyInfoStore = PbStore.decodeFromBuffer(PbBuffer.copyOf(keyInfoBytes));
        } catch (PbParsingException e) {
            throw new AssertionError(e);
        }

        // CertKeyInfo.restore is called without catching a restoration exception, unlike the other
        // restore calls in this class.
        return PbOptional.of(CertKeyInfo.restore(keyInfoStore));
    }

    /**
     * Analyses the given public key and returns the contained key-information.
     *
     * @param publicKey the public key
     * @return contained key information, or an empty {@link PbOptional} if the analysis failed
     */
    public static PbOptional<CertKeyInfo> analysePublicKey(CryPkeyPublic publicKey) {
        // Both the PEM label and the raw PEM data are passed, so the native side can tell the key
        // format apart by label.
        byte[] keyInfoBytes = analysePublicKey(FrontendInstance.getXzwoFrontendInstanceHandle(), publicKey.getPem().getLabel().toString(), publicKey.getPem().getData().toByteArray());
        if (keyInfoBytes == null) {
            return PbOptional.empty();
        }

        PbStore keyInfoStore;
        try {
            keyInfoStore = PbStore.decodeFromBuffer(PbBuffer.copyOf(keyInfoBytes));
        } catch (PbParsingException e) {
            throw new AssertionError(e);
        }

        return PbOptional.of(CertKeyInfo.restore(keyInfoStore));
    }

    /**
     * Checks if the given arguments are sufficient to create an X.509 certificate.
     *
     * @param certificateInfo the certificate information which will be saved in the certificate
     * @param privateKey      the private key to calculate the signature
     * @return {@code true} if created certificate will be valid
     */
    public static boolean isCreateCertificateArgsOk(CertCertificateExt certificateInfo,
                                                    CryPkeyPrivate privateKey,
                                                    CertSigningAlgorithm signingAlgorithm) {
        // signingAlgorithm is not null-checked; a null value makes the switch below throw a
        // NullPointerException.
        PbArguments.checkNotNull(certificateInfo, "certificateInfo");
        PbArguments.checkNotNull(privateKey, "privateKey");

        // Only the RSA algorithms are accepted; every other algorithm makes the arguments invalid,
        // even when the private key itself could sign with it.
        switch (signingAlgorithm) {
            case RSA_SHA1:
            case RSA_SHA224:
            case RSA_SHA256:
            case RSA_SHA384:
            case RSA_SHA512:
                break;
            default:
                return false;
        }

        // An absent version is accepted; only an explicitly set version other than 3 is rejected.
        if (certificateInfo.getVersion().isPresent() && certificateInfo.getVersion().get() != CertCertificateVersion.VERSION_3) {
            return false;
        }

        if (!certificateInfo.getPublicKey().isPresent()) {
            return false;
        }

        if (!certificateInfo.getValidFrom().isPresent()) {
            return false;
        }

        if (!certificateInfo.getValidUntil().isPresent()) {
            return false;
        }

        if (!certificateInfo.getSerial().isPresent()) {
            return false;
        }

        // Issuer and subject are collections here, so they must hold at least one entry rather
        // than merely being present.
        if (certificateInfo.getIssuer().isEmpty()) {
            return false;
        }

        if (certificateInfo.getSubject().isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Checks if the given arguments are sufficient to create an X.509 signing request.
     *
     * @param signingRequestInfo the signing request information which will be saved in the signing request
     * @param privateKey         the private key to calculate the signature
     * @param signingAlgorithm   the algorithm to use for signing, can only be one of
     *                           <ul>
     *                               <li>{@link CertSigningAlgorithm#RSA_SHA1}</li>
     *                               <li>{@link CertSigningAlgorithm#RSA_SHA224}</li>
     *                               <li>{@link CertSigningAlgorithm#RSA_SHA256}</li>
     *                               <li>{@link CertSigningAlgorithm#RSA_SHA384}</li>
     *                               <li>{@link CertSigningAlgorithm#RSA_SHA512}</li>
     *                           </ul>
     * @return {@code true} if created signing request will be valid
     */
    public static boolean isCreateSigningRequestArgsOk(CertSigningRequestExt signingRequestInfo,
                                                       CryPkeyPrivate privateKey,
                                                       CertSigningAlgorithm signingAlgorithm) {
        PbArguments.checkNotNull(signingRequestInfo, "signingRequestInfo");
        PbArguments.checkNotNull(privateKey, "privateKey");

        // Same algorithm restriction as for certificates; a null algorithm throws a
        // NullPointerException in this switch.
        switch (signingAlgorithm) {
            case RSA_SHA1:
            case RSA_SHA224:
            case RSA_SHA256:
            case RSA_SHA384:
            case RSA_SHA512:
                break;
            default:
                return false;
        }

        // Requests need only a public key and a non-empty subject; the private key is null-checked
        // but not otherwise tested against the public key.
        if (!signingRequestInfo.getPublicKey().isPresent()) {
            return false;
        }

        if (signingRequestInfo.getSubject().isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Not instantiable; all functionality is static.
     */
    private CertUtils() {
    }


    //*********************************************************************************************
    //*** Native Methods
    //*********************************************************************************************

    private native static byte[] createCertificate(long frontendHandle, byte[] certificateInfoBytes, byte[] privateKeyDerData,
                                                   long signingAlgorithmId);

    private native static byte[] analyseCertificate(long frontendHandle, byte[] certificateDerData);

    private native static byte[] createSigningRequest(long frontendHandle, byte[] signingRequestInfoBytes, byte[] privateKeyDerData,
                                                      long signingAlgorithmId);

    private native static byte[] analyseSigningRequest(long frontendHandle, byte[] signingRequestDerData);

    private native static byte[] createKeyPair(long frontendHandle, long keySize);

    private native static byte[] getNextSerial(long frontendHandle);

    private native static byte[] analysePkcs12(long frontendHandle, byte[] pkcs12DataBytes, String password) throws PbException;

    private native static boolean testKeyPair(long frontendHandle, byte[] keyPairBytes);

    private native static byte[] analysePrivateKey(long frontendHandle, String pemLabel, byte[] pemData);

    private native static byte[] analysePublicKey(long frontendHandle, String pemLabel, byte[] pemData);

}
