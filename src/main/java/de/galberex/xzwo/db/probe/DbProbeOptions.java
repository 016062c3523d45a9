package de.galberex.xzwo.db.probe;

import de.galberex.db.DbOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.db.probe.DbProbeDatabaseCategory;

/**
 * Options for a database probe operation.<br>
 * <br>
 * Objects of this type are immutable.<br>
 * To create a new instance, use a {@link Builder} as follows:<br>
 * <br>
 * <pre>{@code
 * DbProbeOptions.Builder builder = DbProbeOptions.Builder.newInstance();
 * builder.setDbOptions(dbOptions).
 *     setDbCategory(dbCategory).
 *     setOpenReadOnly(openReadOnly).
 *     // ...
 * DbProbeOptions dbProbeOptions = builder.build();
 * }</pre>
 */
public final class DbProbeOptions {

    /**
     * Addresses of nested stores; each constant's string is the key under which a sub-store is
     * written and later read.
     */
    private enum Stores implements PbStoreField {

        DB_OPTIONS("dbOptions");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {return address;}

    }

    /**
     * Addresses of scalar values; the strings are persisted keys, so store and restore must keep
     * using the same ones.
     */
    private enum Values implements PbStoreField {

        DB_CATEGORY("databaseCategory"),

        READONLY("openReadOnly"),

        MAX_DURATION_SECONDS("maxDurationSeconds");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {return address;}

    }

    /**
     * Built from a fresh builder, so it carries the builder defaults: default DbOptions, GENERIC,
     * read-only true and no maximum duration.
     */
    private static final DbProbeOptions DEFAULT_INSTANCE = new DbProbeOptions(Builder.newInstance());

    /**
     * Returns the default instance.
     *
     * @return
     * the default instance
     */
    public static DbProbeOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores <tt>this</tt> object from a given {@link PbStore}.
     *
     * @param store
     * a <tt>PbStore</tt>
     * @return
     * an object of this type
     * @throws NullPointerException
     * if <tt>store</tt> is <tt>null</tt>
     * @see #store(boolean, boolean)
     */
    public static DbProbeOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final DbOptions dbOptions;

    private final DbProbeDatabaseCategory dbCategory;

    private final boolean openReadOnly;

    private final PbOptional<PbIntUnsigned> maxDurationSeconds;

    /**
     * Lazily cached hash; zero means not yet computed, so an object whose real hash is zero
     * recomputes it on every call.
     */
    private int hash;

