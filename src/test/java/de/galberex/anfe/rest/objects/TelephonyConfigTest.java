/*
 * Tests that drive the telephony configuration end to end, over the admin RPC channel and over the
 * REST API, against the program's running backend. RPC tests follow a fixed order: read the
 * working copy's revision, take exclusive access, send one modify per revision step, commit at the
 * last revision, then release. REST tests use one HttpClient per test whose cookie store carries
 * the access token across the calls, ending with a commit. Results are checked in REST reads, in
 * working copy reads, or in the committed configuration that the local backend's service exposes.
 */
package de.galberex.anfe.rest.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.CookieManager;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.application.ApplicationUtils;
import de.galberex.anfe.backend.AdminClient;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetTable;
import de.galberex.anfe.config.telephony.presets.instances.SipProviderSpeedcomAgPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemZoomContactCenterPreset;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelRewriteRest;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.rpc.RpcProtocolPacket;
import de.galberex.rpc.RpcProtocolRequestErrorResponse;
import de.galberex.stand_in.RunningProgram;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchPlain;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegment;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegmentList;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

/** Job 5: read and write the telephony configuration (the core daemon's, through the working copy). */
class TelephonyConfigTest {

  @Test
  void nodesAndRoutingDomainsAreAddedThroughTheWorkingCopyAndRest() throws Exception {
    // A fresh admin RPC client; success returns the reply payload for the named request.
    final AdminClient client = new AdminClient();
    // AnynodeConfigWorkingCopyRpcService: the working copy is the core daemon's configuration.
    final PbStore copy = client.success("ANYNODEFE_GET_ANYNODE_CONFIG_WORKING_COPY", PbStore.getEmptyInstance());
    // The revision is the optimistic lock for every later modify and commit; each accepted modify
    // moves it on by one.
    final int revision = copy.getValueInt("revision").get();
    // The working copy must already hold the cs module before anything is added; the dump is the
    // failure message.
    assertTrue(copy.getStore("workingCopy").get().getStore("modules").get().getStore("cs").isPresent(), copy.toString());

    // RPC: take the exclusive access, add a node and a routing domain from it, commit.
    client.success("ANYNODEFE_TAKE_OVER_EXCLUSIVE_ANYNODE_CONFIG_ACCESS", PbStore.getEmptyInstance());
    // Objects are keyed by the names given in modifiedObjects, so the domain can name the node
    // before either exists.
    final PbStore node = PbStore.Builder.newInstance().setValue("sort", "TEL_STACK").setValue("comment", "RPC node")
        .setStore("config", PbStore.Builder.newInstance().setValue("identifier", "6A1F0C4E2B7D4E3F9A8B7C6D5E4F3A2B").build()).build();
    // sourceTelephonyStackNames is a list stored as a store with index keys, here "0" naming the
    // node sent in the same modify.
    final PbStore domain = PbStore.Builder.newInstance().setValue("sort", "TELRT_STACK").setValue("comment", "RPC domain")
        .setStore("config", PbStore.Builder.newInstance().setValue("identifier", "1B2C3D4E5F60718293A4B5C6D7E8F901")
            .setStore("sourceTelephonyStackNames", PbStore.Builder.newInstance().setValue("0", "test-rpc-node").build()).build()).build();
    // One modify carries both objects against the revision just read, and an empty deletedObjects
    // store.
    final PbStore modify = PbStore.Builder.newInstance().setValueInt("revision", revision)
        .setStore("modifiedObjects", PbStore.Builder.newInstance().setStore("test-rpc-node", node).setStore("test-rpc-domain", domain).build())
        .setStore("deletedObjects", PbStore.getEmptyInstance()).build();
    // modifiedMatch "true" shows the modify was taken against the current revision.
    assertEquals(PbOptional.of("true"), client.success("ANYNODEFE_MODIFY_ANYNODE_CONFIG_WORKING_COPY", modify).getValue("modifiedMatch"));
    // A change against a revision the working copy has left is refused.
    final RpcProtocolPacket stale = client.call("ANYNODEFE_MODIFY_ANYNODE_CONFIG_WORKING_COPY", modify);
    // If the call had succeeded, the cast would throw and fail the test; the reason text is pinned
    // exactly.
    assertEquals("Configuration is out of sync.", ((RpcProtocolRequestErrorResponse) stale).getPayload().getValue("reason").orElse(null));
    // The commit names the revision after the one modify, revision + 1.
    client.success("ANYNODEFE_COMMIT_ANYNODE_CONFIG_WORKING_COPY", PbStore.Builder.newInstance().setValueInt("revision", revision + 1).build());
    // Releasing ends the RPC client's exclusive hold before the REST half works on the same
    // working copy.
    client.success("ANYNODEFE_RELEASE_EXCLUSIVE_ANYNODE_CONFIG_ACCESS", PbStore.getEmptyInstance());

    // REST: a system node from a profile and a routing domain from it, then the commit; the
    // working copy's exclusive access token travels in a cookie.
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    // addSystem answers a JSON array of the nodes it created; the first element's id is the new
    // node.
    final HttpResponse<String> added = send(rest, "/api/nodes/addSystem?version=3&profile=A7D45C2D-EB6D-4F4C-9F4F-C0B9C4CD3A19", "{}");
    assertEquals(200, added.statusCode(), added.body());
    final String nodeId = JsonArray.parse(added.body()).getObject(0).get().getString("id").get();
    // The REST domain names its source node by the id just returned.
    final HttpResponse<String> domainAdded = send(rest, "/api/routingDomains/add?version=1",
        "{\"displayName\":\"REST domain\",\"sourceNodes\":[\"" + nodeId + "\"]}");
    assertEquals(200, domainAdded.statusCode(), domainAdded.body());
    final String domainId = JsonObject.parse(domainAdded.body()).getString("id").get();
    // The commit makes both REST objects part of the core daemon's configuration.
    assertEquals(200, send(rest, "/api/anynodeConfig/commit?version=0", "{}").statusCode());

    // Both nodes and both domains are read back, and the core daemon's configuration holds them.
    final String nodes = client.send(RunningProgram.request("/api/nodes/get?version=0").GET()).body();
    assertTrue(nodes.contains("\"id\":\"test-rpc-node\"") && nodes.contains("\"id\":\"" + nodeId + "\""), nodes);
    final String domains = client.send(RunningProgram.request("/api/routingDomains/get?version=0").GET()).body();
    assertTrue(domains.contains("\"id\":\"test-rpc-domain\"") && domains.contains("\"id\":\"" + domainId + "\""), domains);
    // Reads the committed configuration straight from the local backend's service and keeps its
    // objects store, keyed by object name.
    final PbStore objects = RunningProgram.backend().backendsService().localBackend().anynodeCsConfigurationService().value().get().get()
        .getData().store(false, false, false, CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.XZWO).getStore("objects").get();
    // RPC objects appear under the names the test chose, REST objects under their returned ids.
    for (final String name : new String[] {"test-rpc-node", "test-rpc-domain", nodeId, domainId}) {
      assertTrue(objects.getStore(name).isPresent(), name);
    }
  }

