package de.galberex.anfe.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcProtocolPacket;
import de.galberex.rpc.RpcProtocolRequestErrorResponse;
import de.galberex.rpc.RpcProtocolSuccessResponse;
import de.galberex.stand_in.RunningProgram;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

/** Job 4: connect to and choose the managed systems. */
class BackendsTest {

  @Test
  void localBackendIsListedAndItsDaemonsAreShownUnavailable() throws Exception {
    final AdminClient client = new AdminClient();
    // BackendsRpcService answers with the local backend's settings.
    assertInstanceOf(RpcProtocolSuccessResponse.class, client.call("ANYNODEFE_GET_LOCAL_BACKEND_CONFIG", PbStore.getEmptyInstance()));
    // SystemNamesRpcService answers with the names the daemons gave (none here).
    assertInstanceOf(RpcProtocolSuccessResponse.class, client.call("ANYNODEFE_GET_USER_FRIENDLY_SYSTEM_NAMES", PbStore.getEmptyInstance()));

    // The access files the daemon stand-ins wrote are read: the core's by
    // LocalBackendIpcAccessDataService into the local backend's session establisher (which has no
    // session: the stand-in refuses), the frontend daemon's by IpcAccessDataWatchService.
    final BackendsService backends = RunningProgram.backend().backendsService();
    final XzwoSystemSessionEstablisher core = backends.localBackend().anynodeSessionEstablisher();
    final long deadline = System.nanoTime() + 30_000_000_000L;
    while (!(core.getIpcAccessData().isPresent() && backends.getAnynodefeAccessData().isPresent()) && System.nanoTime() < deadline) {
      Thread.sleep(100);
    }
    assertEquals(accessFilePort("anynode"), core.getIpcAccessData().get().getPort().get().intValue());
    assertFalse(core.hasSession());
    assertEquals(accessFilePort("anynodefe"), backends.getAnynodefeAccessData().get().getPort().get().intValue());

    // IpcServersRpcService reads through the selected (local) backend and reports the core
    // daemon's IPC servers unavailable.
    final RpcProtocolPacket ipcServers = client.call("ANYNODEFE_GET_IPC_SERVERS", PbStore.getEmptyInstance());
    assertInstanceOf(RpcProtocolRequestErrorResponse.class, ipcServers);
    assertEquals("The anynode service IPC servers are not available.",
        ((RpcProtocolRequestErrorResponse) ipcServers).getPayload().getValue("reason").orElse(null));
  }

  @Test
  void remoteBackendsAreAddedSelectedAndRemoved() throws Exception {
    final AdminClient client = new AdminClient();
    final PbStore remote = PbStore.Builder.newInstance().setValue("displayName", "remote one").build();
    final PbStore backends = PbStore.Builder.newInstance().setStore("backendTestRemote", remote).build();
    assertInstanceOf(RpcProtocolSuccessResponse.class, client.call("ANYNODEFE_SET_BACKENDS_CONFIG", backends));

    // The REST API lists the new remote backend with its id ...
    HttpResponse<String> listed = client.send(RunningProgram.request("/api/backends/get?version=0").GET());
    assertEquals(200, listed.statusCode());
    assertTrue(listed.body().contains("\"backendTestRemote\""), listed.body());
    final RpcProtocolPacket records = client.call("ANYNODEFE_GET_BACKENDS_CONFIG", PbStore.getEmptyInstance());
    assertEquals("remote one", ((RpcProtocolSuccessResponse) records).getPayload()
        .getStore("backendTestRemote").get().getValue("displayName").orElse(null));

    // BackendSelectionService selects it for this session.
    client.call("ANYNODEFE_SET_SELECTED_BACKEND_NAME", PbStore.Builder.newInstance().setValue("backendName", "backendTestRemote").build());
    assertEquals("backendTestRemote", selected(client));

    // A set without it removes it (the map replaces the configured set), and the selection falls
    // back to the local backend, which is reported without a name.
    assertInstanceOf(RpcProtocolSuccessResponse.class, client.call("ANYNODEFE_SET_BACKENDS_CONFIG", PbStore.getEmptyInstance()));
    final long deadline = System.nanoTime() + 10_000_000_000L;
    while (selected(client) != null && System.nanoTime() < deadline) {
      Thread.sleep(100);
    }
    assertEquals(null, selected(client));
    listed = client.send(RunningProgram.request("/api/backends/get?version=0").GET());
    assertEquals("", listed.body());
    assertFalse(RunningProgram.backend().backendsService().contains(AnynodefeBackendName.newInstance("backendTestRemote")));
  }

  private static int accessFilePort(final String product) throws Exception {
    final File file = new File(System.getProperty("anfe.host.state"), product + "/ipc.xzaccess");
    return Integer.parseInt(Files.readAllLines(file.toPath()).stream().filter(l -> l.startsWith("port=")).findFirst().orElseThrow().substring(5));
  }

  private static String selected(final AdminClient client) throws Exception {
    return ((RpcProtocolSuccessResponse) client.call("ANYNODEFE_GET_SELECTED_BACKEND_NAME", PbStore.getEmptyInstance()))
        .getPayload().getValue("backendName").orElse(null);
  }
}
