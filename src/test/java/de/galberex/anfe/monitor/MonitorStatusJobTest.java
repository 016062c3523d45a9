package de.galberex.anfe.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.NetworkInterface;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.backend.AdminClient;
import de.galberex.anfe.config.hot_standby.HotStandbyLinkStatus;
import de.galberex.anfe.config.hot_standby.HotStandbyMasterRoleStatus;
import de.galberex.anfe.config.hot_standby.HotStandbyStatus;
import de.galberex.anfe.config.hot_standby.HotStandbySystemStatus;
import de.galberex.anfe.rest.hot_standby.status.HotStandbyStatusRest;
import de.galberex.anfe.user_management.RoleBuiltIn;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcProtocolRequestErrorResponse;
import de.galberex.rpc.RpcProtocolSuccessResponse;
import de.galberex.stand_in.RunningProgram;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterLinkStatus;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterStatusReporterStatus;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterUpStatus;
import de.galberex.xzwo.an_standby.slave.AnStandbySlaveUpStatusFlag;

/** Job 9: monitoring, dashboard and hot standby status. */
class MonitorStatusJobTest {

  @Test
  void dashboardAndHotStandbyAnswer() throws Exception {
    // A node added and committed over REST (the working copy's exclusive access token travels in a cookie).
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    // Order matters: the node is added to the working copy first, then committed.
    for (final String path : new String[] {"/api/nodes/addSystem?version=3&profile=A7D45C2D-EB6D-4F4C-9F4F-C0B9C4CD3A19",
        "/api/anynodeConfig/commit?version=0"}) {
      assertEquals(200, rest.send(RunningProgram.request(path).header("Authorization", MonitorTestUser.authorization())
          .POST(HttpRequest.BodyPublishers.ofString("{}")).build(), HttpResponse.BodyHandlers.ofString()).statusCode(), path);
    }

    // DashboardRpcService over the RPC transport: the monitor's system status, once its cache holds it. Its
    // nodes are those of the core's configuration (the program's node list, with the node added), the system is this machine.
    final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
    // Asked again until the monitor's node count equals the REST list's, or the deadline passes.
    PbStore status;
    int nodes;
    // The sleep comes first, so even the first query gives the monitor time to fill its cache.
    do {
      Thread.sleep(200);
      final RpcProtocolSuccessResponse answer = assertInstanceOf(RpcProtocolSuccessResponse.class,
          MonitorTestUser.rpc("ANYNODEFE_GET_SYSTEM_STATUS", PbStore.getEmptyInstance()));
      status = answer.getPayload().getStore("systemsStatus").orElse(PbStore.getEmptyInstance());
      final HttpResponse<String> list = MonitorTestUser.get("/api/nodes/get?version=0");
      // An empty list is answered without a body.
      nodes = list.statusCode() != 200 ? -1 : list.body().isEmpty() ? 0 : JsonArray.parse(list.body()).size();
    } while (!status.getValueInt("nodes").equals(PbOptional.of(nodes)) && System.nanoTime() < deadline);
    // After a timeout this reports the last status seen.
    assertEquals(PbOptional.of(nodes), status.getValueInt("nodes"), status.toString());
    assertEquals(PbOptional.of(System.getProperty("os.name")), status.getValue("operatingSystem"));

    // MonitorDashboardWebService: the network controllers are this machine's interfaces.
    HttpResponse<String> response = MonitorTestUser.get("/api/dashboard/get?version=0");
    // Shares the deadline above, so this wait gets only what is left of the 30 seconds.
    while (!response.body().contains("\"networkControllers\"") && System.nanoTime() < deadline) {
      Thread.sleep(200);
      response = MonitorTestUser.get("/api/dashboard/get?version=0");
    }
    assertEquals(200, response.statusCode());
    final JsonArray controllers = JsonObject.parse(response.body()).getArray("networkControllers").get();
    final Set<String> shown = new TreeSet<>();
    // Sets ignore order and repeated display names; the set of names must equal this machine's.
    for (int i = 0; i < controllers.size(); i++) shown.add(controllers.getObject(i).get().getString("displayName").get());
    final Set<String> interfaces = new TreeSet<>();
    // All interfaces are listed, whether up or down, loopback included.
    for (final NetworkInterface nw : Collections.list(NetworkInterface.getNetworkInterfaces())) interfaces.add(nw.getDisplayName());
    assertEquals(interfaces, shown);
    response = MonitorTestUser.get("/api/dashboard/get?version=0&list=bogus");
    assertEquals(400, response.statusCode());
    assertEquals("Invalid parameter \"list\": bogus", response.body());

    // HotStandbyWebService: a refused request first, then the service must still answer.
    assertEquals(400, MonitorTestUser.get("/api/hotStandby/get").statusCode());
    response = MonitorTestUser.get("/api/hotStandby/status?version=0&id=hs1");
    assertEquals(400, response.statusCode());
    assertEquals("Status for Hot standby with id hs1 not available", response.body());
    // Answered after the two refusals, so neither left the service broken.
    response = MonitorTestUser.get("/api/hotStandby/get?version=0");
    assertEquals(200, response.statusCode());
  }