  @Test
  void aDeletedMediaRecorderIsClearedFromTheMultiplexerTargetsThatNameIt() throws Exception {
    final AdminClient client = new AdminClient();
    // Revision r is read, then r, r + 1 and r + 2 are used in order by two modifies and the
    // commit.
    final int revision = client.success("ANYNODEFE_GET_ANYNODE_CONFIG_WORKING_COPY", PbStore.getEmptyInstance()).getValueInt("revision").get();
    client.success("ANYNODEFE_TAKE_OVER_EXCLUSIVE_ANYNODE_CONFIG_ACCESS", PbStore.getEmptyInstance());
    // A recorder with no config; the multiplexer's target "0" names it through recStackName.
    final PbStore recorder = PbStore.Builder.newInstance().setValue("sort", "MEDIA_RECORDER").setValue("comment", "recorder").build();
    final PbStore multiplexer = PbStore.Builder.newInstance().setValue("sort", "MEDIA_RECORDING_MULTIPLEXER").setValue("comment", "multiplexer")
        .setStore("config", PbStore.Builder.newInstance().setStore("targets", PbStore.Builder.newInstance()
            .setStore("0", PbStore.Builder.newInstance().setValue("recStackName", "test-recorder").build()).build()).build()).build();
    // First modify at revision r adds both objects.
    client.success("ANYNODEFE_MODIFY_ANYNODE_CONFIG_WORKING_COPY", PbStore.Builder.newInstance().setValueInt("revision", revision)
        .setStore("modifiedObjects", PbStore.Builder.newInstance().setStore("test-recorder", recorder).setStore("test-multiplexer", multiplexer).build())
        .setStore("deletedObjects", PbStore.getEmptyInstance()).build());
    // Second modify at r + 1 deletes only the recorder by name, leaving the multiplexer untouched
    // in the request.
    client.success("ANYNODEFE_MODIFY_ANYNODE_CONFIG_WORKING_COPY", PbStore.Builder.newInstance().setValueInt("revision", revision + 1)
        .setStore("modifiedObjects", PbStore.getEmptyInstance())
        .setStore("deletedObjects", PbStore.Builder.newInstance().setValue("0", "test-recorder").build()).build());
    // The multiplexer keeps its target, which no longer names the deleted recorder.
    final PbStore target = client.success("ANYNODEFE_GET_ANYNODE_CONFIG_WORKING_COPY", PbStore.getEmptyInstance()).getStore("workingCopy").get()
        .getStore("objects").get().getStore("test-multiplexer").get().getStore("config").get().getStore("targets").get().getStore("0").get();
    // The entry survives but its recStackName is gone, read as an empty optional.
    assertEquals(PbOptional.empty(), target.getValue("recStackName"), target.toString());
    client.success("ANYNODEFE_COMMIT_ANYNODE_CONFIG_WORKING_COPY", PbStore.Builder.newInstance().setValueInt("revision", revision + 2).build());
    client.success("ANYNODEFE_RELEASE_EXCLUSIVE_ANYNODE_CONFIG_ACCESS", PbStore.getEmptyInstance());
  }

