/*
 * Gives a native QoS stack object a typed Java handle; construction from a raw pointer or from a
 * pointer reference goes straight to the JnaPbObject base, which carries all other behaviour.
 */
package de.galberex.xzwo_jna.in.qos;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo_jna.pb.JnaPbObject;

public final class JnaInQosStack extends JnaPbObject<JnaInQosStack> {

    public static JnaInQosStack wrap(Pointer ptr) {
        return new JnaInQosStack(ptr);
    }

    private JnaInQosStack(Pointer ptr) {
        super(ptr);
    }

    private JnaInQosStack(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    /**
     * Keeps the generic type bound to this class when the base needs a new instance from a pointer
     * reference.
     */
    @Override
    protected JnaInQosStack wrapImpl(PointerByReference ptrByRef) {
        return new JnaInQosStack(ptrByRef);
    }

}
