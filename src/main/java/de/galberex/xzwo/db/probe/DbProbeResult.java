package de.galberex.xzwo.db.probe;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.db.probe.DbProbeResultStatus;

/**
 * Result of a database probe operation.<br>
 * <br>
 * Objects of this type are immutable.<br>
 * To create a new instance, use a {@link Builder} as follows:<br>
 * <br>
 * <pre>{@code
 * DbProbeResult.Builder builder = DbProbeResult.Builder.newInstance();
 * builder.setResultStatus(resultStatus).
 *     setDescription(description);
 * DbProbeResult dbProbeResult = builder.build();
 * }</pre>
 */
public final class DbProbeResult {

    /**
     * Persisted key names for the result fields; changing them breaks reading results stored
     * earlier.
     */
    private enum Values implements PbStoreField {

        RESULT("result"),

        DESCRIPTION("description");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {return address;}

    }

    /**
     * The default instance carries status ERROR and no description, matching the builder defaults.
     */
    private static final DbProbeResult DEFAULT_INSTANCE = new DbProbeResult(Builder.newInstance());

    /**
     * Returns the default instance.
     *
     * @return
     * the default instance
     */
    public static DbProbeResult getDefaultInstance() {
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
     * @see #store()
     */
    public static DbProbeResult restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final DbProbeResultStatus resultStatus;

    private final PbOptional<String> description;

    /**
     * Cached hash with zero meaning not yet computed; see hashCode.
     */
    private int hash;

    private DbProbeResult(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.resultStatus = builder.resultStatus;
        this.description  = builder.description;
    }

    /**
     * Returns status of database probe operation.<br>
     * <br>
     * See {@linkplain Builder#setResultStatus(DbProbeResultStatus)}.
     *
     * @return
     * status of database probe operation
     */
    public DbProbeResultStatus getResultStatus() {
        return resultStatus;
    }

    /**
     * Returns description of database probe result.<br>
     * <br>
     * See {@linkplain Builder#setDescription(PbOptional)}.
     *
     * @return
     * description of database probe result
     */
    public PbOptional<String> getDescription() {
        return description;
    }

    /**
     * Returns <tt>this</tt> object as {@link PbStore}.
     *
     * @return
     * an object of {@link PbStore}
     * @see #restore(PbStore)
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The status is written as its wire name through toString; restore converts it back with
        // DbProbeResultStatus.fromString.
        storeBuilder.setValue(Values.RESULT.getAddress(), this.resultStatus);

        // An empty description is not written at all, so a restored result gets the empty default
        // instead.
        if ( this.description.isPresent() ) {
            storeBuilder.setValue(Values.DESCRIPTION.getAddress(), this.description.get());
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
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;

            // The fields combined here must match those compared in equals.
            result = prime * result + this.resultStatus.hashCode();
            result = prime * result + this.description.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof DbProbeResult)) {
            return false;
        }

        final DbProbeResult other = (DbProbeResult) obj;

        // The shortcut applies only when both hashes are cached; otherwise a full field comparison
        // follows.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }

        if (!this.resultStatus.equals(other.resultStatus)) {
            return false;
        }

        if (!this.description.equals(other.description)) {
            return false;
        }

        return true;
    }

    /**
     * Returns a string representation of <tt>this</tt> object.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * A builder for {@link DbProbeResult}.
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
         * an instance of <tt>DbProbeResult</tt>
         * @return
         * a new builder instance that contains the same values
         */
        public static Builder copyOf(final DbProbeResult source) {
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

            // A missing or unrecognized status keeps the default ERROR, so a damaged store never
            // reads as SUCCESS.
            PbOptional<DbProbeResultStatus> result = DbProbeResultStatus.fromString( store.getValue(Values.RESULT.getAddress()) );
            if (result.isPresent()) {
                builder.setResultStatus(result.get());
            }

            PbOptional<String> description = store.getValue(Values.DESCRIPTION.getAddress());
            if (description.isPresent()) {
                // The optional is passed through unchanged, since it is already known to be
                // present.
                builder.setDescription(description);
            }

            return builder;
        }

        /**
         * ERROR is the default, so a result is reported as failed unless a status is set
         * explicitly.
         */
        private DbProbeResultStatus resultStatus = DbProbeResultStatus.ERROR;

        private PbOptional<String> description = PbOptional.empty();

        // constructors

        private Builder() {}

        private Builder(final DbProbeResult source) {
            PbArguments.checkNotNull(source, "source");
            this.resultStatus = source.resultStatus;
            this.description  = source.description;
        }

        /**
         * Returns status of database probe operation.<br>
         * <br>
         * See {@linkplain #setResultStatus(DbProbeResultStatus)}.
         *
         * @return
         * status of database probe operation
         */
        public DbProbeResultStatus getResultStatus() {
            return resultStatus;
        }

        /**
         * Sets status of database probe operation.<br>
         * <br>
         * The following <tt>default</tt> values are suggested:<br>
         * <ul>
         * <li><tt>resultStatus</tt> {@linkplain DbProbeResultStatus#ERROR DbProbeResultStatus.ERROR}</li>
         * </ul>
         *
         * @param resultStatus
         * status of database probe operation
         * @return
         * <tt>this</tt> builder
         */
        public Builder setResultStatus(final DbProbeResultStatus resultStatus) {
            this.resultStatus = resultStatus;
            return this;
        }

        /**
         * Returns description of database probe result.<br>
         * <br>
         * See {@linkplain #setDescription(PbOptional)}.
         *
         * @return
         * description of database probe result
         * */
        public PbOptional<String> getDescription() {
            return description;
        }

        /**
         * Sets description of database probe result.<br>
         * <br>
         * The following <tt>default</tt> values are suggested:<br>
         * <ul>
         * <li><tt>description</tt> empty</li>
         * </ul>
         *
         * @param description
         * description of database probe result
         * @return
         * <tt>this</tt> builder
         * @see PbOptional
         */
        public Builder setDescription(final PbOptional<String> description) {
            this.description = description;
            return this;
        }

        /**
         * Sets description of database probe result.<br>
         * <br>
         * The following <tt>default</tt> values are suggested:<br>
         * <ul>
         * <li><tt>description</tt> empty</li>
         * </ul>
         *
         * @param description
         * description of database probe result
         * @return
         * <tt>this</tt> builder
         */
        public Builder setDescription(final String description) {
            // Wraps a present value; clear the description through the optional overload instead.
            return setDescription(PbOptional.of(description));
        }

        /**
         * Builds an instance from <tt>this</tt> builder.<br>
         * <br>
         * This method may be called an arbitrary number of times, and it returns a <i>new</i> object each time.
         *
         * @return
         * a new object of <tt>DbProbeResult</tt>
         */
        public DbProbeResult build() {
            return new DbProbeResult(this);
        }

        /**
         * A shortcut for building an instance and storing it in one step.<br>
         * <br>
         * The method returns the same as <tt>build().store()</tt>.
         *
         * @return
         * an object of {@link PbStore}
         * @see #build()
         * @see DbProbeResult#store()
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Each call builds a temporary result, so the value follows the builder's current
            // state.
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

}