  @Test
  void theCpuPartOfTheResourceStatusIsAnsweredAsANumber() throws Exception {
    // ResourcesWebService: value=cpu answers the monitor's CPU load as the number it is in the full status.
    final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
    HttpResponse<String> response = MonitorTestUser.get("/api/resources/get?version=0&value=cpu");
    // Retried until the monitor has a status to answer with.
    while (response.statusCode() != 200 && System.nanoTime() < deadline) {
      Thread.sleep(200);
      response = MonitorTestUser.get("/api/resources/get?version=0&value=cpu");
    }
    assertEquals(200, response.statusCode(), response.body());
    // Digits only: no sign, no decimal point, no unit.
    assertTrue(response.body().matches("[0-9]+"), response.body());
  }

  @Test
  void aHotStandbyIdThatIsNoRecordNameIsRefusedAndTheServiceStillAnswers() throws Exception {
    // HotStandbyWebService: a remove naming the object by a display name with a blank is refused, and the next request is still answered.
    final HttpResponse<String> response = MonitorTestUser.send("/api/hotStandby/remove?version=0&id=My%20Standby", "DELETE", null);
    assertEquals(400, response.statusCode());
    assertEquals("Invalid id: My Standby", response.body());
    assertEquals(200, MonitorTestUser.get("/api/hotStandby/get?version=0").statusCode());
  }

  @Test
  void anActiveCallsQueryOfAUserWithoutUserInterfaceAccessIsAnswered() throws Exception {
    // ActiveSessionsRpcService: an API user who may read the monitor but not use the UI is refused, and the refusal reaches the client.
    final AdminClient exporter = new AdminClient(AdminClient.authorization("monitor-test-exporter", RoleBuiltIn.CALL_HISTORY_EXPORTER));
    assertEquals("ANYNODEFE_RPC_NO_PERMISSION", assertInstanceOf(RpcProtocolRequestErrorResponse.class,
        exporter.call("ANYNODEFE_QUERY_ACTIVE_CALLS", PbStore.getEmptyInstance())).getName().toString());
  }

  @Test
  void aMainPageConfigThatCannotBeTakenIsAnsweredAndTheServiceStillAnswers() throws Exception {
    // MainPageConfigRpcService: a negative dashboard item count is refused, and the next request is still answered.
    assertFalse(MonitorTestUser.rpc("ANYNODEFE_SET_MAIN_PAGE_CONFIG",
        PbStore.Builder.newInstance().setValue("maxDashboardItemsCount", "-1").build()) instanceof RpcProtocolSuccessResponse);
    assertInstanceOf(RpcProtocolSuccessResponse.class, MonitorTestUser.rpc("ANYNODEFE_GET_MAIN_PAGE_CONFIG", PbStore.getEmptyInstance()));
  }

