package de.galberex.anfe.client_filetransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.backend.AdminClient;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.stand_in.RunningProgram;

/**
 * Job 17: uploads and downloads over HTTP through the running program's upload registrations and
 * client file transfer; sound files and the resource explorer up to the core daemon, which is not here.
 */
class FileTransferTest {

  @Test
  void aFileUploadedOverHttpReachesTheClientFiletransferAndADownloadServesTheGivenData() throws Exception {
    final AdminClient rpc = new AdminClient();
    final int upload = rpc.success("ANYNODEFE_START_CLIENT_FILETRANSFER_UPLOAD", PbStore.getEmptyInstance()).getValueInt("identifier").get();
    assertEquals(200, upload("/app/clientUpload?fileIdentifier=" + upload, "hello upload"));
    final PbStore request = PbStore.Builder.newInstance().setValueInt("identifier", upload).build();
    final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
    PbOptional<PbStore> data;
    while (!(data = rpc.success("ANYNODEFE_GET_CLIENT_FILETRANSFER_UPLOAD_DATA", request).getStore("data")).isPresent()) {
      assertTrue(System.nanoTime() < deadline, "the upload data does not arrive");
      Thread.sleep(100);
    }
    assertEquals("hello upload", new String(PbBuffer.restore(data.get()).toByteArray(), StandardCharsets.UTF_8));
    // An identifier takes one upload; one that is used or missing is refused.
    assertEquals(403, upload("/app/clientUpload?fileIdentifier=" + upload, "again"));
    assertEquals(400, upload("/app/clientUpload", "none"));

    final int download = rpc.success("ANYNODEFE_START_CLIENT_DOWNLOAD_FUNCTION", PbStore.Builder.newInstance().setValue("filename", "d.txt")
        .setStore("data", PbBuffer.copyOf("hello download".getBytes(StandardCharsets.UTF_8)).store()).build()).getValueInt("downloadIdentifier").get();
    assertEquals("hello download", new AdminClient().send(RunningProgram.request("/app/clientDownload?fileIdentifier=" + download).GET()).body());
  }

  @Test
  void soundfileUploadAndResourceExplorerReachTheCoreDaemon() throws Exception {
    final AdminClient rpc = new AdminClient();
    final int upload = rpc.success("ANYNODEFE_START_SOUNDFILE_UPLOAD", PbStore.getEmptyInstance()).getValueInt("identifier").get();
    assertEquals(200, upload("/app/soundfileUpload?fileIdentifier=" + upload, "RIFF"));
    // The upload is taken; storing it needs the core daemon's media directory.
    rpc.awaitEvent("ANYNODEFE_SOUNDFILE_UPLOAD_STATUS", p -> p.getValueInt("identifier").get() == upload
        && p.getStore("status").get().getValue("state").get().equals("ERROR"));
    // Without the core daemon there are no builtin sound files.
    assertTrue(rpc.success("ANYNODEFE_GET_BUILTIN_SOUNDFILES_FUNCTION", PbStore.getEmptyInstance()).isEmpty());

    final int session = rpc.success("ANYNODEFE_INIT_RESOURCE_EXPLORER_SESSION", PbStore.Builder.newInstance()
        .setValue("root", "httpServer").setValue("directory", "sounds").build()).getValueInt("sessionIdentifier").get();
    final PbStore status = rpc.awaitEvent("ANYNODEFE_RESOURCE_EXPLORER_SESSION_VALUE_UPDATED",
        p -> p.getValueInt("identifier").get() == session && p.getStore("status").get().getStore("exception").isPresent()).getStore("status").get();
    assertEquals("No IPC session available.", status.getStore("exception").get().getValue("message").get());
    assertEquals("RES_ROOT_STORAGE/http_server/sounds", status.getStore("fileTree").get().getValue("path").get());
    rpc.success("ANYNODEFE_STOP_RESOURCE_EXPLORER_SESSION", PbStore.Builder.newInstance().setValueInt("sessionIdentifier", session).build());
  }

  /** POSTs one file as multipart/form-data, as the UI's upload form does; returns the HTTP status. */
  private static int upload(final String path, final String content) throws Exception {
    final String body = "--B0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f.txt\"\r\nContent-Type: text/plain\r\n\r\n"
        + content + "\r\n--B0--\r\n";
    return new AdminClient().send(RunningProgram.request(path).header("Content-Type", "multipart/form-data; boundary=B0")
        .POST(HttpRequest.BodyPublishers.ofString(body))).statusCode();
  }
}
