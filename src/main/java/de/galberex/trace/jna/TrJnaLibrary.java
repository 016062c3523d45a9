/*
 * Declares the native trace functions as static native methods bound through JNA direct mapping,
 * and ties their binding to the runtime module life cycle. MODULE_STARTUP hands this class to
 * PbJnaUtils.registerXzwoLibrary, and MODULE_SHUTDOWN hands it to the matching unregister call.
 * Native objects cross the boundary as Pointer, and flag sets and enum values cross as long. The
 * native methods are meant to be called only between startup and shutdown, because an unbound
 * native method throws UnsatisfiedLinkError when called.
 */
package de.galberex.trace.jna;

import com.sun.jna.Pointer;

import de.galberex.pb.jna.PbJnaUtils;
import de.galberex.pb.runtime.PbRuntimeModule;

public class TrJnaLibrary
{
    /**
     * Must run before any native method below is called; the MODULE_STARTUP hook calls it.
     */
    public static void _startup()
    {
        PbJnaUtils.registerXzwoLibrary(TrJnaLibrary.class);
    }

    /**
     * Counterpart of _startup, called by MODULE_SHUTDOWN; no native method of this class should be
     * called after it.
     */
    public static void _shutdown()
    {
        PbJnaUtils.unregisterXzwoLibrary(TrJnaLibrary.class);
    }

    /**
     * Module functions for the runtime module that registers this library.
     */
    public static final PbRuntimeModule.StartupFunction MODULE_STARTUP = new PbRuntimeModule.StartupFunction()
    {
        @Override
        protected void startup()
        {
            _startup();
        }
    };

    public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new PbRuntimeModule.ShutdownFunction()
    {
        @Override
        protected void shutdown()
        {
            _shutdown();
        }
    };

    // anchor

    public static native Pointer trAnchorCreate(
        Pointer trs,
        long anchorFlags);

    /**
     * anchorFlags carries the flag set already converted to long by the Java wrapper, and
     * annotation is the handle of a native string.
     */
    public static native Pointer trAnchorCreateWithAnnotation(
        Pointer trs,
        long anchorFlags, Pointer annotation);

    public static native void trAnchorComplete(Pointer anchor, Pointer trs);

    public static native void trAnchorCompleteWithAnnotation(
        Pointer anchor,
        Pointer trs,
        Pointer annotation);

    // anchor flags

    public static native boolean trAnchorFlagsValid(long anchorFlags);

    // stream

    public static native Pointer trStreamCreate(
        Pointer title);

    /**
     * Unlike trStreamCreate, this takes the title as a Java String, which JNA passes as a native C
     * string, plus a long flags value.
     */
    public static native Pointer trStreamCreateCstr(
        String title, long flags);

    public static native Pointer trStreamTitle(Pointer stream);

    public static native Pointer trStreamIdentifier(Pointer stream);

    public static native void trStreamText(Pointer stream, Pointer text);

    /**
     * highVolumeMsg is passed through unchanged; buf and text are handles of a native buffer and a
     * native string, in that order.
     */
    public static native void trStreamMessage(
        Pointer stream,
        boolean highVolumeMsg,
        Pointer buf,
        Pointer text);

    public static native Pointer trStreamPayloadType(Pointer stream);

    public static native boolean trStreamHasPayloadType(Pointer stream);

    public static native void trStreamSetPayloadType(Pointer stream, Pointer payloadType);

    public static native void trStreamDelPayloadType(Pointer stream);

    public static native boolean trStreamNotable(Pointer stream);

    public static native void trStreamSetNotable(Pointer stream);

    public static native void trStreamDelNotable(Pointer stream);

    /**
     * Returns the stream flag as a long, which the Java wrapper maps back to a TrStreamFlag
     * constant.
     */
    public static native long trStreamFlag(Pointer stream);

    public static native boolean trStreamHasFlag(Pointer stream);

    public static native void trStreamSetFlag(Pointer stream, long streamFlag);

    public static native void trStreamDelFlag(Pointer stream);

    public static native Pointer trStreamConfiguration(Pointer stream);

    public static native boolean trStreamHasConfiguration(Pointer stream);

    public static native void trStreamSetConfiguration(Pointer stream, Pointer configuration);

    public static native void trStreamDelConfiguration(Pointer stream);

    public static native void trStreamSetPropertyBool(
        Pointer stream,
        Pointer address,
        boolean value);

    public static native void trStreamSetPropertyInt(
        Pointer stream,
        Pointer address,
        long value);

    public static native void trStreamSetPropertyString(
        Pointer stream,
        Pointer address,
        Pointer value);

    public static native void trStreamSetPropertyBuffer(
        Pointer stream,
        Pointer address,
        Pointer value);

    public static native void trStreamSetPropertyStore(
        Pointer stream,
        Pointer address,
        Pointer value);

    public static native void trStreamDelProperty(
        Pointer stream,
        Pointer address);

    // flags

    public static native long trStreamFlagFromString(Pointer name);

    /**
     * Returns a Pointer handle, the reverse direction of the name-to-long conversion above.
     */
    public static native Pointer trStreamFlagToString(long flag);
}
