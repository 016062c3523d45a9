/*
 * Stand-in for the administration daemon's command channel (rexec; part of the stand-in daemons,
 * see StandInDaemon): the program runs "packageInstall" and "systemUpdate" on the machine through
 * it. Nothing is installed on this machine: each command answers with output lines that say what
 * was asked and that nothing was installed, and with exit value 1 (not done).
 *
 *   anaAdminRexecServerStart(String channel, Store options: AnaAdminRexecOptions) -> empty
 *   anaAdminRexecServerRead(String channel) -> empty (nothing yet, after up to 1 s) or
 *                                              Store AnaAdminRexecReadResult {output, exitValue}
 *   anaAdminRexecServerWrite(String channel, Buffer) -> empty (the command's input, not read)
 *   anaAdminRexecServerStop(String channel) -> empty
 * Channels belong to the session that started them and end with it. An unknown command or
 * channel gets the error frame.
 *
 *   packageInstall {fileName: a resource name of this daemon's tree, fileOffset, initiator,
 *                   signature, product?}: the file's size from the offset, or exit value 2
 *                   when the daemon holds no such file.
 *   systemUpdate {initiator?}
 */
package de.galberex.stand_in;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import de.galberex.anynodead.ana_admin.function.AnaAdminFunctionPackageInstallOptions;
import de.galberex.anynodead.ana_admin.function.AnaAdminFunctionSystemUpdateOptions;
import de.galberex.anynodead.ana_admin.rexec.AnaAdminRexecOptions;
import de.galberex.anynodead.ana_admin.rexec.AnaAdminRexecReadResult;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.res.ResName;

public final class StandInRexec {

  /** How long a read waits for output before it answers with none. */
  private static final long READ_WAIT_MILLIS = 1000;

  /** One started command: its answer, given to the first read, and the reads still waiting. */
  private static final class Channel {
    final List<String> output;
    final long exitValue;
    final List<StandInDaemon.Call> waiting = new ArrayList<>();
    boolean delivered;

    Channel(final List<String> output, final long exitValue) {
      this.output = output;
      this.exitValue = exitValue;
    }

    synchronized void end() {
      for (final StandInDaemon.Call call : waiting) {
        if (!call.isAnswered()) call.answerEmpty();
      }
      waiting.clear();
    }
  }

  public static void install(final StandInDaemon daemon, final StandInResources res) {
    daemon.register("anaAdminRexecServerStart", call -> {
      final PbDecoder in = call.decoder();
      final String id = in.decodeString();
      final AnaAdminRexecOptions options = AnaAdminRexecOptions.restore(in.decodeStore());
      in.ensureEof();
      final Map<String, Channel> channels = channels(call);
      final Channel channel = run(options, res);
      if (channel == null || channels.putIfAbsent(id, channel) != null) {
        call.fail();
        return;
      }
      System.err.println("[host stand-in] " + StandInAdministration.FRIENDLY_NAME + ": " + options.getCommand()
          + " asked; nothing is installed (exit value " + channel.exitValue + ")");
      call.answerEmpty();
    });
    daemon.register("anaAdminRexecServerRead", call -> {
      final PbDecoder in = call.decoder();
      final Channel channel = channels(call).get(in.decodeString());
      in.ensureEof();
      if (channel == null) {
        call.fail();
        return;
      }
      synchronized (channel) {
        if (!channel.delivered) {
          channel.delivered = true;
          call.answer(PbEncoder.newInstance().encodeStore(AnaAdminRexecReadResult.Builder.newInstance()
              .setOutput(PbStringList.copyOf(channel.output)).setExitValue(channel.exitValue).build().store()));
          return;
        }
        // The command has ended and said all: the read waits (a long poll) and gets nothing.
        call.later();
        channel.waiting.add(call);
      }
      daemon.scheduler().schedule(() -> {
        synchronized (channel) {
          if (channel.waiting.remove(call) && !call.isAnswered()) call.answerEmpty();
        }
      }, READ_WAIT_MILLIS, TimeUnit.MILLISECONDS);
    });
    daemon.register("anaAdminRexecServerWrite", call -> {
      final PbDecoder in = call.decoder();
      final Channel channel = channels(call).get(in.decodeString());
      in.decodeBuffer();
      in.ensureEof();
      if (channel == null) {
        call.fail();
        return;
      }
      call.answerEmpty();
    });
    daemon.register("anaAdminRexecServerStop", call -> {
      final PbDecoder in = call.decoder();
      final Channel channel = channels(call).remove(in.decodeString());
      in.ensureEof();
      if (channel != null) channel.end();
      call.answerEmpty();
    });
  }

  /** The channels of the call's session (ended with it). */
  private static Map<String, Channel> channels(final StandInDaemon.Call call) {
    return call.session().attachment(StandInRexec.class, () -> {
      final Map<String, Channel> channels = new ConcurrentHashMap<>();
      call.session().onEnd(() -> {
        for (final Channel channel : channels.values()) channel.end();
        channels.clear();
      });
      return channels;
    });
  }

  /** What the command answers; null for a command this daemon does not have. */
  private static Channel run(final AnaAdminRexecOptions options, final StandInResources res) throws Exception {
    final List<String> output = new ArrayList<>();
    switch (options.getCommand()) {
      case "systemUpdate": {
        final AnaAdminFunctionSystemUpdateOptions update = options.getParameters().isPresent()
            ? AnaAdminFunctionSystemUpdateOptions.restore(options.getParameters().get())
            : AnaAdminFunctionSystemUpdateOptions.getDefaultInstance();
        output.add("System update asked by " + update.getInitiator().orElse("(no initiator)") + ".");
        output.add("This machine's system packages are not managed by this administration stand-in: no package source was asked.");
        output.add("Nothing was installed.");
        return new Channel(output, 1);
      }
      case "packageInstall": {
        if (!options.getParameters().isPresent()) return null;
        final AnaAdminFunctionPackageInstallOptions install = AnaAdminFunctionPackageInstallOptions.restore(options.getParameters().get());
        final PbOptional<ResName> name = ResName.fromString(install.getFileName());
        final File file = name.isPresent() ? res.file(name.get()) : null;
        output.add("Package install of " + install.getProduct().orElse("(no product)") + " asked by " + install.getInitiator() + ".");
        if (file == null || !file.isFile()) {
          output.add("Package file " + install.getFileName() + " not found.");
          return new Channel(output, 2);
        }
        output.add("Package file " + install.getFileName() + ": " + Math.max(0, file.length() - install.getFileOffset().intValue())
            + " bytes from offset " + install.getFileOffset() + ".");
        output.add("Packages are not installed by this administration stand-in.");
        output.add("Nothing was installed.");
        return new Channel(output, 1);
      }
      default:
        return null;
    }
  }

  private StandInRexec() {
  }
}
