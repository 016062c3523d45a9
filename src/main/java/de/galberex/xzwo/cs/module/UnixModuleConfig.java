/*
 * Holds an immutable set of options as a single PbStore, built through the nested Builder and
 * turned back into a store by store(). Builder.restore takes an incoming store, deletes the
 * addresses named by the Values and Stores enums, and keeps the rest as unknownOptions. Both enums
 * declare no constants, so every entry of the store is kept. Instances are created only by
 * Builder.build, and newBuilder hands the held store reference back to a Builder. Hash codes are
 * cached in a mutable field and feed a shortcut in equals.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class UnixModuleConfig {
    /**
     * Addresses of nested stores that this config reads itself; restore deletes each of them from
     * the unknown options. No constants are declared, so values() is empty.
     */
    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
    /**
     * Addresses of single values, treated like Stores but removed with delValue instead of
     * delStore.
     */
    public enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Built from an empty Builder, so its unknownOptions is PbStore.getEmptyInstance().
     */
    private static final UnixModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    public static UnixModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A null store is rejected inside Builder.restore by PbArguments.checkNotNull.
     */
    public static UnixModuleConfig restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbStore unknownOptions;
    /**
     * Cached result of hashCode. Zero means not yet computed, so a config whose computed hash is
     * zero recomputes it on every call.
     */
    private int hash;

    private UnixModuleConfig(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Starts from an empty builder and merges unknownOptions into it, so the returned store holds
     * only those options; toString renders this store.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;

        if (result != 0) {
            return result;
        }

        // Example: if unknownOptions.hashCode() is 5, the result is 31 * 1 + 5 = 36. An options
        // hash of -31 gives 0, which the check above treats as not cached.
        int prime = 31;

        result = 1;
        result = prime * result + this.unknownOptions.hashCode();

        this.hash = result;

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UnixModuleConfig)) {
            return false;
        }

        UnixModuleConfig other = (UnixModuleConfig) obj;

        // The store comparison is skipped only when both hashes are already cached and differ.
        // This holds because equal stores must have equal hash codes.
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
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(UnixModuleConfig source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // Seeded from the incoming store; the known addresses are removed below, so only
            // unrecognized entries remain.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (UnixModuleConfig.Values field : UnixModuleConfig.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (UnixModuleConfig.Stores field : UnixModuleConfig.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbStore unknownOptions;

        private Builder() {
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Shares the source's PbStore reference rather than copying it.
         */
        private Builder(UnixModuleConfig source) {
            PbArguments.checkNotNull(source, "source");

            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        public UnixModuleConfig build() {
            return new UnixModuleConfig(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a fresh instance on each call, so the built value's hash cache is never reused
         * across calls.
         */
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

            // Two builders are equal when the configs they currently build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
