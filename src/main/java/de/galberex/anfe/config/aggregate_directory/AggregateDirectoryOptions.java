package de.galberex.anfe.config.aggregate_directory;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.usragg.UsraggBackendList;
import de.galberex.xzwo.usragg.UsraggOptions;

/**
 * Aggregate Directory configuration options.
 *
 * @see UsraggOptions
 */
public final class AggregateDirectoryOptions {

    /**
     * Returns the default Aggregate Directory configuration options.
     *
     * @return The default configuration options.
     */
    public static AggregateDirectoryOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The default instance is built once from a fresh builder, so it has no directory name, an
     * empty backend list and empty unknown options; callers share this one immutable object.
     */
    private static final AggregateDirectoryOptions DEFAULT_INSTANCE = new AggregateDirectoryOptions(Builder
            .newInstance());

    /**
     * Restores {@link AggregateDirectoryOptions} from the given store.
     *
     * @param store
     *            The store to restore the object from.
     *
     * @return The restored object.
     * @see #store()
     */
    public static AggregateDirectoryOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Creates an {@link AggregateDirectoryOptions} object for the given {@link UsraggOptions}.
     *
     * @param xzwoOptions
     *            The xzwo options.
     * @param xzwoUsrDirectoryName
     *            The xzwo user directory name.
     *
     * @return The AggregateDirectoryOptions object for the given config.
     */
    public static AggregateDirectoryOptions fromXzwo(final UsraggOptions xzwoOptions,
            final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName) {
        return Builder.fromXzwo(xzwoOptions, xzwoUsrDirectoryName).build();
    }

    private final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName;

    private final UsraggBackendList backends;

    private final PbStore unknownOptions;

    /**
     * Cached hash code, computed lazily. Zero means "not yet computed", so an object whose real
     * hash is zero recomputes it on every call; the fields are final, so concurrent recomputation
     * yields the same value.
     */
    private int hash;

    private AggregateDirectoryOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.xzwoUsrDirectoryName = builder.xzwoUsrDirectoryName;
        this.backends = builder.backends;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * The name of the xzwo user directory.
     *
     * @return The name of the xzwo user directory.
     */
    public PbOptional<CsObjectRecordName> getXzwoUsrDirectoryName() {
        return this.xzwoUsrDirectoryName;
    }

    /**
     * The backends.
     *
     * @return The backends.
     */
    public UsraggBackendList getBackends() {
        return this.backends;
    }

