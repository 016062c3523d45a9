/*
 * Wraps a native MAC address pointer and copies its bytes into a Java InNwMacAddress value.
 */
package de.galberex.in.nw.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.in.jna.InJnaLibrary;
import de.galberex.in.nw.InNwMacAddress;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.jna.PbJnaObject;

public final class InNwJnaMacAddress extends PbJnaObject<InNwJnaMacAddress> {

    public static InNwJnaMacAddress wrap(final Pointer ptr) {
        return new InNwJnaMacAddress(ptr);
    }

    private InNwJnaMacAddress(final Pointer ptr) {
        super(ptr);
    }

    private InNwJnaMacAddress(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    /**
     * Reads the native length, checks it with assertOk before the int cast, then copies that many
     * bytes from offset 0 of the backing pointer; a length of 6 yields a six-byte array.
     */
    public InNwMacAddress toMacAddress() {
        final long length = InJnaLibrary.inNwMacAddressLength(ptrByRef.getValue());
        PbIntegers.assertOk(length, "length");
        final Pointer backing = InJnaLibrary.inNwMacAddressBacking(ptrByRef.getValue());
        return InNwMacAddress.newInstance(backing.getByteArray(0, (int) length));
    }

    /**
     * Lets the base class create new instances of this type from a pointer reference.
     */
    @Override
    protected InNwJnaMacAddress wrapImpl(PointerByReference ptrByRef) {
        return new InNwJnaMacAddress(ptrByRef);
    }

}
