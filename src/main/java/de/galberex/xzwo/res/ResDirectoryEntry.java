package de.galberex.xzwo.res;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * An entry of a resource directory record.
 *
 */
public final class ResDirectoryEntry {

    /**
     * Shared default entry with the directory flag false.
     */
    private static final ResDirectoryEntry DEFAULT_INSTANCE = new ResDirectoryEntry(Builder.newInstance());

    /**
     * Gets a default instance of a {@link ResDirectoryEntry}.
     *
     * @return a default {@link ResDirectoryEntry} instance
     */
    public static ResDirectoryEntry getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a {@link ResDirectoryEntry} instance from a {@link PbStore}.
     *
     * @param store the store
     * @return the created {@link ResDirectoryEntry} instance
     */
    public static ResDirectoryEntry restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Restores a store from a {@link PbStore}.
     *
     * @param store the store
     * @return the created store
     */
    public static PbStore restoreUnknownOptions(final PbStore store) {
        PbArguments.checkNotNull(store, "store");

        // Removes only the known value fields and keeps everything else.
        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        for (final Values field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }

        return unknownOptionsBuilder.build();
    }

    private final boolean directory;

    private int hash;

    private ResDirectoryEntry(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        directory = builder.directory;
    }

    /**
     * Gets the directory flag.
     *
     * @return <code>true</code> if this entry is a directory, <code>false</code> otherwise
     */
    public boolean isDirectory() {
        return directory;
    }

    /**
     * Gets a {@link PbStore} instance representing this object.
     *
     * @return a {@link PbStore} instance
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.DIRECTORY.getAddress(), directory);

        return storeBuilder.build();
    }

    /**
     * Create a {@link ResDirectoryEntry.Builder} instance initialized from this {@link ResDirectoryEntry} instance.
     *
     * @return the created {@link ResDirectoryEntry.Builder} instance
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is cached after the first call; the one-flag result is never 0, so it is
        // computed only once.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(directory);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ResDirectoryEntry)) {
            return false;
        }
        final ResDirectoryEntry other = (ResDirectoryEntry) obj;
        // Unequal cached hashes short-circuit the flag comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (directory != other.directory) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * A builder class for {@link ResDirectoryEntry} instances.
     */
    public static final class Builder {

        /**
         * Creates a new {@link Builder} instance.
         *
         * @return the created {@link Builder} instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new {@link Builder} instance as a copy of an existing {@link ResDirectoryEntry} instance.
         *
         * @param source the {@link ResDirectoryEntry} instance to copy from
         * @return the created {@link Builder} instance
         */
        public static Builder copyOf(final ResDirectoryEntry source) {
            return new Builder(source);
        }

        /**
         * Restores a {@link Builder} instance from a {@link PbStore}.
         *
         * @param store the store
         * @return the restored {@link Builder} instance
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<Boolean> directory = store.getValueBool(Values.DIRECTORY.getAddress());
            // A missing flag leaves the default false; this restore never throws.
            if (directory.isPresent()) {
                builder.setDirectory(directory.get());
            }

            return builder;
        }

        /**
         * Entries are files unless marked as directories.
         */
        private boolean directory = false;

        private Builder() {}

        private Builder(final ResDirectoryEntry source) {
            PbArguments.checkNotNull(source, "source");

            directory = source.directory;
        }

        /**
         * Gets the directory flag.
         *
         * @return <code>true</code> if this entry is a directory, <code>false</code> otherwise
         */
        public boolean isDirectory() {
            return directory;
        }

        /**
         * Sets the directory flag.
         *
         * @param directory set to <code>true</code> if this entry is a directory, <code>false</code> otherwise
         * @return this {@link Builder} instance
         */
        public Builder setDirectory(final boolean directory) {
            this.directory = directory;
            return this;
        }

        /**
         * Builds a {@link ResDirectoryEntry} instance with the current properties.
         *
         * @return a new {@link ResDirectoryEntry} instance
         */
        public ResDirectoryEntry build() {
            return new ResDirectoryEntry(this);
        }

        /**
         * Gets a new {@link PbStore} instance representing the {@link ResDirectoryEntry} instance with the current properties.
         *
         * @return a new {@link PbStore} instance
         */
        public PbStore store() {
            return build().store();
        }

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
            // Builders compare by the entries they would build right now.
            return (build().equals(other.build()));
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private enum Values implements PbStoreField {

        DIRECTORY("directory");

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
}
