/*
 * Exercises the program's IPCX API end to end through the port RunningProgram reports. Most tests
 * first set up objects over the REST API with an administrator's Basic authorization, then call
 * IPCX functions over the /ipcx WebSocket and check the text of the single answer packet. All
 * WebSocket calls go through the last webSocketCall overload. It opens a socket, sends one request
 * packet with id 7 and the given major version, params and payload, waits up to 30 seconds for the
 * whole text answer, then aborts the socket. The MS Teams SBA options and the call history file
 * are restored in finally blocks, but several added configuration objects are left in the program,
 * so the tests share its state.
 */
package de.galberex.anfe_ipcxs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.AdminClient;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigService;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceOptions;
import de.galberex.anfe.user_management.RoleBuiltIn;
import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.anfe_ipcx.backends.AnfeIpcxBackendsFuntionNames;
import de.galberex.anfe_ipcx.licenses.AnfeIpcxLicensesModeFunctionNames;
import de.galberex.anfe_ipcx.ms_teams_sba.AnfeIpcxMsTeamsSbaFuntionNames;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxNodeFunctionNames;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainFunctionNames;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.base.DateTime;
import de.galberex.base.refcount.References;
import de.galberex.cert.CertSigningAlgorithm;
import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.crypt.auth.X500Name;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxDialStringRewritingFunctionNames;
import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebserverConnectorsFunctionNames;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxFunctionRecordMap;
import de.galberex.ipcx.IpcxName;
import de.galberex.ipcx.IpcxVersion;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.ipcx_ws.protocol.IpcxWsPacket;
import de.galberex.ipcx_ws.protocol.IpcxWsRequestPacket;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDate;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreDecode;
import de.galberex.pb.PbStoreEncode;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbTimeOfDay;
import de.galberex.stand_in.RunningProgram;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryEntry;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryEntryList;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistorySession;
import de.galberex.xzwo.cert.CertKeyPair;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

/** Job 19: the IPCX API of AnfeIpcxsModule over REST (IpcxRest) and the /ipcx WebSocket. */
public class IpcxApiTest {

  /**
   * Checks registration first, then both transports: every public field of the dial string
   * rewriting names class must be known to Ipcx and IpcxRest, then one GET function must answer
   * over REST and over /ipcx with the port the program listens on.
   */
  @Test
  void restAndWebSocketAnswerFromTheRunningProgram() throws Exception {
    final int port = RunningProgram.port();
    // AnfeIpcxsModule is one of the program's modules and registered its functions with Ipcx and IpcxRest.
    assertTrue(AnynodefeModule.INSTANCE.getDependencies().contains(AnfeIpcxsModule.INSTANCE));
    // Counts the checked fields, so the exact comparison after the loop also notices fields being
    // added or dropped.
    int dialStringFunctions = 0;
    // The record map is passed to References.cleanup in the finally block, so it is handed back
    // even when an assertion inside the loop throws.
    final IpcxFunctionRecordMap records = Ipcx.getFunctionRecords();
    try {
      for (final Field field : AnfeIpcxDialStringRewritingFunctionNames.class.getFields()) {
        // The fields are static, so they are read with a null receiver; a public field of another
        // type would fail this cast with ClassCastException.
        final IpcxFunction function = (IpcxFunction) field.get(null);
        // The field's name is the failure message, so a failing run names the function that one of
        // the two registries lacks.
        assertTrue(records.containsKey(function) && IpcxRest.getFunctionRecords().get(function).isPresent(), field.getName());
        dialStringFunctions++;
      }
    } finally {
      References.cleanup(records);
    }
    // Exact count: adding or removing a public field in the names class changes it and fails here,
    // even when every field is registered.
    assertEquals(18, dialStringFunctions);

    // REST: IpcxRest serves the path of the function's mapping options (IPCX major version as a
    // parameter) with Basic authentication.
    final HttpResponse<String> rest = RunningProgram.send(RunningProgram.request("/api/webserverConnectors/get?version=0")
        .header("Authorization", AdminClient.authorization("ipcx-test-admin", RoleBuiltIn.ADMINISTRATOR)).GET());
    // The answer lists the connector the running program serves on (JSON from the IPCX struct).
    assertEquals(200, rest.statusCode(), rest.body());
    // The connector JSON is matched as text: with port 8080, for example, the body must contain
    // "port":8080.
    assertTrue(rest.body().contains("\"port\":" + port), rest.body());

    // WebSocket: one request packet, one answer packet with the same id and the same connectors.
    final String answer = webSocketCall(port, AnfeIpcxWebserverConnectorsFunctionNames.FUNCTION_GET);
    // The answer is headerless JSON text; decoding it to a store and restoring an IpcxWsPacket
    // lets the packet type and id be checked as values rather than by searching the text.
    final IpcxWsPacket packet = IpcxWsPacket.restore(PbStoreDecode.decodeHeaderlessJsonString(answer).getOrThrow(),
        PbRestoreOptions.SERIALIZATION_INSTANCE);
    assertTrue(packet.isResponsePacket(), answer);
    // 7 is the id that webSocketCall puts into every request, so the response must echo it.
    assertEquals(7, packet.asResponsePacket().getId());
    assertTrue(answer.contains("\"port\":" + port), answer);
  }

