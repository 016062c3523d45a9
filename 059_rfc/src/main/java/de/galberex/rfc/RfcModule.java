package de.galberex.rfc;

import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.xzwo_jna.rfc.JnaRfcLibrary;

public final class RfcModule extends PbRuntimeModule {
  public static final RfcModule INSTANCE = new RfcModule();

  private RfcModule() {
  }

  @Override
  protected boolean startupImpl() {
    // Starts up the shared library. Calling into it makes JNA load the library.
    //
    JnaRfcLibrary._startup();
    return true;
  }

  @Override
  protected void shutdownImpl() {
    // Shuts down the shared library.
    //
    JnaRfcLibrary._shutdown();
  }
}
