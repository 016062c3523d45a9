/*
 * Immutable configuration value holding one known setting, an update interval, plus every store
 * entry it does not recognize, so that a restore followed by a store carries those extra entries
 * along. Builder.restore splits an incoming PbStore into the known interval and a remainder of
 * unknown options; build hands both fields to the private constructor; store reverses the split by
 * writing the interval and merging the remainder back. Builder and instance hold the same two
 * fields, and copyOf and newBuilder move them between each other without conversion. The Values
 * and Stores enums list the addresses treated as known.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ResmonModuleConfig {

    public static ResmonModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Declared before UPDATE_INTERVAL_DEFAULT, so it is initialized first; building it must not
     * read that constant, which would still be null at this point.
     */
    private static final ResmonModuleConfig DEFAULT_INSTANCE =
            ResmonModuleConfig.Builder.newInstance().build();

    public static PbIntUnsigned getUpdateIntervalDefault() {
        return UPDATE_INTERVAL_DEFAULT;
    }

    /**
     * Fallback written by store when the interval is in its default state and defaults are
     * requested; it is never kept in the instance fields.
     */
    private static final PbIntUnsigned UPDATE_INTERVAL_DEFAULT =
            PbIntUnsigned.valueOf(5000);

    public static ResmonModuleConfig restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final ResmonModuleConfig source) {
            return new Builder(source);
        }

        /**
         * Reads the same input twice: a copy with every known address deleted becomes the unknown
         * options, and the known values are read from the original store. For example, a store
         * with an updateInterval entry and one other key yields an interval setting plus unknown
         * options holding only the other key.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();

            // Deleting by the enums' addresses means any constant added to Values or Stores is
            // dropped from the unknown options without further changes here; Stores has no
            // constants, so its loop does nothing.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // When the conversion yields no value, the interval is left in its default state
            // instead of being set.
            final PbOptional<PbIntUnsigned> updateInterval = PbIntUnsigned
                    .fromInt(store.getValueInt(Values.UPDATE_INTERVAL.getAddress()));
            if (updateInterval.isPresent()) {
                builder.setUpdateInterval(updateInterval.get());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private Builder() {
        }

        /**
         * Takes over the source's two field references directly.
         */
        private Builder(final ResmonModuleConfig source) {
            PbArguments.checkNotNull(source, "source");
            this.updateInterval = source.updateInterval;
            this.unknownOptions = source.unknownOptions;
        }

        public PbDefaultable<PbIntUnsigned> getUpdateInterval() {
            return this.updateInterval;
        }

        /**
         * Rejects null; to return to the default state, pass PbDefaultable.getDefault(), the value
         * the field starts with.
         */
        public Builder
                setUpdateInterval(final PbDefaultable<PbIntUnsigned> updateInterval) {
            PbArguments.checkNotNull(updateInterval, "updateInterval");
            this.updateInterval = updateInterval;
            return this;
        }

        public Builder setUpdateInterval(final PbIntUnsigned updateInterval) {
            return this.setUpdateInterval(PbDefaultable.of(updateInterval));
        }

        /**
         * Chains int to PbIntUnsigned to PbDefaultable, so all three overloads end in the same
         * null-checked setter.
         */
        public Builder setUpdateInterval(final int updateInterval) {
            return this.setUpdateInterval(PbIntUnsigned.valueOf(updateInterval));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public ResmonModuleConfig build() {
            return new ResmonModuleConfig(this);
        }

        /**
         * Builds a throwaway instance on each call; the builder itself stays unchanged.
         */
        public PbStore store(final boolean includeDefaults) {
            return this.build().store(includeDefaults);
        }

        /**
         * Builder hash and equality are those of a freshly built value on every call, so they
         * follow later setter calls; changing a builder after using it as a hash key changes its
         * hash.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;

            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

        private PbDefaultable<PbIntUnsigned> updateInterval =
                PbDefaultable.getDefault();
        private PbStore unknownOptions = PbStore.getEmptyInstance();
    }

    private final PbDefaultable<PbIntUnsigned> updateInterval;
    private final PbStore unknownOptions;

    private ResmonModuleConfig(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.updateInterval = builder.updateInterval;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbDefaultable<PbIntUnsigned> getUpdateInterval() {
        return this.updateInterval;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Writes the interval only when it is not in its default state or includeDefaults is true; in
     * the default state getUpdateIntervalDefault supplies 5000. Example: the default instance with
     * includeDefaults false gets no updateInterval entry, and with true gets 5000. The unknown
     * options are merged in after the known value.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if ((!this.updateInterval.isDefault()) || includeDefaults) {
            storeBuilder.setValueInt(Values.UPDATE_INTERVAL.getAddress(),
                    this.updateInterval.orDefault(
                            ResmonModuleConfig.getUpdateIntervalDefault())
                            .intValue());
        }
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Caches the hash in the hash field, with zero meaning not yet computed; a result that happens
     * to be zero is recomputed on each call, giving the same answer since both fields are final.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.updateInterval.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResmonModuleConfig)) {
            return false;
        }
        final ResmonModuleConfig other = (ResmonModuleConfig) obj;

        // Shortcut only when both hashes are already cached: differing cached hashes prove
        // inequality, while equal or uncomputed ones fall through to the field comparisons.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.updateInterval.equals(other.updateInterval)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    private int hash;

    /**
     * Uses store(false), so a setting in its default state does not appear in the text.
     */
    @Override
    public String toString() {
        return this.store(false).toString();
    }

    /**
     * Addresses of the known single values; restore strips each from the unknown options, so a
     * constant added here must also be read in restore and written in store, or its value is lost
     * on a round trip.
     */
    public enum Values implements PbStoreField {
        UPDATE_INTERVAL("updateInterval");

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;
    }

    /**
     * Addresses of known nested stores; with no constants, every nested store stays in the unknown
     * options.
     */
    public enum Stores implements PbStoreField {
        ;
        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;
    }
}