    /**
     * Copies the builder's fields as they are; there is no null check here, so a null set on the
     * builder surfaces later in hashCode, equals or store.
     */
    private DbProbeOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.dbOptions           = builder.dbOptions;
        this.dbCategory          = builder.dbCategory;
        this.openReadOnly        = builder.openReadOnly;
        this.maxDurationSeconds  = builder.maxDurationSeconds;
    }

    /**
     * Returns database options.<br>
     * <br>
     * See {@linkplain Builder#setDbOptions(DbOptions)}.
     *
     * @return
     * database options
     */
    public DbOptions getDbOptions() {
        return dbOptions;
    }

    /**
     * Returns database category.<br>
     * <br>
     * See {@linkplain Builder#setDbCategory(DbProbeDatabaseCategory)}.
     *
     * @return
     * database category
     */
    public DbProbeDatabaseCategory getDbCategory() {
        return dbCategory;
    }

    /**
     * Returns <tt>true</tt> if the database will be opened in read-only mode.<br>
     * <br>
     * See {@linkplain Builder#setOpenReadOnly(boolean)}.
     *
     * @return
     * whether to open the database in read-only mode
     */
    public boolean isOpenReadOnly() {
        return openReadOnly;
    }

    /**
     * Returns maximum duration of database probe operation in seconds.<br>
     * <br>
     * See {@linkplain Builder#setMaxDurationSeconds(PbOptional)}.
     *
     * @return
     * maximum duration of database probe operation in seconds
     */
    public PbOptional<PbIntUnsigned> getMaxDurationSeconds() {
        return maxDurationSeconds;
    }

    /**
     * Returns <tt>this</tt> object as {@link PbStore}.
     *
     * @param includeDefaults
     * determines whether to include or exclude values that equal their default
     * @param includePrivateData
     * determines whether to include or exclude values that are flagged <i>private</i>
     * @return
     * an object of {@link PbStore}
     * @see #restore(PbStore)
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The nested options are written with the same flags, so their defaults and private values
        // follow the caller's choice too.
        storeBuilder.setStore(Stores.DB_OPTIONS.getAddress(), this.dbOptions.store(includeDefaults, includePrivateData));

        // The category is stored as an object, which puts the constant's wire name into the store;
        // restore parses it back with fromString.
        storeBuilder.setValue( Values.DB_CATEGORY.getAddress(), this.dbCategory);
        storeBuilder.setValueBool(    Values.READONLY.getAddress(), this.openReadOnly);

        // An empty duration is left out of the store entirely, so restore leaves the builder's
        // empty default in place.
        if ( this.maxDurationSeconds.isPresent() ) {
            // The cast to Object selects the general setValue overload for the unsigned value.
            storeBuilder.setValue(Values.MAX_DURATION_SECONDS.getAddress(), (Object) this.maxDurationSeconds.get());
        }

        return storeBuilder.build();
    }

    /**
     * Returns a new builder instance that contains the same values as <tt>this</tt> instance.
     *
     * @return
     * a new <tt>Builder</tt> instance containing the same values
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reading and writing the hash without synchronization is tolerable because every thread
        // computes the same value from final fields.
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;

            // The field order here determines the hash value; it must cover the same fields that
            // equals compares.
            result = prime * result + this.dbOptions.hashCode();
            result = prime * result + this.dbCategory.hashCode();
            result = prime * result + Booleans.hashCode(this.openReadOnly);
            result = prime * result + this.maxDurationSeconds.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof DbProbeOptions)) {
            return false;
        }

        final DbProbeOptions other = (DbProbeOptions) obj;

        // The cached hashes are only compared when both are already computed, giving a fast
        // mismatch without forcing a computation.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }

        if (!this.dbOptions.equals(other.dbOptions)) {
            return false;
        }

        if (!this.dbCategory.equals(other.dbCategory)) {
            return false;
        }

        if (this.openReadOnly != other.openReadOnly) {
            return false;
        }

        if (!this.maxDurationSeconds.equals(other.maxDurationSeconds)) {
            return false;
        }

        return true;
    }

    /**
     * Returns a string representation of <tt>this</tt> object.
     */
    @Override
    public String toString() {
        // Uses store without defaults or private data, so the text leaves out values that equal
        // their defaults and hides private fields.
        return store(false, false).toString();
    }

    /**
     * A builder for {@link DbProbeOptions}.
     */
    public static final class Builder {

        /**
         * Returns a new builder instance.
         *
         * @return
         * a new builder instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new builder instance that contains the same values as <tt>source</tt>.
         *
         * @param source
         * an instance of <tt>DbProbeOptions</tt>
         * @return
         * a new builder instance containing the same values as <tt>source</tt>
         */
        public static Builder copyOf(final DbProbeOptions source) {
            return new Builder(source);
        }

        /**
         * Restores a builder from a given {@link PbStore}.
         *
         * @param store
         * a <tt>PbStore</tt>
         * @return
         * a builder
         * @throws NullPointerException
         * if <tt>store</tt> is <tt>null</tt>
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

            // Each field is only applied when present in the store; a missing or unparsable entry
            // keeps the builder default.
            PbOptional<PbStore> dbOptions = store.getStore(Stores.DB_OPTIONS.getAddress());
            if (dbOptions.isPresent()) {
                builder.setDbOptions(DbOptions.restore(dbOptions.get()));
            }

            // An unknown category string gives an empty result and falls back to GENERIC rather
            // than failing.
            PbOptional<DbProbeDatabaseCategory> dbCategory = DbProbeDatabaseCategory.fromString( store.getValue( Values.DB_CATEGORY.getAddress() ) );
            if (dbCategory.isPresent()) {
                builder.setDbCategory(dbCategory.get());
            }

            PbOptional<Boolean> openReadOnly = store.getValueBool( Values.READONLY.getAddress() );
            if (openReadOnly.isPresent()) {
                builder.setOpenReadOnly(openReadOnly.get());
            }

            // The duration is read as a signed int and converted; how a negative stored value is
            // handled is up to PbIntUnsigned.fromInt.
            PbOptional<Integer> maxDurationSeconds = store.getValueInt(Values.MAX_DURATION_SECONDS.getAddress());
            if (maxDurationSeconds.isPresent()) {
                builder.setMaxDurationSeconds(PbIntUnsigned.fromInt(maxDurationSeconds));
            }

            return builder;
        }

        private DbOptions dbOptions = DbOptions.getDefaultInstance();

        private DbProbeDatabaseCategory dbCategory = DbProbeDatabaseCategory.GENERIC;

        /**
         * Read-only is the default, so a store without this key restores as read-only.
         */
        private boolean openReadOnly = true;

        private PbOptional<PbIntUnsigned> maxDurationSeconds = PbOptional.empty();

        // constructors

        private Builder() {}

        /**
         * Shares the source's field references; the immutability of the options object relies on
         * these values not being changed later.
         */
        private Builder(final DbProbeOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.dbOptions  = source.dbOptions;
            this.dbCategory = source.dbCategory;
            this.openReadOnly = source.openReadOnly;
            this.maxDurationSeconds = source.maxDurationSeconds;
        }

        /**
         * Returns database options.<br>
         * <br>
         * See {@linkplain #setDbOptions(DbOptions)}.
         *
         * @return
         * database options
         */
        public DbOptions getDbOptions() {
            return dbOptions;
        }

        /**
         * Sets database options.<br>
         * <br>
         * The following <tt>default</tt> values are suggested:<br>
         * <ul>
         * <li><tt>dbOptions</tt> {@linkplain DbOptions#getDefaultInstance()}</li>
         * </ul>
         *
         * @param dbOptions
         * database options
         * @return
         * <tt>this</tt> builder
         */
        public Builder setDbOptions(final DbOptions dbOptions) {
            this.dbOptions = dbOptions;
            return this;
        }

        /**
         * Returns database category.<br>
         * <br>
         * See {@linkplain #setDbCategory(DbProbeDatabaseCategory)}.
         *
         * @return
         * database category
         */
        public DbProbeDatabaseCategory getDbCategory() {
            return dbCategory;
        }

        /**
         * Sets database category.<br>
         * <br>
         * The following <tt>default</tt> values are suggested:<br>
         * <ul>
         * <li><tt>dbCategory</tt> {@linkplain DbProbeDatabaseCategory#GENERIC}</li>
         * </ul>
         *
         * @param dbCategory
         * database category
         * @return
         * <tt>this</tt> builder
         */
        public Builder setDbCategory(final DbProbeDatabaseCategory dbCategory) {
            this.dbCategory = dbCategory;
            return this;
        }

        /**
         * Returns <tt>true</tt> if the database will be opened in read-only mode.<br>
         * <br>
         * See {@linkplain #setOpenReadOnly(boolean)}.
         *
         * @return
         * whether to open the database in read-only mode
         */
        public boolean isOpenReadOnly() {
            return openReadOnly;
        }

        /**
         * Sets whether to open the database in read-only mode.<br>
         * <br>
         * The following <tt>default</tt> values are suggested:<br>
         * <ul>
         * <li><tt>openReadOnly</tt> <tt>true</tt></li>
         * </ul>
         *
         * @param openReadOnly
         * whether to open the database in read-only mode
         * @return
         * <tt>this</tt> builder
         */
        public Builder setOpenReadOnly(final boolean openReadOnly) {
            this.openReadOnly = openReadOnly;
            return this;
        }

        /**
         * Returns maximum duration of database probe operation in seconds.<br>
         * <br>
         * See {@linkplain #setMaxDurationSeconds(PbOptional)}.
         *
         * @return
         * maximum duration of database probe operation in seconds
         */
        public PbOptional<PbIntUnsigned> getMaxDurationSeconds() {
            return maxDurationSeconds;
        }

        /**
         * Sets maximum duration of database probe operation in seconds.<br>
         * <br>
         * The following <tt>default</tt> values are suggested:<br>
         * <ul>
         * <li><tt>maxDurationSeconds</tt> empty</li>
         * </ul>
         *
         * @param maxDurationSeconds
         * maximum duration of database probe operation in seconds
         * @return
         * <tt>this</tt> builder
         * @see PbOptional
         */
        public Builder setMaxDurationSeconds(final PbOptional<PbIntUnsigned> maxDurationSeconds) {
            // A null here is stored as is, and later calls on this field would then fail.
            this.maxDurationSeconds = maxDurationSeconds;
            return this;
        }

        /**
         * Sets maximum duration of database probe operation in seconds.<br>
         * <br>
         * The following <tt>default</tt> values are suggested:<br>
         * <ul>
         * <li><tt>maxDurationSeconds</tt> empty</li>
         * </ul>
         *
         * @param maxDurationSeconds
         * maximum duration of database probe operation in seconds
         * @return
         * <tt>this</tt> builder
         */
        public Builder setMaxDurationSeconds(final PbIntUnsigned maxDurationSeconds) {
            // Wraps a present value; use the optional overload to clear the duration.
            return setMaxDurationSeconds(PbOptional.of(maxDurationSeconds));
        }

        /**
         * Sets maximum duration of database probe operation in seconds.<br>
         * <br>
         * The following <tt>default</tt> values are suggested:<br>
         * <ul>
         * <li><tt>maxDurationSeconds</tt> empty</li>
         * </ul>
         *
         * @param maxDurationSeconds
         * maximum duration of database probe operation in seconds
         * @return
         * <tt>this</tt> builder
         */
        public Builder setMaxDurationSeconds(final int maxDurationSeconds) {
            // Converts a plain int through PbIntUnsigned.valueOf, so any range check on negative
            // values happens there.
            return setMaxDurationSeconds(PbIntUnsigned.valueOf(maxDurationSeconds));
        }

        /**
         * Builds an instance from <tt>this</tt> builder.<br>
         * <br>
         * This method may be called an arbitrary number of times, and it returns a <i>new</i> object each time.
         *
         * @return
         * a new object of <tt>DbProbeOptions</tt>
         */
        public DbProbeOptions build() {
            return new DbProbeOptions(this);
        }

        /**
         * A shortcut for building an instance and storing it in one step.<br>
         * <br>
         * The method returns the same as <tt>build().store(includeDefaults, includePrivateData)</tt>.
         *
         * @param includeDefaults
         * determines whether to include or exclude values that equal their default
         * @param includePrivateData
         * determines whether to include or exclude values that are flagged <i>private</i>
         * @return
         * an object of {@link PbStore}
         * @see #build()
         * @see DbProbeOptions#store(boolean, boolean)
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        @Override
        public int hashCode() {
            // Builds a temporary instance each time, so the builder's hash tracks its current
            // values and changes after any setter call.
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

            // Two builders are equal when the objects they would build are equal, regardless of
            // builder identity.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
