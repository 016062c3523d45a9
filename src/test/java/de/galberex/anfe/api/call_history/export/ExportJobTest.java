/*
 * Drives the running program over HTTP and RPC to check the monitor exports: event log downloads
 * in JSON and CSV filtered by period, call history rendered through a template sent with the
 * request, and recording downloads. Events are written through the local backend's monitor
 * connection with write, then read back both over RPC and through the export path, so the two
 * views of the same entry can be compared. Call history is seeded by encoding entries built with
 * session into the monitor's store file under the anfe.host.state directory, and that file is
 * deleted afterwards. The last test builds the export model directly and runs it through a
 * FreeMarker configuration, with no web server involved.
 */
package de.galberex.anfe.api.call_history.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.backend.AdminClient;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.monitor.MonitorBackendException;
import de.galberex.anfe.monitor.MonitorTestUser;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.http.url.Url;
import de.galberex.pb.PbDate;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTimeOfDay;
import de.galberex.pb.tag.PbTagSet;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResRoot;
import de.galberex.stand_in.RunningProgram;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryCall;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryEntry;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryEntryList;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistorySession;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogResponseData;
import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.SimpleHash;

/** Job 10: call history, event log and recording exports through the web server, over what the monitor daemon holds. */
class ExportJobTest {

  @Test
  void exportPathsAnswerThroughTheWebServer() throws Exception {
    // Without MonitorTestUser's credentials the export path answers 401, so the 200 answers below
    // show that the authenticated user is let through and that the path is not simply open.
    assertEquals(401, RunningProgram.send(RunningProgram.request("/app/monitor/eventlog/export/v0").GET()).statusCode());

    // EventLogExportWebService: the download is named after format and date filter; no event lies in that period.
    HttpResponse<String> response = MonitorTestUser.get(
        "/app/monitor/eventlog/export/v0?format=JSON&filterByDateTimeStart=2024-01-01&filterByDateTimeEnd=2024-01-31");
    assertEquals(200, response.statusCode());
    // The file name joins the filter's start and end dates, with underscores in place of hyphens,
    // and ends in the format's extension; it is sent both as a quoted filename and as an encoded
    // filename* value.
    assertEquals("attachment; filename=\"event_log_2024_01_01_2024_01_31.json\"; filename*=utf-8''event_log_2024_01_01_2024_01_31.json",
        response.headers().firstValue("content-disposition").orElse(""));
    // A period with no events exports as an empty JSON array, not as an empty body.
    assertEquals("[]", response.body());

    // AnynodefeApiCallHistoryExportService: parameters are checked first, then the monitor is asked.
    response = MonitorTestUser.get("/app/monitor/callhistory/export/v0?filterCount=0");
    // A count of zero is refused with 400 even though no template is given, and the plain text
    // body names the parameter and its value.
    assertEquals(400, response.statusCode());
    assertEquals("Out of bounds filterCount: 0", response.body());
    response = MonitorTestUser.get("/app/monitor/callhistory/export/v0?filterCount=5&template=%3C%23list%20sessions%20as%20s%3E%3C%2F%23list%3E");
    // A valid count together with a URL-encoded template passes the parameter checks and is
    // answered with 200.
    assertEquals(200, response.statusCode());

    // MediaRecordingDownloadService: a file name is required; the recording itself would come from the core daemon.
    assertEquals(400, MonitorTestUser.get("/app/monitor/callhistory/recording/v0").statusCode());
    response = MonitorTestUser.get("/app/monitor/callhistory/recording/v0?file=rec1.wav");
    assertEquals(200, response.statusCode());
    // The recording download repeats the requested file name in both header forms; the test
    // expects status 200 with an empty body.
    assertEquals("attachment; filename=\"rec1.wav\"; filename*=utf-8''rec1.wav", response.headers().firstValue("content-disposition").orElse(""));
    assertEquals("", response.body());
  }

