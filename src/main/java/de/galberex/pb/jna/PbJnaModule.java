/*
 * Wraps a native module and reads its name and description. Each read has two forms. One returns a
 * native string wrapper that the caller must release. The other converts that wrapper to a Java
 * String and releases it before returning.
 */
package de.galberex.pb.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.refcount.References;

public final class PbJnaModule extends PbJnaObject<PbJnaModule> {

    public static PbJnaModule wrap(final Pointer ptr) {
        return new PbJnaModule(ptr);
    }

    private PbJnaModule(final Pointer ptr) {
        super(ptr);
    }

    private PbJnaModule(/*IN-OUT*/final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    /**
     * Wraps the pointer that pbModuleName returns; the String overload releases this wrapper after
     * use.
     */
    public PbJnaString name(final PbJnaReturnType type) {
        final Pointer namePtr = PbJnaLibrary.pbModuleName(ptrByRef.getValue());
        return PbJnaString.wrap(namePtr);
    }

    /**
     * Converts the native name to a Java String. The finally block releases the wrapper even if
     * the conversion throws.
     */
    public String name() {
        final PbJnaString nameAsJna = name(PbJnaReturnType.USE);
        try {
            return nameAsJna.toString();
        } finally {
            References.cleanup(nameAsJna);
        }
    }

    public PbJnaString description(final PbJnaReturnType type) {
        final Pointer descriptionPtr = PbJnaLibrary.pbModuleDescription(ptrByRef.getValue());
        return PbJnaString.wrap(descriptionPtr);
    }

    /**
     * Follows the same pattern as name(): the native description is converted, and the wrapper is
     * released in the finally block.
     */
    public String description() {
        final PbJnaString descriptionAsJna = description(PbJnaReturnType.USE);
        try {
            return descriptionAsJna.toString();
        } finally {
            References.cleanup(descriptionAsJna);
        }
    }

    @Override
    protected PbJnaModule wrapImpl(/*IN-OUT*/final PointerByReference ptrByRef) {
        return new PbJnaModule(ptrByRef);
    }
}