  @Test
  void aRemovedSchedulerIsClearedFromTheRegistrationsThatNameIt() throws Exception {
    // REST only: the object endpoints take the id in the query and the object as JSON.
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    // A bare scheduler object, then a registration whose csSchedulerName points at it.
    assertEquals(200, send(rest, "PUT", "/api/objects/set?version=0&id=test-scheduler", "{\"sort\":\"CS_SCHEDULER\"}").statusCode());
    assertEquals(200, send(rest, "PUT", "/api/objects/set?version=0&id=test-scheduled-registration",
        "{\"sort\":\"SIPUA_REGISTRATION\",\"config\":{\"csSchedulerName\":\"test-scheduler\"}}").statusCode());
    // remove sends no body, so the four-argument send uses an empty publisher.
    assertEquals(200, send(rest, "DELETE", "/api/objects/remove?version=0&id=test-scheduler", null).statusCode());
    // The registration stays, without the name of the removed scheduler.
    final String registration = send(rest, "GET", "/api/objects/get?version=0&id=test-scheduled-registration", null).body();
    // The trailing quote in "test-scheduler\"" matches only a JSON string ending in that name,
    // such as the old csSchedulerName value.
    assertTrue(registration.contains("\"sort\":\"SIPUA_REGISTRATION\"") && !registration.contains("test-scheduler\""), registration);
    assertEquals(200, send(rest, "/api/anynodeConfig/commit?version=0", "{}").statusCode());
  }

