package de.galberex.anfe.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.config.hot_standby.HotStandbyLinkStatus;
import de.galberex.anfe.config.hot_standby.HotStandbyMasterRoleStatus;
import de.galberex.anfe.config.hot_standby.HotStandbyStatus;
import de.galberex.anfe.config.hot_standby.HotStandbySystemStatus;
import de.galberex.anfe.rest.hot_standby.status.HotStandbyStatusRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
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
    RunningProgram.port();

    // DashboardRpcService over the RPC transport.
    assertInstanceOf(RpcProtocolSuccessResponse.class, MonitorTestUser.rpc("ANYNODEFE_GET_SYSTEM_STATUS", PbStore.getEmptyInstance()));

    // MonitorDashboardWebService.
    HttpResponse<String> response = MonitorTestUser.get("/api/dashboard/get?version=0");
    assertEquals(200, response.statusCode());
    response = MonitorTestUser.get("/api/dashboard/get?version=0&list=bogus");
    assertEquals(400, response.statusCode());
    assertEquals("Invalid parameter \"list\": bogus", response.body());

    // HotStandbyWebService: a refused request first, then the service must still answer.
    assertEquals(400, MonitorTestUser.get("/api/hotStandby/get").statusCode());
    response = MonitorTestUser.get("/api/hotStandby/status?version=0&id=hs1");
    assertEquals(400, response.statusCode());
    assertEquals("Status for Hot standby with id hs1 not available", response.body());
    response = MonitorTestUser.get("/api/hotStandby/get?version=0");
    assertEquals(200, response.statusCode());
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

  private static AnStandbyMasterStatusReporterStatus master(final AnStandbyMasterLinkStatus link, final AnStandbyMasterUpStatus up,
      final AnStandbySlaveUpStatusFlag... slaveFlags) {
    final AnStandbyMasterStatusReporterStatus.Builder builder = AnStandbyMasterStatusReporterStatus.Builder.newInstance()
        .setLinkStatus(link).setUpStatus(up);
    if (slaveFlags.length > 0) {
      builder.setSlaveUpStatusFlags(slaveFlags[0], java.util.Arrays.copyOfRange(slaveFlags, 1, slaveFlags.length));
    }
    return builder.build();
  }
}
