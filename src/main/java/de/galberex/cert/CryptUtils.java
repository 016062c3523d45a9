/*
 * Static helpers that turn certificate, signing-request and key-pair descriptions into signed
 * encoded objects and back, test and inspect keys, and build, read and trace Java key stores. Each
 * native-backed wrapper is created, used once and then handed to References.cleanup in a finally
 * block, so it is released on every return and exception path. PKCS#12 data goes to the native
 * parser first; if that fails for a reason other than the password, the method falls back to
 * Java's own PKCS12 KeyStore. Key stores and trust stores both start from an empty in-memory JKS
 * store made by createAndLoadJksKeyStore, and entries are added afterwards.
 */
package de.galberex.cert;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.cert.jna.CertJnaCertificate;
import de.galberex.cert.jna.CertJnaKeyPair;
import de.galberex.cert.jna.CertJnaSigningRequest;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.crypt.xzwo_additions.cry.CryX509CertificateChainAndPrivateKey;
import de.galberex.cry.pkcs12.CryPkcs12;
import de.galberex.cry.pkcs12.jna.CryPkcs12Jna;
import de.galberex.cry.pkcs12.jna.InvalidPasswordException;
import de.galberex.cry.pkey.CryInvalidPkeyPrivateException;
import de.galberex.cry.pkey.CryPkeyInfo;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.cry.pkey.jna.CryPkeyJnaPrivate;
import de.galberex.cry.pkey.jna.CryPkeyJnaPublic;
import de.galberex.xzwo.cry.x509.CryInvalidX509CertificateException;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Csr;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.crypt.xzwo_additions.cert.CertSigningRequestExt;
import de.galberex.xzwo.cert.CertKeyPair;
import de.galberex.xzwo.cert.CertKeySize;

/**
 * Holds only static methods and keeps no state between calls.
 */
public final class CryptUtils {
    
    /**
     * Turns the extended description into the plain certificate form, wraps it natively and signs
     * it with the given key and algorithm. Only certificateInfo is null-checked here;
     * isCreateCertificateArgsOk checks the key, algorithm and required fields.
     */
    public static PbOptional<CryX509Certificate> createCertificate(CertCertificateExt certificateInfo, CryPkeyPrivate privateKey, CertSigningAlgorithm signingAlgorithm) {
        PbArguments.checkNotNull(certificateInfo, "certificateInfo");
        CertJnaCertificate certificateInfoJna = CertJnaCertificate.createFrom(certificateInfo.toCertCertificate(), PbOptional.empty());
        try {
            return certificateInfoJna.encodeToCryCertificate(privateKey, signingAlgorithm);
        } finally {
            // Runs whether encoding returns or throws, so the native wrapper is released either
            // way.
            References.cleanup(certificateInfoJna);
        }
    }
    
    /**
     * Returns empty at two stages: when the native side cannot decode the certificate, and when
     * the decoded fields do not fit the extended form.
     */
    public static PbOptional<CertCertificateExt> analyseCertificate(CryX509Certificate certificate) {
        PbArguments.checkNotNull(certificate, "certificate");
        PbOptional<CertCertificate> certificateInfo = CertJnaCertificate.tryCreateFromCryCertificate(certificate, PbOptional.empty());
        if (!certificateInfo.isPresent()) {
            return PbOptional.empty();
        }
        try {
            return PbOptional.of(CertCertificateExt.copyOf(certificateInfo.get()));
        } catch (PbParsingException e) {
            return PbOptional.empty();
        }
    }
    
    /**
     * Follows the same steps as createCertificate, but for a signing request.
     */
    public static PbOptional<CryX509Csr> createSigningRequest(CertSigningRequestExt signingRequestInfo, CryPkeyPrivate privateKey, CertSigningAlgorithm signingAlgorithm) {
        PbArguments.checkNotNull(signingRequestInfo, "signingRequestInfo");
        CertJnaSigningRequest csrInfoJna = CertJnaSigningRequest.createFrom(signingRequestInfo.toCertSigningRequest(), PbOptional.empty());
        try {
            return csrInfoJna.encodeToCryCsr(privateKey, signingAlgorithm);
        } finally {
            References.cleanup(csrInfoJna);
        }
    }
    
