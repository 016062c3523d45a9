/*
 * Wraps a native identifier and exposes its text. Identifiers come from the native create call or
 * from parsing a native string. The text is read as a native string wrapper, which string()
 * converts and then releases.
 */
package de.galberex.pb.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;

public final class PbJnaIdentifier extends PbJnaObject<PbJnaIdentifier> {

    public static PbJnaIdentifier create() {
        final Pointer handle = PbJnaLibrary.pbIdentifierCreate();
        return new PbJnaIdentifier(handle);
    }

    /**
     * The native try-create returns null when str cannot be parsed as an identifier; that null is
     * mapped to an empty optional instead of a wrapper around a null pointer.
     */
    public static PbOptional<PbJnaIdentifier> fromString(final /*COPY*/PbJnaString str) {
        PbArguments.checkNotNull(str, "str");
        final Pointer handle = PbJnaLibrary.pbIdentifierTryCreateFromString(Internals.ptr(str));
        if (handle == null) {
            return PbOptional.<PbJnaIdentifier>empty();
        }
        return PbOptional.of(wrap(handle));
    }

    public static PbJnaIdentifier wrap(final Pointer handle) {
        return new PbJnaIdentifier(handle);
    }

    private PbJnaIdentifier(final Pointer ptr) {
        super(ptr);
    }

    private PbJnaIdentifier(/*IN-OUT*/final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    /**
     * Returns a new wrapper that the caller releases, as string() does with References.cleanup.
     */
    public PbJnaString jnaString() {
        return PbJnaString.wrap(PbJnaLibrary.pbIdentifierString(ptrByRef.getValue()));
    }

    /**
     * The finally block releases the temporary native string even if toString throws.
     */
    public String string() {
        final PbJnaString pbs = jnaString();
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    @Override
    protected PbJnaIdentifier wrapImpl(/*IN-OUT*/final PointerByReference ptrByRef) {
        return new PbJnaIdentifier(ptrByRef);
    }

}
