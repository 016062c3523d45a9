/*
 * Integration tests that drive the running program through AdminClient RPC calls and check where
 * the settings end up. The proxy tests write settings with set, which blocks until the host
 * configuration returned by FrontendInstance.readConfig holds them. They then read the settings
 * back over RPC and, in the full case, poll the administration daemon's repository proxy through a
 * system session. The monitor-configuration tests take an exclusive access first, write and read
 * back, then empty or restore the records, and give the access up in a finally block. The probe
 * tests start loopback servers on ephemeral ports and check the success and failure codes the
 * probe RPCs answer with.
 */
package de.galberex.anfe.proxy_server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import de.galberex.anfe.backend.AdminClient;
import de.galberex.anfe.web_backend.WebBackendOptions;
import de.galberex.base.refcount.References;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.stand_in.RunningProgram;
import de.galberex.xzwo.ana_admin.AnaAdminRepositoryProxyData;
import de.galberex.xzwo.ana_admin.AnaAdminRepositoryProxyRequestData;
import de.galberex.xzwo_jni.jvm.FrontendInstance;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

/**
 * Job 16: proxy server settings through the running program, saved in the host configuration; SMTP
 * clients, event transport and CDR export kept in the monitor daemon's configuration; the SMTP, event transport and SIP
 * capture probes.
 */
class ProxyServerTest {

  @Test
  void proxySettingsAreSavedInTheHostConfigurationAndRestoredFromIt() throws Exception {
    final AdminClient rpc = new AdminClient();
    // Captured first so the finally block can write the host's previous proxy settings back,
    // whatever the test changes.
    final PbStore before = rpc.success("ANYNODEFE_GET_PROXY_SERVER", PbStore.getEmptyInstance());
    final PbStore settings = PbStore.Builder.newInstance().setValueBool("proxyServerActivated", true)
        .setValue("host", "proxy.example.test").setValueInt("port", 3128).setValue("proxyType", "SOCKS")
        .setStore("credentials", PbStore.Builder.newInstance().setValue("username", "bob").setValue("password", "s3!cret").build())
        .build();
    // Parsed once with ProxyServerOptions.restore, so the comparisons below use the same equals
    // that set relies on while it waits.
    final ProxyServerOptions expected = ProxyServerOptions.restore(settings);
    try {
      // The program saves its options; a program started on this host configuration restores them.
      set(rpc, settings);
      final PbStore answer = rpc.success("ANYNODEFE_GET_PROXY_SERVER", PbStore.getEmptyInstance());
      // The answer goes through the same restore as the input, so equality is decided by
      // ProxyServerOptions.equals and not by the raw stores.
      assertEquals(expected, ProxyServerOptions.restore(answer));
      // The password leaves the program Base64-encoded only.
      final PbStore credentials = answer.getStore("credentials").get();
      // The credentials carry only the encoded form under passwordBase64, checked against a fixed
      // literal, and the plain password key must be absent.
      assertEquals("czMhY3JldA==", credentials.getValue("passwordBase64").get());
      assertFalse(credentials.getValue("password").isPresent());
      // AnynodeadProxyConfigurationService: the administration daemon's repository proxy follows them,
      // read back with the program's own request.
      assertEquals(ProxyServerOptionsUtils.toAnynodeAd(expected), repositoryProxy(ProxyServerOptionsUtils.toAnynodeAd(expected)));
    } finally {
      set(rpc, before);
    }
  }

  @Test
  void aHostOrPortThatIsNotValidIsDropped() throws Exception {
    final AdminClient rpc = new AdminClient();
    final PbStore before = rpc.success("ANYNODEFE_GET_PROXY_SERVER", PbStore.getEmptyInstance());
    // The host has a 64-character label, one over the 63 DNS allows for a label, and port 70000 is
    // above the TCP maximum of 65535.
    try {
      set(rpc, PbStore.Builder.newInstance().setValueBool("proxyServerActivated", true).setValue("host", "x".repeat(64) + ".example")
          .setValueInt("port", 70000).build());
      final PbStore answer = rpc.success("ANYNODEFE_GET_PROXY_SERVER", PbStore.getEmptyInstance());
      // The activation flag is still stored as true, so the invalid host and port are dropped one
      // by one and the request as a whole is not refused.
      assertEquals(true, answer.getValueBool("proxyServerActivated").get());
      assertFalse(answer.getValue("host").isPresent());
      assertFalse(answer.getValue("port").isPresent());
    } finally {
      set(rpc, before);
    }
  }

