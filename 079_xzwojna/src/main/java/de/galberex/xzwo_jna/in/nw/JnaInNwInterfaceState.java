package de.galberex.xzwo_jna.in.nw;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Arguments;
import de.galberex.base.Count64;
import de.galberex.base.Integers;
import de.galberex.base.Optional;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.in.InAddressList;
import de.galberex.xzwo.in.InNetworkList;
import de.galberex.xzwo.in.nw.InNwAddressList;
import de.galberex.xzwo.in.nw.InNwInterfaceFlag;
import de.galberex.xzwo.in.nw.InNwInterfaceState;
import de.galberex.xzwo.in.nw.InNwInterfaceStatus;
import de.galberex.xzwo.pb.PbFlagSet;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.in.JnaInAddress;
import de.galberex.xzwo_jna.in.JnaInLibrary;
import de.galberex.xzwo_jna.in.JnaInNetwork;
import de.galberex.xzwo_jna.pb.JnaPbEnumUtils;
import de.galberex.xzwo_jna.pb.JnaPbObject;
import de.galberex.xzwo_jna.pb.JnaPbStore;
import de.galberex.xzwo_jna.pb.JnaPbString;
import de.galberex.xzwo_jna.pb.JnaPbVector;

/**
 * Java view of a native interface state object. Getters read through the pointer held in ptrByRef,
 * and setters pass ptrByRef itself so the native call can replace the held pointer. Flags are
 * never stored, and status cannot be removed.
 */
