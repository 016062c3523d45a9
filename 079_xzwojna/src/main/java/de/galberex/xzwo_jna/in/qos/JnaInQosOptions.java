/*
 * Gives a native QoS options object a typed Java handle; both constructors only pass their pointer
 * form to the JnaPbObject base, so any behaviour beyond typing comes from that base class.
 */
package de.galberex.xzwo_jna.in.qos;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo_jna.pb.JnaPbObject;

public final class JnaInQosOptions extends JnaPbObject<JnaInQosOptions> {

    public static JnaInQosOptions wrap(Pointer ptr) {
        return new JnaInQosOptions(ptr);
    }

    private JnaInQosOptions(Pointer ptr) {
        super(ptr);
    }

    private JnaInQosOptions(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    /**
     * Builds an instance of this exact type around a pointer reference, so base-class code working
     * on the generic type gets the concrete subtype.
     */
    @Override
    protected JnaInQosOptions wrapImpl(PointerByReference ptrByRef) {
        return new JnaInQosOptions(ptrByRef);
    }

}