  @Test
  void smtpEventTransportAndCdrExportSettingsAreKeptInTheMonitorConfiguration() throws Exception {
    final AdminClient rpc = new AdminClient();
    // Each setAndReadBack call takes its own exclusive access, so the SMTP, event transport and
    // CDR export sections are locked, filled and emptied one after another; the record it returns
    // was read before the emptying.
    PbStore back = setAndReadBack(rpc, "ANYNODEFE_ACQUIRE_EXCLUSIVE_SMTP_CLIENT_CONFIG_ACCESS",
        "ANYNODEFE_RELEASE_EXCLUSIVE_SMTP_CLIENT_CONFIG_ACCESS", "ANYNODEFE_GET_SMTP_CLIENTS", "ANYNODEFE_SET_SMTP_CLIENTS",
        PbStore.Builder.newInstance().setValue("identifier", "smtp-test").setValue("comment", "Mail relay")
            .setStore("smtpOptions", PbStore.Builder.newInstance().setValue("mailServerAddress", "mail.example.test")
                .setValueInt("mailServerPort", 2525).build()).build());
    assertEquals(PbOptional.of("Mail relay"), back.getValue("comment"));
    assertEquals(PbOptional.of("mail.example.test"), back.getStore("smtpOptions").get().getValue("mailServerAddress"));
    // mailServerPort is read with getValueInt, so it must come back as the integer 2525 and not as
    // text.
    assertEquals(PbOptional.of(2525), back.getStore("smtpOptions").get().getValueInt("mailServerPort"));

    back = setAndReadBack(rpc, "ANYNODEFE_ACQUIRE_EXCLUSIVE_EVENT_TRANSPORT_CONFIG_ACCESS",
        "ANYNODEFE_RELEASE_EXCLUSIVE_EVENT_TRANSPORT_CONFIG_ACCESS", "ANYNODEFE_GET_EVENT_TRANSPORT_CONFIG",
        "ANYNODEFE_SET_EVENT_TRANSPORT_CONFIG", PbStore.Builder.newInstance().setValue("identifier", "ev-test")
            .setValue("comment", "Alerts by HTTP").setValueBool("enabled", true).setValue("transportType", "EVENT_TRANSPORT_HTTP")
            .setValue("requestUri", "http://alerts.example.test/hook").build());
    assertEquals(PbOptional.of("Alerts by HTTP"), back.getValue("comment"));
    assertEquals(PbOptional.of("EVENT_TRANSPORT_HTTP"), back.getValue("transportType"));
    assertEquals(PbOptional.of("http://alerts.example.test/hook"), back.getValue("requestUri"));

    back = setAndReadBack(rpc, "ANYNODEFE_AQUIRE_CDR_EXPORT_CLIENTS_EXCLUSIVE_ACCESS",
        "ANYNODEFE_RELEASE_CDR_EXPORT_CLIENTS_EXCLUSIVE_ACCESS", "ANYNODEFE_GET_CDR_EXPORT_CLIENTS", "ANYNODEFE_SET_CDR_EXPORT_CLIENTS",
        PbStore.Builder.newInstance().setValue("identifier", "cdr-test").setValue("comment", "CDR to billing")
            .setValueBool("enabled", true).build());
    assertEquals(PbOptional.of("CDR to billing"), back.getValue("comment"));
    assertEquals(PbOptional.of(true), back.getValueBool("enabled"));
  }

  @Test
  void twoSmtpClientsOnOneNetworkControllerAreBothReadBackWithIt() throws Exception {
    // Both clients are stored on the network stack named after their controller; both keep the controller.
    final AdminClient rpc = new AdminClient();
    // The access is acquired before the try, so the release in finally runs only once the access
    // is held.
    rpc.success("ANYNODEFE_ACQUIRE_EXCLUSIVE_SMTP_CLIENT_CONFIG_ACCESS", PbStore.getEmptyInstance());
    try {
      // The systemIdentifier from this GET answer is passed back with each SET call below.
      final String system = rpc.success("ANYNODEFE_GET_SMTP_CLIENTS", PbStore.getEmptyInstance()).getValue("systemIdentifier").get();
      final PbStore.Builder records = PbStore.Builder.newInstance();
      // Both records share networkControllerName nc-shared but differ in key, identifier and mail
      // server address, so a count of two shows that neither replaced the other.
      for (final String name : new String[] {"smtp-a", "smtp-b"}) {
        records.setStore(name, PbStore.Builder.newInstance().setValue("identifier", name).setValue("networkControllerName", "nc-shared")
            .setStore("smtpOptions", PbStore.Builder.newInstance().setValue("mailServerAddress", name + ".example.test").build()).build());
      }
      rpc.success("ANYNODEFE_SET_SMTP_CLIENTS", PbStore.Builder.newInstance().setValue("systemIdentifier", system)
          .setStore("data", records.build()).build());
      final PbStore data = rpc.success("ANYNODEFE_GET_SMTP_CLIENTS", PbStore.getEmptyInstance()).getStore("data").get();
      // data.toString() is the failure message, so a wrong count prints what was read back.
      assertEquals(2, data.length(), data.toString());
      for (final PbStore record : data.stores()) {
        assertEquals(PbOptional.of("nc-shared"), record.getValue("networkControllerName"), data.toString());
      }
      // Writing an empty data store removes both test clients before the access is given up.
      rpc.success("ANYNODEFE_SET_SMTP_CLIENTS", PbStore.Builder.newInstance().setValue("systemIdentifier", system)
          .setStore("data", PbStore.getEmptyInstance()).build());
    } finally {
      rpc.success("ANYNODEFE_RELEASE_EXCLUSIVE_SMTP_CLIENT_CONFIG_ACCESS", PbStore.getEmptyInstance());
    }
  }

