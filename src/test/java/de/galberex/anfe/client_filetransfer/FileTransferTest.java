/*
 * Drives the running program end to end over its RPC functions and HTTP upload endpoints. Each
 * test asks AdminClient for an upload or session identifier, posts a multipart file with that
 * identifier to the matching /app path, then polls or awaits events until the backend reports the
 * result. The upload helpers build the multipart body by hand, so each request has one part named
 * file with a chosen filename. The resource explorer tests wait for the session to be idle before
 * an upload and stop the session at the end. Sound data comes from wave(), and zip data from an
 * in-memory ZipOutputStream.
 */
package de.galberex.anfe.client_filetransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.backend.AdminClient;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreEntry;
import de.galberex.stand_in.RunningProgram;

/**
 * Job 17: uploads and downloads over HTTP through the running program's upload registrations and
 * client file transfer; sound files and the resource explorer through the core daemon's resource files.
 */
class FileTransferTest {

  /**
   * Covers one full round: an upload slot is taken, the file is posted, and its bytes are fetched
   * back by polling. Reuse and absence of the identifier are refused. Then a download slot serves
   * bytes that were given over RPC.
   */
  @Test
  void aFileUploadedOverHttpReachesTheClientFiletransferAndADownloadServesTheGivenData() throws Exception {
    final AdminClient rpc = new AdminClient();
    // The identifier from the RPC answer is the only link between the HTTP upload and the later
    // data query; get() throws if the answer lacks it.
    final int upload = rpc.success("ANYNODEFE_START_CLIENT_FILETRANSFER_UPLOAD", PbStore.getEmptyInstance()).getValueInt("identifier").get();
    assertEquals(200, upload("/app/clientUpload?fileIdentifier=" + upload, "hello upload"));
    final PbStore request = PbStore.Builder.newInstance().setValueInt("identifier", upload).build();
    // Polling ends when data is present or when the assertion fails after 30 seconds; nanoTime is
    // used because it is monotonic, unlike wall-clock time.
    final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
    PbOptional<PbStore> data;
    // The assignment inside the condition keeps the last answer in data, so after the loop data is
    // present and get() below cannot fail.
    while (!(data = rpc.success("ANYNODEFE_GET_CLIENT_FILETRANSFER_UPLOAD_DATA", request).getStore("data")).isPresent()) {
      assertTrue(System.nanoTime() < deadline, "the upload data does not arrive");
      Thread.sleep(100);
    }
    // The returned store is restored into a buffer and decoded as UTF-8, matching the encoding
    // used by upload(String, String).
    assertEquals("hello upload", new String(PbBuffer.restore(data.get()).toByteArray(), StandardCharsets.UTF_8));
    // An identifier takes one upload; one that is used or missing is refused.
    assertEquals(403, upload("/app/clientUpload?fileIdentifier=" + upload, "again"));
    // Without the query parameter the request carries no identifier at all, which is answered 400
    // rather than the 403 for a used one.
    assertEquals(400, upload("/app/clientUpload", "none"));

    // The download bytes travel inside the RPC payload as a stored buffer; the returned
    // downloadIdentifier is then fetched with a plain GET whose body must equal them.
    final int download = rpc.success("ANYNODEFE_START_CLIENT_DOWNLOAD_FUNCTION", PbStore.Builder.newInstance().setValue("filename", "d.txt")
        .setStore("data", PbBuffer.copyOf("hello download".getBytes(StandardCharsets.UTF_8)).store()).build()).getValueInt("downloadIdentifier").get();
    // Only the body is compared here, not the status code.
    assertEquals("hello download", new AdminClient().send(RunningProgram.request("/app/clientDownload?fileIdentifier=" + download).GET()).body());
  }

