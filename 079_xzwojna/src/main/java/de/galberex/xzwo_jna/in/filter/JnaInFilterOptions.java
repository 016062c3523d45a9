/*
 * Typed Java handle for native filter options. Both constructors are private, so instances come
 * only from wrap, which adopts a raw Pointer, or from wrapImpl, which takes a PointerByReference
 * for the JnaPbObject base.
 */
package de.galberex.xzwo_jna.in.filter;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo_jna.pb.JnaPbObject;

public final class JnaInFilterOptions extends JnaPbObject<JnaInFilterOptions> {

    public static JnaInFilterOptions wrap(Pointer ptr) {
        return new JnaInFilterOptions(ptr);
    }

    private JnaInFilterOptions(Pointer ptr) {
        super(ptr);
    }

    private JnaInFilterOptions(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    @Override
    protected JnaInFilterOptions wrapImpl(PointerByReference ptrByRef) {
        return new JnaInFilterOptions(ptrByRef);
    }

}
