/*
 * Drives the program's MS Teams SBA features through admin RPC calls and one REST endpoint, then
 * checks each effect against the SBA service's own HTTP answers and its files under the host state
 * directory. Changes in the program reach the SBA, and its state flows back, only asynchronously.
 * So after each change the tests poll MS_TEAMS_SBA_GET_STATUS through awaitStatus until a
 * predicate holds, or poll the backend's stored options through storedLogger. Diagnostics are
 * turned on with MS_TEAMS_SBA_CHANGE_SERVICE_STATUS before any status is read back. The order set,
 * then await, then compare is what each test relies on.
 */
package de.galberex.anfe.ms_teams_sba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfig;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceState;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicFingerprintSource;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicRpcOptions;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsState;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaGeneralConfig;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaLogLevel;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaLoggerConfig;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigServiceState;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralRpcOptions;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureConfig;
import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUser;
import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUserList;
import de.galberex.anfe.user_management.RoleBuiltIn;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe.backend.AdminClient;
import de.galberex.base.DateTime;
import de.galberex.base.JsonObject;
import de.galberex.base.refcount.References;
import de.galberex.cert.CertSigningAlgorithm;
import de.galberex.crypt.auth.X500Name;
import de.galberex.crypt.certificate.CertificateUtils;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStringList;
import de.galberex.stand_in.RunningProgram;
import de.galberex.xzwo.cert.CertKeyPair;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

/**
 * Job 18: MS Teams SBA through the running program and the SBA service's stand-in on this machine
 * (StandInSba, on the ports the program's fixed URLs name; its state under <state>/sba).
 */
class MsTeamsSbaTest {

  /**
   * The SBA's state directory under the host state path from the anfe.host.state system property;
   * users.json is written there and secure.json is read from there.
   */
  private static final File SBA = new File(System.getProperty("anfe.host.state"), "sba");

  @Test
  void diagnosticsOnShowTheServicesStateItsUsersAndItsBasicConfiguration() throws Exception {
    final AdminClient client = new AdminClient(AdminClient.authorization("sba-test-admin", RoleBuiltIn.ADMINISTRATOR));
    // Starts the program before users.json is written, so that the start, which empties the state,
    // cannot remove the file again.
    RunningProgram.port();
    Files.writeString(new File(SBA, "users.json").toPath(), "[{\"userId\":\"3f1c1a52-0b7e-4c1e-9a55-2d6f0c1e7a10\","
        + "\"sipUri\":\"sip:alice@corp.example\",\"lastActiveTime\":\"2026-12-12T09:15:00.000\","
        + "\"lastSyncTime\":\"2026-12-13T05:00:00.000\"}]");

    // MS_TEAMS_SBA_CHANGE_SERVICE_STATUS turns the diagnostics on: the program polls the SBA's state
    // and, with it available, reads its basic configuration.
    client.success("MS_TEAMS_SBA_CHANGE_SERVICE_STATUS", PbStore.Builder.newInstance().setValueBool("value", true).build());
    // Waits until both the diagnostics state and the basic configuration have been fetched from
    // the SBA; either one alone would make the get() calls below fail.
    final MsTeamsSbaStatus status = awaitStatus(client, s -> s.getDiagnosticsServiceStatus().getDiagnosticsState().isPresent()
        && s.getBasicConfigServiceStatus().getBasicConfig().isPresent());
    assertTrue(status.getDiagnosticsServiceStatus().isEnabled(), status.toString());
    final JsonObject state = JsonObject.parse(sba("http://localhost:8081/api/v1/diagnostics/state"));
    // The SBA's own answer, parsed with the same fromJson, must equal what the program polled, so
    // the program passes the state on unchanged.
    assertEquals(MsTeamsSbaDiagnosticsState.fromJson(state), status.getDiagnosticsServiceStatus().getDiagnosticsState().get());
    assertEquals(MsTeamsSbaBasicConfig.fromJson(JsonObject.parse(sba("http://localhost:8081/api/v1/diagnostics/configurations/basic"))),
        status.getBasicConfigServiceStatus().getBasicConfig().get());
    assertEquals(MsTeamsSbaBasicConfigServiceState.ACTIVE, status.getBasicConfigServiceStatus().getState());

    // MS_TEAMS_SBA_REFRESH_USERS reads the users the SBA knows.
    final MsTeamsSbaUser[] users = MsTeamsSbaUserList.restore(client.success("MS_TEAMS_SBA_REFRESH_USERS", PbStore.getEmptyInstance())).toArray();
    // users.json holds exactly one user, so exactly one must come back.
    assertEquals(1, users.length);
    assertEquals("sip:alice@corp.example", users[0].getSipUri());
    assertEquals("3f1c1a52-0b7e-4c1e-9a55-2d6f0c1e7a10", users[0].getUserId());
    // The lastActiveTime text in users.json has to come back as a DateTime with the same fields,
    // seconds included.
    assertEquals(DateTime.newInstance(2026, 12, 12, 9, 15, 0), users[0].getLastActiveTime().get());
  }

