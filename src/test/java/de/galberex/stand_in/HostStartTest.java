package de.galberex.stand_in;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcProtocolPacket;
import de.galberex.rpc.RpcProtocolStartRequest;
import de.galberex.rpc.RpcProtocolStartResponse;
import de.galberex.rpc.RpcProtocolStopRequest;
import de.galberex.rpc.RpcStoreSerializer;

/** Job 1: the program starts through the host's path and its web server answers. */
class HostStartTest {

  @Test
  void startPageAsksForLoginAndRpcServerAnswersABadRequest() throws Exception {
    final HttpResponse<String> app = RunningProgram.send(RunningProgram.request("/app").GET());
    // HttpAuthenticator finishes a request without credentials to a non-public path with 401.
    assertEquals(401, app.statusCode());

    final HttpResponse<String> rpc = RunningProgram.send(RunningProgram.request("/app/services/rpcRequest")
        .POST(HttpRequest.BodyPublishers.ofString("not a packet")));
    // RpcServerConnection answers every request that ends without a reply with 404.
    assertEquals(404, rpc.statusCode());
  }

  @Test
  void aStopRequestEndsTheRpcSessionAndReleasesItsConnectionOnce() throws Exception {
    // The trace log is shared by the whole test JVM; reading it only from its size at this point
    // checks just the lines this test causes.
    final Path trace = Path.of(System.getProperty("anfe.host.state"), "trace.log");
    final long before = Files.size(trace);
    final String id = ((RpcProtocolStartResponse) RpcProtocolPacket.restore(RpcStoreSerializer.decode(
        rpc(RpcProtocolStartRequest.newInstance(0, 0).store()).body()))).getId();
    // RpcServerSession ends the session on the browser's stop request; the request gets no reply.
    assertEquals(404, rpc(RpcProtocolStopRequest.newInstance(1, id).store()).statusCode());
    // The removal is logged by a later task, not while the stop request is answered, so the log is
    // polled for up to 20 seconds.
    final long deadline = System.nanoTime() + 20_000_000_000L;
    while (!written(trace, before).contains("Removal of ended sessions")) {
      assertTrue(System.nanoTime() < deadline, "the stopped session is not removed");
      Thread.sleep(100);
    }
    // The extra second lets a second release of the same connection, logged after the removal,
    // reach the file before the check.
    Thread.sleep(1000);
    assertFalse(written(trace, before).contains("Resource already released"), "a connection of the session is released twice");
  }

  private static HttpResponse<String> rpc(final PbStore packet) throws Exception {
    return RunningProgram.send(RunningProgram.request("/app/services/rpcRequest")
        .POST(HttpRequest.BodyPublishers.ofString(RpcStoreSerializer.encode(packet))));
  }

  private static String written(final Path file, final long from) throws Exception {
    try (InputStream in = Files.newInputStream(file)) {
      in.skipNBytes(from);
      // ISO-8859-1 maps every byte to one character, so a skip that lands inside a multi-byte
      // character cannot fail the decoding, and the ASCII messages still match.
      return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
    }
  }

  @Test
  void theProgramsConsoleTakesALineWithNonAsciiText() throws Exception {
    // This starts the program first, so System.out is already the program's stream when the line
    // is printed.
    RunningProgram.port();
    // The program's standard output (StandardOutputStream, set by Loader.startup) hands each line
    // to the host; a character of several bytes must not fail the write.
    System.out.println("Gr\u00fc\u00dfe");
    // PrintStream swallows write errors and only sets this flag, so a failed write shows up here
    // and not as an exception.
    assertFalse(System.out.checkError());
  }
}
