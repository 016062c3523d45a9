package de.galberex.anfe.ms_teams_sba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceState;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaLogLevel;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaLoggerConfig;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigServiceState;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralRpcOptions;
import de.galberex.anfe.user_management.RoleBuiltIn;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe.backend.AdminClient;
import de.galberex.base.refcount.References;
import de.galberex.pb.PbStore;
import de.galberex.stand_in.RunningProgram;

/** Job 18: MS Teams SBA through the running program; the local SBA services are not here. */
class MsTeamsSbaTest {

  @Test
  void servicesReportTheirStateAndASettingIsStoredAndReadBack() throws Exception {
    final AdminClient client = new AdminClient(AdminClient.authorization("sba-test-admin", RoleBuiltIn.ADMINISTRATOR));

    // MsTeamsSbaStatusService over MsTeamsSbaRpcService: without the SBA the diagnostics are off
    // and the configuration services stay inactive.
    final MsTeamsSbaStatus status = MsTeamsSbaStatus.restore(client.success("MS_TEAMS_SBA_GET_STATUS", PbStore.getEmptyInstance()));
    assertFalse(status.getDiagnosticsServiceStatus().isEnabled(), status.toString());
    assertEquals(MsTeamsSbaBasicConfigServiceState.INACTIVE, status.getBasicConfigServiceStatus().getState());
    assertEquals(MsTeamsSbaSecureAndGeneralConfigServiceState.INACTIVE, status.getSecureAndGeneralConfigServiceStatus().getState());

    // A logger setting of the secure and general config: set, read back, and stored in the options.
    final MsTeamsSbaSecureAndGeneralRpcOptions options = MsTeamsSbaSecureAndGeneralRpcOptions.restore(
        client.success("MS_TEAMS_SBA_GET_SECURE_AND_GENERAL_CONFIG", PbStore.getEmptyInstance()));
    final MsTeamsSbaLoggerConfig logger = options.getGeneralConfig().getLogger().newBuilder()
        .setLevel(MsTeamsSbaLogLevel.DEBUG).setMaxArchiveFiles(48).build();
    final MsTeamsSbaSecureAndGeneralRpcOptions changed = options.newBuilder()
        .setGeneralConfig(options.getGeneralConfig().newBuilder().setLogger(logger).build()).build();
    client.success("MS_TEAMS_SBA_SET_SECURE_AND_GENERAL_CONFIG", changed.store(true));
    assertEquals(changed, MsTeamsSbaSecureAndGeneralRpcOptions.restore(
        client.success("MS_TEAMS_SBA_GET_SECURE_AND_GENERAL_CONFIG", PbStore.getEmptyInstance())));
    assertEquals(logger, storedLogger(logger));
  }

  @Test
  void loggerOptionsOverTheIpcxApiMapMaxArchiveDaysAndDropRejectedValues() throws Exception {
    final String authorization = AdminClient.authorization("sba-test-admin", RoleBuiltIn.ADMINISTRATOR);
    // AnfeIpcxsSetMsTeamsSbaLogFunc: the API's maxArchiveDays is the config's maxArchiveFiles.
    final HttpResponse<String> set = setLog(authorization, "{\"level\":\"TRACE\",\"maxArchiveDays\":72}");
    assertEquals(200, set.statusCode(), set.body());
    assertTrue(set.body().contains("\"maxArchiveDays\":72"), set.body());
    final MsTeamsSbaLoggerConfig expected = MsTeamsSbaLoggerConfig.Builder.newInstance()
        .setLevel(MsTeamsSbaLogLevel.TRACE).setMaxArchiveFiles(72).build();
    assertEquals(expected, storedLogger(expected));

    // An unknown level and a count outside 24..10000 are not taken: the defaults (INFO, 30) stand.
    final HttpResponse<String> rejected = setLog(authorization, "{\"level\":\"verbose\",\"maxArchiveDays\":5}");
    assertEquals(200, rejected.statusCode(), rejected.body());
    assertEquals(MsTeamsSbaLoggerConfig.getDefaultInstance(), storedLogger(MsTeamsSbaLoggerConfig.getDefaultInstance()));
  }

  private static HttpResponse<String> setLog(final String authorization, final String json) throws Exception {
    return RunningProgram.send(RunningProgram.request("/api/sba/log/set?version=0").header("Authorization", authorization)
        .header("Content-Type", "application/json").PUT(HttpRequest.BodyPublishers.ofString(json)));
  }

  /** The logger in the program's stored options, once it equals the expected one (or the deadline passes). */
  private static MsTeamsSbaLoggerConfig storedLogger(final MsTeamsSbaLoggerConfig expected) throws Exception {
    final long deadline = System.nanoTime() + Duration.ofSeconds(20).toNanos();
    while (true) {
      final WebBackend backend = WebBackend.getInstance().getOrThrow();
      final MsTeamsSbaLoggerConfig stored;
      try {
        stored = backend.getOptions().getMsTeamsSbaSecureAndGeneral().getGeneralConfig().getLogger();
      } finally {
        References.cleanup(backend);
      }
      if (stored.equals(expected) || System.nanoTime() > deadline) return stored;
      Thread.sleep(50);
    }
  }
}
