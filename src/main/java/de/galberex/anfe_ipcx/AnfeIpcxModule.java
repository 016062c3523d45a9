package de.galberex.anfe_ipcx;

import de.galberex.pb.runtime.PbRuntimeModule;

/**
 * A singleton runtime module with no startup or shutdown work of its own.
 */
public final class AnfeIpcxModule
        extends PbRuntimeModule
{
    public static final AnfeIpcxModule INSTANCE = new AnfeIpcxModule();

    private AnfeIpcxModule()
    {
    }

    /**
     * Implements the module startup.
     */
    @Override
    protected void startupImpl()
    {
        // Nothing to initialise.
    }

    /**
     * Implements the module shutdown.
     */
    @Override
    protected void shutdownImpl()
    {

    }
}
