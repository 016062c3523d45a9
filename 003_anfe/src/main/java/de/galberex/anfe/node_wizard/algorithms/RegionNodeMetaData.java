package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.telephony.presets.Region;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Immutable holder of an optional region, persisted to and restored from a Store under the key
 * "region".
 */
public class RegionNodeMetaData {
    /**
     * Shared instance with no region; built through the Builder so defaults come from one place.
     */
    private static final RegionNodeMetaData DEFAULT_INSTANCE = new RegionNodeMetaData(Builder.newInstance());

    private final Optional<Region> region;
    /**
     * Cache for hashCode; not final because it is set on first use. A race only recomputes the
     * same value.
     */
    private int hash;

    public static RegionNodeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static RegionNodeMetaData restore(final Store store) {
        return Builder.restore(store).build();
    }

    private RegionNodeMetaData(final Builder builder) {
        Arguments.checkNotNull(builder, "builder");

        this.region = builder.region;
    }

    /**
     * An absent region writes no entry, so restore gives back an empty region and round-trips to
     * an equal instance.
     */
    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        if (this.region.isPresent()) {
            storeBuilder.setValue(Values.REGION.getAddress(), this.region.get());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computed lazily and cached; 0 means not yet computed
        int result = this.hash;

        // If the real hash comes out as 0 it is recomputed on every call, which is harmless
        // because the result is the same.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.region.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RegionNodeMetaData)) {
            return false;
        }
        final RegionNodeMetaData other = (RegionNodeMetaData) obj;
        // Shortcut only when both hashes are cached: differing cached hashes prove inequality, and
        // matching ones still fall through to the full comparison.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.region.equals(other.region)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final RegionNodeMetaData source) {
            return new Builder(source);
        }

        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Unknown or missing values parse to empty and leave the builder at its default empty
            // region.
            final Optional<Region> region = Region.fromString(store.getValue(Values.REGION.getAddress()));
            if (region.isPresent()) {
                builder.setRegion(region);
            }

            return builder;
        }

        private Optional<Region> region;

        private Builder() {
            this.region = Optional.empty();
        }

        private Builder(final RegionNodeMetaData source) {
            Arguments.checkNotNull(source, "source");

            this.region = source.region;
        }

        public Optional<Region> getRegion() {
            return this.region;
        }

        /**
         * Accepts empty to clear the region; null is rejected.
         */
        public Builder setRegion(final Optional<Region> region) {
            Arguments.checkNotNull(region, "region");

            this.region = region;
            return this;
        }

        public Builder setRegion(final Region region) {
            return setRegion(Optional.of(region));
        }

        public RegionNodeMetaData build() {
            return new RegionNodeMetaData(this);
        }

        public Store store() {
            return build().store();
        }

        /**
         * Hashing and equality go through build(), so two builders are equal exactly when the
         * objects they would build are equal.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private static enum Values implements StoreField {
        REGION("region");

        private final StoreAddress address;

        private Values(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * No constants yet; kept for nested store entries, like Values.
     */
    private static enum Stores implements StoreField {
        ;

        private final StoreAddress address;

        private Stores(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return this.address;
        }
    }
}
