package de.galberex.stand_in;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/**
 * Test helper: the program, started once per test JVM through the launcher's path (the stand-in
 * library, the handles, Loader.startup with a free port), as stubs/run starts it. Loader.shutdown
 * runs when the JVM ends.
 */
public final class RunningProgram {

  /**
   * A value of -1 means the program has not been started in this JVM.
   */
  private static int port = -1;

  public static synchronized int port() throws Exception {
    if (port < 0) {
      final File state = new File(System.getProperty("anfe.host.state")).getAbsoluteFile();
      // Each test run starts from an empty state (the program stores its options there).
      if (state.exists()) {
        try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(state.toPath())) {
          // Reverse order deletes children before their directories, since File.delete does not
          // remove a non-empty directory.
          paths.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
      }
      for (final String product : new String[] {"anynode", "anynodead", "anynodemon", "anynodeucma", "anynodefe"}) {
        new File(state, product).mkdirs();
      }
      HostLauncher.loadHost(state);
      final int free;
      // Binding port 0 lets the system pick a free port; the socket is closed again so the
      // program's web server can open that port.
      try (ServerSocket socket = new ServerSocket(0)) {
        free = socket.getLocalPort();
      }
      // The latch is never awaited here: startProgram returns once Loader.startup has run, and the
      // shutdown hook counts the latch down at JVM exit.
      HostLauncher.startProgram(new String[] {Integer.toString(free)}, state, new CountDownLatch(1));
      // The web server opens its connector from a task: wait until the port takes connections.
      final long deadline = System.nanoTime() + Duration.ofSeconds(60).toNanos();
      while (true) {
        try (Socket socket = new Socket("127.0.0.1", free)) {
          break;
        } catch (final IOException e) {
          if (System.nanoTime() > deadline) throw new IllegalStateException("the program does not serve on port " + free, e);
          Thread.sleep(100);
        }
      }
      // The port is set before the backend wait because backend() calls port() again; that nested
      // call must return the port instead of starting a second program. If a later wait throws,
      // port stays set, and later calls return it without waiting.
      port = free;
      // As a user waits for the UI to show its systems: the local backend's sessions to the three
      // daemons are up before a test reaches them.
      final de.galberex.anfe.backend.Backend<?, ?> local = backend().backendsService().localBackend();
      while (!(local.anynodeSessionEstablisher().hasSession() && local.anynodeadSessionEstablisher().hasSession()
          && local.anynodemonSessionEstablisher().hasSession())) {
        if (System.nanoTime() > deadline) throw new IllegalStateException("the program does not reach its daemons");
        Thread.sleep(100);
      }
      // Start-up is complete once the web server has applied the paths the program queued while starting: after the
      // port opens, the REST web services still take their paths over from the IPCX REST handlers (stopping the old
      // handler before starting the new one, so a path answers 404 a moment). The web server applies path changes in
      // order and ends each one's result once it is in effect, so a change queued now (removing a path nobody has,
      // no change) ends after all of the start-up's.
      final de.galberex.web_server.WebServer web = de.galberex.web_server.std.WebServerStdServer.instance.getAndRetain();
      try {
        final de.galberex.pb.PbFutureResultNoThrow<?> applied = web.removeRequestQueue("/stand-in/start-up-complete");
        while (!applied.isEnd()) {
          if (System.nanoTime() > deadline) throw new IllegalStateException("the web server does not apply the program's paths");
          Thread.sleep(100);
        }
      } finally {
        // This gives back the reference that getAndRetain took above.
        de.galberex.base.refcount.References.cleanup(web);
      }
    }
    return port;
  }

  /**
   * The program's live WebBackend, borrowed: WebBackend.getInstance() retains it, and this gives
   * that reference back at once (the program holds its own until Loader.shutdown).
   */
  public static de.galberex.anfe.web_backend.WebBackend backend() throws Exception {
    port();
    final de.galberex.pb.PbExpected<de.galberex.anfe.web_backend.WebBackend> backend =
        de.galberex.anfe.web_backend.WebBackend.getInstance();
    de.galberex.base.refcount.References.cleanup(backend);
    return backend.getOrThrow();
  }

  public static HttpResponse<String> send(final HttpRequest.Builder request) throws Exception {
    // Each call builds its own client, and each request may take at most 30 seconds.
    return HttpClient.newHttpClient().send(request.timeout(Duration.ofSeconds(30)).build(), HttpResponse.BodyHandlers.ofString());
  }

  public static HttpRequest.Builder request(final String path) throws Exception {
    return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port() + path));
  }

  private RunningProgram() {
  }
}
