/*
 * Stand-in for a daemon's resource files (part of the stand-in daemons, see StandInDaemon; the
 * host programs are not here): the resFile* functions and byte streams on the daemon's resource
 * tree. A resource name "RES_ROOT_<R>/c1/c2" (decoded by the program's ResName) is the file
 * <state>/<product>/res/RES_ROOT_<R>/c1/c2, the layout stubs/native/host_res.c gives the
 * frontend's own tree.
 *
 *   resFileExists / resFileIsDirectory / resFileCreateDirectory / resFileDelete /
 *   resFileDeleteDirectory(name, recursive) / resFileRename(name, newName)      -> Bool
 *   resFileSize(name) -> Long (-1: no such file)    resFileRead(name) -> Opt<Buffer>
 *   resFileWrite(name, buffer) -> Bool              resFileListDirectory(name) -> Opt<ResDirectory>
 *   resFileStreamOpenRead / OpenWrite(id, name) -> Bool; resFileStreamRead(id, max) -> end, error,
 *   Buffer; resFileStreamWrite(id, buffer) -> end, error; resFileStreamClose(id) -> Bool (closed
 *   without error). Streams belong to the session that opened them and close when it ends.
 */
package de.galberex.stand_in;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResDirectoryEntryMap;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;

public final class StandInResources {

  private final File root;

  /** An open stream of a session: a file read or written. */
  private static final class OpenFile {
    final FileInputStream in;
    final OutputStream out;

    OpenFile(final FileInputStream in, final OutputStream out) {
      this.in = in;
      this.out = out;
    }

    boolean close() {
      try {
        if (in != null) in.close();
        if (out != null) out.close();
        return true;
      } catch (final IOException e) {
        return false;
      }
    }
  }

  public static StandInResources install(final StandInDaemon daemon) {
    final StandInResources res = new StandInResources(new File(daemon.dir(), "res"));
    daemon.register("resFileExists", call -> res.answerBool(call, res.file(res.name(call)).exists()));
    daemon.register("resFileIsDirectory", call -> res.answerBool(call, res.file(res.name(call)).isDirectory()));
    daemon.register("resFileCreateDirectory", call -> {
      final File f = res.file(res.name(call));
      res.answerBool(call, f.isDirectory() || f.mkdirs());
    });
    daemon.register("resFileDelete", call -> {
      final File f = res.file(res.name(call));
      res.answerBool(call, f.isFile() && f.delete());
    });
    daemon.register("resFileDeleteDirectory", res::deleteDirectory);
    daemon.register("resFileRename", res::rename);
    daemon.register("resFileSize", call -> {
      final File f = res.file(res.name(call));
      call.answer(PbEncoder.newInstance().encodeLong(f.isFile() ? f.length() : -1));
    });
    daemon.register("resFileRead", call -> {
      final File f = res.file(res.name(call));
      call.answer(PbEncoder.newInstance().encodeOptionalBuffer(f.isFile()
          ? PbOptional.of(PbBuffer.copyOf(Files.readAllBytes(f.toPath()))) : PbOptional.<PbBuffer>empty()));
    });
    daemon.register("resFileWrite", res::write);
    daemon.register("resFileListDirectory", res::list);
    daemon.register("resFileStreamOpenRead", call -> res.open(call, false));
    daemon.register("resFileStreamOpenWrite", call -> res.open(call, true));
    daemon.register("resFileStreamRead", res::streamRead);
    daemon.register("resFileStreamWrite", res::streamWrite);
    daemon.register("resFileStreamClose", res::streamClose);
    return res;
  }

  private StandInResources(final File root) {
    this.root = root;
  }

  /** The file of a resource name. */
  public File file(final ResName name) {
    File f = new File(root, name.getRoot().toString());
    for (final ResNameComponent c : name.getComponents()) f = new File(f, c.toString());
    return f;
  }

  /** The payload's only field, a resource name. */
  private ResName name(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final ResName name = ResName.decode(in.decodeString());
    in.ensureEof();
    return name;
  }

  private void answerBool(final StandInDaemon.Call call, final boolean value) {
    call.answer(PbEncoder.newInstance().encodeBool(value));
  }