  @Test
  void eventsWrittenThroughTheProgramAreQueriedAndExported() throws Exception {
    RunningProgram.port();
    final MonitorBackend monitor = RunningProgram.backend().backendsService().localBackend().anynodemonBackend();
    // A random tag keeps this run's events apart from any others in the shared monitor log, and
    // both messages carry it so they can be picked out later.
    final String tag = "export-test-" + UUID.randomUUID();
    write(monitor, tag + "-first");
    // The second event is written in a later second: a period starting with it leaves the first out.
    Thread.sleep(1100);
    write(monitor, tag + "-second");

    // MonitorRpcService: the event log, newest first, as the monitor keeps it.
    final PbStore log = new AdminClient(MonitorTestUser.authorization()).success("ANYNODEFE_MONITOR_GET_EVENT_LOG",
        PbStore.Builder.newInstance().setStore("filter", PbStore.getEmptyInstance()).build());
    final List<PbStore> entries = new ArrayList<>();
    // Only entries whose message contains this run's tag are kept, in the order the log returns
    // them.
    for (final PbStore entry : log.getStore("entries").get().stores()) {
      if (entry.getValue("message").orElse("").contains(tag)) entries.add(entry);
    }
    // Exactly two entries must match; the whole log becomes the failure message.
    assertEquals(2, entries.size(), log.toString());
    // The log is newest first, so index 0 is the second write; TRACE_STARTED with the text as its
    // first parameter and monitor as its second renders as "traceStarted: <text>, monitor".
    assertEquals(PbOptional.of("traceStarted: " + tag + "-second, monitor"), entries.get(0).getValue("message"));
    assertEquals(PbOptional.of("information"), entries.get(0).getValue("type"));
    // The newer event's dateTime is reused below, both to build the expected CSV row and as the
    // start of a period filter.
    final String second = entries.get(0).getValue("dateTime").get();

    // EventLogExportWebService: both in JSON and CSV, the period from the second one on holds it alone.
    String body = MonitorTestUser.get("/app/monitor/eventlog/export/v0?format=JSON").body();
    assertTrue(body.startsWith("[") && body.contains(tag + "-first") && body.contains(tag + "-second"), body);
    body = MonitorTestUser.get("/app/monitor/eventlog/export/v0?format=CSV").body();
    // CSV output starts with a fixed header row, and every value on a data row is double-quoted.
    assertTrue(body.startsWith("type,date,time,eventId,message\n"), body);
    // The expected row splits dateTime: characters 4 to 13 make the date column and everything
    // from index 15 the time column, and the JSON check below uses the same split.
    assertTrue(body.contains("\n\"information\",\"" + second.substring(4, 14) + "\",\"" + second.substring(15) + "\",\""
        + entries.get(0).getValue("identifier").get() + "\",\"traceStarted: " + tag + "-second, monitor\"\n") && body.contains(tag + "-first"), body);
    // The start bound is the newer event's own dateTime, URL-encoded, so the period begins in that
    // second; the earlier event, written over a second before, falls outside it.
    final HttpResponse<String> period = MonitorTestUser.get("/app/monitor/eventlog/export/v0?format=JSON&filterByDateTimeStart="
        + URLEncoder.encode(second, StandardCharsets.UTF_8) + "&filterByDateTimeEnd=2100-01-01");
    assertTrue(period.body().contains(tag + "-second") && !period.body().contains(tag + "-first"), period.body());
    final JsonArray exported = JsonArray.parse(period.body());
    // Every exported object that carries the tag must show the same date and time split as the CSV
    // row.
    for (int i = 0; i < exported.size(); i++) {
      final JsonObject event = exported.getObject(i).get();
      if (event.getString("message").get().contains(tag)) {
        assertEquals(PbOptional.of(second.substring(4, 14)), event.getString("date"));
        assertEquals(PbOptional.of(second.substring(15)), event.getString("time"));
      }
    }
  }