    /**
     * Follows the same decode-then-copy steps as analyseCertificate, with the same two ways of
     * returning empty.
     */
    public static PbOptional<CertSigningRequestExt> analyseSigningRequest(CryX509Csr signingRequest) {
        PbArguments.checkNotNull(signingRequest, "signingRequest");
        PbOptional<CertSigningRequest> csrInfo = CertJnaSigningRequest.tryCreateFromCryCsr(signingRequest, PbOptional.empty());
        if (!csrInfo.isPresent()) {
            return PbOptional.empty();
        }
        try {
            return PbOptional.of(CertSigningRequestExt.copyOf(csrInfo.get()));
        } catch (PbParsingException e) {
            return PbOptional.empty();
        }
    }
    
    /**
     * Generates the pair natively at the given size and converts it to the plain key-pair form.
     */
    public static PbOptional<CertKeyPair> createKeyPair(CertKeySize keySize) {
        PbArguments.checkNotNull(keySize, "keySize");
        PbOptional<CertJnaKeyPair> keyPair = CertJnaKeyPair.tryCreate(keySize.intValue(), PbOptional.empty());
        try {
            if (!keyPair.isPresent()) {
                return PbOptional.empty();
            }
            // The conversion runs before the finally block releases the native pair.
            return PbOptional.of(keyPair.get().toCertKeyPair());
        } finally {
            // The optional itself is cleaned up, whether or not a pair was created.
            References.cleanup(keyPair);
        }
    }
    
    /**
     * Convenience overload that wraps the int with CertKeySize.valueOf and delegates.
     */
    public static PbOptional<CertKeyPair> createKeyPair(int keySize) {
        return createKeyPair(CertKeySize.valueOf(keySize));
    }

