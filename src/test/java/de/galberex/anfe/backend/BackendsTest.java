/*
 * Drives the running program end to end through RPC calls, REST requests and a raw TCP socket to
 * check how the managed systems are reached and chosen. The first test waits until the local
 * backend holds a session with each of its three daemons. It then compares their ports, product
 * names and system identifiers with the access files and with what the RPC services report. Other
 * tests add, select and remove a remote backend, name the local backend over REST and RPC, and
 * round-trip a network security profile. The last test checks that an IPC channel hands out every
 * frame a peer wrote before closing. The program is shared by all tests, so the test that adds a
 * remote backend also removes it again.
 */
package de.galberex.anfe.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.ipc_servers.IpcServerNetworkSecurityProfileOptions;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.References;
import de.galberex.ipc.IpcTransportChannel;
import de.galberex.ipc.transport.IpcTransport;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcProtocolPacket;
import de.galberex.rpc.RpcProtocolSuccessResponse;
import de.galberex.stand_in.RunningProgram;
import de.galberex.trace.NoOpTraceAnchorFactory;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

/** Job 4: connect to and choose the managed systems. */
class BackendsTest {

  @Test
  void localBackendConnectsToItsThreeDaemons() throws Exception {
    final AdminClient client = new AdminClient();
    // BackendsRpcService answers with the local backend's settings.
    assertInstanceOf(RpcProtocolSuccessResponse.class, client.call("ANYNODEFE_GET_LOCAL_BACKEND_CONFIG", PbStore.getEmptyInstance()));

    // The access files the daemon stand-ins wrote are read: the core's by
    // LocalBackendIpcAccessDataService into the local backend's session establisher, the frontend
    // daemon's by IpcAccessDataWatchService. The establishers probe the access, connect over TCP
    // and upgrade the session (ipcVersion, ipcFunctionTable, csipcModuleConfig).
    final BackendsService backends = RunningProgram.backend().backendsService();
    final Backend<?, ?> local = backends.localBackend();
    final XzwoSystemSessionEstablisher[] daemons = {
        local.anynodeSessionEstablisher(), local.anynodeadSessionEstablisher(), local.anynodemonSessionEstablisher()};
    // 30_000_000_000 ns is 30 s, polled every 100 ms. The loop stops early only once all three
    // sessions and the frontend daemon's access data exist, so the assertions below name whichever
    // part is still missing.
    final long deadline = System.nanoTime() + 30_000_000_000L;
    while (!(daemons[0].hasSession() && daemons[1].hasSession() && daemons[2].hasSession() && backends.getAnynodefeAccessData().isPresent())
        && System.nanoTime() < deadline) {
      Thread.sleep(100);
    }
    // The port the core daemon's establisher used must equal the port= line of the access file
    // under the host state directory.
    assertEquals(accessFilePort("anynode"), daemons[0].getIpcAccessData().get().getPort().get().intValue());
    assertEquals(accessFilePort("anynodefe"), backends.getAnynodefeAccessData().get().getPort().get().intValue());
    final String[] products = {"anynode", "anynodead", "anynodemon"};
    for (int i = 0; i < daemons.length; i++) {
      assertTrue(daemons[i].hasSession(), products[i]);
      // getSession hands out a counted reference; the finally block releases it even when the
      // product name assertion fails.
      final XzwoSystemSession session = daemons[i].getSession().get();
      try {
        assertEquals(products[i], session.getVersion().getProductName());
      } finally {
        References.cleanup(session);
      }
    }

    // SystemNamesRpcService answers with the core daemon's system identifier.
    final PbStore names = ((RpcProtocolSuccessResponse) client.call("ANYNODEFE_GET_USER_FRIENDLY_SYSTEM_NAMES", PbStore.getEmptyInstance())).getPayload();
    // The names payload holds one store per system under keys "0", "1", and so on. The first must
    // carry the core daemon's identifier in the same string form the helper below produces.
    assertEquals(systemIdentifier(daemons[0]), names.getStore("0").get().getValue("systemIdentifier").orElse(null));

    // IpcServersRpcService reads the IPC servers of the three daemons' configurations (none yet).
    final RpcProtocolPacket ipcServers = client.call("ANYNODEFE_GET_IPC_SERVERS", PbStore.getEmptyInstance());
    assertInstanceOf(RpcProtocolSuccessResponse.class, ipcServers, ipcServers.store().toString());
    final PbStore servers = ((RpcProtocolSuccessResponse) ipcServers).getPayload();
    assertEquals(systemIdentifier(daemons[0]), servers.getValue("anynodeSystemIdentifier").orElse(null));
    assertEquals(systemIdentifier(daemons[1]), servers.getValue("anynodeadSystemIdentifier").orElse(null));
    assertEquals(systemIdentifier(daemons[2]), servers.getValue("anynodemonSystemIdentifier").orElse(null));
    // "data" lists the configured IPC servers and is empty because none of the three
    // configurations defines one yet.
    assertTrue(servers.getStore("data").get().isEmpty(), servers.toString());
  }

