/*
 * Wraps a native TCP options object and converts it to and from the Java-side InTcpOptions value.
 * Apart from the port range, every option is defaultable: a query method reports whether it is
 * defaulted, the getter reads the native value only when it is not, and the setters either write a
 * concrete value or mark the option defaulted. Getters pass the pointer held in ptrByRef, while
 * setters pass the reference itself. createFrom(InTcpOptions) and toTcpOptions copy the same six
 * options in each direction, and the port range travels through a temporary InTcpJnaPortRange that
 * is released after use.
 */
package de.galberex.in.tcp.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.in.jna.InJnaLibrary;
import de.galberex.in.tcp.InTcpOptions;
import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.base.refcount.References;

/**
 * Wrapper over a native TCP options object; every accessor reads or writes the native state behind
 * ptrByRef.
 */
public final class InTcpJnaOptions extends PbJnaObject<InTcpJnaOptions> {

    public static InTcpJnaOptions create() {
        // Wraps whatever pointer the native create call returns, without inspecting it.
        return wrap(InJnaLibrary.inTcpOptionsCreate());
    }

    public static InTcpJnaOptions createFrom(InTcpJnaOptions source) {
        // The check comes first, so a null source fails the argument check rather than failing on
        // the source._ptr() call below.
        PbArguments.checkNotNull(source, "source");
        // The native call makes a separate native copy, so later changes to source do not affect
        // the result.
        return wrap(InJnaLibrary.inTcpOptionsCreateFrom(source._ptr()));
    }

    public static InTcpJnaOptions createFrom(InTcpOptions source) {
        // Null source is not checked here; a null source fails on the first getter call, after the
        // native object has been created.
        InTcpJnaOptions result = create();
        // The six options are copied one setter at a time, in this order. Which setter overload
        // runs for each option depends on the type that the matching source getter returns.
        result.setPortRange(source.getPortRange());
        result.setBlacklistEnabled(source.getBlacklistEnabled());
        result.setBlacklistTimeout(source.getBlacklistTimeout());
        result.setBlacklistGranularity(source.getBlacklistGranularity());
        result.setKeepAliveEnabled(source.getKeepAliveEnabled());
        result.setKeepAliveTime(source.getKeepAliveTime());
        return result;
    }

    public static InTcpJnaOptions wrap(Pointer ptr) {
        // No null check is made here, so the pointer reaches the PbJnaObject constructor exactly
        // as given.
        return new InTcpJnaOptions(ptr);
    }

    private InTcpJnaOptions(Pointer ptr) {
        super(ptr);
    }

    private InTcpJnaOptions(PointerByReference ptrByRef) {
        // This constructor is reached only through wrapImpl, which builds the wrapper from a
        // reference instead of a bare pointer.
        super(ptrByRef);
    }

    public boolean hasPortRange() {
        // This is a separate native query; portRange(type) decides presence only by whether the
        // pointer it gets back is null.
        return InJnaLibrary.inTcpOptionsHasPortRange(ptrByRef.getValue());
    }

    public PbOptional<InTcpJnaPortRange> portRange(PbJnaReturnType type) {
        // A null native pointer means no port range is set; it is mapped to empty rather than
        // wrapped.
        Pointer portRangePtr = InJnaLibrary.inTcpOptionsPortRange(ptrByRef.getValue());
        if (portRangePtr == null) {
            return PbOptional.empty();
        }
        // The returned wrapper holds the native range, and the caller releases it; portRange()
        // below does this with References.cleanup.
        return PbOptional.of(InTcpJnaPortRange.wrap(portRangePtr));
    }

    public PbOptional<InTcpPortRange> portRange() {
        // The Java value is built inside the try, while the wrapper is still alive, and the
        // wrapper is released only after that.
        PbOptional<InTcpJnaPortRange> portRangeJna = portRange(PbJnaReturnType.USE);
        try {
            if (!portRangeJna.isPresent()) {
                return PbOptional.empty();
            }
            return PbOptional.of(portRangeJna.get().toTcpPortRange());
        } finally {
            // Runs on both the present and empty path, so the wrapper's reference is released even
            // if the conversion throws.
            References.cleanup(portRangeJna);
        }
    }

