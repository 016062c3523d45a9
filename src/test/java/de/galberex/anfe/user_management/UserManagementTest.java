/*
 * Drives the running program end to end as administrators and as newly created users. Roles go in
 * over REST with basic authentication and users go in over the user-management RPC. Each test then
 * checks the effect through logins, RPC error names or the backend's own state. The private
 * helpers shape those RPC payloads: users reads the current record list, newUser builds a local
 * custom user, and set wraps a whole list plus extra records under the "users" key. Names the
 * tests make up carry random UUID parts so runs do not collide, and tests that change a shared
 * setting restore it in a finally block.
 */
package de.galberex.anfe.user_management;

import static de.galberex.anfe.authentication.ProgramClient.PASSWORD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import de.galberex.anfe.authentication.ProgramClient;
import de.galberex.anfe.password_policy.PasswordPoliciesService;
import de.galberex.anfe.password_policy.PasswordPolicy;
import de.galberex.anfe.password_policy.PasswordPolicyDomain;
import de.galberex.anfe.user_management.rpc.GetUserManagementDataResponseData;
import de.galberex.anfe.user_management.rpc.UserRecord;
import de.galberex.anfe.user_management.rpc.UserRecordList;
import de.galberex.anfe.user_management.rpc.UserRecordType;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.ldap.LdapConnectionAuthentication;
import de.galberex.ldap.LdapConnectionOptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.stand_in.RunningProgram;

/** Job 3: users and roles managed through the running program take effect; LDAP settings reach a directory. */
class UserManagementTest {

  /**
   * Empty payload shared by every call that needs no parameters, such as the get-user-management
   * call.
   */
  private static final PbStore NONE = PbStore.getEmptyInstance();

  /**
   * Reads the whole current user list as the given client sees it; the set helper then extends
   * this list.
   */
  private static UserRecordList users(final ProgramClient admin) throws Exception {
    return GetUserManagementDataResponseData.restore(admin.rpc("ANYNODEFE_GET_USER_MANAGEMENT_DATA", NONE)).getUserRecords();
  }

  /**
   * The set call takes the complete list, so the existing records are copied first and the extra
   * ones appended after them. Called with no extra records, it resubmits the list unchanged.
   */
  private static PbStore set(final UserRecordList users, final UserRecord... more) {
    final UserRecordList.Builder list = UserRecordList.Builder.copyOf(users);
    for (final UserRecord record : more) list.add(record);
    return PbStore.Builder.newInstance().setStore("users", list.build().store(true)).build();
  }

  /**
   * An empty identifier with type CUSTOM makes a new record rather than a change to an existing
   * one. The user is enabled, may log in locally, and its local login name equals its display
   * name.
   */
  private static UserRecord.Builder newUser(final String name, final String password) {
    return UserRecord.Builder.newInstance(UserRecordType.CUSTOM, PbOptional.empty()).setDisplayName(name).setUserEnabled(true)
        .setAllowLocalAuthentication(true).setLocalUserName(LocalUserName.newInstance(name)).setLocalUserPassword(password);
  }

  @Test
  void addedRoleAndUserTakeEffectUntilTheUserIsDisabled() throws Exception {
    // The returned name logs in with the shared PASSWORD constant, as the login on the next line
    // relies on.
    final String adminName = ProgramClient.addUser(RoleBuiltIn.ADMINISTRATOR);
    final ProgramClient admin = new ProgramClient().login(adminName, PASSWORD);

    // A role over REST (RolesWebService, basic authentication): user interface and read-only user management.
    final String role = "role-" + UUID.randomUUID();
    // The Basic header is built from the administrator's name and password, so this REST call
    // authenticates on its own and does not use the client's login session. The body grants access
    // to the user interface and read-only access to user management.
    final HttpResponse<String> added = admin.send(RunningProgram.request("/api/roles/add?version=0")
        .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((adminName + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8)))
        .POST(HttpRequest.BodyPublishers.ofString("{\"id\":\"" + role + "\",\"displayName\":\"Reader " + role
            + "\",\"permissions\":{\"userInterface\":\"ACCESS\",\"userManagement\":\"READ_ACCESS\"}}")));
    // The add-role call must answer 200 before the test waits for the role to show up in the
    // options.
    assertEquals(200, added.statusCode());
    // The role reaches the options the program saves.
    final long deadline = System.nanoTime() + 10_000_000_000L;
    // Polls the backend every 50 ms until the new role id is present. The deadline is 10 s in
    // nanoseconds, and the assertion fails once it has passed.
    while (!RunningProgram.backend().getOptions().getUserManagement().getRoles().get(RoleId.newInstance(role)).isPresent()) {
      assertTrue(System.nanoTime() < deadline, "role not in the saved options");
      Thread.sleep(50);
    }

