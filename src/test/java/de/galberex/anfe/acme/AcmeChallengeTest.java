package de.galberex.anfe.acme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galberex.acme.AcmeApi;
import de.galberex.acme.challenge.AcmeChallengePreparation;
import de.galberex.acme.protocol.AcmeChallenge;
import de.galberex.acme.protocol.AcmeChallengeStatus;
import de.galberex.acme.protocol.AcmeDnsChallenge;
import de.galberex.acme.protocol.AcmeHttpChallenge;
import de.galberex.acme.protocol.AcmeHttpChallengeToken;
import de.galberex.acme.protocol.AcmeUtils;
import de.galberex.anfe.backend.AdminClient;
import de.galberex.anfe.web_application_server.WebApplicationServerConnector;
import de.galberex.anfe.web_application_server.WebApplicationServerConnectorTable;
import de.galberex.anfe.web_application_server.WebApplicationServerRequestDomainFlag;
import de.galberex.cert.CertCertificateAlternativeName;
import de.galberex.crypt.auth.X500Name;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.base.DateTime;
import de.galberex.base.refcount.References;
import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.stand_in.RunningProgram;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerConnectorNetworkOptions;
import de.galberex.web_server.WebServerConnectorOptions;
import de.galberex.web_server.WebServerConnectorOptionsTable;
import de.galberex.web_server.WebServerConnectorType;
import de.galberex.web_server.WebServerOptions;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateSet;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.iri.Iri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 8: the HTTP-01 challenge path the running web server serves for AcmeChallengePreparationImpl. */
class AcmeChallengeTest {

