/*
 * Wraps a native UDP options object through JNA calls and converts it to and from the plain
 * `InUdpOptions` value type. Reads pass the current native pointer (`ptrByRef.getValue()`), while
 * setters and the delete call pass `ptrByRef` itself. The port range is the only option handled
 * here. Reading it yields an empty optional when the native lookup returns null, and writing an
 * empty optional deletes it. Temporary port range wrappers made for conversions are handed to
 * `References.cleanup` in `finally` blocks, so cleanup runs even when a call throws.
 */
package de.galberex.in.udp.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.in.jna.InJnaLibrary;
import de.galberex.xzwo.in.udp.InUdpOptions;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.base.refcount.References;

public final class InUdpJnaOptions extends PbJnaObject<InUdpJnaOptions> {
    public static InUdpJnaOptions create() {
        return wrap(InJnaLibrary.inUdpOptionsCreate());
    }

    public static InUdpJnaOptions createFrom(InUdpJnaOptions source) {
        PbArguments.checkNotNull(source, "source");
        return wrap(InJnaLibrary.inUdpOptionsCreateFrom(source._ptr()));
    }

    /**
     * Starts from a freshly created native object and copies only the port range from the
     * value-type source.
     */
    public static InUdpJnaOptions createFrom(InUdpOptions source) {
        InUdpJnaOptions result = create();
        result.setPortRange(source.getPortRange());
        return result;
    }

    public static InUdpJnaOptions wrap(Pointer ptr) {
        return new InUdpJnaOptions(ptr);
    }

    private InUdpJnaOptions(Pointer ptr) {
        super(ptr);
    }

    private InUdpJnaOptions(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public boolean hasPortRange() {
        return InJnaLibrary.inUdpOptionsHasPortRange(ptrByRef.getValue());
    }

    public PbOptional<InUdpJnaPortRange> portRange(PbJnaReturnType type) {
        Pointer portRangePtr = InJnaLibrary.inUdpOptionsPortRange(ptrByRef.getValue());
        if (portRangePtr == null) {
            return PbOptional.empty();
        }
        return PbOptional.of(InUdpJnaPortRange.wrap(portRangePtr));
    }

    /**
     * Fetches the native range, converts it to an `InUdpPortRange` value, then cleans up the
     * wrapper. An absent range comes back as an empty optional.
     */
    public PbOptional<InUdpPortRange> portRange() {
        PbOptional<InUdpJnaPortRange> portRangeJna = portRange(PbJnaReturnType.USE);
        try {
            if (!portRangeJna.isPresent()) {
                return PbOptional.empty();
            }
            return PbOptional.of(portRangeJna.get().toUdpPortRange());
        } finally {
            References.cleanup(portRangeJna);
        }
    }

    public void setPortRange(InUdpJnaPortRange portRange) {
        PbArguments.checkNotNull(portRange, "portRange");
        InJnaLibrary.inUdpOptionsSetPortRange(ptrByRef, portRange._ptr());
    }

    /**
     * Builds a temporary native range from the value so the wrapper overload can store it. The
     * temporary is cleaned up whether or not the set succeeds.
     */
    public void setPortRange(InUdpPortRange portRange) {
        InUdpJnaPortRange portRangeJna = InUdpJnaPortRange.createFrom(portRange);
        try {
            setPortRange(portRangeJna);
        } finally {
            References.cleanup(portRangeJna);
        }
    }

    /**
     * An empty optional deletes any stored range, so passing the result of `portRange()` back in
     * round-trips both the present and the absent case.
     */
    public void setPortRange(PbOptional<InUdpPortRange> portRange) {
        PbArguments.checkNotNull(portRange, "portRange");
        if (portRange.isPresent()) {
            setPortRange(portRange.get());
        } else {
            delPortRange();
        }
    }

    public void delPortRange() {
        InJnaLibrary.inUdpOptionsDelPortRange(ptrByRef);
    }

    /**
     * Snapshots the native state into an `InUdpOptions` built from the current port range.
     */
    public InUdpOptions toUdpOptions() {
        InUdpOptions.Builder builder = InUdpOptions.Builder.newInstance();
        builder.setPortRange(portRange());
        return builder.build();
    }

    /**
     * Lets the `PbJnaObject` base build a wrapper of this concrete type from a pointer reference.
     */
    @Override
    protected InUdpJnaOptions wrapImpl(PointerByReference ptrByRef) {
        return new InUdpJnaOptions(ptrByRef);
    }
}
