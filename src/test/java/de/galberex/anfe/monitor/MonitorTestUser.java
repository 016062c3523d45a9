package de.galberex.anfe.monitor;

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
 * Requests to the running program with Basic auth as a local user of its own (administrator and
 * media recorder), added through the program's user management on first use.
 */
public final class MonitorTestUser {

  private static final String USER = "monitor-test-admin";
  private static final String PASSWORD = "Monitor-Test-Pw-1";
  private static final CustomUserId ID = CustomUserId.newInstance("monitorTestAdmin");

  /** The Authorization header value. */
  public static synchronized String authorization() throws Exception {
    RunningProgram.port();
    final CustomUsers users = RunningProgram.backend().userManagement().customUsers();
    if (!users.contains(ID)) {
      final LocalUser local = LocalUser.Builder.newInstance(LocalUserName.newInstance(USER))
          .setPassword(PasswordRecord.createWithRandomSalt(PASSWORD, PasswordAlgorithm.SHA_512_ROUNDS_10000, PbOptional.empty()))
          .build();
      References.cleanup(users.addAndGet(CustomUserOptions.Builder.newInstance(ID)
          .setAccount(CustomUserAccount.Builder.newInstance().setEnabled(true).setDisplayName(USER).setLocal(local).build())
          .setRoleBuiltIns(RoleBuiltInSet.of(RoleBuiltIn.ADMINISTRATOR, RoleBuiltIn.MEDIA_RECORDER))
          .build(), SystemOriginator.instance()));
    }
    return "Basic " + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
  }

  public static HttpResponse<String> send(final String path, final String method, final String body) throws Exception {
    return RunningProgram.send(RunningProgram.request(path).header("Authorization", authorization())
        .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)));
  }

  public static HttpResponse<String> get(final String path) throws Exception {
    return send(path, "GET", null);
  }

  /** Calls one RPC function in a new RPC session (POST /app/services/rpcRequest) and returns the reply. */
  public static RpcProtocolPacket rpc(final String function, final PbStore payload) throws Exception {
    final HttpResponse<String> start = send("/app/services/rpcRequest", "POST",
        RpcStoreSerializer.encode(RpcProtocolStartRequest.newInstance(1, 0).store()));
    final String id = ((RpcProtocolStartResponse) RpcProtocolPacket.restore(RpcStoreSerializer.decode(start.body()))).getId();
    final String cookie = start.headers().firstValue("Set-Cookie").orElse("").split(";")[0];
    return RpcProtocolPacket.restore(RpcStoreSerializer.decode(RunningProgram.send(RunningProgram.request("/app/services/rpcRequest")
        .header("Cookie", cookie).POST(HttpRequest.BodyPublishers.ofString(RpcStoreSerializer.encode(
            RpcProtocolFunctionRequest.newInstance(2, id, RpcFunction.newInstance(function), 0, payload).store())))).body()));
  }

  private MonitorTestUser() {
  }
}