  /** The RSA key of RFC 7638, section 3.1, whose JWK SHA-256 thumbprint is given there. */
  static CryPkeyPublic rfc7638Key() throws Exception {
    final String n = "0vx7agoebGcQSuuPiLJXZptN9nndrQmbXEps2aiAFbWhM78LhWx4cbbfAAtVT86zwu1RK7aPFFxuhDR1L6tSoc_BJECPebWKRXjBZCiFV4n3oknjhMs"
        + "tn64tZ_2W-5JsGY4Hc5n9yBXArwl93lqt7_RN5w6Cf0h4QyQ5v-65YGjQR0_FDW2QvzqY368QQMicAtaSqzs8KJZgnYb9c7d0zgdAZHzu6qMQvRL5hajrn1n91CbOpbI"
        + "SD08qNLyrdkt-bFTWhAI4vMQFh6WeZu0fM4lFd2NcRwr3XPksINHaQ-G_xBniIqbw0Ls1jF44-csFCur-kEgU8awapJzKnqDKgw";
    final BigInteger modulus = new BigInteger(1, Base64.getUrlDecoder().decode(n));
    final byte[] der = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, BigInteger.valueOf(65537))).getEncoded();
    return CryPkeyPublic.newInstance(CryPem.newInstance(CryPkeyPublic.PEM_LABEL_PUBLIC_KEY, PbBuffer.copyOf(der)));
  }

  /** The challenge preparation factory the running WebBackend hands to its ACME services and AcmeRpcService. */
  static AcmeChallengePreparationFactoryImpl runningFactory() throws Exception {
    final WebBackend backend = WebBackend.getInstance().get();
    try {
      final Field imp = WebBackend.class.getDeclaredField("imp");
      imp.setAccessible(true);
      final Object inner = imp.get(backend);
      final Field factory = inner.getClass().getDeclaredField("intAcmeChallengePreparationFactory");
      factory.setAccessible(true);
      return (AcmeChallengePreparationFactoryImpl) factory.get(inner);
    } finally {
      References.cleanup(backend);
    }
  }

  private TraceStream trs;

  /** A trace stream of the test's own, released after each test (the host crashes at exit on a leaked one). */
  TraceAnchorFactory anchor() {
    if (trs == null) trs = Trace.newStream(AcmeChallengeTest.class);
    return trs.childAnchorFactory();
  }

  @AfterEach
  void releaseTrace() {
    if (trs != null) References.cleanup(trs);
  }

  static AcmeHttpChallenge challenge(final String token) {
    return AcmeHttpChallenge.Builder.newInstance(Iri.fromString("https://ca.test/chall/1").get(), AcmeChallengeStatus.PENDING,
        AcmeHttpChallengeToken.newInstance(token)).build();
  }

  static void awaitEnd(final AcmeChallengePreparation preparation) throws InterruptedException {
    final long deadline = System.nanoTime() + 20_000_000_000L;
    while (!preparation.isEnd()) {
      assertTrue(System.nanoTime() < deadline, "the challenge preparation does not end");
      Thread.sleep(20);
    }
  }

  @Test
  void preparedChallengeIsServedUnderWellKnownPathAndUnknownTokensAreNot() throws Exception {
    RunningProgram.port();
    final AcmeChallengePreparationFactoryImpl factory = runningFactory();
    final PbOptional<WebServerRequestQueueRegistrar> registrar = factory.getRequestQueueRegistrar();
    final WebServer webServer = (WebServer) registrar.get();
    // A web server connector that serves the ACME request domain, as one for port 80 would.
    final int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    final WebServerConnectorOptions acme = WebServerConnectorOptions.Builder.newInstance(PbIdentifier.newRandomInstance(), WebServerConnectorType.HTTP)
        .setPort(port).setNetwork(WebServerConnectorNetworkOptions.Builder.newInstance().setAddress(InAddress.LOOPBACK_V4).build())
        .setRequestDomains(WebServerRequestDomainSet.newInstance(AcmeApi.WEB_SERVER_REQUEST_DOMAIN)).build();
    final WebServerOptions before = webServer.getOptions();
    final List<WebServerConnectorOptions> connectors = new ArrayList<>(before.getConnectors().values());
    connectors.add(acme);
    webServer.setOptions(before.newBuilder().setConnectors(WebServerConnectorOptionsTable.copyOf(connectors)).build());
    final String token = "evaGxfADs6pSRb2LAv9IZf17Dt3juxGJ-PCt92wr-oA";
    final AcmeChallengePreparation preparation = factory.newInstance(
        PbOptional.of(AcmeChallengePreparationOptionsImpl.Builder.newInstance().setWebServerConnectorIdentifier(acme.getIdentifier()).build()),
        challenge(token), rfc7638Key(), anchor());
    try {
      awaitEnd(preparation);
      assertTrue(!preparation.getError().isPresent());
      final String url = "http://127.0.0.1:" + port + AcmeHttpChallenge.RESOURCE_PREFIX;
      HttpResponse<String> served = null;
      for (final long deadline = System.nanoTime() + 20_000_000_000L; served == null || served.statusCode() != 200; Thread.sleep(50)) {
        assertTrue(System.nanoTime() < deadline, "the ACME connector does not serve the challenge");
        try {
          served = RunningProgram.send(HttpRequest.newBuilder(URI.create(url + token)).GET());
        } catch (final IOException e) {
          // the connector's port is not open yet
        }
      }
      assertEquals(token + ".NzbLsXh8uDCcd-6MNwXF4W_7noWXFZAfHkxZsRGC9Xs", served.body());
      assertEquals(404, RunningProgram.send(HttpRequest.newBuilder(URI.create(url + "unknownToken")).GET()).statusCode());
      // The challenge is served only on the connector the preparation names.
      assertEquals(404, RunningProgram.send(RunningProgram.request(AcmeHttpChallenge.RESOURCE_PREFIX + token).GET()).statusCode());
    } finally {
      References.cleanup(preparation);
      webServer.setOptions(before);
      References.cleanup(registrar);
    }
  }

  @Test
  void preparationNeedsAConnectorAndAnHttpChallenge() throws Exception {
    RunningProgram.port();
    final AcmeChallengePreparationFactoryImpl factory = runningFactory();
    // RFC 8555, 8.1: the key authorization is the token "." and the JWK thumbprint (RFC 7638, 3.1).
    assertEquals("tok0.NzbLsXh8uDCcd-6MNwXF4W_7noWXFZAfHkxZsRGC9Xs", AcmeUtils.createKeyAuthorization(AcmeHttpChallengeToken.newInstance("tok0"), rfc7638Key()));
    // A DNS-01 challenge cannot be prepared by the web server.
    assertThrows(PbException.class, () -> factory.newInstance(PbOptional.of(AcmeChallengePreparationOptionsImpl.getDefaultInstance()),
        AcmeDnsChallenge.Builder.newInstance(Iri.fromString("https://ca.test/chall/2").get(), AcmeChallengeStatus.PENDING).build(),
        rfc7638Key(), anchor()));
    // Without a web server connector the preparation ends with an error, and nothing is served.
    final AcmeChallengePreparation preparation = factory.newInstance(PbOptional.of(AcmeChallengePreparationOptionsImpl.getDefaultInstance()),
        challenge("noConnector0"), rfc7638Key(), anchor());
    try {
      awaitEnd(preparation);
      assertEquals("No web server connector was specified.", preparation.getError().get().getMessage());
      assertEquals(404, RunningProgram.send(RunningProgram.request(AcmeHttpChallenge.RESOURCE_PREFIX + "noConnector0").GET()).statusCode());
    } finally {
      References.cleanup(preparation);
    }
  }

  @Test
  void aValidatedChallengeKeepsItsTimestampThroughJson() throws Exception {
    final AcmeChallenge validated = challenge("validated012").newBuilder().setValidated(DateTime.newInstance(1_700_000_000_123L)).build();
    assertEquals(validated, AcmeChallenge.fromJson(validated.toJson(false)));
  }

  /** A free TCP port of this machine. */
  static int freePort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  @Test
  void anOrderOfAnAccountCreatedFromTheUiIsIssuedByPebbleAfterTheHttp01ChallengeOnTheAcmeConnector() throws Exception {
    RunningProgram.port();
    // Pebble (Debian's RFC 8555 test CA) in the test's build dir: its TLS certificate for localhost
    // made with keytool, its validation pointed at the program's ACME connector by its httpPort.
    final File dir = new File(new File(System.getProperty("anfe.host.state")).getAbsoluteFile().getParentFile(), "acme-pebble");
    dir.mkdirs();
    final File keyStore = new File(dir, "pebble.p12");
    keyStore.delete();
    final Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "pebble",
        "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1", "-validity", "2",
        "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "changeit").inheritIO().start();
    assertEquals(0, keytool.waitFor());
    final KeyStore p12 = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(keyStore)) {
      p12.load(in, "changeit".toCharArray());
    }
    final X509Certificate tlsCertificate = (X509Certificate) p12.getCertificate("pebble");
    final Base64.Encoder pem = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
    Files.writeString(new File(dir, "cert.pem").toPath(), "-----BEGIN CERTIFICATE-----\n" + pem.encodeToString(tlsCertificate.getEncoded()) + "\n-----END CERTIFICATE-----\n");
    Files.writeString(new File(dir, "key.pem").toPath(), "-----BEGIN PRIVATE KEY-----\n"
        + pem.encodeToString(p12.getKey("pebble", "changeit".toCharArray()).getEncoded()) + "\n-----END PRIVATE KEY-----\n");
    final int acmePort = freePort(), managementPort = freePort(), challengePort = freePort();
    Files.writeString(new File(dir, "pebble-config.json").toPath(), "{\"pebble\": {\"listenAddress\": \"127.0.0.1:" + acmePort
        + "\", \"managementListenAddress\": \"127.0.0.1:" + managementPort + "\", \"certificate\": \"" + new File(dir, "cert.pem")
        + "\", \"privateKey\": \"" + new File(dir, "key.pem") + "\", \"httpPort\": " + challengePort + ", \"tlsPort\": " + freePort()
        + ", \"ocspResponderURL\": \"\", \"externalAccountBindingRequired\": false}}\n");
    final File log = new File(dir, "pebble.log");
    final ProcessBuilder pebbleBuilder = new ProcessBuilder("pebble", "-config", new File(dir, "pebble-config.json").getPath())
        .redirectErrorStream(true).redirectOutput(log);
    pebbleBuilder.environment().put("PEBBLE_VA_NOSLEEP", "1");
    final Process pebble = pebbleBuilder.start();
    final AdminClient rpc = new AdminClient();
    final PbStore connectors = rpc.success("ANYNODEFE_WEB_SERVER_GET_CONNECTORS", PbStore.getEmptyInstance());
    final PbStore acmeServices = rpc.success("ANYNODEFE_GET_ACME_SERVICES_OPTIONS", PbStore.getEmptyInstance());
    try {
      for (final long deadline = System.nanoTime() + 60_000_000_000L;; Thread.sleep(100)) {
        try (Socket socket = new Socket("127.0.0.1", acmePort)) {
          break;
        } catch (final IOException e) {
          assertTrue(pebble.isAlive() && System.nanoTime() < deadline, "pebble does not listen: " + Files.readString(log.toPath()));
        }
      }
      // The UI's steps: an HTTP connector for the ACME request domain on the port pebble validates,
      // a key pair for the account, then the service with pebble's certificate, the account and its order.
      final PbIdentifier connector = PbIdentifier.newRandomInstance();
      final WebApplicationServerConnectorTable.Builder withAcme = WebApplicationServerConnectorTable.restore(connectors, PbRestoreOptions.SERIALIZATION_INSTANCE).newBuilder();
      withAcme.add(WebApplicationServerConnector.Builder.newInstance(connector, WebServerConnectorType.HTTP).setPort(challengePort)
          .setNetwork(WebServerConnectorNetworkOptions.Builder.newInstance().setAddress(InAddress.LOOPBACK_V4).build())
          .setRequestDomains(WebApplicationServerRequestDomainFlag.ACME).build());
      rpc.success("ANYNODEFE_WEB_SERVER_SET_CONNECTORS", withAcme.build().store(PbStoreOptions.SERIALIZATION_INSTANCE));
      final PbStore keyPair = rpc.success("ANYNODEFE_CRYPT_CREATE_KEY_PAIR", PbStore.Builder.newInstance().setValueInt("keySize", 2048).build());
      final PbIdentifier service = PbIdentifier.newRandomInstance(), account = PbIdentifier.newRandomInstance(), order = PbIdentifier.newRandomInstance();
      final AcmeServiceRpcOptionsTable.Builder options = AcmeServiceRpcOptionsTable.restore(acmeServices, PbRestoreOptions.SERIALIZATION_INSTANCE).newBuilder();
      options.add(AcmeServiceRpcOptions.Builder.newInstance().setIdentifier(service).setUrl(Iri.fromString("https://localhost:" + acmePort + "/dir").get())
          .setServerCertificates(CryX509CertificateSet.copyOf(List.of(CryX509Certificate.newInstance(tlsCertificate))))
          .setAccounts(AcmeAccountServiceRpcOptionsTable.copyOf(List.of(AcmeAccountServiceRpcOptions.Builder.newInstance(account)
              .setPrivateKey(PbOptional.of(CryPkeyPrivate.restore(keyPair.getStore("keyPair").get().getStore("privateKey").get())))
              .setTermsOfServiceAgreed(PbOptional.of(true))
              .setOrders(AcmeOrderServiceRpcOptionsTable.copyOf(List.of(AcmeOrderServiceRpcOptions.Builder.newInstance(order)
                  .setSubject(X500Name.newCommonNameInstance("localhost"))
                  .setSans(CertCertificateAlternativeNameList.copyOf(List.of(CertCertificateAlternativeName.fromString("DNS:localhost").get())))
                  .setPreparation(AcmeChallengePreparationOptionsImpl.Builder.newInstance().setWebServerConnectorIdentifier(connector).build())
                  .build())))
              .build())))
          .build());
      rpc.success("ANYNODEFE_SET_ACME_SERVICES_OPTIONS", options.build().store(PbStoreOptions.SERIALIZATION_INSTANCE));
      final long started = System.nanoTime();
      PbOptional<CryX509Certificate> issued = PbOptional.empty();
      for (final long deadline = started + 180_000_000_000L; !issued.isPresent(); Thread.sleep(500)) {
        final PbStore status = rpc.success("ANYNODEFE_GET_ACME_ACCOUNTS_STATUS", PbStore.Builder.newInstance().setValue("serviceIdentifier", service.toString()).build());
        assertTrue(System.nanoTime() < deadline, "no certificate issued: " + status);
        issued = AcmeServiceRpcOptionsTable.restore(rpc.success("ANYNODEFE_GET_ACME_SERVICES_OPTIONS", PbStore.getEmptyInstance()), PbRestoreOptions.SERIALIZATION_INSTANCE)
            .get(service).get().getAccounts().get(account).get().getOrders().get(order).get().getCertificate();
      }
      final long seconds = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - started);
      // The certificate shown is the one pebble issued for localhost: signed by its intermediate CA.
      final X509Certificate certificate = issued.get().toCertificate();
      assertEquals("CN=localhost", certificate.getSubjectX500Principal().getName());
      assertEquals(List.of(List.<Object>of(2, "localhost")), List.copyOf(certificate.getSubjectAlternativeNames()));
      final KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
      trust.load(null, null);
      trust.setCertificateEntry("pebble", tlsCertificate);
      final TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trustManagers.init(trust);
      final SSLContext tls = SSLContext.getInstance("TLS");
      tls.init(null, trustManagers.getTrustManagers(), null);
      final String intermediate = HttpClient.newBuilder().sslContext(tls).build().send(HttpRequest.newBuilder(
          URI.create("https://localhost:" + managementPort + "/intermediates/0")).build(), HttpResponse.BodyHandlers.ofString()).body();
      certificate.verify(CertificateFactory.getInstance("X.509").generateCertificate(
          new ByteArrayInputStream(intermediate.getBytes(StandardCharsets.US_ASCII))).getPublicKey());
      final String pebbleLog = Files.readString(log.toPath());
      // Pebble validated the HTTP-01 challenge against the program's connector.
      assertTrue(pebbleLog.contains("Attempting to validate w/ HTTP: http://localhost:" + challengePort + "/.well-known/acme-challenge/"), pebbleLog);
      // Pebble answers its directory with "Cache-Control: public, max-age=0, no-cache": that gives no
      // expiration, so the session fetches it on demand and at its periodic refresh (20 s), not without pause.
      final long directoryFetches = pebbleLog.lines().filter(l -> l.contains("GET /dir ")).count();
      assertTrue(directoryFetches <= 3 + seconds / 10, directoryFetches + " directory fetches in " + seconds + " s");
    } finally {
      rpc.success("ANYNODEFE_SET_ACME_SERVICES_OPTIONS", acmeServices);
      rpc.success("ANYNODEFE_WEB_SERVER_SET_CONNECTORS", connectors);
      pebble.destroy();
      pebble.waitFor();
    }
  }
}
