/*
 * Declares the static native entry points for Trio files, splits and backends, each taking and
 * returning raw native pointers. The startup function registers this class under a library name,
 * and the shutdown function unregisters the same class. Wrappers such as JnaTrioFile and
 * JnaTrioFileOptions call these functions with the pointers they hold.
 */
package de.galberex.xzwo_jna.trio;

import com.sun.jna.Pointer;

import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.xzwo_jna.XzwoJnaUtils;

/**
 * Main Trio library functions.
 */
public class JnaTrioLibrary {

    /**
     * The trio library startup.
     */
    public static final PbRuntimeModule.StartupFunction MODULE_STARTUP = new PbRuntimeModule.StartupFunction() {
        @Override
        protected void startup() {

            // The class object is the registration key, so shutdown must pass the same class.
            XzwoJnaUtils.registerXzwoLibrary(JnaTrioLibrary.class, "anynodefe-trio");
        }
    };

    /**
     * The trio library shutdown.
     */
    public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new PbRuntimeModule.ShutdownFunction() {
        @Override
        protected void shutdown() {

            XzwoJnaUtils.unregisterXzwoLibrary(JnaTrioLibrary.class);
        }
    };

    // Trio File

    public static native Pointer trioFileCreate(Pointer options, Pointer anchor);

    public static native void trioFileTraceCompleteAnchor(Pointer file, Pointer anchor);

    /**
     * JnaTrioFile.getOptions wraps the returned pointer with JnaTrioFileOptions.wrap.
     */
    public static native Pointer trioFileOptions(Pointer file);

    public static native void trioFileSetOptions(Pointer file, Pointer options);

    /**
     * JnaTrioFileOptions.create passes a stored options object here to get a new options handle.
     */
    public static native Pointer trioFileOptionsRestore(Pointer store);

    // Trio Split

    public static native Pointer trioSplitCreate(Pointer options, Pointer anchor);

    public static native void trioSplitTraceCompleteAnchor(Pointer split, Pointer anchor);

    public static native Pointer trioSplitOptions(Pointer split);

    public static native void trioSplitSetOptions(Pointer split, Pointer options);

    public static native Pointer trioSplitOptionsRestore(Pointer saved);

    // Trio Backend

    /**
     * replacedBackend is a null pointer when the new backend replaces none.
     */
    public static native Pointer trioBackendCreate(Pointer byteSink, long version, long flags, Pointer replacedBackend);

    public static native boolean trioBackendError(Pointer backend);

    /**
     * Pairs with the remove call below, which takes the same backend and signalable pointers.
     */
    public static native void trioBackendErrorAddSignalable(Pointer backend, Pointer signalable);

    public static native void trioBackendErrorDelSignalable(Pointer backend, Pointer signalable);
}
