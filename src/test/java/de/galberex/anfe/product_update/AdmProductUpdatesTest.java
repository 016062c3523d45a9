/*
 * Tests product updates, the community server and the user experience agreement against the
 * running program. community starts a loopback HTTP server on a free port and points the program's
 * community URL setting at it. It records the query string of each request and answers with a
 * fixed JSON body. It runs a callable while the server is up, then restores the previous community
 * setting and stops the server. checkUpdates builds on it, calls the local backend's community
 * request service directly with a fixed map of installed versions, and polls until the request
 * ends. A further test follows a system update over the administration daemon's command channel
 * through its events.
 */
package de.galberex.anfe.product_update;

import de.galberex.stand_in.RunningProgram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import de.galberex.anfe.admn.system_update.FeAdmnSystemUpdateRpcChannelExitValueEventData;
import de.galberex.anfe.application.ApplicationUtils;
import de.galberex.anfe.backend.AdminClient;
import de.galberex.anfe.community.CheckProductUpdatesResult;
import de.galberex.anfe.community.CommunityFileDownloadCryVerifier;
import de.galberex.anfe.community.CommunityRequestServiceErrorCode;
import de.galberex.anfe.community.CommunityRequestServiceErrorCodeException;
import de.galberex.anfe.community.CommunityUrlOptions;
import de.galberex.anfe.community.ProductUpdateRecord;
import de.galberex.anfe.community.ProductUpdateRecordSubProduct;
import de.galberex.anfe.community.ProductUpdateRecordSubProductToVersionMap;
import de.galberex.anfe.community.ProductUpdateVersion;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe.web_backend.WebBackendOptions;
import de.galberex.base.refcount.References;
import de.galberex.originator.SystemOriginator;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStringList;
import de.galberex.rpc.RpcChannelStartRequestData;
import de.galberex.rpc.RpcProtocolPacket;
import de.galberex.rpc.RpcProtocolSuccessResponse;

/**
 * Job 13: available product updates and the community server, here a small HTTP server on the
 * loopback that the program's community URL setting points at; user-experience programme.
 */
class AdmProductUpdatesTest {

  /**
   * An empty store used as the payload of calls that need no arguments and as the fallback when no
   * updates information has arrived yet.
   */
  private static final PbStore EMPTY = PbStore.Builder.newInstance().build();

  // Offered: ANYNODE 4.2.0 and the beta; not newer than installed: ANYNODE 4.1.0; no hash: ANYNODEAD.
  private static final String UPDATES = "{\"updates\":["
      + "{\"subProduct\":\"ANYNODE\",\"version\":\"4.2.0\",\"stage\":\"RELEASE\",\"type\":\"BUG_FIX\",\"status\":\"OK\",\"hash\":\"h1\"},"
      + "{\"subProduct\":\"ANYNODE\",\"version\":\"4.1.0\",\"stage\":\"RELEASE\",\"type\":\"BUG_FIX\",\"status\":\"OK\",\"hash\":\"h2\"},"
      + "{\"subProduct\":\"ANYNODEAD\",\"version\":\"4.5.0\",\"stage\":\"RELEASE\",\"type\":\"BUG_FIX\",\"status\":\"OK\"},"
      + "{\"subProduct\":\"ANYNODE\",\"version\":\"4.3.0\",\"stage\":\"BETA\",\"type\":\"NEW_FEATURE\",\"status\":\"OK\",\"hash\":\"h3\"}]}";