    // A user with that role over RPC (UserManagementRpcService).
    final String name = "user-" + UUID.randomUUID().toString().substring(0, 8);
    // The new user gets only the new role, so its rights are exactly the read-only ones granted
    // above.
    admin.rpc("ANYNODEFE_SET_USER_MANAGEMENT_DATA", set(users(admin), newUser(name, PASSWORD)
        .setRoles(RoleIdSet.newInstance(RoleId.newInstance(role))).build()));

    final ProgramClient user = new ProgramClient().login(name, PASSWORD);
    // The role grants only read access to user management, so the data the user reads back must
    // say it cannot edit.
    assertFalse(GetUserManagementDataResponseData.restore(user.rpc("ANYNODEFE_GET_USER_MANAGEMENT_DATA", NONE)).isCanEdit());
    // The payload is the administrator's current list unchanged, so the refusal can only come from
    // the missing permission, not from the content.
    assertEquals("ANYNODEFE_RPC_NO_PERMISSION", assertThrows(ProgramClient.RpcError.class,
        () -> user.rpc("ANYNODEFE_SET_USER_MANAGEMENT_DATA", set(users(admin)))).name);

    // Disabled by the administrator, the user can no longer log in.
    final UserRecordList.Builder changed = UserRecordList.Builder.newInstance();
    // Rebuilds the list record by record and disables only the record whose local login name
    // matches the new user.
    for (final UserRecord record : users(admin)) {
      final boolean it = record.getLocalUserName().equals(PbOptional.of(LocalUserName.newInstance(name)));
      changed.add(it ? record.newBuilder().setUserEnabled(false).build() : record);
    }
    admin.rpc("ANYNODEFE_SET_USER_MANAGEMENT_DATA", set(changed.build()));
    // A fresh client is used so that no earlier session can carry the login; the login itself must
    // now fail.
    assertEquals("ANYNODEFE_LOGIN_FAILED", assertThrows(ProgramClient.RpcError.class, () -> new ProgramClient().login(name, PASSWORD)).name);
  }

  @Test
  void invalidUserChangesAreRefusedAndNothingIsStored() throws Exception {
    final ProgramClient admin = new ProgramClient().login(ProgramClient.addUser(RoleBuiltIn.ADMINISTRATOR), PASSWORD);
    // The count of stored custom users is taken before any refused request, so it can show
    // afterwards that nothing was added.
    final CustomUsers stored = RunningProgram.backend().userManagement().customUsers();
    final int before = stored.size();
    final PasswordPoliciesService policies = RunningProgram.backend().passwordPoliciesService();
    // The policy in force is kept so the test can check it is unchanged and restore it at the end.
    final PasswordPolicy policyBefore = policies.getPolicy(PasswordPolicyDomain.USER_MANAGEMENT);
    final UserRecordList current = users(admin);
    // A policy with a minimum length of 30 travels inside one of the refused requests.
    final PbStore strictPolicy = PasswordPolicy.Builder.newInstance().setMinLength(30).build().store(false);

    // Each payload starts from the current list, so the only difference from a valid request is
    // the one bad record or setting.
    final PbStore[] refused = {
      // a password that the policy sent along does not allow
      set(current, newUser("weak-" + UUID.randomUUID(), PASSWORD).build()).newBuilder().setStore("passwordPolicy", strictPolicy).build(),
      // a new local user without password
      set(current, newUser("nopw-" + UUID.randomUUID(), PASSWORD).setLocalUserPassword(PbOptional.empty()).build()),
      // a change of a user that does not exist
      set(current, UserRecord.Builder.newInstance(UserRecordType.CUSTOM, PbOptional.of(CustomUserId.newRandomInstance()))
          .setDisplayName("ghost").build()),
    };
    try {
      for (final PbStore request : refused) {
        // All three requests must fail with the error that carries a reason, not with a permission
        // error.
        assertEquals("ANYNODEFE_RPC_ERROR_WITH_REASON", assertThrows(ProgramClient.RpcError.class,
            () -> admin.rpc("ANYNODEFE_SET_USER_MANAGEMENT_DATA", request)).name);
      }
      // The count is unchanged, so no refused request stored a user, not even partly.
      assertEquals(before, stored.size());
      // The strict policy sent with the refused request must not have been stored.
      assertEquals(policyBefore, policies.getPolicy(PasswordPolicyDomain.USER_MANAGEMENT));
    } finally {
      // Restores the saved policy whether or not an assertion failed, so later tests see the
      // original policy.
      policies.setPolicy(PasswordPolicyDomain.USER_MANAGEMENT, policyBefore);
    }
  }

  @Test
  void ldapBindTestReachesTheDirectory() throws Exception {
    final InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
    config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "ldap-secret");
    // Port 0 lets the system choose a free port on the loopback address; the options below read
    // that port back with getListenPort.
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
    final InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
    // The directory must already be listening before the program's bind test connects to it.
    directory.startListening();
    try {
      final ProgramClient admin = new ProgramClient().login(ProgramClient.addUser(RoleBuiltIn.ADMINISTRATOR), PASSWORD);
      final LdapConnectionOptions.Builder options = LdapConnectionOptions.Builder.newInstance().setHost("127.0.0.1")
          .setPort(directory.getListenPort()).setAuthentication(LdapConnectionAuthentication.SIMPLE)
          .setUserName("cn=admin,dc=example,dc=com").setPassword("ldap-secret");
      // A bind with the credentials configured on the directory above must succeed, which rpc
      // shows by not throwing.
      admin.rpc("ANYNODEFE_LDAP_BIND_TEST", options.store(false, true));
      // The same builder with only the password changed must make the bind fail with the bind-test
      // error.
      assertEquals("ANYNODEFE_LDAP_BIND_TEST_FAILED", assertThrows(ProgramClient.RpcError.class,
          () -> admin.rpc("ANYNODEFE_LDAP_BIND_TEST", options.setPassword("wrong").store(false, true))).name);
    } finally {
      // Stops the in-memory directory and closes its connections even when an assertion failed.
      directory.shutDown(true);
    }
  }

  @Test
  void aLoggedInUserOpeningTheAzureAdPathIsSentToTheStartPage() throws Exception {
    final String name = ProgramClient.addUser(RoleBuiltIn.ADMINISTRATOR);
    final ProgramClient admin = new ProgramClient().login(name, PASSWORD);
    // Saves the current directory-login options so the finally block can write them back.
    final PbStore before = admin.rpc("ANYNODEFE_GET_AAD_AUTHORITY_OPTIONS", NONE).getStore("options").get();
    try {
      admin.rpc("ANYNODEFE_SET_AAD_AUTHORITY_OPTIONS", PbStore.Builder.newInstance().setValueBool("enabled", true).build());
      final ProgramClient browser = new ProgramClient();
      // The form login must answer 302, so that the browser client now holds a logged-in session.
      assertEquals(302, browser.formLogin(name, PASSWORD).statusCode());
      // AadAuthorityService takes the path once its request queue is added; the logged-in user is redirected at once.
      final long deadline = System.nanoTime() + 10_000_000_000L;
      HttpResponse<String> response;
      // Polls every 50 ms while the path still answers 404, for up to 10 s. After the deadline the
      // last response is kept and fails the 302 check below.
      while ((response = browser.send(RunningProgram.request("/auth/aad").timeout(Duration.ofSeconds(10)).GET())).statusCode() == 404
          && System.nanoTime() < deadline) {
        Thread.sleep(50);
      }
      assertEquals(302, response.statusCode());
      // The redirect targets the root of the program's own port, that is, its start page.
      assertEquals(Optional.of("http://127.0.0.1:" + RunningProgram.port() + "/"), response.headers().firstValue("Location"));
    } finally {
      // Writes back the saved options even when an assertion failed.
      admin.rpc("ANYNODEFE_SET_AAD_AUTHORITY_OPTIONS", before);
    }
  }
}
