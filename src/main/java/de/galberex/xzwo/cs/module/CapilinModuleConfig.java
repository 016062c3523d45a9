/*
 * Holds the config for one module as nothing more than a PbStore of unknown options, in an object
 * with no setters. New instances come only from the nested Builder: through newInstance, through
 * copyOf, or through restore, which takes a whole store. They turn back into a store through
 * store(). Values and Stores declare no constants, so restore strips no address and keeps every
 * entry of its input. equals, hashCode and toString on both the config and its builder rest solely
 * on that one store, and hashCode caches its result.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CapilinModuleConfig {

    /**
     * Built once from an untouched builder, so its unknown options are PbStore.getEmptyInstance().
     * getDefaultInstance returns this same object on every call.
     */
    private static final CapilinModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    public static CapilinModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore followed by build. The given store becomes the unknown
     * options, less any address named in Values or Stores.
     */
    public static CapilinModuleConfig restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(CapilinModuleConfig source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();

            // Starts from a builder seeded with the given store, then deletes each declared
            // field's address, so only entries this class does not model remain. Both enums are
            // empty, so the two loops run zero times and every entry is kept.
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

        /**
         * Starts as the shared empty store, so a builder that is never set builds a config equal
         * to the default instance.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(CapilinModuleConfig source) {
            PbArguments.checkNotNull(source, "source");
            // Takes the source's PbStore reference as is. The builder only ever replaces this
            // reference through setUnknownOptions and never edits the store in place, so the
            // source stays unchanged.
            unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public CapilinModuleConfig build() {
            return new CapilinModuleConfig(this);
        }

        /**
         * Builds a throwaway config to serialize, so the result reflects the builder's state at
         * the moment of the call.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Each call allocates a fresh config, and that config's hash cache is dropped
            // afterwards, so nothing is cached across calls on the builder.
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
            // Two builders are equal exactly when the configs they would build are equal, which
            // means their unknown options are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final PbStore unknownOptions;
    /**
     * Lazily filled cache for hashCode, where 0 means not yet computed.
     */
    private int hash;

    private CapilinModuleConfig(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    public PbStore store() {
        // Merges the unknown options, with the flag set to true, into a new, empty store builder.
        // With no declared fields, the result carries only those options.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computed on first use and kept in hash. A result that lands on 0 looks the same as not
        // computed, so it is worked out again on each call. Example: if unknownOptions.hashCode()
        // is 5, then result = 31 * 1 + 5 = 36, and large values wrap under int arithmetic.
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
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CapilinModuleConfig)) {
            return false;
        }
        CapilinModuleConfig other = (CapilinModuleConfig) obj;
        // The cached hashes are used as a shortcut only when both sides have already computed one.
        // Since the hash derives solely from unknownOptions, different hashes mean different
        // options. Otherwise the check falls through to the full comparison.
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
        // Renders through store(), so the text shows the same entries that serialization would
        // write.
        return store().toString();
    }

    /**
     * Addresses of plain-value fields that restore deletes from the incoming store. No constants
     * are declared, so none are deleted.
     */
    public static enum Values implements PbStoreField {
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
     * Addresses of nested-store fields that restore deletes with delStore. It is empty as well, so
     * nested stores all stay in the unknown options.
     */
    public static enum Stores implements PbStoreField {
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
}