    public void setPortRange(InTcpJnaPortRange portRange) {
        PbArguments.checkNotNull(portRange, "portRange");
        // The range's own pointer is handed to the native setter, so the wrapper passed in still
        // has to be released by whoever created it.
        InJnaLibrary.inTcpOptionsSetPortRange(ptrByRef, portRange._ptr());
    }

    public void setPortRange(InTcpPortRange portRange) {
        // A temporary native range is created only for this call and released in finally, whether
        // or not the set succeeds.
        InTcpJnaPortRange portRangeJna = InTcpJnaPortRange.createFrom(portRange);
        try {
            // This delegates to the overload above, which does the null check and the native set
            // on the temporary wrapper.
            setPortRange(portRangeJna);
        } finally {
            References.cleanup(portRangeJna);
        }
    }

    public void setPortRange(PbOptional<InTcpPortRange> portRange) {
        PbArguments.checkNotNull(portRange, "portRange");
        // An empty optional deletes any range already set instead of leaving it in place, so
        // setPortRange(PbOptional.empty()) after a range was set leaves the options with no range.
        if (portRange.isPresent()) {
            setPortRange(portRange.get());
        } else {
            delPortRange();
        }
    }

    public void delPortRange() {
        InJnaLibrary.inTcpOptionsDelPortRange(ptrByRef);
    }

    public PbDefaultable<Boolean> blacklistEnabled() {
        // The value is read only when it is not defaulted, so a defaulted option gives
        // getDefault() and never the native raw value.
        if (!blacklistEnabledDefault()) {
            boolean blacklistEnabled = InJnaLibrary.inTcpOptionsBlacklistEnabled(ptrByRef.getValue());
            // Only a concrete native value is wrapped with PbDefaultable.of, so
            // PbDefaultable.of(false) means an explicit false and not the default.
            return PbDefaultable.of(blacklistEnabled);
        }
        return PbDefaultable.getDefault();
    }

    public boolean blacklistEnabledDefault() {
        return InJnaLibrary.inTcpOptionsBlacklistEnabledDefault(ptrByRef.getValue());
    }

    public void setBlacklistEnabled(boolean blacklistEnabled) {
        InJnaLibrary.inTcpOptionsSetBlacklistEnabled(ptrByRef, blacklistEnabled);
    }

    public void setBlacklistEnabled(PbDefaultable<Boolean> blacklistEnabled) {
        PbArguments.checkNotNull(blacklistEnabled, "blacklistEnabled");
        // A defaulted argument becomes setBlacklistEnabledDefault, so the result of
        // blacklistEnabled() can be written back and a defaulted option stays defaulted.
        if (!blacklistEnabled.isDefault()) {
            setBlacklistEnabled(blacklistEnabled.get());
        } else {
            setBlacklistEnabledDefault();
        }
    }

    public void setBlacklistEnabledDefault() {
        InJnaLibrary.inTcpOptionsSetBlacklistEnabledDefault(ptrByRef);
    }

    public PbDefaultable<PbLongPositive> blacklistTimeout() {
        if (!blacklistTimeoutDefault()) {
            // The timeout is read as a long and goes through PbIntegers.assertOk before the cast;
            // for example, a native 30000 that assertOk accepts is cast to 30000 and wrapped as
            // PbLongPositive.
            long blacklistTimeoutLong = InJnaLibrary.inTcpOptionsBlacklistTimeout(ptrByRef.getValue());
            // The native value is checked and then cast to int, so values outside int range would
            // lose high bits.
            PbIntegers.assertOk(blacklistTimeoutLong, "blacklistTimeoutLong");
            return PbDefaultable.of(PbLongPositive.valueOf((int) blacklistTimeoutLong));
        }
        return PbDefaultable.getDefault();
    }