  @Test
  void restRequestsWithABadIndexOrModeAreAnsweredAndRewriteRulesReadBackAsWritten() throws Exception {
    // One client per test keeps this test's access token apart from the other tests.
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    // A system node from a profile gives the node id used by every later request here.
    final String node = JsonArray.parse(send(rest, "/api/nodes/addSystem?version=3&profile=A7D45C2D-EB6D-4F4C-9F4F-C0B9C4CD3A19", "{}").body())
        .getObject(0).get().getString("id").get();
    // An index or mode the object does not have is refused, and each request ends.
    assertEquals(200, send(rest, "/api/nodes/incomingManipulations/add?version=0&node=" + node,
        "[{\"displayName\":\"m1\",\"manipulationType\":\"prefixAndSuffix\",\"prefix\":\"0\"}]").statusCode());
    // An out-of-range index on incoming manipulations is pinned to 500, while the same case on the
    // whitelist below is pinned to 400.
    assertEquals(500, send(rest, "DELETE", "/api/nodes/incomingManipulations/remove?version=0&index=9&node=" + node, null).statusCode());
    assertEquals(200, send(rest, "/api/nodes/networkPeerWhitelist/add?version=0&node=" + node, "[{\"host\":\"10.0.0.1\"}]").statusCode());
    assertEquals(400, send(rest, "DELETE", "/api/nodes/networkPeerWhitelist/remove?version=0&index=9&node=" + node, null).statusCode());
    assertEquals(200, send(rest, "/api/routingDomains/add?version=1", "{\"displayName\":\"answer domain\",\"sourceNodes\":[\"" + node + "\"]}").statusCode());
    // %% survives String.format as %, so format(domain, "add") gives
    // "/api/routingDomains/routes/add?version=0&routingDomain=answer%20domain", the domain chosen
    // by its display name.
    final String domain = "/api/routingDomains/routes/%s?version=0&routingDomain=answer%%20domain";
    // A route that rejects as busy, with empty filters, gives the domain one route to index
    // against.
    assertEquals(200, send(rest, String.format(domain, "add"),
        "{\"displayName\":\"r\",\"filters\":{},\"establishment\":{\"type\":\"REJECT\",\"rejectStatus\":\"USER_BUSY\"}}").statusCode());
    // An unknown mode and a negative index are each answered with 400.
    assertEquals(400, send(rest, "GET", String.format(domain, "get") + "&mode=bogus", null).statusCode());
    assertEquals(400, send(rest, "DELETE", String.format(domain, "remove") + "&index=-1", null).statusCode());

    // A non-greedy pattern segment and a branch rule with its branch table only are read back as
    // written, and a read-then-write keeps them.
    assertEquals(200, send(rest, "/api/dialStringRewriting/add?version=0", "{\"displayName\":\"rules test\"}").statusCode());
    // Rule set addressed by display name, "rules%20test" after formatting.
    final String rules = "/api/dialStringRewriting/rules/%s?version=0&dialStringRewriting=rules%%20test";
    // Rule "g" is index 0: a structural pattern of one text segment with greedyMatch false.
    assertEquals(200, send(rest, String.format(rules, "add"), "{\"rewriteType\":\"matchAndModify\",\"matchType\":\"structuralPattern\","
        + "\"structuralPattern\":[{\"type\":\"text\",\"text\":\"0\",\"greedyMatch\":false}],\"displayName\":\"g\"}").statusCode());
    // Rule "b" is index 1: a branch rule that carries only its branchRewrites table.
    assertEquals(200, send(rest, String.format(rules, "add"), "{\"rewriteType\":\"matchAndBranch\",\"matchType\":\"anything\",\"displayName\":\"b\","
        + "\"branchRewrites\":[{\"rewriteType\":\"matchAndModify\",\"matchType\":\"anything\",\"displayName\":\"inner\"}]}").statusCode());
    // The JSON read is written back unchanged with set, so any field lost on the way out would be
    // lost on the way in.
    final String read = send(rest, "GET", String.format(rules, "get"), null).body();
    assertEquals(200, send(rest, "PUT", String.format(rules, "set"), read).statusCode());
    final JsonArray again = JsonArray.parse(send(rest, "GET", String.format(rules, "get"), null).body());
    // orElse(null) makes a missing greedyMatch fail as null, not pass as a default false.
    assertEquals(false, again.getObject(0).get().getArray("structuralPattern").get().getObject(0).get().getBool("greedyMatch").orElse(null));
    assertEquals("inner", again.getObject(1).get().getArray("branchRewrites").get().getObject(0).get().getString("displayName").orElse(null));
    assertEquals(200, send(rest, "/api/anynodeConfig/commit?version=0", "{}").statusCode());
  }

  @Test
  void aDialStringRewriteRuleIsRemovedByItsNameOverRest() throws Exception {
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    // Two rules named "first" and "second" are added to one rule set, in that order.
    assertEquals(200, send(rest, "/api/dialStringRewriting/add?version=0", "{\"displayName\":\"named rules\"}").statusCode());
    final String rules = "/api/dialStringRewriting/rules/%s?version=0&dialStringRewriting=named%%20rules";
    for (final String name : new String[] {"first", "second"}) {
      assertEquals(200, send(rest, String.format(rules, "add"),
          "{\"rewriteType\":\"matchAndModify\",\"matchType\":\"anything\",\"displayName\":\"" + name + "\"}").statusCode());
    }
    // TelephonyRewritesWebService.getTelRewrite finds the rule by its display name.
    final HttpResponse<String> removed = send(rest, "DELETE", String.format(rules, "remove") + "&rule=first", null);
    assertEquals(200, removed.statusCode(), removed.body());
    final String left = send(rest, "GET", String.format(rules, "get"), null).body();
    // Quoted names keep the check to whole JSON strings; "second" must stay after "first" is
    // removed.
    assertTrue(!left.contains("\"first\"") && left.contains("\"second\""), left);
    assertEquals(200, send(rest, "/api/anynodeConfig/commit?version=0", "{}").statusCode());
  }

  @Test
  void anEasyFoneNodeRewritesIncomingNationalNumbersWithTheGermanCountryCode() throws Exception {
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    // addProvider answers an array of created nodes; the first one's id is kept.
    final String node = JsonArray.parse(send(rest, "/api/nodes/addProvider?version=2&profile=43963faa-8169-4401-8e1b-4c90848a0380",
        "{\"addressOfRecord\":\"4930123\",\"assertedUri\":\"4930123\",\"credentials\":{\"userName\":\"u\",\"password\":\"p\"}}").body())
        .getObject(0).get().getString("id").get();
    // The second incoming manipulation of the new node is the one checked.
    final JsonObject national = JsonArray.parse(send(rest, "GET", "/api/nodes/incomingManipulations/get?version=0&node=" + node, null).body())
        .getObject(1).get();
    // A dial string starting with "0" gets "+49" added as prefix; the object dump is the failure
    // message.
    assertEquals("0", national.getString("prefix").orElse(null));
    assertEquals("+49", national.getString("addPrefix").orElse(null), national.toString());
    assertEquals(200, send(rest, "/api/anynodeConfig/commit?version=0", "{}").statusCode());
  }

