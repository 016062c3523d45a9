/*
 * Keeps one process-wide factory in a static field guarded by a shared monitor: _startup installs
 * a fresh one, _shutdown clears it, and setInstance swaps it. Each factory produces tracing
 * services backed by no-op trace anchors.
 */
package de.galberex.tr_ipcxs.std;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.tr_ipcxs.TrIpcxsTracingService;
import de.galberex.trace.NoOpTraceAnchorFactory;

/**
 * Default factory for {@code TrIpcxsTracingService} default implementations.
 */
public class TrIpcxsStdTracingServiceDefaultFactory implements PbDefaultFactory<TrIpcxsTracingService> {

  /**
   * Guards every read and write of instance.
   */
  private static Object monitor = new Object();

  /** The current instance. */
  private static TrIpcxsStdTracingServiceDefaultFactory instance;

  public static void _startup() {
    synchronized (monitor) {
      instance = new TrIpcxsStdTracingServiceDefaultFactory();
    }
  }

  public static void _shutdown() {
    synchronized (monitor) {
      instance = null;
    }
  }

  /**
   * Asserts that a factory is registered, meaning _startup or setInstance has run since the last
   * _shutdown.
   */
  public static TrIpcxsStdTracingServiceDefaultFactory getInstance() {
    synchronized (monitor) {
      PbAsserts.assertNotNull(instance, "instance");
      return instance;
    }
  }

  public static TrIpcxsStdTracingServiceDefaultFactory setInstance(TrIpcxsStdTracingServiceDefaultFactory instance) {
    PbArguments.checkNotNull(instance, "instance");
    synchronized (monitor) {
      PbAsserts.assertNotNull(instance, "instance");
      // Returns the previous factory, null if none was registered, so callers can restore it
      // later.
      TrIpcxsStdTracingServiceDefaultFactory result = TrIpcxsStdTracingServiceDefaultFactory.instance;
      TrIpcxsStdTracingServiceDefaultFactory.instance = instance;
      return result;
    }
  }

  @Override
  @SuppressWarnings("squid:S2095")
  public TrIpcxsTracingService newInstance() {
    return TrIpcxsTracingService.newInstance(NoOpTraceAnchorFactory.instance());
  }
}
