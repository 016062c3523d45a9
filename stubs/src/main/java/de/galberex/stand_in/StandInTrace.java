/*
 * Stand-in for a daemon's trace (part of the stand-in daemons, see StandInDaemon; the host
 * programs are not here). The daemon writes trace lines of what it does, in the form of the
 * host's trace lines (stubs/native/host_tr.c: "<UTC time> [<stream>] <text>"): each request it
 * gets (the reads of its live trace channels excepted: each would feed the next), its live trace
 * channels started and stopped, its trace file switched on and off. They go
 *   - into its trace file while its running configuration (StandInConfiguration) holds an enabled
 *     TRIO_FILE object: the resource file its "resName" names (RES_ROOT_TRACE/anynodefe/trace.xztrace
 *     as the program writes it, a file of the daemon's resource tree, see StandInResources), or
 *     for an enabled TRIO_SPLIT object, files split_<UTC time>.xztrace in the directory its
 *     "directoryResName" names, a new one past its size, the oldest deleted past its count;
 *   - into its live trace channels (trioIpc*).
 * A new trace file, and each channel, starts with the trace header the program reads
 * (IpcxTraceDownloadService, TrioIpcxsFileNameDetectingBufferProducer; written as
 * stubs/native/host_mon.c writes the frontend's): five identifier bytes, the trio version, three
 * empty strings, the daemon's runtime info store and a store with "trioTime" (UTC,
 * "yyyy-MM-dd HH:mm:ss") and "trioFlags" (if any), in the program's binary encoding.
 *
 *   trioIpcServerStart(channel, options {version, flags}) -> empty: a channel of this session that
 *                       gets the header, then the daemon's trace lines from then on
 *   trioIpcServerRead(channel) -> the channel's bytes (the whole payload) now if there are some,
 *                       else those that come within a second (none, an empty payload, if none come)
 *   trioIpcServerStop(channel) -> empty; a read still waiting gets what there is
 * An unknown channel, a channel started twice or a second read waiting get the error frame.
 * Channels belong to the session that started them and end with it.
 */
package de.galberex.stand_in;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.trio.TrioFlag;
import de.galberex.trio.TrioVersion;
import de.galberex.trio.ipc.TrioIpcOptions;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.trio.file.TrioFile;
import de.galberex.xzwo.trio.file.TrioFileOptions;
import de.galberex.xzwo.trio.split.TrioSplit;
import de.galberex.xzwo.trio.split.TrioSplitOptions;

public final class StandInTrace {

  private static final DateTimeFormatter LINE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
  private static final DateTimeFormatter HEADER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  private static final DateTimeFormatter SPLIT_TIME = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS");
  private static final String SPLIT_PREFIX = "split_";
  private static final String SUFFIX = ".xztrace";
  private static final long READ_WAIT_MILLIS = 1000;

  private final StandInDaemon daemon;
  private final StandInConfiguration configuration;
  private final File res;
  private final List<Channel> channels = new CopyOnWriteArrayList<>();
  /** The running configuration the target was taken from, and the target (null: no trace file). */
  private PbStore seen;
  private Target target;

  /** Where the trace file goes: one file, or files split in a directory. */
  private static final class Target {
    final boolean split;
    final ResName name;
    final File file;
    final PbFlagSet<TrioFlag> flags;
    final long size;
    final int count;
    File current;

    Target(final boolean split, final ResName name, final File file, final PbFlagSet<TrioFlag> flags, final long size, final int count) {
      this.split = split;
      this.name = name;
      this.file = file;
      this.flags = flags;
      this.size = size;
      this.count = count;
    }

    boolean same(final Target other) {
      return other != null && split == other.split && Objects.equals(file, other.file) && flags.equals(other.flags)
          && size == other.size && count == other.count;
    }
  }

  /** A live trace channel: bytes waiting for a read, and the read waiting for bytes. */
  private static final class Channel {
    final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    StandInDaemon.Call read;
    ScheduledFuture<?> expiry;

