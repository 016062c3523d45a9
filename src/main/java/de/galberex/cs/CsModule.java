/*
 * Runtime module singleton that starts and stops the native CS library and declares its
 * dependencies on the store and tracing modules.
 */
package de.galberex.cs;

import com.google.common.collect.ImmutableSet;
import de.galberex.pb.PbModule;
import de.galberex.trace.TraceModule;
import de.galberex.cs.jna.CsJnaLibrary;
import de.galberex.pb.runtime.PbRuntimeModule;

public final class CsModule
    extends PbRuntimeModule {
    public static final CsModule INSTANCE = new CsModule();

    private CsModule() {
        //nop
    }

    /**
     * Registers the native library; the module is up once it returns.
     */
    protected void startupImpl() {
        CsJnaLibrary._startup();
    }

    /**
     * Mirrors startupImpl by handing shutdown to the native library.
     */
    protected void shutdownImpl() {
        CsJnaLibrary._shutdown();
    }

    /**
     * Shared immutable set, so every call to getDependencies returns the same instance.
     */
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.<PbRuntimeModule> of(
        PbModule.INSTANCE, TraceModule.INSTANCE);

    @Override
    public ImmutableSet<PbRuntimeModule> getDependencies() {
        return DEPENDENCIES;
    }
}
