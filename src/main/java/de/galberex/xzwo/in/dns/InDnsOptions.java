/*
 * Holds six DNS resolver settings, each either set or left at a default, in an immutable value
 * class built only through its nested Builder. Builder setters fill PbDefaultable fields, build
 * copies them into a new InDnsOptions, and newBuilder copies them back, so every change goes
 * through a builder and a new build. store turns the settings into a PbStore keyed by the Values
 * addresses, and Builder.restore reads them back. restoreUnknownOptions returns whatever else a
 * store holds. Equality, hashing and ordering compare the six PbDefaultable fields themselves, not
 * the values they fall back to.
 */
package de.galberex.xzwo.in.dns;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable DNS resolver options of an IP stack. Each setting is either explicitly set or left at
 * its default, so store(false) writes only what was set. Durations are in milliseconds.
 * <ul>
 * <li>{@link #getMaxBlockDuration()}: Longest time in milliseconds a query may block before it fails.</li>
 * <li>{@link #getDisableQueryAddresses()}: Whether no A/AAAA queries are made.</li>
 * <li>{@link #getDisableQueryDomainNames()}: Whether no PTR queries (address to domain name) are made.</li>
 * <li>{@link #getDisableQuerySrv()}: Whether no SRV queries are made.</li>
 * <li>{@link #getCacheTimeout()}: Longest time in milliseconds a positive answer is kept in the cache.</li>
 * <li>{@link #getNegativeCacheTimeout()}: Time in milliseconds a negative answer is kept in the cache.</li>
 * </ul>
 */
public final class InDnsOptions implements Comparable<InDnsOptions> {

    /**
     * Built from a fresh builder, so all six settings are default. It is initialized before the
     * three default constants below, which are still null at this point; the constructor reads
     * none of them and must keep it that way.
     */
    private static final InDnsOptions DEFAULT_INSTANCE = new InDnsOptions(Builder.newInstance());

    /**
     * These are the fallbacks that store uses when includeDefaults is true: 5000 ms block time,
     * 300000 ms (five minutes) for the positive cache and 60000 ms (one minute) for the negative
     * cache.
     */
    private static final PbLongUnsigned MAX_BLOCK_DURATION_DEFAULT = PbLongUnsigned.valueOf(5000L);
    private static final PbLongUnsigned CACHE_TIMEOUT_DEFAULT = PbLongUnsigned.valueOf(300000L);
    private static final PbLongUnsigned NEGATIVE_CACHE_TIMEOUT_DEFAULT = PbLongUnsigned.valueOf(60000L);

    public static InDnsOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static PbLongUnsigned getMaxBlockDurationDefault() {
        return MAX_BLOCK_DURATION_DEFAULT;
    }

    /**
     * The three disable flags default to false, which leaves address, domain name and SRV queries
     * enabled.
     */
    public static boolean getDisableQueryAddressesDefault() {
        return false;
    }

    public static boolean getDisableQueryDomainNamesDefault() {
        return false;
    }

    public static boolean getDisableQuerySrvDefault() {
        return false;
    }

    public static PbLongUnsigned getCacheTimeoutDefault() {
        return CACHE_TIMEOUT_DEFAULT;
    }

    public static PbLongUnsigned getNegativeCacheTimeoutDefault() {
        return NEGATIVE_CACHE_TIMEOUT_DEFAULT;
    }

    /**
     * Entries are read as far as possible; ones that cannot be read keep their defaults.
     */
    public static InDnsOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Returns the entries this class does not read, as a store; an empty store if there are none.
     */
    public static PbStore restoreUnknownOptions(PbStore store) {
        PbArguments.checkNotNull(store, "store");
        // Starts from a copy of the whole store and deletes each address listed in Values, so only
        // the leftover entries remain. Example: a store holding cacheTimeout and one other key x
        // comes back holding only x.
        PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        for (PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        return unknownOptionsBuilder.build();
    }

    private final PbDefaultable<PbLongUnsigned> maxBlockDuration;
    private final PbDefaultable<Boolean> disableQueryAddresses;
    private final PbDefaultable<Boolean> disableQueryDomainNames;
    private final PbDefaultable<Boolean> disableQuerySrv;
    private final PbDefaultable<PbLongUnsigned> cacheTimeout;
    private final PbDefaultable<PbLongUnsigned> negativeCacheTimeout;

    /**
     * Cached result of hashCode, where 0 means not yet computed. A computed hash of exactly 0 is
     * simply recomputed on each call, with the same result. Concurrent callers may each compute
     * and write it, but they all write the same number.
     */
    private int hash;

    /**
     * Copies the six field references from the builder. Later setter calls on that builder replace
     * the builder's references and so leave this instance untouched.
     */
    private InDnsOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.maxBlockDuration = builder.maxBlockDuration;
        this.disableQueryAddresses = builder.disableQueryAddresses;
        this.disableQueryDomainNames = builder.disableQueryDomainNames;
        this.disableQuerySrv = builder.disableQuerySrv;
        this.cacheTimeout = builder.cacheTimeout;
        this.negativeCacheTimeout = builder.negativeCacheTimeout;
    }

    public PbDefaultable<PbLongUnsigned> getMaxBlockDuration() {
        return maxBlockDuration;
    }

    public PbDefaultable<Boolean> getDisableQueryAddresses() {
        return disableQueryAddresses;
    }

    public PbDefaultable<Boolean> getDisableQueryDomainNames() {
        return disableQueryDomainNames;
    }

    public PbDefaultable<Boolean> getDisableQuerySrv() {
        return disableQuerySrv;
    }

    public PbDefaultable<PbLongUnsigned> getCacheTimeout() {
        return cacheTimeout;
    }

    public PbDefaultable<PbLongUnsigned> getNegativeCacheTimeout() {
        return negativeCacheTimeout;
    }

    /**
     * A setting is written when it is not default or when includeDefaults is true, and orDefault
     * supplies the fallback in the second case. Example: on the default instance store(false) is
     * empty, while store(true) holds all six entries, with maxBlockDuration as 5000 and the three
     * flags as false.
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (!maxBlockDuration.isDefault() || includeDefaults) {
            storeBuilder.setValueLong(Values.MAX_BLOCK_DURATION.getAddress(), maxBlockDuration.orDefault(getMaxBlockDurationDefault()).longValue());
        }
        if (!disableQueryAddresses.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.DISABLE_QUERY_ADDRESSES.getAddress(), disableQueryAddresses.orDefault(getDisableQueryAddressesDefault()));
        }
        if (!disableQueryDomainNames.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.DISABLE_QUERY_DOMAIN_NAMES.getAddress(), disableQueryDomainNames.orDefault(getDisableQueryDomainNamesDefault()));
        }
        if (!disableQuerySrv.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.DISABLE_QUERY_SRV.getAddress(), disableQuerySrv.orDefault(getDisableQuerySrvDefault()));
        }
        if (!cacheTimeout.isDefault() || includeDefaults) {
            storeBuilder.setValueLong(Values.CACHE_TIMEOUT.getAddress(), cacheTimeout.orDefault(getCacheTimeoutDefault()).longValue());
        }
        if (!negativeCacheTimeout.isDefault() || includeDefaults) {
            storeBuilder.setValueLong(Values.NEGATIVE_CACHE_TIMEOUT.getAddress(), negativeCacheTimeout.orDefault(getNegativeCacheTimeoutDefault()).longValue());
        }
        return storeBuilder.build();
    }

    /**
     * The builder starts with this instance's six settings, including which ones are default, so
     * changing one leaves the rest as they were.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // Combines the six fields in declaration order with the usual multiplier 31. equals
        // compares the same six fields, so equal options hash alike.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + maxBlockDuration.hashCode();
            result = prime * result + disableQueryAddresses.hashCode();
            result = prime * result + disableQueryDomainNames.hashCode();
            result = prime * result + disableQuerySrv.hashCode();
            result = prime * result + cacheTimeout.hashCode();
            result = prime * result + negativeCacheTimeout.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InDnsOptions)) {
            return false;
        }
        InDnsOptions other = (InDnsOptions) obj;
        // This shortcut applies only when both hashes are already cached: different hashes prove
        // inequality, while equal or uncomputed hashes fall through to the field comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        return maxBlockDuration.equals(other.maxBlockDuration)
                && disableQueryAddresses.equals(other.disableQueryAddresses)
                && disableQueryDomainNames.equals(other.disableQueryDomainNames)
                && disableQuerySrv.equals(other.disableQuerySrv)
                && cacheTimeout.equals(other.cacheTimeout)
                && negativeCacheTimeout.equals(other.negativeCacheTimeout);
    }

    @Override
    public String toString() {
        // Uses store(false), so only the set values appear, and the default instance prints an
        // empty store.
        return store(false).toString();
    }

    @Override
    public int compareTo(InDnsOptions other) {
        // Compares field by field in declaration order and returns the first non-zero result, so
        // maxBlockDuration decides before any other setting.
        int result = PbDefaultable.compare(maxBlockDuration, other.maxBlockDuration);
        if (result != 0) {
            return result;
        }
        result = PbDefaultable.compare(disableQueryAddresses, other.disableQueryAddresses);
        if (result != 0) {
            return result;
        }
        result = PbDefaultable.compare(disableQueryDomainNames, other.disableQueryDomainNames);
        if (result != 0) {
            return result;
        }
        result = PbDefaultable.compare(disableQuerySrv, other.disableQuerySrv);
        if (result != 0) {
            return result;
        }
        result = PbDefaultable.compare(cacheTimeout, other.cacheTimeout);
        if (result != 0) {
            return result;
        }
        return PbDefaultable.compare(negativeCacheTimeout, other.negativeCacheTimeout);
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(InDnsOptions source) {
            return new Builder(source);
        }

        /**
         * Each entry is read on its own. A missing entry, or one for which the getter or
         * PbLongUnsigned.fromLong gives empty, leaves that setting default. Keys that are not in
         * Values are ignored here and can be fetched with restoreUnknownOptions.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // The stored long goes through fromLong, so only a value it accepts becomes the
            // setting.
            PbOptional<PbLongUnsigned> maxBlockDuration = PbLongUnsigned.fromLong(store.getValueLong(Values.MAX_BLOCK_DURATION.getAddress()));
            if (maxBlockDuration.isPresent()) {
                builder.setMaxBlockDuration(maxBlockDuration.get());
            }
            PbOptional<Boolean> disableQueryAddresses = store.getValueBool(Values.DISABLE_QUERY_ADDRESSES.getAddress());
            if (disableQueryAddresses.isPresent()) {
                builder.setDisableQueryAddresses(disableQueryAddresses.get());
            }
            PbOptional<Boolean> disableQueryDomainNames = store.getValueBool(Values.DISABLE_QUERY_DOMAIN_NAMES.getAddress());
            if (disableQueryDomainNames.isPresent()) {
                builder.setDisableQueryDomainNames(disableQueryDomainNames.get());
            }
            PbOptional<Boolean> disableQuerySrv = store.getValueBool(Values.DISABLE_QUERY_SRV.getAddress());
            if (disableQuerySrv.isPresent()) {
                builder.setDisableQuerySrv(disableQuerySrv.get());
            }
            PbOptional<PbLongUnsigned> cacheTimeout = PbLongUnsigned.fromLong(store.getValueLong(Values.CACHE_TIMEOUT.getAddress()));
            if (cacheTimeout.isPresent()) {
                builder.setCacheTimeout(cacheTimeout.get());
            }
            PbOptional<PbLongUnsigned> negativeCacheTimeout = PbLongUnsigned.fromLong(store.getValueLong(Values.NEGATIVE_CACHE_TIMEOUT.getAddress()));
            if (negativeCacheTimeout.isPresent()) {
                builder.setNegativeCacheTimeout(negativeCacheTimeout.get());
            }
            return builder;
        }

        /**
         * A new builder starts with every setting default, which is how DEFAULT_INSTANCE gets its
         * contents.
         */
        private PbDefaultable<PbLongUnsigned> maxBlockDuration = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> disableQueryAddresses = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> disableQueryDomainNames = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> disableQuerySrv = PbDefaultable.getDefault();
        private PbDefaultable<PbLongUnsigned> cacheTimeout = PbDefaultable.getDefault();
        private PbDefaultable<PbLongUnsigned> negativeCacheTimeout = PbDefaultable.getDefault();

        private Builder() {
        }

        /**
         * Copies the references, so the default or set state of each setting carries over
         * unchanged.
         */
        private Builder(InDnsOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.maxBlockDuration = source.maxBlockDuration;
            this.disableQueryAddresses = source.disableQueryAddresses;
            this.disableQueryDomainNames = source.disableQueryDomainNames;
            this.disableQuerySrv = source.disableQuerySrv;
            this.cacheTimeout = source.cacheTimeout;
            this.negativeCacheTimeout = source.negativeCacheTimeout;
        }

        public PbDefaultable<PbLongUnsigned> getMaxBlockDuration() {
            return maxBlockDuration;
        }

        /**
         * This PbDefaultable form is the one that the other setters for this setting funnel into.
         * The argument goes through PbArguments.checkNotNull before it replaces the field.
         */
        public Builder setMaxBlockDuration(PbDefaultable<PbLongUnsigned> maxBlockDuration) {
            PbArguments.checkNotNull(maxBlockDuration, "maxBlockDuration");
            this.maxBlockDuration = maxBlockDuration;
            return this;
        }

        public Builder setMaxBlockDuration(PbLongUnsigned maxBlockDuration) {
            return setMaxBlockDuration(PbDefaultable.of(maxBlockDuration));
        }

        /**
         * Converts through PbLongUnsigned.valueOf, then wraps the result with PbDefaultable.of in
         * the overload above.
         */
        public Builder setMaxBlockDuration(long maxBlockDuration) {
            return setMaxBlockDuration(PbLongUnsigned.valueOf(maxBlockDuration));
        }

        /**
         * Puts back PbDefaultable.getDefault(), the same value a new builder starts with.
         */
        public Builder setMaxBlockDurationDefault() {
            return setMaxBlockDuration(PbDefaultable.<PbLongUnsigned>getDefault());
        }

        public PbDefaultable<Boolean> getDisableQueryAddresses() {
            return disableQueryAddresses;
        }

        public Builder setDisableQueryAddresses(PbDefaultable<Boolean> disableQueryAddresses) {
            PbArguments.checkNotNull(disableQueryAddresses, "disableQueryAddresses");
            this.disableQueryAddresses = disableQueryAddresses;
            return this;
        }

        public Builder setDisableQueryAddresses(boolean disableQueryAddresses) {
            return setDisableQueryAddresses(PbDefaultable.of(disableQueryAddresses));
        }

        public Builder setDisableQueryAddressesDefault() {
            return setDisableQueryAddresses(PbDefaultable.<Boolean>getDefault());
        }

        public PbDefaultable<Boolean> getDisableQueryDomainNames() {
            return disableQueryDomainNames;
        }

        public Builder setDisableQueryDomainNames(PbDefaultable<Boolean> disableQueryDomainNames) {
            PbArguments.checkNotNull(disableQueryDomainNames, "disableQueryDomainNames");
            this.disableQueryDomainNames = disableQueryDomainNames;
            return this;
        }

        public Builder setDisableQueryDomainNames(boolean disableQueryDomainNames) {
            return setDisableQueryDomainNames(PbDefaultable.of(disableQueryDomainNames));
        }

        public Builder setDisableQueryDomainNamesDefault() {
            return setDisableQueryDomainNames(PbDefaultable.<Boolean>getDefault());
        }

        public PbDefaultable<Boolean> getDisableQuerySrv() {
            return disableQuerySrv;
        }

        public Builder setDisableQuerySrv(PbDefaultable<Boolean> disableQuerySrv) {
            PbArguments.checkNotNull(disableQuerySrv, "disableQuerySrv");
            this.disableQuerySrv = disableQuerySrv;
            return this;
        }

        public Builder setDisableQuerySrv(boolean disableQuerySrv) {
            return setDisableQuerySrv(PbDefaultable.of(disableQuerySrv));
        }

        public Builder setDisableQuerySrvDefault() {
            return setDisableQuerySrv(PbDefaultable.<Boolean>getDefault());
        }

        public PbDefaultable<PbLongUnsigned> getCacheTimeout() {
            return cacheTimeout;
        }

        public Builder setCacheTimeout(PbDefaultable<PbLongUnsigned> cacheTimeout) {
            PbArguments.checkNotNull(cacheTimeout, "cacheTimeout");
            this.cacheTimeout = cacheTimeout;
            return this;
        }

        public Builder setCacheTimeout(PbLongUnsigned cacheTimeout) {
            return setCacheTimeout(PbDefaultable.of(cacheTimeout));
        }

        public Builder setCacheTimeout(long cacheTimeout) {
            return setCacheTimeout(PbLongUnsigned.valueOf(cacheTimeout));
        }

        public Builder setCacheTimeoutDefault() {
            return setCacheTimeout(PbDefaultable.<PbLongUnsigned>getDefault());
        }

        public PbDefaultable<PbLongUnsigned> getNegativeCacheTimeout() {
            return negativeCacheTimeout;
        }

        public Builder setNegativeCacheTimeout(PbDefaultable<PbLongUnsigned> negativeCacheTimeout) {
            PbArguments.checkNotNull(negativeCacheTimeout, "negativeCacheTimeout");
            this.negativeCacheTimeout = negativeCacheTimeout;
            return this;
        }

        public Builder setNegativeCacheTimeout(PbLongUnsigned negativeCacheTimeout) {
            return setNegativeCacheTimeout(PbDefaultable.of(negativeCacheTimeout));
        }

        public Builder setNegativeCacheTimeout(long negativeCacheTimeout) {
            return setNegativeCacheTimeout(PbLongUnsigned.valueOf(negativeCacheTimeout));
        }

        public Builder setNegativeCacheTimeoutDefault() {
            return setNegativeCacheTimeout(PbDefaultable.<PbLongUnsigned>getDefault());
        }

        /**
         * Each call creates a new instance from the current fields, so the builder can be changed
         * and built again.
         */
        public InDnsOptions build() {
            return new InDnsOptions(this);
        }

        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            // Hash, equality and text form each build a temporary InDnsOptions and use its result,
            // so two builders with the same settings are equal. The hash changes whenever a setter
            // changes the builder, so a builder must not be modified while it sits in a hash-based
            // collection.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            return build().equals(((Builder) obj).build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * These are the store keys for the six settings. store, Builder.restore and
     * restoreUnknownOptions all use these addresses, so renaming one changes the stored format and
     * what counts as unknown.
     */
    private enum Values implements PbStoreField {
        MAX_BLOCK_DURATION("maxBlockDuration"),
        DISABLE_QUERY_ADDRESSES("disableQueryAddresses"),
        DISABLE_QUERY_DOMAIN_NAMES("disableQueryDomainNames"),
        DISABLE_QUERY_SRV("disableQuerySrv"),
        CACHE_TIMEOUT("cacheTimeout"),
        NEGATIVE_CACHE_TIMEOUT("negativeCacheTimeout");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // Each key is turned into a PbStoreAddress once, when the enum is initialized.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
