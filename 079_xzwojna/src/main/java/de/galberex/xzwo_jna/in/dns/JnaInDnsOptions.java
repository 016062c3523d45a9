/*
 * Gives a native DNS options object a typed Java handle. The public wrap adopts a raw Pointer, and
 * wrapImpl lets the JnaPbObject base create another handle of this same type from a
 * PointerByReference.
 */
package de.galberex.xzwo_jna.in.dns;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo_jna.pb.JnaPbObject;

public final class JnaInDnsOptions extends JnaPbObject<JnaInDnsOptions> {

    public static JnaInDnsOptions wrap(Pointer ptr) {
        return new JnaInDnsOptions(ptr);
    }

    private JnaInDnsOptions(Pointer ptr) {
        super(ptr);
    }

    private JnaInDnsOptions(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    @Override
    protected JnaInDnsOptions wrapImpl(PointerByReference ptrByRef) {
        return new JnaInDnsOptions(ptrByRef);
    }

}
