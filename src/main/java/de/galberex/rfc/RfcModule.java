package de.galberex.rfc;

import com.google.common.collect.ImmutableSet;
import de.galberex.pb.PbModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.xzwo_jna.rfc.JnaRfcLibrary;

public final class RfcModule extends PbRuntimeModule {
  public static final RfcModule INSTANCE = new RfcModule();

  private RfcModule() {
  }

  @Override
  protected void startupImpl() {
    // Starts up the shared library. Calling into it makes JNA load the library.
    //
    JnaRfcLibrary._startup();
  }

  @Override
  protected void shutdownImpl() {
    // Shuts down the shared library.
    //
    JnaRfcLibrary._shutdown();
  }

  private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.<PbRuntimeModule> of(
    PbModule.INSTANCE);

  @Override
  public ImmutableSet<PbRuntimeModule> getDependencies() {
    return DEPENDENCIES;
  }
}
