package de.galberex.cs;

import de.galberex.cs.jna.CsJnaLibrary;
import de.galberex.pb.runtime.PbRuntimeModule;

/**
 * Singleton runtime module whose lifecycle starts and stops the native CsJnaLibrary.
 */
public final class CsModule
    extends PbRuntimeModule {
    public static final CsModule INSTANCE = new CsModule();

    private CsModule() {
        //nop
    }

    /**
     * Returning true reports a successful startup once the native library is up.
     */
    protected boolean startupImpl() {
        CsJnaLibrary._startup();
        return true;
    }

    protected void shutdownImpl() {
        CsJnaLibrary._shutdown();
    }
}