    public boolean blacklistTimeoutDefault() {
        return InJnaLibrary.inTcpOptionsBlacklistTimeoutDefault(ptrByRef.getValue());
    }

    public void setBlacklistTimeout(PbLongPositive blacklistTimeout) {
        PbArguments.checkNotNull(blacklistTimeout, "blacklistTimeout");
        // longValue() widens the positive value to the long that the native setter takes.
        InJnaLibrary.inTcpOptionsSetBlacklistTimeout(ptrByRef, blacklistTimeout.longValue());
    }

    public void setBlacklistTimeout(int blacklistTimeout) {
        // The int overload goes through PbLongPositive.valueOf, so any range check it makes runs
        // before the native call.
        setBlacklistTimeout(PbLongPositive.valueOf(blacklistTimeout));
    }

    public void setBlacklistTimeout(PbDefaultable<PbLongPositive> blacklistTimeout) {
        PbArguments.checkNotNull(blacklistTimeout, "blacklistTimeout");
        // A defaulted argument becomes setBlacklistTimeoutDefault rather than a value write, so
        // the native default is kept.
        if (!blacklistTimeout.isDefault()) {
            setBlacklistTimeout(blacklistTimeout.get());
        } else {
            setBlacklistTimeoutDefault();
        }
    }

    public void setBlacklistTimeoutDefault() {
        InJnaLibrary.inTcpOptionsSetBlacklistTimeoutDefault(ptrByRef);
    }

    public PbDefaultable<PbLongPositive> blacklistGranularity() {
        if (!blacklistGranularityDefault()) {
            // The granularity follows the same read path as the timeout: a default check first,
            // then the native long, then assertOk, then the cast.
            long blacklistGranularityLong = InJnaLibrary.inTcpOptionsBlacklistGranularity(ptrByRef.getValue());
            PbIntegers.assertOk(blacklistGranularityLong, "blacklistGranularityLong");
            // The same int cast as for the timeout applies to the granularity, limiting accepted
            // values to int range.
            return PbDefaultable.of(PbLongPositive.valueOf((int) blacklistGranularityLong));
        }
        return PbDefaultable.getDefault();
    }

    public boolean blacklistGranularityDefault() {
        return InJnaLibrary.inTcpOptionsBlacklistGranularityDefault(ptrByRef.getValue());
    }

    public void setBlacklistGranularity(PbLongPositive blacklistGranularity) {
        PbArguments.checkNotNull(blacklistGranularity, "blacklistGranularity");
        InJnaLibrary.inTcpOptionsSetBlacklistGranularity(ptrByRef, blacklistGranularity.longValue());
    }

    public void setBlacklistGranularity(int blacklistGranularity) {
        // As with the timeout, PbLongPositive.valueOf handles the int before it reaches the native
        // setter.
        setBlacklistGranularity(PbLongPositive.valueOf(blacklistGranularity));
    }

    public void setBlacklistGranularity(PbDefaultable<PbLongPositive> blacklistGranularity) {
        PbArguments.checkNotNull(blacklistGranularity, "blacklistGranularity");
        // The default branch calls setBlacklistGranularityDefault, which keeps the native default
        // in place of a written value.
        if (!blacklistGranularity.isDefault()) {
            setBlacklistGranularity(blacklistGranularity.get());
        } else {
            setBlacklistGranularityDefault();
        }
    }

    public void setBlacklistGranularityDefault() {
        InJnaLibrary.inTcpOptionsSetBlacklistGranularityDefault(ptrByRef);
    }

    public PbDefaultable<Boolean> keepAliveEnabled() {
        if (!keepAliveEnabledDefault()) {
            // The keep-alive flag is read natively only when it is not defaulted, just as the
            // blacklist flag is.
            boolean keepAliveEnabled = InJnaLibrary.inTcpOptionsKeepAliveEnabled(ptrByRef.getValue());
            return PbDefaultable.of(keepAliveEnabled);
        }
        return PbDefaultable.getDefault();
    }