public final class JnaInNwInterfaceState
        extends JnaPbObject<JnaInNwInterfaceState>
{
    /**
     * Sentinel the native status getter returns when no status is set. status() maps it to an
     * empty Optional instead of looking it up in the enum values.
     */
    private static final long IN_NW_INTERFACE_STATUS_INVALID = -1L;

    /**
     * @return     A new empty instance.
     */
    public static JnaInNwInterfaceState create()
    {
        // The returned pointer is wrapped as is, so the new instance owns whatever reference the
        // native create call hands back.
        return wrap(JnaInLibrary.inNwInterfaceStateCreate());
    }

    /**
     * @param other The other instance.
     *
     * @return      A new copy of {@code other}.
     */
    public static JnaInNwInterfaceState createFrom(
            final JnaInNwInterfaceState other)
    {
        // other must wrap a live native object, because only its raw pointer is passed on for the
        // native copy.
        return wrap(JnaInLibrary.inNwInterfaceStateCreateFrom(
                JnaPbObject.Internals.ptr(other)));
    }

    /**
     * Restores an instance from serialized data.
     *
     * @param store The serialized data.
     *
     * @return      The restored instance.
     */
    public static JnaInNwInterfaceState restore(
            final JnaPbStore store)
    {
        // Only the store's raw pointer is passed, so the caller keeps ownership of store and must
        // clean it up itself.
        return wrap(JnaInLibrary.inNwInterfaceStateRestore(
                JnaPbObject.Internals.ptr(store)));
    }

    /**
     * @param ptr       A {@link Pointer} to an
     *                  xzwo::in::nw::InterfaceState object.
     *
     * @return          A new instance that wraps {@code ptr}.
     *
     */
    public static JnaInNwInterfaceState wrap(final Pointer ptr)
    {
        return new JnaInNwInterfaceState(ptr);
    }

    /**
     * Initializes an instance.
     *
     * @param ptr            A {@link Pointer} to an
     *                       xzwo::in::nw::InterfaceState object.
     *
     */
    private JnaInNwInterfaceState(
            final Pointer ptr)
    {
        super(ptr);
    }

    /**
     * Initializes an instance.
     *
     * @param ptrByRef A {@link PointerByReference} to a Pointer containing
     *                 an xzwo::in::nw::InterfaceState object pointer.
     *
     * @see JnaPbObject#JnaPbObject(PointerByReference)
     */
    private JnaInNwInterfaceState(
            final PointerByReference ptrByRef)
    {
        super(ptrByRef);
    }

    /**
     * @return     The serialized instance.
     */
    public JnaPbStore store()
    {
        // The store is wrapped around a fresh native result, so the caller must release it with
        // References.cleanup.
        return JnaPbStore.wrap(JnaInLibrary.inNwInterfaceStateStore(
                this.ptrByRef.getValue()));
    }

    /**
     * @see    InNwInterfaceState#end()
     *
     * @return {@code true} if this is the end of the transmission.
     */
    public boolean end()
    {
        return JnaInLibrary.inNwInterfaceStateEnd(this.ptrByRef.getValue());
    }

    /**
     * @see    InNwInterfaceState#setEnd(boolean)
     *
     * @param end {@code true} if this is the end of the transmission.
     *
     * @return    This instance.
     */
    public JnaInNwInterfaceState setEnd(boolean end)
    {
        // Setters pass the reference holder rather than its value, which lets the native side swap
        // the held pointer.
        JnaInLibrary.inNwInterfaceStateSetEnd(this.ptrByRef, end);
        return this;
    }

    /**
     * @see      InNwInterfaceState#displayName()
     *
     * @param    type
     *           the access type.
     *
     * @return   A {@link JnaPbString} view on the name.
     *
     * @see      JnaPbObjectVector#objAt(int, XzwoJnaReturnType)
     */
    public JnaPbString displayName(
            final XzwoJnaReturnType type)
    {
        // type is not forwarded, so every call returns a wrapped view that the caller must clean
        // up.
        return JnaPbString.wrap(JnaInLibrary.inNwInterfaceStateDisplayName(
                this.ptrByRef.getValue()));
    }

    /**
     * @see      #displayName(XzwoJnaReturnType)
     *
     * @return   the name
     */
    public String displayName()
    {
        // The view is released in finally, so the native reference is not leaked even when
        // toString throws.
        final JnaPbString displayName = displayName(XzwoJnaReturnType.USE);
        try {
            return displayName.toString();
        } finally {
            References.cleanup(displayName);
        }
    }

    /**
     * @see    InNwInterfaceState#hasDisplayName()
     *
     * @return {@code true} if there is a name currently set for this
     *         interface.
     */
    public boolean hasDisplayName()
    {
        return JnaInLibrary.inNwInterfaceStateHasDisplayName(
                this.ptrByRef.getValue());
    }

    /**
     * @see         InNwInterfaceState#setDisplayName(String)
     *
     * @param       displayName
     *              the name
     *
     * @return      this instance
     */
    public JnaInNwInterfaceState setDisplayName(
            final JnaPbString displayName)
    {
        JnaInLibrary.inNwInterfaceStateSetDisplayName(this.ptrByRef,
                JnaPbObject.Internals.ptr(displayName));
        return this;
    }

    /**
     * @see    #setDisplayName(JnaPbString)
     *
     * @param  displayName
     *         the name
     *
     * @return this instance
     */
    public JnaInNwInterfaceState setDisplayName(
            final String displayName)
    {
        // A temporary native string is built for the call and released afterwards, even if the
        // setter throws.
        final JnaPbString pbs = JnaPbString.createFrom(displayName);
        try {
            return setDisplayName(pbs);
        } finally {
            References.cleanup(pbs);
        }
    }

    /**
     * @see         #setDisplayName(String)
     * @see         #delDisplayName()
     *
     * @param       displayName
     *              the name
     *
     * @return      this instance
     */
    public JnaInNwInterfaceState setDisplayName(
            final Optional<String> displayName)
    {
        // A null Optional is rejected. An empty Optional clears the name instead of setting it.
        Arguments.checkNotNull(displayName, "displayName");
        if (displayName.isPresent()) {
            return setDisplayName(displayName.get());
        }
        return delDisplayName();
    }

    /**
     * @see    InNwInterfaceState#delDisplayName()
     *
     * @return this instance
     */
    public JnaInNwInterfaceState delDisplayName()
    {
        JnaInLibrary.inNwInterfaceStateDelDisplayName(this.ptrByRef);
        return this;
    }

    /**
     * @see    InNwInterfaceState#status()
     *
     * @return The current status of this interface.
     */
    public Optional<InNwInterfaceStatus> status()
    {
        final long status = JnaInLibrary.inNwInterfaceStateStatus(this.ptrByRef
                .getValue());
        // A value of -1 means unset. Any other value is converted by JnaPbEnumUtils against
        // InNwInterfaceStatus.values(), so the native numbering and the enum declaration order
        // must stay aligned.
        if (status == IN_NW_INTERFACE_STATUS_INVALID) {
            return Optional.empty();
        } else {
            return Optional.of(JnaPbEnumUtils.fromJna(status, InNwInterfaceStatus
                    .values()));
        }
    }

    /**
     * @return This is always true.
     */
    public boolean hasStatus()
    {
        // Always true, even when status() would return empty, so callers must check status()
        // rather than this method.
        return true;
    }

    /**
     * @see    InNwInterfaceState#setStatus(InNwInterfaceStatus)
     *
     * @param  status
     *         the status
     *
     * @return this instance
     */
    public JnaInNwInterfaceState setStatus(
            final InNwInterfaceStatus status)
    {
        JnaInLibrary.inNwInterfaceStateSetStatus(
                this.ptrByRef,
                JnaPbEnumUtils.toJna(status));
        return this;
    }

    /**
     * @see         #setStatus(InNwInterfaceStatus)
     * @see         #delStatus()
     *
     * @param       status
     *              the status
     *
     * @return      this instance
     */
    public JnaInNwInterfaceState setStatus(
            final Optional<InNwInterfaceStatus> status)
    {
        Arguments.checkNotNull(status, "status");
        if (status.isPresent()) {
            return setStatus(status.get());
        }
        // An empty Optional goes to delStatus, which does nothing, so the earlier status stays in
        // place.
        return delStatus();
    }

    /**
     * @return This is a no-op.
     */
    public JnaInNwInterfaceState delStatus()
    {
        // Status is never cleared on the native side. This method only returns this.
        return this;
    }

    /**
     * @return An empty {@link PbFlagSet}.
     *
     * @see    InNwInterfaceState#flags()
     */
    public PbFlagSet<InNwInterfaceFlag> flags()
    {
        // Flags are not read from the native object. The result is always the shared empty set.
        return PbFlagSet.getEmptyInstance();
    }

    /**
     * @return This is a no-op.
     *
     * @see    InNwInterfaceState#setFlags(PbFlagSet)
     */
    public JnaInNwInterfaceState setFlags(
            final PbFlagSet<InNwInterfaceFlag> flags)
    {
        // flags is ignored and nothing is passed to the native side.
        return this;
    }

    /**
     * @return A {@link JnaPbVector} view on all layer 2 protocol addresses.
     *
     * @see    InNwInterfaceState#nwAddresses()
     */
    public JnaPbVector<JnaInNwAddress> layer2AddressesVector()
    {
        return JnaPbVector.wrap(
                JnaInLibrary.inNwInterfaceStateLayer2AddressesVector(
                        this.ptrByRef.getValue()),
                JnaInNwAddress.FROM_FUNCTION,
                JnaInNwAddress.OBJ_FUNCTION);
    }

    /**
     * @see InNwInterfaceState#nwAddressesLength()
     */
    public int layer2AddressesLength()
    {
        final long length = JnaInLibrary.inNwInterfaceStateLayer2AddressesLength(
                this.ptrByRef.getValue());
        // Integers.assertOk checks the native length before it is narrowed to int, so an unchecked
        // value never reaches the cast.
        Integers.assertOk(length, "length");
        return (int) length;
    }

    /**
     * @see    InNwInterfaceState#nwAddressAt(int)
     *
     * @param  idx
     *         A zero-based, non-negative index.
     *
     * @return The Jna object instance.
     *
     * @see    JnaPbObjectVector#objAt(int, XzwoJnaReturnType)
     */
    public JnaInNwAddress layer2AddressAt(final int idx)
    {
        return JnaInNwAddress.wrap(
                JnaInLibrary.inNwInterfaceStateLayer2AddressAt(
                        this.ptrByRef.getValue(), idx));
    }

    /**
     * @return A list of the current link layer addresses.
     *
     * @see    InNwInterfaceState#nwAddresses()
     */
    public InNwAddressList layer2Addresses()
    {
        // The length is read once up front, so changes made to the native vector during the loop
        // are not seen.
        final int length = layer2AddressesLength();
        final InNwAddressList.Builder layer2Addresses =
                InNwAddressList.Builder.newInstance(length);
        // Each wrapped element is released in finally right after it is converted, so at most one
        // element reference is held at any time.
        JnaInNwAddress layer2Address = null;
        for (int idx = 0; idx < length; ++idx) {
            layer2Address = layer2AddressAt(idx);
            try {
                layer2Addresses.add(layer2Address.toAddress());
            } finally {
                References.cleanup(layer2Address);
            }
        }
        return layer2Addresses.build();
    }

    /**
     * @param  nwa
     *         a layer 2 address
     *
     * @return {@code true} if this interface state contains {@code nwa}
     *
     * @see    InNwInterfaceState#hasNwAddress(InNwAddress)
     */
    public boolean layer2HasAddress(final JnaInNwAddress nwa)
    {
        return JnaInLibrary.inNwInterfaceStateLayer2HasAddress(
                this.ptrByRef.getValue(), JnaPbObject.Internals.ptr(nwa));
    }

    /**
     * Set or replace a link layer address.
     *
     * @see         InNwInterfaceState#setNwAddress(InNwAddress)
     *
     * @param       nwa
     *              the new address
     *
     * @return      this instance
     */
    public JnaInNwInterfaceState layer2SetAddress(
            final JnaInNwAddress nwa)
    {
        JnaInLibrary.inNwInterfaceStateLayer2SetAddress(
                this.ptrByRef, JnaPbObject.Internals.ptr(nwa));
        return this;
    }

    /**
     * Delete a single link layer address.
     *
     * @see    InNwInterfaceState#delNwAddress(InNwAddress)
     *
     * @param  nwa
     *         the address to remove
     *
     * @return this instance
     */
    public JnaInNwInterfaceState layer2DelAddress(
            final JnaInNwAddress nwa)
    {
        JnaInLibrary.inNwInterfaceStateLayer2DelAddress(
                this.ptrByRef, JnaPbObject.Internals.ptr(nwa));
        return this;
    }

    /**
     * @return the Maximum transfer unit (if reported)
     *
     * @see InNwInterfaceState#mtu()
     */
    public Optional<Count64> layer2Mtu()
    {
        final long mtu = JnaInLibrary.inNwInterfaceStateLayer2Mtu(
                this.ptrByRef.getValue());
        // -1 means no MTU was reported. Because of this, an MTU of -1 cannot be told apart from
        // absent.
        if (mtu == -1L) {
            return Optional.empty();
        }
        return Optional.of(Count64.valueOf(mtu));
    }

    /**
     * @return {@code true} if this interface state contains the Maximum
     *         transfer unit (MTU) value.
     *
     * @see InNwInterfaceState#hasMtu()
     */
    public boolean layer2HasMtu()
    {
        return JnaInLibrary.inNwInterfaceStateLayer2HasMtu(
                this.ptrByRef.getValue());
    }

    /**
     * @param layer2Mtu
     *                  the Maximum transfer unit
     *
     * @return          this instance
     *
     * @see             InNwInterfaceState#setMtu(Count64)
     */
    public JnaInNwInterfaceState layer2SetMtu(
            final Count64 layer2Mtu)
    {
        // layer2Mtu must not be null, since longValue() is called on it before the native call.
        JnaInLibrary.inNwInterfaceStateLayer2SetMtu(
                this.ptrByRef, layer2Mtu.longValue());
        return this;
    }

    /**
     * @param       layer2Mtu
     *              the Maximum transfer unit
     *
     * @return      this instance
     *
     * @see         #layer2SetMtu(Count64)
     * @see         #layer2DelMtu()
     */
    public JnaInNwInterfaceState layer2SetMtu(
            final Optional<Count64> layer2Mtu)
    {
        Arguments.checkNotNull(layer2Mtu, "layer2Mtu");
        if (layer2Mtu.isPresent()) {
            // A null Optional is rejected. An empty Optional deletes the MTU.
            return layer2SetMtu(layer2Mtu.get());
        }
        return layer2DelMtu();
    }

    /**
     * @return this instance
     *
     * @see         InNwInterfaceState#delMtu()
     */
    public JnaInNwInterfaceState layer2DelMtu()
    {
        JnaInLibrary.inNwInterfaceStateLayer2DelMtu(this.ptrByRef);
        return this;
    }

    /**
     * Returns the current rate of receiving data in bits per second.
     * Links that might be able to constantly adapt their transfer rates
     * should report values in a rather long interval in order to avoid
     * too much noise.
     *
     * @see    InNwInterfaceState#speedReceive()
     *
     * @return The current rate of receiving data in bits per second.
     */
    public Optional<Count64> layer2SpeedReceive()
    {
        final long layer2SpeedReceive = JnaInLibrary
                .inNwInterfaceStateLayer2SpeedReceive(this.ptrByRef.getValue());
        // -1 means no receive speed is set.
        if (layer2SpeedReceive == -1L) {
            return Optional.empty();
        }
        return Optional.of(Count64.valueOf(layer2SpeedReceive));
    }

    /**
     * @return {@code true} if this interface state contains the receive speed.
     *
     * @see    InNwInterfaceState#hasSpeedReceive()
     */
    public boolean layer2HasSpeedReceive()
    {
        return JnaInLibrary.inNwInterfaceStateLayer2HasSpeedReceive(
                this.ptrByRef.getValue());
    }

    /**
     * sets the current receive speed.
     *
     * @see InNwInterfaceState#setSpeedReceive(Count64 bitsPerSecond)
     *
     * @param bitsPerSecond
     *        the current receive speed
     *
     * @return this instance
     */
    public JnaInNwInterfaceState layer2SetSpeedReceive(
            final Count64 bitsPerSecond)
    {
        // The speed is passed as a raw long in bits per second. For example, 1 Gbit/s is passed as
        // 1000000000.
        JnaInLibrary.inNwInterfaceStateLayer2SetSpeedReceive(this.ptrByRef,
                bitsPerSecond.longValue());
        return this;
    }

    /**
     * Set the current rate of receiving data in bits per second.
     * Links that might be able to constantly adapt their transfer rates
     * should report values in a rather long interval in order to avoid
     * too much noise.
     *
     * @see         #layer2SetSpeedReceive(Count64)
     * @see         #layer2DelSpeedReceive()
     *
     * @param       bitsPerSecond
     *              Optional speed of rate of receiving data in bits per
     *              second.
     *
     * @return      this instance
     */
    public JnaInNwInterfaceState layer2SetSpeedReceive(
            final Optional<Count64> bitsPerSecond)
    {
        Arguments.checkNotNull(bitsPerSecond, "bitsPerSecond");
        if (bitsPerSecond.isPresent()) {
            return layer2SetSpeedReceive(bitsPerSecond.get());
        }
        return layer2DelSpeedReceive();
    }

    /**
     * removes the receive speed.
     *
     * @see         #layer2SetSpeedReceive(Count64)
     *
     * @return this instance
     */
    public JnaInNwInterfaceState layer2DelSpeedReceive()
    {
        JnaInLibrary.inNwInterfaceStateLayer2DelSpeedReceive(this.ptrByRef);
        return this;
    }

    /**
     * @return The current rate at which data is transmitted in bits per second.
     *
     * @see    InNwInterfaceState#speedTransmit()
     */
    public Optional<Count64> layer2SpeedTransmit()
    {
        final long layer2SpeedTransmit = JnaInLibrary
                .inNwInterfaceStateLayer2SpeedTransmit(this.ptrByRef.getValue());
        // -1 means no transmit speed is set.
        if (layer2SpeedTransmit == -1L) {
            return Optional.empty();
        }
        return Optional.of(Count64.valueOf(layer2SpeedTransmit));
    }

    /**
     * @return {@code true} if this interface state contains the transmit speed.
     *
     * @see    InNwInterfaceState#hasSpeedTransmit()
     */
    public boolean layer2HasSpeedTransmit()
    {
        return JnaInLibrary.inNwInterfaceStateLayer2HasSpeedTransmit(
                this.ptrByRef.getValue());
    }

    /**
     * @param  bitsPerSecond
     *         the current transmit speed
     *
     * @return this instance
     *
     * @see    InNwInterfaceState#setSpeedTransmit(Count64)
     */
    public JnaInNwInterfaceState layer2SetSpeedTransmit(
            final Count64 bitsPerSecond)
    {
        JnaInLibrary.inNwInterfaceStateLayer2SetSpeedTransmit(this.ptrByRef,
                bitsPerSecond.longValue());
        return this;
    }

    /**
     * @see         #layer2SetSpeedTransmit(Count64)
     * @see         #layer2DelSpeedTransmit()
     *
     * @param       bitsPerSecond
     *              Optional current rate at which data is transmitted in bits
     *              per second.
     *
     * @return      this instance
     */
    public JnaInNwInterfaceState layer2SetSpeedTransmit(
            final Optional<Count64> bitsPerSecond)
    {
        Arguments.checkNotNull(bitsPerSecond, "bitsPerSecond");
        if (bitsPerSecond.isPresent()) {
            return layer2SetSpeedTransmit(bitsPerSecond.get());
        }
        return layer2DelSpeedTransmit();
    }

    /**
     * @return this instance
     *
     * @see         InNwInterfaceState#delSpeedTransmit()
     */
    public JnaInNwInterfaceState layer2DelSpeedTransmit()
    {
        JnaInLibrary.inNwInterfaceStateLayer2DelSpeedTransmit(this.ptrByRef);
        return this;
    }

    /**
     * @return A {@link JnaPbVector} view on all layer 3 protocol addresses.
     *
     * @see    InNwInterfaceState#inAddresses()
     */
    public JnaPbVector<JnaInAddress> layer3UnicastAddressesVector()
    {
        return JnaPbVector.wrap(
                JnaInLibrary.inNwInterfaceStateLayer3UnicastAddressesVector(
                        this.ptrByRef.getValue()),
                JnaInAddress.FROM_FUNCTION,
                JnaInAddress.OBJ_FUNCTION);
    }

    /**
     * @see InNwInterfaceState#inAddressesLength()
     */
    public int layer3UnicastAddressesLength()
    {
        final long length = JnaInLibrary
                .inNwInterfaceStateLayer3UnicastAddressesLength(
                        this.ptrByRef.getValue());
        // The native length is checked before it is narrowed to int.
        Integers.assertOk(length, "length");
        return (int) length;
    }

    /**
     * @see    InNwInterfaceState#inAddressAt(int)
     *
     * @param  idx
     *         A zero-based, non-negative index.
     *
     * @return the Jna interface object
     *
     * @see    JnaPbObjectVector#objAt(int, XzwoJnaReturnType)
     */
    public JnaInAddress layer3UnicastAddressAt(final int idx)
    {
        return JnaInAddress.wrap(
                JnaInLibrary.inNwInterfaceStateLayer3UnicastAddressAt(
                        this.ptrByRef.getValue(), idx));
    }

    /**
     * @return a list of the current layer 3 (IP) addresses
     *
     * @see    InNwInterfaceState#inAddresses()
     */
    public InAddressList layer3UnicastAddresses()
    {
        final int length = layer3UnicastAddressesLength();
        final InAddressList.Builder layer3UnicastAddresses =
                InAddressList.Builder.newInstance(length);
        JnaInAddress layer3UnicastAddress = null;
        for (int i = 0; i < length; ++i) {
            // The wrapper is cleaned up after toAddress, so the resulting list holds only
            // converted values and no native references.
            layer3UnicastAddress = layer3UnicastAddressAt(i);
            try {
                layer3UnicastAddresses.add(layer3UnicastAddress.toAddress());
            } finally {
                References.cleanup(layer3UnicastAddress);
            }
        }
        return layer3UnicastAddresses.build();
    }

    /**
     * @param  ina
     *         a layer 3 address
     *
     * @return {@code true} if this interface state contains {@code ina}
     *
     * @see    InNwInterfaceState#hasInAddress(InAddress)
     */
    public boolean layer3HasUnicastAddress(
            final JnaInAddress ina)
    {
        return JnaInLibrary.inNwInterfaceStateLayer3HasUnicastAddress(
                this.ptrByRef.getValue(), JnaPbObject.Internals.ptr(ina));
    }

    /**
     * @param       ina
     *              the new address
     *
     * @return      this instance
     *
     * @see         InNwInterfaceState#setInAddress(InAddress)
     */
    public JnaInNwInterfaceState layer3SetUnicastAddress(
            final JnaInAddress ina)
    {
        JnaInLibrary.inNwInterfaceStateLayer3SetUnicastAddress(
                this.ptrByRef, JnaPbObject.Internals.ptr(ina));
        return this;
    }

    /**
     * @param  ina
     *         the address to remove
     *
     * @return this instance
     *
     * @see    InNwInterfaceState#delInAddress(InAddress)
     */
    public JnaInNwInterfaceState layer3DelUnicastAddress(
            final JnaInAddress ina)
    {
        JnaInLibrary.inNwInterfaceStateLayer3DelUnicastAddress(
                this.ptrByRef, JnaPbObject.Internals.ptr(ina));
        return this;
    }

    /**
     * @return A {@link JnaPbVector} view on all layer 3 protocol networks.
     *
     * @see    InNwInterfaceState#inNetworks()
     */
    public JnaPbVector<JnaInNetwork> layer3NetworksVector()
    {
        return JnaPbVector.wrap(
                JnaInLibrary.inNwInterfaceStateLayer3NetworksVector(
                        this.ptrByRef.getValue()),
                JnaInNetwork.FROM_FUNCTION,
                JnaInNetwork.OBJ_FUNCTION);
    }

    /**
     * @see InNwInterfaceState#inNetworksLength()
     */
    public int layer3NetworksLength()
    {
        final long length = JnaInLibrary.inNwInterfaceStateLayer3NetworksLength(
                this.ptrByRef.getValue());
        // The native length is checked before it is narrowed to int.
        Integers.assertOk(length, "length");
        return (int) length;
    }

    /**
     * @see    InNwInterfaceState#inNetworkAt(int)
     *
     * @param  idx
     *         A zero-based, non-negative index.
     *
     * @return The native object instance at {@code idx}.
     */
    public JnaInNetwork layer3NetworkAt(final int idx)
    {
        return JnaInNetwork.wrap(JnaInLibrary.inNwInterfaceStateLayer3NetworkAt(
                this.ptrByRef.getValue(), idx));
    }

    /**
     * @return a list of the current layer 3 (IP) networks
     *
     * @see    InNwInterfaceState#inNetworks()
     */
    public InNetworkList layer3Networks()
    {
        final int length = layer3NetworksLength();
        final InNetworkList.Builder layer3Networks = InNetworkList.Builder
                .newInstance(length);
        JnaInNetwork layer3Network = null;
        for (int i = 0; i < length; ++i) {
            // The network is converted before the wrapper is released in finally.
            layer3Network = layer3NetworkAt(i);
            try {
                layer3Networks.add(layer3Network.toNetwork());
            } finally {
                References.cleanup(layer3Network);
            }
        }
        return layer3Networks.build();
    }

    /**
     * @param  ina
     *         a layer 3 network attached to this interface
     *
     * @return {@code true} if this interface state contains {@code ina}
     *
     * @see    InNwInterfaceState#hasInNetwork(InNetwork)
     */
    public boolean layer3HasNetwork(
            final JnaInNetwork ina)
    {
        return JnaInLibrary.inNwInterfaceStateLayer3HasNetwork(
                this.ptrByRef.getValue(), JnaPbObject.Internals.ptr(ina));
    }

    /**
     * set or replace the interface network
     *
     * @see         InNwInterfaceState#setInNetwork(InNetwork)
     *
     * @param       ina
     *              the interface network to set or replace
     *
     * @return      this instance
     */
    public JnaInNwInterfaceState layer3SetNetwork(
            final JnaInNetwork ina)
    {
        JnaInLibrary.inNwInterfaceStateLayer3SetNetwork(
                this.ptrByRef, JnaPbObject.Internals.ptr(ina));
        return this;
    }

    /**
     * @param       ina
     *              the interface network to delete
     *
     * @return      this instance
     *
     * @see         InNwInterfaceState#delInNetwork(InNetwork)
     */
    public JnaInNwInterfaceState layer3DelNetwork(
            final JnaInNetwork ina)
    {
        JnaInLibrary.inNwInterfaceStateLayer3DelNetwork(
                this.ptrByRef, JnaPbObject.Internals.ptr(ina));
        return this;
    }

    /**
     * Copies the data of the transmitted struct into a new
     * {@link InNwInterfaceState}.
     *
     * @return the {@link InNwInterfaceState}
     */
    public InNwInterfaceState toInterfaceState()
    {
        // Every getter is called fresh, so the result is a snapshot taken field by field. Status
        // and flags follow the rules of their getters: status is empty on -1, and flags are always
        // empty.
        return InNwInterfaceState.Builder.newInstance()
                .setEnd(end())
                .setDisplayName(displayName())
                .setStatus(status())
                .setFlags(flags())
                .setLayer2Addresses(layer2Addresses())
                .setLayer2Mtu(layer2Mtu())
                .setLayer2SpeedReceive(layer2SpeedReceive())
                .setLayer2SpeedTransmit(layer2SpeedTransmit())
                .setLayer3UnicastAddresses(layer3UnicastAddresses())
                .setLayer3Networks(layer3Networks())
                .build();
    }

    /**
     * wrapImpl lets the base class create a new instance of this same type around a reference
     * holder.
     */
    @Override
    protected JnaInNwInterfaceState wrapImpl(
            final PointerByReference ptrByRef)
    {
        return new JnaInNwInterfaceState(ptrByRef);
    }
}
