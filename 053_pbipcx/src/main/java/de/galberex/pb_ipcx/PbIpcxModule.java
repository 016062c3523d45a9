package de.galberex.pb_ipcx;

import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.pb_ipcx.jna.PbIpcxJnaLibrary;

/** Module that provides IPCx. */
public final class PbIpcxModule extends PbRuntimeModule
{
// === Module =================================================================

    public static final PbIpcxModule INSTANCE = new PbIpcxModule();

    /**
     * Private so INSTANCE stays the only instance.
     */
    private PbIpcxModule() { }

// === PbRuntimeModule ========================================================

    @Override
    protected boolean startupImpl()
    {
        PbIpcxJnaLibrary._startup();
        // Always reports success, so a failing _startup can only surface as a thrown exception.
        return true;
    }
    
    @Override
    protected void haltImpl() { }

    @Override
    protected void shutdownImpl()
    {
        PbIpcxJnaLibrary._shutdown();
    }
}
