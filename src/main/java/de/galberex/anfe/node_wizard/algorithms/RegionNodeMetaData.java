/*
 * Immutable value holding an optional node region, with a builder for edits and a round trip
 * through PbStore under the single "region" key declared in Values. store writes the region only
 * when it is present, and restore reads it back through Region.fromString, so an absent region
 * becomes an absent key rather than an empty stored value. Equality and hashing depend on the
 * region alone. The builder's equals, hashCode and toString each build a fresh instance and
 * delegate to it.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.telephony.presets.Region;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class RegionNodeMetaData {
    /**
     * Built from a fresh builder, so its region is empty.
     */
    private static final RegionNodeMetaData DEFAULT_INSTANCE = new RegionNodeMetaData(Builder.newInstance());

    private final PbOptional<Region> region;
    private int hash;

    public static RegionNodeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static RegionNodeMetaData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private RegionNodeMetaData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // The builder's current reference is taken as is. A later setRegion on the builder assigns
        // a new field value and does not affect instances already built.
        this.region = builder.region;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // An empty region writes nothing, so store on the default instance gives an empty store.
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

        // With prime 31 the result is 31 + region.hashCode(). If that sum is 0 (a region hash of
        // -31), nothing stays cached and the value is recomputed on every call, still with the
        // same result.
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
        // The shortcut applies only when both hashes are cached and they differ; otherwise the
        // region comparison below decides.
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

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // When fromString yields empty, the builder keeps its empty default region.
            final PbOptional<Region> region = Region.fromString(store.getValue(Values.REGION.getAddress()));
            if (region.isPresent()) {
                builder.setRegion(region);
            }

            return builder;
        }

        private PbOptional<Region> region;

        private Builder() {
            this.region = PbOptional.empty();
        }

        private Builder(final RegionNodeMetaData source) {
            PbArguments.checkNotNull(source, "source");

            this.region = source.region;
        }

        public PbOptional<Region> getRegion() {
            return this.region;
        }

        /**
         * Rejects null; pass PbOptional.empty() to clear the region.
         */
        public Builder setRegion(final PbOptional<Region> region) {
            PbArguments.checkNotNull(region, "region");

            this.region = region;
            return this;
        }

        /**
         * Convenience form that wraps the value with PbOptional.of.
         */
        public Builder setRegion(final Region region) {
            return setRegion(PbOptional.of(region));
        }

        public RegionNodeMetaData build() {
            return new RegionNodeMetaData(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // A new instance is built on each call, so the result follows the builder's current
            // region and no hash is cached.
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
            // Two fresh instances have no cached hash, so the comparison always reaches the region
            // check.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private static enum Values implements PbStoreField {
        REGION("region");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    private static enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