  /**
   * Two failure paths: a function name no module registered, and an authenticated user whose
   * built-in role lacks the needed permission.
   */
  @Test
  void unknownFunctionAndMissingPermissionGetIpcxErrors() throws Exception {
    final int port = RunningProgram.port();
    // IpcxFunctionRecordMap answers a function nobody registered with a bad request error.
    final String unknown = webSocketCall(port, IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("noSuchFunction")));
    final IpcxWsPacket packet = IpcxWsPacket.restore(PbStoreDecode.decodeHeaderlessJsonString(unknown).getOrThrow(),
        PbRestoreOptions.SERIALIZATION_INSTANCE);
    assertTrue(packet.isResponseErrorPacket(), unknown);
    assertTrue(unknown.contains("is unknown"), unknown);

    // UserManagement.checkPermissions throws IpcxForbiddenException: IpcxRest answers 403.
    final HttpResponse<String> forbidden = RunningProgram.send(RunningProgram.request("/api/webserverConnectors/get?version=0")
        .header("Authorization", AdminClient.authorization("ipcx-test-exporter", RoleBuiltIn.CALL_HISTORY_EXPORTER)).GET());
    // The status and the exact body "Forbidden." are both checked, so any change to the wording of
    // the forbidden answer also fails this test.
    assertEquals(403, forbidden.statusCode(), forbidden.body());
    assertEquals("Forbidden.", forbidden.body());
  }

  /**
   * Covers four request kinds: the backend name, the SBA certificate and private key from uploaded
   * files, and a licence file that lacks a field.
   */
  @Test
  void backendNameSbaCertificateAndLicenceFileRequestsAreAnswered() throws Exception {
    final int port = RunningProgram.port();
    // One empty store serves as both params and payload for functions that need neither.
    final PbStore none = PbStore.getEmptyInstance();
    // AnfeIpcxsGetBackendNameFunc answers with the backend's name (or the text for none).
    final String name = webSocketCall(port, AnfeIpcxBackendsFuntionNames.FUNCTION_ANYNODE_GET_NAME, none, none);
    // Only the shape is checked, a RESPONSE packet with a value field, because the backend's name
    // is not fixed.
    assertTrue(name.contains("\"type\":\"RESPONSE\"") && name.contains("\"value\":"), name);

    // AnfeIpcxsSetMsTeamsSbaCertificateFunc: a PKCS#12 file (leaf and its CA) opened with its password;
    // the chain is sorted, the leaf stored as the certificate and the CA as extra certificate.
    final CertKeyPair caKeys = CertUtils.createKeyPair(2048).get();
    final CertKeyPair keys = CertUtils.createKeyPair(2048).get();
    // Self-signed CA: subject and issuer are the same name, and the certificate is signed with its
    // own private key.
    final CryX509Certificate ca = certificate("CN=IPCX Test CA", "CN=IPCX Test CA", caKeys.getPublicKey(), caKeys.getPrivateKey(), true);
    // The leaf names the CA as issuer and is signed with the CA's private key, giving a
    // two-certificate chain from leaf to CA.
    final CryX509Certificate leaf = certificate("CN=sba.ipcx.example", "CN=IPCX Test CA", keys.getPublicKey(), caKeys.getPrivateKey(), false);
    final KeyStore store = KeyStore.getInstance("PKCS12");
    // Loading with null input creates an empty keystore; KeyStore refuses setKeyEntry until it has
    // been loaded.
    store.load(null, null);
    // PKCS8EncodedKeySpec expects the key's PKCS#8 bytes, so the PEM's decoded data is passed
    // rather than its text; the chain lists the leaf first, as KeyStore requires for a key entry.
    store.setKeyEntry("sba", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keys.getPrivateKey().getPem().getData().toByteArray())),
        "secret".toCharArray(), new Certificate[] {jdk(leaf), jdk(ca)});
    final ByteArrayOutputStream p12 = new ByteArrayOutputStream();
    store.store(p12, "secret".toCharArray());
    // The PKCS#12 bytes go into the payload under "value"; the password travels separately in the
    // params.
    final PbStore file = PbStore.Builder.newInstance().setStore("value", PbBuffer.copyOf(p12.toByteArray()).store()).build();
    final MsTeamsSbaBasicConfigService sba = RunningProgram.backend().msTeamsSbaBasicConfigService();
    // The options are saved before any change, and the finally block puts them back, so later
    // tests see the program's SBA configuration unchanged.
    final MsTeamsSbaBasicConfigServiceOptions before = sba.getOptions();
    try {
      // A wrong password is tried first: the file must not open, and the answer must say so before
      // the right password is used.
      final String wrong = webSocketCall(port, AnfeIpcxMsTeamsSbaFuntionNames.FUNCTION_SET_CERTIFICATE,
          PbStore.Builder.newInstance().setValue("password", "wrong").build(), file);
      assertTrue(wrong.contains("Invalid password"), wrong);
      final String set = webSocketCall(port, AnfeIpcxMsTeamsSbaFuntionNames.FUNCTION_SET_CERTIFICATE,
          PbStore.Builder.newInstance().setValue("password", "secret").build(), file);
      assertTrue(set.contains("\"type\":\"RESPONSE\""), set);
      // The leaf, not the CA, must become the certificate even though both come from one chain.
      assertEquals(PbOptional.of(leaf), sba.getOptions().getCertificate());
      // Copying the array into a List makes List.equals require exactly one extra certificate, the
      // CA.
      assertEquals(List.of(ca), List.of(sba.getOptions().getExtraCertificates().toArray()));
      // AnfeIpcxsSetMsTeamsSbaPrivateKeyFunc: the leaf's key from the PKCS12 file, then as a PEM file.
      final String fromPkcs12 = webSocketCall(port, AnfeIpcxMsTeamsSbaFuntionNames.FUNCTION_SET_PRIVATE_KEY,
          PbStore.Builder.newInstance().setValue("password", "secret").build(), file);
      assertTrue(fromPkcs12.contains("\"type\":\"RESPONSE\""), fromPkcs12);
      // The private key is taken from the same PKCS#12 file with the same password and must equal
      // the leaf's key.
      assertEquals(PbOptional.of(keys.getPrivateKey()), sba.getOptions().getPrivateKey());
      // The second upload passes no password and the key's PEM text as the file, so the function
      // must also accept a plain PEM key.
      final String key = webSocketCall(port, AnfeIpcxMsTeamsSbaFuntionNames.FUNCTION_SET_PRIVATE_KEY, none,
          PbStore.Builder.newInstance().setStore("value", keys.getPrivateKey().getPem().toBuffer().store()).build());
      assertTrue(key.contains("\"type\":\"RESPONSE\""), key);
      assertEquals(PbOptional.of(keys.getPrivateKey()), sba.getOptions().getPrivateKey());
    } finally {
      // Runs even when an assertion above fails.
      sba.setOptions(before);
    }

    // AnfeIpcxsImportLicenseFileFunc: the file is decoded as a store and read as licence options.
    final String licence = webSocketCall(port, AnfeIpcxLicensesModeFunctionNames.IMPORT_FILE_FUNCTION, none, PbStore.Builder.newInstance()
        .setStore("value", PbBuffer.fromStringUtf8("comment=no identifier\nvalidUntil=2099-01-01\n").store()).build());
    assertTrue(licence.contains("Missing: identifier"), licence);
  }

  /**
   * Builds a domain with a route, a source node and the maintenance flag, then renames it and
   * checks that a version 1 set keeps the other options.
   */
  @Test
  void routingDomainFunctionsChangeTheNamedDomainAndKeepItsOptions() throws Exception {
    final int port = RunningProgram.port();
    // A system node and an empty routing domain over REST, committed.
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    // addSystem answers with a JSON array; the id of its first element is the new node.
    final String nodeId = JsonArray.parse(post(rest, "/api/nodes/addSystem?version=3&profile=A7D45C2D-EB6D-4F4C-9F4F-C0B9C4CD3A19"))
        .getObject(0).get().getString("id").get();
    final String domainId = JsonObject.parse(post(rest, "/api/routingDomains/add?version=1", "{\"displayName\":\"IPCX domain\",\"sourceNodes\":[]}"))
        .getString("id").get();
    // The node and the domain are committed before any IPCX call works on them.
    post(rest, "/api/anynodeConfig/commit?version=0");
    // The params name the domain by its id; the same store is reused for every domain call below.
    final PbStore domain = PbStore.Builder.newInstance().setValue("routingDomain", domainId).build();
    final PbStore none = PbStore.getEmptyInstance();
    // A route, a source node and the maintenance flag, each on the named domain.
    webSocketCall(port, AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ADD_ROUTE, 1,
        domain.newBuilder().setValue("mode", "establishment").build(), PbStore.Builder.newInstance().setValue("displayName", "IPCX route")
            .setStore("filters", none).setStore("establishment", PbStore.Builder.newInstance().setValue("type", "IGNORE").build()).build());
    // The payload lists source nodes under index keys, here one node under "0".
    webSocketCall(port, AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ADD_SOURCE_NODES, 0, domain,
        PbStore.Builder.newInstance().setValue("0", nodeId).build());
    webSocketCall(port, AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ENABLE_ROUTE_IN_MAINTENANCE_MODE, 0, domain, none);
    // The rename (version 1) keeps the route, the source node and the flag.
    final String renamed = webSocketCall(port, AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_SET_ROUTING_DOMAIN, 1, domain,
        PbStore.Builder.newInstance().setValue("displayName", "IPCX domain renamed").build());
    assertTrue(renamed.contains("\"IPCX domain renamed\"") && renamed.contains("\"IPCX route\"") && renamed.contains(nodeId), renamed);
    // After the enable call the getter must answer "enabled", and after the disable call below,
    // "disabled".
    assertTrue(webSocketCall(port, AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_ROUTE_IN_MAINTENANCE_MODE, 0, domain, none)
        .contains("\"enabled\""));
    webSocketCall(port, AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_DISABLE_ROUTE_IN_MAINTENANCE_MODE, 0, domain, none);
    assertTrue(webSocketCall(port, AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_ROUTE_IN_MAINTENANCE_MODE, 0, domain, none)
        .contains("\"disabled\""));
    // No other domain was added with the node.
    final String domains = webSocketCall(port, AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_ROUTING_DOMAINS, 0, none, none);
    // The first and last positions of the node id match only when it occurs at most once; at
    // positions 40 and 900 the check fails. If the id is absent, both positions are -1 and the
    // check still passes.
    assertEquals(domains.indexOf(nodeId), domains.lastIndexOf(nodeId), domains);
  }

  /**
   * Adds a self-signed PEM certificate to a node's trusted certificates, then reads the list back.
   */
  @Test
  void trustedCertificateAddedToANodeIsAnsweredAndReadBack() throws Exception {
    final int port = RunningProgram.port();
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    final String nodeId = JsonArray.parse(post(rest, "/api/nodes/addSystem?version=3&profile=A7D45C2D-EB6D-4F4C-9F4F-C0B9C4CD3A19"))
        .getObject(0).get().getString("id").get();
    // The params name the node; the same store is used to add and to list.
    final PbStore node = PbStore.Builder.newInstance().setValue("node", nodeId).build();
    // A PEM certificate: the answer describes it (CryptUtils.analyseCertificate) and the node lists it.
    final CertKeyPair keys = CertUtils.createKeyPair(2048).get();
    // A self-signed certificate marked as CA, signed with its own private key.
    final CryX509Certificate trusted = certificate("CN=trusted.ipcx.example", "CN=trusted.ipcx.example", keys.getPublicKey(), keys.getPrivateKey(), true);
    final String added = webSocketCall(port, AnfeIpcxNodeFunctionNames.FUNCTION_ANYNODE_ADD_TRUSTED_CERTIFICATES, node,
        PbStore.Builder.newInstance().setStore("value", trusted.getPem().toBuffer().store()).build());
    // The answer describes the added certificate: the subject string and a serial field must
    // appear.
    assertTrue(added.contains("\"type\":\"RESPONSE\"") && added.contains("\"subject\":\"CN=trusted.ipcx.example\"")
        && added.contains("\"serial\":"), added);
    final String listed = webSocketCall(port, AnfeIpcxNodeFunctionNames.FUNCTION_ANYNODE_GET_TRUSTED_CERTIFICATES, node, PbStore.getEmptyInstance());
    assertTrue(listed.contains("\"subject\":\"CN=trusted.ipcx.example\""), listed);
  }

  /**
   * Posts JSON with the administrator's Basic authorization; only the first element of json is
   * used, and "{}" is sent when none is given.
   */
  private static String post(final HttpClient rest, final String path, final String... json) throws Exception {
    final HttpResponse<String> response = rest.send(RunningProgram.request(path).header("Authorization", AdminClient.basicAuthorization())
        .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json.length > 0 ? json[0] : "{}")).build(),
        HttpResponse.BodyHandlers.ofString());
    // A non-200 answer fails the calling test here, with the body as the message, so callers can
    // parse the body without checking the status themselves.
    assertEquals(200, response.statusCode(), response.body());
    return response.body();
  }

  /**
   * Covers the configuration download, a request router by id, a node's transport connection and a
   * forwarded-session lookup.
   */
  @Test
  void configurationRequestRouterNodeRoutesAndForwardedSessionsAreAnswered() throws Exception {
    final int port = RunningProgram.port();
    final PbStore none = PbStore.getEmptyInstance();
    // AnfeIpcxsGetConfigurationFunc: over REST the configuration as a store file with the default
    // header; over /ipcx the responder refuses the response stream and answers with that error.
    final HttpResponse<String> file = RunningProgram.send(RunningProgram.request("/api/anynodeConfig/get?version=0")
        .header("Authorization", AdminClient.authorization("ipcx-test-admin", RoleBuiltIn.ADMINISTRATOR)).GET());
    assertEquals(200, file.statusCode(), file.body());
    assertTrue(file.headers().firstValue("Content-Disposition").orElse("").contains(".xzconfig"), file.headers().toString());
    // The same function over /ipcx needs a response stream, and the answer must be the error
    // saying that this is not supported.
    final String stream = webSocketCall(port, function("anynodeGetConfiguration"));
    assertTrue(stream.contains("\"type\":\"ERROR\"") && stream.contains("Setting response stream is not yet supported"), stream);

    // AnfeIpcxsGetRequestRouterFunc with an id answers with that router.
    final String router = id(webSocketCall(port, function("anynodeAddRequestRouter")));
    final PbStore byId = PbStore.Builder.newInstance().setValue("requestRouter", router).build();
    // The router is removed in the finally block, so a failed get does not leave it behind.
    try {
      final String got = webSocketCall(port, function("anynodeGetRequestRouter"), byId, none);
      assertTrue(got.contains("\"type\":\"RESPONSE\"") && got.contains(router), got);
    } finally {
      webSocketCall(port, function("anynodeRemoveRequestRouter"), byId, none);
    }

    // A node's transport connection added (the answer names the connection) and removed by index.
    final String node = id(webSocketCall(port, function("anynodeAddSystemNode"),
        PbStore.Builder.newInstance().setValue("profile", "2380B08F-93F8-468C-B302-A52C91B30828").build(), none));
    final String connection = id(webSocketCall(port, function("anynodeAddStandardTransportConnection")));
    final PbStore ofNode = PbStore.Builder.newInstance().setValue("node", node).build();
    try {
      final String added = webSocketCall(port, function("anynodeAddNodeTransportConnections"), ofNode,
          PbStore.Builder.newInstance().setValue("transportConnectionId", connection).build());
      assertTrue(added.contains("\"type\":\"RESPONSE\"") && added.contains(connection), added);
      // The connection is removed by its position in the node's list; the index goes as a string.
      final String removed = webSocketCall(port, function("anynodeRemoveNodeTransportConnections"),
          ofNode.newBuilder().setValue("index", "0").build(), none);
      assertTrue(removed.contains("\"type\":\"RESPONSE\""), removed);
    } finally {
      // Cleanup runs even when an assertion fails: first the node, then the transport connection
      // by its id.
      webSocketCall(port, function("anynodeRemoveNode"), ofNode, none);
      webSocketCall(port, function("anynodeRemoveTransportConnection"),
          PbStore.Builder.newInstance().setValue("transportConnection", connection).build(), none);
    }

    // The core holds no forwarded session: the lookup answers with no identifiers, not an error.
    final String lookup = webSocketCall(port, function("anynodeGetForwardedSessionByLocalSessionIdentification"), none,
        PbStore.Builder.newInstance().setValue("sipCallId", "ipcx-test@example.com").build());
    // With no forwarded session, the lookup must still be a RESPONSE and carry no exception text.
    assertTrue(lookup.contains("\"type\":\"RESPONSE\"") && !lookup.contains("Exception"), lookup);
  }

  /**
   * A user whose role may only read the configuration asks over /ipcx to bulk remove a dial string
   * rewriting.
   */
  @Test
  void aUserWhoMayOnlyReadTheConfigurationCannotBulkRemoveObjects() throws Exception {
    final int port = RunningProgram.port();
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    // A role with API access and read-only configuration access, a user with it, and an object.
    post(rest, "/api/roles/add?version=0", "{\"id\":\"ipcx-reader\",\"displayName\":\"IPCX reader\","
        + "\"permissions\":{\"api\":\"ACCESS\",\"configurationMode\":\"READ_ACCESS\"}}");
    // The user logs in locally with the role above; its credentials are used in the Basic header
    // below.
    post(rest, "/api/users/add?version=0", "{\"displayName\":\"ipcx-reader\",\"loginLocally\":true,\"enabled\":true,"
        + "\"localUsername\":\"ipcx-reader\",\"localPassword\":\"Reader-Test-Pw-1\",\"roleIds\":[\"ipcx-reader\"]}");
    final String rules = JsonObject.parse(post(rest, "/api/dialStringRewriting/add?version=0", "{\"displayName\":\"kept rules\"}"))
        .getString("id").get();
    // The rules object is committed, so the refused removal has a committed object to leave in
    // place.
    post(rest, "/api/anynodeConfig/commit?version=0");
    // AnfeIpcxsBulkRemoveObjectFunc asks for write access: the reader is refused and the object stays.
    final String removed = webSocketCall(port, "Basic " + Base64.getEncoder().encodeToString("ipcx-reader:Reader-Test-Pw-1".getBytes()),
        function("anynodeBulkRemoveObjects"), 0, PbStore.getEmptyInstance(), PbStore.Builder.newArrayInstance().appendValue(rules).build());
    assertTrue(removed.contains("\"type\":\"ERROR\"") && removed.contains("has no permission for this request"), removed);
    // Read back as administrator: the rules id must still be listed.
    final String all = webSocketCall(port, AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_GET);
    assertTrue(all.contains(rules), all);
  }

  /**
   * The same read-only role is tried against two changing operations: muting a forwarded session
   * over /ipcx, and starting a live trace over its own WebSocket.
   */
  @Test
  void aUserWhoMayOnlyReadTheConfigurationCannotMuteAForwardedSessionNorStartALiveTrace() throws Exception {
    final int port = RunningProgram.port();
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    // A role with API access and read-only configuration access (no tracing), and a user with it.
    post(rest, "/api/roles/add?version=0", "{\"id\":\"ipcx-mute-reader\",\"displayName\":\"IPCX mute reader\","
        + "\"permissions\":{\"api\":\"ACCESS\",\"configurationMode\":\"READ_ACCESS\"}}");
    post(rest, "/api/users/add?version=0", "{\"displayName\":\"ipcx-mute-reader\",\"loginLocally\":true,\"enabled\":true,"
        + "\"localUsername\":\"ipcx-mute-reader\",\"localPassword\":\"Reader-Test-Pw-1\",\"roleIds\":[\"ipcx-mute-reader\"]}");
    final String reader = "Basic " + Base64.getEncoder().encodeToString("ipcx-mute-reader:Reader-Test-Pw-1".getBytes());
    // Muting changes the session: the reader is refused before the core daemon is asked.
    final PbStore mute = PbStore.Builder.newInstance().setValue("identifier", "0123456789ABCDEF0123456789ABCDEF").setValueBool("mute", true).build();
    final String muted = webSocketCall(port, reader, function("anynodeMuteForwardedSession"), 0, PbStore.getEmptyInstance(), mute);
    assertTrue(muted.contains("\"type\":\"ERROR\"") && muted.contains("has no permission for this request"), muted);
    // The administrator's call is only checked for lacking the permission text; whatever else the
    // core answers for this identifier is not checked.
    final String asAdmin = webSocketCall(port, function("anynodeMuteForwardedSession"), PbStore.getEmptyInstance(), mute);
    assertFalse(asAdmin.contains("has no permission for this request"), asAdmin);
    // A live trace needs tracing access: the reader's WebSocket is closed as forbidden, no trace data comes.
    final CompletableFuture<String> end = new CompletableFuture<>();
    // The trace socket carries the reader's Basic header.
    final WebSocket trace = HttpClient.newHttpClient().newWebSocketBuilder().header("Authorization", reader)
        .buildAsync(URI.create("ws://127.0.0.1:" + port + "/api/liveTrace/anynode/start?version=0"), new WebSocket.Listener() {
          @Override
          public CompletionStage<?> onBinary(final WebSocket webSocket, final ByteBuffer data, final boolean last) {
            // Any binary message counts as trace data; returning null lets the WebSocket reuse the
            // buffer at once.
            end.complete("trace data");
            return null;
          }

          @Override
          public CompletionStage<?> onClose(final WebSocket webSocket, final int statusCode, final String reason) {
            end.complete(statusCode + " " + reason);
            return null;
          }
        }).get(30, TimeUnit.SECONDS);
    try {
      // 1008: policy violation.
      assertEquals("1008 Forbidden.", end.get(30, TimeUnit.SECONDS));
    } finally {
      // The trace socket is aborted in the finally block whether or not the close code matched.
      trace.abort();
    }
  }

  /**
   * Two rules are added to one rewriting by display name; removing one by its name must leave the
   * other.
   */
  @Test
  void aDialStringRewriteRuleIsRemovedByItsName() throws Exception {
    final int port = RunningProgram.port();
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    final String rules = JsonObject.parse(post(rest, "/api/dialStringRewriting/add?version=0", "{\"displayName\":\"named rules\"}"))
        .getString("id").get();
    // Both rules use matchAndModify with the anything match, so they differ only in their display
    // names.
    for (final String name : new String[] {"first rule", "second rule"}) {
      post(rest, "/api/dialStringRewriting/rules/add?version=0&dialStringRewriting=" + rules,
          "{\"rewriteType\":\"matchAndModify\",\"matchType\":\"anything\",\"displayName\":\"" + name + "\"}");
    }
    post(rest, "/api/anynodeConfig/commit?version=0");
    // AnfeIpcxsDialStringRewritingUtils.getTelRewrite finds the rule by its display name.
    final PbStore domain = PbStore.Builder.newInstance().setValue("dialStringRewriting", rules).build();
    // The "rule" param carries the display name, not an id, and the answer lists the rules that
    // are left.
    final String removed = webSocketCall(port, AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_REMOVE_RULES,
        domain.newBuilder().setValue("rule", "first rule").build(), PbStore.getEmptyInstance());
    assertTrue(removed.contains("\"type\":\"RESPONSE\"") && !removed.contains("first rule") && removed.contains("second rule"), removed);
  }

  /**
   * A whole dial string rewriting is removed by its id, and a following get must no longer list
   * it.
   */
  @Test
  void aDialStringRewritingIsRemovedAsAWholeUnderItsGroupsName() throws Exception {
    final int port = RunningProgram.port();
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    final String rules = JsonObject.parse(post(rest, "/api/dialStringRewriting/add?version=0", "{\"displayName\":\"removed rules\"}"))
        .getString("id").get();
    // Like anynodeGetDialStringRewriting, anynodeSetDialStringRewriting and anynodeAddDialStringRewriting.
    final String removed = webSocketCall(port, function("anynodeRemoveDialStringRewriting"),
        PbStore.Builder.newInstance().setValue("dialStringRewriting", rules).build(), PbStore.getEmptyInstance());
    assertTrue(removed.contains("\"type\":\"RESPONSE\""), removed);
    final String left = webSocketCall(port, function("anynodeGetDialStringRewriting"));
    assertTrue(left.contains("\"type\":\"RESPONSE\"") && !left.contains(rules), left);
  }

  /**
   * Imports seven CSV rules into a fresh rewriting and checks that the last one is in the answer.
   */
  @Test
  void aCsvImportOfDialStringRewriteRulesKeepsEveryRecord() throws Exception {
    final int port = RunningProgram.port();
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    final String rules = JsonObject.parse(post(rest, "/api/dialStringRewriting/add?version=0", "{\"displayName\":\"imported rules\"}"))
        .getString("id").get();
    post(rest, "/api/anynodeConfig/commit?version=0");
    // Seven wildcard rules, one a line; the separator and header are detected from the first records.
    final StringBuilder csv = new StringBuilder();
    // Each line has five fields; for i = 3 the loop appends "0043,4,0,+43," and a newline.
    for (int i = 1; i <= 7; i++) {
      csv.append("004").append(i).append(",4,0,+4").append(i).append(",\n");
    }
    // cutExtensionNumber goes as the string "false"; the CSV text is sent as the file buffer under
    // "value".
    final String imported = webSocketCall(port, AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_IMPORT_RULES,
        PbStore.Builder.newInstance().setValue("dialStringRewriting", rules).setValue("cutExtensionNumber", "false").build(),
        PbStore.Builder.newInstance().setStore("value", PbBuffer.fromStringUtf8(csv.toString()).store()).build());
    // "0047" comes from the seventh line, so it appears only when the import keeps the last record
    // as well.
    assertTrue(imported.contains("\"type\":\"RESPONSE\"") && imported.contains("\"0047\""), imported);
  }

  /**
   * Writes one call of 100 s that never connected into the monitor's call history file, then reads
   * it through the IPCX call history function.
   */
  @Test
  void aCallThatNeverConnectedHasNoConnectDurationInTheCallHistory() throws Exception {
    final int port = RunningProgram.port();
    // The monitor's call history (nothing records calls here): one call of 100 s that never connected.
    final File file = new File(System.getProperty("anfe.host.state"), "anynodemon/callhistory.store");
    // The session runs from 12:00:00 to 12:01:40, which is exactly its duration of 100 s; no
    // connect duration is set.
    final PbDate date = PbDate.newInstance(2024, 3, 5);
    PbEncoder.newInstance().encodeStore(AnmMonitorCallHistoryEntryList.copyOf(List.of(AnmMonitorCallHistoryEntry.Builder.newInstance(
        AnmMonitorCallHistorySession.Builder.newInstance(date, PbTimeOfDay.newInstance(12, 0, 0), PbTimeOfDay.newInstance(12, 1, 40),
            PbDuration.valueOf(100)).build()).build())).store()).toBuffer().toFile(file);
    try {
      // AnfeIpcxCallHistorySession.fromXzwo takes the session's connect duration, not its duration.
      final String history = webSocketCall(port, function("anynodeGetCallHistory"), PbStore.getEmptyInstance(),
          PbStore.Builder.newInstance().setValueInt("startIndex", 0).build());
      // The answer must carry a duration but no connectDuration field.
      assertTrue(history.contains("\"type\":\"RESPONSE\"") && history.contains("\"duration\"") && !history.contains("connectDuration"),
          history);
    } finally {
      // The written file is deleted in the finally block.
      Files.delete(file.toPath());
    }
  }

  /**
   * Uploads a PKCS#12 file with a node certificate and its key, then reads only the new part of
   * the trace log.
   */
  @Test
  void aNodeCertificateUploadKeepsThePrivateKeyOffTheTrace() throws Exception {
    final int port = RunningProgram.port();
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    final String nodeId = JsonArray.parse(post(rest, "/api/nodes/addSystem?version=3&profile=A7D45C2D-EB6D-4F4C-9F4F-C0B9C4CD3A19"))
        .getObject(0).get().getString("id").get();
    post(rest, "/api/anynodeConfig/commit?version=0");
    // A PKCS#12 file with the node's certificate and its private key.
    final CertKeyPair keys = CertUtils.createKeyPair(2048).get();
    final CryX509Certificate own = certificate("CN=node.ipcx.example", "CN=node.ipcx.example", keys.getPublicKey(), keys.getPrivateKey(), false);
    final KeyStore store = KeyStore.getInstance("PKCS12");
    store.load(null, null);
    // As in the SBA test: the key comes from its PKCS#8 bytes, and the chain holds only the
    // self-signed certificate.
    store.setKeyEntry("node", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keys.getPrivateKey().getPem().getData().toByteArray())),
        "secret".toCharArray(), new Certificate[] {jdk(own)});
    final ByteArrayOutputStream p12 = new ByteArrayOutputStream();
    store.store(p12, "secret".toCharArray());
    final File trace = new File(System.getProperty("anfe.host.state"), "trace.log");
    // The length of the trace log before the call marks where this request's trace begins.
    final long before = trace.length();
    final String set = webSocketCall(port, AnfeIpcxNodeFunctionNames.FUNCTION_ANYNODE_SET_CERTIFICATE,
        PbStore.Builder.newInstance().setValue("node", nodeId).setValue("password", "secret").build(),
        PbStore.Builder.newInstance().setStore("value", PbBuffer.copyOf(p12.toByteArray()).store()).build());
    assertTrue(set.contains("\"type\":\"RESPONSE\""), set);
    // The request's trace shows the certificate that was read, not the private key.
    final String traced = new String(Files.readAllBytes(trace.toPath())).substring((int) before);
    // The read result with the PEM certificate must be traced, but not the text "privateKey".
    assertTrue(traced.contains("readResult") && traced.contains("BEGIN CERTIFICATE"), traced);
    assertFalse(traced.contains("privateKey"), "the private key is on the trace");
  }

  /**
   * Adds two forward profiles, the second on the first one's forwarding stack, and checks that the
   * stack keeps its first forwarder.
   */
  @Test
  void aForwardProfileAddedOnAnExistingForwardingStackKeepsTheStacksForwarder() throws Exception {
    final int port = RunningProgram.port();
    final PbStore none = PbStore.getEmptyInstance();
    // A profile without a stack id comes back with a new telephony forwarding stack inside its
    // payload; the stack's id and its forwarder's id are read from there.
    final JsonObject first = JsonObject.parse(webSocketCall(port, function("anynodeAddRoutingForwardProfiles"), none,
        PbStore.Builder.newInstance().setValue("displayName", "first profile").build())).getObject("payload").get()
        .getObject("telephonyForwardingStack").get();
    final String stack = first.getString("id").get();
    final String forwarder = first.getObject("mediaNegotiationForwarder").get().getString("id").get();
    // A second profile on the same forwarding stack adds its forwarder; the stack keeps the first one.
    final String second = webSocketCall(port, function("anynodeAddRoutingForwardProfiles"), none,
        PbStore.Builder.newInstance().setValue("displayName", "second profile").setValue("telephonyForwardingStackId", stack).build());
    assertTrue(second.contains("\"type\":\"RESPONSE\""), second);
    // The whole configuration is read over REST, as in the configuration test above.
    final String config = RunningProgram.send(RunningProgram.request("/api/anynodeConfig/get?version=0")
        .header("Authorization", AdminClient.authorization("ipcx-test-admin", RoleBuiltIn.ADMINISTRATOR)).GET()).body();
    boolean kept = false;
    // The text is cut at every "domainNames". A piece passes when the forwarder id occurs before
    // its first "masterSlaveFlowOptions": with a piece "x fwd-A masterSlaveFlowOptions", fwd-A is
    // found. One passing piece is enough.
    for (final String domains : config.split("domainNames")) {
      kept |= domains.indexOf("masterSlaveFlowOptions") > 0 && domains.substring(0, domains.indexOf("masterSlaveFlowOptions")).contains(forwarder);
    }
    assertTrue(kept, "the forwarding stack lost the forwarder " + forwarder);
  }

  /**
   * Builds an IPCX function of the IPCX module from a bare name, for functions with no constant in
   * a names class.
   */
  private static IpcxFunction function(final String name) {
    return IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance(name));
  }

  /** The first "id" of an answer packet. */
  private static String id(final String answer) {
    // Captures the first "id":"…" value: in {"id":"abc","x":1} it yields abc. Ids with escaped
    // quotes are not matched.
    final java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"id\":\"([^\"]+)\"").matcher(answer);
    assertTrue(id.find(), answer);
    return id.group(1);
  }

  private static CryX509Certificate certificate(final String subject, final String issuer, final CryPkeyPublic key,
      final CryPkeyPrivate signer, final boolean ca) {
    // Valid from one minute before now to 86,400,000 ms, that is 24 hours, after now, so the
    // certificate is valid as soon as it is made.
    final long now = System.currentTimeMillis();
    return CertUtils.createCertificate(CertCertificateExt.Builder.newInstance().setSubject(X500Name.newInstance(subject))
        .setIssuer(X500Name.newInstance(issuer)).setSerial(CertUtils.getNextSerial()).setPublicKey(key).setCa(ca)
        .setValidFrom(DateTime.newInstance(now - 60_000)).setValidUntil(DateTime.newInstance(now + 86_400_000L)).build(),
        signer, CertSigningAlgorithm.RSA_SHA256).get();
  }

  /**
   * Converts a certificate to the JDK type that KeyStore needs, parsing the PEM's certificate
   * bytes with the standard X.509 factory.
   */
  private static X509Certificate jdk(final CryX509Certificate certificate) throws Exception {
    return (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(certificate.getPem().getData().toByteArray()));
  }

  /**
   * Version 0 with empty params and payload.
   */
  private static String webSocketCall(final int port, final IpcxFunction function) throws Exception {
    return webSocketCall(port, function, PbStore.getEmptyInstance(), PbStore.getEmptyInstance());
  }

  /** Sends one IPCX request packet over /ipcx and returns the text of the answer packet. */
  private static String webSocketCall(final int port, final IpcxFunction function, final PbStore params, final PbStore payload)
      throws Exception {
    return webSocketCall(port, function, 0, params, payload);
  }

  /**
   * The administrator's Basic authorization; callers pass the major version themselves.
   */
  private static String webSocketCall(final int port, final IpcxFunction function, final int major, final PbStore params,
      final PbStore payload) throws Exception {
    return webSocketCall(port, AdminClient.authorization("ipcx-test-admin", RoleBuiltIn.ADMINISTRATOR), function, major, params, payload);
  }

  private static String webSocketCall(final int port, final String authorization, final IpcxFunction function, final int major,
      final PbStore params, final PbStore payload) throws Exception {
    // The future holds the complete answer text; the builder collects the fragments of one
    // message.
    final CompletableFuture<String> text = new CompletableFuture<>();
    final StringBuilder parts = new StringBuilder();
    final WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder()
        .header("Authorization", authorization)
        .buildAsync(URI.create("ws://127.0.0.1:" + port + "/ipcx"), new WebSocket.Listener() {
          @Override
          public CompletionStage<?> onText(final WebSocket webSocket, final CharSequence data, final boolean last) {
            parts.append(data);
            if (last) text.complete(parts.toString());
            webSocket.request(1);
            return null;
          }

          @Override
          public void onError(final WebSocket webSocket, final Throwable error) {
            // An error completes the future exceptionally, so the get below throws at once instead
            // of waiting for the timeout.
            text.completeExceptionally(error);
          }
        }).get(30, TimeUnit.SECONDS);
    try {
      // Every request uses id 7 and version major.0.
      final IpcxWsRequestPacket request = IpcxWsRequestPacket.newInstance(function, 7, IpcxVersion.newInstance(major, 0), params, payload);
      // The packet is sent as one complete text frame of headerless JSON.
      socket.sendText(PbStoreEncode.encodeHeaderlessJsonString(request.store(PbStoreOptions.SERIALIZATION_INSTANCE)), true)
          .get(30, TimeUnit.SECONDS);
      // Waits up to 30 s for the first complete text message, which is taken as the answer.
      return text.get(30, TimeUnit.SECONDS);
    } finally {
      // The socket is aborted rather than closed, in the finally block, so a timeout does not
      // leave it open.
      socket.abort();
    }
  }
}
