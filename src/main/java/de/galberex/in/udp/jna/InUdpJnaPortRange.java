/*
 * Wraps a native UDP port range, a first port plus a count of ports, and converts it to and from
 * the `InUdpPortRange` value type. Creation checks its arguments before calling into the native
 * library. Reads take the native long result, check it with `PbIntegers.assertOk`, then narrow it
 * to int.
 */
package de.galberex.in.udp.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.in.jna.InJnaLibrary;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.in.udp.UdpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.jna.PbJnaObject;

public final class InUdpJnaPortRange extends PbJnaObject<InUdpJnaPortRange> {
    public static InUdpJnaPortRange create(UdpPort firstPort, int count) {
        PbArguments.checkNotNull(firstPort, "firstPort");
        // `count` must lie in 0..65535. For example, 0 and 65535 pass, while 70000 fails the upper
        // check before any native call.
        PbArguments.checkGreaterOrEqual(count, "count", 0, "0");
        PbArguments.checkLessOrEqual(count, "count", 0xffff, "65535");
        return wrap(InJnaLibrary.inUdpPortRangeCreate(firstPort.intValue(), count));
    }

    public static InUdpJnaPortRange createFrom(InUdpJnaPortRange source) {
        PbArguments.checkNotNull(source, "source");
        return wrap(InJnaLibrary.inUdpPortRangeCreateFrom(source._ptr()));
    }

    /**
     * Goes through `create`, so the value's count gets the same range checks.
     */
    public static InUdpJnaPortRange createFrom(InUdpPortRange source) {
        return create(source.getFirstPort(), source.getCount());
    }

    public static InUdpJnaPortRange wrap(Pointer ptr) {
        return new InUdpJnaPortRange(ptr);
    }

    private InUdpJnaPortRange(Pointer ptr) {
        super(ptr);
    }

    private InUdpJnaPortRange(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public UdpPort firstPort() {
        long firstPortLong = InJnaLibrary.inUdpPortRangeFirstPort(ptrByRef.getValue());
        PbIntegers.assertOk(firstPortLong, "firstPortLong");
        // The narrowing cast follows the `assertOk` check on the native long.
        return UdpPort.newInstance((int) firstPortLong);
    }

    public void setFirstPort(UdpPort firstPort) {
        PbArguments.checkNotNull(firstPort, "firstPort");
        InJnaLibrary.inUdpPortRangeSetFirstPort(ptrByRef, firstPort.intValue());
    }

    /**
     * Wraps the raw int in a `UdpPort` first, so it goes through `UdpPort.newInstance` and the
     * null check of the typed overload.
     */
    public void setFirstPort(int firstPort) {
        setFirstPort(UdpPort.newInstance(firstPort));
    }

    public int count() {
        long countLong = InJnaLibrary.inUdpPortRangeCount(ptrByRef.getValue());
        PbIntegers.assertOk(countLong, "countLong");
        return (int) countLong;
    }

    public void setCount(int count) {
        InJnaLibrary.inUdpPortRangeSetCount(ptrByRef, count);
    }

    /**
     * Calls `firstPort()` and `count()` in turn, each one a separate native read.
     */
    public InUdpPortRange toUdpPortRange() {
        return InUdpPortRange.newInstance(firstPort(), count());
    }

    @Override
    protected InUdpJnaPortRange wrapImpl(PointerByReference ptrByRef) {
        return new InUdpJnaPortRange(ptrByRef);
    }
}
