/*
 * Wraps a native trio file object behind a JNA pointer. create passes the native pointer of the
 * options and an optional anchor pointer to the native create call, and wrap adopts a pointer that
 * already exists. The instance methods hand the pointer held in ptrByRef to native calls that
 * complete an anchor or get and set the options, which travel as TrioFileJnaOptions handles.
 */
package de.galberex.trio.file.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.trace.jna.TrJnaAnchor;
import de.galberex.xzwo_jna.trio.JnaTrioLibrary;

public final class TrioFileJna
extends PbJnaObject<TrioFileJna>
{
    public static TrioFileJna create(
        final TrioFileJnaOptions options,
        final PbOptional<TrJnaAnchor> anchor)
    {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(anchor, "anchor");

        // An absent anchor is not rejected: it reaches the native create call as Pointer.NULL.
        // Only a present anchor is unwrapped to its native pointer.
        Pointer anchorPtr = Pointer.NULL;
        if (anchor.isPresent()) {
            anchorPtr = PbJnaObject.Internals.ptr(anchor.get());
        }
        final Pointer ptr = JnaTrioLibrary.trioFileCreate(PbJnaObject.Internals.ptr(options), anchorPtr);
        return new TrioFileJna(ptr);
    }

    public static TrioFileJna wrap(
        final Pointer ptr)
    {
        return new TrioFileJna(ptr);
    }

    private TrioFileJna(
        final Pointer ptr)
    {
        super(ptr);
    }

    private TrioFileJna(
        final PointerByReference ptrByRef)
    {
        super(ptrByRef);
    }

    public void completeAnchor(
        final TrJnaAnchor anchor)
    {
        PbArguments.checkNotNull(anchor, "anchor");

        JnaTrioLibrary.trioFileTraceCompleteAnchor(
            this.ptrByRef.getValue(),
            PbJnaObject.Internals.ptr(anchor));
    }

    public TrioFileJnaOptions getOptions()
    {
        // Each call wraps the pointer returned by the native getter in a new TrioFileJnaOptions,
        // so repeated calls yield distinct Java objects.
        return TrioFileJnaOptions.wrap(JnaTrioLibrary.trioFileOptions(this.ptrByRef.getValue()));
    }

    public void setOptions(
        final TrioFileJnaOptions options)
    {
        JnaTrioLibrary.trioFileSetOptions(this.ptrByRef.getValue(), PbJnaObject.Internals.ptr(options));
    }

    @Override
    protected TrioFileJna wrapImpl(
        final PointerByReference ptrByRef)
    {
        return new TrioFileJna(ptrByRef);
    }
}