  @Test
  void theMonitorsCallHistoryDirectoryIsKeptInTheMonitorConfiguration() throws Exception {
    final AdminClient rpc = new AdminClient();
    // The outer try releases the monitor configuration access and the inner try restores the saved
    // config, so cleanup runs in the reverse order of setup.
    rpc.success("ANYNODEFE_ACQUIRE_EXCLUSIVE_ANYNODEMON_CONFIG_ACCESS", PbStore.getEmptyInstance());
    try {
      final PbStore before = rpc.success("ANYNODEFE_GET_ANYNODEMON_CONFIG", PbStore.getEmptyInstance()).getStore("config").get();
      // Only callHistoryDirectory changes: the saved config and its data store are rebuilt with
      // newBuilder and that one value is overwritten, so every other monitor setting is written
      // back as read.
      rpc.success("ANYNODEFE_SET_ANYNODEMON_CONFIG", before.newBuilder().setStore("data", before.getStore("data").get().newBuilder()
          .setValue("callHistoryDirectory", "/var/calls-test").build()).build());
      try {
        assertEquals(PbOptional.of("/var/calls-test"), rpc.success("ANYNODEFE_GET_ANYNODEMON_CONFIG", PbStore.getEmptyInstance())
            .getStore("config").get().getStore("data").get().getValue("callHistoryDirectory"));
      } finally {
        // The config read before the change is written back whole, which removes the test
        // directory.
        rpc.success("ANYNODEFE_SET_ANYNODEMON_CONFIG", before);
      }
    } finally {
      rpc.success("ANYNODEFE_RELEASE_EXCLUSIVE_ANYNODEMON_CONFIG_ACCESS", PbStore.getEmptyInstance());
    }
  }

  /**
   * Takes the exclusive access, sets one record, reads it back, then sets no records again (read back empty) and
   * gives the access up; returns the record read back.
   */
  private static PbStore setAndReadBack(final AdminClient rpc, final String acquire, final String release, final String get,
      final String set, final PbStore record) throws Exception {
    rpc.success(acquire, PbStore.getEmptyInstance());
    try {
      final String system = rpc.success(get, PbStore.getEmptyInstance()).getValue("systemIdentifier").get();
      rpc.success(set, PbStore.Builder.newInstance().setValue("systemIdentifier", system)
          .setStore("data", PbStore.Builder.newInstance().setStore("0", record).build()).build());
      final PbStore data = rpc.success(get, PbStore.getEmptyInstance()).getStore("data").get();
      // Exactly one record must be present, so leftovers from other runs fail the test with the
      // store printed.
      assertEquals(1, data.length(), data.toString());
      rpc.success(set, PbStore.Builder.newInstance().setValue("systemIdentifier", system).setStore("data", PbStore.getEmptyInstance()).build());
      // The isEmpty check confirms that the empty write took effect before the access is released.
      assertTrue(rpc.success(get, PbStore.getEmptyInstance()).getStore("data").get().isEmpty());
      // data was read before the emptying write, so it still holds the record.
      return data.getStore("0").get();
    } finally {
      rpc.success(release, PbStore.getEmptyInstance());
    }
  }

