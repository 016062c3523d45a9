/*
 * Exercises the licence path of the running program through three ways in: an upload slot filled
 * over HTTP and parsed, an add request over RPC, and a licence record committed through the
 * configuration working copy. In each case the licence side refuses, and the test checks that no
 * licence ends up in the configuration or in the REST list. Another test posts a licence file
 * without an identifier straight to the REST import. postFile builds the multipart request with
 * Basic auth, and payload unwraps a success answer.
 */
package de.galberex.anfe.licenses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.backend.AdminClient;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreEntry;
import de.galberex.rpc.RpcProtocolPacket;
import de.galberex.rpc.RpcProtocolRequestErrorResponse;
import de.galberex.rpc.RpcProtocolSuccessResponse;
import de.galberex.stand_in.RunningProgram;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

/** Job 12: licence upload and licence list; the licence side (the core daemon's stand-in) always refuses. */
class AdmLicencesTest {

  /**
   * Used as the payload for calls that take no arguments and as the empty deletedObjects set.
   */
  private static final PbStore EMPTY = PbStore.Builder.newInstance().build();

  @Test
  void uploadedLicenceIsParsedButRefusedAndNoLicenceListIsShown() throws Exception {
    final AdminClient client = new AdminClient();
    // LicenseUploadRpcService: an upload slot, the file posted to it, the licence parsed from it.
    final int id = payload(client.call("ANYNODEFE_START_LICENSE_UPLOAD", EMPTY)).getValueInt("identifier").get();
    final HttpResponse<String> upload =
        postFile("/app/licenseUpload?fileIdentifier=" + id, "identifier=ADM-LICENCE\ncomment=adm\n");
    assertEquals(200, upload.statusCode(), upload.body());
    final PbStore byId = PbStore.Builder.newInstance().setValueInt("identifier", id).build();
    PbOptional<PbStore> licence = PbOptional.empty();
    // Polls every 50 ms for up to 20 seconds; if the licence never arrives, the loop ends with
    // licence empty and get() below fails.
    for (final long end = System.nanoTime() + 20_000_000_000L; !licence.isPresent() && System.nanoTime() < end; Thread.sleep(50)) {
      licence = payload(client.call("ANYNODEFE_GET_LICENSE_UPLOAD_DATA", byId)).getStore("license");
    }
    assertEquals("ADM-LICENCE", licence.get().getValue("identifier").get());

    // LicensesRpcService: adding it reaches the licence side, which refuses; the refusal is the answer.
    final RpcProtocolPacket add =
        client.call("ANYNODEFE_ADD_LICENSE", PbStore.Builder.newInstance().setStore("license", licence.get()).build());
    // The cast requires the add to have been answered with an error; reason carries the refusal
    // text.
    assertEquals("Adding license failed.", ((RpcProtocolRequestErrorResponse) add).getPayload().getValue("reason").get());

    // The core daemon's configuration took no licence record, and LicenseWebService lists none.
    final PbStore objects = RunningProgram.backend().backendsService().localBackend().anynodeCsConfigurationService().value().get().get()
        .getData().store(false, false, false, CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.XZWO).getStore("objects").get();
    for (final PbStoreEntry object : objects) {
      // The entry's address is the failure message, naming the offending object.
      assertNotEquals(PbOptional.of("LIC_LICENCE"), object.getStore().get().getValue("sort"), object.getAddress().toString());
    }
    // The REST list is checked as text: the identifier must not appear anywhere in the body.
    final HttpResponse<String> list = RunningProgram.send(RunningProgram.request("/api/licenses/get?version=0")
        .header("Authorization", AdminClient.basicAuthorization()).GET());
    assertEquals(200, list.statusCode());
    assertFalse(list.body().contains("ADM-LICENCE"), list.body());
  }

  @Test
  void licenceSetThroughTheWorkingCopyIsRefused() throws Exception {
    // AnynodeConfigWorkingCopyRpcService: one licence record in the working copy (the program
    // stores it wrapped); the commit reaches the licence side, which refuses.
    final AdminClient client = new AdminClient();
    // Exclusive access is taken before the working copy is modified and released at the end, even
    // after the refused commit.
    client.success("ANYNODEFE_TAKE_OVER_EXCLUSIVE_ANYNODE_CONFIG_ACCESS", EMPTY);
    // After one modification the expected revision is one higher: if revision is 5, modify passes
    // 5, and commit and revert pass 6.
    final int revision = client.success("ANYNODEFE_GET_ANYNODE_CONFIG_WORKING_COPY", EMPTY).getValueInt("revision").get();
    final PbStore licence = PbStore.Builder.newInstance().setValue("sort", "LIC_LICENCE")
        .setStore("config", PbStore.Builder.newInstance().setValue("identifier", "WORKING-COPY-LICENCE").build()).build();
    client.success("ANYNODEFE_MODIFY_ANYNODE_CONFIG_WORKING_COPY", PbStore.Builder.newInstance().setValueInt("revision", revision)
        .setStore("modifiedObjects", PbStore.Builder.newInstance().setStore("test-licence", licence).build()).setStore("deletedObjects", EMPTY).build());
    final PbStore next = PbStore.Builder.newInstance().setValueInt("revision", revision + 1).build();
    // The commit must fail as a whole; the revert then drops the pending licence from the working
    // copy before access is released.
    final RpcProtocolPacket commit = client.call("ANYNODEFE_COMMIT_ANYNODE_CONFIG_WORKING_COPY", next);
    assertTrue(commit instanceof RpcProtocolRequestErrorResponse, commit.store().toString());
    client.success("ANYNODEFE_REVERT_ANYNODE_CONFIG_WORKING_COPY", next);
    client.success("ANYNODEFE_RELEASE_EXCLUSIVE_ANYNODE_CONFIG_ACCESS", EMPTY);
    final HttpResponse<String> list = RunningProgram.send(RunningProgram.request("/api/licenses/get?version=0")
        .header("Authorization", AdminClient.basicAuthorization()).GET());
    assertEquals(200, list.statusCode());
    assertFalse(list.body().contains("WORKING-COPY-LICENCE"), list.body());
  }

  /**
   * The REST import endpoint is called directly, without an upload slot; the 400 answer ends with
   * the parser's message.
   */
  @Test
  void malformedLicenceFileIsRejectedByTheParser() throws Exception {
    // LicLicenceOptions.restore needs an identifier: the import ends before any licence side is asked.
    final HttpResponse<String> response =
        postFile("/api/licenses/importFile?version=0", "comment=no identifier\nvalidUntil=2099-01-01\n");
    assertEquals(400, response.statusCode());
    assertTrue(response.body().endsWith("Missing: identifier"), response.body());
  }

  private static HttpResponse<String> postFile(final String path, final String content) throws Exception {
    // Same multipart shape as the upload tests, with boundary adm and file name adm.lic; ofString
    // sends the text as UTF-8.
    final String body = "--adm\r\nContent-Disposition: form-data; name=\"file\"; filename=\"adm.lic\"\r\n"
        + "Content-Type: application/octet-stream\r\n\r\n" + content + "\r\n--adm--\r\n";
    return RunningProgram.send(RunningProgram.request(path).header("Authorization", AdminClient.basicAuthorization())
        .header("Content-Type", "multipart/form-data; boundary=adm").POST(HttpRequest.BodyPublishers.ofString(body)));
  }

  /**
   * Throws ClassCastException for an error answer, so callers use it only where success is
   * expected.
   */
  private static PbStore payload(final RpcProtocolPacket packet) {
    return ((RpcProtocolSuccessResponse) packet).getPayload();
  }
}
