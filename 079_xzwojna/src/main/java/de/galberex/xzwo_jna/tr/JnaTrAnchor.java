package de.galberex.xzwo_jna.tr;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.References;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.tr.TrAnchorFlag;
import de.galberex.pb.jna.PbJnaFlagSetUtils;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaString;

/**
 * JNA wrapper for trace anchors.
 */
public final class JnaTrAnchor extends PbJnaObject<JnaTrAnchor> {
    
    /**
     * Creates an anchor for a trace stream.
     * @param  trs a stream.
     * @param  anchorFlags the anchor flags.
     * @return an anchor for the stream.
     */
    public static JnaTrAnchor create(final JnaTrStream trs,
                                     final PbFlagSet<TrAnchorFlag> anchorFlags) {
        // No null checks are done here, unlike createWithAnnotation. The flag set is converted to
        // its native long form before the call.
        final Pointer handle = JnaTrLibrary.trAnchorCreate(Internals.ptr(trs),
                                                           PbJnaFlagSetUtils.toFlagSetJna(anchorFlags));
        return new JnaTrAnchor(handle);
    }
    
    /**
     * Creates an anchor for a trace stream.
     * @param  trs a stream.
     * @param  anchorFlags the anchor flags.
     * @param  annotation the anchor annotation.
     * @return an anchor for the stream.
     */
    public static JnaTrAnchor createWithAnnotation(final JnaTrStream trs,
                                                   final PbFlagSet<TrAnchorFlag> anchorFlags,
                                                   final PbJnaString annotation) {
        // All three arguments are checked before any pointer is extracted, so a null fails in Java
        // rather than inside native code.
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(anchorFlags, "anchorFlags");
        PbArguments.checkNotNull(annotation, "annotation");
        
        final Pointer handle = JnaTrLibrary.trAnchorCreateWithAnnotation(Internals.ptr(trs),
                                                                         PbJnaFlagSetUtils.toFlagSetJna(anchorFlags),
                                                                         Internals.ptr(annotation));
        // The handle is wrapped without a null check.
        return new JnaTrAnchor(handle);
    }

    /**
     * Creates an anchor for a trace stream.
     * @param  trs a stream.
     * @param  anchorFlags the anchor flags.
     * @param  annotation the anchor annotation.
     * @return an anchor for the stream.
     */
    public static JnaTrAnchor createWithAnnotation(final JnaTrStream trs,
                                                   final PbFlagSet<TrAnchorFlag> anchorFlags,
                                                   final String annotation) {
        // The string is converted to a temporary native string and released in finally, on success
        // or on exception.
        final PbJnaString pbAnnotation = PbJnaString.createFrom(annotation);
        try {
            // Delegates to the JnaPbString overload, so its null checks apply. A null annotation
            // is handled by createFrom before that point.
            return createWithAnnotation(trs, anchorFlags, pbAnnotation);
        } finally {
            // Releases only the temporary annotation, never the anchor that is returned.
            References.cleanup(pbAnnotation);
        }
    }

    /**
     * Wraps a native anchor pointer.
     * @param  handle a reference to an anchor.
     * @return a wrapper around the anchor pointer.
     */
    public static JnaTrAnchor wrap(final Pointer handle) {
        // Takes the pointer as is, with no null check.
        return new JnaTrAnchor(handle);
    }
    
    private JnaTrAnchor(final Pointer ptr) {
        super(ptr);
    }
    
    private JnaTrAnchor(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }
    
    /**
     * Completes the stream section guarded by this anchor and possibly continues the parent stream.
     * @param trs the stream whose section was guarded with this anchor.
     */
    public void complete(final JnaTrStream trs) {
        // The stream passed in is expected to be the one this anchor was created for.
        PbArguments.checkNotNull(trs, "trs");

        // Passes the current anchor pointer held by the base class.
        JnaTrLibrary.trAnchorComplete(ptrByRef.getValue(), Internals.ptr(trs));
    }

    /**
     * Completes the stream section guarded by this anchor and possibly continues the parent stream.
     * @param trs the stream whose section was guarded with this anchor.
     * @param annotation the completion annotation.
     */
    public void completeWithAnnotation(final JnaTrStream trs,
                                       final PbJnaString annotation) {

        // Both arguments are checked before native pointers are taken.
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(annotation, "annotation");

        JnaTrLibrary.trAnchorCompleteWithAnnotation(ptrByRef.getValue(),
                                                    Internals.ptr(trs),
                                                    Internals.ptr(annotation));
    }

    /**
     * Completes the stream section guarded by this anchor and possibly continues the parent stream.
     * @param trs the stream whose section was guarded with this anchor.
     * @param annotation the completion annotation.
     */
    public void completeWithAnnotation(final JnaTrStream trs,
                                       final String annotation) {

        // The temporary native string is released in finally whether or not completion throws.
        final PbJnaString pbAnnotation = PbJnaString.createFrom(annotation);
        try {
            completeWithAnnotation(trs, pbAnnotation);
        } finally {
            References.cleanup(pbAnnotation);
        }
    }

    /**
     * Subtype factory for the base class.
     */
    @Override
    protected JnaTrAnchor wrapImpl(final PointerByReference ptrByRef) {
        return new JnaTrAnchor(ptrByRef);
    }
}