  @Test
  void theTeamsProxySbcMediaNegotiationHasIceLiteWithoutRelaxed() throws Exception {
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    // Only the status is checked; the created objects are then found in the working copy over RPC.
    assertEquals(200, send(rest, "/api/nodes/addSystem?version=3&profile=D91C7F0A-9521-45C5-914D-850CAF6901B0", "{}").statusCode());
    final PbStore objects = new AdminClient().success("ANYNODEFE_GET_ANYNODE_CONFIG_WORKING_COPY", PbStore.getEmptyInstance())
        .getStore("workingCopy").get().getStore("objects").get();
    int found = 0;
    // Every object store is scanned; a missing comment reads as "" so it never matches.
    for (final PbStore object : objects.stores()) {
      if (object.getValue("sort").equals(PbOptional.of("MNS_STACK")) && object.getValue("comment").orElse("").contains("Proxy SBC")) {
        // The flag string is compared whole, so an added or missing flag fails.
        assertEquals(PbOptional.of("ICE_FLAG_LITE|ICE_FLAG_EARLY|ICE_FLAG_STUN_LYNC"), object.getStore("config").get()
            .getStore("networkOptions").get().getStore("iceOptions").get().getValue("flags"));
        found++;
      }
    }
    // Exactly one matching media negotiation object must exist, so duplicates also fail.
    assertEquals(1, found);
    assertEquals(200, send(rest, "/api/anynodeConfig/commit?version=0", "{}").statusCode());
  }

  @Test
  void aUserPresetFileKeepsRegionTablesHostsDescriptionsAndTargets() throws Exception {
    final AdminClient client = new AdminClient();
    // A user's presets, saved from a provider profile with per-region rewrite tables, hosts and
    // descriptions and from a system profile with per-region load balancing targets.
    final File presets = new File(ApplicationUtils.getConfigurationDirectory(), "presets");
    presets.mkdirs();
    final TelephonyStackPreset[] saved = {SipProviderSpeedcomAgPreset.getInstance(), SipSystemZoomContactCenterPreset.getInstance()};
    for (final TelephonyStackPreset preset : saved) {
      // Each preset is serialized in textual encoding to "<name>.preset".
      preset.store(PbStoreOptions.SERIALIZATION_INSTANCE).encodeToFile(new File(presets, preset.getName() + ".preset"), PbStore.EncodingType.TEXTUAL_ENCODING);
    }
    try {
      // The backend's preset table is fetched over RPC and restored from its
      // telephonyStackPresetTable store.
      final TelephonyStackPresetTable read = TelephonyStackPresetTable.restore(client.success("ANYNODEFE_COMMON_GET_TELEPHONY_STACK_PRESET_TABLE",
          PbStore.getEmptyInstance()).getStore("telephonyStackPresetTable").get());
      for (final TelephonyStackPreset preset : saved) {
        // Each saved preset must come back by name with equal pages; get throws if the name is
        // missing.
        assertEquals(preset.getPages(), read.get(preset.getName()).get().getPages());
      }
    } finally {
      // The finally block deletes the files even when an assertion fails, so later runs and tests
      // do not see them.
      for (final TelephonyStackPreset preset : saved) {
        new File(presets, preset.getName() + ".preset").delete();
      }
    }
  }

