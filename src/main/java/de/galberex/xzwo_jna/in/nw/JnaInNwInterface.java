/*
 * Java-side view of a native network interface object. WRAP_FUNCTION and OBJ_FUNCTION convert
 * between this type and a generic object pointer, and wrap adopts a raw pointer. Each accessor
 * reads the current pointer from ptrByRef and queries InJnaLibrary. The typed overloads return
 * native wrappers, and the no-argument overloads convert those into a String or InNwInterfaceState
 * and release the wrapper.
 */
package de.galberex.xzwo_jna.in.nw;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.refcount.References;
import de.galberex.in.nw.InNwInterfaceState;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.in.jna.InJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.in.nw.jna.InNwJnaInterfaceState;

public final class JnaInNwInterface extends PbJnaObject<JnaInNwInterface> {

    /**
     * Narrows a generic object pointer with inNwInterfaceFrom before wrapping, reversing
     * OBJ_FUNCTION.
     */
    public static WrapFunction<JnaInNwInterface> WRAP_FUNCTION = new WrapFunction<JnaInNwInterface>() {
        @Override
        protected JnaInNwInterface wrap(Pointer objPtr) {
            return JnaInNwInterface.wrap(InJnaLibrary.inNwInterfaceFrom(objPtr));
        }
    };

    /**
     * Reverse of WRAP_FUNCTION: exposes this interface as a generic native object pointer.
     */
    public static ObjFunction<JnaInNwInterface> OBJ_FUNCTION = new ObjFunction<JnaInNwInterface>() {
        @Override
        protected Pointer obj(JnaInNwInterface obj) {
            return InJnaLibrary.inNwInterfaceObj(Internals.ptr(obj));
        }
    };

    public static JnaInNwInterface wrap(Pointer ptr) {
        return new JnaInNwInterface(ptr);
    }

    private JnaInNwInterface(Pointer ptr) {
        super(ptr);
    }

    private JnaInNwInterface(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public PbJnaString identifier(XzwoJnaReturnType type) {
        Pointer identifier = InJnaLibrary.inNwInterfaceIdentifier(ptrByRef.getValue());
        // TODO: check type and store
        return PbJnaString.wrap(identifier);
    }

    /**
     * The finally block releases the temporary PbJnaString even if toString throws, so only the
     * resulting String outlives the call.
     */
    public String identifier() {
        PbJnaString identifier = identifier(XzwoJnaReturnType.USE);
        try {
            // TODO: other options
            return identifier.toString();
        } finally {
            References.cleanup(identifier);
        }
    }

    public InNwJnaInterfaceState state(XzwoJnaReturnType type) {
        Pointer state = InJnaLibrary.inNwInterfaceState(ptrByRef.getValue());
        // TODO: check type and store
        return InNwJnaInterfaceState.wrap(state);
    }

    /**
     * Same pattern as identifier(): convert the native state, then clean up the wrapper in finally
     * whatever the outcome.
     */
    public InNwInterfaceState state() {
        InNwJnaInterfaceState state = state(XzwoJnaReturnType.USE);
        try {
            // TODO: other options
            return state.toInterfaceState();
        } finally {
            References.cleanup(state);
        }
    }

    @Override
    protected JnaInNwInterface wrapImpl(PointerByReference ptrByRef) {
        return new JnaInNwInterface(ptrByRef);
    }

}
