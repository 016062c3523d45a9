package de.galberex.trio.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaFlagSetUtils;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaSignalable;
import de.galberex.pb.jna.io.PbJnaByteSink;
import de.galberex.trio.TrioFlag;
import de.galberex.trio.TrioVersion;
import de.galberex.xzwo_jna.trio.JnaTrioLibrary;

/**
 * Java wrapper around a native trio backend: it writes the trace in the trio format of the given
 * version into a byte sink. A write failure puts it into the error state, which is signalled to
 * the error signalables.
 */
public final class TrioJnaBackend
extends PbJnaObject<TrioJnaBackend>
{
    /**
     * @param replacedBackend a backend the new one takes over from, or empty for none.
     */
    public static TrioJnaBackend create(
        final PbJnaByteSink byteSink,
        final TrioVersion version,
        final PbFlagSet<TrioFlag> flags,
        final PbOptional<TrioJnaBackend> replacedBackend)
    {
        PbArguments.checkNotNull(byteSink, "byteSink");
        PbArguments.checkNotNull(version, "version");
        PbArguments.checkNotNull(flags, "flags");
        PbArguments.checkNotNull(replacedBackend, "replacedBackend");

        // With no backend to replace, a null pointer is passed.
        Pointer replacedPtr = Pointer.NULL;
        if (replacedBackend.isPresent()) {
            replacedPtr = PbJnaObject.Internals.ptr(replacedBackend.get());
        }
        // Version and flags are converted to their JNA forms, and the returned native pointer is
        // handed to the new wrapper.
        final Pointer ptr = JnaTrioLibrary.trioBackendCreate(
            PbJnaObject.Internals.ptr(byteSink),
            PbJnaEnumUtils.toJna(version),
            PbJnaFlagSetUtils.toFlagSetJna(flags),
            replacedPtr);
        return new TrioJnaBackend(ptr);
    }

    /**
     * Wraps an existing native backend pointer. Unlike create, no native backend is made.
     */
    public static TrioJnaBackend wrap(
        final Pointer ptr)
    {
        return new TrioJnaBackend(ptr);
    }

    private TrioJnaBackend(
        final Pointer ptr)
    {
        super(ptr);
    }

    /**
     * Used by wrapImpl when the base class rebuilds a wrapper from a pointer reference.
     */
    private TrioJnaBackend(
        final PointerByReference ptrByRef)
    {
        super(ptrByRef);
    }

    /**
     * Whether writing to the byte sink failed; the state is final.
     */
    public boolean error()
    {
        // The pointer is read from ptrByRef on each call rather than cached.
        return JnaTrioLibrary.trioBackendError(this.ptrByRef.getValue());
    }

    /**
     * The signalable is signalled when the backend enters the error state. Null is rejected before
     * the native call.
     */
    public void errorAddSignalable(
        final PbJnaSignalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");

        JnaTrioLibrary.trioBackendErrorAddSignalable(
            this.ptrByRef.getValue(),
            PbJnaObject.Internals.ptr(signalable));
    }

    /**
     * Removes a signalable previously added with errorAddSignalable.
     */
    public void errorDelSignalable(
        final PbJnaSignalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");

        JnaTrioLibrary.trioBackendErrorDelSignalable(
            this.ptrByRef.getValue(),
            PbJnaObject.Internals.ptr(signalable));
    }

    /**
     * Lets the base class rebuild a typed wrapper from a pointer reference.
     */
    @Override
    protected TrioJnaBackend wrapImpl(
        final PointerByReference ptrByRef)
    {
        return new TrioJnaBackend(ptrByRef);
    }
}
