package de.galberex.xzwo_jna.in.nw;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.in.nw.InNwAddress;
import de.galberex.xzwo.in.nw.InNwAddressType;
import de.galberex.xzwo.in.nw.InNwMacAddress;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.in.JnaInLibrary;
import de.galberex.xzwo_jna.pb.JnaPbEnumUtils;
import de.galberex.xzwo_jna.pb.JnaPbObject;
import de.galberex.xzwo_jna.pb.JnaPbStore;

public final class JnaInNwAddress extends JnaPbObject<JnaInNwAddress> {

    /**
     * Converts a generic native object pointer to an address wrapper through the library's
     * conversion call.
     */
    public static FromFunction<JnaInNwAddress> FROM_FUNCTION = new FromFunction<JnaInNwAddress>() {
        @Override
        protected JnaInNwAddress from(Pointer objPtr) {
            return wrap(JnaInLibrary.inNwAddressFrom(objPtr));
        }
    };

    /**
     * Reverse of FROM_FUNCTION: exposes this address as a generic native object pointer.
     */
    public static ObjFunction<JnaInNwAddress> OBJ_FUNCTION = new ObjFunction<JnaInNwAddress>() {
        @Override
        protected Pointer obj(JnaInNwAddress obj) {
            return JnaInLibrary.inNwAddressObj(Internals.ptr(obj));
        }
    };

    public static JnaInNwAddress createMac(JnaInNwMacAddress ma) {
        // Rejects null before its pointer is passed into native code.
        Arguments.checkNotNull(ma, "ma");
        return wrap(JnaInLibrary.inNwAddressCreateMac(Internals.ptr(ma)));
    }

    public static Optional<JnaInNwAddress> tryRestore(JnaPbStore store) {
        Pointer ptr = JnaInLibrary.inNwAddressTryRestore(Internals.ptr(store));
        // A null pointer from the library means nothing could be restored, so it becomes an empty
        // Optional.
        if (ptr == null) {
            return Optional.empty();
        }
        return Optional.of(wrap(ptr));
    }

    public static JnaInNwAddress wrap(Pointer ptr) {
        return new JnaInNwAddress(ptr);
    }

    private JnaInNwAddress(Pointer ptr) {
        super(ptr);
    }

    private JnaInNwAddress(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public JnaPbStore store() {
        return JnaPbStore.wrap(JnaInLibrary.inNwAddressStore(ptrByRef.getValue()));
    }

    public InNwAddressType type() {
        return JnaPbEnumUtils.fromJna(
                JnaInLibrary.inNwAddressType(ptrByRef.getValue()),
                InNwAddressType.values()
        );
    }

    public JnaInNwMacAddress mac(XzwoJnaReturnType type) {
        // The type argument does not change anything yet; the result is always wrapped the same
        // way.
        Pointer mac = JnaInLibrary.inNwAddressMac(ptrByRef.getValue());
        // TODO!: handle types and store options
        return JnaInNwMacAddress.wrap(mac);
    }

    public InNwMacAddress mac() {
        // The wrapper is released in finally, so the conversion to a plain value never leaks the
        // reference, even if it throws.
        JnaInNwMacAddress mac = mac(XzwoJnaReturnType.USE);
        try {
            // TODO: other options
            return mac.toMacAddress();
        } finally {
            References.cleanup(mac);
        }
    }

    public boolean hasMac() {
        return JnaInLibrary.inNwAddressHasMac(ptrByRef.getValue());
    }

    /**
     * Only the type and MAC are copied; mac() is called regardless of hasMac().
     */
    public InNwAddress toAddress() {
        return InNwAddress.Builder
                .newInstance(type()) // TODO: name/address/...
                .setMac(mac())
                .build();
    }

    @Override
    protected JnaInNwAddress wrapImpl(PointerByReference ptrByRef) {
        return new JnaInNwAddress(ptrByRef);
    }

}
