package de.galberex.xzwo.oauth.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.oauth.OauthResultCode;

/**
 * The status of the OAuth client.
 * <p>
 * This is an immutable type.
 * </p>
 *
 * <table>
 * <tr><th></th><th>type</th><th>null default</th><th>init value</th><th>set</th><th>get</th></tr>
 * <tr><td>error description</td><td>string</td><td>no</td><td></td><td>yes</td><td>yes</td></tr>
 * </table>
 *
 * @see OauthClientStatus.Builder
 */
public final class OauthClientStatus {

    /* default */

    /**
     * The default (initial) instance.
     */
    private static final OauthClientStatus DEFAULT_INSTANCE = new OauthClientStatus(Builder.newInstance());

    /**
     * Returns the default (initial) instance.
     *
     * @return the default (initial) instance
     */
    public static OauthClientStatus getDefaultInstance() {
        // The same instance is returned on every call; it is shared, which is only sound because
        // the type has no setters.
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns a OAuth client status restored from a store.
     * <p>
     * The specified store must not be {@code null}!
     * </p>
     *
     * @param store the specified store, that takes the settings to be restored,
     * must not be {@code null}
     * @return the OAuth client status restored from the store
     */
    public static OauthClientStatus restore(final PbStore store) {
        // A store without a result restores with the result NULL, which counts as neither error
        // nor authorized.
        return Builder.restore(store).build();
    }

    /**
     * Returns whether the specified result indicates an error.
     * <p>
     * The specified result must not be {@code null}!
     * </p>
     *
     * @param result the specified result, must not be {@code null}
     * @return whether the specified result indicates an error
     */
    private static final boolean isError(final OauthResultCode result) {
        // Any code other than NULL and AUTHORIZED counts as an error, so a code added to
        // OauthResultCode becomes an error unless listed here.
        PbArguments.checkNotNull(result, "result");
        // NULL means no outcome yet, so the default instance reports no error.
        return (result != OauthResultCode.NULL) && (result != OauthResultCode.AUTHORIZED);

    }

    /**
     * Returns whether the specified result indicates an authorized result.
     * <p>
     * The specified result must not be {@code null}!
     * </p>
     *
     * @param result the specified result, must not be {@code null}
     * @return whether the specified result indicates an authorized result
     */
    private static final boolean isAuthorized(final OauthResultCode result) {
        PbArguments.checkNotNull(result, "result");
        // Exactly one code is authorized, so isError and isAuthorized are never both true, and
        // both are false for NULL.
        return (result == OauthResultCode.AUTHORIZED);

    }

    /* runtime values */

    /**
     * The result.
     */
    private final OauthResultCode result;

    /**
     * The error description.
     */
    private final PbOptional<String> errorDescription;

    /* constructor */

    /**
     * Creates a new instance.
     *
     * @param builder the builder that contains the settings to be set
     */
    private OauthClientStatus(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // The builder's values are taken as they are; both are immutable, so later setter calls on
        // the builder do not reach this instance.
        this.result = builder.result;
        this.errorDescription = builder.errorDescription;
    }

    /* public methodes */

    /**
     * Returns whether this OAuth client status indicates an error.
     *
     * @return whether this OAuth client status indicates an error
     */
    public boolean isError() {
        // Derived from the result on each call rather than stored, so the flag can never disagree
        // with getResult().
        return isError(result);
    }

    /**
     * Returns whether this OAuth client status indicates an authorized result.
     *
     * @return whether this OAuth client status indicates an authorized result
     */
    public boolean isAuthorized() {
        return isAuthorized(result);
    }

    /**
     * Returns the result.
     *
     * @return the result
     */
    public OauthResultCode getResult() {
        return result;
    }

    /**
     * Returns the error description.
     *
     * @return the error description
     */
    public PbOptional<String> getErrorDescription() {
        return errorDescription;
    }

    /* store interface */

    /**
     * The values.
     */
    private enum Values implements PbStoreField {

        /** The error flag. */
        ERROR("error"),

        /** The authorized flag. */
        AUTHORIZED("authorized"),

        /** The result. */
        RESULT("result"),

        /** The error description. */
        ERROR_DESCRIPTION("errorDescription");

        /**
         * The address.
         */
        private final PbStoreAddress address;

        /**
         * Creates a new instance.
         *
         * @param address the specified address, must not be {@code null}
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Returns the address.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Returns this OAuth client status as a store.
     *
     * @return this OAuth client status as a store
     */
    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The error and authorized flags are written only for readers of the store; restore
        // ignores them and recomputes both from the result.
        storeBuilder.setValueBool(Values.ERROR.getAddress(), isError(this.result));
        storeBuilder.setValueBool(Values.AUTHORIZED.getAddress(), isAuthorized(this.result));

        // This is the only value restore reads back to recover the outcome.
        storeBuilder.setValue(Values.RESULT.getAddress(), this.result);

        // An empty description writes no entry, so restore leaves the builder's empty init value
        // in place.
        if (this.errorDescription.isPresent()) {
            storeBuilder.setValue(Values.ERROR_DESCRIPTION.getAddress(), this.errorDescription.get());
        }

        return storeBuilder.build();
    }

    /* create builder */

    /**
     * Creates a builder with all settings copied from this OAuth client status.
     *
     * @return the builder with all settings copied
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /* runtime trace */

    /**
     * Hash code.
     */
    private int hash;

    /* hashCode() */

    /**
     * Returns the hash code.
     *
     * @return the hash code (cached)
     */
    @Override
    public int hashCode() {
        // A cached value of 0 means "not computed yet"; a state whose hash really is 0 is
        // recomputed on each call, which gives the same answer.
        int result = hash;
        if (result == 0) {
            final int prime = 31;

            result = 1;
            // The fields are combined in the same order that equals compares them; a field added
            // to one must be added to the other.
            result = prime * result + this.result.hashCode();
            result = prime * result + errorDescription.hashCode();

            hash = result;
        }
        return result;
    }

    /* equals(Object) */

    /**
     * Compares the object with this object.
     * <p>
     * Equality is defined as same object runtime type
     * and all runtime (not ignored) property values are equal.
     * </p>
     *
     * @param obj the object to compare with, may be {@code null}
     * @return comparison result, the object is equal if the hash codes are equal first and then
     * the objects are equal with respect to the equality definition
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OauthClientStatus)) {
            return false;
        }

        final OauthClientStatus other = (OauthClientStatus)obj;
        // Unequal hashes prove inequality, but only when both sides have cached theirs; otherwise
        // the field comparison below decides.
        if ((hash != 0)
                && (other.hash != 0)
                && (hash != other.hash)) {
            return false;
        }

        if (!result.equals(other.result)) {
            return false;
        }
        if (!errorDescription.equals(other.errorDescription)) {
            return false;
        }

        return true;
    }

    /* String toString() */

    /**
     * Returns a string representation of the OAuth client status settings as a store.
     *
     * @return a string representation of the OAuth client status settings as a store
     */
    @Override
    public String toString() {
        // The text is the store form, so it contains the derived error and authorized flags as
        // well as the result.
        return store().toString();
    }

    /* Builder */

    /**
     * The builder.
     * <p>
     * The setter methods can be chained.
     * </p>
     *
     * <table>
     * <tr><th></th><th>type</th><th>null default</th><th>init value</th><th>set</th><th>get</th></tr>
     * <tr><td>error description</td><td>string</td><td>no</td><td></td><td>yes</td><td>yes</td></tr>
     * </table>
     *
     * @see OauthClientStatus
     */
    public static final class Builder {

        /* create new instance and copy instances */

        /**
         * Returns a new builder with all settings set to the init values.
         *
         * @return a new builder with all settings set to the init values
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a builder with all settings copied from the specified OAuth client status.
         *
         * @param source the specified source OAuth client status, that takes all settings to be copied
         * @return the builder with all settings copied from the specified OAuth client status
         */
        public static Builder copyOf(final OauthClientStatus source) {
            return new Builder(source);
        }

        /**
         * Returns a builder with settings restored from a store.
         * <p>
         * The specified store must not be {@code null}!
         * </p>
         *
         * @param store the specified store, that takes the settings to be restored,
         * must not be {@code null}
         * @return the builder with settings restored from the store
         */
        public static Builder restore(final PbStore store) {

            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // An absent or unrecognised result yields nothing here, and the builder keeps its NULL
            // init value.
            final PbOptional<OauthResultCode> result = OauthResultCode.fromString(store.getValue(Values.RESULT.getAddress()));
            if (result.isPresent()) {
                builder.setResult(result.get());
            }

            final PbOptional<String> errorDescription = store.getValue(Values.ERROR_DESCRIPTION.getAddress());
            if (errorDescription.isPresent()) {
                // The optional itself is passed on, so the description is not wrapped a second
                // time.
                builder.setErrorDescription(errorDescription);
            }

            return builder;
        }

        /* runtime value fields */

        /**
         * The result.
         */
        private OauthResultCode result = OauthResultCode.NULL;

        /**
         * The error description.
         */
        private PbOptional<String> errorDescription = PbOptional.empty();

        /* new instance */

        /**
         * Creates a instance.
         * <p>
         * Sets all settings to the init values.
         * </p>
         */
        private Builder() {
        }

        /**
         * Creates a instance.
         * <p>
         * Copies the settings from the specified source OAuth client status.
         * </p>
         *
         * @param source the specified source OAuth client status, that takes all settings to be copied
         */
        private Builder(final OauthClientStatus source) {

            PbArguments.checkNotNull(source, "source");

            this.result = source.result;
            this.errorDescription = source.errorDescription;
        }

        /* public getter and setter methodes */

        public boolean isError() {
            // Applies the same rule as the built status, so the builder answers the same as
            // build().isError() would.
            return OauthClientStatus.isError(this.result);
        }

        public boolean isAuthorized() {
            return OauthClientStatus.isAuthorized(this.result);
        }

        /**
         * Returns the result.
         *
         * @return the result
         */
        public OauthResultCode getResult() {
            return result;
        }

        /**
         * Sets the result.
         * <p>
         * The specified result must not be {@code null}!
         * </p>
         *
         * @param result the specified new result, must not be {@code null}
         * @return reference to this this builder, to chain setters
         */
        public Builder setResult(final OauthResultCode result) {
            PbArguments.checkNotNull(result, "result");
            this.result = result;
            return this;
        }

        /**
         * Returns the error description.
         *
         * @return the error description
         */
        public PbOptional<String> getErrorDescription() {
            return errorDescription;
        }

        /**
         * Sets the error description.
         * <p>
         * The specified error description must not be {@code null}!
         * </p>
         *
         * @param errorDescription the specified new error description, must not be {@code null}
         * @return reference to this this builder, to chain setters
         */
        public Builder setErrorDescription(final PbOptional<String> errorDescription) {
            PbArguments.checkNotNull(errorDescription, "errorDescription");
            this.errorDescription = errorDescription;
            return this;
        }

        public Builder setErrorDescription(final String errorDescription) {
            // PbOptional.of wraps the plain string; to clear the description, pass
            // PbOptional.empty() to the other overload.
            return setErrorDescription(PbOptional.of(errorDescription));
        }

        /* build instance */

        /**
         * Builds an OAuth client status with the settings of this builder.
         *
         * @return the OAuth client status with all settings set
         */
        public OauthClientStatus build() {
            return new OauthClientStatus(this);
        }

        /* store interface */

        /**
         * Returns the builder settings as a store.
         *
         * @return the builder settings as a store
         */
        public PbStore store() {
            // Builds a throwaway instance, so the store always matches what build() would produce
            // at this moment.
            return build().store();
        }

        /* runtime trace */

        /* hashCode() */

        /**
         * Returns the hash code.
         * <p>
         * Delegates to OAuth client status hash code.
         * </p>
         *
         * @return the hash code
         */
        @Override
        public int hashCode() {
            // The builder can still change, so this value changes after any setter call; it should
            // not be used as a key in a hash-based collection while it is being changed.
            return build().hashCode();
        }

        /* equals(Object) */

        /**
         * Compares the object with this object.
         * <p>
         * Delegates to the OAuth client status equals method.
         * </p>
         *
         * @param obj the object to compare with, may be {@code null}
         * @return comparison result, the object is equal if the hash codes are equal first and then
         * the objects are equal with respect to the equality definition
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder)obj;

            // Two builders are equal when the statuses they would build are equal; a builder is
            // never equal to a built status.
            return build().equals(other.build());
        }

        /* String toString() */

        /**
         * Returns a string representation of the OAuth client status settings as a store.
         * <p>
         * Delegates to the OAuth client status toString method.
         * </p>
         *
         * @return a string representation of the OAuth client status settings as a store
         */
        @Override
        public String toString() {
            return build().toString();
        }

    }
}
