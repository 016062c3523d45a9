package de.galberex.anfe_main;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbStore;

/**
 * Test helper for jobs 1, 15 and 20: runs a tool (or the program) through the host launcher (AnfeMain's tool switch)
 * in a child JVM on its own state directory, as stubs/run does, and reads the stores it writes.
 */
final class ToolRun {

  /** The tool's exit code (0: done, 1: failed); its output goes to tool.out in the state directory. */
  static int run(final File state, final String... args) throws Exception {
    final Process process = start(state, args);
    // A tool that does not end within 120 s is killed, so no child JVM remains, and the test
    // fails.
    if (!process.waitFor(120, TimeUnit.SECONDS)) {
      process.destroyForcibly();
      throw new AssertionError("tool " + Arrays.toString(args) + " did not end");
    }
    return process.exitValue();
  }

  /** Starts the launcher with these arguments (a port: the program itself) in a child JVM; output to tool.out. */
  static Process start(final File state, final String... args) throws Exception {
    // The test run must set anfe.host.library. The classpath.txt next to the library gives the
    // child's classpath, and the library's directory serves as the JNA path.
    final File library = new File(System.getProperty("anfe.host.library")).getAbsoluteFile();
    final List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", Files.readString(new File(library.getParentFile(), "classpath.txt").toPath()).trim(),
        "-Danfe.host.library=" + library, "-Djna.library.path=" + library.getParent(), "-Danfe.host.state=" + state,
        "-Danfe.host.info=" + System.getProperty("anfe.host.info"), "de.galberex.stand_in.HostLauncher"));
    command.addAll(Arrays.asList(args));
    // Standard error joins standard output in tool.out, so log lines and errors land in one file.
    // Each start in the same state directory overwrites it.
    final ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(state, "tool.out"));
    // The products' data directories in this state directory, as stubs/run sets them.
    for (final String product : new String[] {"anynode", "anynodead", "anynodemon", "anynodeucma", "anynodefe"}) {
      new File(state, product).mkdirs();
      // Each product name, in upper case, is put between XZ_ and _DATA_PATH and points at its own
      // folder of the state directory.
      builder.environment().put("XZ_" + product.toUpperCase() + "_DATA_PATH", new File(state, product).getPath());
    }
    return builder.start();
  }

  /** A store file of the host (binary store encoding), decoded as the program decodes the host's stores. */
  static PbStore read(final File file) throws Exception {
    return PbStore.decodeFromBuffer(PbBuffer.copyOf(Files.readAllBytes(file.toPath())));
  }

  /** The frontend options where the started program reads them: modules/anfe/config of anynodefe/cs.xzconfig. */
  static PbStore frontendOptions(final File state) throws Exception {
    return read(new File(state, "anynodefe/cs.xzconfig")).getStore("modules").get().getStore("anfe").get()
        .getStore("config").get();
  }

  private ToolRun() {
  }
}