  @Test
  void hotStandbyStatusCombinesBothSidesAndIsShownAsRest() {
    // The master's link is still being set up: it is not active, and no handover is possible yet.
    HotStandbyStatus status = HotStandbyStatus.fromXzwo(PbOptional.of(true), true, PbOptional.of(master(
        AnStandbyMasterLinkStatus.ESTABLISHING, AnStandbyMasterUpStatus.ACTIVE)), false,
        PbOptional.empty(), false, PbOptional.empty(), false);
    assertEquals(HotStandbySystemStatus.ACTIVE, status.getMasterStatus());
    assertFalse(status.isMasterLinkActive());
    assertEquals(HotStandbyLinkStatus.ESTABLISHING, status.getLinkStatus());
    assertFalse(status.isHandoverPossible());

    // Up and linked, waiting in handover hold; the master's view of the standby: ACTIVE wins over DISABLED.
    status = HotStandbyStatus.fromXzwo(PbOptional.of(true), true, PbOptional.of(master(AnStandbyMasterLinkStatus.ACTIVE,
        AnStandbyMasterUpStatus.HANDOVER_HOLD, AnStandbySlaveUpStatusFlag.ACTIVE, AnStandbySlaveUpStatusFlag.DISABLED)), false,
        PbOptional.empty(), false, PbOptional.empty(), false);
    assertEquals(HotStandbySystemStatus.STANDBY, status.getMasterStatus());
    assertEquals(PbOptional.of(HotStandbyMasterRoleStatus.HANDOVER_HOLD_OR_CONDITION), status.getMasterRoleStatus());
    assertTrue(status.isHandoverPossible() && !status.isRecoveryPossible() && status.isOnlyImmediateRoleChangePossible());
    assertEquals(HotStandbySystemStatus.ACTIVE, status.getSlaveStatus());
    assertTrue(status.isSlaveLinkActive());
    JsonObject json = HotStandbyStatusRest.toJson(status);
    assertEquals(PbOptional.of("STANDBY"), json.getString("mainStatus"));
    assertEquals(PbOptional.of("ACTIVE"), json.getString("standbyStatus"));
    assertEquals(PbOptional.of(true), json.getBool("handoverPossible"));
    assertEquals(PbOptional.of(true), json.getBool("mainEnabled"));

    // Not committed on the main side, nothing reported: no roles, and their keys are left out.
    status = HotStandbyStatus.fromXzwo(PbOptional.empty(), false, PbOptional.empty(), true,
        PbOptional.empty(), false, PbOptional.empty(), false);
    assertEquals(HotStandbyLinkStatus.NOT_COMMITTED, status.getLinkStatus());
    assertEquals(HotStandbySystemStatus.UNKNOWN, status.getSlaveStatus());
    json = HotStandbyStatusRest.toJson(status);
    assertEquals(PbOptional.of("NOT_COMMITTED"), json.getString("mainStatus"));
    assertFalse(json.getString("mainRoleStatus").isPresent());
    assertFalse(json.getBool("mainEnabled").isPresent());
  }

  /**
   * No flags leave the slave flags unset; (ACTIVE, DISABLED) passes ACTIVE as the first flag and
   * [DISABLED] as the rest.
   */
  private static AnStandbyMasterStatusReporterStatus master(final AnStandbyMasterLinkStatus link, final AnStandbyMasterUpStatus up,
      final AnStandbySlaveUpStatusFlag... slaveFlags) {
    final AnStandbyMasterStatusReporterStatus.Builder builder = AnStandbyMasterStatusReporterStatus.Builder.newInstance()
        .setLinkStatus(link).setUpStatus(up);
    if (slaveFlags.length > 0) {
      // The builder takes one flag plus the rest, so at least one must be given.
      builder.setSlaveUpStatusFlags(slaveFlags[0], java.util.Arrays.copyOfRange(slaveFlags, 1, slaveFlags.length));
    }
    return builder.build();
  }
}
