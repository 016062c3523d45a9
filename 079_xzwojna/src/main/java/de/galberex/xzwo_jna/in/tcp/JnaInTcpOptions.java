/*
 * Gives a native TCP options object a typed Java handle; wrap takes a raw pointer, wrapImpl a
 * pointer reference, and both hand it unchanged to the JnaPbObject base.
 */
package de.galberex.xzwo_jna.in.tcp;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo_jna.pb.JnaPbObject;

public final class JnaInTcpOptions extends JnaPbObject<JnaInTcpOptions> {

    public static JnaInTcpOptions wrap(Pointer ptr) {
        return new JnaInTcpOptions(ptr);
    }

    private JnaInTcpOptions(Pointer ptr) {
        super(ptr);
    }

    private JnaInTcpOptions(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    /**
     * Supplies a concrete instance from a pointer reference, matching the self-typed generic
     * parameter.
     */
    @Override
    protected JnaInTcpOptions wrapImpl(PointerByReference ptrByRef) {
        return new JnaInTcpOptions(ptrByRef);
    }

}
