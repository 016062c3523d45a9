/*
 * Tests the tracing of the frontend and of the core and monitor daemons through the running
 * program's REST, RPC, IPCX WebSocket and live trace interfaces. Each switch is checked in three
 * ways: by the options read back, by trace lines that appear in files, and by downloads whose
 * contents are compared. awaitLine polls a file and searches only the bytes written after a given
 * offset. Each test therefore records a file's size before switching, so lines from earlier runs
 * cannot satisfy the check. awaitLiveTraceLine reads binary WebSocket frames into a shared buffer
 * while it keeps asking for the product's options. ipcxCall sends one request packet over /ipcx
 * and returns the text of the answer.
 */
package de.galberex.anfe.tracing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.monitor.MonitorTestUser;
import de.galberex.anfe_ipcx.tracing.AnfeIpcxTracingFunctionNames;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.ipcx.IpcxVersion;
import de.galberex.ipcx_ws.protocol.IpcxWsPacket;
import de.galberex.ipcx_ws.protocol.IpcxWsRequestPacket;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreDecode;
import de.galberex.pb.PbStoreEncode;
import de.galberex.pb.PbStoreOptions;
import de.galberex.rpc.RpcProtocolSuccessResponse;
import de.galberex.stand_in.RunningProgram;

/** Job 11: the tracing of the frontend and the daemons is switched through the program, written into their trace files, downloaded and watched live. */
class TracingJobTest {

  /**
   * Query prefixes for the tracing REST endpoints; the product name is appended to them.
   */
  private static final String SET = "/api/tracing/set?version=0&product=";
  private static final String GET = "/api/tracing/get?version=0&product=";