  @Test
  void theSbaMediaNegotiationNetworkControllerOfATeamsNodeIsReadFromTheSbaChain() throws Exception {
    final AdminClient client = new AdminClient();
    final int revision = client.success("ANYNODEFE_GET_ANYNODE_CONFIG_WORKING_COPY", PbStore.getEmptyInstance()).getValueInt("revision").get();
    client.success("ANYNODEFE_TAKE_OVER_EXCLUSIVE_ANYNODE_CONFIG_ACCESS", PbStore.getEmptyInstance());
    // A Teams node whose connectivity names an SBA SIP node: its user agent, media negotiation and network controller.
    final PbStore negotiation = PbStore.Builder.newInstance().setValue("sort", "MNS_STACK").setStore("config", PbStore.Builder.newInstance()
        .setStore("networkOptions", PbStore.Builder.newInstance().setValue("networkControllerName", "test-sba-nc").build()).build()).build();
    // One modify builds the whole chain, each object naming the next: node, tenant, connectivity,
    // SIP node, user agent, media negotiation, controller.
    client.success("ANYNODEFE_MODIFY_ANYNODE_CONFIG_WORKING_COPY", PbStore.Builder.newInstance().setValueInt("revision", revision)
        .setStore("modifiedObjects", PbStore.Builder.newInstance()
            .setStore("test-teams-node", object("TEL_STACK", "identifier", "8B2C3D4E5F60718293A4B5C6D7E8F902", "backendStackName", "test-tenant"))
            .setStore("test-tenant", object("MS_TEAMS_TENANT", "connectivityName", "test-connectivity"))
            .setStore("test-connectivity", object("MS_TEAMS_CONNECTIVITY", "sbaSipNodeName", "test-sba"))
            .setStore("test-sba", object("TELSIP_STACK", "baseSipUserAgentStackName", "test-sba-ua"))
            .setStore("test-sba-ua", object("SIPUA_STACK", "mediaMnsStackName", "test-sba-mn"))
            .setStore("test-sba-mn", negotiation).setStore("test-sba-nc", object("IN_STACK")).build())
        .setStore("deletedObjects", PbStore.getEmptyInstance()).build());
    // Commit at r + 1 and release, so the REST read sees the committed objects.
    client.success("ANYNODEFE_COMMIT_ANYNODE_CONFIG_WORKING_COPY", PbStore.Builder.newInstance().setValueInt("revision", revision + 1).build());
    client.success("ANYNODEFE_RELEASE_EXCLUSIVE_ANYNODE_CONFIG_ACCESS", PbStore.getEmptyInstance());

    // A plain client with no cookie store; the request only reads.
    final HttpResponse<String> controller = send(HttpClient.newHttpClient(), "GET",
        "/api/nodes/subTreeObject/get?version=0&node=test-teams-node&objectType=msTeamsSbaMediaNegotiationNetworkController", null);
    assertEquals(200, controller.statusCode(), controller.body());
    // The subtree read follows the chain from the node and answers the controller object; its id
    // must be the name given at the end.
    assertEquals("test-sba-nc", JsonObject.parse(controller.body()).getString("id").orElse(null));
  }

  /**
   * Builds {sort, config} from name/value pairs: object("MS_TEAMS_CONNECTIVITY", "sbaSipNodeName",
   * "test-sba") gives config {sbaSipNodeName: test-sba}, and object("IN_STACK") gives an empty
   * config. An odd count of strings throws ArrayIndexOutOfBoundsException at config[i + 1].
   */
  private static PbStore object(final String sort, final String... config) {
    final PbStore.Builder values = PbStore.Builder.newInstance();
    for (int i = 0; i < config.length; i += 2) {
      values.setValue(config[i], config[i + 1]);
    }
    return PbStore.Builder.newInstance().setValue("sort", sort).setStore("config", values.build()).build();
  }

