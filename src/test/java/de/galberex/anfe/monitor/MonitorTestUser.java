package de.galberex.anfe.monitor;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import de.galberex.anfe.backend.AdminClient;
import de.galberex.anfe.user_management.RoleBuiltIn;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcProtocolPacket;
import de.galberex.stand_in.RunningProgram;

/**
 * Requests to the running program with Basic auth as a local user of its own (administrator and
 * media recorder), added through the program's user management on first use.
 */
public final class MonitorTestUser {

  /** The Authorization header value. */
  public static String authorization() throws Exception {
    return AdminClient.authorization("monitor-test-admin", RoleBuiltIn.ADMINISTRATOR, RoleBuiltIn.MEDIA_RECORDER);
  }

  /**
   * The method is passed through as given. A null body sends the request with no body. The
   * Authorization header is built again on every call.
   */
  public static HttpResponse<String> send(final String path, final String method, final String body) throws Exception {
    return RunningProgram.send(RunningProgram.request(path).header("Authorization", authorization())
        .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)));
  }

  public static HttpResponse<String> get(final String path) throws Exception {
    return send(path, "GET", null);
  }

  /** Calls one RPC function in a new RPC session (POST /app/services/rpcRequest) and returns the reply. */
  public static RpcProtocolPacket rpc(final String function, final PbStore payload) throws Exception {
    // A new AdminClient is made on each call, so every call runs in a new RPC session.
    return new AdminClient(authorization()).call(function, payload);
  }

  /**
   * This class only holds static helpers and is never instantiated.
   */
  private MonitorTestUser() {
  }
}
