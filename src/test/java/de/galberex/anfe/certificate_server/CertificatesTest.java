/*
 * Tests certificate handling against the running program. It covers the host's CertUtils analysis
 * of certificates, CSRs, key pairs and PKCS#12 data, the certificate server's database, and two
 * RPC calls made through AdminClient. The PEM certificate and the KEY private key are shared by
 * the first two tests. jdk re-reads a certificate with the JDK's own parser, giving an independent
 * view to check the host's results against. issue builds a small root, intermediate and leaf chain
 * with Bouncy Castle for the chain-sorting RPC. The TLS probe test adds a listener that never
 * answers the handshake.
 */
package de.galberex.anfe.certificate_server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galberex.anfe.backend.AdminClient;
import de.galberex.crypt.auth.X500Name;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.crypt.xzwo_additions.cert.CertSigningRequestExt;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcProtocolPacket;
import de.galberex.stand_in.CaWebEnrollment;
import de.galberex.stand_in.RunningProgram;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;
import de.galberex.xzwo.cert.CertKeyPair;
import de.galberex.cert.CertCertificateAlternativeName;
import de.galberex.cert.CertCertificateExtendedUsageFlag;
import de.galberex.cert.CertSigningAlgorithm;
import de.galberex.cry.pkcs12.CryPkcs12;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Csr;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/** Job 7: certificates analysed by the host (CertUtils natives), the certificate server's database, CSRs, PKCS#12. */
class CertificatesTest {

  /** Self-signed EC certificate: C=DE, O=Galberex Test, CN=test.example; SAN DNS:test.example, IP:127.0.0.1; CA. */
  static final String PEM = "-----BEGIN CERTIFICATE-----\n"
      + "MIICETCCAbagAwIBAgIUUw4lseMTDGkQFqxdGwbGwrwW/3IwCgYIKoZIzj0EAwIw\n"
      + "PDELMAkGA1UEBhMCREUxFjAUBgNVBAoMDUdhbGJlcmV4IFRlc3QxFTATBgNVBAMM\n"
      + "DHRlc3QuZXhhbXBsZTAeFw0yNjEyMTMwMjExNDdaFw0zNjEyMTAwMjExNDdaMDwx\n"
      + "CzAJBgNVBAYTAkRFMRYwFAYDVQQKDA1HYWxiZXJleCBUZXN0MRUwEwYDVQQDDAx0\n"
      + "ZXN0LmV4YW1wbGUwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARAwbHWz25Tvtr8\n"
      + "HIdnw+V9/IQ3lwnS9ifERFwj/uyEwzxrUpJsKj3o+cVyhHn4XSrwCEi/FiYG/0HD\n"
      + "OmFaTaj9o4GVMIGSMB0GA1UdDgQWBBSSUsA+EGrDaGUxj3Iqo7gvbkH45jAfBgNV\n"
      + "HSMEGDAWgBSSUsA+EGrDaGUxj3Iqo7gvbkH45jAPBgNVHRMBAf8EBTADAQH/MB0G\n"
      + "A1UdEQQWMBSCDHRlc3QuZXhhbXBsZYcEfwAAATATBgNVHSUEDDAKBggrBgEFBQcD\n"
      + "ATALBgNVHQ8EBAMCB4AwCgYIKoZIzj0EAwIDSQAwRgIhAIAbRpDOcpNVRVansEvH\n"
      + "vMOJAtMl3gDAPTO3fM+p0Gi1AiEAz74qHIYjzFqtqO7q+RrkRjjigbQihrrFATvS\n"
      + "zwWBv0I=\n"
      + "-----END CERTIFICATE-----\n";
  static final String KEY = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgH+1lUmJcA/nPQklL"
      + "W5OGNTC07HPlwmme309Q0ormY72hRANCAARAwbHWz25Tvtr8HIdnw+V9/IQ3lwnS"
      + "9ifERFwj/uyEwzxrUpJsKj3o+cVyhHn4XSrwCEi/FiYG/0HDOmFaTaj9";

  /**
   * Parses the certificate's PEM bytes through the JDK's X.509 factory, so values and equality
   * come from the JDK and not from the host code under test.
   */
  static X509Certificate jdk(final CryX509Certificate certificate) throws Exception {
    return (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(certificate.getPem().getData().toByteArray()));
  }