  @Test
  void updatesNeedTheAdministrationAndTheCommunityIsAskedAtItsConfiguredUrl() throws Exception {
    final AdminClient client = new AdminClient();
    // ProductUpdateRpcService: a refresh asks the administration daemon for the installed versions (the
    // stand-in host's 0.0.0), this machine's OS and CPU and its free space, then the community about them.
    final List<String> asked = new CopyOnWriteArrayList<>();
    // The refresh and the polling run inside community, so every request the program makes to the
    // community reaches the local server and is recorded in asked.
    final PbStore offered = community(UPDATES, asked, () -> {
      payload(client.call("ANYNODEFE_REFRESH_AVAILABLE_PRODUCT_UPDATES", EMPTY));
      PbStore updates = EMPTY;
      // Polls every 50 ms for up to 30 s until the updates information has type AVAILABLE. If it
      // never does, updates keeps its last value and the assertion below fails showing it.
      for (final long end = System.nanoTime() + 30_000_000_000L; !"AVAILABLE".equals(updates.getValue("type").orElse(""))
          && System.nanoTime() < end; Thread.sleep(50)) {
        updates = payload(client.call("ANYNODEFE_GET_AVAILABLE_PRODUCT_UPDATES", EMPTY)).getStore("updatesInformation").orElse(EMPTY);
      }
      return updates;
    });
    // Only the first request is checked: it must carry the installed version reported by the
    // administration daemon, plus the OS and the architecture.
    assertTrue(asked.get(0).contains("version=0.0.0") && asked.get(0).contains("os=") && asked.get(0).contains("arch="), asked.get(0));
    assertEquals("AVAILABLE", offered.getValue("type").orElse(""), offered.toString());
    assertTrue(offered.getValue("freeSpace").isPresent(), offered.toString());
    assertTrue(offered.toString().contains("4.2.0") && offered.toString().contains("4.3.0"), offered.toString());

    // The community request service, at the URL the community setting gives.
    final List<String> queries = new CopyOnWriteArrayList<>();
    // Runs with the installed versions from checkUpdates: ANYNODEFE 4.0.0, the other sub products
    // 4.1.0.
    final PbFutureResult<CheckProductUpdatesResult, PbException> result = checkUpdates(UPDATES, queries);
    final String query = queries.get(0);
    // The lowest installed version is the one asked about.
    assertTrue(query.contains("product=anynode") && query.contains("version=4.0.0") && query.contains("os=debian"), query);
    // Only records newer than the installed sub product and with a hash are offered; betas apart.
    assertEquals(1, result.get().getReleaseBundles().toArray().length);
    final ProductUpdateRecord[] release = result.get().getReleaseBundles().toArray()[0].getRecords().toArray();
    assertEquals(1, release.length);
    assertEquals("4.2.0", release[0].getVersion().toString());
    assertEquals("4.3.0", result.get().getBetaBundle().getRecords().toArray()[0].getVersion().toString());

    // UserExperienceProgramRpcService: the agreement is taken into the program's stored options.
    final String agreement = "AGREED".equals(payload(client.call("ANYNODEFE_GET_USER_EXPERIENCE_PROGRAM_AGREEMENT", EMPTY))
        .getValue("agreement").orElse("")) ? "DECLINED" : "AGREED";
    payload(client.call("ANYNODEFE_SET_USER_EXPERIENCE_PROGRAM_AGREEMENT",
        PbStore.Builder.newInstance().setValue("agreement", agreement).build()));
    String stored = "";
    // Polls the stored options every 50 ms for up to 20 s until they hold the new agreement;
    // toString("") turns an absent value into an empty string.
    for (final long end = System.nanoTime() + 20_000_000_000L; !stored.equals(agreement) && System.nanoTime() < end; Thread.sleep(50)) {
      stored = RunningProgram.backend().getOptions().getLocalBackend().getUserExperienceProgram().getAgreement()
          .toString("");
    }
    assertEquals(agreement, stored);
  }

  @Test
  void aCharacterSplitAcrossTwoReceivedPartsOfTheAnswerIsDecodedWhole() throws Exception {
    // The title contains a character that takes two bytes in UTF-8, which makes community send the
    // answer in two parts.
    final String answer = "{\"updates\":[{\"subProduct\":\"ANYNODE\",\"version\":\"4.2.0\",\"stage\":\"RELEASE\",\"type\":\"BUG_FIX\","
        + "\"status\":\"OK\",\"hash\":\"h1\",\"titleDe\":\"Fehlerbehebung f\u00fcr Anrufe\"}]}";
    final PbFutureResult<CheckProductUpdatesResult, PbException> result = checkUpdates(answer, new CopyOnWriteArrayList<>());
    // The title must come back whole, so the two bytes received in different parts were joined
    // before decoding.
    assertEquals(PbOptional.of("Fehlerbehebung f\u00fcr Anrufe"),
        result.get().getReleaseBundles().toArray()[0].getRecords().toArray()[0].getTitleDe());
  }