  /**
   * Polls until the monitor connection is up, then writes one TRACE_STARTED event and polls until
   * its future result ends; a single 30 second deadline covers both waits, and the write must
   * report success.
   */
  private static void write(final MonitorBackend monitor, final String text) throws Exception {
    final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
    while (!monitor.isConnected()) {
      assertTrue(System.nanoTime() < deadline, "the monitor is not connected");
      Thread.sleep(100);
    }
    final PbFutureResult<AnynodeMonitorWriteEventLogResponseData, ? extends MonitorBackendException> result = monitor.writeEventLog(
        AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(AnmMonitorEventlogEventIdentifier.TRACE_STARTED)
            .setEventParam1(text).setEventParam2("monitor").build());
    // The future is polled instead of blocked on; get is called only once isEnd is true.
    while (!result.isEnd()) {
      assertTrue(System.nanoTime() < deadline, "the event is not written");
      Thread.sleep(20);
    }
    assertTrue(result.get().isSucceeded());
  }

  @Test
  void callHistoryExportRunsTheTemplateOverTheMonitorsSessions() throws Exception {
    RunningProgram.port();
    // The call history the monitor holds (nothing records calls here): two sessions, written to its file.
    final File file = new File(System.getProperty("anfe.host.state"), "anynodemon/callhistory.store");
    final AnmMonitorCallHistoryEntry earlier = session(PbDate.newInstance(2024, 3, 5), 100, "Alice");
    final AnmMonitorCallHistoryEntry later = session(PbDate.newInstance(2024, 3, 6), 42, "Bob");
    // Entries are encoded in list order, earlier first, and the export is expected to reverse that
    // order.
    PbEncoder.newInstance().encodeStore(AnmMonitorCallHistoryEntryList.copyOf(List.of(earlier, later)).store()).toBuffer().toFile(file);
    try {
      // AnynodefeApiCallHistoryExportJob: the newest first, as many as asked.
      final String template = URLEncoder.encode("<#list sessions as s>${s.duration};${s.incomingCall.sourceDisplayName}\n</#list>",
          StandardCharsets.UTF_8);
      HttpResponse<String> response = MonitorTestUser.get("/app/monitor/callhistory/export/v0?filterCount=5&template=" + template);
      assertEquals(200, response.statusCode());
      // With count 5 both sessions come out newest first: the later session's 42 seconds, then the
      // earlier one's 100.
      assertEquals("42;Bob\n100;Alice\n", response.body());
      response = MonitorTestUser.get("/app/monitor/callhistory/export/v0?filterCount=1&template=" + template);
      // A count of 1 keeps only the newest session.
      assertEquals("42;Bob\n", response.body());
      // AnynodefeApiCallHistoryExportModelCall: the source tag set is the remote party's on an incoming call, the local party's on an outgoing one.
      response = MonitorTestUser.get("/app/monitor/callhistory/export/v0?filterCount=1&template=" + URLEncoder.encode("<#list sessions as s>"
          + "${s.incomingCall.sourceTagset}>${s.incomingCall.destinationTagset};${s.outgoingCall.sourceTagset}>${s.outgoingCall.destinationTagset}</#list>",
          StandardCharsets.UTF_8));
      // The same call is set as incoming and as slave, yet the two views swap which tag set is the
      // source and which the destination; each rendered tag set ends with a space.
      assertEquals("remote >local ;local >remote ", response.body());
    } finally {
      // Runs even when an assertion fails, so no seeded history is left in the monitor's file.
      Files.delete(file.toPath());
    }
  }

  /**
   * Session and call start at 12:00:00 and end the given number of seconds later, with minute and
   * second taken by division, so 100 gives 12:01:40 and 42 gives 12:00:42; only values under 3600
   * keep the hour at 12. The same call object is used as incoming and as slave.
   */
  private static AnmMonitorCallHistoryEntry session(final PbDate date, final int seconds, final String name) {
    final PbTimeOfDay start = PbTimeOfDay.newInstance(12, 0, 0);
    final PbTimeOfDay end = PbTimeOfDay.newInstance(12, seconds / 60, seconds % 60);
    final AnmMonitorCallHistoryCall call = AnmMonitorCallHistoryCall.Builder.newInstance(date, start, end, PbDuration.valueOf(seconds))
        .setTelRemoteNumber("0301234567").setTelRemoteName(name)
        .setTelLocalTagSet(PbTagSet.decode("local")).setTelRemoteTagSet(PbTagSet.decode("remote")).build();
    return AnmMonitorCallHistoryEntry.Builder.newInstance(AnmMonitorCallHistorySession.Builder.newInstance(date, start, end,
        PbDuration.valueOf(seconds)).build()).setIncoming(call).setSlave(call).build();
  }

