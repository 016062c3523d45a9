package de.galberex.anfe.backend;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import de.galberex.anfe.user_management.CustomUserAccount;
import de.galberex.anfe.user_management.CustomUserId;
import de.galberex.anfe.user_management.CustomUserOptions;
import de.galberex.anfe.user_management.CustomUsers;
import de.galberex.anfe.user_management.LocalUser;
import de.galberex.anfe.user_management.LocalUserName;
import de.galberex.anfe.user_management.PasswordAlgorithm;
import de.galberex.anfe.user_management.PasswordRecord;
import de.galberex.anfe.user_management.RoleBuiltIn;
import de.galberex.anfe.user_management.RoleBuiltInSet;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.base.refcount.References;
import de.galberex.originator.SystemOriginator;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.RpcProtocolFunctionRequest;
import de.galberex.rpc.RpcProtocolPacket;
import de.galberex.rpc.RpcProtocolStartRequest;
import de.galberex.rpc.RpcProtocolStartResponse;
import de.galberex.rpc.RpcStoreSerializer;
import de.galberex.stand_in.RunningProgram;

/**
 * Test helper for jobs 4 and 5: a local administrator account of its own in the running program
 * (so the super user's password stays untouched), Basic authentication with it on the first
 * request and the web session's cookie after it (each Basic login changes the user options, which
 * the program then saves and pushes back to all services), and RPC calls over
 * POST /app/services/rpcRequest in one RPC session.
 */
public final class AdminClient {

  private static final String USER = "backend-test-admin";
  private static final String PASSWORD = "Backend-Test-Pw-1";
  private static final CustomUserId ID = CustomUserId.newInstance("backendTestAdmin");

  /** Value of an Authorization header for the test administrator, created on first use. */
  public static synchronized String basicAuthorization() throws Exception {
    RunningProgram.port();
    final CustomUsers users = RunningProgram.backend().userManagement().customUsers();
    if (!users.contains(ID)) {
      final LocalUser local = LocalUser.Builder.newInstance(LocalUserName.newInstance(USER))
          .setPassword(PasswordRecord.createWithRandomSalt(PASSWORD, PasswordAlgorithm.SHA_512_ROUNDS_10000, PbOptional.empty()))
          .build();
      final CustomUserOptions options = CustomUserOptions.Builder.newInstance(ID)
          .setAccount(CustomUserAccount.Builder.newInstance().setEnabled(true).setDisplayName(USER).setLocal(local).build())
          .setRoleBuiltIns(RoleBuiltInSet.of(RoleBuiltIn.ADMINISTRATOR))
          .build();
      References.cleanup(users.addAndGet(options, SystemOriginator.instance()));
    }
    return "Basic " + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
  }

  private String sessionId;
  private int sequenceNumber = 1;
  private String cookie;

  /** Sends a request as the test administrator. */
  public HttpResponse<String> send(final HttpRequest.Builder request) throws Exception {
    final HttpResponse<String> response = RunningProgram.send(cookie == null
        ? request.header("Authorization", basicAuthorization()) : request.header("Cookie", cookie));
    if (cookie == null) {
      cookie = response.headers().firstValue("Set-Cookie").map(c -> c.split(";")[0]).orElse(null);
    }
    return response;
  }

  /** Calls one RPC function and returns the response packet. */
  public RpcProtocolPacket call(final String function, final PbStore payload) throws Exception {
    if (sessionId == null) {
      sessionId = ((RpcProtocolStartResponse) post(RpcProtocolStartRequest.newInstance(sequenceNumber, 0).store())).getId();
    }
    return post(RpcProtocolFunctionRequest.newInstance(++sequenceNumber, sessionId, RpcFunction.newInstance(function), 0, payload).store());
  }

  private RpcProtocolPacket post(final PbStore packet) throws Exception {
    final String body = send(RunningProgram.request("/app/services/rpcRequest")
        .POST(HttpRequest.BodyPublishers.ofString(RpcStoreSerializer.encode(packet)))).body();
    return RpcProtocolPacket.restore(RpcStoreSerializer.decode(body));
  }
}