  /**
   * Reads a session's system identifier as text and releases the session reference in finally, so
   * repeated calls leave no reference open.
   */
  private static String systemIdentifier(final XzwoSystemSessionEstablisher establisher) {
    final XzwoSystemSession session = establisher.getSession().get();
    try {
      return session.getSystemIdentifier().toString();
    } finally {
      References.cleanup(session);
    }
  }

  @Test
  void aNetworkSecurityProfileKeepsTheOptionsItHasNoFieldFor() {
    // IpcServersRpcService restores the profile the UI sends back; what the class does not know is kept for the ins-stack.
    final PbStore store = PbStore.Builder.newInstance().setValueInt("handshakeTimeout", 30).setValue("other", "kept").build();
    // restore followed by store(false, true) must return a store equal to the input, including the
    // "other" value that has no field of its own.
    assertEquals(store, IpcServerNetworkSecurityProfileOptions.restore(store).store(false, true));
  }

  @Test
  void remoteBackendsAreAddedSelectedAndRemoved() throws Exception {
    final AdminClient client = new AdminClient();
    final PbStore remote = PbStore.Builder.newInstance().setValue("displayName", "remote one").build();
    // The backends configuration maps each backend id to its record, here one id holding only a
    // display name.
    final PbStore backends = PbStore.Builder.newInstance().setStore("backendTestRemote", remote).build();
    assertInstanceOf(RpcProtocolSuccessResponse.class, client.call("ANYNODEFE_SET_BACKENDS_CONFIG", backends));

    // The REST API lists the new remote backend with its id ...
    HttpResponse<String> listed = client.send(RunningProgram.request("/api/backends/get?version=0").GET());
    assertEquals(200, listed.statusCode());
    // Checking for the quoted id keeps a longer id that merely contains this one from passing.
    assertTrue(listed.body().contains("\"backendTestRemote\""), listed.body());
    final RpcProtocolPacket records = client.call("ANYNODEFE_GET_BACKENDS_CONFIG", PbStore.getEmptyInstance());
    assertEquals("remote one", ((RpcProtocolSuccessResponse) records).getPayload()
        .getStore("backendTestRemote").get().getValue("displayName").orElse(null));

    // BackendSelectionService selects it for this session.
    client.call("ANYNODEFE_SET_SELECTED_BACKEND_NAME", PbStore.Builder.newInstance().setValue("backendName", "backendTestRemote").build());
    // The selection is per session, so it is read back through the same client that set it.
    assertEquals("backendTestRemote", selected(client));

    // A set without it removes it (the map replaces the configured set), and the selection falls
    // back to the local backend, which is reported without a name.
    assertInstanceOf(RpcProtocolSuccessResponse.class, client.call("ANYNODEFE_SET_BACKENDS_CONFIG", PbStore.getEmptyInstance()));
    // Dropping the backend resets the selection asynchronously, so the name is polled for up to 10
    // s until it is gone (null).
    final long deadline = System.nanoTime() + 10_000_000_000L;
    while (selected(client) != null && System.nanoTime() < deadline) {
      Thread.sleep(100);
    }
    assertEquals(null, selected(client));
    listed = client.send(RunningProgram.request("/api/backends/get?version=0").GET());
    // With no remote backend left, the REST list answers with an empty body.
    assertEquals("", listed.body());
    assertFalse(RunningProgram.backend().backendsService().contains(AnynodefeBackendName.newInstance("backendTestRemote")));
  }