  /**
   * Uploads a generated WAV and a non-sound file to the sound file endpoint, then drives a
   * resource explorer session through directory creation and an upload, waiting for the event that
   * reports each step.
   */
  @Test
  void soundfileUploadAndResourceExplorerReachTheCoreDaemon() throws Exception {
    final AdminClient rpc = new AdminClient();
    final int upload = rpc.success("ANYNODEFE_START_SOUNDFILE_UPLOAD", PbStore.getEmptyInstance()).getValueInt("identifier").get();
    // wave() yields 8 kHz 16-bit mono PCM, which is what the probe assertions below expect; this
    // upload overload names the file f.wav.
    assertEquals(200, upload("/app/soundfileUpload?fileIdentifier=" + upload, wave()));
    // SoundfileUploadPeer writes the file into the core daemon's media directory and has the
    // daemon probe it.
    rpc.awaitEvent("ANYNODEFE_SOUNDFILE_UPLOAD_FINISHED", p -> p.getValueInt("identifier").get() == upload);
    // The result is read only after the finished event, so its probeResult is already filled.
    final PbStore result = rpc.success("ANYNODEFE_GET_SOUNDFILE_UPLOAD_DATA", PbStore.Builder.newInstance().setValueInt("identifier", upload).build())
        .getStore("result").get();
    // Only the prefix is checked, so any file name the daemon picks under media passes.
    assertTrue(result.getValue("resName").get().startsWith("RES_ROOT_STORAGE/media/"), result.toString());
    final PbStore probe = result.getStore("probeResult").get();
    assertEquals("MAINT_SNDFILE_ERROR_NO_ERROR", probe.getValue("error").get());
    assertEquals("SNDFILE_FORMAT_WAV", probe.getValue("format").get());
    assertEquals("SNDFILE_SUB_FORMAT_PCM_16", probe.getValue("subFormat").get());
    // This is the 8000 passed to AudioFormat in wave().
    assertEquals(PbOptional.of(8000), probe.getValueInt("samplerate"));
    // A file that is no sound is written, refused by the probe and deleted again.
    final int bad = rpc.success("ANYNODEFE_START_SOUNDFILE_UPLOAD", PbStore.getEmptyInstance()).getValueInt("identifier").get();
    // The body is just four ASCII letters; the HTTP upload still succeeds with 200, and the
    // refusal shows up only in a later status event.
    assertEquals(200, upload("/app/soundfileUpload?fileIdentifier=" + bad, "RIFF".getBytes(StandardCharsets.US_ASCII)));
    // The predicate skips status events for this identifier until one has state ERROR; the
    // displayText of that event is the value compared.
    assertEquals("File is incompatible.", rpc.awaitEvent("ANYNODEFE_SOUNDFILE_UPLOAD_STATUS", p -> p.getValueInt("identifier").get() == bad
        && p.getStore("status").get().getValue("state").get().equals("ERROR")).getStore("status").get().getValue("displayText").get());

    // The resource explorer lists the core daemon's directory, creates a directory in it and
    // takes a file upload into it.
    final int session = rpc.success("ANYNODEFE_INIT_RESOURCE_EXPLORER_SESSION", PbStore.Builder.newInstance()
        .setValue("root", "httpServer").setValue("directory", "sounds").build()).getValueInt("sessionIdentifier").get();
    // sessionId serves as the base for later payloads through newBuilder(), each adding its own
    // field next to sessionIdentifier.
    final PbStore sessionId = PbStore.Builder.newInstance().setValueInt("sessionIdentifier", session).build();
    // The new directory lies under RES_ROOT_STORAGE/http_server/sounds, the path the tree
    // assertion below reports for this session's root httpServer and directory sounds.
    rpc.success("ANYNODEFE_RESOURCE_EXPLORER_CREATE_DIRECTORY", sessionId.newBuilder()
        .setValue("directoryPath", "RES_ROOT_STORAGE/http_server/sounds/greetings").build());
    // The directory is made by the session's task; an upload starts once the session is idle again.
    rpc.awaitEvent("ANYNODEFE_RESOURCE_EXPLORER_SESSION_VALUE_UPDATED", p -> p.getValueInt("identifier").get() == session
        && p.getStore("status").get().getValue("busy").get().equals("false") && p.getStore("status").get().getStore("fileTree").get()
            .getStore("files").get().length() == 1);
    // The upload target is the session directory itself, not the new greetings subdirectory.
    final int file = rpc.success("ANYNODEFE_START_RESOURCE_EXPLORER_FILE_UPLOAD", sessionId.newBuilder()
        .setValue("path", "RES_ROOT_STORAGE/http_server/sounds").build()).getValueInt("fileIdentifier").get();
    assertEquals(200, upload("/app/resourceExplorerUpload?fileIdentifier=" + file, wave()));
    // The awaited file count rises from one to two: the greetings directory plus the uploaded
    // f.wav, with the session idle again.
    final PbStore tree = rpc.awaitEvent("ANYNODEFE_RESOURCE_EXPLORER_SESSION_VALUE_UPDATED", p -> p.getValueInt("identifier").get() == session
        && p.getStore("status").get().getValue("busy").get().equals("false") && p.getStore("status").get().getStore("fileTree").get()
            .getStore("files").get().length() == 2).getStore("status").get().getStore("fileTree").get();
    assertEquals("RES_ROOT_STORAGE/http_server/sounds", tree.getValue("path").get());
    final Map<String, String> listed = new TreeMap<>();
    // Only the top level of the tree is read here; list() further down also walks into
    // subdirectories.
    for (final PbStoreEntry entry : tree.getStore("files").get()) {
      listed.put(entry.getStore().get().getValue("path").get(), entry.getStore().get().getValue("directory").get());
    }
    // TreeMap equals Map.of by content, so the order of entries in the tree does not matter;
    // directory flags come as the strings true and false.
    assertEquals(Map.of("RES_ROOT_STORAGE/http_server/sounds/greetings", "true", "RES_ROOT_STORAGE/http_server/sounds/f.wav", "false"), listed);
    rpc.success("ANYNODEFE_STOP_RESOURCE_EXPLORER_SESSION", sessionId);
  }

