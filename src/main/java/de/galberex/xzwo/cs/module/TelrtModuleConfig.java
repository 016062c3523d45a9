/*
 * Holds a module configuration as an immutable value whose only content is a PbStore of entries
 * not mapped to any declared field. The Values and Stores enums declare no constants, so
 * Builder.restore deletes nothing and every entry of the input store ends up in unknownOptions.
 * store() writes those entries back into a fresh store, giving a round trip with no typed fields.
 * The Builder carries the same single field, and build() hands it to a new instance. hashCode
 * caches its result in hash, and equals uses those cached values to rule out mismatches early.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelrtModuleConfig {
    /** TelrtModuleConfig Value Fields */
    public enum Values implements PbStoreField {
        /**
         * No constants are declared, so values() is empty and restore's deletion loop over this
         * enum never runs.
         */
        ;

        private final PbStoreAddress address;

        /**
         * Converts the address string once and rejects null, so getAddress can return the same
         * PbStoreAddress each time.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        // implementing interface

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /** TelrtModuleConfig Store Fields */
    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        // implementing interface

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    private static final TelrtModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    public static TelrtModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelrtModuleConfig restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbStore unknownOptions;

    /**
     * Zero means not computed yet; if the formula itself yields zero, hashCode recomputes it on
     * every call and gets the same value.
     */
    private int hash;

    // ==================

    private TelrtModuleConfig(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    // ==================

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    // ==================

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    // ==================

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // ==================

    @Override
    public int hashCode() {
        int result = this.hash;

        if(result == 0) {
            final int prime = 31;
            result = 1;
            // If unknownOptions hashes to 5, the result is 31 * 1 + 5 = 36, which is then cached.
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }

        return result;
    }

    @SuppressWarnings("PMD.NPathComplexity")
    @Override
    public boolean equals(final Object obj) {
        if(this == obj) {
            return true;
        }

        if(!(obj instanceof TelrtModuleConfig)) {
            return false;
        }

        final TelrtModuleConfig other = (TelrtModuleConfig) obj;

        // Two cached hashes that differ prove inequality, because both come only from
        // unknownOptions; matching or uncached hashes still fall through to the full comparison.
        if(this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if(!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    // ==================

    @Override
    public String toString() {
        return store().toString();
    }

    // ==================

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelrtModuleConfig source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Starts from a builder over the whole input store, then removes every declared value
            // and store address; what remains becomes unknownOptions.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for(final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for(final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        // ==================

        private PbStore unknownOptions;

        // ==================

        private Builder() {
            // An empty store is the default, so newInstance().build() and the default instance
            // both have empty unknownOptions.
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(final TelrtModuleConfig source) {
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        // ==================

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        // ==================

        public TelrtModuleConfig build() {
            return new TelrtModuleConfig(this);
        }

        public PbStore store() {
            return build().store();
        }

        // ==================

        @Override
        public int hashCode() {
            // Builds a throwaway config on each call, so a builder's hash and equality always
            // match those of the config it would build, and nothing is cached.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if(this == obj) {
                return true;
            }

            if(!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        // ==================

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
