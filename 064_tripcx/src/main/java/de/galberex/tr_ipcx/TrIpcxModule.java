package de.galberex.tr_ipcx;

import de.galberex.pb.runtime.PbRuntimeModule;

public final class TrIpcxModule extends PbRuntimeModule {

  /**
   * Single instance, which is also referenced by every function in TrIpcxFunctions.
   */
  public static final TrIpcxModule INSTANCE = new TrIpcxModule();

  private TrIpcxModule() {
    // Hide default constructor.
  }

  /**
   * <b>Overrides version {@link PbRuntimeModule}</b>
   * @return A value that describes if the operation has been successfully finished.
   */
  @Override
  protected boolean startupImpl() {
    // Nothing to initialize, so startup always reports success.
    return true;
  }

  /**
   * <b>Overrides version {@link PbRuntimeModule}</b>
   */
  @Override
  protected void shutdownImpl() {
  }
}
