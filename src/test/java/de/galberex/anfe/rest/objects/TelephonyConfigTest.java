package de.galberex.anfe.rest.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.backend.AdminClient;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelRewriteRest;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcProtocolPacket;
import de.galberex.rpc.RpcProtocolRequestErrorResponse;
import de.galberex.stand_in.RunningProgram;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchPlain;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegment;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegmentList;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

/** Job 5: read and write the telephony configuration (the core daemon is not here). */
class TelephonyConfigTest {

  @Test
  void configurationServicesAnswerThatTheCoreConfigurationIsUnavailable() throws Exception {
    // AnynodeConfigWorkingCopyRpcService: the local backend's working copy has no data.
    final AdminClient client = new AdminClient();
    final RpcProtocolPacket workingCopy = client.call("ANYNODEFE_GET_ANYNODE_CONFIG_WORKING_COPY", PbStore.getEmptyInstance());
    assertInstanceOf(RpcProtocolRequestErrorResponse.class, workingCopy);
    assertEquals("Getting the anynode configuration failed.",
        ((RpcProtocolRequestErrorResponse) workingCopy).getPayload().getValue("reason").orElse(null));

    // The REST services read the same working copy and answer with a
    // server error that names it.
    for (final String path : new String[] {"/api/transportConnections/get?version=0&id=x", "/api/nodes/get?version=0&node=x",
        "/api/routingDomains/get?version=0&routingDomain=x", "/api/dialStringRewriting/get?version=0&id=x"}) {
      final HttpResponse<String> response = client.send(RunningProgram.request(path).GET());
      assertEquals(500, response.statusCode(), path);
      assertEquals("Could not get anynode configuration.", response.body(), path);
    }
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
    final JsonObject json = JsonObject.parse(TelRewriteRest.fromTelRewrite(rewrite).toJson().toString());
    assertEquals("matchAndModify", json.getString("rewriteType").orElse(null));
    assertEquals("prefixSuffix", json.getString("matchType").orElse(null));
    assertEquals(true, json.getBool("skipFurtherRules").orElse(null));
    assertEquals(false, json.getBool("skipRulesBelow").orElse(null));
    assertEquals(true, json.getBool("applyToDestinationDialString").orElse(null));
    assertEquals(rewrite, TelRewriteRest.fromJson(json).buildRewrite().get());
  }
}
