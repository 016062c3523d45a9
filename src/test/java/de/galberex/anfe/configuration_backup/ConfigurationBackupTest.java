/*
 * Exercises configuration backup and restore end to end. Backups are fetched as zip files over
 * REST, uploaded as multipart forms, inspected and applied over RPC, and the result is checked in
 * the local backend's configuration, the REST API or the host state directory. Every request
 * authenticates as one administrator that authorization() adds once and keeps in a static field
 * shared by all tests. Each test instance opens its own RPC session lazily in call, and awaitEvent
 * polls that session's events, so upload and apply results are awaited on the session that started
 * them. upload chains these steps: start an upload, post the file, and wait for its final status
 * event.
 */
package de.galberex.anfe.configuration_backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import de.galberex.pb.PbFutureResult;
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
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResRoot;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/** Job 6: configuration backup (REST export) and restore (RPC upload and application) through the running program and its daemons. */
class ConfigurationBackupTest {

  /**
   * The cached Basic header, null until the administrator has been added; reads and writes happen
   * only inside the synchronized method.
   */
  private static String authorization;

  /** Basic authentication of an administrator of the test's own. */
  static synchronized String authorization() throws Exception {
    // Only the first call adds the user. The header is assigned only after the add, so a failed
    // add leaves it null and the next call tries again.
    if (authorization == null) {
      RunningProgram.port();
      final LocalUser local = LocalUser.Builder.newInstance(LocalUserName.newInstance("backup-test-admin"))
          .setPassword(PasswordRecord.createWithRandomSalt("Backup-Test-Pw-7", PasswordAlgorithm.SHA_512_ROUNDS_10000, PbOptional.empty())).build();
      final WebBackend backend = WebBackend.getInstance().get();
      try {
        // addAndGet returns a counted reference that is released at once; only the side effect of
        // adding the enabled administrator is needed.
        References.cleanup(backend.userManagement().customUsers().addAndGet(CustomUserOptions.Builder.newInstance(CustomUserId.newRandomInstance())
            .setAccount(CustomUserAccount.Builder.newInstance().setEnabled(true).setDisplayName("backup-test-admin").setLocal(local).build())
            .setRoleBuiltIns(RoleBuiltInSet.of(RoleBuiltIn.ADMINISTRATOR)).build(), SystemOriginator.instance()));
      } finally {
        References.cleanup(backend);
      }
      // Basic authentication is the Base64 encoding of "name:password" after "Basic ", using the
      // same name and password as the record above.
      authorization = "Basic " + Base64.getEncoder().encodeToString("backup-test-admin:Backup-Test-Pw-7".getBytes(StandardCharsets.UTF_8));
    }
    return authorization;
  }

  static HttpResponse<String> send(final HttpRequest.Builder request) throws Exception {
    // Every request sent this way carries the administrator header, and the first one may also
    // create the administrator.
    return RunningProgram.send(request.header("Authorization", authorization()));
  }

  /**
   * The RPC session id, null until the first call starts a session. Event polling needs it, so
   * awaitEvent is used only after a call.
   */
  private String session;
  /**
   * Pre-incremented per function request, so the first request carries 1 and each later one is one
   * higher.
   */
  private int sequence;

  /** The payload of a successful RPC function call of this test's RPC session. */
  PbStore call(final String function, final PbStore payload) throws Exception {
    // The start request opens the session once; every later function request reuses its id.
    if (session == null) session = ((RpcProtocolStartResponse) post("rpcRequest", RpcProtocolStartRequest.newInstance(0, 0).store())).getId();
    final RpcProtocolPacket reply = post("rpcRequest",
        RpcProtocolFunctionRequest.newInstance(++sequence, session, RpcFunction.newInstance(function), 0, payload).store());
    // Any reply other than success fails the test, with the function name and the reply's store as
    // the message.
    assertTrue(reply instanceof RpcProtocolSuccessResponse, function + " answered " + reply.store());
    return ((RpcProtocolSuccessResponse) reply).getPayload();
  }

