/*
 * Immutable info value that holds only a PbStore of options it does not interpret; it is created
 * and changed through the nested Builder. restore passes a store to Builder.restore, which takes
 * out the addresses named by the Values and Stores enums. Those enums declare no constants, so the
 * full store is kept as unknownOptions. store() writes the options back out, and toString, equals
 * and hashCode depend only on that field. newBuilder and Builder.copyOf start a builder from an
 * existing value.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SiptaModuleInfo {

    /**
     * Empty info created once at class load through the no-argument Builder.
     */
    private static final SiptaModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static SiptaModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SiptaModuleInfo restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Value addresses this type would read itself. Builder.restore deletes them from the incoming
     * store so they are not kept twice.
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
     * Addresses of nested stores, stripped with delStore during restore.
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

        public static Builder copyOf(final SiptaModuleInfo source) {
            return new Builder(source);
        }

        /**
         * Removes each known address from store.newBuilder(). With both enums empty, nothing is
         * removed and everything becomes unknown options. A null store fails in checkNotNull.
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
         * Never null: the constructors assign the empty store or the source's store, and the
         * setter rejects null.
         */
        private PbStore unknownOptions;

        private Builder() {
            this.unknownOptions = PbStore.getEmptyInstance();

        }

        private Builder(final SiptaModuleInfo source) {
            PbArguments.checkNotNull(source, "source");

            // Keeps the same PbStore reference as the source; nothing is copied.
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

        public SiptaModuleInfo build() {
            return new SiptaModuleInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a fresh instance per call, so the hash tracks the builder's present state and
         * shifts after setUnknownOptions.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Builders compare by the values they would build, not by identity.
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
     * Cached hash, computed on first use; 0 means not computed.
     */
    private int hash;

    private SiptaModuleInfo(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Merges unknownOptions into an empty PbStore builder. With no known fields, that is the
     * entire output.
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
        // Computes 31 * 1 + h, where h is the options hash, so h = 2 gives 33. If h is -31 the
        // result is 0, which is stored but still looks uncomputed, so later calls recompute it.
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
        if (!(obj instanceof SiptaModuleInfo)) {
            return false;
        }
        final SiptaModuleInfo other = (SiptaModuleInfo) obj;
        // Both cached hashes must be non-zero before they are compared. Differing hashes end the
        // check early, and equal hashes lead on to the unknownOptions comparison.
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
        // Each call produces a new PbStore through store() before converting it to text.
        return store().toString();
    }

}