    /**
     * Yields the private key, its certificate and any further certificates as one CryPkcs12. If
     * the native parser rejects the data for a reason other than the password, the same bytes are
     * read again through Java's PKCS12 KeyStore, and any failure there surfaces as the native
     * parser's original exception.
     */
    @GwtIncompatible
    public static CryPkcs12 analysePkcs12(PbBuffer pkcs12Data, PbOptional<String> password) throws PbException {
        PbArguments.checkNotNull(pkcs12Data, "pkcs12Data");
        PbArguments.checkNotNull(password, "password");

        try {
            return CryPkcs12Jna.tryCreateFromBufferWithDiagnostics(pkcs12Data, password);
        } catch (InvalidPasswordException ipe) {
            throw ipe;
        } catch (PbException e) {
            
            KeyStore keyStore;
            try {
                // The PKCS12 key store type is one every Java platform must provide, so a failure
                // here is treated as impossible.
                keyStore = KeyStore.getInstance("PKCS12");
            } catch (KeyStoreException ke) {
                throw new AssertionError(ke);
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(pkcs12Data.toByteArray());
            char[] passwordChars;
            if (password.isPresent()) {
                passwordChars = password.get().toCharArray();
            } else {
                // An absent password becomes a null char array, which KeyStore.load accepts.
                passwordChars = null;
            }

            CryPkeyPrivate privateKey = null;
            CryX509Certificate certificate = null;
            
            try {
                keyStore.load(bais, passwordChars);
            } catch (NoSuchAlgorithmException | CertificateException | IOException ioe) {
                // The native parser's exception, not the Java one, is rethrown, so callers keep
                // its diagnostics.
                throw e;
            }
            
            CryX509CertificateList.Builder chain;
            try {
                // The store size is passed as a starting capacity for the chain.
                chain = CryX509CertificateList.Builder.newInstance(keyStore.size());

                Enumeration<String> aliases = keyStore.aliases();
                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    Certificate javaCertificate = keyStore.getCertificate(alias);
                    // Null and non-X.509 certificates are skipped entirely and never reach the
                    // chain.
                    if (javaCertificate != null) {
                        if (javaCertificate instanceof X509Certificate) {
                            CryX509Certificate tempCertificate;
                            try {
                                tempCertificate = CryX509Certificate.newInstance((X509Certificate) javaCertificate);
                            } catch (CertificateEncodingException cee) {
                                // A certificate that cannot be converted is left out.
                                continue;
                            }
                            Key javaKey;
                            try {
                                javaKey = keyStore.getKey(alias, passwordChars);
                            } catch (UnrecoverableKeyException | NoSuchAlgorithmException nske) {
                                // A certificate whose key cannot be recovered is still kept, as a
                                // plain chain member.
                                chain.add(tempCertificate);
                                continue;
                            }
                            if (javaKey == null) {
                                chain.add(tempCertificate);
                                continue;
                            }
                            // Only the first usable key entry found becomes the main key and
                            // certificate. With key entries A then B in enumeration order, A's
                            // certificate becomes the main one and B's goes into the chain; B's
                            // own further chain certificates are not read.
                            if ((privateKey != null) || (certificate != null)) {
                                chain.add(tempCertificate);
                                continue;
                            }

                            certificate = tempCertificate;
                            // The key's encoded bytes are wrapped in PEM under the private-key
                            // label to build the library's key object.
                            privateKey = CryPkeyPrivate.newInstance(CryPem.newInstance(CryPkeyPrivate.PEM_LABEL_PRIVATE_KEY, PbBuffer.copyOf(javaKey.getEncoded())));
                            // The key entry's own chain follows its first certificate; the further
                            // certificates are added to the chain, unconvertible ones left out.
                            Certificate[] javaChain = keyStore.getCertificateChain(alias);
                            if (javaChain != null) {
                                // Starts at 1 because index 0 is the entry's own certificate,
                                // already taken as the main certificate.
                                for (int j = 1; j < javaChain.length; ++j) {
                                    if (javaChain[j] instanceof X509Certificate) {
                                        try {
                                            chain.add(CryX509Certificate.newInstance((X509Certificate) javaChain[j]));
                                        } catch (CertificateEncodingException cee) {
                                            // Left out of the chain, like other unconvertible certificates.
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (KeyStoreException ke) {
                // The store was loaded above, so the key store methods here are not expected to
                // fail.
                throw new AssertionError(ke);
            }
            
            // With no usable key entry the data cannot form a CryPkcs12, so the original parsing
            // error is reported.
            if (privateKey == null) {
                throw e;
            }
            if (certificate == null) {
                throw e;
            }

            // The main key and certificate form the base, and every other collected certificate is
            // attached as the further certificates.
            return CryPkcs12.Builder.newInstance(privateKey, certificate)
                    .setCertificates(chain.build())
                    .build();
        }
    }
    
    /**
     * Derives a public key from the pair's private key and compares it with the pair's stored
     * public key. It returns false when no public key can be derived. The nested try blocks
     * release the four native objects in reverse order of acquisition, including on the early
     * return.
     */
    public static boolean testKeyPair(CertKeyPair keyPair) {
        PbArguments.checkNotNull(keyPair, "keyPair");
        CertJnaKeyPair keyPairJna = CertJnaKeyPair.createFrom(keyPair, PbOptional.empty());
        try {
            CryPkeyJnaPrivate privateKeyJna = keyPairJna.privateKey(PbJnaReturnType.USE);
            try {
                CryPkeyJnaPublic publicKeyJna = keyPairJna.publicKey(PbJnaReturnType.USE);
                try {
                    PbOptional<CryPkeyJnaPublic> publicKey2Jna = privateKeyJna.publicKey(PbJnaReturnType.USE);
                    try {
                        if (!publicKey2Jna.isPresent()) {
                            return false;
                        }
                        // Equality of the two native public keys decides whether the pair matches.
                        return publicKeyJna.equals(publicKey2Jna.get());
                    } finally {
                        References.cleanup(publicKey2Jna);
                    }
                } finally {
                    References.cleanup(publicKeyJna);
                }
            } finally {
                References.cleanup(privateKeyJna);
            }
        } finally {
            References.cleanup(keyPairJna);
        }
    }

    /**
     * Analyses the given private key.
     * @param privateKey the private key to analyse
     * @return the key information
     */
    public static CryPkeyInfo analysePrivateKey(CryPkeyPrivate privateKey) {
        CryPkeyJnaPrivate privateKeyJna = CryPkeyJnaPrivate.createFrom(privateKey);
        try {
            // The info is produced before the finally block releases the native key.
            return privateKeyJna.info();
        } finally {
            References.cleanup(privateKeyJna);
        }
    }

    /**
     * Analyses the given public key.
     * @param publicKey the public key to analyse
     * @return the key information
     */
    public static CryPkeyInfo analysePublicKey(CryPkeyPublic publicKey) {
        CryPkeyJnaPublic publicKeyJna = CryPkeyJnaPublic.createFrom(publicKey);
        try {
            // As for private keys, the info is read before the wrapper is released.
            return (publicKeyJna.info());
        } finally {
            References.cleanup(publicKeyJna);
        }
    }
    
    /**
     * Checks, without signing, that createCertificate gets what it needs: an RSA algorithm, a
     * version that is either unset or version 3, a public key, both validity bounds, a serial, and
     * a non-empty issuer and subject. A null signingAlgorithm makes the switch throw
     * NullPointerException rather than return false.
     */
    public static boolean isCreateCertificateArgsOk(CertCertificateExt certificateInfo
            , CryPkeyPrivate privateKey, CertSigningAlgorithm signingAlgorithm) {
        PbArguments.checkNotNull(certificateInfo, "certificateInfo");
        PbArguments.checkNotNull(privateKey, "privateKey");
        
        
        // Only the five RSA digests pass; every other algorithm value returns false.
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
        // A missing version is accepted; only an explicit version other than 3 is rejected.
        if (certificateInfo.getVersion().isPresent()) {
            if (certificateInfo.getVersion().get() != CertCertificateVersion.VERSION_3) {
                return false;
            }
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
        if (certificateInfo.getIssuer().isEmpty()) {
            return false;
        }
        if (certificateInfo.getSubject().isEmpty()) {
            return false;
        }
        
        
        return true;
    }

    
    /**
     * Signing-request counterpart of isCreateCertificateArgsOk: an RSA algorithm, a public key and
     * a non-empty subject are required.
     */
    public static boolean isCreateSigningRequestArgsOk(CertSigningRequestExt signingRequestInfo
            , CryPkeyPrivate privateKey, CertSigningAlgorithm signingAlgorithm) {
        PbArguments.checkNotNull(signingRequestInfo, "signingRequestInfo");
        PbArguments.checkNotNull(privateKey, "privateKey");
        
        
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
        if (!signingRequestInfo.getPublicKey().isPresent()) {
            return false;
        }
        if (signingRequestInfo.getSubject().isEmpty()) {
            return false;
        }
        
        
        return true;
    }

    /**
     * Creates an empty JKS store. Loading with a null stream initialises it in memory, which must
     * happen before entries can be added or read.
     */
    public static KeyStore createAndLoadJksKeyStore() throws PbException {
        KeyStore result;
        try {
            result = KeyStore.getInstance("JKS");
        } catch (KeyStoreException kse) {
            throw PbException.newInstance("Getting a JKS key store failed.", kse);
        }
        char[] password = null;
        try {
            result.load(null, password);
        } catch (NoSuchAlgorithmException nsae) {
            throw PbException.newInstance("Loading the key store failed.", nsae);
        } catch (CertificateException ce) {
            // With no input stream there is nothing to read, so certificate and I/O failures are
            // not expected.
            throw new AssertionError(ce);
        } catch (IOException ioe) {
            throw new AssertionError(ioe);
        }
        return result;
    }
    
    /**
     * Builds a JKS store holding one key entry under the alias privateKeyAndCertificate, protected
     * by the given password. The main certificate sits at chain index 0 and the extra certificates
     * follow in list order, so two extras give a chain of length 3.
     */
    public static KeyStore createKeyStore(CryX509CertificateChainAndPrivateKey certificateChainAndPrivateKey, String password) throws PbException {
        PbArguments.checkNotNull(certificateChainAndPrivateKey, "certificateChainAndPrivateKey");
        PbArguments.checkNotNull(password, "password");
        KeyStore result = createAndLoadJksKeyStore();
        Certificate[] chain = new Certificate[1 + certificateChainAndPrivateKey.getExtraCertificates().size()];
        try {
            chain[0] = certificateChainAndPrivateKey.getCertificate().toCertificate();
            int i = 1;
            for (CryX509Certificate extraCertificate : certificateChainAndPrivateKey.getExtraCertificates()) {
                chain[i] = extraCertificate.toCertificate();
                ++i;
            }
        } catch (CryInvalidX509CertificateException icte) {
            // Any certificate that cannot be converted aborts the whole store.
            throw PbException.newInstance("Could not convert certificate chain.", icte);
        }
        char[] passwordChars = password.toCharArray();
        PrivateKey privateKey;
        try {
            privateKey = certificateChainAndPrivateKey.getPrivateKey().toPrivateKey();
        } catch (CryInvalidPkeyPrivateException ipe) {
            throw PbException.newInstance("Could not convert private key.", ipe);
        }
        try {
            result.setKeyEntry("privateKeyAndCertificate", privateKey, passwordChars, chain);
        } catch (KeyStoreException kse) {
            throw PbException.newInstance("Could not insert private key into key store.", kse);
        }
        return result;
    }

    /**
     * Builds a JKS store with one trusted-certificate entry per input certificate. All
     * certificates are converted before any is inserted, so one bad certificate fails the call
     * before the store gets any entries.
     */
    public static KeyStore createTrustStore(CryX509CertificateList trustedCertificates) throws PbException {
        PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");
        KeyStore result = createAndLoadJksKeyStore();
        List<Certificate> trustedCertificatesJava = new ArrayList<>(trustedCertificates.size());
        for (CryX509Certificate certificate : trustedCertificates) {
            try {
                trustedCertificatesJava.add(certificate.toCertificate());
            } catch (CryInvalidX509CertificateException icte) {
                throw PbException.newInstance("Could not convert trusted certificates.", icte);
            }
        }
        // The padding width comes from the highest index, which is the size minus one. An empty
        // list skips that call, keeps width 1 and adds no entries.
        int digitCount = 1;
        if (trustedCertificatesJava.size() > 0) {
            digitCount = PbIntegers.getDigitCount(trustedCertificatesJava.size() - 1);
        }
        int i = 0;
        for (Certificate transformedCertificate : trustedCertificatesJava) {
            // Aliases are the fixed prefix followed by the index, zero-padded to that width.
            String alias = "trustedCertificates" + PbIntegers.toString(i, digitCount, '0');
            try {
                result.setCertificateEntry(alias, transformedCertificate);
                // The counter advances only after a successful insert, so the error message names
                // the failing certificate's position.
                ++i;
            } catch (KeyStoreException kse) {
                throw PbException.newInstance(String.format("Could not insert trusted certificate into trust store. Index: %d", i), kse);
            }
        }
        return result;
    }

    /**
     * Writes one trace line per alias. For entries that have a certificate chain, the chain's
     * string form is attached as a buffer; any other entry is traced by its alias alone.
     */
    public static void traceKeyStore(TraceStream trs, KeyStore keyStore) throws PbException {
        final String trsMethod = "traceKeyStore";
        try {
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                Certificate[] chain = keyStore.getCertificateChain(alias);
                if (chain != null) {
                    trs.appendFmtBuffer(CryptUtils.class, trsMethod, "Key store entry with alias: %s", Arrays.toString(chain), false, alias);
                } else {
                    trs.appendFmt(CryptUtils.class, trsMethod, "Key store entry with alias: %s", alias);
                }
            }
        } catch (KeyStoreException kse) {
            throw PbException.newInstance("Key store is not loaded.", kse);
        }
    }

    /**
     * Writes one trace line per alias, attaching the alias's certificate when getCertificate
     * returns one and tracing the alias alone otherwise.
     */
    public static void traceTrustStore(TraceStream trs, KeyStore trustStore) throws PbException {
        final String trsMethod = "traceKeyStore";
        try {
            Enumeration<String> aliases = trustStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                Certificate certificate = trustStore.getCertificate(alias);
                if (certificate != null) {
                    trs.appendFmtBuffer(CryptUtils.class, trsMethod, "Trust store entry with alias: %s", certificate, false, alias);
                } else {
                    trs.appendFmt(CryptUtils.class, trsMethod, "Trust store entry with alias: %s", alias);
                }
            }
        } catch (KeyStoreException kse) {
            throw PbException.newInstance("Trust store is not loaded.", kse);
        }
    }

    
    /**
     * Private so that the class cannot be instantiated.
     */
    private CryptUtils() {
    }
}