  private void deleteDirectory(final StandInDaemon.Call call) throws PbParsingException, IOException {
    final PbDecoder in = call.decoder();
    final File f = file(ResName.decode(in.decodeString()));
    final boolean recursive = in.decodeBool();
    in.ensureEof();
    if (!f.isDirectory()) {
      answerBool(call, false);
      return;
    }
    if (recursive) {
      try (Stream<java.nio.file.Path> paths = Files.walk(f.toPath())) {
        paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
      }
      answerBool(call, !f.exists());
    } else {
      answerBool(call, f.delete());
    }
  }

  private void rename(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final File from = file(ResName.decode(in.decodeString()));
    final File to = file(ResName.decode(in.decodeString()));
    in.ensureEof();
    answerBool(call, from.exists() && !to.exists() && from.renameTo(to));
  }

  private void write(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final File f = file(ResName.decode(in.decodeString()));
    final PbBuffer buffer = in.decodeBuffer();
    in.ensureEof();
    try (OutputStream out = new FileOutputStream(f)) {
      buffer.read(out);
      answerBool(call, true);
    } catch (final IOException e) {
      answerBool(call, false);
    }
  }

  private void list(final StandInDaemon.Call call) throws PbParsingException {
    final ResName name = name(call);
    final File[] files = file(name).listFiles();
    if (files == null) {
      call.answer(PbEncoder.newInstance().encodeOptionalStore(PbOptional.empty()));
      return;
    }
    final Map<ResNameComponent, ResDirectoryEntry> entries = new TreeMap<>();
    for (final File f : files) {
      final PbOptional<ResNameComponent> component = ResNameComponent.fromString(f.getName());
      if (!component.isPresent()) continue;
      entries.put(component.get(), ResDirectoryEntry.Builder.newInstance().setDirectory(f.isDirectory()).build());
    }
    final ResDirectory directory = ResDirectory.Builder.newInstance(name)
        .setEntries(ResDirectoryEntryMap.copyOf(new TreeMap<>(entries))).build();
    call.answer(PbEncoder.newInstance().encodeOptionalStore(PbOptional.of(directory.store())));
  }

  // ---- streams ----

  private static Map<String, OpenFile> streams(final StandInDaemon.Session session) {
    return session.attachment(StandInResources.class, () -> {
      final Map<String, OpenFile> streams = new ConcurrentHashMap<>();
      session.onEnd(() -> streams.values().forEach(OpenFile::close));
      return streams;
    });
  }

  private void open(final StandInDaemon.Call call, final boolean write) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final String id = in.decodeString();
    final File f = file(ResName.decode(in.decodeString()));
    in.ensureEof();
    final Map<String, OpenFile> streams = streams(call.session());
    if (streams.containsKey(id)) {
      answerBool(call, false);
      return;
    }
    try {
      streams.put(id, write ? new OpenFile(null, new FileOutputStream(f)) : new OpenFile(new FileInputStream(f), null));
      answerBool(call, true);
    } catch (final IOException e) {
      answerBool(call, false);
    }
  }

  private void streamRead(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final OpenFile stream = streams(call.session()).get(in.decodeString());
    final long max = in.decodeLong();
    in.ensureEof();
    if (stream == null || stream.in == null || max < 0) {
      call.fail();
      return;
    }
    try {
      final byte[] data = stream.in.readNBytes((int) Math.min(max, StandInDaemon.MAX_FRAME / 2));
      final boolean end = stream.in.getChannel().position() >= stream.in.getChannel().size();
      call.answer(PbEncoder.newInstance().encodeBool(end).encodeBool(false).encodeBuffer(PbBuffer.copyOf(data)));
    } catch (final IOException e) {
      call.answer(PbEncoder.newInstance().encodeBool(true).encodeBool(true).encodeBuffer(PbBuffer.getEmptyInstance()));
    }
  }

  private void streamWrite(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final OpenFile stream = streams(call.session()).get(in.decodeString());
    final PbBuffer buffer = in.decodeBuffer();
    in.ensureEof();
    if (stream == null || stream.out == null) {
      call.fail();
      return;
    }
    boolean error = false;
    try {
      buffer.read(stream.out);
    } catch (final IOException e) {
      error = true;
    }
    call.answer(PbEncoder.newInstance().encodeBool(false).encodeBool(error));
  }

  private void streamClose(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final OpenFile stream = streams(call.session()).remove(in.decodeString());
    in.ensureEof();
    if (stream == null) {
      call.fail();
      return;
    }
    answerBool(call, stream.close());
  }
}
