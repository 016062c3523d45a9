package de.galberex.anfe.tracing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.frontend.Resource.ResourceJnaUtils;
import de.galberex.anfe.monitor.MonitorTestUser;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe.web_backend.anfe_ipcx.IpcxTraceDownloadService;
import de.galberex.anfe_ipcx.tracing.AnfeIpcxTracingTarget;
import de.galberex.base.refcount.References;
import de.galberex.ipcx.IpcxBufferQueue;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcProtocolSuccessResponse;
import de.galberex.stand_in.RunningProgram;
import de.galberex.trace.Trace;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResDirectoryEntryMap;
import de.galberex.xzwo.res.ResNameComponent;

/** Job 11: the frontend's own tracing is switched through the program, traces into its trace file, and is downloaded. */
class TracingJobTest {

  private static final String SET = "/api/tracing/set?version=0&product=";

  @Test
  void frontendTraceIsSwitchedWrittenAndDownloaded() throws Exception {
    assertEquals(400, MonitorTestUser.send(SET + "bogus", "PUT", "{\"traceActive\":true}").statusCode());

    final Path state = Path.of(System.getProperty("anfe.host.state"));
    final Path hostTrace = state.resolve("trace.log");
    final Path traceDirectory = state.resolve("res/RES_ROOT_TRACE/anynodefe");
    final long before = Files.size(hostTrace);
    HttpResponse<String> response = MonitorTestUser.send(SET + "anynodeFrontend", "PUT", "{\"traceActive\":true,\"selection\":\"FILE\"}");
    assertEquals(200, response.statusCode());
    assertEquals("{\"selection\":\"FILE\",\"traceActive\":true}", response.body());
    // AnynodefeTracingService starts the trio file: its trace lines reach the host's trace and the trace file.
    final String started = "[ANYNODEFE_TRACING_SERVICE] [StartTracingState.leave] Trace Started.";
    awaitLine(hostTrace, before, started);
    awaitLine(traceDirectory.resolve("trace.xztrace"), 0, started);

    // TracingRpcService shows the frontend's options; the core daemon's are not there.
    assertEquals(PbOptional.of("true"), tracingOptions("anynodeFrontend").getStore("tracingOptions").get().getValue("traceActive"));
    assertTrue(tracingOptions("anynode").isEmpty());

    Files.write(traceDirectory.resolve("placed.xztrace"), "placed trace".getBytes(StandardCharsets.UTF_8));
    Files.write(traceDirectory.resolve("notes.txt"), "not a trace".getBytes(StandardCharsets.UTF_8));
    // Options sent are merged onto the current ones: the selection stays.
    response = MonitorTestUser.send(SET + "anynodeFrontend", "PUT", "{\"traceActive\":false}");
    assertEquals("{\"selection\":\"FILE\",\"traceActive\":false}", response.body());
    awaitLine(hostTrace, before, "[ANYNODEFE_TRACING_SERVICE] [StopTracingState.leave] Trace stopped.");

    // REST download (TracingOptionsWebService): the .xztrace files of the trace directory, zipped.
    final HttpResponse<byte[]> download = HttpClient.newHttpClient().send(RunningProgram.request(
        "/api/trace/get?version=0&product=anynodeFrontend&filename=frontend").header("Authorization", MonitorTestUser.authorization())
        .timeout(Duration.ofSeconds(30)).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
    assertEquals(200, download.statusCode());
    final Map<String, String> files = unzip(download.body());
    assertEquals(Set.of("placed.xztrace", "trace.xztrace"), files.keySet());
    assertEquals("placed trace", files.get("placed.xztrace"));
    assertTrue(files.get("trace.xztrace").contains(started));

    // IPCX download (IpcxTraceDownloadService), fed the .xztrace files as AnfeIpcxsGetTraceFunc's handler lists them.
    final ResDirectoryEntryMap.Builder traceFiles = ResDirectoryEntryMap.Builder.newInstance();
    for (final Map.Entry<ResNameComponent, ResDirectoryEntry> entry
        : ResourceJnaUtils.listDirectory(ResNameUtils.getTraceDirectoryInstance().encode()).entrySet()) {
      if (entry.getKey().toString().endsWith(".xztrace")) traceFiles.put(entry.getKey(), entry.getValue());
    }
    final IpcxBufferQueue queue = IpcxBufferQueue.newInstance(PbIntPositive.valueOf(5));
    final IpcxTraceDownloadService service = IpcxTraceDownloadService.newInstance(queue, AnfeIpcxTracingTarget.FRONTEND,
        traceFiles.build(), RunningProgram.backend().backendsService().localBackend(),
        Trace.newStream(TracingJobTest.class).parentAnchorFactory());
    final ByteArrayOutputStream zip = new ByteArrayOutputStream();
    final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
    while (!queue.isEnd() && System.nanoTime() < deadline) {
      final PbOptional<PbBuffer> buffer = queue.poll();
      if (buffer.isPresent()) zip.write(buffer.get().toByteArray()); else Thread.sleep(10);
    }
    assertTrue(service.isEnd() && !service.isError());
    References.cleanup(service);
    assertEquals(files, unzip(zip.toByteArray()));
  }

  private static PbStore tracingOptions(final String target) throws Exception {
    return ((RpcProtocolSuccessResponse) MonitorTestUser.rpc("ANYNODEFE_GET_TRACING_OPTIONS",
        PbStore.Builder.newInstance().setValue("target", target).build())).getPayload();
  }

  private static void awaitLine(final Path file, final long from, final String line) throws Exception {
    final long deadline = System.nanoTime() + Duration.ofSeconds(20).toNanos();
    while (true) {
      final byte[] all = Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
      if (new String(all, (int) Math.min(from, all.length), all.length - (int) Math.min(from, all.length), StandardCharsets.UTF_8)
          .contains(line)) return;
      assertTrue(System.nanoTime() < deadline, file + " has no line " + line);
      Thread.sleep(50);
    }
  }

  private static Map<String, String> unzip(final byte[] zip) throws Exception {
    final Map<String, String> files = new TreeMap<>();
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
      for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
        files.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
    return files;
  }
}
