package de.galberex.xzwo_jna.in.nw;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Integers;
import de.galberex.xzwo.in.nw.InNwMacAddress;
import de.galberex.xzwo_jna.in.JnaInLibrary;
import de.galberex.xzwo_jna.pb.JnaPbObject;

/**
 * Java view of a native MAC address, used to copy its bytes out into an InNwMacAddress.
 */
public final class JnaInNwMacAddress
        extends JnaPbObject<JnaInNwMacAddress>
{
    /**
     * @param ptr
     *        a {@link Pointer} to an xzwo::in::nw::MacAddress object
     *
     * @return a new instance wrapping {@code ptr}
     */
    public static JnaInNwMacAddress wrap(final Pointer ptr)
    {
        return new JnaInNwMacAddress(ptr);
    }

    /**
     * Initializes an instance.
     *
     * @param  ptr
     *         A {@link Pointer} to an xzwo::in::nw::MacAddress native object.
     */
    private JnaInNwMacAddress(
            final Pointer ptr)
    {
        super(ptr);
    }

    /**
     * Initializes an instance.
     *
     * @param ptrByRef
     *        A {@link PointerByReference} to a Pointer containing an
     *        xzwo::in::nw::MacAddress object.
     */
    private JnaInNwMacAddress(
            final PointerByReference ptrByRef)
    {
        super(ptrByRef);
    }

    /**
     * @return the recreated {@link InNwMacAddress}
     */
    public InNwMacAddress toMacAddress()
    {
        final long length = JnaInLibrary.inNwMacAddressLength(
                this.ptrByRef.getValue());
        // The length is checked before it is narrowed to int for getByteArray.
        Integers.assertOk(length, "length");
        final Pointer backing = JnaInLibrary.inNwMacAddressBacking(
                this.ptrByRef.getValue());
        // The bytes are copied out of native memory, so the returned address does not depend on
        // the lifetime of the native object.
        return InNwMacAddress.newInstance(backing.getByteArray(0L, (int)
                length));
    }

    @Override
    protected JnaInNwMacAddress wrapImpl(
            final PointerByReference ptrByRef)
    {
        return new JnaInNwMacAddress(ptrByRef);
    }
}