  /**
   * Uploads a zip holding folder entries and a file, asks the session to unpack it, and expects
   * both folders, the file and the zip itself in the tree.
   */
  @Test
  void aZipWithFoldersUploadedToTheResourceExplorerIsUnpackedAsFolders() throws Exception {
    final AdminClient rpc = new AdminClient();
    final int session = rpc.success("ANYNODEFE_INIT_RESOURCE_EXPLORER_SESSION", PbStore.Builder.newInstance()
        .setValue("root", "httpServer").setValue("directory", "unzip").build()).getValueInt("sessionIdentifier").get();
    final PbStore sessionId = PbStore.Builder.newInstance().setValueInt("sessionIdentifier", session).build();
    // The first listing must finish and the session be idle before an upload is started.
    rpc.awaitEvent("ANYNODEFE_RESOURCE_EXPLORER_SESSION_VALUE_UPDATED", p -> p.getValueInt("identifier").get() == session
        && p.getStore("status").get().getValue("busy").get().equals("false"));
    final int file = rpc.success("ANYNODEFE_START_RESOURCE_EXPLORER_FILE_UPLOAD", sessionId.newBuilder()
        .setValue("path", "RES_ROOT_STORAGE/http_server/unzip").build()).getValueInt("fileIdentifier").get();
    // As zip tools write folders: an entry for each folder, then the file in them.
    final ByteArrayOutputStream zip = new ByteArrayOutputStream();
    // Closing the stream through try-with-resources writes the zip's central directory;
    // toByteArray() is only called after that, so the archive is complete.
    try (ZipOutputStream out = new ZipOutputStream(zip)) {
      // Folder entries end with a slash and carry no data; each putNextEntry closes the entry
      // before it.
      out.putNextEntry(new ZipEntry("d/"));
      out.putNextEntry(new ZipEntry("d/e/"));
      out.putNextEntry(new ZipEntry("d/e/f.txt"));
      out.write("hello zip".getBytes(StandardCharsets.UTF_8));
    }
    // z.zip is the filename in the multipart part, and it reappears as the zip's path in the tree.
    assertEquals(200, upload("/app/resourceExplorerUpload?fileIdentifier=" + file, zip.toByteArray(), "z.zip"));
    // The unpack request is sent only once uploadedZipFiles is present in the session status.
    rpc.awaitEvent("ANYNODEFE_RESOURCE_EXPLORER_SESSION_VALUE_UPDATED", p -> p.getValueInt("identifier").get() == session
        && p.getStore("status").get().getStore("uploadedZipFiles").isPresent());
    rpc.success("ANYNODEFE_RESOURCE_EXPLORER_UNPACK_UPLOADED_ZIP_FILES", sessionId.newBuilder().setValueBool("unpackZipFiles", true).build());
    // Waits for the session to be idle after unpacking; its tree is then walked in full by list().
    final PbStore tree = rpc.awaitEvent("ANYNODEFE_RESOURCE_EXPLORER_SESSION_VALUE_UPDATED", p -> p.getValueInt("identifier").get() == session
        && p.getStore("status").get().getValue("busy").get().equals("false")).getStore("status").get().getStore("fileTree").get();
    final Map<String, String> listed = new TreeMap<>();
    list(tree, listed);
    assertEquals(Map.of("RES_ROOT_STORAGE/http_server/unzip/z.zip", "false", "RES_ROOT_STORAGE/http_server/unzip/d", "true",
        "RES_ROOT_STORAGE/http_server/unzip/d/e", "true", "RES_ROOT_STORAGE/http_server/unzip/d/e/f.txt", "false"), listed);
    rpc.success("ANYNODEFE_STOP_RESOURCE_EXPLORER_SESSION", sessionId);
  }

  /**
   * Walks the tree depth first, putting each entry's path and directory flag into listed before
   * descending into that entry. getStore("files").get() is called on every entry, file or folder,
   * so each one must carry a files store.
   */
  private static void list(final PbStore node, final Map<String, String> listed) {
    for (final PbStoreEntry entry : node.getStore("files").get()) {
      listed.put(entry.getStore().get().getValue("path").get(), entry.getStore().get().getValue("directory").get());
      list(entry.getStore().get(), listed);
    }
  }

