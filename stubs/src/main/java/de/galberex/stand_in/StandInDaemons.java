/*
 * Stand-in for the daemons the program reaches over IPC (anynode core, administration, monitor,
 * UCMA, and the frontend's own daemon, which also leads to the licence server): the host programs
 * are not here. The core, administration and monitor daemons are plain stand-in servers on the
 * loopback (StandInDaemon with the function sets StandInCore, StandInAdministration and
 * StandInMonitor) that accept the program's sessions and answer from their own state in their
 * data directories. UCMA and the frontend daemon (nothing opens a session to them) get a socket
 * that refuses every session (accepts and closes at once). Each one's IPC access file
 * (ipc.xzaccess, textual store encoding) in the product's data directory (XZ_<PRODUCT>_DATA_PATH,
 * set by stubs/run) names its socket. The licence side always refuses.
 */
package de.galberex.stand_in;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Consumer;

public final class StandInDaemons {

  static final String[][] PRODUCTS = {
      { StandInCore.PRODUCT, StandInCore.FRIENDLY_NAME },
      { StandInAdministration.PRODUCT, StandInAdministration.FRIENDLY_NAME },
      { StandInMonitor.PRODUCT, StandInMonitor.FRIENDLY_NAME },
      { "anynodeucma", "anynode ucma" },
      { "anynodefe", "anynode frontend daemon" },
  };

  /** The daemons that serve: product -> the function set that registers their functions. */
  static final Map<String, Consumer<StandInDaemon>> FUNCTION_SETS = Map.of(
      StandInCore.PRODUCT, StandInCore::install,
      StandInAdministration.PRODUCT, StandInAdministration::install,
      StandInMonitor.PRODUCT, StandInMonitor::install);

  public static void start(final File state) throws IOException {
    for (final String[] product : PRODUCTS) {
      final Consumer<StandInDaemon> install = FUNCTION_SETS.get(product[0]);
      if (install != null) {
        final StandInDaemon daemon = StandInDaemon.start(state, product[0], product[1], install);
        writeAccess(daemon.dir(), "stand-in for " + product[1], daemon.port());
        System.err.println("[host stand-in] " + product[1] + ": serving on 127.0.0.1:" + daemon.port());
        continue;
      }
      final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
      final File dir = new File(state, product[0]);
      dir.mkdirs();
      writeAccess(dir, "stand-in for " + product[1] + ": refuses every session", socket.getLocalPort());
      final Thread t = new Thread(() -> refuse(socket), "stand-in-" + product[0]);
      t.setDaemon(true);
      t.start();
      System.err.println("[host stand-in] " + product[1] + ": refusing on 127.0.0.1:" + socket.getLocalPort());
    }
  }

  private static void writeAccess(final File dir, final String comment, final int port) throws IOException {
    try (PrintWriter w = new PrintWriter(new File(dir, "ipc.xzaccess"), StandardCharsets.UTF_8)) {
      w.print("comment=" + comment + "\n");
      w.print("transport=IPC_TRANSPORT_TCP\n");
      w.print("host=localhost\n");
      w.print("address=127.0.0.1\n");
      w.print("port=" + port + "\n");
    }
  }

  private static void refuse(final ServerSocket socket) {
    while (!socket.isClosed()) {
      try (Socket s = socket.accept()) {
        s.setSoLinger(true, 0);
      } catch (final IOException e) {
        // the next session is refused the same way
      }
    }
  }

  private StandInDaemons() {
  }
}
