package de.galberex.bn;

import de.galberex.bn.jna.JnaBnLibrary;
import de.galberex.pb.runtime.PbRuntimeModule;

public final class BnModule extends PbRuntimeModule
{

  public static final BnModule INSTANCE = new BnModule();

  private BnModule()
  {}

  @Override
  protected boolean startupImpl()
  {
    // The native library is registered before any BnInt call can reach it, and startup is always
    // reported as successful.
    JnaBnLibrary._startup();
    return true;
  }

  @Override
  protected void haltImpl()
  {}

  @Override
  protected void shutdownImpl()
  {
    // Unregisters the library; BnInt calls made after this point have no registered native
    // binding.
    JnaBnLibrary._shutdown();
  }

}
