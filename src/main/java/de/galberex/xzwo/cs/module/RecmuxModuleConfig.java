package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable config of the recmux module. Values and Stores declare no constants, so every stored
 * entry is kept as an unknown option and round-trips unchanged.
 */
public final class RecmuxModuleConfig {

    /**
     * Built from an empty builder, so the default instance holds the empty store.
     */
    private static final RecmuxModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * Returns the shared, immutable default <code>RecmuxModuleConfig</code>.
     * @return The shared, immutable default <code>RecmuxModuleConfig</code>.
     */
    public static RecmuxModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a new <code>RecmuxModuleConfig</code> instance from a previously
     * stored <code>PbStore</code> object.
     * @param store The previously stored <code>PbStore</code> object that
     *        contains the data of a <code>RecmuxModuleConfig</code> instance. This
     *        must not be <code>null</code>.
     * @return A new <code>RecmuxModuleConfig</code> instance that is populated from
     *         the given <code>PbStore</code> object.
     * @throws NullPointerException If the given <code>PbStore</code> object is
     *         <code>null</code>.
     */
    public static RecmuxModuleConfig restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Never null: the builder starts with the empty store and setUnknownOptions rejects null.
     */
    private final PbStore unknownOptions;

    /**
     * Lazily cached hash code; zero means not yet computed, so a real hash of zero is recomputed
     * on every call.
     */
    private int hash;

    private RecmuxModuleConfig(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        unknownOptions = builder.unknownOptions;
    }

    /**
     * Returns the values that are associated with unknown store addresses.
     * @return The values that are associated with unknown store addresses.
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Returns a <code>PbStore</code> object that represents this object.
     * @return A <code>PbStore</code> object that represents this object.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Unknown options are merged into a fresh store; with no known fields, the result carries
        // exactly the unknown entries.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Returns a new <code>Builder</code> that is initialized with the values of this instance.
     * @return A new <code>Builder</code> that is initialized with the values of this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The race on the cached field is benign, because every thread computes the same value
        // from an immutable field.
        int result = hash;
        if ( 0 == result ) {
            final int prime = 31;
            result = 1;
            // With a store hash of 5, this gives 31 * 1 + 5 = 36.
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if ( this == obj ) {
            return true;
        }

        if ( !( obj instanceof RecmuxModuleConfig ) ) {
            return false;
        }

        final RecmuxModuleConfig other = (RecmuxModuleConfig) obj;

        // Check hash codes if not zero
        final int hash = this.hash;
        final int hashOther = other.hash;
        // Cached hashes are compared only when both are already computed; differing hashes prove
        // inequality, while equal ones still need the full comparison.
        if ( 0 != hash && 0 != hashOther && hash != hashOther ) {
            return false;
        }

        // Compare values
        if ( !unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }


    public static final class Builder {

        /**
         * Returns a new <code>Builder</code> instance.
         * @return A new <code>Builder</code> instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new <code>Builder</code> instance with values
         * initialized from an existing <code>RecmuxModuleConfig</code> instance.
         * @param source An existing <code>RecmuxModuleConfig</code>
         *        instance. This must not be <code>null</code>.<br>Note that the
         *        constructed <code>Builder</code> does not keep a reference to
         *        the given <code>RecmuxModuleConfig</code> instance, so that
         *        later modifications will not be reflected by the
         *        <code>Builder</code>.
         * @return A new <code>Builder</code> instance with values initialized from an existing
         *  <code>RecmuxModuleConfig</code> instance.
         * @throws NullPointerException If the given <code>RecmuxModuleConfig</code> instance is <code>null</code>.
         */
        public static Builder copyOf(RecmuxModuleConfig source) {
            return new Builder(source);
        }

        /**
         * Restores a new <code>Builder</code> instance from a previously
         * stored <code>PbStore</code> object.
         * @param store The previously stored <code>PbStore</code> object that
         *        contains the data of a <code>RecmuxModuleConfig</code> instance. This
         *        must not be <code>null</code>.
         * @return A new <code>Builder</code> instance that is populated from
         *         the given <code>PbStore</code> object.
         * @throws NullPointerException If the given <code>PbStore</code> object is
         *         <code>null</code>.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Entries at known addresses are removed so that only unknown ones remain; both enums
            // are empty, so nothing is removed here.
            for ( Values field : Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for ( Stores field : Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // Always leaves a non-null store, as store.newBuilder().build() cannot yield null
            // through setUnknownOptions.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private PbStore unknownOptions;

        private Builder() {
            // A builder created from scratch starts with no unknown options instead of null.
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(RecmuxModuleConfig source) {
            PbArguments.checkNotNull(source, "source");
            // The store reference is shared and not copied; this relies on PbStore being
            // immutable.
            unknownOptions = source.unknownOptions;
        }

        /**
         * Returns the values that are associated with unknown store addresses.
         * @return The values that are associated with unknown store addresses.
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Sets the values that are associated with unknown store addresses.
         * @param unknownOptions The values that are associated with unknown store addresses.
         * @return The <code>Builder</code> instance.
         * @throws NullPointerException If the given <code>unknownOptions</code> is <code>null</code>.
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Builds and returns the <code>RecmuxModuleConfig</code> instance.
         * @return The <code>RecmuxModuleConfig</code> instance.
         */
        public RecmuxModuleConfig build() {
            return new RecmuxModuleConfig(this);
        }

        /**
         * Builds and returns a <code>PbStore</code> object that represents this object.
         * @return A <code>PbStore</code> object that represents this object.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a throwaway instance so the hash matches that of the config built from this
            // builder.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if ( this == obj ) {
                return true;
            }

            if ( !( obj instanceof Builder ) ) {
                return false;
            }

            Builder other = (Builder) obj;
            // Builders are equal when the configs they would build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Known value addresses; none are declared, so restore keeps every value as unknown.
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
     * Known nested store addresses; none are declared, so restore keeps every nested store as
     * unknown.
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
