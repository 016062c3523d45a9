/*
 * Gives a native UDP options object a typed Java handle; wrap and wrapImpl differ only in the
 * pointer form they pass to the JnaPbObject base.
 */
package de.galberex.xzwo_jna.in.udp;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo_jna.pb.JnaPbObject;

public final class JnaInUdpOptions extends JnaPbObject<JnaInUdpOptions> {

    public static JnaInUdpOptions wrap(Pointer ptr) {
        return new JnaInUdpOptions(ptr);
    }

    private JnaInUdpOptions(Pointer ptr) {
        super(ptr);
    }

    private JnaInUdpOptions(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    /**
     * Returns this concrete type so base-class results stay typed as UDP options.
     */
    @Override
    protected JnaInUdpOptions wrapImpl(PointerByReference ptrByRef) {
        return new JnaInUdpOptions(ptrByRef);
    }

}
