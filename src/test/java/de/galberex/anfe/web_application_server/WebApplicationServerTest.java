/*
 * Checks two web-server settings through the running program's RPC functions as an administrator
 * client. The connector test reads the stored connector table, adds an HTTP connector on a free
 * port, and waits until that port answers. It then restores the stored table and waits until the
 * port refuses connections again. The timeout test sets the global session timeout to values
 * outside and inside the session policy and reads back the value the server holds. It then narrows
 * the policy and restores the default policy and the default timeout at the end. The helper
 * awaitStatus polls one port until it reaches the wanted open or closed state.
 */
package de.galberex.anfe.web_application_server;

import de.galberex.anfe.backend.AdminClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpRequest;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.rpc.RpcProtocolBadRequestResponse;
import de.galberex.stand_in.RunningProgram;
import de.galberex.anfe.web_server_session_policy.WebServerSessionPolicy;
import de.galberex.web_server.WebServerConnectorType;

/** Job 15: the web server's connectors and the global session timeout, through the running program's RPC functions. */
class WebApplicationServerTest {

  @Test
  void anAddedConnectorIsOpenedByTheWebServerAndTheRemovedOneClosed() throws Exception {
    final AdminClient rpc = new AdminClient();
    // The stored connectors are kept as raw data so the finally block can send them back
    // unchanged.
    final PbStore stored = rpc.success("ANYNODEFE_WEB_SERVER_GET_CONNECTORS", PbStore.getEmptyInstance());
    final WebApplicationServerConnectorTable connectors = WebApplicationServerConnectorTable.restore(stored, PbRestoreOptions.SERIALIZATION_INSTANCE);
    // Without stored connectors the program opens its default connector on the start port.
    final int programPort = RunningProgram.port();
    // The connector on the program's start port must already be in the table; the toString of the
    // table is the failure message.
    assertTrue(connectors.values().stream().anyMatch(c -> c.getPort().get().intValue() == programPort), connectors.toString());

    final int port;
    // Asks the system for a free port and closes the socket at once so that the web server can
    // bind the port itself.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // A connector without an address listens on the machine's addresses (the fallback connector is one).
    final WebApplicationServerConnectorTable.Builder added = connectors.newBuilder();
    // A random identifier keeps the new connector apart from the existing ones. It serves only the
    // GUI request domain.
    added.add(WebApplicationServerConnector.Builder.newInstance(PbIdentifier.newRandomInstance(), WebServerConnectorType.HTTP)
        .setPort(port).setRequestDomains(WebApplicationServerRequestDomainFlag.GUI).build());
    try {
      final PbStore reply = rpc.success("ANYNODEFE_WEB_SERVER_SET_CONNECTORS", added.build().store(PbStoreOptions.SERIALIZATION_INSTANCE));
      // The reply flag connectorInUseUpdated must be false after this change.
      assertEquals(false, reply.getValueBool("connectorInUseUpdated").get());
      // awaitStatus returns the first real HTTP status once the port accepts connections; the test
      // expects 401 from /app.
      assertEquals(401, awaitStatus(port, true));
    } finally {
      // Sends the stored table back so the added connector is removed even when an assertion
      // failed.
      rpc.success("ANYNODEFE_WEB_SERVER_SET_CONNECTORS", stored);
    }
    // After the restore, the port must refuse connections, which awaitStatus reports as -1.
    assertEquals(-1, awaitStatus(port, false));
  }

  @Test
  void theGlobalSessionTimeoutIsKeptWithinTheSessionPolicy() throws Exception {
    final AdminClient rpc = new AdminClient();
    try {
      // The default policy allows 10 to 60 minutes; the web server then holds the clamped value.
      for (final int[] asked : new int[][] {{1000, 60}, {1, 10}, {25, 25}}) {
        rpc.success("ANYNODEFE_SET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT", PbStore.Builder.newInstance()
            .setValueBool("default", false).setValueInt("value", asked[0]).build());
        final PbStore timeout = rpc.success("ANYNODEFE_GET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT", PbStore.getEmptyInstance());
        // The value read back is the clamped one, not the one sent.
        assertEquals(asked[1], timeout.getValueInt("value").get());
        // A value set with "default" false must stay marked as not the default.
        assertFalse(timeout.getValueBool("default").get());
      }
      // "default" is required; a value alone is a bad request.
      assertInstanceOf(RpcProtocolBadRequestResponse.class, rpc.call("ANYNODEFE_SET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT",
          PbStore.Builder.newInstance().setValueInt("value", 20).build()));

      // A policy set through WebServerSessionPolicyRpcService is read back and bounds the timeout.
      final WebServerSessionPolicy policy = WebServerSessionPolicy.Builder.newInstance()
          .setGlobalMinimumSessionTimeoutMinutes(15).setGlobalMaximumSessionTimeoutMinutes(30).build();
      // The policy goes in under the "policy" key, in the form from store(false).
      rpc.success("ANYNODEFE_SET_WEB_SERVER_SESSION_POLICY", PbStore.Builder.newInstance().setStore("policy", policy.store(false)).build());
      // The policy read back must equal the one sent.
      assertEquals(policy, WebServerSessionPolicy.restore(rpc.success("ANYNODEFE_GET_WEB_SERVER_SESSION_POLICY", PbStore.getEmptyInstance())));
      rpc.success("ANYNODEFE_SET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT", PbStore.Builder.newInstance()
          .setValueBool("default", false).setValueInt("value", 1000).build());
      // Under the new policy, 1000 is cut to its maximum of 30.
      assertEquals(30, rpc.success("ANYNODEFE_GET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT", PbStore.getEmptyInstance()).getValueInt("value").get());
      // A set-policy request without a policy must be a bad request.
      assertInstanceOf(RpcProtocolBadRequestResponse.class, rpc.call("ANYNODEFE_SET_WEB_SERVER_SESSION_POLICY", PbStore.getEmptyInstance()));
    } finally {
      // Restores the default policy first, so that the default timeout set next is not bound by
      // the narrowed range.
      rpc.success("ANYNODEFE_SET_WEB_SERVER_SESSION_POLICY", PbStore.Builder.newInstance()
          .setStore("policy", WebServerSessionPolicy.getDefaultInstance().store(false)).build());
      rpc.success("ANYNODEFE_SET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT", PbStore.Builder.newInstance().setValueBool("default", true).build());
    }
    // After the restore, the server must report the default timeout again.
    assertTrue(rpc.success("ANYNODEFE_GET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT", PbStore.getEmptyInstance()).getValueBool("default").get());
  }

  /** Polls GET /app on the port until it answers (open) or refuses connections (closed); -1 for closed. */
  private static int awaitStatus(final int port, final boolean open) throws Exception {
    // The deadline is 30 s. After it passes, the last status is returned as it is, and the
    // caller's assertion fails on it.
    final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
    while (true) {
      int status;
      try {
        // Any HTTP answer, whatever its status, shows the port accepts connections.
        status = RunningProgram.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/app")).GET()).statusCode();
      } catch (final java.io.IOException e) {
        // An IOException, such as a refused connection, counts as closed.
        status = -1;
      }
      // Returns once the open or closed state matches what the caller waits for, or once the
      // deadline has passed.
      if ((status != -1) == open || System.nanoTime() > deadline) return status;
      Thread.sleep(100);
    }
  }
}
