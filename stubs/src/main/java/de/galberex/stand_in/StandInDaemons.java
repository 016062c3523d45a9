/*
 * Stand-in for the daemons the program reaches over IPC (anynode core, administration, monitor,
 * UCMA, and the frontend's own daemon, which also leads to the licence server): servers that
 * command other machines are not run here. Each gets a listening socket on the loopback that
 * refuses every session (accepts and closes at once), and its IPC access file (ipc.xzaccess,
 * textual store encoding) in the product's data directory (XZ_<PRODUCT>_DATA_PATH, set by
 * stubs/run) names that socket, so the program's own code connects, is refused and shows the
 * daemon unavailable. Nothing here answers a request: the licence side always refuses.
 */
package de.galberex.stand_in;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class StandInDaemons {

  static final String[][] PRODUCTS = {
      { "anynode", "anynode core" },
      { "anynodead", "anynode administration" },
      { "anynodemon", "anynode monitor" },
      { "anynodeucma", "anynode ucma" },
      { "anynodefe", "anynode frontend daemon" },
  };

  public static void start(final File state) throws IOException {
    for (final String[] product : PRODUCTS) {
      final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
      final File dir = new File(state, product[0]);
      dir.mkdirs();
      try (PrintWriter w = new PrintWriter(new File(dir, "ipc.xzaccess"), StandardCharsets.UTF_8)) {
        w.print("comment=stand-in for " + product[1] + ": refuses every session\n");
        w.print("transport=IPC_TRANSPORT_TCP\n");
        w.print("host=localhost\n");
        w.print("address=127.0.0.1\n");
        w.print("port=" + socket.getLocalPort() + "\n");
      }
      final Thread t = new Thread(() -> refuse(socket), "stand-in-" + product[0]);
      t.setDaemon(true);
      t.start();
      System.err.println("[host stand-in] " + product[1] + ": refusing on 127.0.0.1:" + socket.getLocalPort());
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