  /**
   * The streamed flag of upload() is the only difference from the other explorer uploads; success
   * shows when s.txt appears in the session's listing.
   */
  @Test
  void aResourceExplorerUploadWithoutContentLengthArrives() throws Exception {
    // A client that streams the file sends no content length (chunked transfer coding).
    final AdminClient rpc = new AdminClient();
    final int session = rpc.success("ANYNODEFE_INIT_RESOURCE_EXPLORER_SESSION", PbStore.Builder.newInstance()
        .setValue("root", "httpServer").setValue("directory", "streamed").build()).getValueInt("sessionIdentifier").get();
    final PbStore sessionId = PbStore.Builder.newInstance().setValueInt("sessionIdentifier", session).build();
    // An upload starts from the idle session, once its first listing is done.
    rpc.awaitEvent("ANYNODEFE_RESOURCE_EXPLORER_SESSION_VALUE_UPDATED", p -> p.getValueInt("identifier").get() == session
        && p.getStore("status").get().getValue("busy").get().equals("false"));
    final int file = rpc.success("ANYNODEFE_START_RESOURCE_EXPLORER_FILE_UPLOAD", sessionId.newBuilder()
        .setValue("path", "RES_ROOT_STORAGE/http_server/streamed").build()).getValueInt("fileIdentifier").get();
    assertEquals(200, upload("/app/resourceExplorerUpload?fileIdentifier=" + file, "streamed upload".getBytes(StandardCharsets.UTF_8), "s.txt", true));
    // A substring search in the printed files store finds s.txt without knowing its position in
    // the tree.
    rpc.awaitEvent("ANYNODEFE_RESOURCE_EXPLORER_SESSION_VALUE_UPDATED", p -> p.getValueInt("identifier").get() == session
        && p.getStore("status").get().getStore("fileTree").get().getStore("files").get().toString()
            .contains("RES_ROOT_STORAGE/http_server/streamed/s.txt"));
    rpc.success("ANYNODEFE_STOP_RESOURCE_EXPLORER_SESSION", sessionId);
  }

  /** One second of a 440 Hz tone, 8 kHz 16 bit mono, as a WAV file. */
  private static byte[] wave() throws Exception {
    // 16000 bytes hold 8000 samples of two bytes each, which is one second at 8000 Hz.
    final byte[] samples = new byte[16000];
    for (int i = 0; i < 8000; i++) {
      // Sample i is the 440 Hz sine at time i/8000 seconds, scaled to an amplitude of 8000 within
      // the 16-bit range; i = 0 gives 0.
      final short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
      // Low byte first, then high byte: little-endian, matching bigEndian false in the AudioFormat
      // below.
      samples[2 * i] = (byte) s;
      samples[2 * i + 1] = (byte) (s >> 8);
    }
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The stream length is given in frames (8000), not bytes; with signed 16-bit mono one frame is
    // two bytes. AudioSystem.write adds the WAV header.
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), new AudioFormat(8000, 16, 1, true, false), 8000),
        AudioFileFormat.Type.WAVE, out);
    return out.toByteArray();
  }

  /** POSTs one file as multipart/form-data, as the UI's upload form does; returns the HTTP status. */
  private static int upload(final String path, final String content) throws Exception {
    // Text content is encoded as UTF-8 and sent under the name f.txt.
    return upload(path, content.getBytes(StandardCharsets.UTF_8), "f.txt");
  }

  private static int upload(final String path, final byte[] content) throws Exception {
    // Binary content is sent as f.wav, the name the sound test expects in its tree.
    return upload(path, content, "f.wav");
  }

  private static int upload(final String path, final byte[] content, final String name) throws Exception {
    return upload(path, content, name, false);
  }

  /** Streamed: sent without a content length. */
  private static int upload(final String path, final byte[] content, final String name, final boolean streamed) throws Exception {
    // One multipart part between B0 boundary lines, with CRLF line ends as multipart requires; the
    // boundary must match the Content-Type header below.
    final ByteArrayOutputStream body = new ByteArrayOutputStream();
    body.write(("--B0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
        .getBytes(StandardCharsets.US_ASCII));
    body.write(content);
    // The closing boundary carries the two trailing dashes that end the multipart body.
    body.write("\r\n--B0--\r\n".getBytes(StandardCharsets.US_ASCII));
    // ofByteArray knows its length and sends a Content-Length. Wrapping it with fromPublisher
    // without a length hides that, which makes the client stream the body.
    final HttpRequest.BodyPublisher bytes = HttpRequest.BodyPublishers.ofByteArray(body.toByteArray());
    return new AdminClient().send(RunningProgram.request(path).header("Content-Type", "multipart/form-data; boundary=B0")
        .POST(streamed ? HttpRequest.BodyPublishers.fromPublisher(bytes) : bytes)).statusCode();
  }
}