  @Test
  void communityErrorsAndForeignSignaturesAreRejected() throws Exception {
    // The error object in the answer must make get() throw, carrying the error code named in it.
    final PbFutureResult<CheckProductUpdatesResult, PbException> result =
        checkUpdates("{\"error\":{\"type\":\"INVALID_KEY\"}}", new CopyOnWriteArrayList<>());
    assertEquals(CommunityRequestServiceErrorCode.INVALID_KEY,
        assertThrows(CommunityRequestServiceErrorCodeException.class, result::get).getErrorCode());

    // A download whose signature was not made with the product key does not verify.
    final CommunityFileDownloadCryVerifier verifier =
        CommunityFileDownloadCryVerifier.newInstance(Base64.getEncoder().encodeToString(new byte[384]));
    // The verifier is released in finally, also when an assertion fails.
    try {
      final byte[] file = "an update file".getBytes(StandardCharsets.UTF_8);
      verifier.updateBytes(file, file.length);
      // A signature not made with the product key must not verify, so the hash result is false.
      assertFalse(verifier.getHashResult());
    } finally {
      References.cleanup(verifier);
    }
    // Key text that is not valid Base64 must already be rejected when the verifier is built.
    assertThrows(PbException.class, () -> CommunityFileDownloadCryVerifier.newInstance("not base64!"));
  }

  @Test
  void aSystemUpdateRunsThroughTheAdministrationDaemonsCommandChannelToItsEnd() throws Exception {
    final AdminClient client = new AdminClient();
    // FeAdmnSystemUpdateRpcServerChannelServer: the channel's session runs "systemUpdate" on the
    // administration daemon (AnaAdminRexecClient) and relays its output lines and exit value as
    // events. The stand-in installs nothing and says so: exit value 1.
    final String channel = "system-update-" + System.nanoTime();
    client.success("FE_ADMN_SYSTEM_UPDATE_START", RpcChannelStartRequestData.Builder.newInstance(channel).build().store());
    final List<PbStore> events = new ArrayList<>();
    // The predicate collects every event of this channel in arrival order and ends the wait on
    // END_STATE, so the list closes with that event.
    client.awaitEvent("FE_ADMN_SYSTEM_UPDATE_EVENT", event -> {
      if (!channel.equals(event.getValue("identifier").orElse(""))) return false;
      events.add(event);
      return "END_STATE".equals(event.getValue("name").orElse(""));
    });
    final List<String> names = new ArrayList<>();
    final List<String> output = new ArrayList<>();
    for (final PbStore event : events) {
      names.add(event.getValue("name").get());
      // Only OUTPUT_STRS events carry output lines; their payload is a string list, and its lines
      // are kept in order.
      if (names.get(names.size() - 1).equals("OUTPUT_STRS")) {
        output.addAll(List.of(PbStringList.restore(event.getStore("payload").get()).toArray()));
      }
    }
    assertEquals("RELAY_OUTPUT_STATE", names.get(0), names.toString());
    // The exit value must come just before the end state, so the second to last event is the one
    // holding the exit value read below.
    assertEquals(List.of("EXIT_VALUE", "END_STATE"), names.subList(names.size() - 2, names.size()), names.toString());
    // The program names itself as the update's initiator.
    assertEquals("System update asked by " + ApplicationUtils.PRODUCT_NAME + ".", output.get(0), output.toString());
    assertEquals("Nothing was installed.", output.get(output.size() - 1), output.toString());
    // Exit value 1 is expected, since nothing was installed.
    assertEquals(1L, FeAdmnSystemUpdateRpcChannelExitValueEventData.restore(events.get(events.size() - 2).getStore("payload").get())
        .getExitValue());
  }