    /**
     * The unknown Aggregate Directory options contained in the original object restored via
     * {@link #restore(Store)} (mainly for internal use).
     *
     * @return The unknown options.
     */
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Writes the directory name only when present, so a restored store without the value gives
     * back Optional.empty(). The backends store is always written, even when empty.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.xzwoUsrDirectoryName.isPresent()) {
            storeBuilder.setValue(Values.XZWO_USR_DIRECTORY_NAME.getAddress(), this.xzwoUsrDirectoryName.get());
        }

        storeBuilder.setStore(Stores.BACKENDS.getAddress(), this.backends.store());

        // Unknown options are merged last with the overwrite flag set. Restoring strips the known
        // addresses from them, so normally they do not collide; if a caller sets unknown options
        // that reuse a known address, the unknown value wins in the stored result.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Creates an {@link UsraggOptions.Builder} object containing the backends and the unknown options of this object.
     *
     * <p>
     * The returned object does NOT contain the xzwo user directory name.
     *
     * @return An {@link UsraggOptions.Builder} containing all xzwo options corresponding to the options contained in
     *         this object.
     * @see #getUnknownOptions()
     */
    public UsraggOptions.Builder toXzwoBuilder() {
        // The directory name is left out on purpose, as the Javadoc states; converting back with
        // fromXzwo needs it passed separately.
        final UsraggOptions.Builder builder = UsraggOptions.Builder.newInstance()
                .setBackends(this.backends)
                .setUnknownOptions(this.unknownOptions);

        return builder;
    }

    /**
     * Equivalent to: {@code toXzwoBuilder().build()}
     */
    public UsraggOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    /**
     * Creates a new builder to create new {@link AggregateDirectoryOptions} objects from this object.
     *
     * @return The new builder.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.xzwoUsrDirectoryName.hashCode();
            result = prime * result + this.backends.hashCode();
            result = prime * result + this.unknownOptions.hashCode();

            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AggregateDirectoryOptions)) {
            return false;
        }

        final AggregateDirectoryOptions other = (AggregateDirectoryOptions) obj;

        // Shortcut only when both hashes are already cached: different cached hashes prove
        // inequality, while an uncached side (zero) falls through to the field comparison.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.xzwoUsrDirectoryName.equals(other.xzwoUsrDirectoryName)) {
            return false;
        }

        if (!this.backends.equals(other.backends)) {
            return false;
        }

        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The string form is the stored form, so two objects with the same toString store the same
        // data.
        return store().toString();
    }

    /**
     * Addresses of nested stores this class understands. Restoring removes every address listed
     * here from the unknown options, so adding a constant changes what is kept as unknown.
     */
    public enum Stores implements PbStoreField {

        BACKENDS ("backends");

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

    public static final class Builder {

        /**
         * Creates a new builder with default options.
         *
         * @return The new builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new builder with options taken from the given source object.
         *
         * @param source
         *            The source object whose options to use as initial builder options.
         *
         * @return The new builder.
         */
        public static Builder copyOf(final AggregateDirectoryOptions source) {
            return new Builder(source);
        }

        /**
         * Restores {@link AggregateDirectoryOptions} from the given store.
         *
         * @param store
         *            The store to restore the object from.
         *
         * @return The restored object.
         * @see AggregateDirectoryOptions#store()
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // Unknown options start as a copy of the whole store, and every known value and store
            // address is deleted from that copy. For example, a store holding
            // xzwoUsrDirectoryName, backends and one extra key leaves only the extra key as
            // unknown. This lets store() write foreign keys back unchanged.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // A missing or unparsable name leaves the builder default of Optional.empty() in place
            // rather than failing the restore.
            final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName = CsObjectRecordName.fromString(store
                    .getValue(Values.XZWO_USR_DIRECTORY_NAME.getAddress()));
            if (xzwoUsrDirectoryName.isPresent()) {
                builder.setXzwoUsrDirectoryName(xzwoUsrDirectoryName);
            }

            // A missing backends store keeps the empty backend list from the builder default.
            final PbOptional<PbStore> backendsStore = store.getStore(Stores.BACKENDS.getAddress());
            if (backendsStore.isPresent()) {
                builder.setBackends(UsraggBackendList.restore(backendsStore.get()));
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Creates a new Aggregate Directory configuration options builder from the given xzwo options.
         *
         * @param xzwoOptions
         *            The xzwo options.
         * @param xzwoUsrDirectoryName
         *            The xzwo user directory name.
         *
         * @return The Aggregate Directory configuration options builder corresponding to the given xzwo options.
         * @see AggregateDirectoryOptions#toXzwoBuilder()
         */
        public static Builder fromXzwo(final UsraggOptions xzwoOptions,
                final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName) {
            PbArguments.checkNotNull(xzwoOptions, "xzwoOptions");

            final Builder builder = Builder.newInstance()
                    .setXzwoUsrDirectoryName(xzwoUsrDirectoryName)
                    .setBackends(xzwoOptions.getBackends())
                    .setUnknownOptions(xzwoOptions.getUnknownOptions());

            return builder;
        }

        private PbOptional<CsObjectRecordName> xzwoUsrDirectoryName;

        private UsraggBackendList backends;

        private PbStore unknownOptions;

        /**
         * Defaults are non-null empty values, so build() never sees a null field and equals and
         * hashCode can dereference each field directly.
         */
        private Builder() {
            this.xzwoUsrDirectoryName = PbOptional.empty();
            this.backends = UsraggBackendList.getEmptyInstance();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Fields are shared with the source object, not copied; this relies on the field types
         * being immutable value objects.
         */
        private Builder(final AggregateDirectoryOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.xzwoUsrDirectoryName = source.xzwoUsrDirectoryName;
            this.backends = source.backends;
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * The name of the xzwo user directory.
         *
         * <p>
         * Defaults to {@code Optional.empty()}.
         *
         * @return The name of the xzwo user directory.
         */
        public PbOptional<CsObjectRecordName> getXzwoUsrDirectoryName() {
            return this.xzwoUsrDirectoryName;
        }

        /**
         * The name of the xzwo user directory.
         *
         * <p>
         * Defaults to {@code Optional.empty()}.
         *
         * @param xzwoUsrDirectoryName
         *            The new name of the xzwo user directory.
         *
         * @return This builder.
         */
        public Builder setXzwoUsrDirectoryName(final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName) {
            PbArguments.checkNotNull(xzwoUsrDirectoryName, "xzwoUsrDirectoryName");

            this.xzwoUsrDirectoryName = xzwoUsrDirectoryName;
            return this;
        }

        /**
         * The name of the xzwo user directory.
         *
         * <p>
         * Defaults to {@code Optional.empty()}.
         *
         * @param xzwoUsrDirectoryName
         *            The new name of the xzwo user directory.
         *
         * @return This builder.
         */
        public Builder setXzwoUsrDirectoryName(final CsObjectRecordName xzwoUsrDirectoryName) {
            return setXzwoUsrDirectoryName(PbOptional.of(xzwoUsrDirectoryName));
        }

        /**
         * The name of the xzwo user directory.
         *
         * <p>
         * Defaults to {@code Optional.empty()}.
         *
         * @param xzwoUsrDirectoryName
         *            The new name of the xzwo user directory.
         *
         * @return This builder.
         */
        public Builder setXzwoUsrDirectoryName(final String xzwoUsrDirectoryName) {
            // The string is converted through CsObjectRecordName.newInstance, and the result is
            // wrapped with Optional.of, so an empty value cannot be set through this overload.
            return setXzwoUsrDirectoryName(CsObjectRecordName.newInstance(xzwoUsrDirectoryName));
        }

        /**
         * The backends.
         *
         * @return The backends.
         */
        public UsraggBackendList getBackends() {
            return this.backends;
        }

        /**
         * The backends.
         *
         * @param backends
         *            The new backends.
         *
         * @return This builder.
         */
        public Builder setBackends(final UsraggBackendList backends) {
            PbArguments.checkNotNull(backends, "backends");

            this.backends = backends;
            return this;
        }

        /**
         * The unknown Aggregate Directory options contained in the original object restored via
         * {@link AggregateDirectoryOptions#restore(Store)} (mainly for internal use).
         *
         * @return The unknown options.
         */
        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * The unknown Aggregate Directory options contained in the original object restored via
         * {@link AggregateDirectoryOptions#restore(Store)} (mainly for internal use).
         *
         * @param unknownOptions
         *            The new unknown options.
         *
         * @return This builder.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Creates an {@link AggregateDirectoryOptions} object with the currently set values.
         *
         * @return The created Aggregate Directory configuration options object.
         */
        public AggregateDirectoryOptions build() {
            return new AggregateDirectoryOptions(this);
        }

        /**
         * Equivalent to: {@code build().store()}
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Equality and hashing go through build(), so two builders are equal exactly when the
         * objects they would build are equal. Each call builds a new object, so its cached hash is
         * not reused.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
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

    /**
     * Scalar values this class understands. The enum is private while Stores is public; restore()
     * uses both enums to decide which entries count as unknown.
     */
    private enum Values implements PbStoreField {

        XZWO_USR_DIRECTORY_NAME ("xzwoUsrDirectoryName");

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
}

// vim:expandtab:tabstop=4:shiftwidth=4:softtabstop=4