    public boolean keepAliveEnabledDefault() {
        return InJnaLibrary.inTcpOptionsKeepAliveEnabledDefault(ptrByRef.getValue());
    }

    public void setKeepAliveEnabled(boolean keepAliveEnabled) {
        InJnaLibrary.inTcpOptionsSetKeepAliveEnabled(ptrByRef, keepAliveEnabled);
    }

    public void setKeepAliveEnabled(PbDefaultable<Boolean> keepAliveEnabled) {
        PbArguments.checkNotNull(keepAliveEnabled, "keepAliveEnabled");
        // The default branch calls setKeepAliveEnabledDefault, so a defaulted flag is not turned
        // into an explicit true or false.
        if (!keepAliveEnabled.isDefault()) {
            setKeepAliveEnabled(keepAliveEnabled.get());
        } else {
            setKeepAliveEnabledDefault();
        }
    }

    public void setKeepAliveEnabledDefault() {
        InJnaLibrary.inTcpOptionsSetKeepAliveEnabledDefault(ptrByRef);
    }

    public PbDefaultable<PbLongPositive> keepAliveTime() {
        if (!keepAliveTimeDefault()) {
            // The keep-alive time is read as a long and checked by assertOk before the int cast
            // below.
            long keepAliveTimeLong = InJnaLibrary.inTcpOptionsKeepAliveTime(ptrByRef.getValue());
            PbIntegers.assertOk(keepAliveTimeLong, "keepAliveTimeLong");
            // The same int cast applies to the keep-alive time.
            return PbDefaultable.of(PbLongPositive.valueOf((int) keepAliveTimeLong));
        }
        return PbDefaultable.getDefault();
    }

    public boolean keepAliveTimeDefault() {
        return InJnaLibrary.inTcpOptionsKeepAliveTimeDefault(ptrByRef.getValue());
    }

    public void setKeepAliveTime(PbLongPositive keepAliveTime) {
        PbArguments.checkNotNull(keepAliveTime, "keepAliveTime");
        // longValue() widens the positive value to the long parameter of the native setter.
        InJnaLibrary.inTcpOptionsSetKeepAliveTime(ptrByRef, keepAliveTime.longValue());
    }

    public void setKeepAliveTime(int keepAliveTime) {
        // PbLongPositive.valueOf applies its own handling to the int before the native call.
        setKeepAliveTime(PbLongPositive.valueOf(keepAliveTime));
    }

    public void setKeepAliveTime(PbDefaultable<PbLongPositive> keepAliveTime) {
        PbArguments.checkNotNull(keepAliveTime, "keepAliveTime");
        // A defaulted argument calls setKeepAliveTimeDefault, so the time returned by
        // keepAliveTime() can be written back unchanged.
        if (!keepAliveTime.isDefault()) {
            setKeepAliveTime(keepAliveTime.get());
        } else {
            setKeepAliveTimeDefault();
        }
    }

    public void setKeepAliveTimeDefault() {
        InJnaLibrary.inTcpOptionsSetKeepAliveTimeDefault(ptrByRef);
    }

    public InTcpOptions toTcpOptions() {
        InTcpOptions.Builder builder = InTcpOptions.Builder.newInstance();
        // Each getter returns default or empty when unset, so defaults stay defaults on the Java
        // side instead of becoming concrete values.
        builder.setPortRange(portRange())
                .setBlacklistEnabled(blacklistEnabled())
                .setBlacklistTimeout(blacklistTimeout())
                .setBlacklistGranularity(blacklistGranularity())
                .setKeepAliveEnabled(keepAliveEnabled())
                .setKeepAliveTime(keepAliveTime());
        // The builder gets the six options in the same order that createFrom(InTcpOptions) copies
        // them, so the two methods mirror each other.
        return builder.build();
    }

    @Override
    protected InTcpJnaOptions wrapImpl(PointerByReference ptrByRef) {
        // PbJnaObject calls this when it needs a new wrapper around a reference; the private
        // reference constructor is used only here.
        return new InTcpJnaOptions(ptrByRef);
    }
}