  static RpcProtocolPacket post(final String service, final PbStore packet) throws Exception {
    // The packet is serialized by RpcStoreSerializer into the POST body of
    // /app/services/<service>. The 200 reply body is decoded the same way and restored into
    // whatever packet type it holds, and callers cast it.
    final HttpResponse<String> response = send(RunningProgram.request("/app/services/" + service)
        .POST(HttpRequest.BodyPublishers.ofString(RpcStoreSerializer.encode(packet))));
    assertEquals(200, response.statusCode(), service);
    return RpcProtocolPacket.restore(RpcStoreSerializer.decode(response.body()));
  }

  /** The payload of the first event of the session with the name and the id that matches. */
  PbStore awaitEvent(final String name, final String id, final Predicate<PbStore> match) throws Exception {
    // The deadline is checked only between polls, so a long-blocking event wait can run somewhat
    // past 30 s before the AssertionError.
    final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
    while (System.nanoTime() < deadline) {
      for (final RpcEvent event : ((RpcProtocolEventResponse) post("rpcEventWait", RpcProtocolEventWaitRequest.newInstance(session).store())).getEvents()) {
        // An event counts only if its name, its payload's "identifier" and the caller's predicate
        // all match; the others are skipped.
        if (event.getName().toString().equals(name) && id.equals(event.getPayload().getValue("identifier").orElse(null)) && match.test(event.getPayload())) {
          return event.getPayload();
        }
      }
    }
    throw new AssertionError("no event " + name);
  }

  static HttpResponse<byte[]> backup(final String... includedData) throws Exception {
    // The included data goes as a JSON body on a GET, set through method(...). For example,
    // backup("ANYNODE_CONFIG", "MONITOR_CONFIG") sends
    // {"includedData":["ANYNODE_CONFIG","MONITOR_CONFIG"]}. A separate client receives the zip as
    // bytes, so the header is added here rather than through send.
    return HttpClient.newHttpClient().send(RunningProgram.request("/api/backup?version=0").header("Authorization", authorization())
        .method("GET", HttpRequest.BodyPublishers.ofString("{\"includedData\":[\"" + String.join("\",\"", includedData) + "\"]}"))
        .timeout(Duration.ofSeconds(30)).build(), HttpResponse.BodyHandlers.ofByteArray());
  }

  /** The entries of a backup file with their text. */
  static Map<String, String> entries(final byte[] zip) throws Exception {
    // LinkedHashMap keeps the zip's entry order, so a zip rebuilt from this map lists its entries
    // in the same order.
    final Map<String, String> entries = new LinkedHashMap<>();
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
      // readAllBytes reads only the current entry. Each entry is decoded as UTF-8 text, and a
      // repeated name would overwrite the earlier one.
      for (ZipEntry entry; (entry = in.getNextEntry()) != null;) entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    return entries;
  }

