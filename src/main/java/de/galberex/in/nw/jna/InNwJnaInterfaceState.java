/*
 * Wraps one native network-interface state object and converts between its fields and Java values.
 * Every getter calls InJnaLibrary with the raw pointer from ptrByRef.getValue(), and every mutator
 * passes ptrByRef. Each optional field has three parts: a has-test, a plain setter, and a delete,
 * and a setter taking an optional chooses between the last two. List fields are exposed both as
 * native vectors and as immutable Java copies built element by element. toInterfaceState combines
 * all of these into one detached InNwInterfaceState.
 */
package de.galberex.in.nw.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.in.InAddressList;
import de.galberex.in.InNetworkList;
import de.galberex.xzwo_jna.in.JnaInAddress;
import de.galberex.in.jna.InJnaLibrary;
import de.galberex.xzwo_jna.in.JnaInNetwork;
import de.galberex.in.nw.InNwAddressList;
import de.galberex.in.nw.InNwInterfaceFlag;
import de.galberex.in.nw.InNwInterfaceState;
import de.galberex.xzwo.in.nw.InNwInterfaceStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaFlagSetUtils;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.pb.jna.PbJnaVector;
import de.galberex.base.refcount.References;
import de.galberex.xzwo_jna.in.nw.JnaInNwAddress;

/**
 * Java handle to a native interface state object. Getters read through ptrByRef.getValue().
 * Mutators pass ptrByRef itself, so the native side can replace the referenced object.
 */
public final class InNwJnaInterfaceState extends PbJnaObject<InNwJnaInterfaceState> {

    /**
     * Only status() compares against this constant; the layer 2 getters test the same sentinel as
     * a literal -1.
     */
    private static final long IN_NW_INTERFACE_STATUS_INVALID = -1;

    /**
     * create, createFrom and restore all end in wrap, so each new handle starts from a raw Pointer
     * rather than a PointerByReference.
     */
    public static InNwJnaInterfaceState create() {
        return wrap(InJnaLibrary.inNwInterfaceStateCreate());
    }

    /**
     * The native side builds the copy from source's pointer; this method only reads source through
     * Internals.ptr and does not clean it up.
     */
    public static InNwJnaInterfaceState createFrom(final InNwJnaInterfaceState source) {
        return wrap(InJnaLibrary.inNwInterfaceStateCreateFrom(Internals.ptr(source)));
    }

    /**
     * Counterpart to store(): the native side rebuilds an interface state from the given store's
     * pointer.
     */
    public static InNwJnaInterfaceState restore(final PbJnaStore store) {
        return wrap(InJnaLibrary.inNwInterfaceStateRestore(Internals.ptr(store)));
    }

    public static InNwJnaInterfaceState wrap(final Pointer ptr) {
        return new InNwJnaInterfaceState(ptr);
    }

    private InNwJnaInterfaceState(final Pointer ptr) {
        super(ptr);
    }