  /**
   * Sends any method with basic authorization and a JSON content type; a null body becomes an
   * empty publisher, needed for GET and DELETE. Each request has a 30 second timeout, so a request
   * that never ends fails the test.
   */
  private static HttpResponse<String> send(final HttpClient rest, final String method, final String path, final String json) throws Exception {
    return rest.send(RunningProgram.request(path).header("Authorization", AdminClient.basicAuthorization()).header("Content-Type", "application/json")
        .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)).timeout(Duration.ofSeconds(30)).build(),
        HttpResponse.BodyHandlers.ofString());
  }

  /**
   * Same headers and timeout, but always POST with the given JSON body, which must not be null.
   */
  private static HttpResponse<String> send(final HttpClient rest, final String path, final String json) throws Exception {
    return rest.send(RunningProgram.request(path).header("Authorization", AdminClient.basicAuthorization())
        .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).timeout(Duration.ofSeconds(30)).build(),
        HttpResponse.BodyHandlers.ofString());
  }

  @Test
  void dialStringRewriteSurvivesTheRestJsonRoundTrip() throws Exception {
    // A "modify" rewrite as the configuration holds it: plain match on the trunk prefix, callee
    // numbers only, no further rules after it, the leading 0 replaced by +49.
    final TelRewrite rewrite = TelRewrite.Builder.newInstance()
        .setComment("national to E.164")
        .setType(TelRewriteType.SEGMENTS)
        .setFlags(TelRewriteFlag.DONE)
        .setAddressContexts(TelRewriteAddressContexts.ANY_CALLEE)
        .setMatch(TelMatch.Builder.newInstance().setPlain(TelMatchPlain.Builder.newInstance().setPrefix("0").build()).build())
        .setSegments(TelRewriteSegmentList.copyOf(List.of(
            TelRewriteSegment.Builder.newInstance().setPrefix("+49").setCapture(0).setCaptureDelLeading(1).build())))
        .build();
    // Going through toJson().toString() and parsing again checks the text a REST client would see,
    // not the in-memory object.
    final JsonObject json = JsonObject.parse(TelRewriteRest.fromTelRewrite(rewrite).toJson().toString());
    // Each field maps from the configuration form: SEGMENTS to matchAndModify, plain match to
    // prefixSuffix, DONE to skipFurtherRules, callee context to applyToDestinationDialString.
    assertEquals("matchAndModify", json.getString("rewriteType").orElse(null));
    assertEquals("prefixSuffix", json.getString("matchType").orElse(null));
    assertEquals(true, json.getBool("skipFurtherRules").orElse(null));
    assertEquals(false, json.getBool("skipRulesBelow").orElse(null));
    assertEquals(true, json.getBool("applyToDestinationDialString").orElse(null));
    // Rebuilding from JSON must give a rewrite equal to the original; get throws if the build
    // yields nothing.
    assertEquals(rewrite, TelRewriteRest.fromJson(json).buildRewrite().get());
  }

  @Test
  void requestRouterOnANodeWithoutNetworkControllerGetsANewOne() throws Exception {
    // A node with no SIP transport, so no network controller to copy; the page names a controller
    // that does not exist, and the wizard creates one instead.
    final AdminClient client = new AdminClient();
    final int revision = client.success("ANYNODEFE_GET_ANYNODE_CONFIG_WORKING_COPY", PbStore.getEmptyInstance()).getValueInt("revision").get();
    client.success("ANYNODEFE_TAKE_OVER_EXCLUSIVE_ANYNODE_CONFIG_ACCESS", PbStore.getEmptyInstance());
    // A node with only an identifier, so it has no transport to take a network controller from.
    final PbStore node = PbStore.Builder.newInstance().setValue("sort", "TEL_STACK").setValue("comment", "bare node")
        .setStore("config", PbStore.Builder.newInstance().setValue("identifier", "3C4D5E6F708192A3B4C5D6E7F8091A2B").build()).build();
    client.success("ANYNODEFE_MODIFY_ANYNODE_CONFIG_WORKING_COPY", PbStore.Builder.newInstance().setValueInt("revision", revision)
        .setStore("modifiedObjects", PbStore.Builder.newInstance().setStore("test-bare-node", node).build())
        .setStore("deletedObjects", PbStore.getEmptyInstance()).build());
    client.success("ANYNODEFE_COMMIT_ANYNODE_CONFIG_WORKING_COPY", PbStore.Builder.newInstance().setValueInt("revision", revision + 1).build());
    client.success("ANYNODEFE_RELEASE_EXCLUSIVE_ANYNODE_CONFIG_ACCESS", PbStore.getEmptyInstance());

    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    // The page asks for an existing controller by an id no object has, with
    // createNewNetworkController false; the call must still answer 200.
    final HttpResponse<String> added = send(rest, "/api/requestRouters/add?version=0", "{\"useLocalNode\":true,\"localNodeId\":\"test-bare-node\","
        + "\"networkControllerOptions\":{\"createNewNetworkController\":false,\"existingNetworkControllerId\":\"no-such-controller\"}}");
    assertEquals(200, added.statusCode(), added.body());
    assertEquals(200, send(rest, "/api/anynodeConfig/commit?version=0", "{}").statusCode());
  }

  @Test
  void sipPhoneRegistrarTakesTheNetworkControllerNameItIsGiven() throws Exception {
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    // The display name given for the new controller must show in the controller list after the
    // commit.
    assertEquals(200, send(rest, "/api/nodes/addSipPhoneRegistrar?version=0", "{\"networkControllerDisplayName\":\"desk phones\"}").statusCode());
    assertEquals(200, send(rest, "/api/anynodeConfig/commit?version=0", "{}").statusCode());
    final String controllers = send(rest, "GET", "/api/networkControllers/get?version=0", null).body();
    assertTrue(controllers.contains("\"displayName\":\"desk phones\""), controllers);
  }

  @Test
  void sipPhoneRegistrarTakesTheNetworkControllerIpVersionItIsGiven() throws Exception {
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    assertEquals(200, send(rest, "/api/nodes/addSipPhoneRegistrar?version=0",
        "{\"networkControllerDisplayName\":\"v6 phones\",\"networkControllerIpVersion\":\"IN_ADDRESS_VERSION_6\"}").statusCode());
    assertEquals(200, send(rest, "/api/anynodeConfig/commit?version=0", "{}").statusCode());
    // The controller is found in the committed configuration by its comment, which holds the given
    // display name; findFirst().get() throws if none matches.
    final PbStore controller = RunningProgram.backend().backendsService().localBackend().anynodeCsConfigurationService().value().get().get()
        .getData().store(false, false, false, CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.XZWO).getStore("objects").get()
        .stores().stream().filter(o -> PbOptional.of("v6 phones").equals(o.getValue("comment"))).findFirst().get();
    // The address version sits one config level deeper than usual, under config, config.
    assertEquals(PbOptional.of("IN_ADDRESS_VERSION_6"), controller.getStore("config").get().getStore("config").get().getValue("addressVersion"));
  }

  @Test
  void aRoutingForwardProfileShowsItsTranscodingOptions() throws Exception {
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    // Adding with media mode TRANSCODING answers the created profile as JSON.
    final HttpResponse<String> added = send(rest, "/api/routingForwardProfiles/add?version=0", "{\"displayName\":\"transcoding\",\"mediaMode\":\"TRANSCODING\"}");
    assertEquals(200, added.statusCode(), added.body());
    // The transcoding options the media forwarder names are in the configuration, so they are embedded.
    assertTrue(JsonObject.parse(added.body()).getObject("telephonyForwardingStack").get().getObject("mediaNegotiationForwarder").get()
        .getObject("mediaTranscodingOptions").isPresent(), added.body());
    assertEquals(200, send(rest, "/api/anynodeConfig/commit?version=0", "{}").statusCode());
  }

  @Test
  void aTransportConnectionShowsBothItsUserReferenceAndItsCredentials() throws Exception {
    final HttpClient rest = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    // The display name goes in the query, "both%20auth"; credentials carry both a directory user
    // reference and a user name with password.
    assertEquals(200, send(rest, "/api/transportConnections/addStandard?version=0&displayName=both%20auth",
        "{\"credentials\":{\"userId\":\"alice-ref\",\"directoryName\":\"test-directory\",\"username\":\"alice\",\"password\":\"secret\"}}").statusCode());
    // The authentication policy is read by the connection's display name and must show both userId
    // and username.
    final String policy = send(rest, "GET", "/api/transportConnections/authentication/get?version=0&transportConnection=both%20auth", null).body();
    assertTrue(policy.contains("\"userId\":\"alice-ref\"") && policy.contains("\"username\":\"alice\""), policy);
    assertEquals(200, send(rest, "/api/anynodeConfig/commit?version=0", "{}").statusCode());
  }

  @Test
  void aDisabledProtectedNodeIsSavedProtected() throws Exception {
    final AdminClient client = new AdminClient();
    final int revision = client.success("ANYNODEFE_GET_ANYNODE_CONFIG_WORKING_COPY", PbStore.getEmptyInstance()).getValueInt("revision").get();
    client.success("ANYNODEFE_TAKE_OVER_EXCLUSIVE_ANYNODE_CONFIG_ACCESS", PbStore.getEmptyInstance());
    // A disabled node is stored wrapped, with its protected flag beside the wrapper.
    final PbStore node = PbStore.Builder.newInstance().setValue("sort", "CS_WRAPPED").setValueBool("protected", true)
        .setStore("config", PbStore.Builder.newInstance().setValue("mode", "CS_WRAPPED_MODE_DISABLED").setValue("sort", "TEL_STACK")
            .setStore("config", PbStore.Builder.newInstance().setValue("identifier", "5D6E7F8091A2B3C4D5E6F708192A3B4C").build()).build()).build();
    client.success("ANYNODEFE_MODIFY_ANYNODE_CONFIG_WORKING_COPY", PbStore.Builder.newInstance().setValueInt("revision", revision)
        .setStore("modifiedObjects", PbStore.Builder.newInstance().setStore("test-protected-node", node).build())
        .setStore("deletedObjects", PbStore.getEmptyInstance()).build());
    client.success("ANYNODEFE_COMMIT_ANYNODE_CONFIG_WORKING_COPY", PbStore.Builder.newInstance().setValueInt("revision", revision + 1).build());
    client.success("ANYNODEFE_RELEASE_EXCLUSIVE_ANYNODE_CONFIG_ACCESS", PbStore.getEmptyInstance());

    final PbStore objects = RunningProgram.backend().backendsService().localBackend().anynodeCsConfigurationService().value().get().get()
        .getData().store(false, false, false, CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.XZWO).getStore("objects").get();
    // The committed object keeps protected true at the wrapper level.
    assertEquals(PbOptional.of(true), objects.getStore("test-protected-node").get().getValueBool("protected"));
  }
}
