/*
 * Hooks the bn native library into the runtime module lifecycle: startup registers JnaBnLibrary's
 * native bindings and shutdown unregisters them, while halt does nothing. The module declares
 * PbModule as its single dependency.
 */
package de.galberex.bn;

import com.google.common.collect.ImmutableSet;
import de.galberex.pb.PbModule;
import de.galberex.bn.jna.JnaBnLibrary;
import de.galberex.pb.runtime.PbRuntimeModule;

public final class BnModule extends PbRuntimeModule
{

  public static final BnModule INSTANCE = new BnModule();

  private BnModule()
  {}

  @Override
  protected void startupImpl()
  {
    // The native library is registered before any BnInt call can reach it.
    JnaBnLibrary._startup();
  }

  @Override
  protected void haltImpl()
  {}

  @Override
  protected void shutdownImpl()
  {
    JnaBnLibrary._shutdown();
  }

  /**
   * Built once and handed back by getDependencies on every call.
   */
  private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.<PbRuntimeModule> of(
    PbModule.INSTANCE);

  @Override
  public ImmutableSet<PbRuntimeModule> getDependencies()
  {
    return DEPENDENCIES;
  }
}
