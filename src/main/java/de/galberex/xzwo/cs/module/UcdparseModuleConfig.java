/*
 * Holds the configuration of the ucdparse module as an immutable object around one PbStore of
 * entries the class does not model, built and changed through a mutable Builder. restore deletes
 * known field addresses from an incoming store and keeps the rest, and store writes it back.
 * Values and Stores are empty, so every incoming entry becomes an unknown option. Equality,
 * hashing and text depend only on this store, and the Builder computes them by building an
 * instance.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class UcdparseModuleConfig {

    public static final class Builder {
        private Builder() {}

        /**
         * Assigns the source's store reference directly, so building right after copyOf gives an
         * instance equal to the source.
         */
        private Builder(UcdparseModuleConfig source) {
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        public static UcdparseModuleConfig.Builder newInstance() {
            return new UcdparseModuleConfig.Builder();
        }

        public static UcdparseModuleConfig.Builder copyOf(UcdparseModuleConfig source) {
            return new UcdparseModuleConfig.Builder(source);
        }

        /**
         * Removes each known field address from a builder derived from the input, keeping
         * unmodelled entries. Values and Stores have no constants, so the loops do nothing and the
         * full input is kept. A null store fails in checkNotNull.
         */
        public static UcdparseModuleConfig.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final UcdparseModuleConfig.Builder builder = newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final UcdparseModuleConfig.Values field : UcdparseModuleConfig.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final UcdparseModuleConfig.Stores field : UcdparseModuleConfig.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * The empty store is the starting value; an untouched builder builds an instance equal to
         * DEFAULT_INSTANCE.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public UcdparseModuleConfig.Builder setUnknownOptions(PbStore unknownOptions) {
            // Refusing null keeps the store non-null in every built instance, which hashCode and
            // equals depend on.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public UcdparseModuleConfig build() {
            return new UcdparseModuleConfig(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * A new instance is built per call, so the builder caches nothing and its hash changes
         * whenever setUnknownOptions replaces the store.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof UcdparseModuleConfig.Builder)) {
                return false;
            }
            final UcdparseModuleConfig.Builder other = (UcdparseModuleConfig.Builder) obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }
    
    public static enum Values implements PbStoreField {

        /**
         * Declares no constants; restore has no plain values to delete.
         */
        ;

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    public static enum Stores implements PbStoreField {

        /**
         * Declares no constants either; restore has no nested stores to delete.
         */
        ;

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    
    /**
     * Made once at class initialisation from an empty builder and shared by every
     * getDefaultInstance call.
     */
    private static final UcdparseModuleConfig DEFAULT_INSTANCE = UcdparseModuleConfig.Builder.newInstance().build();

    public static UcdparseModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UcdparseModuleConfig restore(PbStore store) {
        return UcdparseModuleConfig.Builder.restore(store).build();
    }

    private final PbStore unknownOptions;

    private UcdparseModuleConfig(UcdparseModuleConfig.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Merges the held store into a new, empty builder and returns the result; toString prints
        // this output.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public UcdparseModuleConfig.Builder newBuilder() {
        return UcdparseModuleConfig.Builder.copyOf(this);
    }

    /**
     * Holds the hashCode once it has been computed; 0 means not yet computed.
     */
    private int hash;

    @Override
    public int hashCode() {
        // Example: a store hash of 7 yields 31 * 1 + 7 = 38, stored for later calls. A store hash
        // of -31 yields 0, which leaves the cache empty, so the value is recomputed on each call
        // with the same outcome.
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
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UcdparseModuleConfig)) {
            return false;
        }
        final UcdparseModuleConfig other = (UcdparseModuleConfig) obj;
        // Returns false early only when both cached hashes are nonzero and differ. Otherwise the
        // result depends on the store comparison.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

}
