/*
 * Immutable configuration value made up only of a PbStore of options it does not interpret,
 * created through the nested Builder. Builder.restore copies the given store and deletes the
 * addresses listed in the Values and Stores enums. Both enums are empty, so every entry survives
 * as unknownOptions. store() writes those options back into a new PbStore, and equals, hashCode
 * and toString all rest on that single field. Builder.copyOf and newBuilder open a builder from an
 * existing instance.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SiptpModuleConfig {

    /**
     * Created at class load from a builder that holds the empty store.
     */
    private static final SiptpModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    public static SiptpModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SiptpModuleConfig restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Value addresses this type would handle itself. restore removes them so they do not also
     * appear as unknown options.
     */
    public static enum Values implements PbStoreField {

        ;

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Addresses of nested stores, removed with delStore.
     */
    public static enum Stores implements PbStoreField {

        ;

        private final PbStoreAddress address;

        private Stores(final String address) {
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

        public static Builder copyOf(final SiptpModuleConfig source) {
            return new Builder(source);
        }

        /**
         * No enum constants exist, so neither loop runs and the whole store is kept. A null store
         * is rejected before store.newBuilder() is called.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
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

        /**
         * Kept non-null by the constructors and by setUnknownOptions's null check.
         */
        private PbStore unknownOptions;

        private Builder() {
            this.unknownOptions = PbStore.getEmptyInstance();

        }

        private Builder(final SiptpModuleConfig source) {
            PbArguments.checkNotNull(source, "source");

            // Takes the source's PbStore reference as it is, without copying it.
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public SiptpModuleConfig build() {
            return new SiptpModuleConfig(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * A new value is built on each call, so changing the builder changes its hash. Do not
         * change a builder that is being used as a hash key.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Builders are equal when their built values are equal, whether or not they are the same
         * object.
         */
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

    private final PbStore unknownOptions;
    /**
     * Lazily filled hash cache, where 0 stands for not computed.
     */
    private int hash;

    private SiptpModuleConfig(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Merges unknownOptions into a brand-new PbStore builder and returns the result.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The value is 31 + unknownOptions.hashCode(); for example, an options hash of 7 gives 38.
        // An options hash of -31 makes it 0, so caching never sticks and the value is computed on
        // every call.
        int result = hash;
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
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SiptpModuleConfig)) {
            return false;
        }
        final SiptpModuleConfig other = (SiptpModuleConfig) obj;
        // The cached hashes are compared only once both are computed. A difference means the
        // values are unequal; a match still falls through to comparing unknownOptions.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }

        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Builds a new PbStore through store() each time it is called.
        return store().toString();
    }

}