  /** Uploads a backup file as the UI does; returns the final upload status (state, displayText) and the upload's id. */
  String[] upload(final byte[] file) throws Exception {
    // The upload id links the multipart post below with the status events awaited afterwards.
    final String id = call("ANYNODEFE_START_BACKUP_UPLOAD", PbStore.getEmptyInstance()).getValue("identifier").get();
    // nanoTime in the boundary makes it unlikely that the same text occurs inside the file bytes.
    final String boundary = "----backup" + System.nanoTime();
    final ByteArrayOutputStream body = new ByteArrayOutputStream();
    // One form part named "file", with its header lines in ASCII and the blank CRLF line required
    // before the raw bytes.
    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"backup.zip\"\r\n"
        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
    body.write(file);
    // The closing delimiter is the boundary followed by "--", after the CRLF that ends the file
    // bytes.
    body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
    assertEquals(200, send(RunningProgram.request("/app/configurationBackupUpload?fileIdentifier=" + id)
        .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()))).statusCode());
    // The upload peer reports its progress as events of the RPC session that started it.
    final PbStore status = awaitEvent("ANYNODEFE_BACKUP_UPLOAD_STATUS", id,
        event -> Set.of("UPLOAD_COMPLETED", "ERROR").contains(event.getStore("status").get().getValue("state").orElse(""))).getStore("status").get();
    // Index 0 is the state, 1 the display text (empty if absent) and 2 the upload id, which
    // callers need for the upload data call.
    return new String[] {status.getValue("state").get(), status.getValue("displayText").orElse(""), id};
  }

  @Test
  void frontendConfigurationIsBackedUpAndTheBackupIsAcceptedForRestore() throws Exception {
    authorization();
    // The backup holds the frontend configuration the host gathers: the options the program last
    // stored, here with the administrator this test added (stored a moment after).
    byte[] backup = null;
    String config = "";
    // The frontend options holding the new administrator are stored shortly after it is added, so
    // backups are taken until the frontend entry shows its display name. The assertion at the top
    // of the loop fails once 30 s are over.
    for (final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos(); !config.contains("displayName=backup-test-admin"); ) {
      assertTrue(System.nanoTime() < deadline, "the backup does not hold the frontend options: " + config);
      final HttpResponse<byte[]> response = backup("FRONTEND_CONFIG");
      assertEquals(200, response.statusCode(), new String(response.body(), StandardCharsets.UTF_8));
      backup = response.body();
      final Map<String, String> entries = entries(backup);
      // Only the frontend's .xzconfig entry is read. If no entry matches the pattern, the failure
      // message lists all entry names.
      config = entries.entrySet().stream().filter(e -> e.getKey().matches("anynode_frontend/cs_.*_anynodefe-.*\\.xzconfig"))
          .map(Map.Entry::getValue).findFirst().orElseThrow(() -> new AssertionError(entries.keySet()));
    }
    assertTrue(config.contains("info.product=anynodefe"));

    final String[] uploaded = upload(backup);
    assertEquals("UPLOAD_COMPLETED", uploaded[0], uploaded[1]);
    // The upload data holds the parsed backup under "config", with the frontend options and the
    // backup's "info" store.
    final PbStore result = call("ANYNODEFE_GET_BACKUP_UPLOAD_DATA", PbStore.Builder.newInstance().setValue("identifier", uploaded[2]).build())
        .getStore("config").get();
    final PbStore options = result.getStore("anynodefeConfig").get().getStore("webBackendOpitons").get();
    // Applied as the UI sends it back (keeping connectors and users), with one value of the test's own.
    final PbStore changed = options.newBuilder().setStore("ca", PbStore.Builder.newInstance().setValue("serial", "4711").build()).build();
    final String applied = call("ANYNODEFE_APPLY_BACKUP", PbStore.Builder.newInstance().setStore("anynodefeConfig", changed)
        .setStore("info", result.getStore("info").get()).build()).getValue("identifier").get();
    // Any finish event with this application's id ends the wait, and the outcome is checked
    // directly in the web backend below.
    awaitEvent("ANYNODEFE_BACKUP_APPLICATION_FINISHED", applied, event -> true);
    final WebBackend backend = WebBackend.getInstance().get();
    try {
      // The serial text is read as hexadecimal, so the applied value must equal "4711" parsed with
      // radix 16.
      assertEquals(new BigInteger("4711", 16), backend.getOptions().getCa().getSerial());
    } finally {
      References.cleanup(backend);
    }
  }

  @Test
  void anynodeAndMonitorConfigurationsAreBackedUpAndARestorePutsAChangedOneBack() throws Exception {
    authorization();
    // BackupWebService takes the core and monitor daemons' configurations (mainControlConfig).
    final HttpResponse<byte[]> response = backup("ANYNODE_CONFIG", "MONITOR_CONFIG");
    assertEquals(200, response.statusCode(), new String(response.body(), StandardCharsets.UTF_8));
    final Map<String, String> entries = entries(response.body());
    final String anynode = entries.keySet().stream().filter(k -> k.matches("anynode/cs_.*anynode-.*\\.xzconfig")).findFirst()
        .orElseThrow(() -> new AssertionError(entries.keySet()));
    // The newline after the product name makes the match exact, so a longer product name that
    // begins the same way does not pass.
    assertTrue(entries.get(anynode).contains("info.product=anynode\n"), entries.get(anynode));
    // The line is checked only for being present; its value is the core's system identifier.
    assertTrue(entries.get(anynode).contains("modules.cs.config.systemIdentifier="), entries.get(anynode));
    assertTrue(entries.keySet().stream().anyMatch(k -> k.matches("anynodemon/cs_.*anynodemon-.*\\.xzconfig")
        && entries.get(k).contains("info.product=anynodemon\n")), entries.keySet().toString());

    // The backup with one routing domain more in the anynode configuration is uploaded and applied
    // as the UI does (ConfigurationBackupApplicationPeer sets and saves it on the daemon).
    final ByteArrayOutputStream changed = new ByteArrayOutputStream();
    // Every entry is copied unchanged, and only the core daemon's entry gets three extra lines
    // that declare a new routing domain.
    try (ZipOutputStream out = new ZipOutputStream(changed)) {
      for (final Map.Entry<String, String> entry : entries.entrySet()) {
        out.putNextEntry(new ZipEntry(entry.getKey()));
        out.write((entry.getValue() + (entry.getKey().equals(anynode) ? "objects.backup-test-domain.sort=TELRT_STACK\n"
            + "objects.backup-test-domain.comment=Restored domain\n" + "objects.backup-test-domain.config.identifier=5E0C2F3A4B1D4C6E8F7A9B0C1D2E3F40\n" : ""))
            .getBytes(StandardCharsets.UTF_8));
      }
    }
    final String[] uploaded = upload(changed.toByteArray());
    assertEquals("UPLOAD_COMPLETED", uploaded[0], uploaded[1]);
    final PbStore config = call("ANYNODEFE_GET_BACKUP_UPLOAD_DATA", PbStore.Builder.newInstance().setValue("identifier", uploaded[2]).build())
        .getStore("config").get();
    // Only the core and monitor configurations go back, together with the upload's info store from
    // the same upload data.
    final String applied = call("ANYNODEFE_APPLY_BACKUP", PbStore.Builder.newInstance().setStore("anynodeConfig", config.getStore("anynodeConfig").get())
        .setStore("anynodemonConfig", config.getStore("anynodemonConfig").get()).setStore("info", config.getStore("info").get()).build())
        .getValue("identifier").get();
    awaitEvent("ANYNODEFE_BACKUP_APPLICATION_FINISHED", applied, event -> true);
    // The domain's comment appears in the REST list as its displayName, next to its object name
    // used as the id.
    final HttpResponse<String> domains = send(RunningProgram.request("/api/routingDomains/get?version=0").GET());
    assertTrue(domains.body().contains("\"id\":\"backup-test-domain\",\"displayName\":\"Restored domain\""), domains.body());
    // The same comment must also be in the core configuration the local backend now holds, stored
    // as plain objects with no record names left out.
    final PbStore objects = RunningProgram.backend().backendsService().localBackend().anynodeCsConfigurationService().value().get().get()
        .getData().store(false, false, false, CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.XZWO).getStore("objects").get();
    assertEquals(PbOptional.of("Restored domain"), objects.getStore("backup-test-domain").get().getValue("comment"));
  }

  @Test
  void anUploadedAnynodeConfigurationIsUpdatedByTheCoreAndApplied() throws Exception {
    authorization();
    // An anynode configuration file (the store's text form) with one routing domain.
    final String file = "modules.cs.version=4.1\nmodules.tel.version=14.0\n"
        + "objects.upload-test-domain.sort=TELRT_STACK\nobjects.upload-test-domain.comment=Uploaded domain\n"
        + "objects.upload-test-domain.config.identifier=7A6B5C4D3E2F10A1B2C3D4E5F6A7B8C9\n";
    final String id = call("ANYNODEFE_START_CONFIG_UPLOAD", PbStore.getEmptyInstance()).getValue("identifier").get();
    final String boundary = "----config" + System.nanoTime();
    // The multipart form is built inline as one string, since the file is plain text.
    assertEquals(200, send(RunningProgram.request("/app/anynodeConfigUpload?fileIdentifier=" + id)
        .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofString("--" + boundary
            + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"anynode.xzconfig\"\r\nContent-Type: application/octet-stream\r\n\r\n"
            + file + "\r\n--" + boundary + "--\r\n"))).statusCode());
    // ConfigUploadPeer has the core daemon update it (csipcUpdate) and partitions the result.
    awaitEvent("ANYNODEFE_CONFIG_UPLOAD_FINISHED", id, event -> true);
    // The updated configuration's objects must still carry the uploaded domain with its comment.
    final PbStore objects = call("ANYNODEFE_GET_CONFIG_UPLOAD_DATA", PbStore.Builder.newInstance().setValue("identifier", id).build())
        .getStore("config").get().getStore("objects").get();
    assertEquals(PbOptional.of("Uploaded domain"), objects.getStore("upload-test-domain").get().getValue("comment"));

    // Applied as the UI does: into the working copy, committed to the core daemon.
    call("ANYNODEFE_TAKE_OVER_EXCLUSIVE_ANYNODE_CONFIG_ACCESS", PbStore.getEmptyInstance());
    // The revision the working copy has now is needed for the modify request below.
    final int revision = call("ANYNODEFE_GET_ANYNODE_CONFIG_WORKING_COPY", PbStore.getEmptyInstance()).getValueInt("revision").get();
    // Only the uploaded domain is modified and nothing is deleted. The commit then names revision
    // + 1, the revision after this one modification; with revision 3, for example, the modify
    // sends 3 and the commit 4.
    call("ANYNODEFE_MODIFY_ANYNODE_CONFIG_WORKING_COPY", PbStore.Builder.newInstance().setValueInt("revision", revision)
        .setStore("modifiedObjects", PbStore.Builder.newInstance().setStore("upload-test-domain", objects.getStore("upload-test-domain").get()).build())
        .setStore("deletedObjects", PbStore.getEmptyInstance()).build());
    call("ANYNODEFE_COMMIT_ANYNODE_CONFIG_WORKING_COPY", PbStore.Builder.newInstance().setValueInt("revision", revision + 1).build());
    call("ANYNODEFE_RELEASE_EXCLUSIVE_ANYNODE_CONFIG_ACCESS", PbStore.getEmptyInstance());
    final PbStore committed = RunningProgram.backend().backendsService().localBackend().anynodeCsConfigurationService().value().get().get()
        .getData().store(false, false, false, CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.XZWO).getStore("objects").get();
    assertEquals(PbOptional.of("Uploaded domain"), committed.getStore("upload-test-domain").get().getValue("comment"));
    // CsConfigurationBackupService writes the committed configuration into the frontend's backup
    // directory of the core's system identifier.
    final File backups = new File(System.getProperty("anfe.host.state"), "anynodefe/backup/anynode/"
        + RunningProgram.backend().backendsService().localBackend().anynodeConfigService().config().get().get().getSystemIdentifier());
    // Writing the backup file happens after the commit, so the directory is polled for up to 10 s.
    final long deadline = System.nanoTime() + Duration.ofSeconds(10).toNanos();
    while (!backedUp(backups) && System.nanoTime() < deadline) Thread.sleep(100);
    assertTrue(backedUp(backups), backups.toString());
  }

  @Test
  void anUploadedWebrtcStackWithoutOptionsGetsTheDefaultOptions() throws Exception {
    authorization();
    final String file = "modules.cs.version=4.1\nmodules.tel.version=14.0\n"
        + "objects.upload-test-webrtc.sort=WEBRTC_STACK\nobjects.upload-test-webrtc.comment=Uploaded WebRTC\n";
    final String id = call("ANYNODEFE_START_CONFIG_UPLOAD", PbStore.getEmptyInstance()).getValue("identifier").get();
    final String boundary = "----config" + System.nanoTime();
    assertEquals(200, send(RunningProgram.request("/app/anynodeConfigUpload?fileIdentifier=" + id)
        .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofString("--" + boundary
            + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"anynode.xzconfig\"\r\nContent-Type: application/octet-stream\r\n\r\n"
            + file + "\r\n--" + boundary + "--\r\n"))).statusCode());
    awaitEvent("ANYNODEFE_CONFIG_UPLOAD_FINISHED", id, event -> true);
    final PbStore webrtc = call("ANYNODEFE_GET_CONFIG_UPLOAD_DATA", PbStore.Builder.newInstance().setValue("identifier", id).build())
        .getStore("config").get().getStore("objects").get().getStore("upload-test-webrtc").get();
    // The uploaded WebRTC stack had no config lines, so an assignMode in its config shows that
    // default options were filled in during the upload.
    assertEquals(PbOptional.of("WEBRTC_ASSIGN_MODE_NUMBER"), webrtc.getStore("config").get().getValue("assignMode"), webrtc.toString());
  }

  private static boolean backedUp(final File dir) throws Exception {
    // A missing directory gives an empty array and so false. Otherwise any file containing the
    // uploaded domain's comment line counts as the backup.
    for (final File file : dir.isDirectory() ? dir.listFiles() : new File[0]) {
      if (Files.readString(file.toPath()).contains("objects.upload-test-domain.comment=Uploaded domain")) return true;
    }
    return false;
  }

  @Test
  void aFailedRestoreGivesTheExclusiveAccessBack() throws Exception {
    authorization();
    final String[] uploaded = upload(backup("ANYNODE_CONFIG").body());
    assertEquals("UPLOAD_COMPLETED", uploaded[0], uploaded[1]);
    final PbStore config = call("ANYNODEFE_GET_BACKUP_UPLOAD_DATA", PbStore.Builder.newInstance().setValue("identifier", uploaded[2]).build())
        .getStore("config").get();
    // A media file the cache does not hold: writing it to the core fails and the restore ends in an error.
    final ResName file = ResName.newInstance(ResRoot.STORAGE, ResNameComponent.newInstance("not-cached.wav"));
    // The upload info is rebuilt with one media file mapping whose two names are the same, for a
    // file the cache does not hold.
    final PbStore info = ConfigurationBackupUploadInfo.Builder.restore(config.getStore("info").get())
        .setMediaFiles(UploadedFileMappingTable.Builder.copyOf(List.of(UploadedFileMapping.newInstance(file, file)))).build().store();
    final String applied = call("ANYNODEFE_APPLY_BACKUP", PbStore.Builder.newInstance().setStore("anynodeConfig", config.getStore("anynodeConfig").get())
        .setStore("info", info).build()).getValue("identifier").get();
    // Only a status event in the ERROR state ends the wait, so the check below runs after the
    // restore has failed.
    awaitEvent("ANYNODEFE_BACKUP_APPLICATION_STATUS", applied, event -> "ERROR".equals(event.getStore("status").get().getValue("state").orElse("")));
    // The exclusive access the restore took is given back: an acquisition that takes nothing over succeeds.
    final ExclusiveAccessToken token = ExclusiveAccessToken.newRandomInstance();
    final PbFutureResult<PbOptional<Void>, ? extends Exception> acquired = RunningProgram.backend().backendsService().localBackend()
        .anynodeConfigService().config().acquireExclusiveAccess(token, false, ExclusiveAccessPriority.STANDARD);
    try {
      // Waits up to 10 s for the acquisition to end either way; isEnd alone does not tell success
      // from failure.
      for (final long deadline = System.nanoTime() + Duration.ofSeconds(10).toNanos(); !acquired.isEnd() && System.nanoTime() < deadline; ) Thread.sleep(50);
      assertTrue(acquired.isEnd());
      try {
        // get throws if the acquisition failed, which is turned into a message saying the access
        // is still held.
        acquired.get();
      } catch (final Exception e) {
        throw new AssertionError("the exclusive access is still held: " + e);
      }
    } finally {
      // Released in finally with the same token, so later tests can take the exclusive access
      // again.
      RunningProgram.backend().backendsService().localBackend().anynodeConfigService().config().releaseExclusiveAccess(token);
    }
  }

  @Test
  void foreignOrBrokenBackupsAreRefused() throws Exception {
    final ByteArrayOutputStream foreign = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(foreign)) {
      // backup itself adds the administrator header, so this test needs no separate
      // authorization() call.
      for (final Map.Entry<String, String> entry : entries(backup("FRONTEND_CONFIG").body()).entrySet()) {
        out.putNextEntry(new ZipEntry(entry.getKey()));
        // Each product line naming the frontend now names a product the upload must refuse.
        out.write(entry.getValue().replace("product=anynodefe", "product=foreign").getBytes(StandardCharsets.UTF_8));
      }
    }
    final String[] refused = upload(foreign.toByteArray());
    // State and display text are joined with ": ", so one assertion checks both.
    assertEquals("ERROR: Unexpected product: foreign", refused[0] + ": " + refused[1]);
    // Bytes that are not a zip at all fail as missing product info.
    final String[] broken = upload("no backup at all".getBytes(StandardCharsets.UTF_8));
    assertEquals("ERROR: Configuration is missing product info.", broken[0] + ": " + broken[1]);
    // Media files go only with the anynode configuration.
    assertEquals(400, backup("FRONTEND_CONFIG", "MEDIA_FILES").statusCode());
  }

  @Test
  void aBackupStreamedWithoutContentLengthIsUploaded() throws Exception {
    authorization();
    final HttpResponse<byte[]> response = backup("FRONTEND_CONFIG");
    assertEquals(200, response.statusCode(), new String(response.body(), StandardCharsets.UTF_8));
    final String id = call("ANYNODEFE_START_BACKUP_UPLOAD", PbStore.getEmptyInstance()).getValue("identifier").get();
    final String boundary = "----backup" + System.nanoTime();
    final ByteArrayOutputStream body = new ByteArrayOutputStream();
    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"backup.zip\"\r\n"
        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
    // The multipart body is the same as in upload; only the way it is sent below differs.
    body.write(response.body());
    body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
    // A streamed body is sent chunked: the request carries no Content-Length.
    assertEquals(200, send(RunningProgram.request("/app/configurationBackupUpload?fileIdentifier=" + id)
        .header("Content-Type", "multipart/form-data; boundary=" + boundary)
        .POST(HttpRequest.BodyPublishers.ofInputStream(() -> new ByteArrayInputStream(body.toByteArray())))).statusCode());
    // The upload must end in UPLOAD_COMPLETED even though the server could not know the body
    // length in advance.
    final PbStore status = awaitEvent("ANYNODEFE_BACKUP_UPLOAD_STATUS", id,
        event -> Set.of("UPLOAD_COMPLETED", "ERROR").contains(event.getStore("status").get().getValue("state").orElse(""))).getStore("status").get();
    assertEquals("UPLOAD_COMPLETED", status.getValue("state").get(), status.getValue("displayText").orElse(""));
  }
}
