package de.galberex.anfe.tracing;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Contains response data of anynode trace files sizes information.
 */
public class TraceFilesSize {

    /**
     * Empty instance of {@link TraceFilesSize}.
     */
    private static final TraceFilesSize DEFAULT_INSTANCE = new TraceFilesSize(Builder.newInstance());

    /**
     * Size of anynode trace files currently written in bytes.
     */
    private final PbOptional<Long> anynodeTraceFilesSizes;

    /**
     * Size of anynodefe trace files currently written in bytes.
     */
    private final PbOptional<Long> anynodefeTraceFilesSizes;

    /**
     * Size of anynodead trace files currently written in bytes.
     */
    private final PbOptional<Long> anynodeadTraceFilesSizes;

    /**
     * Size of anynodemon trace files currently written in bytes.
     */
    private final PbOptional<Long> anynodemonTraceFilesSizes;

    /**
     * Cached hash code value.
     */
    private int hash;

    /**
     * Returns default instance of {@link TraceFilesSize}.
     * 
     * @return Default instance of {@link TraceFilesSize}
     */
    public static TraceFilesSize getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Creates new {@link TraceFilesSize} instance with given data.
     * 
     * @param anynodeTraceFilesSizes
     *            Size of anynode trace files currently written in bytes.
     * @param anynodefeTraceFilesSizes
     *            Size of anynodefe trace files currently written in bytes.
     * @param anynodeadTraceFilesSizes
     *            Size of anynodead trace files currently written in bytes.
     * @param anynodemonTraceFilesSizes
     *            Size of anynodemon trace files currently written in bytes.
     * 
     * @return New instance of {@link TraceFilesSize}
     */
    public static TraceFilesSize newInstance(final PbOptional<Long> anynodeTraceFilesSizes,
            final PbOptional<Long> anynodefeTraceFilesSizes, final PbOptional<Long> anynodeadTraceFilesSizes,
            final PbOptional<Long> anynodemonTraceFilesSizes) {
        // Null Optionals are rejected by the builder setters with IllegalArgumentException;
        // absence must be passed as an empty Optional.
        return Builder
                .newInstance(anynodeTraceFilesSizes, anynodefeTraceFilesSizes, anynodeadTraceFilesSizes,
                        anynodemonTraceFilesSizes).build();
    }

    /**
     * Returns a TraceFilesSize instance restored from the specified {@link Store}'s contents. The restoration
     * uses the {@link Store} {@link #store()} method generates and can hence be used directly on the results of that
     * method.
     * 
     * @param store
     *            The Store containing TraceFilesSize response details.
     * 
     * @return The new TraceFilesSize.
     * 
     * @throws IllegalArgumentException
     *             If argument store is <code>null</code>.
     */
    public static TraceFilesSize restore(final PbStore store) {
        // Unlike TraceDownloadResponseData, restoring never fails on missing data, because every
        // field is optional and a missing address stays empty.
        return Builder.restore(store).build();
    }

    private TraceFilesSize(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.anynodeTraceFilesSizes = builder.anynodeTraceFilesSizes;
        this.anynodefeTraceFilesSizes = builder.anynodefeTraceFilesSizes;
        this.anynodeadTraceFilesSizes = builder.anynodeadTraceFilesSizes;
        this.anynodemonTraceFilesSizes = builder.anynodemonTraceFilesSizes;
    }

    /**
     * Returns the anynode trace files sizes.
     * 
     * @return The anynode trace files sizes.
     */
    public PbOptional<Long> getAnynodeTraceFilesSizes() {
        return anynodeTraceFilesSizes;
    }

    /**
     * Returns the anynodefe trace files sizes.
     *
     * @return The anynodefe trace files sizes.
     */
    public PbOptional<Long> getAnynodefeTraceFilesSizes() {
        return anynodefeTraceFilesSizes;
    }

    /**
     * Returns the anynodead trace files sizes.
     *
     * @return The anynodead trace files sizes.
     */
    public PbOptional<Long> getAnynodeadTraceFilesSizes() {
        return anynodeadTraceFilesSizes;
    }

    /**
     * Returns the anynodemon trace files sizes.
     *
     * @return The anynodemon trace files sizes.
     */
    public PbOptional<Long> getAnynodemonTraceFilesSizes() {
        return anynodemonTraceFilesSizes;
    }

