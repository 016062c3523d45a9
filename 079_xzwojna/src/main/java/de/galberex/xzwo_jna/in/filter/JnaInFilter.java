/*
 * Typed Java handle for a native filter object. The public wrap factory adopts a raw Pointer,
 * while wrapImpl lets the generic JnaPbObject base build a new JnaInFilter from a
 * PointerByReference.
 */
package de.galberex.xzwo_jna.in.filter;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo_jna.pb.JnaPbObject;

public final class JnaInFilter extends JnaPbObject<JnaInFilter> {

    public static JnaInFilter wrap(Pointer ptr) {
        return new JnaInFilter(ptr);
    }

    private JnaInFilter(Pointer ptr) {
        super(ptr);
    }

    private JnaInFilter(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    @Override
    protected JnaInFilter wrapImpl(PointerByReference ptrByRef) {
        return new JnaInFilter(ptrByRef);
    }

}
