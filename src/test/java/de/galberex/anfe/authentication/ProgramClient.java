/*
 * A test client that acts as one browser of the running program. A single HttpClient with its own
 * CookieManager carries every request, so the session cookie set by formLogin or by the
 * ANYNODEFE_LOGIN call is sent again with all later requests. rpc opens an RPC session on its
 * first call and numbers each function request after it; error packets become RpcError. login
 * repeats that RPC while the user is blocked after a failed login. The static addUser writes a
 * user straight into the backend's user management, and tests then log in with PASSWORD.
 */
package de.galberex.anfe.authentication;

import java.net.CookieManager;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import de.galberex.anfe.user_management.CustomUserAccount;
import de.galberex.anfe.user_management.CustomUserId;
import de.galberex.anfe.user_management.CustomUserOptions;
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
import de.galberex.rpc.RpcProtocolRequestErrorResponse;
import de.galberex.rpc.RpcProtocolStartRequest;
import de.galberex.rpc.RpcProtocolStartResponse;
import de.galberex.rpc.RpcProtocolSuccessResponse;
import de.galberex.rpc.RpcStoreSerializer;
import de.galberex.stand_in.RunningProgram;

/** Test helper: one browser of the running program (keeps its cookies), speaking form login and the RPC wire format. */
public final class ProgramClient {

  /**
   * Every user made by addUser gets this password, so tests log in with it rather than with a
   * value returned per user.
   */
  public static final String PASSWORD = "Secret-Pass-42x";

  /**
   * Each ProgramClient has its own cookie store, so two instances are two separate browser
   * sessions.
   */
  private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
  /**
   * Null until the first rpc call, which fills it from the start response; later calls reuse it.
   */
  private String rpcSession;
  /**
   * Reset to 0 when a session starts and pre-incremented per request, so the first function
   * request carries 1, the next 2.
   */
  private int sequence;

  public HttpResponse<String> send(final HttpRequest.Builder request) throws Exception {
    return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  /** POST /j_security_check as the login page does. */
  public HttpResponse<String> formLogin(final String user, final String password) throws Exception {
    // Each value is URL-encoded so that characters such as & or = in a name or password stay
    // inside their field.
    final String form = "j_username=" + URLEncoder.encode(user, StandardCharsets.UTF_8)
        + "&j_password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
    return send(RunningProgram.request("/j_security_check").header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(form)));
  }

  /** Adds a local user with PASSWORD the way user management stores one (salted host password hash). */
  public static String addUser(final RoleBuiltIn role) throws Exception {
    // port() is called first and its result dropped; the backend is reached only after it.
    RunningProgram.port();
    // Takes the first 8 characters of a random UUID, giving names like "auth-" plus eight hex
    // digits, so users from different tests don't clash.
    final String name = "auth-" + UUID.randomUUID().toString().substring(0, 8);
    final CustomUserAccount account = CustomUserAccount.Builder.newInstance().setEnabled(true).setDisplayName(name)
        .setLocal(LocalUser.Builder.newInstance(LocalUserName.newInstance(name))
            .setPassword(PasswordRecord.createWithRandomSalt(PASSWORD, PasswordAlgorithm.SHA_512_ROUNDS_10000, PbOptional.empty())).build())
        .build();
    // Only the name is needed, so the reference returned by addAndGet goes straight to
    // References.cleanup.
    References.cleanup(RunningProgram.backend().userManagement().customUsers().addAndGet(
        CustomUserOptions.Builder.newInstance(CustomUserId.newRandomInstance()).setAccount(account)
            .setRoleBuiltIns(RoleBuiltInSet.of(role)).build(), SystemOriginator.instance()));
    return name;
  }

  public static PbStore credentials(final String user, final String password) {
    return PbStore.Builder.newInstance().setValue("username", user).setValue("password", password).build();
  }

  /** The UI's login (ANYNODEFE_LOGIN), retried while the login delay of an earlier failure blocks the user. */
  public ProgramClient login(final String user, final String password) throws Exception {
    // Gives up after 10 seconds, measured in nanoseconds.
    final long deadline = System.nanoTime() + 10_000_000_000L;
    while (true) {
      try {
        rpc("ANYNODEFE_LOGIN", credentials(user, password));
        return this;
      } catch (final RpcError e) {
        // Only the blocked-login error is retried, and only before the deadline; any other error
        // name is thrown at once.
        if (!e.name.equals("ANYNODEFE_USER_BLOCKED_LOGIN_FAILED") || System.nanoTime() > deadline) throw e;
        // With 100 ms pauses the loop makes at most about 100 attempts before the deadline.
        Thread.sleep(100);
      }
    }
  }

  /** Calls an RPC function; returns the success payload, or throws {@link RpcError} with the error name. */
  public PbStore rpc(final String function, final PbStore payload) throws Exception {
    if (rpcSession == null) {
      // The cast assumes the start request is answered with a start response; any other packet
      // ends in a ClassCastException.
      rpcSession = ((RpcProtocolStartResponse) post(RpcProtocolStartRequest.newInstance(0, 0).store())).getId();
      sequence = 0;
    }
    final RpcProtocolPacket reply = post(RpcProtocolFunctionRequest.newInstance(++sequence, rpcSession,
        RpcFunction.newInstance(function), 0, payload).store());
    // An error response becomes an RpcError carrying the error's name and payload.
    if (reply instanceof RpcProtocolRequestErrorResponse) {
      final RpcProtocolRequestErrorResponse error = (RpcProtocolRequestErrorResponse) reply;
      throw new RpcError(error.getName().toString(), error.getPayload());
    }
    // A packet that is neither an error nor a success, for example an event response, counts as a
    // protocol mismatch.
    if (!(reply instanceof RpcProtocolSuccessResponse)) throw new IllegalStateException(function + " answered " + reply.getClass().getSimpleName());
    return ((RpcProtocolSuccessResponse) reply).getPayload();
  }

  private RpcProtocolPacket post(final PbStore packet) throws Exception {
    final HttpResponse<String> response = send(RunningProgram.request("/app/services/rpcRequest")
        .POST(HttpRequest.BodyPublishers.ofString(RpcStoreSerializer.encode(packet))));
    // A non-200 status is thrown before the body is decoded, since such a body need not be an RPC
    // packet.
    if (response.statusCode() != 200) throw new IllegalStateException("RPC answered HTTP " + response.statusCode());
    return RpcProtocolPacket.restore(RpcStoreSerializer.decode(response.body()));
  }

  /**
   * Keeps the RPC error name and payload as fields so that tests can match on either; the
   * exception message is the name.
   */
  public static final class RpcError extends Exception {
    public final String name;
    public final PbStore payload;

    RpcError(final String name, final PbStore payload) {
      super(name);
      this.name = name;
      this.payload = payload;
    }
  }
}
