/*
 * Wraps the entries of a PbStore that it does not model as unknown options and can write them back
 * out. Builder.restore copies the input, deletes each address listed in Values and Stores, and
 * keeps what remains; store() merges those options into a new PbStore, so the unmodeled entries
 * survive a restore then store. Instances come only from Builder.build, and hashCode, equals and
 * toString are all derived from the unknown options.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CsipcModuleInfo {

    /**
     * Plain-value addresses this class models; restore deletes them with delValue before keeping
     * the rest.
     */
    public static enum Values implements PbStoreField {;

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
     * Nested-store addresses this class models; restore deletes them with delStore.
     */
    public static enum Stores implements PbStoreField {;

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

    private static final CsipcModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static CsipcModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CsipcModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Set once from the builder and never null, as the builder's default is the empty store and
     * its setter checks for null.
     */
    private final PbStore unknownOptions;

    private CsipcModuleInfo(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Builds a new store on every call by merging the unknown options into an empty builder.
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
     * Lazily filled hash where 0 marks the empty cache; a real hash of 0, as when the options hash
     * to -31 so that 31 * 1 + (-31) = 0, is recomputed on each call.
     */
    private int hash;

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

        if (!(obj instanceof CsipcModuleInfo)) {
            return false;
        }

        final CsipcModuleInfo other = (CsipcModuleInfo) obj;

        // Both cached and different means the objects differ, so the store comparison is skipped;
        // otherwise the stores decide.
        if ((this.hash != 0) && (other.hash != 0)
                && (this.hash != other.hash)) {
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

        public static Builder copyOf(final CsipcModuleInfo source) {
            return new Builder(source);
        }

        /**
         * The input is rejected if null, then every declared address is deleted from a builder of
         * it and the remainder becomes the unknown options. The enums hold no constants, so the
         * loops run zero times and the full input is kept.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (final CsipcModuleInfo.Values field : CsipcModuleInfo.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (final CsipcModuleInfo.Stores field : CsipcModuleInfo.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
            // nothing
        }

        /**
         * Takes the same store reference as the source; setting new options later only replaces
         * this builder's reference.
         */
        private Builder(final CsipcModuleInfo source) {
            PbArguments.checkNotNull(source, "source");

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

        public CsipcModuleInfo build() {
            return new CsipcModuleInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Recomputed through a fresh build each time, so it changes whenever setUnknownOptions
         * changes the options.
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

            // Builders compare equal exactly when the objects they would build do.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