    /** Answers the waiting read with what is pending. */
    void answerRead() {
      if (read == null) return;
      if (expiry != null) expiry.cancel(false);
      final StandInDaemon.Call call = read;
      read = null;
      expiry = null;
      call.answer(PbBuffer.copyOf(pending.toByteArray()));
      pending.reset();
    }
  }

  /** Starts the daemon's trace over its configuration and registers the trio functions. */
  public static StandInTrace install(final StandInDaemon daemon, final StandInConfiguration configuration) {
    final StandInTrace trace = new StandInTrace(daemon, configuration);
    daemon.register("trioIpcServerStart", trace::start);
    daemon.register("trioIpcServerRead", trace::read);
    daemon.register("trioIpcServerStop", trace::stop);
    daemon.observe(call -> {
      if (!call.function().equals("trioIpcServerRead")) {
        trace.line("IPC_SERVER", call.function() + " request (" + call.payload().size() + " bytes)");
      }
    });
    // A configuration set switches the trace file at once (and the next line would too).
    daemon.scheduler().scheduleWithFixedDelay(() -> trace.line(null, null), 0, 200, TimeUnit.MILLISECONDS);
    return trace;
  }

  private StandInTrace(final StandInDaemon daemon, final StandInConfiguration configuration) {
    this.daemon = daemon;
    this.configuration = configuration;
    this.res = new File(daemon.dir(), "res");
  }

  /**
   * Writes a trace line to the trace file and the live channels, after switching the trace file
   * if the running configuration changed; a null stream writes no line.
   */
  public synchronized void line(final String stream, final String text) {
    try {
      final PbStore running = configuration.running();
      if (running != seen) {
        seen = running;
        final Target next = target(running);
        if (!next.same(target)) {
          if (target != null) write(format("TRIO", "Trace stopped."));
          target = next.file == null ? null : next;
          if (target != null) write(format("TRIO", "Trace started: " + (target.split ? "split files in " : "file ") + target.name.encode()));
        }
      }
      if (stream == null) return;
      final byte[] line = format(stream, text);
      write(line);
      for (final Channel channel : channels) {
        channel.pending.writeBytes(line);
        channel.answerRead();
      }
    } catch (final IOException | RuntimeException e) {
      System.err.println("[host stand-in] " + daemon.product() + ": trace: " + e);
    }
  }

  private static byte[] format(final String stream, final String text) {
    return (LocalDateTime.now(ZoneOffset.UTC).format(LINE_TIME) + " [" + stream + "] " + text + "\n").getBytes(StandardCharsets.UTF_8);
  }

  /** The trace target of a configuration: its enabled TRIO_FILE, else its enabled TRIO_SPLIT, else none (file null). */
  private Target target(final PbStore running) {
    final CsObjectTable objects = CsConfiguration.restore(running).getObjects();
    for (final TrioFile file : objects.trioFiles()) {
      final TrioFileOptions options = file.getConfig();
      if (file.isEnabled() && options.getResName().isPresent()) {
        return new Target(false, options.getResName().get(), file(options.getResName().get()), options.getFlags().orDefault(TrioFileOptions.getFlagsDefault()), 0, 0);
      }
    }
    for (final TrioSplit split : objects.trioSplits()) {
      final TrioSplitOptions options = split.getConfig();
      if (split.isEnabled() && options.getDirectoryResName().isPresent()) {
        return new Target(true, options.getDirectoryResName().get(), file(options.getDirectoryResName().get()), options.getFlags().orDefault(TrioSplitOptions.getFlagsDefault()),
            options.getSize().orDefault(TrioSplitOptions.getSizeDefault()).longValue(),
            options.getCount().orDefault(TrioSplitOptions.getCountDefault()).intValue());
      }
    }
    return new Target(false, null, null, PbFlagSet.getEmptyInstance(), 0, 0);
  }

  /** The file of a resource name in the daemon's resource tree (as StandInResources maps it). */
  private File file(final ResName name) {
    File f = new File(res, name.getRoot().toString());
    for (final ResNameComponent c : name.getComponents()) f = new File(f, c.toString());
    return f;
  }

