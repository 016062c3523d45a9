package de.galberex.anfe;

import com.sun.jna.Pointer;

import de.galberex.pb.jna.PbJnaUtils;

/**
 * Native bindings of the anfe module. These methods only resolve once _startup has registered this
 * class, and _shutdown unregisters it.
 */
public class AnfeJnaLibrary {

    /**
     * Call before j_anfeModule; the native method does not resolve until this class is registered.
     */
    public static void _startup() {
        PbJnaUtils.registerXzwoLibrary(AnfeJnaLibrary.class);
    }

    public static void _shutdown() {
        PbJnaUtils.unregisterXzwoLibrary(AnfeJnaLibrary.class);
    }

    public static native Pointer j_anfeModule();
}
