/*
 * Java-side view of a native network address object. Static factories create one from a MAC
 * wrapper, restore one from a store, or wrap a raw pointer, and WRAP_FUNCTION and OBJ_FUNCTION
 * convert between this type and the generic object pointer. Accessors read the current pointer
 * from ptrByRef and call InJnaLibrary. The no-argument forms turn native results into plain values
 * and release the temporary native wrapper afterwards. toAddress combines type and MAC into an
 * InNwAddress.
 */
package de.galberex.xzwo_jna.in.nw;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;
import de.galberex.in.nw.InNwAddress;
import de.galberex.in.nw.InNwAddressType;
import de.galberex.in.nw.InNwMacAddress;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.in.jna.InJnaLibrary;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.in.nw.jna.InNwJnaMacAddress;

public final class JnaInNwAddress extends PbJnaObject<JnaInNwAddress> {

    /**
     * Casts a generic native object pointer down to an address pointer with inNwAddressFrom before
     * wrapping, the inverse of OBJ_FUNCTION.
     */
    public static WrapFunction<JnaInNwAddress> WRAP_FUNCTION = new WrapFunction<JnaInNwAddress>() {
        @Override
        protected JnaInNwAddress wrap(Pointer objPtr) {
            return JnaInNwAddress.wrap(InJnaLibrary.inNwAddressFrom(objPtr));
        }
    };

    /**
     * Reverse of WRAP_FUNCTION: exposes this address as a generic native object pointer.
     */
    public static ObjFunction<JnaInNwAddress> OBJ_FUNCTION = new ObjFunction<JnaInNwAddress>() {
        @Override
        protected Pointer obj(JnaInNwAddress obj) {
            return InJnaLibrary.inNwAddressObj(Internals.ptr(obj));
        }
    };

    /**
     * Rejects a null ma before its native pointer is extracted and handed to inNwAddressCreateMac.
     */
    public static JnaInNwAddress createMac(InNwJnaMacAddress ma) {
        PbArguments.checkNotNull(ma, "ma");
        return wrap(InJnaLibrary.inNwAddressCreateMac(Internals.ptr(ma)));
    }

    /**
     * A null pointer from the native restore means nothing could be restored. It is reported as an
     * empty optional rather than a wrapper around null.
     */
    public static PbOptional<JnaInNwAddress> tryRestore(PbJnaStore store) {
        Pointer ptr = InJnaLibrary.inNwAddressTryRestore(Internals.ptr(store));
        if (ptr == null) {
            return PbOptional.empty();
        }
        return PbOptional.of(wrap(ptr));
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

    public PbJnaStore store() {
        return PbJnaStore.wrap(InJnaLibrary.inNwAddressStore(ptrByRef.getValue()));
    }

    public InNwAddressType type() {
        return PbJnaEnumUtils.fromJna(
                InJnaLibrary.inNwAddressType(ptrByRef.getValue()),
                InNwAddressType.values()
        );
    }

    public InNwJnaMacAddress mac(XzwoJnaReturnType type) {
        Pointer mac = InJnaLibrary.inNwAddressMac(ptrByRef.getValue());
        // TODO!: handle types and store options
        return InNwJnaMacAddress.wrap(mac);
    }

    /**
     * Cleanup sits in finally, so the temporary native MAC wrapper is released even when
     * toMacAddress throws, and only the converted value leaves the method.
     */
    public InNwMacAddress mac() {
        InNwJnaMacAddress mac = mac(XzwoJnaReturnType.USE);
        try {
            // TODO: other options
            return mac.toMacAddress();
        } finally {
            References.cleanup(mac);
        }
    }

    public boolean hasMac() {
        return InJnaLibrary.inNwAddressHasMac(ptrByRef.getValue());
    }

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