  /** Appends to the trace file (a new one starts with the header), if there is one. */
  private void write(final byte[] line) throws IOException {
    if (target == null) return;
    File f = target.split ? target.current : target.file;
    if (target.split && (f == null || !f.isFile() || f.length() >= target.size)) {
      f = target.current = new File(target.file, SPLIT_PREFIX + LocalDateTime.now(ZoneOffset.UTC).format(SPLIT_TIME) + SUFFIX);
      final File[] old = target.file.listFiles((dir, name) -> name.startsWith(SPLIT_PREFIX) && name.endsWith(SUFFIX));
      if (old != null && old.length >= target.count) {
        Arrays.sort(old);
        for (int i = 0; i <= old.length - target.count; i++) old[i].delete();
      }
    }
    f.getParentFile().mkdirs();
    final boolean fresh = f.length() == 0;
    try (OutputStream out = new FileOutputStream(f, true)) {
      if (fresh) out.write(header(TrioVersion.VERSION_20191112, target.flags));
      out.write(line);
    }
  }

  private byte[] header(final TrioVersion version, final PbFlagSet<TrioFlag> flags) {
    final PbStore.Builder domain = PbStore.Builder.newInstance().setValue("trioTime", LocalDateTime.now(ZoneOffset.UTC).format(HEADER_TIME));
    if (!flags.isEmpty()) domain.setValue("trioFlags", flags.toString());
    return PbEncoder.newInstance()
        .writeBytes("TRACE".getBytes(StandardCharsets.US_ASCII))
        .encodeString(version.toString().substring("TRIO_VERSION_".length()))
        .encodeString("").encodeString("").encodeString("")
        .encodeStore(daemon.runtimeInfo().store())
        .encodeStore(domain.build())
        .toBuffer().toByteArray();
  }

  // ---- live trace channels ----

  private static Map<String, Channel> channels(final StandInDaemon.Session session, final StandInTrace trace) {
    return session.attachment(StandInTrace.class, () -> {
      final Map<String, Channel> of = new ConcurrentHashMap<>();
      session.onEnd(() -> {
        synchronized (trace) {
          for (final Channel channel : of.values()) {
            trace.channels.remove(channel);
            if (channel.expiry != null) channel.expiry.cancel(false);
          }
        }
      });
      return of;
    });
  }

  private void start(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final String id = in.decodeString();
    final TrioIpcOptions options = TrioIpcOptions.restore(in.decodeStore());
    in.ensureEof();
    final Map<String, Channel> of = channels(call.session(), this);
    synchronized (this) {
      if (of.containsKey(id)) {
        call.fail();
        return;
      }
      final Channel channel = new Channel();
      channel.pending.writeBytes(header(options.getVersion().orDefault(TrioIpcOptions.getVersionDefault()),
          options.getFlags().orDefault(TrioIpcOptions.getFlagsDefault())));
      of.put(id, channel);
      channels.add(channel);
      call.answerEmpty();
    }
    line("TRIO_IPC_SERVER", "channel " + id + " started");
  }

  private void read(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final String id = in.decodeString();
    in.ensureEof();
    final Channel channel = channels(call.session(), this).get(id);
    synchronized (this) {
      if (channel == null || channel.read != null) {
        call.fail();
        return;
      }
      channel.read = call;
      call.later();
      if (channel.pending.size() > 0) {
        channel.answerRead();
        return;
      }
      channel.expiry = daemon.scheduler().schedule(() -> {
        synchronized (this) {
          if (channel.read == call) channel.answerRead();
        }
      }, READ_WAIT_MILLIS, TimeUnit.MILLISECONDS);
    }
  }

  private void stop(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final String id = in.decodeString();
    in.ensureEof();
    final Channel channel = channels(call.session(), this).remove(id);
    synchronized (this) {
      if (channel == null) {
        call.fail();
        return;
      }
      channels.remove(channel);
      channel.answerRead();
      call.answerEmpty();
    }
    line("TRIO_IPC_SERVER", "channel " + id + " stopped");
  }
}