  @Test
  void certificateServerRecordsAndAPemCertificateCarryTheirData() throws Exception {
    // port() is called before the certificate server's database is read.
    RunningProgram.port();
    // The database CertificatesRpcService reads at its start: the runtime's trusted certificates,
    // each unpacked by the host's analyseCertificate.
    assertFalse(CertificateServerDb.getRecords().isEmpty());
    // Every record is checked against the JDK's parse of the same certificate.
    for (final CertificateInfo record : CertificateServerDb.getRecords()) {
      final CertCertificateExt data = record.getCertificateData().get();
      final X509Certificate jdk = jdk(record.getCertificate());
      // Both times are divided by 1000, so they are compared in whole seconds and a sub-second
      // difference can't fail the check.
      assertEquals(jdk.getNotAfter().getTime() / 1000, data.getValidUntil().get().getTimestamp() / 1000);
      assertEquals(jdk.getSerialNumber(), data.getSerial().get());
      assertFalse(data.getSubject().isEmpty());
      // A trusted root is self-signed: the chain lookup (ANYNODEFE_GET_CERTIFICATE_CHAIN) finds an issuer.
      if (jdk.getSubjectX500Principal().equals(jdk.getIssuerX500Principal())) {
        // The lookup is asserted only for self-signed records, whose issuer is the record itself;
        // other records are not checked here.
        assertTrue(CertificateServerDb.getIssuer(record.getCertificate()).isPresent());
      }
    }

    final CryX509Certificate certificate = CryX509Certificate.newInstance(CryPem.newInstanceFromString(PEM));
    // get() fails the test if the host returns no analysis for a well-formed certificate.
    final CertCertificateExt info = CertUtils.analyseCertificate(certificate).get();
    assertEquals(X500Name.newInstance("CN=test.example,O=Galberex Test,C=DE"), info.getSubject());
    assertEquals(info.getSubject(), info.getIssuer());
    // Only the first 23 characters of the time text are compared, cutting off whatever follows the
    // seconds.
    assertEquals("UTC 2026-12-13 02:11:47", info.getValidFrom().get().toString().substring(0, 23));
    assertEquals("UTC 2036-12-10 02:11:47", info.getValidUntil().get().toString().substring(0, 23));
    // namesOf gives the alternative names in host order, in brackets and separated by commas.
    assertEquals("[DNS:test.example, IPV4:127.0.0.1]", namesOf(info));
    assertTrue(info.isCa());
    assertTrue(info.getExtendedUsage().contains(CertCertificateExtendedUsageFlag.SERVER_AUTH));
    // The fingerprint is taken with the signature's digest (ECDSA with SHA-256).
    assertEquals("AEFC944A42E21FDB624C4E66893187563183E5AC6CF4C1889318DA09430499AD", info.getDigest().get().toHexString().toUpperCase());
    // This certificate was never added to the database, so the lookup has to come back empty.
    assertFalse(CertificateServerDb.getInfo(certificate).isPresent());
  }

  /**
   * A length over 1 means something already follows "[", so the separator goes only between names:
   * two names give "[A, B]", none gives "[]".
   */
  static String namesOf(final CertCertificateExt info) {
    final StringBuilder b = new StringBuilder("[");
    for (final CertCertificateAlternativeName name : info.getSubjectAlternativeNames()) {
      b.append(b.length() > 1 ? ", " : "").append(name);
    }
    return b.append(']').toString();
  }