  /** The local backend's community request service, its URL set to a server answering {@code answer}. */
  private static PbFutureResult<CheckProductUpdatesResult, PbException> checkUpdates(final String answer, final List<String> queries)
      throws Exception {
    return community(answer, queries, () -> {
      // Fixed installed versions: ANYNODEFE at 4.0.0 is the lowest, the other sub products are at
      // 4.1.0.
      final ProductUpdateRecordSubProductToVersionMap installed = ProductUpdateRecordSubProductToVersionMap.copyOf(Map.of(
          ProductUpdateRecordSubProduct.ANYNODE, ProductUpdateVersion.newInstance("4.1.0"),
          ProductUpdateRecordSubProduct.ANYNODEAD, ProductUpdateVersion.newInstance("4.1.0"),
          ProductUpdateRecordSubProduct.ANYNODEFE, ProductUpdateVersion.newInstance("4.0.0"),
          ProductUpdateRecordSubProduct.ANYNODEMON, ProductUpdateVersion.newInstance("4.1.0")));
      // Called directly on the local backend's service, not over RPC, so the OS "debian" and the
      // architecture "x86_64" are chosen by the test.
      final PbFutureResult<CheckProductUpdatesResult, PbException> result = RunningProgram.backend().backendsService().localBackend()
          .communityRequestService().checkProductUpdates(PbOptional.empty(), new TreeSet<>(), installed, "debian", "x86_64");
      // Waits up to 20 s for the request to end. The result is returned even if it has not ended,
      // and the caller's get() then decides what the test sees.
      for (final long end = System.nanoTime() + 20_000_000_000L; !result.isEnd() && System.nanoTime() < end; Thread.sleep(50)) {
        // until the request has ended
      }
      return result;
    });
  }

  /** Runs the action while the program's community URL setting points at a server answering {@code answer}. */
  private static <T> T community(final String answer, final List<String> queries, final Callable<T> action) throws Exception {
    // Port 0 lets the system pick a free port on the loopback; a backlog of 0 leaves the queue
    // length to the system default.
    final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/product/check-updates", exchange -> {
      // Each request's query string is recorded before the answer is sent, so callers can check
      // what the program asked.
      queries.add(exchange.getRequestURI().getQuery());
      final byte[] body = answer.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
      // The full length is announced first, so the two writes below together must deliver exactly
      // body.length bytes.
      exchange.sendResponseHeaders(200, body.length);
      // An answer with a '\u00fc' is sent in two parts split inside that character's two bytes.
      final int split = answer.indexOf('\u00fc') < 0 ? 0 : answer.substring(0, answer.indexOf('\u00fc')).getBytes(StandardCharsets.UTF_8).length + 1;
      exchange.getResponseBody().write(body, 0, split);
      exchange.getResponseBody().flush();
      try {
        // The 500 ms pause makes the client receive the two parts separately instead of in one
        // read.
        Thread.sleep(split == 0 ? 0 : 500);
      } catch (final InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      exchange.getResponseBody().write(body, split, body.length - split);
      exchange.close();
    });
    server.start();
    // Starts the program before its backend is fetched.
    AdminClient.basicAuthorization(); // starts the program
    final WebBackend backend = RunningProgram.backend();
    final WebBackendOptions options = backend.getOptions();
    // Only the community URL is replaced; the original options are kept for the restore below.
    backend.setOptions(options.newBuilder().setCommunity(CommunityUrlOptions.Builder.newInstance()
        .setUrl("http://127.0.0.1:" + server.getAddress().getPort()).build()).build(), SystemOriginator.instance());
    try {
      return action.call();
    } finally {
      // Restores only the community part into the current options, so changes made during the
      // action, such as the agreement, are kept.
      backend.setOptions(backend.getOptions().newBuilder().setCommunity(options.getCommunity()).build(), SystemOriginator.instance());
      server.stop(0);
    }
  }

  private static PbStore payload(final RpcProtocolPacket packet) {
    // Casts without checking: any answer other than a success response throws ClassCastException
    // and fails the test.
    return ((RpcProtocolSuccessResponse) packet).getPayload();
  }
}
