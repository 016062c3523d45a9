package de.galberex.anfe.web_application_server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.time.Duration;
import java.util.function.Predicate;

import de.galberex.anfe.backend.AdminClient;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcEvent;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.RpcProtocolEventResponse;
import de.galberex.rpc.RpcProtocolEventWaitRequest;
import de.galberex.rpc.RpcProtocolFunctionRequest;
import de.galberex.rpc.RpcProtocolPacket;
import de.galberex.rpc.RpcProtocolStartRequest;
import de.galberex.rpc.RpcProtocolStartResponse;
import de.galberex.rpc.RpcProtocolSuccessResponse;
import de.galberex.rpc.RpcStoreSerializer;
import de.galberex.stand_in.RunningProgram;

/**
 * Test helper for jobs 15-17: requests as the test administrator of AdminClient (Basic
 * authentication), and one RPC session: function calls and the session's events.
 */
public final class AdminRpcClient {

  /** An HTTP request to the running program as the administrator. */
  public static HttpResponse<String> send(final HttpRequest.Builder request) throws Exception {
    return RunningProgram.send(request.header("Authorization", AdminClient.basicAuthorization()));
  }

  private String session;
  private int sequence;

  public RpcProtocolPacket call(final String function, final PbStore payload) throws Exception {
    if (session == null) session = ((RpcProtocolStartResponse) post("rpcRequest", RpcProtocolStartRequest.newInstance(0, 0).store())).getId();
    return post("rpcRequest", RpcProtocolFunctionRequest.newInstance(++sequence, session, RpcFunction.newInstance(function), 0, payload).store());
  }

  /** The payload of a successful call. */
  public PbStore success(final String function, final PbStore payload) throws Exception {
    final RpcProtocolPacket reply = call(function, payload);
    if (!(reply instanceof RpcProtocolSuccessResponse)) throw new AssertionError(function + " answered " + reply.store());
    return ((RpcProtocolSuccessResponse) reply).getPayload();
  }

  /** Waits (up to 30 s) for an event of this session with the name whose payload matches. */
  public PbStore awaitEvent(final String name, final Predicate<PbStore> match) throws Exception {
    final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
    while (System.nanoTime() < deadline) {
      final RpcProtocolPacket reply;
      try {
        reply = post("rpcEventWait", RpcProtocolEventWaitRequest.newInstance(session).store());
      } catch (final HttpTimeoutException e) {
        continue;
      }
      for (final RpcEvent event : ((RpcProtocolEventResponse) reply).getEvents()) {
        if (event.getName().toString().equals(name) && match.test(event.getPayload())) return event.getPayload();
      }
    }
    throw new AssertionError("no event " + name);
  }

  private static RpcProtocolPacket post(final String service, final PbStore packet) throws Exception {
    final HttpResponse<String> response = send(RunningProgram.request("/app/services/" + service)
        .POST(HttpRequest.BodyPublishers.ofString(RpcStoreSerializer.encode(packet))));
    assertEquals(200, response.statusCode(), service);
    return RpcProtocolPacket.restore(RpcStoreSerializer.decode(response.body()));
  }
}