    /**
     * Reached only through wrapImpl, which already holds a PointerByReference, so no new native
     * object is involved.
     */
    private InNwJnaInterfaceState(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    /**
     * A read-only call through getValue(), so the referenced native object is left in place; the
     * result is wrapped as a PbJnaStore.
     */
    public PbJnaStore store() {
        return PbJnaStore.wrap(InJnaLibrary.inNwInterfaceStateStore(ptrByRef.getValue()));
    }

    public boolean end() {
        return InJnaLibrary.inNwInterfaceStateEnd(ptrByRef.getValue());
    }

    /**
     * Like every mutator here, this passes the reference itself rather than its current value.
     */
    public void setEnd(final boolean end) {
        InJnaLibrary.inNwInterfaceStateSetEnd(ptrByRef, end);
    }

    public PbOptional<PbJnaString> displayName(final PbJnaReturnType type) {
        // A null native pointer means no display name is set, so it becomes an empty optional
        // rather than a wrapper around null.
        final Pointer displayNamePtr = InJnaLibrary.inNwInterfaceStateDisplayName(ptrByRef.getValue());
        if (displayNamePtr == null) {
            return PbOptional.empty();
        } else {
            // The caller receives a live native wrapper and must release it, as the String
            // overload does with References.cleanup.
            return PbOptional.of(PbJnaString.wrap(displayNamePtr));
        }
    }

    /**
     * Borrows the native string with USE and releases it in finally, so only the Java String
     * escapes this method.
     */
    public PbOptional<String> displayName() {
        final PbOptional<PbJnaString> displayName = displayName(PbJnaReturnType.USE);
        try {
            if (!displayName.isPresent()) {
                return PbOptional.empty();
            } else {
                // toString copies the text into a Java String before the finally block releases
                // the native string, so the returned value stays valid.
                return PbOptional.of(displayName.get().toString());
            }
        } finally {
            References.cleanup(displayName);
        }
    }

    /**
     * Tests presence without fetching the string, so nothing needs releasing afterwards.
     */
    public boolean hasDisplayName() {
        return InJnaLibrary.inNwInterfaceStateHasDisplayName(ptrByRef.getValue());
    }

    public void setDisplayName(final PbJnaString displayName) {
        // The argument is only passed by pointer; this method does not clean it up, so the caller
        // keeps responsibility for releasing it.
        InJnaLibrary.inNwInterfaceStateSetDisplayName(ptrByRef, Internals.ptr(displayName));
    }

    /**
     * The temporary native string is released after the setter returns, whether or not the setter
     * throws.
     */
    public void setDisplayName(final String displayName) {
        final PbJnaString pbs = PbJnaString.createFrom(displayName);
        try {
            setDisplayName(pbs);
        } finally {
            References.cleanup(pbs);
        }
    }

    /**
     * An empty optional deletes the field instead of storing an empty value, so hasDisplayName
     * reports false afterwards.
     */
    public void setDisplayName(final PbOptional<String> displayName) {
        // A null optional is rejected here, before isPresent could be called on it.
        PbArguments.checkNotNull(displayName, "displayName");
        if (displayName.isPresent()) {
            setDisplayName(displayName.get());
        } else {
            delDisplayName();
        }
    }

    public void delDisplayName() {
        InJnaLibrary.inNwInterfaceStateDelDisplayName(ptrByRef);
    }

    public PbOptional<InNwInterfaceStatus> status() {
        final long status = InJnaLibrary.inNwInterfaceStateStatus(ptrByRef.getValue());
        // The native side reports an absent status as -1, so that value maps to an empty optional
        // instead of being looked up among the enum constants.
        if (status == IN_NW_INTERFACE_STATUS_INVALID) {
            return PbOptional.empty();
        } else {
            // Any value other than -1 is looked up by fromJna against the full list of
            // InNwInterfaceStatus constants.
            return PbOptional.of(PbJnaEnumUtils.fromJna(status, InNwInterfaceStatus.values()));
        }
    }

    public boolean hasStatus() {
        return InJnaLibrary.inNwInterfaceStateHasStatus(ptrByRef.getValue());
    }

    public void setStatus(final InNwInterfaceStatus status) {
        // Encoded with toJna, the counterpart of the fromJna call used by status().
        InJnaLibrary.inNwInterfaceStateSetStatus(ptrByRef, PbJnaEnumUtils.toJna(status));
    }

    /**
     * An empty optional deletes the status, so a later status() call returns empty.
     */
    public void setStatus(final PbOptional<InNwInterfaceStatus> status) {
        PbArguments.checkNotNull(status, "status");
        if (status.isPresent()) {
            setStatus(status.get());
        } else {
            delStatus();
        }
    }

    public void delStatus() {
        InJnaLibrary.inNwInterfaceStateDelStatus(ptrByRef);
    }

    public PbFlagSet<InNwInterfaceFlag> flags() {
        // The native flag word is decoded against every InNwInterfaceFlag constant; the class
        // token lets the helper build a set for that enum type.
        return PbJnaFlagSetUtils.fromFlagSetJna(InJnaLibrary.inNwInterfaceStateFlags(ptrByRef.getValue()), InNwInterfaceFlag.values(), InNwInterfaceFlag.class);
    }

    public void setFlags(final PbFlagSet<InNwInterfaceFlag> flags) {
        // Flags have no delete or optional setter in this class, so writing a set always replaces
        // the stored flags, and an empty set is how they are cleared.
        InJnaLibrary.inNwInterfaceStateSetFlags(ptrByRef, PbJnaFlagSetUtils.toFlagSetJna(flags));
    }

    public PbJnaVector<JnaInNwAddress> layer2AddressesVector() {
        // Returns native wrappers built by WRAP_FUNCTION instead of copies; prefer
        // layer2Addresses() when only plain Java values are needed.
        return PbJnaVector.wrap(InJnaLibrary.inNwInterfaceStateLayer2AddressesVector(ptrByRef.getValue()), JnaInNwAddress.WRAP_FUNCTION);
    }

    public int layer2AddressesLength() {
        final long length = InJnaLibrary.inNwInterfaceStateLayer2AddressesLength(ptrByRef.getValue());
        // The native length is a long and is checked before the narrowing cast, so a bad value
        // cannot silently wrap into a wrong int.
        PbIntegers.assertOk(length, "length");
        return (int) length;
    }

    public JnaInNwAddress layer2AddressAt(final int idx) {
        // The index is not checked on the Java side; valid indexes run from 0 to
        // layer2AddressesLength() - 1, as the copy loop uses them.
        return JnaInNwAddress.wrap(InJnaLibrary.inNwInterfaceStateLayer2AddressAt(ptrByRef.getValue(), idx));
    }

    /**
     * Copies every layer 2 address into an immutable list. Each wrapped element is released in the
     * finally block, so one failing conversion does not leak the others' references. Zero length
     * gives an empty list.
     */
    public InNwAddressList layer2Addresses() {
        // The length is read once and also sizes the builder, so for example 3 addresses give a
        // builder of capacity 3 and reads at indexes 0, 1 and 2.
        final int length = layer2AddressesLength();
        final InNwAddressList.Builder layer2Addresses = InNwAddressList.Builder.newInstance(length);
        for (int i = 0; i < length; ++i) {
            final JnaInNwAddress layer2Address = layer2AddressAt(i);
            try {
                // toAddress converts the element into a Java value before the wrapper is released,
                // so the list holds nothing native.
                layer2Addresses.add(layer2Address.toAddress());
            } finally {
                References.cleanup(layer2Address);
            }
        }
        return layer2Addresses.build();
    }

    public boolean layer2HasAddress(final JnaInNwAddress nwa) {
        // The native side checks membership; nwa is only passed by pointer and is not released
        // here.
        return InJnaLibrary.inNwInterfaceStateLayer2HasAddress(ptrByRef.getValue(), Internals.ptr(nwa));
    }

    public void layer2SetAddress(final JnaInNwAddress nwa) {
        // Adds nwa to the layer 2 addresses through the reference; nwa is still the caller's to
        // release.
        InJnaLibrary.inNwInterfaceStateLayer2SetAddress(ptrByRef, Internals.ptr(nwa));
    }

    public void layer2DelAddress(final JnaInNwAddress nwa) {
        // Removes nwa from the layer 2 addresses through the reference.
        InJnaLibrary.inNwInterfaceStateLayer2DelAddress(ptrByRef, Internals.ptr(nwa));
    }

    public PbOptional<PbLongUnsigned> layer2Mtu() {
        final long layer2Mtu = InJnaLibrary.inNwInterfaceStateLayer2Mtu(ptrByRef.getValue());
        // the native side reports an absent value as -1
        if (layer2Mtu == -1) {
            return PbOptional.empty();
        } else {
            // Any other value is wrapped as unsigned by PbLongUnsigned.valueOf.
            return PbOptional.of(PbLongUnsigned.valueOf(layer2Mtu));
        }
    }

    public boolean layer2HasMtu() {
        return InJnaLibrary.inNwInterfaceStateLayer2HasMtu(ptrByRef.getValue());
    }

    public void layer2SetMtu(final PbLongUnsigned layer2Mtu) {
        // Stored as the raw long from longValue(), which layer2Mtu() turns back into a
        // PbLongUnsigned with valueOf.
        InJnaLibrary.inNwInterfaceStateLayer2SetMtu(ptrByRef, layer2Mtu.longValue());
    }

    /**
     * An empty optional deletes the MTU rather than storing -1.
     */
    public void layer2SetMtu(final PbOptional<PbLongUnsigned> layer2Mtu) {
        PbArguments.checkNotNull(layer2Mtu, "layer2Mtu");
        if (layer2Mtu.isPresent()) {
            layer2SetMtu(layer2Mtu.get());
        } else {
            layer2DelMtu();
        }
    }

    public void layer2DelMtu() {
        InJnaLibrary.inNwInterfaceStateLayer2DelMtu(ptrByRef);
    }

    public PbOptional<PbLongUnsigned> layer2SpeedReceive() {
        final long layer2SpeedReceive = InJnaLibrary.inNwInterfaceStateLayer2SpeedReceive(ptrByRef.getValue());
        // As with the MTU, -1 from the native side means absent and must be tested before the
        // unsigned conversion.
        if (layer2SpeedReceive == -1) {
            return PbOptional.empty();
        } else {
            return PbOptional.of(PbLongUnsigned.valueOf(layer2SpeedReceive));
        }
    }

    public boolean layer2HasSpeedReceive() {
        // Tests presence directly instead of fetching the value and comparing it with -1.
        return InJnaLibrary.inNwInterfaceStateLayer2HasSpeedReceive(ptrByRef.getValue());
    }

    public void layer2SetSpeedReceive(final PbLongUnsigned bitsPerSecond) {
        // Passes the value to the native side as a raw long, the same way layer2SetMtu does.
        InJnaLibrary.inNwInterfaceStateLayer2SetSpeedReceive(ptrByRef, bitsPerSecond.longValue());
    }

    public void layer2SetSpeedReceive(final PbOptional<PbLongUnsigned> bitsPerSecond) {
        // As with the other optional setters, an empty value deletes the receive speed instead of
        // storing anything.
        PbArguments.checkNotNull(bitsPerSecond, "bitsPerSecond");
        if (bitsPerSecond.isPresent()) {
            layer2SetSpeedReceive(bitsPerSecond.get());
        } else {
            layer2DelSpeedReceive();
        }
    }

    public void layer2DelSpeedReceive() {
        InJnaLibrary.inNwInterfaceStateLayer2DelSpeedReceive(ptrByRef);
    }

    public PbOptional<PbLongUnsigned> layer2SpeedTransmit() {
        final long layer2SpeedTransmit = InJnaLibrary.inNwInterfaceStateLayer2SpeedTransmit(ptrByRef.getValue());
        // -1 means absent here too; any other value, including ones above Long.MAX_VALUE, passes
        // through as unsigned.
        if (layer2SpeedTransmit == -1) {
            return PbOptional.empty();
        } else {
            return PbOptional.of(PbLongUnsigned.valueOf(layer2SpeedTransmit));
        }
    }

    public boolean layer2HasSpeedTransmit() {
        // A presence test that does not depend on the -1 sentinel used by layer2SpeedTransmit().
        return InJnaLibrary.inNwInterfaceStateLayer2HasSpeedTransmit(ptrByRef.getValue());
    }

    public void layer2SetSpeedTransmit(final PbLongUnsigned bitsPerSecond) {
        // Uses the same raw-long handoff as the receive speed setter.
        InJnaLibrary.inNwInterfaceStateLayer2SetSpeedTransmit(ptrByRef, bitsPerSecond.longValue());
    }

    public void layer2SetSpeedTransmit(final PbOptional<PbLongUnsigned> bitsPerSecond) {
        // An empty optional deletes the transmit speed, so layer2SpeedTransmit() then returns
        // empty.
        PbArguments.checkNotNull(bitsPerSecond, "bitsPerSecond");
        if (bitsPerSecond.isPresent()) {
            layer2SetSpeedTransmit(bitsPerSecond.get());
        } else {
            layer2DelSpeedTransmit();
        }
    }

    public void layer2DelSpeedTransmit() {
        InJnaLibrary.inNwInterfaceStateLayer2DelSpeedTransmit(ptrByRef);
    }

    public PbJnaVector<JnaInAddress> layer3UnicastAddressesVector() {
        // Exposes the native vector of unicast addresses, with each element wrapped through
        // JnaInAddress.WRAP_FUNCTION.
        return PbJnaVector.wrap(InJnaLibrary.inNwInterfaceStateLayer3UnicastAddressesVector(ptrByRef.getValue()), JnaInAddress.WRAP_FUNCTION);
    }

    public int layer3UnicastAddressesLength() {
        final long length = InJnaLibrary.inNwInterfaceStateLayer3UnicastAddressesLength(ptrByRef.getValue());
        // Uses the same long-to-int guard as the layer 2 address count, applied before the cast.
        PbIntegers.assertOk(length, "length");
        return (int) length;
    }

    public JnaInAddress layer3UnicastAddressAt(final int idx) {
        // Valid indexes run from 0 to layer3UnicastAddressesLength() - 1; the Java side does not
        // check the range.
        return JnaInAddress.wrap(InJnaLibrary.inNwInterfaceStateLayer3UnicastAddressAt(ptrByRef.getValue(), idx));
    }

    /**
     * Same copy pattern as layer2Addresses: every element is released even when toAddress throws.
     */
    public InAddressList layer3UnicastAddresses() {
        // The length is fetched once and sizes the builder; a length of zero skips the loop and
        // builds an empty list.
        final int length = layer3UnicastAddressesLength();
        final InAddressList.Builder layer3UnicastAddresses = InAddressList.Builder.newInstance(length);
        for (int i = 0; i < length; ++i) {
            final JnaInAddress layer3UnicastAddress = layer3UnicastAddressAt(i);
            try {
                layer3UnicastAddresses.add(layer3UnicastAddress.toAddress());
            } finally {
                References.cleanup(layer3UnicastAddress);
            }
        }
        return layer3UnicastAddresses.build();
    }

    public boolean layer3HasUnicastAddress(final JnaInAddress ina) {
        // Checks membership on the native side; ina is only borrowed by pointer.
        return InJnaLibrary.inNwInterfaceStateLayer3HasUnicastAddress(ptrByRef.getValue(), Internals.ptr(ina));
    }

    public void layer3SetUnicastAddress(final JnaInAddress ina) {
        // Adds ina to the unicast addresses; the caller still owns ina.
        InJnaLibrary.inNwInterfaceStateLayer3SetUnicastAddress(ptrByRef, Internals.ptr(ina));
    }

    public void layer3DelUnicastAddress(final JnaInAddress ina) {
        // Removes ina from the unicast addresses through the reference.
        InJnaLibrary.inNwInterfaceStateLayer3DelUnicastAddress(ptrByRef, Internals.ptr(ina));
    }

    public PbJnaVector<JnaInNetwork> layer3NetworksVector() {
        // Exposes the native network vector, with each element wrapped through
        // JnaInNetwork.WRAP_FUNCTION.
        return PbJnaVector.wrap(InJnaLibrary.inNwInterfaceStateLayer3NetworksVector(ptrByRef.getValue()), JnaInNetwork.WRAP_FUNCTION);
    }

    public int layer3NetworksLength() {
        final long length = InJnaLibrary.inNwInterfaceStateLayer3NetworksLength(ptrByRef.getValue());
        // The native length is checked before it is narrowed to int, in the same way as the two
        // address counts.
        PbIntegers.assertOk(length, "length");
        return (int) length;
    }

    public JnaInNetwork layer3NetworkAt(final int idx) {
        // Valid indexes run from 0 to layer3NetworksLength() - 1, matching the copy loop in
        // layer3Networks.
        return JnaInNetwork.wrap(InJnaLibrary.inNwInterfaceStateLayer3NetworkAt(ptrByRef.getValue(), idx));
    }

    /**
     * Same copy pattern for networks: every element is released even when toNetwork throws.
     */
    public InNetworkList layer3Networks() {
        // With a length of 2, the loop reads networks 0 and 1, converts each with toNetwork, and
        // releases each wrapper before reading the next.
        final int length = layer3NetworksLength();
        final InNetworkList.Builder layer3Networks = InNetworkList.Builder.newInstance(length);
        for (int i = 0; i < length; ++i) {
            final JnaInNetwork layer3Network = layer3NetworkAt(i);
            try {
                layer3Networks.add(layer3Network.toNetwork());
            } finally {
                References.cleanup(layer3Network);
            }
        }
        return layer3Networks.build();
    }

    public boolean layer3HasNetwork(final JnaInNetwork ina) {
        // Checks membership on the native side; the network argument is only passed by pointer.
        return InJnaLibrary.inNwInterfaceStateLayer3HasNetwork(ptrByRef.getValue(), Internals.ptr(ina));
    }

    public void layer3SetNetwork(final JnaInNetwork ina) {
        // Adds the network through the reference; the argument remains the caller's to release.
        InJnaLibrary.inNwInterfaceStateLayer3SetNetwork(ptrByRef, Internals.ptr(ina));
    }

    public void layer3DelNetwork(final JnaInNetwork ina) {
        // Removes the network through the reference.
        InJnaLibrary.inNwInterfaceStateLayer3DelNetwork(ptrByRef, Internals.ptr(ina));
    }

    /**
     * Takes a full Java snapshot of every field. Each getter releases its own native temporaries,
     * so the result holds no native references.
     */
    public InNwInterfaceState toInterfaceState() {
        // Each field is read by its own native call, one after another in this order, so all ten
        // getters run before build assembles the immutable result.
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
     * Lets the base class build instances of this type from a pointer reference.
     */
    @Override
    protected InNwJnaInterfaceState wrapImpl(PointerByReference ptrByRef) {
        return new InNwJnaInterfaceState(ptrByRef);
    }

}
