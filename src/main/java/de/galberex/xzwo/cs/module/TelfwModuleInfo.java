/*
 * Immutable carrier for a module's info section, whose only state is a PbStore held as unknown
 * options; the constructor is private, so the nested Builder is the only way to make an instance.
 * restore feeds a store through Builder.restore, which strips the addresses named by the Values
 * and Stores enums before setting the rest. store() merges those options into a fresh builder to
 * write them out. Builders can start empty, from a store, or from an existing instance via copyOf,
 * and their equals, hashCode and toString all go through build().
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelfwModuleInfo {

    // -------------------------------------------------------------------------

    public enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    // -------------------------------------------------------------------------

    public enum Stores implements PbStoreField {
        /**
         * Nested-store addresses owned by this type; restore removes them with delStore rather
         * than delValue.
         */
        ;

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    // -------------------------------------------------------------------------

    private static final TelfwModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static TelfwModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A null store is rejected inside Builder.restore by PbArguments before any builder work.
     */
    public static TelfwModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    // -------------------------------------------------------------------------

    private final PbStore unknownOptions;

    private TelfwModuleInfo(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        // The builder's current store reference is taken as is; later setUnknownOptions calls on
        // that builder replace its own field and do not reach this instance.
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Writes out a new store built by merging the unknown options into an empty builder; since no
     * known fields exist, nothing else is added.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // -------------------------------------------------------------------------

    private int hash;

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result
                  + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        // instanceof also rejects null, so equals(null) returns false without reaching the cast.
        if (!(obj instanceof TelfwModuleInfo))
            return false;
        final TelfwModuleInfo other = (TelfwModuleInfo) obj;
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
            return false;
        if (!this.unknownOptions.equals(other.unknownOptions))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    // -------------------------------------------------------------------------

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelfwModuleInfo source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // Deletions run on a builder derived from the input via newBuilder, and the built
            // result, not the input itself, is stored as the unknown options.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final Values field: Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final Stores field: Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private PbStore unknownOptions;

        private Builder() {
            super();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(final TelfwModuleInfo source) {
            super();
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Null is rejected, keeping the rule that an instance always holds a store.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TelfwModuleInfo build() {
            return new TelfwModuleInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal exactly when the instances they would build are equal, which
         * compares their unknown options.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        /**
         * Text comes from a built instance, so it matches that instance's store() output.
         */
        @Override
        public String toString() {
            return build().toString();
        }

    }

}
