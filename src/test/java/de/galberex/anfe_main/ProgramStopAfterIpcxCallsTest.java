/*
 * Starts the program as a separate process in a temporary state directory on a free port. Each
 * test waits until an API administrator can be created and the configuration can be read. Each
 * test then makes calls that hold program objects: IPCX functions over a WebSocket and over REST,
 * an ACME service added and removed over RPC, or a PATCH request. Then it sends the process a
 * termination request and expects the process to exit within 30 s and its output to contain "Leave
 * stop method". The helpers create that API user, post RPC packets within one cookie-held web
 * session, hex-encode file payloads and exchange a single IPCX packet.
 */
package de.galberex.anfe_main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.HexFormat;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.galberex.base.JsonArray;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.RpcProtocolFunctionRequest;
import de.galberex.rpc.RpcProtocolPacket;
import de.galberex.rpc.RpcProtocolStartRequest;
import de.galberex.rpc.RpcProtocolStartResponse;
import de.galberex.rpc.RpcProtocolSuccessResponse;
import de.galberex.rpc.RpcStoreSerializer;

/**
 * Jobs 1 and 19: the program started as the host starts it answers IPCX functions over /ipcx and REST, and a
 * SIGTERM then ends it within seconds: each function gives back the objects it held, so no module waits for them.
 */
class ProgramStopAfterIpcxCallsTest {

  /**
   * The Basic credentials of the API user that addApiUser creates. The password must match the
   * localPassword sent there.
   */
  private static final String AUTHORIZATION = "Basic " + Base64.getEncoder().encodeToString("api:Api-Test-Pw-1".getBytes(StandardCharsets.UTF_8));

