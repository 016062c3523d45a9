/*
 * Checks login, session use and logout through ProgramClient against the running program, then
 * password and login policy over RPC. Each test adds its own administrator user, so no two tests
 * share an account. Tests that change a policy on the backend read the old one first and put it
 * back in a finally block, because later tests use the same program. Waits poll against ten second
 * deadlines: failed logins delay the next attempt, and saved options are read back until they
 * match.
 */
package de.galberex.anfe.authentication;

import static de.galberex.anfe.authentication.ProgramClient.PASSWORD;
import static de.galberex.anfe.authentication.ProgramClient.credentials;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.login_policy.LoginPolicy;
import de.galberex.anfe.login_policy.LoginPolicyService;
import de.galberex.anfe.password_policy.PasswordPoliciesService;
import de.galberex.anfe.password_policy.PasswordPolicy;
import de.galberex.anfe.password_policy.PasswordPolicyDomain;
import de.galberex.anfe.user_management.RoleBuiltIn;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.stand_in.RunningProgram;

/** Job 2: log in (RPC and form), the session reaches RPC functions, log out; password and login policy. */
class LoginLogoutTest {

  private static final PbStore NONE = PbStore.getEmptyInstance();

  @Test
  void loginGivesASessionThatReachesRpcUntilLogout() throws Exception {
    final String user = ProgramClient.addUser(RoleBuiltIn.ADMINISTRATOR);

    // The UI's login: AuthenticationService checks the password and puts the user on the session.
    final ProgramClient ui = new ProgramClient();
    // Before login the RPC call fails, so the access granted after login comes from the session.
    assertThrows(ProgramClient.RpcError.class, () -> ui.rpc("ANYNODEFE_GET_LOCAL_USER_NAME", NONE));
    ui.login(user, PASSWORD);
    assertEquals(PbOptional.of(user), ui.rpc("ANYNODEFE_GET_LOCAL_USER_NAME", NONE).getValue("localUserName"));
    ui.rpc("ANYNODEFE_COMMON_LOGOUT", NONE);
    // After logout the same client gets the no-permission error, so logout ends the session on the
    // server.
    assertEquals("ANYNODEFE_RPC_NO_PERMISSION",
        assertThrows(ProgramClient.RpcError.class, () -> ui.rpc("ANYNODEFE_GET_LOCAL_USER_NAME", NONE)).name);

    // The form login (HttpAuthenticator): a wrong password is refused with 401, the right one
    // redirects to /app with a session cookie that opens /app.
    final ProgramClient browser = new ProgramClient();
    assertEquals(401, browser.formLogin(user, "wrong").statusCode());
    // Ten seconds in nanoseconds.
    final long deadline = System.nanoTime() + 10_000_000_000L;
    int status;
    // Retries the right password for as long as it is still refused with 401; the loop stops on
    // any other status or at the deadline, and only 302 passes.
    while ((status = browser.formLogin(user, PASSWORD).statusCode()) == 401 && System.nanoTime() < deadline) {
      Thread.sleep(100); // the failure above delays the next login by a second
    }
    assertEquals(302, status);
    assertEquals(200, browser.send(RunningProgram.request("/app").GET()).statusCode());
    // A fresh client without the cookie is still refused, so the 200 above is owed to the session
    // cookie.
    assertEquals(401, new ProgramClient().send(RunningProgram.request("/app").GET()).statusCode());
  }

  @Test
  void passwordPolicyFlagsWeakPasswords() throws Exception {
    final ProgramClient ui = new ProgramClient().login(ProgramClient.addUser(RoleBuiltIn.ADMINISTRATOR), PASSWORD);
    final PbStore policy = PasswordPolicy.Builder.newInstance().setMinLength(8).setMinDigits(1).setMinUpperCase(1).build().store(false);

    final String weak = ui.rpc("ANYNODEFE_VERIFY_PASSWORD_POLICY",
        PbStore.Builder.newInstance().setStore("policy", policy).setValue("password", "abc").build()).getValue("flags").orElse("");
    // "abc" breaks all three rules at once: three characters, no digit and no upper case. The
    // flags come back as one string that is searched by name.
    assertTrue(weak.contains("TOO_SHORT") && weak.contains("TOO_FEW_DIGITS") && weak.contains("TOO_FEW_UPPER_CASE"), weak);
    // "Abcdefg1" has eight characters, one digit and one upper-case letter, so no flag is set and
    // the value is empty.
    assertEquals("", ui.rpc("ANYNODEFE_VERIFY_PASSWORD_POLICY",
        PbStore.Builder.newInstance().setStore("policy", policy).setValue("password", "Abcdefg1").build()).getValue("flags").orElse(""));
  }

