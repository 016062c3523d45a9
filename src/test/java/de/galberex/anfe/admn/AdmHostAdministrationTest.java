package de.galberex.anfe.admn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.admn.hostname.AnaAdminHostname;
import de.galberex.anfe.backend.AdminClient;
import de.galberex.anfe.network.GetNetworkInterfacesResponseData;
import de.galberex.anynodead.ana_admin.AnaAdminServiceState;
import de.galberex.anynodead.ana_admin.AnaAdminSshAddress;
import de.galberex.anynodead.ana_admin.AnaAdminSshAddressList;
import de.galberex.anynodead.ana_admin.AnaAdminSshConfig;
import de.galberex.anynodead.ana_admin.AnaAdminUserState;
import de.galberex.in.nw.InNwInterface;
import de.galberex.network.NetworkSystem;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcProtocolBadRequestResponse;
import de.galberex.rpc.RpcProtocolPacket;
import de.galberex.rpc.RpcProtocolRequestErrorResponse;
import de.galberex.rpc.RpcProtocolSuccessResponse;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.nw.InNwInterfaceStatus;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;

/** Job 14: host administration; interfaces from the operating system, the rest from the administration daemon. */
class AdmHostAdministrationTest {

  /**
   * Shared empty payload for every getter and for calls that take no arguments.
   */
  private static final PbStore EMPTY = PbStore.Builder.newInstance().build();

