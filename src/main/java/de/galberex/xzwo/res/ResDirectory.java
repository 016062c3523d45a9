package de.galberex.xzwo.res;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * A resource directory record.
 *
 */
public final class ResDirectory {

    /**
     * Creates a new {@link ResDirectory} instance.
     *
     * @param name the resource name
     * @return the created {@link ResDirectory} instance
     */
    public static ResDirectory newInstance(final ResName name) {
        return Builder.newInstance(name).build();
    }

    /**
     * Restores a {@link ResDirectory} instance from a {@link PbStore}.
     *
     * @param store the store
     * @return the created {@link ResDirectory} instance
     * @throws PbRestorationException in case the {@link ResDirectory} instance could not be restored
     */
    public static ResDirectory restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final ResName name;

    private final ResDirectoryEntryMap entries;

    private final PbStore unknownOptions;

    /**
     * Cached hash code; 0 means not computed yet, so a value that really hashes to 0 is recomputed
     * on each call.
     */
    private int hash;

    private ResDirectory(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        name = builder.name;
        entries = builder.entries;
        unknownOptions = builder.unknownOptions;
    }

    /**
     * Gets the resource name.
     *
     * @return the resource name
     */
    public ResName getName() {
        return name;
    }

    /**
     * Gets the list of directory entries.
     *
     * @return a list of directory entries
     */
    public ResDirectoryEntryMap getEntries() {
        return entries;
    }

    /**
     * Gets all unknown options.
     *
     * @return a store with all unknown options
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Gets a {@link PbStore} instance representing this object.
     *
     * @return a {@link PbStore} instance
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.NAME.getAddress(), name.encode());
        storeBuilder.setStore(Stores.ENTRIES.getAddress(), entries.store());
        // Unknown options are merged after the known fields, which lets fields this class does not
        // read survive a save and restore.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Create a {@link ResDirectory.Builder} instance initialized from this {@link ResDirectory} instance.
     *
     * @return the created {@link ResDirectory.Builder} instance
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // The fields are final, so the hash can be computed lazily once; a race only repeats the
        // same calculation.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + name.hashCode();
            result = prime * result + entries.hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ResDirectory)) {
            return false;
        }
        final ResDirectory other = (ResDirectory) obj;
        // Two cached hashes that differ prove inequality without comparing the fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!name.equals(other.name)) {
            return false;
        }
        if (!entries.equals(other.entries)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * A builder class for {@link ResDirectory} instances.
     */
    public static final class Builder {

        /**
         * Creates a new {@link Builder} instance.
         *
         * @param name the resource name
         * @return the created {@link Builder} instance.
         */
        public static Builder newInstance(final ResName name) {
            return new Builder(name);
        }

        /**
         * Creates a new {@link Builder} instance as a copy of an existing {@link ResDirectory} instance.
         *
         * @param source the {@link ResDirectory} instance to copy from
         * @return the created {@link Builder} instance
         */
        public static Builder copyOf(final ResDirectory source) {
            return new Builder(source);
        }

        /**
         * Restores a {@link Builder} instance from a {@link PbStore}.
         *
         * @param store the store
         * @return the restored {@link Builder} instance
         * @throws PbRestorationException in case the {@link Builder} instance could not be restored
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // Starts from a copy of the whole store and strips every known address, leaving only
            // the unknown fields to carry along.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            final PbOptional<ResName> name = ResName.fromString(store.getValue(Values.NAME.getAddress()));
            if (!name.isPresent()) {
                // The name is the only required field; a missing or unparsable name stops the
                // restore.
                throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
            }

            final Builder builder = newInstance(name.get());

            final PbOptional<PbStore> entriesStore = store.getStore(Stores.ENTRIES.getAddress());
            // An absent entries store leaves the builder's empty map in place.
            if (entriesStore.isPresent()) {
                builder.setEntries(ResDirectoryEntryMap.restore(entriesStore.get()));
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private ResName name;

        /**
         * Defaults allow a directory with no entries and no unknown options.
         */
        private ResDirectoryEntryMap entries = ResDirectoryEntryMap.getEmptyInstance();

        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder(final ResName name) {
            // Routed through setName so a null name is rejected from the start.
            setName(name);
        }

        private Builder(final ResDirectory source) {
            PbArguments.checkNotNull(source, "source");

            name = source.name;
            entries = source.entries;
            unknownOptions = source.unknownOptions;
        }

        /**
         * Gets the resource name.
         *
         * @return the resource name
         */
        public ResName getName() {
            return name;
        }

        /**
         * Sets the resource name.
         *
         * @param name the resource name
         * @return this {@link Builder} instance
         */
        public Builder setName(final ResName name) {
            PbArguments.checkNotNull(name, "name");

            this.name = name;
            return this;
        }

        /**
         * Gets the list of directory entries.
         *
         * @return the directory entries
         */
        public ResDirectoryEntryMap getEntries() {
            return entries;
        }

        /**
         * Sets a list of directory entries.
         *
         * @param entries a list of directory entries
         * @return this {@link Builder} instance
         */
        public Builder setEntries(final ResDirectoryEntryMap entries) {
            PbArguments.checkNotNull(entries, "entries");

            this.entries = entries;
            return this;
        }

        /**
         * Gets all unknown options.
         *
         * @return a store with all unknown options
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Sets all unknown options.
         *
         * @param unknownOptions a store with all unknown options
         * @return this {@link Builder} instance
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Builds a {@link ResDirectory} instance with the current properties.
         *
         * @return a new {@link ResDirectory} instance
         */
        public ResDirectory build() {
            return new ResDirectory(this);
        }

        /**
         * Gets a new {@link PbStore} instance representing the {@link ResDirectory} instance with the current properties.
         *
         * @return a new {@link PbStore} instance
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Equality and hashing of builders build a snapshot, so two builders match when their
         * current values would build equal directories.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return (build().equals(other.build()));
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private enum Values implements PbStoreField {

        NAME("name");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private enum Stores implements PbStoreField {

        ENTRIES("entries");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