    /**
     * Serializes this instance into a {@link Store}; absent sizes are omitted.
     * 
     * @return The serialized trace files sizes bundle.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Absent sizes are left out entirely rather than written as zero, so a restored instance
        // keeps the difference between unknown and 0 bytes.
        if (anynodeTraceFilesSizes.isPresent()) {
            storeBuilder.setValueLong(Values.ANYNODE.getAddress(), anynodeTraceFilesSizes.get());
        }
        if (anynodefeTraceFilesSizes.isPresent()) {
            storeBuilder.setValueLong(Values.ANYNODEFE.getAddress(), anynodefeTraceFilesSizes.get());
        }
        if (anynodeadTraceFilesSizes.isPresent()) {
            storeBuilder.setValueLong(Values.ANYNODEAD.getAddress(), anynodeadTraceFilesSizes.get());
        }
        if (anynodemonTraceFilesSizes.isPresent()) {
            storeBuilder.setValueLong(Values.ANYNODEMON.getAddress(), anynodemonTraceFilesSizes.get());
        }

        return storeBuilder.build();
    }

    /**
     * Creates a new builder initialized with this instance's data.
     * 
     * @return The builder instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result;
        // A zero cache value means not yet computed, so instances whose hash is really 0 recompute
        // it on every call; the fields are final, so the result never changes.
        if ((result = hash) == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + anynodeTraceFilesSizes.hashCode();
            result = prime * result + anynodefeTraceFilesSizes.hashCode();
            result = prime * result + anynodeadTraceFilesSizes.hashCode();
            result = prime * result + anynodemonTraceFilesSizes.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TraceFilesSize)) {
            return false;
        }

        final TraceFilesSize other = (TraceFilesSize) obj;

        // Unequal cached hashes prove inequality; equal hashes still need the field-by-field
        // comparison below.
        if ((hash != 0) && (other.hash != 0)) {
            // Both have a hash set. -> Compare real hashes, since
            // they avoid all the following heavy comparison operations.
            if (hash != other.hash) {
                return false;
            }
        }

        // Optional equality treats two empty values as equal and compares present values by their
        // Long value.
        if (!anynodeTraceFilesSizes.equals(other.anynodeTraceFilesSizes)) {
            return false;
        }
        if (!anynodefeTraceFilesSizes.equals(other.anynodefeTraceFilesSizes)) {
            return false;
        }
        if (!anynodeadTraceFilesSizes.equals(other.anynodeadTraceFilesSizes)) {
            return false;
        }
        if (!anynodemonTraceFilesSizes.equals(other.anynodemonTraceFilesSizes)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Builder for {@link TraceFilesSize} instances.
     */
    public static final class Builder {

        /**
         * Creates a new instance of this builder.
         * 
         * @return The builder instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new instance of this builder such that it initially already
         * contains all data provided.
         * 
         * @param anynodeTraceFilesSizes
         *            The trace files sizes of anynode.
         * @param anynodefeTraceFilesSizes
         *             The trace files sizes of anynodefe.
         * @param anynodeadTraceFilesSizes
         *             The trace files sizes of anynodead.
         * @param anynodemonTraceFilesSizes
         *             The trace files sizes of anynodemon.
         * 
         * @return The builder instance.
         */
        public static Builder newInstance(final PbOptional<Long> anynodeTraceFilesSizes,
                final PbOptional<Long> anynodefeTraceFilesSizes, final PbOptional<Long> anynodeadTraceFilesSizes,
                final PbOptional<Long> anynodemonTraceFilesSizes) {
            // The four arguments are chained through the setters, so any null argument fails there
            // with IllegalArgumentException.
            return newInstance().setAnynodeTraceFilesSizes(anynodeTraceFilesSizes)
                    .setAnynodefeTraceFilesSizes(anynodefeTraceFilesSizes).setAnynodeadTraceFilesSizes(anynodeadTraceFilesSizes)
                    .setAnynodemonTraceFilesSizes(anynodemonTraceFilesSizes);
        }

        /**
         * Creates a new instance of this builder such that it initially already contains all data the builder can hold
         * and that are contained the provided {@link TraceFilesSize} object.
         * 
         * @param source
         *            The trace files size.
         * 
         * @return The builder instance.
         */
        public static Builder copyOf(final TraceFilesSize source) {
            return new Builder(source);
        }