  @Test
  void probesReachTheirEndpointAndFailOnAClosedPort() throws Exception {
    final AdminClient rpc = new AdminClient();
    // Port 0 lets the OS pick a free port, a backlog of 1 covers the single probe connection, and
    // the loopback address keeps the server off other interfaces.
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      // A mail server that greets and waits for the client to quit.
      final Thread greeter = new Thread(() -> {
        // One 220 greeting line ending in CRLF is sent, then the greeter reads until the probe
        // closes its side, so the probe decides when the session ends.
        try (Socket client = server.accept()) {
          client.getOutputStream().write("220 probe.test ESMTP\r\n".getBytes(StandardCharsets.US_ASCII));
          client.getInputStream().readAllBytes();
        } catch (final IOException e) {
          // the probe closed the connection
        }
      });
      greeter.start();
      final PbStore answer = probe(rpc, server.getLocalPort());
      assertEquals(PbOptional.of(true), answer.getValueBool("success"), answer.toString());
      assertEquals(PbOptional.of("SMTP_STATUS_SUCCESS"), answer.getValue("status"));
      // serverResponse holds the greeting without its trailing CRLF.
      assertEquals(PbOptional.of("220 probe.test ESMTP"), answer.getValue("serverResponse"));
      // The join is bounded at 30 s, so a greeter still blocked in its read cannot hang the test.
      greeter.join(30_000);
    }
    // An HTTP event transport's request and a SIP capture agent's TCP connection.
    final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // Every path answers 204 with a length of -1, which means no body, so the /hook request gets a
    // status without content.
    http.createContext("/", exchange -> {
      exchange.sendResponseHeaders(204, -1);
      exchange.close();
    });
    http.start();
    try {
      PbStore answer = eventTransportProbe(rpc, http.getAddress().getPort());
      assertEquals(PbOptional.of("EV_RESULT_CODE_SUCCESS"), answer.getValue("resultCode"), answer.toString());
      assertEquals(PbOptional.of(204), answer.getValueInt("httpStatusCode"));
      // The SIP capture probe reuses the HTTP server's port and asks for TCP, so it only needs a
      // connection to be accepted; its content is not checked.
      answer = sipCaptureProbe(rpc, http.getAddress().getPort());
      assertEquals(PbOptional.of("SIPCAP_PROBE_RESULT_CODE_SUCCESS"), answer.getValue("resultCode"));
    } finally {
      http.stop(0);
    }
    final int closed;
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      // The socket is bound only to get a free port and closed at once, so nothing should be
      // listening on it when the probes run.
      closed = server.getLocalPort();
    }
    // Each probe names the failure in its own way: SMTP with a TCP failure status, the event
    // transport with a transport error plus the HTTP client state, and SIP capture with a channel
    // error.
    PbStore answer = probe(rpc, closed);
    assertEquals(PbOptional.of(false), answer.getValueBool("success"), answer.toString());
    assertEquals(PbOptional.of("SMTP_STATUS_TCP_FAILED"), answer.getValue("status"));
    answer = eventTransportProbe(rpc, closed);
    assertEquals(PbOptional.of("EV_RESULT_CODE_TRANSPORT_ERROR"), answer.getValue("resultCode"), answer.toString());
    assertEquals(PbOptional.of("HTTP_CLIENT_REQUEST_IN_STATE_TCP_CHANNEL_FAILED"), answer.getValue("httpInState"));
    assertEquals(PbOptional.of("SIPCAP_PROBE_RESULT_CODE_CHANNEL_ERROR"), sipCaptureProbe(rpc, closed).getValue("resultCode"));
  }

  @Test
  void aProbeWhoseMessageHasAttachmentsIsAnswered() throws Exception {
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      final Thread greeter = new Thread(() -> {
        try (Socket client = server.accept()) {
          client.getOutputStream().write("220 probe.test ESMTP\r\n".getBytes(StandardCharsets.US_ASCII));
          client.getInputStream().readAllBytes();
        } catch (final IOException e) {
          // the probe closed the connection
        }
      });
      greeter.start();
      // Two attachments that carry only filenames, keyed 0 and 1; the test checks only that the
      // probe still reaches SMTP_STATUS_SUCCESS with them.
      final PbStore attachments = PbStore.Builder.newInstance().setStore("0", PbStore.Builder.newInstance().setValue("filename", "a.txt").build())
          .setStore("1", PbStore.Builder.newInstance().setValue("filename", "b.txt").build()).build();
      final PbStore answer = new AdminClient().success("ANYNODEFE_PROBE_SMTP_CLIENT", PbStore.Builder.newInstance().setStore("smtpClientOptions",
          PbStore.Builder.newInstance().setValue("mailServerAddress", InetAddress.getLoopbackAddress().getHostAddress())
              .setValueInt("mailServerPort", server.getLocalPort()).build())
          .setStore("message", PbStore.Builder.newInstance().setStore("attachments", attachments).build()).build());
      assertEquals(PbOptional.of("SMTP_STATUS_SUCCESS"), answer.getValue("status"), answer.toString());
      greeter.join(30_000);
    }
  }

  /**
   * The URI is built from the numeric loopback address, the port and the /hook path, which the
   * catch-all context answers.
   */
  private static PbStore eventTransportProbe(final AdminClient rpc, final int port) throws Exception {
    return rpc.success("ANYNODEFE_PROBE_EVENT_TRANSPORT", PbStore.Builder.newInstance().setStore("evHttpOptions", PbStore.Builder
        .newInstance().setValue("requestUri", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/hook").build()).build());
  }

  /**
   * The HEP options ask for TCP, so the outcome depends on whether the connection to the given
   * port is accepted.
   */
  private static PbStore sipCaptureProbe(final AdminClient rpc, final int port) throws Exception {
    return rpc.success("ANYNODEFE_PROBE_SIP_CAPTURE_AGENT", PbStore.Builder.newInstance().setStore("sipcapOptions", PbStore.Builder.newInstance()
        .setStore("hepOptions", PbStore.Builder.newInstance().setValue("host", InetAddress.getLoopbackAddress().getHostAddress())
            .setValueInt("port", port).setValue("transportProtocol", "SIPCAP_TRANSPORT_PROTOCOL_TCP").build()).build()).build());
  }

  /**
   * Only the mail server address and port are set, taken from the loopback greeter or the closed
   * port.
   */
  private static PbStore probe(final AdminClient rpc, final int port) throws Exception {
    return rpc.success("ANYNODEFE_PROBE_SMTP_CLIENT", PbStore.Builder.newInstance().setStore("smtpClientOptions", PbStore.Builder
        .newInstance().setValue("mailServerAddress", InetAddress.getLoopbackAddress().getHostAddress()).setValueInt("mailServerPort", port)
        .build()).build());
  }

  /** The administration daemon's repository proxy once it equals the expected one, or after 30 s. */
  private static AnaAdminRepositoryProxyData repositoryProxy(final AnaAdminRepositoryProxyData expected) throws Exception {
    // A new session is requested on each pass of the loop below, so the wait covers a daemon that
    // is not yet connected.
    final XzwoSystemSessionEstablisher anynodead = RunningProgram.backend().backendsService().localBackend().anynodeadSessionEstablisher();
    // nanoTime is used for the deadline because, unlike wall-clock time, it is monotonic.
    final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
    AnaAdminRepositoryProxyData proxy = null;
    // proxy starts as null, so the loop runs until a read equals the expected proxy or the
    // deadline passes.
    while (!expected.equals(proxy) && System.nanoTime() < deadline) {
      final PbOptional<XzwoSystemSession> session = anynodead.getSession();
      try {
        if (session.isPresent()) {
          final PbFutureResult<AnaAdminRepositoryProxyRequestData, PbException> result = session.get().anaAdmin().getProxyConfiguration();
          while (!result.isEnd()) Thread.sleep(20);
          // A missing repository proxy becomes null, which keeps the loop going.
          proxy = result.get().getRepositoryProxy().orElse(null);
        }
      } finally {
        // cleanup runs in finally, so the session reference is given back on every pass, also when
        // it is absent or the request throws.
        References.cleanup(session);
      }
      Thread.sleep(100);
    }
    // After the deadline the last value read, possibly null, is returned, and the caller's
    // assertEquals then reports the mismatch.
    return proxy;
  }

  /** Sets the settings and waits until the program has saved them in the host configuration (as the program reads it at start). */
  private static void set(final AdminClient rpc, final PbStore settings) throws Exception {
    rpc.success("ANYNODEFE_SET_PROXY_SERVER", PbStore.Builder.newInstance().setStore("proxyServerOptions", settings).build());
    final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
    // Each pass reads the host configuration again, parses it as WebBackendOptions and compares
    // its proxy server part with the restored settings through ProxyServerOptions.equals.
    while (!WebBackendOptions.restore(FrontendInstance.readConfig(), PbRestoreOptions.SERIALIZATION_INSTANCE).getProxyServer()
        .equals(ProxyServerOptions.restore(settings))) {
      // The test fails once 30 s pass without a match, so a save that never happens cannot loop
      // forever.
      assertTrue(System.nanoTime() < deadline, "the proxy settings are not saved");
      Thread.sleep(100);
    }
  }
}