  @Test
  void aCertificateSetsTheServiceUpAndTheGeneralAndSecureConfigurationAreReadBackFromIt() throws Exception {
    final AdminClient client = new AdminClient(AdminClient.authorization("sba-test-admin", RoleBuiltIn.ADMINISTRATOR));
    RunningProgram.port();
    client.success("MS_TEAMS_SBA_CHANGE_SERVICE_STATUS", PbStore.Builder.newInstance().setValueBool("value", true).build());

    // A certificate of the machine (made with the program's certificate natives, as the UI makes one).
    final CertKeyPair keys = CertUtils.createKeyPair(2048).get();
    final X500Name name = X500Name.newInstance("CN=sba.corp.example,O=Galberex Test");
    // Validity runs from one minute before now (60_000 ms) to one day after (86_400_000 ms). This
    // keeps the certificate valid despite small clock differences while the test runs.
    final long now = System.currentTimeMillis();
    final CryX509Certificate certificate = CertUtils.createCertificate(CertCertificateExt.Builder.newInstance()
        .setSubject(name).setIssuer(name).setSerial(CertUtils.getNextSerial()).setPublicKey(keys.getPublicKey())
        .setValidFrom(DateTime.newInstance(now - 60_000)).setValidUntil(DateTime.newInstance(now + 86_400_000L)).build(),
        keys.getPrivateKey(), CertSigningAlgorithm.RSA_SHA256).get();
    // Computed locally from the same certificate, so it can be compared with the thumbprint the
    // SBA received.
    final String thumbprint = CertificateUtils.toFingerprintString(certificate.toCertificate());

    // MS_TEAMS_SBA_SET_BASIC_CONFIG: the program puts the certificate into the machine's personal and
    // trusted stores (administration daemon), then gives the SBA its name and thumbprint; the SBA
    // then serves its HTTPS side with it.
    client.success("MS_TEAMS_SBA_SET_BASIC_CONFIG", MsTeamsSbaBasicRpcOptions.Builder.newInstance().setCertificate(certificate)
        .setPrivateKey(keys.getPrivateKey()).setFingerprintSource(MsTeamsSbaBasicFingerprintSource.NONE)
        .setLocalSipAddress("127.0.0.1").build().store(true));
    // Up to date alone is not enough: the SBA must also report RUNNING again after taking the new
    // certificate, or the reads below could see the old configuration.
    MsTeamsSbaStatus status = awaitStatus(client, s -> s.getBasicConfigServiceStatus().isBasicConfigUpToDate()
        && s.getDiagnosticsServiceStatus().getDiagnosticsState().isPresent()
        && s.getDiagnosticsServiceStatus().getDiagnosticsState().get().getState().equals("RUNNING"));
    assertTrue(status.getBasicConfigServiceStatus().isPersonalTrustStoreUpToDate(), status.toString());
    assertTrue(status.getBasicConfigServiceStatus().isTrustedTrustStoreUpToDate(), status.toString());
    // Read directly from the SBA, not from the program's status, so the values checked are the
    // ones the SBA really holds.
    final MsTeamsSbaBasicConfig basic = MsTeamsSbaBasicConfig.fromJson(JsonObject.parse(sba("http://localhost:8081/api/v1/diagnostics/configurations/basic")));
    assertEquals("sba.corp.example", basic.getServerCertificateCommonName().get().toString());
    // Exactly one client thumbprint is expected, the one computed above.
    assertEquals(PbStringList.of(thumbprint), basic.getClientCertificateThumbprints());
    assertEquals(PbOptional.of("127.0.0.1"), basic.getLocalSipIpAddress());

    // MS_TEAMS_SBA_SET_SECURE_AND_GENERAL_CONFIG: set, read back, stored in the options, and sent to
    // the SBA over HTTPS (the general configuration first, then the secure one).
    final MsTeamsSbaSecureAndGeneralRpcOptions options = MsTeamsSbaSecureAndGeneralRpcOptions.restore(
        client.success("MS_TEAMS_SBA_GET_SECURE_AND_GENERAL_CONFIG", PbStore.getEmptyInstance()));
    // Built from the current configuration, so only the level and the archive count change and the
    // other logger fields keep their values.
    final MsTeamsSbaLoggerConfig logger = options.getGeneralConfig().getLogger().newBuilder()
        .setLevel(MsTeamsSbaLogLevel.DEBUG).setMaxArchiveFiles(48).build();
    final MsTeamsSbaGeneralConfig general = options.getGeneralConfig().newBuilder().setIdentity("sba-identity")
        .setTenantId("8e2b6c1d-5a47-4c7e-b1f9-0d3a2e4f6a71").setLogger(logger).build();
    final MsTeamsSbaSecureConfig secure = MsTeamsSbaSecureConfig.Builder.newInstance()
        .setApplicationId("0a9c4e7b-2d31-4f68-9b5e-7c1d3a2b4e90").setAppSecret("app-secret-1").build();
    // Derived from the options read back, so fields this test does not touch are sent as they
    // were.
    final MsTeamsSbaSecureAndGeneralRpcOptions changed = options.newBuilder().setGeneralConfig(general).setSecureConfig(secure).build();
    client.success("MS_TEAMS_SBA_SET_SECURE_AND_GENERAL_CONFIG", changed.store(true));
    // A GET right after the SET must return exactly the changed options.
    assertEquals(changed, MsTeamsSbaSecureAndGeneralRpcOptions.restore(
        client.success("MS_TEAMS_SBA_GET_SECURE_AND_GENERAL_CONFIG", PbStore.getEmptyInstance())));
    // storedLogger polls for up to 20 s, because the options are stored asynchronously.
    assertEquals(logger, storedLogger(logger));
    status = awaitStatus(client, s -> s.getSecureAndGeneralConfigServiceStatus().isGeneralConfigUpToDate()
        && s.getSecureAndGeneralConfigServiceStatus().isSecureConfigUpToDate());
    // The status shows the app secret masked; the SBA holds it.
    assertEquals(secure.newBuilder().setAppSecret("*").build(), status.getSecureAndGeneralConfigServiceStatus().getSecureConfig().get());
    // secure.json must hold the unmasked secret, showing the SBA received the full value.
    assertEquals(secure, MsTeamsSbaSecureConfig.fromJson(JsonObject.parse(Files.readString(new File(SBA, "secure.json").toPath()))));

    // Diagnostics off and on: the program reads the general configuration back from the SBA.
    client.success("MS_TEAMS_SBA_CHANGE_SERVICE_STATUS", PbStore.Builder.newInstance().setValueBool("value", false).build());
    // Waiting for INACTIVE ensures the general configuration is cleared from the status before
    // diagnostics return. Otherwise the next wait could be met by the old value.
    awaitStatus(client, s -> s.getSecureAndGeneralConfigServiceStatus().getState() == MsTeamsSbaSecureAndGeneralConfigServiceState.INACTIVE);
    client.success("MS_TEAMS_SBA_CHANGE_SERVICE_STATUS", PbStore.Builder.newInstance().setValueBool("value", true).build());
    status = awaitStatus(client, s -> s.getSecureAndGeneralConfigServiceStatus().getGeneralConfig().isPresent());
    // Equality with what was set shows the configuration read back from the SBA after the restart.
    assertEquals(general, status.getSecureAndGeneralConfigServiceStatus().getGeneralConfig().get());
  }

