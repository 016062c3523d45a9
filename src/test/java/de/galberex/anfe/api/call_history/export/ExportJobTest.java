package de.galberex.anfe.api.call_history.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.monitor.MonitorTestUser;
import de.galberex.http.url.Url;
import de.galberex.pb.PbDate;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbTimeOfDay;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResRoot;
import de.galberex.stand_in.RunningProgram;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryCall;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryEntry;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistorySession;
import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.SimpleHash;

/** Job 10: call history, event log and recording exports through the web server; the monitor daemon is absent. */
class ExportJobTest {

  @Test
  void exportPathsAnswerThroughTheWebServer() throws Exception {
    assertEquals(401, RunningProgram.send(RunningProgram.request("/app/monitor/eventlog/export/v0").GET()).statusCode());

    // EventLogExportWebService: the download is named after format and date filter; the rows would come from the monitor.
    HttpResponse<String> response = MonitorTestUser.get(
        "/app/monitor/eventlog/export/v0?format=JSON&filterByDateTimeStart=2024-01-01&filterByDateTimeEnd=2024-01-31");
    assertEquals(200, response.statusCode());
    assertEquals("attachment; filename=\"event_log_2024_01_01_2024_01_31.json\"; filename*=utf-8''event_log_2024_01_01_2024_01_31.json",
        response.headers().firstValue("content-disposition").orElse(""));

    // AnynodefeApiCallHistoryExportService: parameters are checked first, then the monitor is asked.
    response = MonitorTestUser.get("/app/monitor/callhistory/export/v0?filterCount=0");
    assertEquals(400, response.statusCode());
    assertEquals("Out of bounds filterCount: 0", response.body());
    response = MonitorTestUser.get("/app/monitor/callhistory/export/v0?filterCount=5&template=%3C%23list%20sessions%20as%20s%3E%3C%2F%23list%3E");
    assertEquals(200, response.statusCode());

    // MediaRecordingDownloadService: a file name is required; the recording itself would come from the core daemon.
    assertEquals(400, MonitorTestUser.get("/app/monitor/callhistory/recording/v0").statusCode());
    response = MonitorTestUser.get("/app/monitor/callhistory/recording/v0?file=rec1.wav");
    assertEquals(200, response.statusCode());
    assertEquals("attachment; filename=\"rec1.wav\"; filename*=utf-8''rec1.wav", response.headers().firstValue("content-disposition").orElse(""));
    assertEquals("", response.body());
  }

  @Test
  void callHistoryRecordsRenderThroughAFreemarkerTemplate() throws Exception {
    final PbDate date = PbDate.newInstance(2024, 3, 5);
    final AnmMonitorCallHistorySession session = AnmMonitorCallHistorySession.Builder.newInstance(date,
        PbTimeOfDay.newInstance(10, 0, 0), PbTimeOfDay.newInstance(10, 1, 40), PbDuration.valueOf(100)).build();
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
    config.setTimeZone(TimeZone.getTimeZone("UTC"));
    final SimpleHash root = new SimpleHash(config.getObjectWrapper());
    root.put("sessions", List.of(model));
    final StringWriter out = new StringWriter();
    config.getTemplate("t").process(root, out);
    assertEquals("2024-03-05 10:00:00;100;0301234567 Alice -> XXX;555XXX XXX;"
        + "http://host.example:8443/app/monitor/callhistory/recording/v0?file=rec1.wav\n", out.toString());
  }

  private static AnmMonitorCallHistoryCall.Builder call(final PbDate date, final String remote, final String name) {
    return AnmMonitorCallHistoryCall.Builder.newInstance(date, PbTimeOfDay.newInstance(10, 0, 0), PbTimeOfDay.newInstance(10, 1, 40),
        PbDuration.valueOf(100)).setTelRemoteNumber(remote).setTelRemoteName(name);
  }
}
