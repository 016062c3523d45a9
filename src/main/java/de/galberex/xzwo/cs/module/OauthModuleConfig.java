/*
 * Holds the oauth module configuration as an immutable value whose sole content is a PbStore of
 * unknown options. Builder.restore copies an input store and deletes the addresses named in the
 * Values and Stores enums. Neither enum has constants, so the entire input is retained as unknown
 * options. store() merges them into a new store, and toString prints it. Equality and the lazily
 * cached hash depend only on those options.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class OauthModuleConfig {
    /**
     * Created at class initialisation from a fresh builder, so its unknown options are the empty
     * store.
     */
    private static final OauthModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    public static OauthModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static OauthModuleConfig restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Never null: the builder default and setUnknownOptions both guarantee a store.
     */
    private final PbStore unknownOptions;

    private OauthModuleConfig(final Builder builder) {
        checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Writes only the unknown options, since no declared fields exist.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * A value of zero means not yet computed; a real hash of zero is recomputed on each call.
     */
    private int hash;

    @Override
    public int hashCode() {
        if (this.hash == 0) {
            int prime = 31;
            int result = 1;
            // Unknown options hashing to 5 give 31 * 1 + 5 = 36.
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return this.hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OauthModuleConfig)) return false;
        OauthModuleConfig other = (OauthModuleConfig)o;
        // Cached hashes that differ prove inequality, so the store comparison is skipped.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) return false;
        if (!this.unknownOptions.equals(other.unknownOptions)) return false;
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }


    public static enum Values implements PbStoreField {

        /**
         * No constants are declared, so restore's Values loop runs zero times.
         */
        ;
        private final PbStoreAddress address;

        private Values(String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    public static enum Stores implements PbStoreField {

        /**
         * Also empty, so no sub-store is removed during restore.
         */
        ;
        private final PbStoreAddress address;

        private Stores(String address) {
            checkNotNull(address, "address");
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

        public static Builder copyOf(OauthModuleConfig config) {
            return new Builder(config);
        }

        public static Builder restore(PbStore store) {
            checkNotNull(store, "store");
            Builder builder = newInstance();
            Builder restore = builder;
            // Begins with all of the input's entries; the loops below delete known addresses so
            // only unrecognised data is left.
            PbStore.Builder unknownOptions = store.newBuilder();

            // With both enums empty, nothing is deleted and the whole input becomes unknown
            // options.
            for (Values v : Values.values()) {
                unknownOptions.delValue(v.getAddress());
            }
            for (Stores s : Stores.values()) {
                unknownOptions.delStore(s.getAddress());
            }
            restore.setUnknownOptions(unknownOptions.build());
            return restore;
        }

        /**
         * The empty store is the starting value, matching getDefaultInstance.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {}

        /**
         * Takes the source's store reference; a later setUnknownOptions rebinds only this
         * builder's field.
         */
        private Builder(OauthModuleConfig config) {
            checkNotNull(config, "source");
            this.unknownOptions = config.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public OauthModuleConfig build() {
            return new OauthModuleConfig(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a new config on each call, so the result tracks current state but keeps no cached
         * hash.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Builder)) return false;
            Builder other = (Builder)o;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
