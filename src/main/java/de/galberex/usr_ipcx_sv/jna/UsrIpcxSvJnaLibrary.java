/*
 * JNA binding for the module's native side: it registers and unregisters this class with
 * PbJnaUtils and declares the call that returns the module pointer.
 */
package de.galberex.usr_ipcx_sv.jna;

import com.sun.jna.Pointer;

import de.galberex.pb.jna.PbJnaUtils;

public final class UsrIpcxSvJnaLibrary {

    public static void _startup() {
        PbJnaUtils.registerXzwoLibrary(UsrIpcxSvJnaLibrary.class);
    }

    public static void _shutdown() {
        PbJnaUtils.unregisterXzwoLibrary(UsrIpcxSvJnaLibrary.class);
    }

    /**
     * Used by UsrIpcxSvModule.module(), which wraps the returned pointer.
     */
    public native static Pointer j_usr_ipcx_svModule();

    private UsrIpcxSvJnaLibrary() {
        super();
    }
}