        /**
         * Creates a trace files size builder using data contained in the specified {@link Store}. Restoration
         * requires that this {@link Store} contained a builder state when {@link #store()} has been invoked on it.
         * 
         * @param store
         *            The Store.
         * 
         * @return The builder instance.
         * 
         * @throws IllegalArgumentException
         *             If argument store is <code>null</code>.
         */
        public static Builder restore(final PbStore store) {

            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            final PbOptional<Long> anynodeTraceFilesSizes = store.getValueLong(Values.ANYNODE.getAddress());
            // This presence check is redundant with the empty default, but it keeps a missing
            // address from being set explicitly.
            if (anynodeTraceFilesSizes.isPresent()) {
                builder.setAnynodeTraceFilesSizes(anynodeTraceFilesSizes);
            }
            final PbOptional<Long> anynodefeTraceFilesSizes = store.getValueLong(Values.ANYNODEFE.getAddress());
            if (anynodefeTraceFilesSizes.isPresent()) {
                builder.setAnynodefeTraceFilesSizes(anynodefeTraceFilesSizes);
            }
            final PbOptional<Long> anynodeadTraceFilesSizes = store.getValueLong(Values.ANYNODEAD.getAddress());
            if (anynodeadTraceFilesSizes.isPresent()) {
                builder.setAnynodeadTraceFilesSizes(anynodeadTraceFilesSizes);
            }
            final PbOptional<Long> anynodemonTraceFilesSizes = store.getValueLong(Values.ANYNODEMON.getAddress());
            if (anynodemonTraceFilesSizes.isPresent()) {
                builder.setAnynodemonTraceFilesSizes(anynodemonTraceFilesSizes);
            }

            return builder;
        }

        /**
         * Size of anynode trace files currently written in bytes.
         */
        private PbOptional<Long> anynodeTraceFilesSizes = PbOptional.empty();

        /**
         * Size of anynodefe trace files currently written in bytes.
         */
        private PbOptional<Long> anynodefeTraceFilesSizes = PbOptional.empty();

        /**
         * Size of anynodead trace files currently written in bytes.
         */
        private PbOptional<Long> anynodeadTraceFilesSizes = PbOptional.empty();

        /**
         * Size of anynodemon trace files currently written in bytes.
         */
        private PbOptional<Long> anynodemonTraceFilesSizes = PbOptional.empty();

        private Builder() {
            // Do nothing.
        }

        private Builder(final TraceFilesSize source) {
            PbArguments.checkNotNull(source, "source");
            // The Optional instances are shared rather than copied, which relies on them being
            // immutable.
            this.anynodeTraceFilesSizes = source.anynodeTraceFilesSizes;
            this.anynodefeTraceFilesSizes = source.anynodefeTraceFilesSizes;
            this.anynodeadTraceFilesSizes = source.anynodeadTraceFilesSizes;
            this.anynodemonTraceFilesSizes = source.anynodemonTraceFilesSizes;
        }

        /**
         * Returns the anynode trace files sizes.
         * 
         * @return The anynode trace files sizes.
         */
        public PbOptional<Long> getAnynodeTraceFilesSizes() {
            return anynodeTraceFilesSizes;
        }

        /**
         * Sets the anynode trace files sizes.
         * 
         * @param anynodeTraceFilesSizes
         *            The trace files sizes of anynode to be set.
         * 
         * @return This instance (fluent API).
         * 
         * @throws IllegalArgumentException
         *             If argument anynodeTraceFilesSizes is <code>null</code>.
         */
        public Builder setAnynodeTraceFilesSizes(final PbOptional<Long> anynodeTraceFilesSizes) {
            PbArguments.checkNotNull(anynodeTraceFilesSizes, "anynodeTraceFilesSizes");
            this.anynodeTraceFilesSizes = anynodeTraceFilesSizes;
            return this;
        }

        /**
         * Convenience method to set anynode trace files sizes.
         * 
         * @param anynodeTraceFilesSizes
         *            The anynode trace files sizes.
         * 
         * @return The builder instance to allow method call chaining.
         */
        public Builder setAnynodeTraceFilesSizes(final Long anynodeTraceFilesSizes) {
            // The boxed Long is wrapped with Optional.of, so passing a null Long is handled
            // however that Optional type treats null.
            return setAnynodeTraceFilesSizes(PbOptional.of(anynodeTraceFilesSizes));
        }

        /**
         * Returns the anynodefe trace files size.
         * 
         * @return The anynodefe trace files sizes.
         */
        public PbOptional<Long> getAnynodefeTraceFilesSizes() {
            return anynodefeTraceFilesSizes;
        }

        /**
         * Sets the anynodefe trace files sizes.
         * 
         * @param anynodefeTraceFilesSizes
         *            The trace files sizes of anynodefe to be set.
         * 
         * @return This instance (fluent API).
         * 
         * @throws IllegalArgumentException
         *             If argument anynodefeTraceFilesSizes is <code>null</code>.
         */
        public Builder setAnynodefeTraceFilesSizes(final PbOptional<Long> anynodefeTraceFilesSizes) {
            PbArguments.checkNotNull(anynodefeTraceFilesSizes, "anynodefeTraceFilesSizes");
            this.anynodefeTraceFilesSizes = anynodefeTraceFilesSizes;
            return this;
        }

