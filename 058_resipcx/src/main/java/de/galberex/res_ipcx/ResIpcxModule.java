/*
 * Singleton runtime module that calls the JNA library's startup hook on startup and reports
 * success, does nothing on halt, and calls the library's shutdown hook on shutdown.
 */
package de.galberex.res_ipcx;

import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.res_ipcx.jna.ResIpcxJnaLibrary;

public final class ResIpcxModule extends PbRuntimeModule {
    /**
     * The only instance, since the constructor is private.
     */
    public static final ResIpcxModule INSTANCE = new ResIpcxModule();

    private ResIpcxModule() {
    }

    @Override
    protected boolean startupImpl() {
        ResIpcxJnaLibrary._startup();
        // Always reports success; if _startup throws, this line is never reached.
        return true;
    }

    @Override
    protected void haltImpl() {
    }

    @Override
    protected void shutdownImpl() {
        ResIpcxJnaLibrary._shutdown();
    }
}
