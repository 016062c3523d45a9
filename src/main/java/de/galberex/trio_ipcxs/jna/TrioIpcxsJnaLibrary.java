/*
 * Exposes a native module pointer through JNA, with startup and shutdown hooks that register and
 * unregister this class with PbJnaUtils.
 */
package de.galberex.trio_ipcxs.jna;

import com.sun.jna.Pointer;

import de.galberex.pb.jna.PbJnaUtils;

public final class TrioIpcxsJnaLibrary {

    public static void _startup() {
        PbJnaUtils.registerXzwoLibrary(TrioIpcxsJnaLibrary.class);
    }

    public static void _shutdown() {
        PbJnaUtils.unregisterXzwoLibrary(TrioIpcxsJnaLibrary.class);
    }

    /**
     * Being native, this links only after _startup has registered the class.
     */
    public native static Pointer j_trio_ipcxsModule();

    /*preventInstantiation*/
    private TrioIpcxsJnaLibrary() {
    }
}