  @Test
  void signingRequestIsCreatedForANewKeyPairAndPkcs12NeedsItsPassword() throws Exception {
    RunningProgram.port();
    // ANYNODEFE_CRYPT_CREATE_KEY_PAIR / _CREATE_CSR / _GET_CSR_INFO, as CertificatesRpcService calls them.
    final CertKeyPair keys = CertUtils.createKeyPair(2048).get();
    assertTrue(CertUtils.testKeyPair(keys));
    final CertSigningRequestExt request = CertSigningRequestExt.Builder.newInstance()
        .setSubject(X500Name.newInstance("CN=sbc.example,O=Galberex"))
        .setSubjectAlternativeNames(CertCertificateAlternativeNameList.copyOf(java.util.List.of(
            CertCertificateAlternativeName.fromString("DNS:sbc.example").get())))
        .setPublicKey(keys.getPublicKey()).build();
    // The default request, with no subject and no public key, is refused even with a fitting
    // algorithm.
    assertFalse(CertUtils.isCreateSigningRequestArgsOk(CertSigningRequestExt.getDefaultInstance(), keys.getPrivateKey(), CertSigningAlgorithm.RSA_SHA256));
    // The same complete request is refused when the algorithm does not fit the key type.
    assertFalse(CertUtils.isCreateSigningRequestArgsOk(request, keys.getPrivateKey(), CertSigningAlgorithm.ECDSA_SHA256));
    assertTrue(CertUtils.isCreateSigningRequestArgsOk(request, keys.getPrivateKey(), CertSigningAlgorithm.RSA_SHA256));
    final CryX509Csr csr = CertUtils.createSigningRequest(request, keys.getPrivateKey(), CertSigningAlgorithm.RSA_SHA256).get();
    // Round trip: the CSR is analysed again, and subject, alternative names and public key have to
    // come back unchanged.
    final CertSigningRequestExt analysed = CertUtils.analyseSigningRequest(csr).get();
    assertEquals(request.getSubject(), analysed.getSubject());
    assertEquals(request.getSubjectAlternativeNames(), analysed.getSubjectAlternativeNames());
    assertEquals(keys.getPublicKey(), analysed.getPublicKey().get());
    // A key pair whose halves do not belong together is refused.
    final CertKeyPair other = CertUtils.createKeyPair(2048).get();
    // The public half of one pair with the private half of another fails the check.
    assertFalse(CertUtils.testKeyPair(CertKeyPair.newInstance(keys.getPublicKey(), other.getPrivateKey())));

    // PKCS#12 upload (certificate with private key): opened only with its password.
    final CryX509Certificate certificate = CryX509Certificate.newInstance(CryPem.newInstanceFromString(PEM));
    final KeyStore store = KeyStore.getInstance("PKCS12");
    // Loading with null opens an empty PKCS#12 store to fill in memory.
    store.load(null, null);
    // KEY is read as an EC PKCS#8 key and stored with PEM's certificate under the entry password.
    store.setKeyEntry("id", KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(KEY))),
        "secret".toCharArray(), new Certificate[] {jdk(certificate)});
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The whole container is written protected by the same password that analysePkcs12 gets below.
    store.store(out, "secret".toCharArray());
    final PbBuffer pkcs12 = PbBuffer.copyOf(out.toByteArray());
    final CryPkcs12 opened = CertUtils.analysePkcs12(pkcs12, PbOptional.of("secret"));
    assertEquals(certificate, opened.getCertificate());
    // Pairing the certificate's public key with the private key from the container shows that the
    // right key came out.
    assertTrue(CertUtils.testKeyPair(CertKeyPair.newInstance(CertUtils.analyseCertificate(certificate).get().getPublicKey().get(), opened.getPrivateKey())));
    // A wrong password is an exception, not an empty result.
    assertThrows(PbException.class, () -> CertUtils.analysePkcs12(pkcs12, PbOptional.of("wrong")));
    // The certificate label alone is not enough: for these bytes analyseCertificate returns empty
    // rather than throwing.
    assertFalse(CertUtils.analyseCertificate(CryX509Certificate.newInstance(CryPem.newInstance(CryX509Certificate.PEM_LABEL,
        PbBuffer.copyOf(new byte[] {0x30, 0x03, 0x02, 0x01, 0x01})))).isPresent());
  }

  @Test
  void aPeerThatDoesNotAnswerTheTlsHandshakeHoldsUpNoOtherProbe() throws Exception {
    // ANYNODEFE_PROBE_TLS: while one probe waits for a peer that takes the connection but never answers
    // the handshake, the next probes (to a TLS server, the CA web enrollment stand-in) get its certificate at once.
    final CaWebEnrollment tls = CaWebEnrollment.start(0, "probe.test", "probe", "Probe-Pw-1");
    // A single thread holds the probe that hangs on the silent peer, so the main thread can send
    // more probes meanwhile.
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    // Port 0 picks a free port on loopback; the socket is accepted but never written to, so a TLS
    // handshake against it does not complete.
    try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      // If the program's probe never connects, accept fails after 30 seconds instead of blocking
      // the test.
      silent.setSoTimeout(30_000);
      // One RPC session (one TLS tools service) for all probes, opened by a first call.
      final AdminClient rpc = new AdminClient();
      rpc.success("ANYNODEFE_GET_MAIN_PAGE_CONFIG", PbStore.getEmptyInstance());
      // Submitted before accept, so the program is already connecting to the silent socket when
      // accept returns.
      final Future<RpcProtocolPacket> waitingAnswer = executor.submit(() -> rpc.call("ANYNODEFE_PROBE_TLS", probe(silent.getLocalPort())));
      // Closing the accepted socket at the end of this block is what lets the hanging probe
      // finish.
      try (Socket peer = silent.accept()) {
        // Two probes in a row, each with to finish within 10 seconds while the first still waits.
        for (int i = 0; i < 2; i++) {
          final long start = System.nanoTime();
          assertFalse(rpc.success("ANYNODEFE_PROBE_TLS", probe(tls.port())).isEmpty());
          assertTrue(System.nanoTime() - start < Duration.ofSeconds(10).toNanos());
        }
      }
      // The peer closed the connection: the waiting probe is answered too.
      waitingAnswer.get(30, TimeUnit.SECONDS);
    } finally {
      executor.shutdownNow();
      tls.stop();
    }
  }

  @Test
  void certificatesSortedAsChainStartWithTheLeafWhoseIssuerComesBeforeIt() throws Exception {
    // ANYNODEFE_GET_CERTIFICATE_INFOS with sortAsChain and no start: [intermediate, root, leaf] is
    // answered as the chain leaf, intermediate, root, each after the first marked inChain.
    final KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
    // Three separate EC key pairs, so each certificate is signed by the key of the one above it.
    final KeyPair rootKey = generator.generateKeyPair(), midKey = generator.generateKeyPair(), leafKey = generator.generateKeyPair();
    // The root signs itself, and it and the intermediate are CAs; the leaf is not.
    final X509Certificate root = issue("CN=Root", rootKey, "CN=Root", rootKey, true);
    final X509Certificate mid = issue("CN=Intermediate", midKey, "CN=Root", rootKey, true);
    final X509Certificate leaf = issue("CN=sbc.example", leafKey, "CN=Intermediate", midKey, false);
    // The list is sent as intermediate, root, leaf, out of chain order, so the answer's order
    // comes from the sorting.
    final PbStore payload = PbStore.Builder.newInstance().setValueBool("sortAsChain", true)
        .setStore("extraCertificates", CryX509CertificateList.copyOf(java.util.List.of(CryX509Certificate.newInstance(mid),
            CryX509Certificate.newInstance(root), CryX509Certificate.newInstance(leaf))).store()).build();
    // A fresh AdminClient, with its own RPC session, makes this single call.
    final CertificateInfoList infos = CertificateInfoList.restore(new AdminClient().success("ANYNODEFE_GET_CERTIFICATE_INFOS", payload));
    assertEquals(3, infos.size());
    // Compared as JDK certificates, so equality comes from their encoded form.
    assertEquals(java.util.List.of(leaf, mid, root), java.util.List.of(jdk(infos.get(0).getCertificate()),
        jdk(infos.get(1).getCertificate()), jdk(infos.get(2).getCertificate())));
    // Only the second and third entries are checked for inChain; the leaf's flag is not asserted.
    assertTrue(infos.get(1).isInChain() && infos.get(2).isInChain());
  }

  /**
   * Serial is the subject text's length, giving 7 for "CN=Root", 15 for "CN=Intermediate" and 14
   * for "CN=sbc.example", so the serials differ. Validity runs from 60,000 ms before now to
   * 86,400,000 ms (one day) after now. A critical basic-constraints extension carries the CA flag.
   * Signing uses the issuer's private key, so the root, given its own key, is self-signed.
   */
  private static X509Certificate issue(final String subject, final KeyPair key, final String issuer, final KeyPair issuerKey, final boolean ca) throws Exception {
    final long now = System.currentTimeMillis();
    final X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new org.bouncycastle.asn1.x500.X500Name(issuer),
        BigInteger.valueOf(subject.length()), new Date(now - 60_000), new Date(now + 86_400_000),
        new org.bouncycastle.asn1.x500.X500Name(subject), key.getPublic());
    builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
    return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuerKey.getPrivate())));
  }

  /**
   * The ANYNODEFE_PROBE_TLS payload, naming the product and the loopback host together with the
   * port to probe.
   */
  private static PbStore probe(final int port) {
    return PbStore.Builder.newInstance().setValue("product", "ANYNODEFE").setValue("host", "127.0.0.1").setValueInt("port", port).build();
  }
}
