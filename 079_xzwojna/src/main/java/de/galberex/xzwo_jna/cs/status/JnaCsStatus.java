/*
 * Wraps a native status handle, held either as a Pointer or a PointerByReference, in the
 * JnaPbObject base; wrap builds an instance from a raw pointer, and wrapImpl lets the base class
 * build one from a reference holder.
 */
package de.galberex.xzwo_jna.cs.status;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo_jna.pb.JnaPbObject;

public final class JnaCsStatus extends JnaPbObject<JnaCsStatus> {

    //
    // JnaCsStatus wrap
    //

    public static JnaCsStatus wrap(Pointer ptr) {
        return new JnaCsStatus(ptr);
    }

    private JnaCsStatus(Pointer ptr) {
        super(ptr);
    }

    private JnaCsStatus(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    //
    // JnaCsStatus object
    //

    @Override
    protected JnaCsStatus wrapImpl(PointerByReference ptrByRef) {
        return new JnaCsStatus(ptrByRef);
    }

}