  @Test
  void callHistoryRecordsRenderThroughAFreemarkerTemplate() throws Exception {
    final PbDate date = PbDate.newInstance(2024, 3, 5);
    final AnmMonitorCallHistorySession session = AnmMonitorCallHistorySession.Builder.newInstance(date,
        PbTimeOfDay.newInstance(10, 0, 0), PbTimeOfDay.newInstance(10, 1, 40), PbDuration.valueOf(100)).build();
    // The recording name is the recording directory's components plus the file name, which the
    // model turns into a download address next to the export URL.
    final ResNameComponentList.Builder recording = ResNameUtils.getRecordingDirectoryInstance().getComponents().newBuilder();
    recording.add(ResNameComponent.newInstance("rec1.wav"));
    final AnmMonitorCallHistoryEntry entry = AnmMonitorCallHistoryEntry.Builder.newInstance(session)
        .setIncoming(call(date, "999", "Mallory").build())
        .setMaster(call(date, "0301234567", "Alice").setTelLocalNumber("200")
            .setRecordWavResourceName(ResName.newInstance(ResRoot.STORAGE, recording.build())).build())
        .setSlave(call(date, "555111", "Bob").build())
        .build();
    // Destination dial strings lose their last 3 characters, and their display names are hidden.
    final PbIntUnsigned none = PbIntUnsigned.valueOf(0);
    // Only the third numeric limit is non-zero: it masks three trailing characters of destination
    // dial strings, so 555111 renders as 555XXX. The export URL given here is the base for
    // recording links, which the expected output shows with the recording path and a file query in
    // its place.
    final AnynodefeApiCallHistoryExportModelSession model = AnynodefeApiCallHistoryExportModelSession.newInstance(entry, none,
        PbIntUnsigned.valueOf(3), none, none, none, none, none, Url.newInstance("http://host.example:8443/app/monitor/callhistory/export/v0"));

    // The export job's template set-up (AnynodefeApiCallHistoryExportJob).
    final Configuration config = new Configuration(Configuration.VERSION_2_3_25);
    final StringTemplateLoader loader = new StringTemplateLoader();
    loader.putTemplate("t", "<#list sessions as s>${s.startDateTime?string('yyyy-MM-dd HH:mm:ss')};${s.duration};"
        + "${s.incomingCall.sourceDialString} ${s.incomingCall.sourceDisplayName} -> ${s.incomingCall.destinationDialString};"
        + "${s.outgoingCall.destinationDialString} ${s.outgoingCall.destinationDisplayName};"
        + "<#list s.incomingCall.wavRecordings?values as url>${url}</#list>\n</#list>");
    config.setTemplateLoader(loader);
    // UTC keeps the start time rendering as 10:00:00 whatever the machine's own zone is.
    config.setTimeZone(TimeZone.getTimeZone("UTC"));
    final SimpleHash root = new SimpleHash(config.getObjectWrapper());
    root.put("sessions", List.of(model));
    final StringWriter out = new StringWriter();
    config.getTemplate("t").process(root, out);
    // The incoming view shows the master call's remote number and name rather than those of the
    // incoming call, and the master's recording is listed under the incoming view.
    assertEquals("2024-03-05 10:00:00;100;0301234567 Alice -> XXX;555XXX XXX;"
        + "http://host.example:8443/app/monitor/callhistory/recording/v0?file=rec1.wav\n", out.toString());
  }

  /**
   * Every call built here shares the session's times: 10:00:00 to 10:01:40, 100 seconds.
   */
  private static AnmMonitorCallHistoryCall.Builder call(final PbDate date, final String remote, final String name) {
    return AnmMonitorCallHistoryCall.Builder.newInstance(date, PbTimeOfDay.newInstance(10, 0, 0), PbTimeOfDay.newInstance(10, 1, 40),
        PbDuration.valueOf(100)).setTelRemoteNumber(remote).setTelRemoteName(name);
  }
}
