package de.galberex.trio_ipcx;

import de.galberex.pb.runtime.PbRuntimeModule;

/**
 * Singleton module; its constructor is private, so INSTANCE is the only object.
 */
public final class TrioIpcxModule extends PbRuntimeModule {
    public static final TrioIpcxModule INSTANCE = new TrioIpcxModule();

    private TrioIpcxModule() {
    }

    @Override
    protected boolean startupImpl() {
        return true;
    }

    @Override
    protected void shutdownImpl() {
    }

}