  @Test
  void frontendTraceIsSwitchedWrittenAndDownloaded() throws Exception {
    // An unknown product is refused with 400 before any options are applied.
    assertEquals(400, MonitorTestUser.send(SET + "bogus", "PUT", "{\"traceActive\":true}").statusCode());

    final Path state = Path.of(System.getProperty("anfe.host.state"));
    final Path hostTrace = state.resolve("trace.log");
    final Path traceDirectory = state.resolve("res/RES_ROOT_TRACE/anynodefe");
    // The host trace's current size; the lines awaited below must appear after this offset.
    final long before = Files.size(hostTrace);
    HttpResponse<String> response = MonitorTestUser.send(SET + "anynodeFrontend", "PUT", "{\"traceActive\":true,\"selection\":\"FILE\"}");
    assertEquals(200, response.statusCode());
    // Only traceActive and selection are answered, in this order.
    assertEquals("{\"selection\":\"FILE\",\"traceActive\":true}", response.body());
    // AnynodefeTracingService starts the trio file: its trace lines reach the host's trace and the trace file.
    final String started = "[ANYNODEFE_TRACING_SERVICE] [StartTracingState.leave] Trace Started.";
    awaitLine(hostTrace, before, started);
    // The trace file is searched from offset 0, because tracing writes it from the start.
    awaitLine(traceDirectory.resolve("trace.xztrace"), 0, started);

    // TracingRpcService shows the frontend's options.
    assertEquals(PbOptional.of("true"), tracingOptions("anynodeFrontend").getStore("tracingOptions").get().getValue("traceActive"));
    // TracingRpcService answers the trace files size with the selected backend's TraceFilesSizeService snapshot.
    final PbStore size = ((RpcProtocolSuccessResponse) MonitorTestUser.rpc("ANYNODEFE_GET_TRACE_FILES_SIZE", PbStore.getEmptyInstance())).getPayload();
    // The RPC answer must equal the local backend's snapshot of the trace file sizes.
    assertEquals(RunningProgram.backend().backendsService().localBackend().traceFilesSizeService().getTraceFileSizes(), TraceFilesSize.restore(size));

    // An earlier trace file in the directory (a copy of the current one, header included).
    final byte[] placed = Files.readAllBytes(traceDirectory.resolve("trace.xztrace"));
    // A copy of the current file, so it has the header and counts as a trace file; notes.txt has
    // another extension and must stay out of every download.
    Files.write(traceDirectory.resolve("placed.xztrace"), placed);
    Files.write(traceDirectory.resolve("notes.txt"), "not a trace".getBytes(StandardCharsets.UTF_8));
    // The options sent are applied; a selection left out is FILE.
    response = MonitorTestUser.send(SET + "anynodeFrontend", "PUT", "{\"traceActive\":false}");
    assertEquals("{\"selection\":\"FILE\",\"traceActive\":false}", response.body());
    awaitLine(hostTrace, before, "[ANYNODEFE_TRACING_SERVICE] [StopTracingState.leave] Trace stopped.");

    // REST download (TracingOptionsWebService): the .xztrace files of the trace directory, zipped.
    final HttpResponse<byte[]> download = HttpClient.newHttpClient().send(RunningProgram.request(
        "/api/trace/get?version=0&product=anynodeFrontend&filename=frontend").header("Authorization", MonitorTestUser.authorization())
        .timeout(Duration.ofSeconds(30)).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
    assertEquals(200, download.statusCode());
    final Map<String, String> files = unzip(download.body());
    // Only the two .xztrace files are in the zip, and notes.txt is not.
    assertEquals(Set.of("placed.xztrace", "trace.xztrace"), files.keySet());
    assertEquals(new String(placed, StandardCharsets.UTF_8), files.get("placed.xztrace"));
    assertTrue(files.get("trace.xztrace").contains(started));

    // RPC download (TracingRpcService, TraceDownloadConnection): an identifier, then the files over /app/downloadTrace.
    final TraceDownloadResponseData registered = TraceDownloadResponseData.restore(((RpcProtocolSuccessResponse) MonitorTestUser.rpc(
        "ANYNODEFE_TRACE_DOWNLOAD", PbStore.Builder.newInstance().setValue("target", "anynodeFrontend").build())).getPayload());
    // Two files are registered for download, trace.xztrace and placed.xztrace.
    assertEquals(2, registered.getFileCount().intValue());
    final HttpResponse<byte[]> downloadTrace = HttpClient.newHttpClient().send(RunningProgram.request(
        "/app/downloadTrace?fileIdentifier=" + registered.getIdentifier()).header("Authorization", MonitorTestUser.authorization())
        .timeout(Duration.ofSeconds(30)).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
    assertEquals(200, downloadTrace.statusCode());
    // The RPC download must bring the same files with the same contents as the REST download.
    assertEquals(files, unzip(downloadTrace.body()));

    // The same download asked for over /ipcx (AnfeIpcxsGetTraceFunc, IpcxTraceDownloadService) is answered: the WebSocket
    // transport takes no response stream (IpcxWsRequestResponder).
    final IpcxWsPacket answer = IpcxWsPacket.restore(PbStoreDecode.decodeHeaderlessJsonString(ipcxCall(IpcxWsRequestPacket.newInstance(
        AnfeIpcxTracingFunctionNames.DOWNLOAD_FUNCTION, 7, IpcxVersion.getDefaultInstance(),
        PbStore.Builder.newInstance().setValue("product", "anynodeFrontend").build(), PbStore.getEmptyInstance()))).getOrThrow(),
        PbRestoreOptions.SERIALIZATION_INSTANCE);
    assertEquals(7, answer.asResponseErrorPacket().getId(), answer.toString());
    assertEquals(PbOptional.of("Setting response stream is not yet supported for WebSockets."),
        answer.asResponseErrorPacket().getPayload().getValue("message"));

    // Options set over RPC are read back over REST.
    setTracingOptionsOverRpc(true);
    assertEquals("{\"selection\":\"FILE\",\"traceActive\":true}", MonitorTestUser.get(GET + "anynodeFrontend").body());
    setTracingOptionsOverRpc(false);
    assertEquals("{\"selection\":\"FILE\",\"traceActive\":false}", MonitorTestUser.get(GET + "anynodeFrontend").body());

    // SPLIT: the trio split writes the trace into split files of the trace directory, each with the header.
    final long beforeSplit = Files.size(hostTrace);
    assertEquals(200, MonitorTestUser.send(SET + "anynodeFrontend", "PUT", "{\"traceActive\":true,\"selection\":\"SPLIT\"}").statusCode());
    awaitLine(hostTrace, beforeSplit, started);
    final Path split;
    try (var listed = Files.list(traceDirectory)) {
      // The first file in the listing whose name matches split_*.xztrace; get() fails the test if
      // there is none.
      split = listed.filter(f -> f.getFileName().toString().matches("split_.*\\.xztrace")).findFirst().get();
    }
    awaitLine(split, 0, started);
    // Read as ISO-8859-1, which maps each byte to one character, so the header check cannot fail
    // on bytes that are not valid UTF-8.
    assertTrue(new String(Files.readAllBytes(split), StandardCharsets.ISO_8859_1).startsWith("TRACE"));
    assertEquals(200, MonitorTestUser.send(SET + "anynodeFrontend", "PUT", "{\"traceActive\":false}").statusCode());
  }

  @Test
  void daemonTraceIsSwitchedWrittenAndDownloaded() throws Exception {
    RunningProgram.port(); // the start empties the state: the file's size is read after it
    final Path trace = Path.of(System.getProperty("anfe.host.state"), "anynode/res/RES_ROOT_TRACE/anynodefe/trace.xztrace");
    // 0 if the daemon has not written a trace file yet, so the search then covers the whole file.
    final long before = Files.exists(trace) ? Files.size(trace) : 0;
    // TracingOptionsWebService sets the core daemon's options through its configuration
    // (AnynodeConfigService): the daemon traces into the file its enabled TRIO_FILE object names.
    HttpResponse<String> response = MonitorTestUser.send(SET + "anynode", "PUT", "{\"traceActive\":true,\"selection\":\"FILE\"}");
    assertEquals(200, response.statusCode());
    assertEquals("{\"selection\":\"FILE\",\"traceActive\":true}", response.body());
    assertEquals("{\"selection\":\"FILE\",\"traceActive\":true}", MonitorTestUser.get(GET + "anynode").body());
    assertEquals(PbOptional.of("true"), tracingOptions("anynode").getStore("tracingOptions").get().getValue("traceActive"));
    awaitLine(trace, before, "[TRIO] Trace started: file RES_ROOT_TRACE/anynodefe/trace.xztrace");
    // A further line that only appears while the daemon is tracing and the program is talking to
    // it over IPC.
    awaitLine(trace, before, "[IPC_SERVER] ipcVersion request");

    // TraceFilesSizeService reads the size of the daemon's trace directory over IPC.
    final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
    PbOptional<Long> coreSize = PbOptional.empty();
    // Polls every 200 ms until the reported size of the core daemon's trace files is greater than
    // the size before the switch. The deadline is checked before each sleep, so the test fails
    // after about 30 s.
    while (!coreSize.isPresent() || coreSize.get() < before + 1) {
      assertTrue(System.nanoTime() < deadline, "no trace files size of the core daemon");
      Thread.sleep(200);
      coreSize = TraceFilesSize.restore(((RpcProtocolSuccessResponse) MonitorTestUser.rpc("ANYNODEFE_GET_TRACE_FILES_SIZE",
          PbStore.getEmptyInstance())).getPayload()).getAnynodeTraceFilesSizes();
    }

    // RPC download (TraceDownloadConnection over the daemon's resource streams) and REST download: the one trace file.
    final TraceDownloadResponseData registered = TraceDownloadResponseData.restore(((RpcProtocolSuccessResponse) MonitorTestUser.rpc(
        "ANYNODEFE_TRACE_DOWNLOAD", PbStore.Builder.newInstance().setValue("target", "anynode").build())).getPayload());
    // The core daemon has one trace file to download.
    assertEquals(1, registered.getFileCount().intValue());
    final HttpResponse<String> downloadTrace = RunningProgram.send(RunningProgram.request("/app/downloadTrace?fileIdentifier="
        + registered.getIdentifier()).header("Authorization", MonitorTestUser.authorization()).GET());
    assertEquals(200, downloadTrace.statusCode());
    assertTrue(downloadTrace.body().startsWith("TRACE") && downloadTrace.body().contains("[TRIO] Trace started"), downloadTrace.body());
    final HttpResponse<String> download = MonitorTestUser.get("/api/trace/get?version=0&product=anynode&filename=core");
    assertEquals(200, download.statusCode());
    // The filename parameter core becomes core.xztrace in the download's Content-Disposition
    // header.
    assertTrue(download.headers().firstValue("Content-Disposition").get().contains("core.xztrace"));
    assertTrue(download.body().startsWith("TRACE") && download.body().contains("[TRIO] Trace started"), download.body());

    // The monitor daemon's options over RPC, read back over REST; switched off again, the core daemon stops its trace.
    assertTrue(MonitorTestUser.rpc("ANYNODEFE_SET_TRACING_OPTIONS", PbStore.Builder.newInstance().setValue("target", "anynodeMonitor")
        .setStore("tracingOptions", PbStore.Builder.newInstance().setValue("selection", "SPLIT").setValueBool("traceActive", true).build())
        .build()) instanceof RpcProtocolSuccessResponse);
    assertEquals("{\"selection\":\"SPLIT\",\"traceActive\":true}", MonitorTestUser.get(GET + "anynodeMonitor").body());
    response = MonitorTestUser.send(SET + "anynode", "PUT", "{\"traceActive\":false}");
    // Switching off without a selection answers FILE, and the daemon writes its stop line.
    assertEquals("{\"selection\":\"FILE\",\"traceActive\":false}", response.body());
    awaitLine(trace, before, "[TRIO] Trace stopped.");
  }

  @Test
  void liveTraceOfTheCoreDaemonDeliversItsTraceLines() throws Exception {
    // AnfeIpcxsLiveTraceStartFunc reads the daemon's trace channel (TrioIpcxsIpcLiveTraceBufferProducer):
    // the trace header, then the daemon's trace lines, e.g. the program's heartbeat requests.
    awaitLiveTraceLine("/api/liveTrace/anynode/start?version=0", "[IPC_SERVER] ipcVersion request", "anynode");
  }

  @Test
  void liveTraceOfTheFrontendDeliversItsTraceLines() throws Exception {
    // The program's own trace lines from the start on arrive over the socket (TrioIpcxsLiveTraceBufferProducer).
    awaitLiveTraceLine("/api/liveTrace/start?version=0", "[TRACING_OPTIONS_WEB_SERVICE] [GetRequestCoroutine.processImpl] /api/tracing/get...",
        "anynodeFrontend");
  }

  /** Opens the live trace WebSocket and reads its header and lines until one holds the line (reading the product's options meanwhile). */
  private static void awaitLiveTraceLine(final String path, final String line, final String product) throws Exception {
    final ByteArrayOutputStream received = new ByteArrayOutputStream();
    final WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder().header("Authorization", MonitorTestUser.authorization())
        .buildAsync(URI.create("ws://127.0.0.1:" + RunningProgram.port() + path), new WebSocket.Listener() {
          @Override
          public CompletionStage<?> onBinary(final WebSocket webSocket, final ByteBuffer data, final boolean last) {
            synchronized (received) {
              while (data.hasRemaining()) received.write(data.get());
            }
            // Asks for the next message; without this no further frames would be delivered after
            // the current one.
            webSocket.request(1);
            return null;
          }
        }).get(30, TimeUnit.SECONDS);
    try {
      final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
      while (true) {
        synchronized (received) {
          // Decodes everything received so far on each round, so a line split across frames is
          // still found.
          final String text = received.toString(StandardCharsets.UTF_8);
          if (text.contains(line)) {
            // Once the line is there, the stream must also begin with the trace header.
            assertTrue(text.startsWith("TRACE"), text);
            break;
          }
        }
        assertTrue(System.nanoTime() < deadline, "no live trace line " + line);
        // The GET is made on every round and causes trace activity while waiting; for the frontend
        // the awaited line is this GET's own trace line.
        assertEquals(200, MonitorTestUser.get(GET + product).statusCode());
        Thread.sleep(100);
      }
    } finally {
      // Closes the socket at once, also when an assertion fails.
      socket.abort();
    }
  }

  private static void setTracingOptionsOverRpc(final boolean active) throws Exception {
    // Sets FILE with the given traceActive for the frontend over RPC; any answer other than
    // success fails the test.
    assertTrue(MonitorTestUser.rpc("ANYNODEFE_SET_TRACING_OPTIONS", PbStore.Builder.newInstance().setValue("target", "anynodeFrontend")
        .setStore("tracingOptions", PbStore.Builder.newInstance().setValue("selection", "FILE").setValueBool("traceActive", active).build())
        .build()) instanceof RpcProtocolSuccessResponse);
  }

  /** Sends one IPCX request packet over /ipcx and returns the text of the answer packet. */
  private static String ipcxCall(final IpcxWsRequestPacket request) throws Exception {
    // Completed on the listener's thread once the last fragment of a text message is in; the test
    // thread waits on it.
    final CompletableFuture<String> text = new CompletableFuture<>();
    final StringBuilder parts = new StringBuilder();
    final WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder().header("Authorization", MonitorTestUser.authorization())
        .buildAsync(URI.create("ws://127.0.0.1:" + RunningProgram.port() + "/ipcx"), new WebSocket.Listener() {
          @Override
          public CompletionStage<?> onText(final WebSocket webSocket, final CharSequence data, final boolean last) {
            // A text message can come in several fragments; they are joined until last marks the
            // end.
            parts.append(data);
            if (last) text.complete(parts.toString());
            webSocket.request(1);
            return null;
          }
        }).get(30, TimeUnit.SECONDS);
    try {
      // The packet is stored with the serialization options, encoded as headerless JSON and sent
      // as one complete text message.
      socket.sendText(PbStoreEncode.encodeHeaderlessJsonString(request.store(PbStoreOptions.SERIALIZATION_INSTANCE)), true)
          .get(30, TimeUnit.SECONDS);
      // Each step waits at most 30 s, so a missing answer fails the test with a timeout instead of
      // hanging.
      return text.get(30, TimeUnit.SECONDS);
    } finally {
      socket.abort();
    }
  }

  private static PbStore tracingOptions(final String target) throws Exception {
    // Casts the answer to a success response; any other answer throws ClassCastException and fails
    // the test.
    return ((RpcProtocolSuccessResponse) MonitorTestUser.rpc("ANYNODEFE_GET_TRACING_OPTIONS",
        PbStore.Builder.newInstance().setValue("target", target).build())).getPayload();
  }

  private static void awaitLine(final Path file, final long from, final String line) throws Exception {
    // Polls every 50 ms for up to 20 s; a file that does not exist yet is read as empty.
    final long deadline = System.nanoTime() + Duration.ofSeconds(20).toNanos();
    while (true) {
      final byte[] all = Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
      // Only the bytes from the offset on are searched, and the offset is capped at the file's
      // length. With from 100, an 80 byte file gives an empty string, and a 150 byte file gives
      // its bytes 100 to 149.
      if (new String(all, (int) Math.min(from, all.length), all.length - (int) Math.min(from, all.length), StandardCharsets.UTF_8)
          .contains(line)) return;
      assertTrue(System.nanoTime() < deadline, file + " has no line " + line);
      Thread.sleep(50);
    }
  }

  private static Map<String, String> unzip(final byte[] zip) throws Exception {
    // A TreeMap, so downloads compare equal whatever order the archive lists its entries in.
    final Map<String, String> files = new TreeMap<>();
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
      for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
        // readAllBytes reads the current entry to its end, and getNextEntry then moves on to the
        // next one.
        files.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
    return files;
  }
}
