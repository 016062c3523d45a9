/*
 * Immutable config value for the standby module that keeps every option it is given as unknown
 * options, since it names no fields of its own. Builder.restore copies a store and deletes the
 * addresses listed in Values and Stores. Both enums are empty, so the result holds the whole
 * input. store() merges the kept options into a new store, and AnStandbyModule writes the config
 * this way. Hashing, equality and toString all depend on those options only, and the builder
 * answers them by building an instance first.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnStandbyModuleConfig {

    /**
     * Created when the class initializes from a builder that was never changed, so its options are
     * the empty store. The same object is returned to every caller.
     */
    private final static AnStandbyModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    public static AnStandbyModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores through the builder and builds right away. A null store is rejected by the
     * builder's check.
     */
    public static AnStandbyModuleConfig restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Reached only through Builder.build. It keeps the builder's current store reference, so
     * editing the builder afterwards leaves this instance as it was.
     */
    private AnStandbyModuleConfig(final Builder builder) {
        checkNotNull(builder, "builder");
        unknownOptions = builder.unknownOptions;
    }

    private final PbStore unknownOptions;

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Builds a fresh store on every call by merging in the unknown options. toString relies on
     * this output.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily computed hash, where 0 stands for "not yet computed".
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        // A hash that comes out as 0 is never cached and is recomputed each time. With a start of
        // 1 and a prime of 31 that occurs only when the options hash to -31, because 31 + (-31) =
        // 0.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this ==
                obj) return true;
        if (!(obj instanceof AnStandbyModuleConfig)) return false;
        final AnStandbyModuleConfig other = (AnStandbyModuleConfig) obj;

        // The cached hashes are compared only when both objects have one. Unequal hashes then
        // prove the options differ, while a 0 on either side proves nothing.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) return false;

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable builder that begins with the empty store. setUnknownOptions returns the builder so
     * calls chain.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnStandbyModuleConfig source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            final Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Removes each address the class recognizes so only unrecognized entries survive. No
            // constants exist in either enum, so in practice nothing is removed.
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

        private Builder(final AnStandbyModuleConfig source) {
            checkNotNull(source, "source");
            unknownOptions = source.unknownOptions;
        }

        /**
         * Kept non-null: it starts as the empty store and the setter refuses null.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public AnStandbyModuleConfig build() {
            return new AnStandbyModuleConfig(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builder hash and equality follow the value the builder would produce now, so they shift
         * as setters are called. Each call builds a new instance, so no cached hash is reused.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;
            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Names of value fields that restore would strip out. It declares none.
     */
    public enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Names of nested-store fields that restore would strip out, and it also declares none.
     */
    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