  @Test
  void loggerOptionsOverTheIpcxApiMapMaxArchiveDaysAndDropRejectedValues() throws Exception {
    final String authorization = AdminClient.authorization("sba-test-admin", RoleBuiltIn.ADMINISTRATOR);
    // AnfeIpcxsSetMsTeamsSbaLogFunc: the API's maxArchiveDays is the config's maxArchiveFiles.
    final HttpResponse<String> set = setLog(authorization, "{\"level\":\"TRACE\",\"maxArchiveDays\":72}");
    // A value the program rejects still answers 200 here; only the stored options show whether it
    // was taken.
    assertEquals(200, set.statusCode(), set.body());
    // The answer echoes the count under the API's name, maxArchiveDays.
    assertTrue(set.body().contains("\"maxArchiveDays\":72"), set.body());
    final MsTeamsSbaLoggerConfig expected = MsTeamsSbaLoggerConfig.Builder.newInstance()
        .setLevel(MsTeamsSbaLogLevel.TRACE).setMaxArchiveFiles(72).build();
    assertEquals(expected, storedLogger(expected));

    // An unknown level and a count outside 24..10000 are not taken: the defaults (INFO, 30) stand.
    final HttpResponse<String> rejected = setLog(authorization, "{\"level\":\"verbose\",\"maxArchiveDays\":5}");
    assertEquals(200, rejected.statusCode(), rejected.body());
    // Level "verbose" is unknown and 5 is below 24, so neither is stored. The stored logger must
    // equal the default instance, and the expected value of 72 from the call before must be gone.
    assertEquals(MsTeamsSbaLoggerConfig.getDefaultInstance(), storedLogger(MsTeamsSbaLoggerConfig.getDefaultInstance()));

    // Over RPC such a count is a bad request, and MsTeamsSbaRpcService goes on answering.
    final AdminClient client = new AdminClient(authorization);
    final PbStore options = client.success("MS_TEAMS_SBA_GET_SECURE_AND_GENERAL_CONFIG", PbStore.getEmptyInstance());
    final PbStore general = options.getStore("generalConfig").get();
    // The same count of 5 is put into logger.maxArchiveFiles inside the stored options over RPC.
    // The call must be answered with a bad request response, not a success.
    assertTrue(client.call("MS_TEAMS_SBA_SET_SECURE_AND_GENERAL_CONFIG", options.newBuilder().setStore("generalConfig", general.newBuilder()
        .setStore("logger", general.getStore("logger").get().newBuilder().setValueInt("maxArchiveFiles", 5).build()).build()).build())
        instanceof de.galberex.rpc.RpcProtocolBadRequestResponse);
    // Options unchanged after the rejected call, and the service still answers a further GET.
    assertEquals(options, client.success("MS_TEAMS_SBA_GET_SECURE_AND_GENERAL_CONFIG", PbStore.getEmptyInstance()));
  }