  @Test
  void anEmptyUsernameDoesNotBlacklistEveryPassword() throws Exception {
    final ProgramClient ui = new ProgramClient().login(ProgramClient.addUser(RoleBuiltIn.ADMINISTRATOR), PASSWORD);
    final PbStore policy = PasswordPolicy.Builder.newInstance().setAddUsernameToBlacklist(true).build().store(false);

    // A user form that has no name yet: only a name that is given is blacklisted.
    assertEquals("", ui.rpc("ANYNODEFE_VERIFY_PASSWORD_POLICY", PbStore.Builder.newInstance().setStore("policy", policy)
        .setValue("username", "").setValue("password", "Abcdefg1").build()).getValue("flags").orElse(""));
  }

  @Test
  void loginPolicyBlocksAUserAfterTheAllowedFailures() throws Exception {
    final ProgramClient admin = new ProgramClient().login(ProgramClient.addUser(RoleBuiltIn.ADMINISTRATOR), PASSWORD);
    final LoginPolicyService service = RunningProgram.backend().loginPolicyService();
    // The policy in force before the test, restored in finally.
    final LoginPolicy before = service.getPolicy();
    try {
      admin.rpc("ANYNODEFE_SET_LOGIN_POLICY", PbStore.Builder.newInstance().setStore("policy", LoginPolicy.Builder.newInstance()
          .setAttemptsUntilBlocked(PbOptional.of(PbIntPositive.valueOf(2))).build().store(false)).build());
      // Read from the service rather than from the RPC answer, to show that the RPC change reached
      // the backend.
      assertEquals(PbOptional.of(PbIntPositive.valueOf(2)), service.getPolicy().getAttemptsUntilBlocked().get());

      final String victim = ProgramClient.addUser(RoleBuiltIn.ADMINISTRATOR);
      final ProgramClient client = new ProgramClient();
      // Failures while the login delay runs are not counted: wait for two counted failures.
      int failures = 0;
      final long deadline = System.nanoTime() + 10_000_000_000L;
      // Only ANYNODEFE_LOGIN_FAILED counts as a failure; any other error name waits 100 ms before
      // the next try.
      while (failures < 2 && System.nanoTime() < deadline) {
        try {
          client.rpc("ANYNODEFE_LOGIN", credentials(victim, "wrong"));
        } catch (final ProgramClient.RpcError e) {
          if (e.name.equals("ANYNODEFE_LOGIN_FAILED")) failures++;
          else Thread.sleep(100);
        }
      }
      assertEquals(2, failures);
      // Blocked for good: the right password no longer logs in, the block has no end.
      final ProgramClient.RpcError blocked = assertThrows(ProgramClient.RpcError.class,
          () -> client.rpc("ANYNODEFE_LOGIN", credentials(victim, PASSWORD)));
      assertEquals("ANYNODEFE_USER_BLOCKED_LOGIN_FAILED", blocked.name);
      // blockedUntil is the largest DateTime, which means the block has no end.
      assertEquals(PbOptional.of(DateTime.getMaxInstance()), DateTime.fromString(blocked.payload.getValue("blockedUntil")));
    } finally {
      service.setPolicy(before);
    }
  }

  @Test
  void passwordPolicySetOverRpcReachesTheSavedOptions() throws Exception {
    final ProgramClient admin = new ProgramClient().login(ProgramClient.addUser(RoleBuiltIn.ADMINISTRATOR), PASSWORD);
    final PasswordPoliciesService service = RunningProgram.backend().passwordPoliciesService();
    // Saved before the change so it can be restored in finally.
    final PasswordPolicy before = service.getPolicy(PasswordPolicyDomain.CONFIG_USER_DIRECTORY);
    final PasswordPolicy policy = PasswordPolicy.Builder.newInstance().setMinLength(12).build();
    // The options saved after the login (its last login) are in place before the policy is set.
    Thread.sleep(1000);
    try {
      admin.rpc("ANYNODEFE_SET_PASSWORD_POLICY", PbStore.Builder.newInstance().setValue("domain", "CONFIG_USER_DIRECTORY")
          .setStore("policy", policy.store(false)).build());
      final long deadline = System.nanoTime() + 10_000_000_000L;
      // Polls the backend's saved options until the user directory policy equals the one sent,
      // failing after ten seconds.
      while (!RunningProgram.backend().getOptions().getPasswordPolicies().getConfigModeUserDirectory().equals(policy)) {
        assertTrue(System.nanoTime() < deadline, "policy not in the saved options");
        Thread.sleep(50);
      }
    } finally {
      service.setPolicy(PasswordPolicyDomain.CONFIG_USER_DIRECTORY, before);
    }
  }
}
