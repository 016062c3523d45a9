/*
 * Wraps a native trace anchor handle. The static factories convert a TrAnchorFlag set to its long
 * form, pass it with the stream's handle to TrJnaLibrary and wrap the returned Pointer. The
 * complete methods later hand the anchor's handle back together with a stream. String overloads
 * build a temporary PbJnaString, delegate to the PbJnaString overload, and pass the temporary to
 * References.cleanup in a finally block, so it is cleaned up whether the native call returns or
 * throws.
 */
package de.galberex.trace.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.jna.PbJnaFlagSetUtils;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.tr.TrAnchorFlag;

public final class TrJnaAnchor extends PbJnaObject<TrJnaAnchor>
{
    public static TrJnaAnchor create(TrJnaStream trs, PbFlagSet<TrAnchorFlag> anchorFlags)
    {
        // PbJnaFlagSetUtils turns the flag set into one long before it crosses into native code,
        // which matches the long parameter of trAnchorCreate.
        final Pointer handle = TrJnaLibrary
            .trAnchorCreate(Internals.ptr(trs), PbJnaFlagSetUtils.toFlagSetJna(anchorFlags));
        return new TrJnaAnchor(handle);
    }

    public static TrJnaAnchor createWithAnnotation(
        TrJnaStream trs,
        PbFlagSet<TrAnchorFlag> anchorFlags,
        PbJnaString annotation)
    {
        // All three arguments are checked before the native call is made.
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(anchorFlags, "anchorFlags");
        PbArguments.checkNotNull(annotation, "annotation");

        final Pointer handle = TrJnaLibrary.trAnchorCreateWithAnnotation(
            Internals.ptr(trs),
            PbJnaFlagSetUtils.toFlagSetJna(anchorFlags),
            Internals.ptr((PbJnaObject) annotation));
        return new TrJnaAnchor(handle);
    }

    public static TrJnaAnchor createWithAnnotation(
        final TrJnaStream trs,
        final PbFlagSet<TrAnchorFlag> anchorFlags,
        final String annotation)
    {
        final PbJnaString pbAnnotation = PbJnaString.createFrom(annotation);

        try
        {
            return createWithAnnotation(trs, anchorFlags, pbAnnotation);
        }
        finally
        {
            References.cleanup(pbAnnotation);
        }
    }

    /**
     * Wraps a handle obtained elsewhere and makes no native call, so no new anchor is created
     * here.
     */
    public static TrJnaAnchor wrap(Pointer handle)
    {
        return new TrJnaAnchor(handle);
    }

    private TrJnaAnchor(Pointer ptr)
    {
        super(ptr);
    }

    private TrJnaAnchor(PointerByReference ptrByRef)
    {
        super(ptrByRef);
    }

    public void complete(TrJnaStream trs)
    {
        PbArguments.checkNotNull(trs, "trs");
        // The handle is read from the inherited ptrByRef at call time, so the anchor must already
        // wrap a handle when this runs.
        TrJnaLibrary.trAnchorComplete(
            ptrByRef.getValue(),
            Internals.ptr(trs));
    }

    public void completeWithAnnotation(TrJnaStream trs, PbJnaString annotation)
    {
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(annotation, "annotation");

        TrJnaLibrary.trAnchorCompleteWithAnnotation(
            ptrByRef.getValue(),
            Internals.ptr(trs),
            Internals.ptr((PbJnaObject) annotation));
    }

    public void completeWithAnnotation(final TrJnaStream trs, final String annotation)
    {
        final PbJnaString pbAnnotation = PbJnaString.createFrom(annotation);

        try
        {
            completeWithAnnotation(trs, pbAnnotation);
        }
        finally
        {
            References.cleanup(pbAnnotation);
        }
    }

    /**
     * Lets the generic base class build instances from a PointerByReference while keeping the
     * concrete type TrJnaAnchor.
     */
    @Override
    protected TrJnaAnchor wrapImpl(PointerByReference ptrByRef)
    {
        return new TrJnaAnchor(ptrByRef);
    }
}
