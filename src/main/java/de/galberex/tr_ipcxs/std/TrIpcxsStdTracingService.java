/*
 * Exposes one shared default-instance holder for the tracing service, wrapping whichever default
 * factory is registered.
 */
package de.galberex.tr_ipcxs.std;

import de.galberex.pb.PbDefaultInstance;
import de.galberex.tr_ipcxs.TrIpcxsTracingService;

/**
 * Access to {@code TrIpcxsTracingService}'s default implementation.
 */
public final class TrIpcxsStdTracingService {

  /**
   * Built during class initialization through getInstance, so a factory must be registered
   * beforehand, for example by _startup.
   */
  public static final PbDefaultInstance<TrIpcxsTracingService, TrIpcxsStdTracingServiceDefaultFactory> instance = PbDefaultInstance.newInstance(
      TrIpcxsStdTracingServiceDefaultFactory.getInstance());

  private TrIpcxsStdTracingService() {
  }
}
