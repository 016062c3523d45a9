package de.galberex.stand_in;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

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
}
