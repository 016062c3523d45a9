/*
 * Immutable configuration value with no known fields: all it holds is the unknown-options store,
 * kept so a restored store can be written out again. Builder.restore copies the incoming store and
 * deletes the addresses listed in Values and Stores; both enums have no constants, so the whole
 * input is kept. store merges that remainder into a new PbStore, and copyOf and newBuilder pass
 * the single field between builder and instance.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class RestrtModuleConfig {

    public static RestrtModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final RestrtModuleConfig DEFAULT_INSTANCE =
            RestrtModuleConfig.Builder.newInstance().build();

    public static RestrtModuleConfig restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final RestrtModuleConfig source) {
            return new Builder(source);
        }

        /**
         * With Values and Stores empty, neither delete loop runs, so a store with, say, three keys
         * comes back with all three as unknown options.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private Builder() {
        }

        /**
         * Takes over the source's store reference directly.
         */
        private Builder(final RestrtModuleConfig source) {
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Null is rejected; an empty store, the field's starting value, means no options.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public RestrtModuleConfig build() {
            return new RestrtModuleConfig(this);
        }

        /**
         * Builds a throwaway instance on each call and leaves the builder unchanged.
         */
        public PbStore store() {
            return this.build().store();
        }

        /**
         * Hash and equality come from a freshly built value each time, so they follow any later
         * setUnknownOptions call on the builder.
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

        private PbStore unknownOptions = PbStore.getEmptyInstance();
    }

    private final PbStore unknownOptions;

    private RestrtModuleConfig(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Writes into a new PbStore.Builder instead of returning the field, so the result holds what
     * merge copies from the unknown options.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Zero in the hash field means not yet computed; a real hash of zero is recomputed each call,
     * with the same result because the field is final.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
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
        if (!(obj instanceof RestrtModuleConfig)) {
            return false;
        }
        final RestrtModuleConfig other = (RestrtModuleConfig) obj;

        // Differing hashes prove inequality only when both are already cached; otherwise the
        // stores are compared.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    private int hash;

    @Override
    public String toString() {
        return this.store().toString();
    }

    /**
     * Addresses of known single values; a constant added here is stripped from the unknown options
     * in restore, so it must also be read there and written in store to survive a round trip.
     */
    public enum Values implements PbStoreField {
        ;

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
    }

    /**
     * Addresses of known nested stores, also empty, so every nested store is kept as an unknown
     * option.
     */
    public enum Stores implements PbStoreField {
        ;

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
    }
}
