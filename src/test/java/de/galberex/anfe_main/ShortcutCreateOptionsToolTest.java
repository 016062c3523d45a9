/*
 * Runs the "shortcut create-options" tool in a child JVM through ToolRun, each test on a fresh
 * temporary state directory, and reads back anynodefe/shortcut-options.xzconfig. The first test
 * writes web backend options into cs.xzconfig beforehand and expects the tool's store to restore
 * to equal options. The second points the tool at a configuration file that is never created and
 * expects an empty store.
 */
package de.galberex.anfe_main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.galberex.anfe.web_backend.WebBackendOptions;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.in.tcp.TcpPort;

/** Job 20: the tool "shortcut create-options" as the host runs it: it stores the shortcut options it builds. */
class ShortcutCreateOptionsToolTest {

  @Test
  void theToolStoresTheOptionsBuiltFromTheStoredConfiguration(@TempDir final File state) throws Exception {
    // A fallback port of 18445 makes these options differ from the defaults, so the equality at
    // the end shows that the tool read the stored options rather than built defaults.
    final WebBackendOptions options = WebBackendOptions.getDefaultInstance().newBuilder().setWebServer(
        WebBackendOptions.getDefaultInstance().getWebServer().newBuilder().setFallbackPort(TcpPort.newInstance(18445)).build()).build();
    // The nesting modules, then anfe, then config is the path that ToolRun.frontendOptions reads,
    // where the started program looks for its frontend options.
    final PbStore config = PbStore.Builder.newInstance().setStore("modules", PbStore.Builder.newInstance()
        .setStore("anfe", PbStore.Builder.newInstance().setStore("config", options.store(PbStoreOptions.SERIALIZATION_INSTANCE)).build())
        .build()).build();
    // Files.write does not create parent directories, so anynodefe must exist first.
    new File(state, "anynodefe").mkdirs();
    Files.write(new File(state, "anynodefe/cs.xzconfig").toPath(),
        config.encodeToImmutableBuffer(PbStore.EncodingType.BINARY_ENCODING).toByteArray());

    assertEquals(0, ToolRun.run(state, "shortcut", "create-options"));
    final PbStore shortcut = ToolRun.read(new File(state, "anynodefe/shortcut-options.xzconfig"));
    assertEquals(options, WebBackendOptions.restore(shortcut, PbRestoreOptions.SERIALIZATION_INSTANCE));
  }

  @Test
  void aConfigurationFileWithoutOptionsGivesEmptyShortcutOptions(@TempDir final File state) throws Exception {
    // none.xzconfig is never written into the temporary directory, yet the tool still has to end
    // with exit code 0.
    assertEquals(0, ToolRun.run(state, "shortcut", "create-options", "--configuration-file", new File(state, "none.xzconfig").getPath()));
    assertTrue(ToolRun.read(new File(state, "anynodefe/shortcut-options.xzconfig")).isEmpty());
  }
}