  @Test
  void theLocalBackendIsNamedOverRestAndAnEmptyNameClearsIt() throws Exception {
    // BackendsWebService: the name is set under the user friendly system name's exclusive access.
    final AdminClient client = new AdminClient();
    final String set = "/api/backends/name/set?version=0";
    // The PUT body is the plain name text, and a 200 means the exclusive access was taken and the
    // name stored.
    assertEquals(200, client.send(RunningProgram.request(set).PUT(HttpRequest.BodyPublishers.ofString("sbc-rest-01"))).statusCode());
    assertEquals("sbc-rest-01", client.send(RunningProgram.request("/api/backends/name/get?version=0").GET()).body());
    // The REST request gives the access back when it ends, so a set over RPC follows.
    assertInstanceOf(RpcProtocolSuccessResponse.class, client.call("ANYNODEFE_SET_SYSTEM_NAME",
        PbStore.Builder.newInstance().setValue("systemName", "sbc-rpc-02").build()));
    assertEquals("sbc-rpc-02", client.send(RunningProgram.request("/api/backends/name/get?version=0").GET()).body());
    // An empty body sets an empty name, which clears it, so the get below answers with its fixed
    // message instead of a name.
    assertEquals(200, client.send(RunningProgram.request(set).PUT(HttpRequest.BodyPublishers.noBody())).statusCode());
    assertEquals("No name configured for this backend.", client.send(RunningProgram.request("/api/backends/name/get?version=0").GET()).body());
  }

  @Test
  void framesAPeerSentBeforeClosingAreAllReceived() throws Exception {
    RunningProgram.port();
    // Port 0 lets the system pick a free port; a backlog of 1 and the loopback address are enough
    // for the single channel connection.
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      // The channel connects asynchronously, so its creation returns a counted future result
      // instead of the channel itself.
      final ReferenceCountedFutureResult<IpcTransportChannel, PbException> result = IpcTransportChannel.newInstance(
          PbOptional.empty(), PbOptional.empty(), InAddress.newInstance("127.0.0.1"), TcpPort.newInstance(server.getLocalPort()),
          IpcTransport.TCP, PbOptional.empty(), PbOptional.empty(), PbOptional.empty(),
          IpcTransportChannel.DEFAULT_MAX_FRAME_SIZE, NoOpTraceAnchorFactory.getInstance());
      try {
        // The peer sends two frames and closes its side; the channel has read both and the close
        // before the first frame is taken.
        try (Socket peer = server.accept(); OutputStream out = peer.getOutputStream()) {
          for (final String body : new String[] {"first", "second"}) {
            // Each body is encoded as one buffer frame and written to the socket. Leaving the try
            // closes the socket, so the close reaches the channel right after the second frame.
            PbEncoder.newInstance().encodeBuffer(PbBuffer.copyOf(body.getBytes("UTF-8"))).toBuffer().read(out);
          }
        }
        // One 10 s deadline bounds both the wait for the connection and the receive loop below.
        final long deadline = System.nanoTime() + 10_000_000_000L;
        while (!result.isEnd() && System.nanoTime() < deadline) Thread.sleep(50);
        final IpcTransportChannel channel = result.get();
        try {
          // The pause gives the channel time to read both frames and the close before the first
          // receive, which is the case this test is about.
          Thread.sleep(1000);
          final StringBuilder received = new StringBuilder();
          // receive returns empty while nothing is buffered, so the loop sleeps 50 ms and retries
          // until the channel reports its receiving side finished.
          while (!channel.isReceiveFinished() && System.nanoTime() < deadline) {
            final PbOptional<PbBuffer> frame = channel.receive();
            if (frame.isPresent()) received.append(new String(frame.get().toByteArray(), "UTF-8")).append(' ');
            else Thread.sleep(50);
          }
          // Each frame is followed by a space, so the two frames give "first second ", and a lost
          // frame shows up as a shorter string.
          assertEquals("first second ", received.toString());
        } finally {
          References.cleanup(channel);
        }
      } finally {
        // The inner finally releases the channel first, then this one releases the future result.
        References.cleanup(result);
      }
    }
  }

  private static int accessFilePort(final String product) throws Exception {
    final File file = new File(System.getProperty("anfe.host.state"), product + "/ipc.xzaccess");
    // Takes the first line starting with "port=" and drops those 5 characters, so "port=12345"
    // gives 12345. A missing line makes orElseThrow fail, and a non-numeric value makes parseInt
    // fail.
    return Integer.parseInt(Files.readAllLines(file.toPath()).stream().filter(l -> l.startsWith("port=")).findFirst().orElseThrow().substring(5));
  }

  private static String selected(final AdminClient client) throws Exception {
    // A payload without backendName gives null, which is how the local backend is reported.
    return ((RpcProtocolSuccessResponse) client.call("ANYNODEFE_GET_SELECTED_BACKEND_NAME", PbStore.getEmptyInstance()))
        .getPayload().getValue("backendName").orElse(null);
  }
}
