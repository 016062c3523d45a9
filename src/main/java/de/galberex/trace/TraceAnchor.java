/*
 * Wraps a backing anchor created on a trace stream in a reference-counted object registered under
 * SORT, and lets it be completed at most once. Both constructors build the backing anchor from the
 * flag set that Type selects, and one of them adds an annotation. All four complete overloads lead
 * to a completeImp variant; the TraceStream overloads first unwrap the stream with stream(). Under
 * a private monitor, completeImp checks the completed flag, completes the backing anchor and then
 * sets the flag. onRelease cleans up the backing anchor.
 */
package de.galberex.trace;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.tr.TrAnchorFlag;
import de.galberex.trace.jna.TrJnaAnchor;
import de.galberex.trace.jna.TrJnaStream;

public final class TraceAnchor extends BaseReferenceCountedObject {

    /**
     * Decides the flag set passed when the backing anchor is created: PARENT yields USES_FLAG_SET
     * and CHILD yields USED_FLAG_SET.
     */
    public enum Type {

        PARENT {

            @Override
            public PbFlagSet<TrAnchorFlag> toFlags() {
                return TrAnchorFlag.USES_FLAG_SET;
            }

        },

        CHILD {

            @Override
            public PbFlagSet<TrAnchorFlag> toFlags() {
                return TrAnchorFlag.USED_FLAG_SET;
            }

        };

        public abstract PbFlagSet<TrAnchorFlag> toFlags();

    }

    /**
     * Sort tied to TraceModule.INSTANCE, handed to the base class by both constructors.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(TraceModule.INSTANCE, TraceAnchor.class);

    /**
     * Private lock so that completed() and the check-then-set in completeImp cannot interleave.
     */
    private final Object monitor = new Object();

    private final TrJnaAnchor trAnchor;

    /**
     * Set to true on the first completion attempt and never reset; read and written only while
     * holding monitor.
     */
    private boolean completed = false;

    /*package*/ TraceAnchor(final TrJnaStream stream, final Type type) {
        super(SORT);
        // Java requires super(SORT) first, so the null checks follow it but still run before any
        // backing anchor is created.
        PbArguments.checkNotNull(stream, "stream");
        PbArguments.checkNotNull(type, "type");

        this.trAnchor = TrJnaAnchor.create(stream, type.toFlags());
    }

    /*package*/ TraceAnchor(final TrJnaStream stream, final String annotation, final Type type) {
        super(SORT);
        PbArguments.checkNotNull(stream, "stream");
        PbArguments.checkNotNull(annotation, "annotation");
        PbArguments.checkNotNull(type, "type");

        this.trAnchor = TrJnaAnchor.createWithAnnotation(stream, type.toFlags(), annotation);
    }

    /**
     * Returns the field without an extra retain, unlike getBackingAnchor.
     */
    public TrJnaAnchor backingAnchor() {
        return this.trAnchor;
    }

    /**
     * Returns the backing anchor with an additional reference retained.
     */
    public TrJnaAnchor getBackingAnchor() {
        return References.retain(this.trAnchor);
    }

    public boolean completed() {
        synchronized (this.monitor) {
            return this.completed;
        }
    }

    /**
     * Calling stream() on a null TraceStream throws NullPointerException here, before
     * completeImp's checkNotNull is reached.
     */
    public void complete(final TraceStream stream) {
        this.completeImp(stream.stream());
    }

    public void complete(final TrJnaStream stream) {
        this.completeImp(stream);
    }

    public void complete(final TraceStream stream, final String annotation) {
        this.completeImp(stream.stream(), annotation);
    }

    public void complete(final TrJnaStream stream, final String annotation) {
        this.completeImp(stream, annotation);
    }

    @Override
    protected void onRelease() {
        // The backing anchor is cleaned up before the base class release logic runs.
        References.cleanup(this.trAnchor);

        super.onRelease();
    }

    private void completeImp(final TrJnaStream stream) {
        PbArguments.checkNotNull(stream, "stream");

        // Holding the lock across check and completion means two concurrent calls cannot both
        // pass; the later one throws IllegalStateException.
        synchronized (this.monitor) {
            if (this.completed) {
                throw new IllegalStateException();
            }

            try {
                this.trAnchor.complete(stream);
            }
            finally {
                this.completed = true;
            }
        }
    }

    private void completeImp(final TrJnaStream stream, final String annotation) {
        PbArguments.checkNotNull(stream, "stream");
        PbArguments.checkNotNull(annotation, "annotation");

        // Follows the same once-only rule as the unannotated variant; a null annotation is
        // rejected before the lock is taken.
        synchronized (this.monitor) {
            if (this.completed) {
                throw new IllegalStateException();
            }

            try {
                this.trAnchor.completeWithAnnotation(stream, annotation);
            }
            finally {
                this.completed = true;
            }
        }
    }

    public PbOptional<TraceAnchor> toOptional() {
        return PbOptional.of(this);
    }

}