        /**
         * Convenience method to set anynodefe trace files sizes.
         * 
         * @param anynodefeTraceFilesSizes
         *            The anynodefe trace files sizes.
         * 
         * @return The builder instance to allow method call chaining.
         */
        public Builder setAnynodefeTraceFilesSizes(final Long anynodefeTraceFilesSizes) {
            return setAnynodefeTraceFilesSizes(PbOptional.of(anynodefeTraceFilesSizes));
        }

        /**
         * Returns the anynodead trace files size.
         * 
         * @return The anynodead trace files sizes.
         */
        public PbOptional<Long> getAnynodeadTraceFilesSizes() {
            return anynodeadTraceFilesSizes;
        }

        /**
         * Sets the anynodead trace files sizes.
         * 
         * @param anynodeadTraceFilesSizes
         *            The trace files sizes of anynodead to be set.
         * 
         * @return This instance (fluent API).
         * 
         * @throws IllegalArgumentException
         *             If argument anynodeadTraceFilesSizes is <code>null</code>.
         */
        public Builder setAnynodeadTraceFilesSizes(final PbOptional<Long> anynodeadTraceFilesSizes) {
            PbArguments.checkNotNull(anynodeadTraceFilesSizes, "anynodeadTraceFilesSizes");
            this.anynodeadTraceFilesSizes = anynodeadTraceFilesSizes;
            return this;
        }

        /**
         * Convenience method to set anynodead trace files sizes.
         * 
         * @param anynodeadTraceFilesSizes
         *            The anynodead trace files sizes.
         * 
         * @return The builder instance to allow method call chaining.
         */
        public Builder setAnynodeadTraceFilesSizes(final Long anynodeadTraceFilesSizes) {
            return setAnynodeadTraceFilesSizes(PbOptional.of(anynodeadTraceFilesSizes));
        }

        /**
         * Returns the anynodemon trace files size.
         * 
         * @return The anynodemon trace files sizes.
         */
        public PbOptional<Long> getAnynodemonTraceFilesSizes() {
            return anynodemonTraceFilesSizes;
        }

        /**
         * Sets the anynodemon trace files sizes.
         * 
         * @param anynodemonTraceFilesSizes
         *            The trace files sizes of anynodemon to be set.
         * 
         * @return This instance (fluent API).
         * 
         * @throws IllegalArgumentException
         *             If argument anynodemonTraceFilesSizes is <code>null</code>.
         */
        public Builder setAnynodemonTraceFilesSizes(final PbOptional<Long> anynodemonTraceFilesSizes) {
            PbArguments.checkNotNull(anynodemonTraceFilesSizes, "anynodemonTraceFilesSizes");
            this.anynodemonTraceFilesSizes = anynodemonTraceFilesSizes;
            return this;
        }

        /**
         * Convenience method to set anynodemon trace files sizes.
         * 
         * @param anynodemonTraceFilesSizes
         *            The anynodemon trace files sizes.
         * 
         * @return The builder instance to allow method call chaining.
         */
        public Builder setAnynodemonTraceFilesSizes(final Long anynodemonTraceFilesSizes) {
            return setAnynodemonTraceFilesSizes(PbOptional.of(anynodemonTraceFilesSizes));
        }

        /**
         * Constructs a new {@link TraceFilesSize} instance that contains all information that
         * was provided to this builder by setter method invocations. 
         * 
         * @return A new TraceFilesSize.
         */
        public TraceFilesSize build() {
            return new TraceFilesSize(this);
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
            // A new instance is built for each call, so the value tracks the builder's current
            // contents and must not be cached while the builder is still changing.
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
         * Address for anynodes trace files sizes value.
         */
        ANYNODE("anynodeTraceFilesSizes"),

        /**
         * Address for anynodefes trace files sizes value.
         */
        ANYNODEFE("anynodefeTraceFilesSizes"),

        /**
         * Address for anynodeads trace files sizes value.
         */
        ANYNODEAD("anynodeadTraceFilesSizes"),

        /**
         * Address for anynodemons trace files sizes value.
         */
        ANYNODEMON("anynodemonTraceFilesSizes");

        /** The protocol buffer address value stored in this instance. */
        private final PbStoreAddress address;

        /**
         * These strings are the persisted store addresses; changing one breaks restoring stores
         * written with the old name.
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