  @Test
  void theStopEndsInSecondsAfterIpcxFunctionsAnswered(@TempDir final File state) throws Exception {
    final int port;
    // Asks the system for a free port and closes the socket so that the started program can bind
    // it.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // The program is started with the state directory and the port number as text. Its output ends
    // up in tool.out inside the state directory, which the end of the test reads.
    final Process program = ToolRun.start(state, Integer.toString(port));
    try {
      addApiUser(port);
      // HandleChangePasswordCoroutine: a user that does not exist.
      final String password = call(port, "anynodeChangePassword", "{\"user\":\"nobody\",\"oldPassword\":\"x\",\"newPassword\":\"y\"}", "{}");
      // The message is nested inside a JSON string in the answer, so its quotes arrive escaped as
      // \".
      assertTrue(password.contains("No user found by value \\\"nobody\\\""), password);
      // AnfeIpcxsImportLicenseFileFunc: the licence side refuses the licence.
      final String licence = call(port, "anynodeImportLicensesFile", "{}", file("{\"identifier\":\"USER-LICENCE\"}"));
      assertTrue(licence.contains("\"type\":\"ERROR\""), licence);
      // AnfeIpcxsGetTraceFunc (HandleTraceDownloadCoroutine): the frontend's trace is a file with no header yet.
      final File traces = new File(state, "res/RES_ROOT_TRACE/anynodefe");
      // The trace directory and an empty trace file are created before the call, so that the
      // function finds a file with no header.
      traces.mkdirs();
      Files.write(new File(traces, "trace.xztrace").toPath(), new byte[0]);
      final String trace = call(port, "anynodeGetTrace", "{\"product\":\"anynodeFrontend\"}", "{}");
      assertTrue(trace.contains("Setting response stream is not yet supported for WebSockets."), trace);
      // AnfeIpcxsGetObjectTreeFunc: a new system node's tree, down to the static directory behind its user directory.
      final String node = JsonArray.parse(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port
          + "/api/nodes/addSystem?version=3&profile=A7D45C2D-EB6D-4F4C-9F4F-C0B9C4CD3A19")).header("Authorization", AUTHORIZATION)
          .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{}")).build(), HttpResponse.BodyHandlers.ofString()).body())
          .getObject(0).get().getString("id").get();
      final String tree = call(port, "anynodeGetObjectTree", "{\"id\":\"" + node + "\"}", "{}");
      assertTrue(tree.contains("USRT_DIRECTORY"), tree);
      // AnfeIpcxsImportObjectFunc (ImportObjectCoroutine), over /ipcx and REST.
      final String object = call(port, "anynodeImportObject", "{\"action\":\"clone\",\"cloneComment\":\"imported\"}", file("{}"));
      assertTrue(object.contains("\"value\":\"Success.\""), object);
      final HttpResponse<String> rest = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
          URI.create("http://127.0.0.1:" + port + "/api/objects/import?version=0&action=clone&cloneComment=imported"))
          .header("Authorization", AUTHORIZATION).header("Content-Type", "multipart/form-data; boundary=b")
          .POST(HttpRequest.BodyPublishers.ofString("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"o.json\"\r\n\r\n{}\r\n--b--\r\n"))
          .build(), HttpResponse.BodyHandlers.ofString());
      assertEquals(200, rest.statusCode(), rest.body());

      // Process.destroy asks the process to terminate, which on Unix-like systems is a SIGTERM.
      program.destroy();
      assertTrue(program.waitFor(30, TimeUnit.SECONDS), "the program did not stop within 30 s");
      // The line in tool.out shows that the program's stop method ran to its end, not only that
      // the process exited.
      assertTrue(Files.readString(new File(state, "tool.out").toPath()).contains("Leave stop method"));
    } finally {
      // Kills the process if it is still running after a failed assertion; for a process that has
      // already exited this has no effect.
      program.destroyForcibly();
    }
  }

  @Test
  void theStopEndsInSecondsAfterAnAcmeServiceWithoutUrlWasRemoved(@TempDir final File state) throws Exception {
    final int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    final Process program = ToolRun.start(state, Integer.toString(port));
    try {
      addApiUser(port);
      // Job 8: an ACME service without a URL (so without a session) is added, then removed again over RPC.
      final String id = "0123456789ABCDEF0123456789ABCDEF";
      final PbStore status = PbStore.Builder.newInstance().setValue("serviceIdentifier", id).build();
      final RpcSession rpc = new RpcSession(port);
      // Options hold one service under key "0" with only an identifier and no URL.
      rpc.success("ANYNODEFE_SET_ACME_SERVICES_OPTIONS", PbStore.Builder.newInstance()
          .setStore("0", PbStore.Builder.newInstance().setValue("identifier", id).build()).build());
      // Polls every 100 ms until the status carries a refresh error message, which shows the
      // service is up. 300 tries give about 30 s.
      for (int i = 0; !rpc.success("ANYNODEFE_GET_ACME_SERVICE_STATUS", status).getValue("refreshErrorMessage").isPresent(); i++) {
        assertTrue(i < 300, "the ACME service does not come up");
        Thread.sleep(100);
      }
      // Empty options remove the service again before the stop.
      rpc.success("ANYNODEFE_SET_ACME_SERVICES_OPTIONS", PbStore.getEmptyInstance());

      program.destroy();
      assertTrue(program.waitFor(30, TimeUnit.SECONDS), "the program did not stop within 30 s");
      assertTrue(Files.readString(new File(state, "tool.out").toPath()).contains("Leave stop method"));
    } finally {
      program.destroyForcibly();
    }
  }

  /** An RPC session of the API user over /app/services/rpcRequest, in the web session its first request opens. */
  private static final class RpcSession {
    /**
     * The cookie manager keeps the session cookie, so the requests after the first stay in the web
     * session that the start request opened.
     */
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    private final int port;
    private final String id;
    /**
     * Pre-incremented on each call, so the first function request carries sequence number 1.
     */
    private int sequenceNumber;

    RpcSession(final int port) throws Exception {
      this.port = port;
      // Only the start request sends the Basic header. Its answer's id then goes into every
      // function request.
      this.id = ((RpcProtocolStartResponse) post(RpcProtocolStartRequest.newInstance(0, 0).store(), true)).getId();
    }

    PbStore success(final String function, final PbStore payload) throws Exception {
      final RpcProtocolPacket reply = post(RpcProtocolFunctionRequest.newInstance(++sequenceNumber, id, RpcFunction.newInstance(function), 0, payload).store(), false);
      // Any answer other than success becomes an AssertionError that shows the stored reply
      // packet.
      if (!(reply instanceof RpcProtocolSuccessResponse)) throw new AssertionError(function + " answered " + reply.store());
      return ((RpcProtocolSuccessResponse) reply).getPayload();
    }

    private RpcProtocolPacket post(final PbStore packet, final boolean authorize) throws Exception {
      final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/app/services/rpcRequest"))
          .POST(HttpRequest.BodyPublishers.ofString(RpcStoreSerializer.encode(packet)));
      // The packet is encoded to text for the body, and the answer body is decoded back into a
      // protocol packet.
      return RpcProtocolPacket.restore(RpcStoreSerializer.decode(client.send((authorize ? request.header("Authorization", AUTHORIZATION) : request).build(),
          HttpResponse.BodyHandlers.ofString()).body()));
    }
  }

  /** As a user starts: the first login (anadmin, empty password), then an administrator for the API. */
  private static void addApiUser(final int port) throws Exception {
    // One cookie-holding client, so the form login and the user creation share the same session.
    final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    // One 90 s deadline covers both waiting loops below.
    final long deadline = System.nanoTime() + Duration.ofSeconds(90).toNanos();
    while (true) {
      try {
        // Logs in as anadmin with an empty password on every try. The response is discarded, and
        // only the user creation that follows decides whether the loop ends.
        client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/j_security_check"))
            .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString("j_username=anadmin&j_password="))
            .build(), HttpResponse.BodyHandlers.discarding());
        final HttpResponse<String> added = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/api/users/add?version=0"))
            .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{\"displayName\":\"api\",\"loginLocally\":true,"
                + "\"enabled\":true,\"localUsername\":\"api\",\"localPassword\":\"Api-Test-Pw-1\",\"roleIds\":[\"ADMINISTRATOR\"]}"))
            .build(), HttpResponse.BodyHandlers.ofString());
        // Only a 200 answer ends the loop. Other statuses and connection errors wait 500 ms and
        // try again.
        if (added.statusCode() == 200) break;
      } catch (final java.io.IOException e) {
        // not serving yet
      }
      // Fails once the shared deadline has passed without the user being created.
      assertTrue(System.nanoTime() < deadline, "the program did not take the API user");
      Thread.sleep(500);
    }
    // As the UI waits for the system: its configuration (the working copy and the partitioning) has arrived.
    while (HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/api/anynodeConfig/get?version=0"))
        .header("Authorization", AUTHORIZATION).build(), HttpResponse.BodyHandlers.discarding()).statusCode() != 200) {
      assertTrue(System.nanoTime() < deadline, "the program did not get its configuration");
      Thread.sleep(500);
    }
  }

  /** A file in an IPCX payload: the store "value" of its bytes in hex. */
  private static String file(final String content) {
    // Hex-encodes the UTF-8 bytes of the content. For example, "{}" gives {"value":["7b7d"]}.
    return "{\"value\":[\"" + HexFormat.of().formatHex(content.getBytes(StandardCharsets.UTF_8)) + "\"]}";
  }

  /** One IPCX request packet (headerless JSON) over /ipcx; the text of the answer packet. */
  private static String call(final int port, final String function, final String params, final String payload) throws Exception {
    // Completed with the first whole text message, which is the answer packet.
    final CompletableFuture<String> text = new CompletableFuture<>();
    final StringBuilder parts = new StringBuilder();
    final WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder().header("Authorization", AUTHORIZATION)
        .buildAsync(URI.create("ws://127.0.0.1:" + port + "/ipcx"), new WebSocket.Listener() {
          @Override
          public CompletionStage<?> onText(final WebSocket webSocket, final CharSequence data, final boolean last) {
            // A message may arrive in several parts; they are joined until the last one.
            parts.append(data);
            if (last) text.complete(parts.toString());
            // Asks for the next message, since the WebSocket delivers a message only after it is
            // requested.
            webSocket.request(1);
            return null;
          }
        }).get(30, TimeUnit.SECONDS);
    try {
      // Sends a request with id 1 to the IPCX module's function, with params and payload inserted
      // as raw JSON.
      socket.sendText("{\"type\":\"REQUEST\",\"id\":1,\"function\":{\"moduleName\":\"de-galberex-anfe_ipcx-AnfeIpcxModule\",\"name\":\""
          + function + "\"},\"params\":" + params + ",\"payload\":" + payload + "}", true).get(30, TimeUnit.SECONDS);
      // Waits at most 30 s for the answer text.
      return text.get(30, TimeUnit.SECONDS);
    } finally {
      // Each call uses its own connection, which is dropped at once after the answer or a failure.
      socket.abort();
    }
  }

  @Test
  void theStopEndsInSecondsAfterARequestWithAMethodTheWebServerDoesNotKnow(@TempDir final File state) throws Exception {
    final int port;
    // Asks the system for a free port and closes the socket so that the started program can bind
    // it.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    final Process program = ToolRun.start(state, Integer.toString(port));
    try {
      addApiUser(port);
      // Job 1: a PATCH request, a method the web server refuses (WebServerHttpMethod does not know it).
      HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/app/services/rpcRequest"))
          .method("PATCH", HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.discarding());

      program.destroy();
      // The process must exit within 30 s of the termination request.
      assertTrue(program.waitFor(30, TimeUnit.SECONDS), "the program did not stop within 30 s");
      // The stop method must have run to its end.
      assertTrue(Files.readString(new File(state, "tool.out").toPath()).contains("Leave stop method"));
    } finally {
      // Kills the process if it is still running after a failed assertion.
      program.destroyForcibly();
    }
  }
}
