package de.galberex.anfe;

import com.sun.jna.Pointer;

import de.galberex.pb.jna.PbJnaUtils;

/**
 * Native bindings of the anynode frontend library. These methods only resolve once _startup has
 * registered this class, and _shutdown unregisters it.
 */
public class AnynodefeJnaLibrary {

    /**
     * Call before any native method here, including anynodefe___jniRegisterNatives.
     */
    public static void _startup() {
        PbJnaUtils.registerXzwoLibrary(AnynodefeJnaLibrary.class);
    }

    /**
     * Undo anynodefe___jniRegisterNatives first, since anynodefe___jniUnregisterNatives no longer
     * resolves once this class is unregistered.
     */
    public static void _shutdown() {
        PbJnaUtils.unregisterXzwoLibrary(AnynodefeJnaLibrary.class);
    }

    /**
     * Registers the JNI natives of the frontend classes with the running JVM; undone by
     * anynodefe___jniUnregisterNatives.
     */
    public static native void anynodefe___jniRegisterNatives();

    public static native void anynodefe___jniUnregisterNatives();

    /**
     * Restores native frontend options from a native store. The caller owns the returned object
     * and releases it with jadptObjectCleanup.
     */
    public static native Pointer anynodefeFrontendOptionsRestore(Pointer store);

    /**
     * Passes the frontend options to the module, which shows them as its options store; returns
     * whether that succeeded.
     */
    public static native boolean anynodefeModuleShowFrontendOptionsStore(Pointer frontendOptions);
}