  @Test
  void interfacesComeFromTheSystem() throws Exception {
    final AdminClient client = new AdminClient();
    // NetworkRpcService: both interface lists come from the operating system (the host's
    // SystemInterfaces enumeration for NetworkSystem, and the host's interface vector).
    final String loopback = java.net.NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()).getName();
    final PbStore interfaces = payload(client.call("ANYNODEFE_NETWORK_GET_NETWORK_INTERFACES", EMPTY));
    // The enumerator must not be the default one. Otherwise the lists below would not reflect the
    // host.
    assertFalse(NetworkSystem.getEnumerator().isDefault());
    assertEquals(loopback, GetNetworkInterfacesResponseData.restore(interfaces).getNetworkInterfaces()
        .getInterfaceByAddress(InAddress.newInstance("127.0.0.1")).get().getIdentifier());
    final InNwInterface nw = InNwInterfaceTable.restore(payload(client.call("ANYNODEFE_NETWORK_GET_NW_INTERFACES", EMPTY)),
        PbRestoreOptions.SERIALIZATION_INSTANCE).getInterfaceByAddress(InAddress.newInstance("127.0.0.1")).get();
    assertEquals(loopback, nw.getIdentifier());
    assertEquals(InNwInterfaceStatus.UP, nw.getState().getStatus().get());
  }

  @Test
  void hostNameDomainAndTimeZoneAreSetInTheAdministrationDaemonAndReadBack() throws Exception {
    final AdminClient client = new AdminClient();
    // HostnameRpcService, DomainRpcService, TimezoneRpcService: the administration daemon keeps them.
    assertEquals(true, awaitSuccess(client, "ANYNODEFE_SET_HOSTNAME", value("hostname", "sbc-berlin-01")).getValueBool("success").get());
    assertEquals("sbc-berlin-01", client.success("ANYNODEFE_GET_HOSTNAME", EMPTY).getValue("hostname").get());
    // Not one label (AnaAdminHostname): refused, the name stays.
    assertEquals(false, client.success("ANYNODEFE_SET_HOSTNAME", value("hostname", "sbc_berlin")).getValueBool("success").get());
    assertEquals("sbc-berlin-01", client.success("ANYNODEFE_GET_HOSTNAME", EMPTY).getValue("hostname").get());

    assertEquals(true, client.success("ANYNODEFE_SET_DOMAIN", value("domain", "voice.example.org")).getValueBool("success").get());
    assertEquals("voice.example.org", client.success("ANYNODEFE_GET_DOMAIN", EMPTY).getValue("domain").get());
    // A label longer than 63 characters is no domain name (AnaAdminDomain): refused.
    assertEquals(false, client.success("ANYNODEFE_SET_DOMAIN", value("domain", "x".repeat(64) + ".example")).getValueBool("success").get());
    assertEquals("voice.example.org", client.success("ANYNODEFE_GET_DOMAIN", EMPTY).getValue("domain").get());

    assertEquals(true, client.success("ANYNODEFE_ANYNODEAD_SET_TIMEZONE", value("timezone", "America/New_York")).getValueBool("success").get());
    assertEquals("America/New_York", client.success("ANYNODEFE_ANYNODEAD_GET_TIMEZONE", EMPTY).getValue("timezone").get());
    // The zones offered are the IANA zones, with their offset.
    final PbStore zones = client.success("ANYNODEFE_ANYNODEAD_GET_AVAILABLE_TIMEZONES_WITH_OFFSET", EMPTY);
    assertTrue(zones.toString().contains("America/New_York"), zones.toString());
  }

  @Test
  void eachZoneOfAWindowsZoneShortcutCanBeSet() throws Exception {
    final AdminClient client = new AdminClient();
    awaitSuccess(client, "ANYNODEFE_ANYNODEAD_GET_TIMEZONE", EMPTY);
    // PbTimezone: the Windows zone table lists Pacific/Ponape and Pacific/Kosrae in one entry; each is an IANA zone of its own.
    assertEquals(true, client.success("ANYNODEFE_ANYNODEAD_SET_TIMEZONE", value("timezone", "Pacific/Kosrae")).getValueBool("success").get());
    assertEquals("Pacific/Kosrae", client.success("ANYNODEFE_ANYNODEAD_GET_TIMEZONE", EMPTY).getValue("timezone").get());
  }

  @Test
  void sshAndTheAdminAccountAreSetInTheAdministrationDaemonAndReadBack() throws Exception {
    final AdminClient client = new AdminClient();
    awaitSuccess(client, "ANYNODEFE_GET_ANYNODEAD_SSH_STATE", EMPTY);
    // AnynodeadSshRpcService: the service's state flags and its listen addresses.
    final String state = "ANA_ADMIN_SERVICE_STATE_STARTED|ANA_ADMIN_SERVICE_STATE_ENABLED";
    client.success("ANYNODEFE_SET_ANYNODEAD_SSH_STATE", value("state", state));
    // The program takes the new state in after the daemon has answered, so the getter is polled.
    assertEquals(sshState(state), awaitValue(client, "ANYNODEFE_GET_ANYNODEAD_SSH_STATE", p -> sshState(p.getValue("state").orElse("")), sshState(state)));
    // A state the service does not have is refused; the state stays.
    assertEquals("Setting SSH state failed.", reason(client.call("ANYNODEFE_SET_ANYNODEAD_SSH_STATE", value("state", "ANA_ADMIN_SERVICE_STATE_RUNNING"))));
    assertEquals(sshState(state), awaitValue(client, "ANYNODEFE_GET_ANYNODEAD_SSH_STATE", p -> sshState(p.getValue("state").orElse("")), sshState(state)));

    final AnaAdminSshConfig config = AnaAdminSshConfig.Builder.newInstance().setAddresses(AnaAdminSshAddressList.copyOf(List.of(
        AnaAdminSshAddress.Builder.newInstance().setAddress("127.0.0.1").build(),
        AnaAdminSshAddress.Builder.newInstance().setAddress("::1").setPort(22).build()))).build();
    client.success("ANYNODEFE_SET_ANYNODEAD_SSH_CONFIG", config.store());
    // A missing config key restores from the empty store, so the comparison fails instead of
    // throwing.
    assertEquals(config, awaitValue(client, "ANYNODEFE_GET_ANYNODEAD_SSH_CONFIG", p -> AnaAdminSshConfig.restore(p.getStore("config").orElse(EMPTY)), config));
    // An address the program cannot read is left out (AnaAdminSshAddress), and sshd needs one: refused.
    assertEquals("Setting SSH configuration failed.", reason(client.call("ANYNODEFE_SET_ANYNODEAD_SSH_CONFIG",
        PbStore.Builder.newInstance().setStore("addresses", PbStore.Builder.newInstance().setStore("0",
            PbStore.Builder.newInstance().setValue("address", "not-an-address").setValueInt("port", 22).build()).build()).build())));
    assertEquals(config, awaitValue(client, "ANYNODEFE_GET_ANYNODEAD_SSH_CONFIG", p -> AnaAdminSshConfig.restore(p.getStore("config").orElse(EMPTY)), config));

    // AnynodeadAdminUserStateRpcService: the admin account's state; a password clears NO_PASSWORD.
    client.success("ANYNODEFE_SET_ANYNODEAD_ADMIN_USER_ENABLED", PbStore.Builder.newInstance().setValueBool("enabled", false).build());
    assertEquals(false, awaitValue(client, "ANYNODEFE_GET_ANYNODEAD_ADMIN_USER_STATE", p -> adminState(p).contains(AnaAdminUserState.ENABLED), false));
    // A value that is not a boolean is a bad request, a different kind of answer from the refusals
    // above.
    assertInstanceOf(RpcProtocolBadRequestResponse.class, client.call("ANYNODEFE_SET_ANYNODEAD_ADMIN_USER_ENABLED", value("enabled", "maybe")));
    client.success("ANYNODEFE_SET_ANYNODEAD_ADMIN_USER_PASSWORD", value("password", "Adm1n-Secret!"));
    assertEquals(false, awaitValue(client, "ANYNODEFE_GET_ANYNODEAD_ADMIN_USER_STATE", p -> adminState(p).contains(AnaAdminUserState.NO_PASSWORD), false));
    // Setting a password clears NO_PASSWORD but leaves the account disabled.
    assertFalse(adminState(client.success("ANYNODEFE_GET_ANYNODEAD_ADMIN_USER_STATE", EMPTY)).contains(AnaAdminUserState.ENABLED));
  }

  @Test
  void timeZonesAndHostNamesMustBeValid() throws Exception {
    final AdminClient client = new AdminClient();
    // Only an IANA name exactly as listed is taken; the request ends before the daemon is asked.
    for (final String timezone : new String[] {"europe/berlin", "Europe/Berlin ", "UTC+1"}) {
      // The zone is passed as the message, so a failure names the value that was wrongly accepted.
      assertInstanceOf(RpcProtocolBadRequestResponse.class, client.call("ANYNODEFE_ANYNODEAD_SET_TIMEZONE",
          PbStore.Builder.newInstance().setValue("timezone", timezone).build()), timezone);
    }
    // A host name is one label by the STD3 rules: letters, digits, inner hyphens, at most 63 characters.
    assertTrue(AnaAdminHostname.isOk("anynode-01") && AnaAdminHostname.isOk("a".repeat(63)));
    for (final String hostname : new String[] {"any_node", "-anynode", "anynode-", "any.node", "a".repeat(64)}) {
      assertFalse(AnaAdminHostname.isOk(hostname), hostname);
    }
  }

  private static PbStore value(final String key, final String value) {
    return PbStore.Builder.newInstance().setValue(key, value).build();
  }

  private static PbFlagSet<AnaAdminServiceState> sshState(final String flags) {
    // Flags are one string joined by "|", as in the state set above.
    return PbFlagSet.parse(flags, AnaAdminServiceState.values(), AnaAdminServiceState.class);
  }

  private static Set<AnaAdminUserState> adminState(final PbStore payload) {
    // Only known flags are kept. A missing state reads as the empty set.
    return PbFlagSet.parse(payload.getValue("state").orElse(""), AnaAdminUserState.values(), AnaAdminUserState.class)
        .getKnownFlags().asSet();
  }

  /** The answer of the first call that succeeds (the administration daemon's session comes up with the program, up to 30 s). */
  private static PbStore awaitSuccess(final AdminClient client, final String function, final PbStore payload) throws Exception {
    // Any answer that is not a success maps to null, so await asks again.
    return await(() -> client.call(function, payload) instanceof RpcProtocolSuccessResponse ok ? ok.getPayload() : null);
  }

  /** The value a getter reads once it equals the expected one (the program takes a set state in after the daemon's answer), or the last one after 30 s. */
  private static <T> T awaitValue(final AdminClient client, final String function, final Function<PbStore, T> read, final T expected) throws Exception {
    final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
    while (true) {
      final T value = read.apply(client.success(function, EMPTY));
      // Returns the last value at the deadline instead of throwing, so the assertion shows what
      // was actually read. read must never give null.
      if (value.equals(expected) || System.nanoTime() > deadline) return value;
      Thread.sleep(50);
    }
  }

  /** The first value that is not null, asked for again up to 30 s. */
  private static <T> T await(final Callable<T> value) throws Exception {
    final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
    T result = value.call();
    while (result == null) {
      // Unlike awaitValue, timing out here fails the test at once.
      if (System.nanoTime() > deadline) throw new AssertionError("not reached");
      Thread.sleep(50);
      result = value.call();
    }
    return result;
  }

  private static PbStore payload(final RpcProtocolPacket packet) {
    // Throws ClassCastException, and so fails the test, if the answer is not a success.
    return ((RpcProtocolSuccessResponse) packet).getPayload();
  }

  private static String reason(final RpcProtocolPacket packet) {
    // Only for request errors; the reason key must be present.
    return ((RpcProtocolRequestErrorResponse) packet).getPayload().getValue("reason").get();
  }
}
