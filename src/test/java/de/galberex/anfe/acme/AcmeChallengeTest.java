package de.galberex.anfe.acme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galberex.acme.AcmeApi;
import de.galberex.acme.challenge.AcmeChallengePreparation;
import de.galberex.acme.protocol.AcmeChallengeStatus;
import de.galberex.acme.protocol.AcmeDnsChallenge;
import de.galberex.acme.protocol.AcmeHttpChallenge;
import de.galberex.acme.protocol.AcmeHttpChallengeToken;
import de.galberex.acme.protocol.AcmeUtils;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.base.refcount.References;
import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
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
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.iri.Iri;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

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
}
