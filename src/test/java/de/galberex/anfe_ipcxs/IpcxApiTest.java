package de.galberex.anfe_ipcxs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.AdminClient;
import de.galberex.anfe.user_management.RoleBuiltIn;
import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.base.refcount.References;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxDialStringRewritingFunctionNames;
import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebserverConnectorsFunctionNames;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxFunctionRecordMap;
import de.galberex.ipcx.IpcxName;
import de.galberex.ipcx.IpcxVersion;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.ipcx_ws.protocol.IpcxWsPacket;
import de.galberex.ipcx_ws.protocol.IpcxWsRequestPacket;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreDecode;
import de.galberex.pb.PbStoreEncode;
import de.galberex.pb.PbStoreOptions;
import de.galberex.stand_in.RunningProgram;

/** Job 19: the IPCX API of AnfeIpcxsModule over REST (IpcxRest) and the /ipcx WebSocket. */
public class IpcxApiTest {

  @Test
  void restAndWebSocketAnswerFromTheRunningProgram() throws Exception {
    final int port = RunningProgram.port();
    // AnfeIpcxsModule is one of the program's modules and registered its functions with Ipcx and IpcxRest.
    assertTrue(AnynodefeModule.INSTANCE.getDependencies().contains(AnfeIpcxsModule.INSTANCE));
    int dialStringFunctions = 0;
    final IpcxFunctionRecordMap records = Ipcx.getFunctionRecords();
    try {
      for (final Field field : AnfeIpcxDialStringRewritingFunctionNames.class.getFields()) {
        final IpcxFunction function = (IpcxFunction) field.get(null);
        assertTrue(records.containsKey(function) && IpcxRest.getFunctionRecords().get(function).isPresent(), field.getName());
        dialStringFunctions++;
      }
    } finally {
      References.cleanup(records);
    }
    assertEquals(18, dialStringFunctions);

    // REST: IpcxRest serves the path of the function's mapping options (IPCX major version as a
    // parameter) with Basic authentication.
    final HttpResponse<String> rest = RunningProgram.send(RunningProgram.request("/api/webserverConnectors/get?version=0")
        .header("Authorization", AdminClient.authorization("ipcx-test-admin", RoleBuiltIn.ADMINISTRATOR)).GET());
    // The answer lists the connector the running program serves on (JSON from the IPCX struct).
    assertEquals(200, rest.statusCode(), rest.body());
    assertTrue(rest.body().contains("\"port\":" + port), rest.body());

    // WebSocket: one request packet, one answer packet with the same id and the same connectors.
    final String answer = webSocketCall(port, AnfeIpcxWebserverConnectorsFunctionNames.FUNCTION_GET);
    final IpcxWsPacket packet = IpcxWsPacket.restore(PbStoreDecode.decodeHeaderlessJsonString(answer).getOrThrow(),
        PbRestoreOptions.SERIALIZATION_INSTANCE);
    assertTrue(packet.isResponsePacket(), answer);
    assertEquals(7, packet.asResponsePacket().getId());
    assertTrue(answer.contains("\"port\":" + port), answer);
  }

  @Test
  void unknownFunctionAndMissingPermissionGetIpcxErrors() throws Exception {
    final int port = RunningProgram.port();
    // IpcxFunctionRecordMap answers a function nobody registered with a bad request error.
    final String unknown = webSocketCall(port, IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("noSuchFunction")));
    final IpcxWsPacket packet = IpcxWsPacket.restore(PbStoreDecode.decodeHeaderlessJsonString(unknown).getOrThrow(),
        PbRestoreOptions.SERIALIZATION_INSTANCE);
    assertTrue(packet.isResponseErrorPacket(), unknown);
    assertTrue(unknown.contains("is unknown"), unknown);

    // UserManagement.checkPermissions throws IpcxForbiddenException: IpcxRest answers 403.
    final HttpResponse<String> forbidden = RunningProgram.send(RunningProgram.request("/api/webserverConnectors/get?version=0")
        .header("Authorization", AdminClient.authorization("ipcx-test-exporter", RoleBuiltIn.CALL_HISTORY_EXPORTER)).GET());
    assertEquals(403, forbidden.statusCode(), forbidden.body());
    assertEquals("Forbidden.", forbidden.body());
  }

  /** Sends one IPCX request packet over /ipcx and returns the text of the answer packet. */
  private static String webSocketCall(final int port, final IpcxFunction function) throws Exception {
    final CompletableFuture<String> text = new CompletableFuture<>();
    final StringBuilder parts = new StringBuilder();
    final WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder()
        .header("Authorization", AdminClient.authorization("ipcx-test-admin", RoleBuiltIn.ADMINISTRATOR))
        .buildAsync(URI.create("ws://127.0.0.1:" + port + "/ipcx"), new WebSocket.Listener() {
          @Override
          public CompletionStage<?> onText(final WebSocket webSocket, final CharSequence data, final boolean last) {
            parts.append(data);
            if (last) text.complete(parts.toString());
            webSocket.request(1);
            return null;
          }

          @Override
          public void onError(final WebSocket webSocket, final Throwable error) {
            text.completeExceptionally(error);
          }
        }).get(30, TimeUnit.SECONDS);
    try {
      final IpcxWsRequestPacket request = IpcxWsRequestPacket.newInstance(function, 7, IpcxVersion.getDefaultInstance(),
          PbStore.getEmptyInstance(), PbStore.getEmptyInstance());
      socket.sendText(PbStoreEncode.encodeHeaderlessJsonString(request.store(PbStoreOptions.SERIALIZATION_INSTANCE)), true)
          .get(30, TimeUnit.SECONDS);
      return text.get(30, TimeUnit.SECONDS);
    } finally {
      socket.abort();
    }
  }
}
