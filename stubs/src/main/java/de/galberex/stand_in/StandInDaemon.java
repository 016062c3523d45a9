/*
 * Stand-in for one daemon the program reaches over IPC (anynode core, administration or monitor;
 * the host programs are not here): a small IPC server on the loopback that accepts the program's
 * sessions and answers from the daemon's own plain state under <state>/<product>.
 *
 * Wire form, spoken with the program's own PbEncoder/PbDecoder (no copy of the format): each
 * frame is an encoded buffer whose body is a type byte and its fields; 1 REQUEST (client to
 * server: long id, string function, buffer payload), 2 SUCCESS (long id, buffer payload),
 * 3 ERROR (long id), 4 NOTIFY (buffer channel: a PbIdentifier, buffer payload). A request for a
 * function this daemon does not answer gets the error frame.
 *
 * How to add a function (the function sets are StandInCore, StandInAdministration and
 * StandInMonitor, with the shared StandInConfiguration and StandInResources): in the function
 * set's install(StandInDaemon), or in a class of your own that it calls, register a handler:
 *
 *   daemon.register("anmMonitorFoo", call -> {
 *     final PbDecoder in = call.decoder();               // the request payload
 *     final String name = in.decodeString();
 *     in.ensureEof();
 *     call.answer(PbEncoder.newInstance().encodeStore(someData.store()));
 *   });
 *
 * A handler answers once: call.answer(...) with a payload, call.answerEmpty(), or call.fail() for
 * the error frame; an exception it throws (a payload that does not decode, a missing file) is
 * answered with the error frame too. To answer later (a long poll), call call.later() and keep
 * the call: answer it from another thread or after a delay on daemon.scheduler(); an answer to a
 * session that has ended is dropped. call.session().notify(channel, payload) sends a NOTIFY;
 * call.session().onEnd(...) cleans up what a session leaves behind; daemon.sessions() are the open
 * ones. Handlers of one session run one after the other on its reading thread; state shared by
 * sessions is guarded by its own class. The function table (ipcFunctionTable) is what is
 * registered, so register before the daemon starts (start(...) calls install first).
 */
package de.galberex.stand_in;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;
import java.util.function.Supplier;

import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbInsufficientRemainingDataException;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.pb.PbRuntimeInfo;

public final class StandInDaemon {

  /** A function's handler: answers the call (now or later) or throws for the error frame. */
  @FunctionalInterface
  public interface Handler {
    void handle(Call call) throws Exception;
  }

  static final int REQUEST = 1;
  static final int SUCCESS = 2;
  static final int ERROR = 3;
  static final int NOTIFY = 4;
  /** The program's limit of a frame's body (IpcTransportChannel.DEFAULT_MAX_FRAME_SIZE). */
  static final int MAX_FRAME = 40_000_000;

  private final String product;
  private final String friendlyName;
  private final File dir;
  private final PbRuntimeInfo runtimeInfo;
  private final Map<String, Handler> handlers = new TreeMap<>();
  private final List<Session> sessions = new CopyOnWriteArrayList<>();
  private final ScheduledExecutorService scheduler;
  private ServerSocket socket;
  private volatile Consumer<Call> observer = call -> { };

  /**
   * Creates the daemon for the product, lets install register its functions and starts serving on
   * a loopback port (port()).
   */
  public static StandInDaemon start(final File state, final String product, final String friendlyName,
      final Consumer<StandInDaemon> install) throws IOException {
    final StandInDaemon daemon = new StandInDaemon(state, product, friendlyName);
    install.accept(daemon);
    daemon.serve();
    return daemon;
  }

