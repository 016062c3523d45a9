/*
 * Binds the native method below through PbJnaUtils while this class is registered; instances
 * cannot be created.
 */
package de.galberex.ipcx_ws;

import com.sun.jna.Pointer;

import de.galberex.pb.jna.PbJnaUtils;

public final class IpcxWsJnaLibrary {
    public static void _startup() {
        PbJnaUtils.registerXzwoLibrary(IpcxWsJnaLibrary.class);
    }

    public static void _shutdown() {
        PbJnaUtils.unregisterXzwoLibrary(IpcxWsJnaLibrary.class);
    }

    /**
     * Resolves only between _startup and _shutdown.
     */
    public static native Pointer j_ipcx_wsModule();

    private IpcxWsJnaLibrary() {

    }
}
