/*
 * Wraps a native DNS options object through JNA and exposes six settings, each either explicitly
 * set or left at its default. Every setting follows one pattern: a getter that asks the native
 * side whether the value is default before reading it, a default query, setters for a raw value, a
 * PbLongUnsigned or a PbDefaultable, and a reset-to-default setter. createFrom(InDnsOptions) and
 * toDnsOptions convert between this native-backed form and the plain InDnsOptions value. Getters
 * pass the current pointer value, while setters hand the native call the PointerByReference
 * itself.
 */
package de.galberex.in.dns.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo.in.dns.InDnsOptions;
import de.galberex.in.jna.InJnaLibrary;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.jna.PbJnaObject;

/**
 * Parameterised with its own type so the base class's wrapImpl hook yields InDnsJnaOptions
 * instances.
 */
public final class InDnsJnaOptions extends PbJnaObject<InDnsJnaOptions> {
    public static InDnsJnaOptions create() {
        return InDnsJnaOptions.wrap(InJnaLibrary.inDnsOptionsCreate());
    }
    
    /**
     * Duplicates the options on the native side; a null source is rejected by checkNotNull before
     * any native call is made.
     */
    public static InDnsJnaOptions createFrom(InDnsJnaOptions source) {
        PbArguments.checkNotNull(source, "source");
        return InDnsJnaOptions.wrap(
                InJnaLibrary.inDnsOptionsCreateFrom(source._ptr()));
    }

    /**
     * Builds a fresh native object and copies the six settings one at a time; there is no
     * checkNotNull here, so a null source fails with a NullPointerException at the first getter
     * call.
     */
    public static InDnsJnaOptions createFrom(InDnsOptions source) {
        InDnsJnaOptions result = InDnsJnaOptions.create();
        result.setMaxBlockDuration(source.getMaxBlockDuration());
        result.setDisableQueryAddresses(source.getDisableQueryAddresses());
        result.setDisableQueryDomainNames(source.getDisableQueryDomainNames());
        result.setDisableQuerySrv(source.getDisableQuerySrv());
        result.setCacheTimeout(source.getCacheTimeout());
        result.setNegativeCacheTimeout(source.getNegativeCacheTimeout());
        return result;
    }

    /**
     * Only wraps an existing native pointer and allocates nothing native; the pointer is not
     * checked for null.
     */
    public static InDnsJnaOptions wrap(Pointer ptr) {
        return new InDnsJnaOptions(ptr);
    }

    private InDnsJnaOptions(Pointer ptr) {
        super(ptr);
    }

