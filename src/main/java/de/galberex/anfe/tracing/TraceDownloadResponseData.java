package de.galberex.anfe.tracing;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Contains responses data for trace downloads.
 */
public final class TraceDownloadResponseData {

    /**
     * Identifier for corresponding trace download.
     */
    private final int identifier;

    /**
     * Number of files to be included in trace download.
     */
    private final PbIntPositive fileCount;

    /**
     * Cached hash code value.
     */
    private int hash;

    /**
     * Returns a trace download response instance restored from the specified {@link Store}'s contents. The restoration
     * uses the {@link Store} {@link #store()} method generates and can hence directly used on the results of that
     * method.
     * 
     * @param store
     *            The Store containing the trace download response details.
     * 
     * @return The trace download response.
     * 
     * @throws PbRestorationException
     *             If the {@link Store} contains invalid or missing trace download response data.
     * @throws IllegalArgumentException
     *             If argument store is <code>null</code>.
     */
    public static TraceDownloadResponseData restore(final PbStore store) throws PbRestorationException {

        // A missing identifier throws here, while a missing file count silently falls back to the
        // builder default of 1.
        final Builder builder = Builder.restore(store);
        return builder.build();
    }

    private TraceDownloadResponseData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.identifier = builder.identifier;

        this.fileCount = builder.fileCount;
    }

    /**
     * Returns the download id.
     * 
     * @return The identifier.
     */
    public int getIdentifier() {
        return identifier;
    }

    /**
     * Returns the number of files to be downloaded.
     * 
     * @return The file count.
     */
    public PbIntPositive getFileCount() {
        return fileCount;
    }

    /**
     * Serializes this instance into a {@link Store}.
     * 
     * @return The serialized trace download response.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValueInt(Values.IDENTIFIER.getAddress(), identifier);
        // The file count is written as a plain int, so restore reads back the same value through
        // Increment.fromInt.
        storeBuilder.setValueInt(Values.FILE_COUNT.getAddress(), fileCount.intValue());

        return storeBuilder.build();
    }

    /**
     * Creates a new instance of this response data object's builder. This is a convenience method that is equivalent to
     * <code>Builder.copyOf(this)</code>.
     * 
     * @return The builder instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result;
        // A zero cache value means not yet computed; a real hash of 0 would simply be recomputed
        // on each call, which is harmless because the fields are final.
        if ((result = hash) == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + identifier;
            result = prime * result + fileCount.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TraceDownloadResponseData)) {
            return false;
        }

        final TraceDownloadResponseData other = (TraceDownloadResponseData) obj;

        // Unequal cached hashes prove inequality, but equal hashes still fall through to the full
        // field comparison.
        if ((hash != 0) && (other.hash != 0)) {
            // Both have a hash set. -> Compare real hashes, since
            // they avoid all the following heavy comparison operations.
            if (hash != other.hash) {
                return false;
            }
        }

        if (identifier != other.identifier) {
            return false;
        }

        if (!fileCount.equals(other.fileCount)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Builder for {@link TraceDownloadResponseData} instances.
     */
    public static final class Builder {

        /**
         * Creates a new instance of this builder such that it initially already contains all data the builder can hold
         * and that are provided as arguments.
         * 
         * @param identifier
         *            The identifier.
         * 
         * @return The builder instance.
         */
        public static Builder newInstance(final int identifier) {
            return new Builder(identifier);
        }

        /**
         * Creates a new instance of this builder such that it initially already contains all data the builder can hold
         * and that are contained the provided {@link TraceDownloadResponseData} object.
         * 
         * @param source
         *            The trace download response data.
         * 
         * @return The builder instance.
         */
        public static Builder copyOf(final TraceDownloadResponseData source) {
            return new Builder(source);
        }

        /**
         * Creates a trace download response builder using data contained in the specified {@link Store}. Restoration
         * requires that this {@link Store} contained a builder state when {@link #store()} has been invoked on it.
         * 
         * @param store
         *            The Store.
         * 
         * @return The builder instance.
         * 
         * @throws PbRestorationException
         *             If the {@link Store} cannot be restored for any reason.
         * @throws IllegalArgumentException
         *             If argument store is <code>null</code>.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {

            PbArguments.checkNotNull(store, "store");

            final PbOptional<Integer> identifier = store.getValueInt(Values.IDENTIFIER.getAddress());

            if (!identifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
            }

            final Builder builder = Builder.newInstance(identifier.get());
            // If the stored int is absent, or fromInt yields no value for it, the file count stays
            // at the default of 1.
            final PbOptional<PbIntPositive> fileCount = PbIntPositive.fromInt(store.getValueInt(Values.FILE_COUNT.getAddress()));

            if (fileCount.isPresent()) {
                builder.setFileCount(fileCount.get());
            }

            return builder;
        }

        /**
         * Identifier for corresponding trace download.
         */
        private int identifier;

        /**
         * Number of files to be included in trace download.
         */
        private PbIntPositive fileCount = PbIntPositive.valueOf(1);

        private Builder(final int identifier) {
            setIdentifier(identifier);
        }

        private Builder(final TraceDownloadResponseData source) {
            PbArguments.checkNotNull(source, "source");
            this.identifier = source.identifier;
            // Increment is shared rather than copied, which is fine only as long as it is
            // immutable.
            this.fileCount = source.fileCount;
        }

        /**
         * Returns the identifier.
         * 
         * @return Identifier for corresponding trace download.
         */
        public int getIdentifier() {
            return identifier;
        }

        /**
         * Sets the download identifier.
         * 
         * @param identifier
         *            The identifier for corresponding trace download to be set.
         * 
         * @return This instance (fluent API).
         * 
         * @throws IllegalArgumentException
         *             If argument identifier is <code>null</code>.
         */
        public Builder setIdentifier(final int identifier) {
            // identifier is a primitive int, so this check can never fail; any int value,
            // including 0 and negatives, is accepted.
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        /**
         * Returns the file count.
         * 
         * @return Number of files to be included in trace download.
         */
        public PbIntPositive getFileCount() {
            return fileCount;
        }

        /**
         * Sets the number of files to be downloaded.
         * 
         * @param fileCount
         *            The file count to be set.
         * 
         * @return This instance (fluent API).
         * 
         * @throws IllegalArgumentException
         *             If argument fileCount is <code>null</code>.
         */
        public Builder setFileCount(final PbIntPositive fileCount) {
            PbArguments.checkNotNull(fileCount, "fileCount");
            this.fileCount = fileCount;
            return this;
        }

        /**
         * Convenience method to set the file count.
         * equivalent to:
         * 
         * <pre>
         * {@code
         * setFileCount(Increment.valueOf(fileCount));
         * }
         * </pre>
         * 
         * @param fileCount
         *            The file count.
         * 
         * @return The builder instance to allow method call chaining.
         */
        public Builder setFileCount(final int fileCount) {
            return setFileCount(PbIntPositive.valueOf(fileCount));
        }

        /**
         * Constructs a new  {@link TraceDownloadResponseData} instance that contains all information that
         * was provided to this builder by setter method invocations.
         * 
         * @return The new trace download response data.
         */
        public TraceDownloadResponseData build() {
            return new TraceDownloadResponseData(this);
        }

        /**
         * Constructs a new Store containing all information that was provided to this builder by setter method
         * invocations. This is a convenience method, that is equivalent to
         * <code>{@link #build()}.{@link #store() store()}</code>.
         * 
         * @return The built Store.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // A fresh instance is built on every call, so the builder's hash and equality follow
            // its current state and change as setters are called.
            return build().hashCode();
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

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private static enum Values implements PbStoreField {

        /**
         * Address for the trace download response identifier.
         */
        IDENTIFIER("identifier"),

        /**
         * Address for the trace download response fileCount.
         */
        FILE_COUNT("fileCount");

        /** The protocol buffer address value stored in this instance. */
        private final PbStoreAddress address;

        /**
         * These addresses are the stored field names; renaming one breaks restoring stores written
         * with the old name.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