  /**
   * PUTs the JSON body to the SBA log endpoint with the given authorization and returns the raw
   * response, so callers can check its status and body.
   */
  private static HttpResponse<String> setLog(final String authorization, final String json) throws Exception {
    return RunningProgram.send(RunningProgram.request("/api/sba/log/set?version=0").header("Authorization", authorization)
        .header("Content-Type", "application/json").PUT(HttpRequest.BodyPublishers.ofString(json)));
  }

  /** The SBA's answer to a GET on its plain HTTP side. */
  private static String sba(final String url) throws Exception {
    // Sent without an Authorization header; any status other than 200 fails the test with the body
    // as message.
    final HttpResponse<String> response = RunningProgram.send(HttpRequest.newBuilder(URI.create(url)).GET());
    assertEquals(200, response.statusCode(), response.body());
    return response.body();
  }

  /** MS_TEAMS_SBA_GET_STATUS until the status matches (up to 60 s). */
  private static MsTeamsSbaStatus awaitStatus(final AdminClient client, final Predicate<MsTeamsSbaStatus> match) throws Exception {
    // The deadline uses System.nanoTime, which is not affected by wall clock changes. Each round
    // asks once, then sleeps 200 ms, so 60 s allows about 300 rounds.
    final long deadline = System.nanoTime() + Duration.ofSeconds(60).toNanos();
    while (true) {
      final MsTeamsSbaStatus status = MsTeamsSbaStatus.restore(client.success("MS_TEAMS_SBA_GET_STATUS", PbStore.getEmptyInstance()));
      if (match.test(status)) return status;
      // The last status read goes into the error, so a failure shows how far the service got.
      if (System.nanoTime() > deadline) throw new AssertionError("status not reached: " + status);
      Thread.sleep(200);
    }
  }

  /** The logger in the program's stored options, once it equals the expected one (or the deadline passes). */
  private static MsTeamsSbaLoggerConfig storedLogger(final MsTeamsSbaLoggerConfig expected) throws Exception {
    // After 20 s the last stored logger is returned even if it differs, so the caller's
    // assertEquals shows the mismatch instead of a timeout.
    final long deadline = System.nanoTime() + Duration.ofSeconds(20).toNanos();
    while (true) {
      final WebBackend backend = WebBackend.getInstance().getOrThrow();
      final MsTeamsSbaLoggerConfig stored;
      try {
        stored = backend.getOptions().getMsTeamsSbaSecureAndGeneral().getGeneralConfig().getLogger();
      } finally {
        // Each round gets its own backend reference and releases it in finally, also when reading
        // the options throws.
        References.cleanup(backend);
      }
      if (stored.equals(expected) || System.nanoTime() > deadline) return stored;
      Thread.sleep(50);
    }
  }
}
