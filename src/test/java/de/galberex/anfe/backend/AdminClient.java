package de.galberex.anfe.backend;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.function.Predicate;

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
import de.galberex.base.refcount.References;
import de.galberex.originator.SystemOriginator;
import de.galberex.pb.PbOptional;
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
 * Test helper: local users of the tests' own in the running program (so the super user's password
 * stays untouched), Basic authentication with one on the first request and the web session's
 * cookie after it (each Basic login changes the user options, which the program then saves and
 * pushes back to all services), and RPC calls and events over /app/services in one RPC session.
 */
public final class AdminClient {

  /**
   * The header always uses this password; a user that already exists is not recreated, so it must
   * have been created here.
   */
  private static final String PASSWORD = "Backend-Test-Pw-1";

  /** Value of an Authorization header for a local user with these roles, created on first use. */
  public static synchronized String authorization(final String name, final RoleBuiltIn... roles) throws Exception {
    final CustomUsers users = RunningProgram.backend().userManagement().customUsers();
    // The id is the name without hyphens, e.g. "backend-test-admin" becomes "backendtestadmin".
    final CustomUserId id = CustomUserId.newInstance(name.replace("-", ""));
    if (!users.contains(id)) {
      final LocalUser local = LocalUser.Builder.newInstance(LocalUserName.newInstance(name))
          .setPassword(PasswordRecord.createWithRandomSalt(PASSWORD, PasswordAlgorithm.SHA_512_ROUNDS_10000, PbOptional.empty()))
          .build();
      final CustomUserOptions options = CustomUserOptions.Builder.newInstance(id)
          .setAccount(CustomUserAccount.Builder.newInstance().setEnabled(true).setDisplayName(name).setLocal(local).build())
          .setRoleBuiltIns(RoleBuiltInSet.copyOf(java.util.Arrays.asList(roles)))
          .build();
      References.cleanup(users.addAndGet(options, SystemOriginator.instance()));
    }
    // Basic credentials are Base64 of "name:password" in UTF-8.
    return "Basic " + Base64.getEncoder().encodeToString((name + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
  }

  /** Value of an Authorization header for the test administrator. */
  public static String basicAuthorization() throws Exception {
    return authorization("backend-test-admin", RoleBuiltIn.ADMINISTRATOR);
  }

  private final String authorization;
  private String sessionId;
  /**
   * The start request carries 1, so the first function request carries 2.
   */
  private int sequenceNumber = 1;
  private String cookie;

  public AdminClient() throws Exception {
    this(basicAuthorization());
  }

  public AdminClient(final String authorization) {
    this.authorization = authorization;
  }

  /** Sends a request as the client's user. */
  public HttpResponse<String> send(final HttpRequest.Builder request) throws Exception {
    // Basic only until a cookie is known, then only the cookie; while no response has set a
    // cookie, Basic is sent again.
    final HttpResponse<String> response = RunningProgram.send(cookie == null
        ? request.header("Authorization", authorization) : request.header("Cookie", cookie));
    if (cookie == null) {
      // Keeps "name=value" before the first ';' and drops attributes such as Path.
      cookie = response.headers().firstValue("Set-Cookie").map(c -> c.split(";")[0]).orElse(null);
    }
    return response;
  }

  /** Calls one RPC function and returns the response packet. */
  public RpcProtocolPacket call(final String function, final PbStore payload) throws Exception {
    if (sessionId == null) {
      // The RPC session starts once per client and is shared by calls and event waits.
      sessionId = ((RpcProtocolStartResponse) post("rpcRequest", RpcProtocolStartRequest.newInstance(sequenceNumber, 0).store())).getId();
    }
    return post("rpcRequest", RpcProtocolFunctionRequest.newInstance(++sequenceNumber, sessionId, RpcFunction.newInstance(function), 0, payload).store());
  }

  /** The payload of a successful call. */
  public PbStore success(final String function, final PbStore payload) throws Exception {
    final RpcProtocolPacket reply = call(function, payload);
    if (!(reply instanceof RpcProtocolSuccessResponse)) throw new AssertionError(function + " answered " + reply.store());
    return ((RpcProtocolSuccessResponse) reply).getPayload();
  }

  /** Waits (up to 30 s) for an event of this RPC session with the name whose payload matches. */
  public PbStore awaitEvent(final String name, final Predicate<PbStore> match) throws Exception {
    final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
    while (System.nanoTime() < deadline) {
      final RpcProtocolPacket reply;
      try {
        // Uses the session of an earlier call, so call must have run first.
        reply = post("rpcEventWait", RpcProtocolEventWaitRequest.newInstance(sessionId).store());
      } catch (final HttpTimeoutException e) {
        continue;
      }
      // Events that do not match are skipped and are not kept for a later awaitEvent.
      for (final RpcEvent event : ((RpcProtocolEventResponse) reply).getEvents()) {
        if (event.getName().toString().equals(name) && match.test(event.getPayload())) return event.getPayload();
      }
    }
    throw new AssertionError("no event " + name);
  }

  private RpcProtocolPacket post(final String service, final PbStore packet) throws Exception {
    final String body = send(RunningProgram.request("/app/services/" + service)
        .POST(HttpRequest.BodyPublishers.ofString(RpcStoreSerializer.encode(packet)))).body();
    // The body is decoded whatever the HTTP status.
    return RpcProtocolPacket.restore(RpcStoreSerializer.decode(body));
  }
}