  private StandInDaemon(final File state, final String product, final String friendlyName) throws IOException {
    this.product = product;
    this.friendlyName = friendlyName;
    this.dir = new File(state, product);
    this.dir.mkdirs();
    this.runtimeInfo = runtimeInfo(product, friendlyName);
    this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
      final Thread t = new Thread(r, "stand-in-" + product + "-timer");
      t.setDaemon(true);
      return t;
    });
    register("ipcVersion", call -> {
      call.decoder().ensureEof();
      call.answer(PbEncoder.newInstance()
          .encodeString(product)
          .encodeString(friendlyName)
          .encodeLong(runtimeInfo.getVersionMajor().orElse(PbIntUnsigned.valueOf(0)).intValue())
          .encodeLong(runtimeInfo.getVersionMinor().orElse(PbIntUnsigned.valueOf(0)).intValue())
          .encodeLong(runtimeInfo.getVersionRelease().orElse(PbIntUnsigned.valueOf(0)).intValue())
          .encodeLong(PbRuntimeInfo.EXPECTED_COMPATIBILITY.intValue()));
    });
    register("ipcFunctionTable", call -> {
      call.decoder().ensureEof();
      final PbEncoder out = PbEncoder.newInstance();
      synchronized (handlers) {
        out.encodeLong(handlers.size());
        for (final String function : handlers.keySet()) out.encodeString(function);
      }
      call.answer(out);
    });
  }

  /** Registers (or replaces) the handler of a function. */
  public void register(final String function, final Handler handler) {
    synchronized (handlers) {
      handlers.put(function, handler);
    }
  }

  /** Sees each request before its handler runs (the daemon's trace, StandInTrace). */
  public void observe(final Consumer<Call> observer) {
    this.observer = observer;
  }

  public String product() {
    return product;
  }

  public String friendlyName() {
    return friendlyName;
  }

  /** The daemon's data directory, <state>/<product>: its state files live here. */
  public File dir() {
    return dir;
  }

  /** The runtime info the daemon reports (product, versions from the host's info file). */
  public PbRuntimeInfo runtimeInfo() {
    return runtimeInfo;
  }

  public int port() {
    return socket.getLocalPort();
  }

  /** For delayed answers and timers of the handlers. */
  public ScheduledExecutorService scheduler() {
    return scheduler;
  }

  /** The sessions now open. */
  public List<Session> sessions() {
    return sessions;
  }

  private void serve() throws IOException {
    socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    final Thread t = new Thread(() -> {
      while (!socket.isClosed()) {
        try {
          final Session session = new Session(socket.accept());
          sessions.add(session);
          final Thread reader = new Thread(session::run, "stand-in-" + product + "-session");
          reader.setDaemon(true);
          reader.start();
        } catch (final IOException e) {
          // the next session is accepted the same way
        }
      }
    }, "stand-in-" + product);
    t.setDaemon(true);
    t.start();
  }

  /** The host's info file (anfe.host.info) with this daemon's product and name, on this machine. */
  private static PbRuntimeInfo runtimeInfo(final String product, final String friendlyName) throws IOException {
    final Properties info = new Properties();
    final String file = System.getProperty("anfe.host.info", "");
    if (!file.isEmpty() && new File(file).isFile()) {
      try (InputStream in = new FileInputStream(file)) {
        info.load(in);
      }
    }
    final PbRuntimeInfo.Builder builder = PbRuntimeInfo.Builder.newInstance()
        .setProduct(product)
        .setFriendlyName(friendlyName)
        .setVersion(info.getProperty("version", "0.0.0"))
        .setVersionMajor(Integer.parseInt(info.getProperty("versionMajor", "0")))
        .setVersionMinor(Integer.parseInt(info.getProperty("versionMinor", "0")))
        .setVersionRelease(Integer.parseInt(info.getProperty("versionRelease", "0")))
        .setCompatibility(PbRuntimeInfo.EXPECTED_COMPATIBILITY)
        .setApplicationIdentifier(product)
        .setApplicationFriendlyName(friendlyName);
    builder.setComputerName(info.getProperty("computerName", InetAddress.getLocalHost().getHostName()));
    if (info.getProperty("os") != null) builder.setOs(info.getProperty("os"));
    if (info.getProperty("variant") != null) builder.setVariant(info.getProperty("variant"));
    return builder.build();
  }

  /** One client's session: reads its frames, dispatches its requests, sends answers and notifies. */
  public final class Session {

    private final Socket connection;
    private final OutputStream out;
    private final Map<Object, Object> attachments = new ConcurrentHashMap<>();
    private final List<Runnable> endActions = new ArrayList<>();
    private volatile boolean open = true;

    private Session(final Socket connection) throws IOException {
      this.connection = connection;
      this.out = new BufferedOutputStream(connection.getOutputStream());
    }

    public StandInDaemon daemon() {
      return StandInDaemon.this;
    }

    public boolean isOpen() {
      return open;
    }

    /** A value this session keeps under the key (created on first use). */
    @SuppressWarnings("unchecked")
    public <T> T attachment(final Object key, final Supplier<T> create) {
      return (T) attachments.computeIfAbsent(key, k -> create.get());
    }

    /** Runs when the session ends (at once if it has ended). */
    public void onEnd(final Runnable action) {
      synchronized (endActions) {
        if (open) {
          endActions.add(action);
          return;
        }
      }
      action.run();
    }

    /** Sends a NOTIFY on the channel; dropped if the session has ended. */
    public void notify(final PbIdentifier channel, final PbBuffer payload) {
      send(PbEncoder.newInstance().writeByte(NOTIFY).encodeBuffer(channel.toBuffer()).encodeBuffer(payload).toBuffer());
    }

    void send(final PbBuffer body) {
      synchronized (out) {
        if (!open) return;
        try {
          PbEncoder.newInstance().encodeBuffer(body).toBuffer().read(out);
          out.flush();
        } catch (final IOException e) {
          close();
        }
      }
    }

    private void run() {
      try (InputStream in = connection.getInputStream()) {
        while (open) {
          final PbBuffer frame = readFrame(in);
          if (frame == null) break;
          if (!dispatch(frame)) break;
        }
      } catch (final IOException | PbParsingException e) {
        // a broken frame or connection ends the session
      } finally {
        close();
      }
    }

    /** The next frame's body; null at the end of the stream. */
    private PbBuffer readFrame(final InputStream in) throws IOException, PbParsingException {
      final ByteArrayOutputStream header = new ByteArrayOutputStream();
      int length = -1;
      while (length < 0) {
        final int b = in.read();
        if (b < 0) {
          if (header.size() == 0) return null;
          throw new EOFException();
        }
        header.write(b);
        try {
          length = PbDecoder.newInstance(PbBuffer.copyOf(header.toByteArray())).decodeLength();
        } catch (final PbInsufficientRemainingDataException e) {
          // the length goes on in the next byte
        }
      }
      if (length > MAX_FRAME) throw new PbParsingException("frame too large: " + length);
      final byte[] body = in.readNBytes(length);
      if (body.length < length) throw new EOFException();
      return PbBuffer.copyOf(body);
    }

    /** Handles one frame from the client; false ends the session (a frame a client does not send). */
    private boolean dispatch(final PbBuffer frame) throws PbParsingException {
      final PbDecoder in = PbDecoder.newInstance(frame);
      if (in.readByte() != REQUEST) return false;
      final long id = in.decodeLong();
      final String function = in.decodeString();
      final PbBuffer payload = in.decodeBuffer();
      in.ensureEof();
      final Handler handler;
      synchronized (handlers) {
        handler = handlers.get(function);
      }
      final Call call = new Call(this, id, function, payload);
      observer.accept(call);
      if (handler == null) {
        call.fail();
        return true;
      }
      try {
        handler.handle(call);
        if (!call.answered && !call.later) {
          System.err.println("[host stand-in] " + product + ": " + function + " left unanswered");
          call.fail();
        }
      } catch (final Exception | Error e) {
        if (!(e instanceof PbParsingException || e instanceof IOException)) {
          System.err.println("[host stand-in] " + product + ": " + function + " failed: " + e);
        }
        if (!call.answered) call.fail();
      }
      return true;
    }

    private void close() {
      final List<Runnable> actions;
      synchronized (endActions) {
        if (!open) return;
        open = false;
        actions = new ArrayList<>(endActions);
        endActions.clear();
      }
      sessions.remove(this);
      try {
        connection.close();
      } catch (final IOException e) {
        // closed
      }
      for (final Runnable action : actions) {
        try {
          action.run();
        } catch (final RuntimeException e) {
          System.err.println("[host stand-in] " + product + ": cleaning up a session failed: " + e);
        }
      }
    }
  }

  /** One request: its function, payload and the session to answer on. */
  public static final class Call {

    private final Session session;
    private final long id;
    private final String function;
    private final PbBuffer payload;
    private volatile boolean answered;
    private volatile boolean later;

    Call(final Session session, final long id, final String function, final PbBuffer payload) {
      this.session = session;
      this.id = id;
      this.function = function;
      this.payload = payload;
    }

    public Session session() {
      return session;
    }

    public StandInDaemon daemon() {
      return session.daemon();
    }

    public String function() {
      return function;
    }

    public PbBuffer payload() {
      return payload;
    }

    /** A new decoder over the request payload. */
    public PbDecoder decoder() {
      return PbDecoder.newInstance(payload);
    }

    /** The answer comes later (call answer/fail from elsewhere). */
    public void later() {
      later = true;
    }

    public boolean isAnswered() {
      return answered;
    }

    public void answer(final PbEncoder payload) {
      answer(payload.toBuffer());
    }

    public void answerEmpty() {
      answer(PbBuffer.getEmptyInstance());
    }

    public synchronized void answer(final PbBuffer payload) {
      if (answered) throw new IllegalStateException(function + " answered twice");
      answered = true;
      session.send(PbEncoder.newInstance().writeByte(SUCCESS).encodeLong(id).encodeBuffer(payload).toBuffer());
    }

    /** Answers with the error frame (the protocol's only error form). */
    public synchronized void fail() {
      if (answered) throw new IllegalStateException(function + " answered twice");
      answered = true;
      session.send(PbEncoder.newInstance().writeByte(ERROR).encodeLong(id).toBuffer());
    }
  }
}
