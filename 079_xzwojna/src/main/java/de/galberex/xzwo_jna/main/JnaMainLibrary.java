/*
 * Pairs a startup function that registers this class under a native library name with a shutdown
 * function that unregisters it, around one native call.
 */
package de.galberex.xzwo_jna.main;

import de.galberex.base.refcount.RuntimeModule;
import de.galberex.xzwo_jna.XzwoJnaUtils;

public class JnaMainLibrary
{
    public static final RuntimeModule.StartupFunction MODULE_STARTUP =
        new RuntimeModule.StartupFunction() {
            @Override
            protected void startup()
            {
                XzwoJnaUtils.registerXzwoLibrary(
                    JnaMainLibrary.class, "anynodefe-main");
            }
        };

    public static final RuntimeModule.ShutdownFunction MODULE_SHUTDOWN =
        new RuntimeModule.ShutdownFunction() {
            @Override
            protected void shutdown()
            {
                XzwoJnaUtils.unregisterXzwoLibrary(JnaMainLibrary.class);
            }
        };

    /**
     * Nothing in this class loads a library itself, so this call depends on the startup
     * registration having run.
     */
    public static native
    void mainTerminate();
}
