/*
 * Wraps a native flagset handle and forwards flag lookup, flag tests, formatting and parsing to
 * native library calls, reading the current handle from ptrByRef on each call. The String
 * overloads turn their argument into a temporary native string, delegate to the native-string
 * overload and release the temporary afterwards. wrapImpl rebuilds an instance from a by-reference
 * handle holder.
 */
package de.galberex.pb.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.refcount.References;

/**
 * Native mapping between flag names and their bit values.
 */
public final class PbJnaFlagset extends PbJnaObject<PbJnaFlagset> {

    public static PbJnaFlagset create() {
        final Pointer handle = PbJnaLibrary.pbFlagsetCreate();
        return new PbJnaFlagset(handle);
    }

    public static PbJnaFlagset wrap(final Pointer handle) {
        return new PbJnaFlagset(handle);
    }

    private PbJnaFlagset(final Pointer ptr) {
        super(ptr);
    }

    private PbJnaFlagset(/*IN-OUT*/final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public long valueOf(/*COPY*/final PbJnaString flag) {
        // The handle is read at call time, so a handle swapped through ptrByRef is picked up here.
        return PbJnaLibrary.pbFlagsetFlag(ptrByRef.getValue(), Internals.ptr(flag));
    }

    /**
     * The temporary native string is released even when the lookup throws.
     */
    public long valueOf(final String flag) {
        final PbJnaString pbFlag = PbJnaString.createFrom(flag);
        try {
            return valueOf(pbFlag);
        } finally {
            References.cleanup(pbFlag);
        }
    }

    public boolean hasFlag(final PbJnaString name) {
        return PbJnaLibrary.pbFlagsetHasFlag(ptrByRef.getValue(), Internals.ptr(name));
    }

    public PbJnaString generateFlagset(final long flags) {
        // The result wraps the native pointer directly, so it needs the same release as the
        // temporaries in the String overloads.
        return PbJnaString.wrap(PbJnaLibrary.pbFlagsetGenerate(ptrByRef.getValue(), flags));
    }

    public long parse(final PbJnaString flags) {
        return PbJnaLibrary.pbFlagsetParse(ptrByRef.getValue(), Internals.ptr(flags));
    }

    /**
     * The temporary native string is released after parsing, even when parsing throws.
     */
    public long parse(final String flags) {
        final PbJnaString pbFlags = PbJnaString.createFrom(flags);
        try {
            return parse(pbFlags);
        } finally {
            References.cleanup(pbFlags);
        }
    }

    @Override
    protected PbJnaFlagset wrapImpl(/*IN-OUT*/final PointerByReference ptrByRef) {
        // Uses the by-reference constructor, so the base class receives the in-out holder itself.
        return new PbJnaFlagset(ptrByRef);
    }
}
