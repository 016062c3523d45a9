/*
 * Holds the config part that TeamssnModule carries, as a value whose only state is a PbStore of
 * entries not tied to named fields. Builder.restore takes an incoming store, deletes every address
 * named by the Values and Stores enums, and keeps the rest as unknown options. store writes those
 * options back into a new store. Neither enum declares any constant, so restore keeps every entry
 * it is given. Instances cache their hash lazily, and the Builder gets its equals, hashCode and
 * toString by building an instance.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TeamssnModuleConfig {
    public static TeamssnModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TeamssnModuleConfig restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private static final TeamssnModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * Would name scalar config fields by store address. It declares no constants, so the
     * value-deleting loop in restore never runs.
     */
    public enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TeamssnModuleConfig source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // Seeded from the incoming store. The loops then strip each known value and sub-store
            // address, leaving only unmapped entries; with both enums empty, nothing is stripped.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private Builder() {
        }

        /**
         * Only the option store is shared with the source. The instance initialiser has already
         * set the empty store, and this constructor overwrites it.
         */
        private Builder(TeamssnModuleConfig source) {
            PbArguments.checkNotNull(source, "source");
            unknownOptions = source.unknownOptions;
        }

        private PbStore unknownOptions;

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TeamssnModuleConfig build() {
            return new TeamssnModuleConfig(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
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
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        {
            // Runs ahead of each constructor body. newInstance therefore yields a builder holding
            // the empty store, and build on it equals the default instance's state.
            unknownOptions = PbStore.getEmptyInstance();
        }
    }

    private TeamssnModuleConfig(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means the hash has not been computed. The result is 31 +
        // unknownOptions.hashCode(), and a sum that wraps to 0 is recomputed on every call.
        int result = hash;
        if (result == 0) {
            int prime = 31;
            result = 1;
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TeamssnModuleConfig)) {
            return false;
        }
        TeamssnModuleConfig other = (TeamssnModuleConfig) obj;
        // Differing hashes that are both already cached prove the two configs unequal without
        // comparing stores. A side whose hash is still 0 falls through to the store comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text comes from store, so it matches what would be persisted.
        return store().toString();
    }

    private final PbStore unknownOptions;

    private int hash;
}