    /**
     * Used by wrapImpl so the base class can build instances from a reference rather than a bare
     * pointer.
     */
    private InDnsJnaOptions(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    /**
     * Makes two native calls: the default flag is read first, and the value is read only when that
     * flag is false, so a default setting returns PbDefaultable.getDefault() without touching the
     * stored number.
     */
    public PbDefaultable<PbLongUnsigned> maxBlockDuration() {
        if (!maxBlockDurationDefault()) {
            long maxBlockDurationLong =
                    InJnaLibrary.inDnsOptionsMaxBlockDuration(ptrByRef.getValue());
            return PbDefaultable.of(
                    PbLongUnsigned.valueOf(maxBlockDurationLong));
        } else {
            return PbDefaultable.getDefault();
        }
    }
    
    public boolean maxBlockDurationDefault () {
        return InJnaLibrary.inDnsOptionsMaxBlockDurationDefault(
                ptrByRef.getValue());
    }
    
    /**
     * Null is rejected before reaching native code; the native side receives the raw longValue()
     * of the unsigned wrapper.
     */
    public void setMaxBlockDuration(PbLongUnsigned maxBlockDuration) {
        PbArguments.checkNotNull(maxBlockDuration, "maxBlockDuration");
        InJnaLibrary.inDnsOptionsSetMaxBlockDuration(
                ptrByRef,
                maxBlockDuration.longValue());
    }
    
    /**
     * Convenience overload that converts the int through PbLongUnsigned.valueOf and then reuses
     * the null-checked setter.
     */
    public void setMaxBlockDuration(int maxBlockDuration) {
        setMaxBlockDuration(PbLongUnsigned.valueOf(maxBlockDuration));
    }
    
    /**
     * Routes on the defaultable's state: PbDefaultable.getDefault() ends in
     * setMaxBlockDurationDefault, while PbDefaultable.of(v) ends in setMaxBlockDuration(v), so a
     * default can be restored through the same call used for explicit values.
     */
    public void setMaxBlockDuration(PbDefaultable<PbLongUnsigned> maxBlockDuration) {
        PbArguments.checkNotNull(maxBlockDuration, "maxBlockDuration");
        if (!maxBlockDuration.isDefault()) {
            setMaxBlockDuration(maxBlockDuration.get());
        } else {
            setMaxBlockDurationDefault();
        }
    }

    public void setMaxBlockDurationDefault() {
        InJnaLibrary.inDnsOptionsSetMaxBlockDurationDefault(ptrByRef);
    }
    
    /**
     * Same two-step read as maxBlockDuration, but the native boolean is boxed into
     * PbDefaultable<Boolean>.
     */
    public PbDefaultable<Boolean> disableQueryAddresses() {
        if (!disableQueryAddressesDefault()) {
            boolean disableQueryAddresses =
                    InJnaLibrary.inDnsOptionsDisableQueryAddresses(ptrByRef.getValue());
            return PbDefaultable.of(disableQueryAddresses);
        }
        return PbDefaultable.getDefault();
    }
    
    public boolean disableQueryAddressesDefault() {
        return InJnaLibrary.inDnsOptionsDisableQueryAddressesDefault(ptrByRef.getValue());
    }
    
    /**
     * No null check is needed because the parameter is a primitive boolean.
     */
    public void setDisableQueryAddresses(boolean disableQueryAddresses) {
        InJnaLibrary.inDnsOptionsSetDisableQueryAddresses(ptrByRef, disableQueryAddresses);
    }
    
    /**
     * A default defaultable resets the flag; otherwise get() is unboxed into the primitive
     * overload.
     */
    public void setDisableQueryAddresses(PbDefaultable<Boolean> disableQueryAddresses) {
        PbArguments.checkNotNull(disableQueryAddresses, "disableQueryAddresses");
        if (!disableQueryAddresses.isDefault()) {
            setDisableQueryAddresses(disableQueryAddresses.get());
        } else {
            setDisableQueryAddressesDefault();
        }
    }

    public void setDisableQueryAddressesDefault() {
        InJnaLibrary.inDnsOptionsSetDisableQueryAddressesDefault(ptrByRef);
    }

    /**
     * Reads the domain-name query flag only after confirming it is not at its default.
     */
    public PbDefaultable<Boolean> disableQueryDomainNames() {
        if (!disableQueryDomainNamesDefault()) {
            boolean disableQueryDomainNames =
                    InJnaLibrary.inDnsOptionsDisableQueryDomainNames(ptrByRef.getValue());
            return PbDefaultable.of(disableQueryDomainNames);
        }
        return PbDefaultable.getDefault();
    }
    
    public boolean disableQueryDomainNamesDefault() {
        return InJnaLibrary.inDnsOptionsDisableQueryDomainNamesDefault(ptrByRef.getValue());
    }
    
    public void setDisableQueryDomainNames(boolean disableQueryDomainNames) {
        InJnaLibrary.inDnsOptionsSetDisableQueryDomainNames(ptrByRef, disableQueryDomainNames);
    }
    
    /**
     * Chooses between the explicit boolean setter and the reset, following the same rule as the
     * other defaultable setters.
     */
    public void setDisableQueryDomainNames(PbDefaultable<Boolean> disableQueryDomainNames) {
        PbArguments.checkNotNull(disableQueryDomainNames, "disableQueryDomainNames");
        if (!disableQueryDomainNames.isDefault()) {
            setDisableQueryDomainNames(disableQueryDomainNames.get());
        } else {
            setDisableQueryDomainNamesDefault();
        }
    }

    public void setDisableQueryDomainNamesDefault() {
        InJnaLibrary.inDnsOptionsSetDisableQueryDomainNamesDefault(ptrByRef);
    }

    /**
     * Reads the SRV query flag only after confirming it is not at its default.
     */
    public PbDefaultable<Boolean> disableQuerySrv() {
        if (!disableQuerySrvDefault()) {
            boolean disableQuerySrv =
                    InJnaLibrary.inDnsOptionsDisableQuerySrv(ptrByRef.getValue());
            return PbDefaultable.of(disableQuerySrv);
        }
        return PbDefaultable.getDefault();
    }
    
    public boolean disableQuerySrvDefault() {
        return InJnaLibrary.inDnsOptionsDisableQuerySrvDefault(ptrByRef.getValue());
    }
    
    public void setDisableQuerySrv(boolean disableQuerySrv) {
        InJnaLibrary.inDnsOptionsSetDisableQuerySrv(ptrByRef, disableQuerySrv);
    }
    
    /**
     * An explicit value is unboxed into the primitive setter; a default one calls
     * setDisableQuerySrvDefault.
     */
    public void setDisableQuerySrv(PbDefaultable<Boolean> disableQuerySrv) {
        PbArguments.checkNotNull(disableQuerySrv, "disableQuerySrv");
        if (!disableQuerySrv.isDefault()) {
            setDisableQuerySrv(disableQuerySrv.get());
        } else {
            setDisableQuerySrvDefault();
        }
    }

    public void setDisableQuerySrvDefault() {
        InJnaLibrary.inDnsOptionsSetDisableQuerySrvDefault(ptrByRef);
    }

    /**
     * Two native calls as with maxBlockDuration: default flag first, and the raw long is wrapped
     * as PbLongUnsigned only when a value is set.
     */
    public PbDefaultable<PbLongUnsigned> cacheTimeout() {
        if (!cacheTimeoutDefault()) {
            long cacheTimeoutLong = InJnaLibrary.inDnsOptionsCacheTimeout(ptrByRef.getValue());
            return PbDefaultable.of(
                    PbLongUnsigned.valueOf(cacheTimeoutLong));
        } else {
            return PbDefaultable.getDefault();
        }
    }
    
    public boolean cacheTimeoutDefault() {
        return InJnaLibrary.inDnsOptionsCacheTimeoutDefault(ptrByRef.getValue());
    }
    
    /**
     * Int convenience overload that converts through PbLongUnsigned.valueOf before the
     * null-checked setter.
     */
    public void setCacheTimeout(int cacheTimeout) {
        setCacheTimeout(PbLongUnsigned.valueOf(cacheTimeout));
    }
    
    public void setCacheTimeout(PbLongUnsigned cacheTimeout) {
        PbArguments.checkNotNull(cacheTimeout, "cacheTimeout");
        InJnaLibrary.inDnsOptionsSetCacheTimeout(
                ptrByRef,
                cacheTimeout.longValue());
    }
    
    /**
     * Dispatches on isDefault(): for example, PbDefaultable.of(PbLongUnsigned.valueOf(30)) stores
     * 30, while getDefault() resets the timeout.
     */
    public void setCacheTimeout(PbDefaultable<PbLongUnsigned> cacheTimeout) {
        PbArguments.checkNotNull(cacheTimeout, "cacheTimeout");
        if (!cacheTimeout.isDefault()) {
            setCacheTimeout(cacheTimeout.get());
        } else {
            setCacheTimeoutDefault();
        }
    }

    public void setCacheTimeoutDefault() {
        InJnaLibrary.inDnsOptionsSetCacheTimeoutDefault(ptrByRef);
    }

    /**
     * Same default-then-value read as cacheTimeout, applied to the separate negative-cache
     * timeout.
     */
    public PbDefaultable<PbLongUnsigned> negativeCacheTimeout() {
        if (!negativeCacheTimeoutDefault()) {
            long negativeCacheTimeoutLong =
                    InJnaLibrary.inDnsOptionsNegativeCacheTimeout(ptrByRef.getValue());
            return PbDefaultable.of(
                    PbLongUnsigned.valueOf(negativeCacheTimeoutLong));
        } else {
            return PbDefaultable.getDefault();
        }
    }
    
    public boolean negativeCacheTimeoutDefault() {
        return InJnaLibrary.inDnsOptionsNegativeCacheTimeoutDefault(ptrByRef.getValue());
    }
    
    /**
     * Null is rejected first; the native side receives longValue() of the wrapper.
     */
    public void setNegativeCacheTimeout(PbLongUnsigned negativeCacheTimeout) {
        PbArguments.checkNotNull(negativeCacheTimeout, "negativeCacheTimeout");
        InJnaLibrary.inDnsOptionsSetNegativeCacheTimeout(
                ptrByRef,
                negativeCacheTimeout.longValue());
    }
    
    public void setNegativeCacheTimeout(int negativeCacheTimeout) {
        setNegativeCacheTimeout(PbLongUnsigned.valueOf(negativeCacheTimeout));
    }

    /**
     * Either stores the wrapped value or resets to default, matching the other defaultable
     * setters.
     */
    public void setNegativeCacheTimeout(PbDefaultable<PbLongUnsigned> negativeCacheTimeout) {
        PbArguments.checkNotNull(negativeCacheTimeout, "negativeCacheTimeout");
        if (!negativeCacheTimeout.isDefault()) {
            setNegativeCacheTimeout(negativeCacheTimeout.get());
        } else {
            setNegativeCacheTimeoutDefault();
        }
    }

    public void setNegativeCacheTimeoutDefault() {
        InJnaLibrary.inDnsOptionsSetNegativeCacheTimeoutDefault(ptrByRef);
    }
    
    /**
     * Each getter returns a PbDefaultable, so settings at their default stay marked as default in
     * the built InDnsOptions rather than being turned into concrete values; this makes the method
     * the counterpart of createFrom(InDnsOptions).
     */
    public InDnsOptions toDnsOptions() {
        InDnsOptions.Builder builder = InDnsOptions.Builder.newInstance();
        builder.setMaxBlockDuration(maxBlockDuration())
               .setDisableQueryAddresses(disableQueryAddresses())
               .setDisableQueryDomainNames(disableQueryDomainNames())
               .setDisableQuerySrv(disableQuerySrv())
               .setCacheTimeout(cacheTimeout())
               .setNegativeCacheTimeout(negativeCacheTimeout());
        return builder.build();
    }
    
    /**
     * Base-class hook that creates a new wrapper around the given reference through the private
     * constructor.
     */
    @Override
    protected InDnsJnaOptions wrapImpl(PointerByReference ptrByRef) {
        return new InDnsJnaOptions(ptrByRef);
    }
}
