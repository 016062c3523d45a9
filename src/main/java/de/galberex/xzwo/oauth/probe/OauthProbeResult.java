package de.galberex.xzwo.oauth.probe;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.oauth.client.OauthClientStatus;

/**
 * The result of the OAuth probe.
 * <p>
 * This is an immutable type.
 * </p>
 *
 * <table>
 * <tr><th></th><th>type</th><th>null default</th><th>init value</th><th>set</th><th>get</th></tr>
 * <tr><td>OAuth client status</td><td>OAuth client status</td><td>no</td><td></td><td>yes</td><td>yes</td></tr>
 * </table>
 *
 * @see OauthProbeResult.Builder
 */
public final class OauthProbeResult {

    /* default */

    /**
     * The default (initial) instance.
     */
    private static final OauthProbeResult DEFAULT_INSTANCE = new OauthProbeResult(Builder.newInstance());

    /**
     * Returns the default (initial) instance.
     *
     * @return the default (initial) instance
     */
    public static OauthProbeResult getDefaultInstance() {
        // The same instance is returned on every call; it is shared because the type has no
        // setters.
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns a OAuth probe result restored from a store.
     * <p>
     * The specified store must not be {@code null}!
     * </p>
     *
     * @param store the specified store, that takes the settings to be restored,
     * must not be {@code null}
     * @return the OAuth probe result restored from the store
     */
    public static OauthProbeResult restore(final PbStore store) {
        // A store without the status section restores to a result with an empty status.
        return Builder.restore(store).build();
    }

    /* runtime values */

    /**
     * The OAuth client status.
     */
    private final PbOptional<OauthClientStatus> oauthClientStatus;

    /* constructor */

    /**
     * Creates a new instance.
     *
     * @param builder the builder that contains the settings to be set
     */
    private OauthProbeResult(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // The status is shared with the builder rather than copied; this relies on
        // OauthClientStatus being immutable.
        this.oauthClientStatus = builder.oauthClientStatus;
    }

    /* public methodes */

    /**
     * Returns the OAuth client status.
     *
     * @return the OAuth client status
     */
    public PbOptional<OauthClientStatus> getOauthClientStatus() {
        return oauthClientStatus;
    }

    /* store interface */

    /**
     * The stores.
     */
    private enum Stores implements PbStoreField {

        /** The OAuth client status. */
        OAUTH_CLIENT_STATUS("oauthClientStatus");

        /**
         * The address.
         */
        private final PbStoreAddress address;

        /**
         * Creates a new instance.
         *
         * @param address the specified address, must not be {@code null}
         */
        private Stores(final String address) {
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
     * Returns this OAuth probe result as a store.
     *
     * @return this OAuth probe result as a store
     */
    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // An empty status writes nothing, so the store of the default instance is empty.
        if (this.oauthClientStatus.isPresent()) {
            // The status is written as a nested store, so restore can hand that sub-store straight
            // to OauthClientStatus.restore.
            storeBuilder.setStore(Stores.OAUTH_CLIENT_STATUS.getAddress(), this.oauthClientStatus.get().store());
        }

        return storeBuilder.build();
    }

    /* create builder */

    /**
     * Creates a builder with all settings copied from this OAuth probe result.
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
        // recomputed on each call with the same result.
        int result = hash;
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + oauthClientStatus.hashCode();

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
        if (!(obj instanceof OauthProbeResult)) {
            return false;
        }

        final OauthProbeResult other = (OauthProbeResult)obj;
        // Unequal hashes decide only when both sides have cached theirs; otherwise the status
        // comparison below runs.
        if ((hash != 0)
                && (other.hash != 0)
                && (hash != other.hash)) {
            return false;
        }

        // An empty status equals only another empty status; a present one is compared by the
        // status's own equals.
        if (!oauthClientStatus.equals(other.oauthClientStatus)) {
            return false;
        }

        return true;
    }

    /* String toString() */

    /**
     * Returns a string representation of the OAuth probe result settings as a store.
     *
     * @return a string representation of the OAuth probe result settings as a store
     */
    @Override
    public String toString() {
        // The text is the nested store of the status, so an empty status gives the text of an
        // empty store.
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
     * <tr><td>OAuth client status</td><td>OAuth client status</td><td>no</td><td></td><td>yes</td><td>yes</td></tr>
     * </table>
     *
     * @see OauthProbeResult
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
         * Returns a builder with all settings copied from the specified OAuth probe result.
         *
         * @param source the specified source OAuth probe result, that takes all settings to be copied
         * @return the builder with all settings copied from the specified OAuth probe result
         */
        public static Builder copyOf(final OauthProbeResult source) {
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

            // A missing section leaves the status empty; this is different from a present status
            // whose result is NULL.
            final PbOptional<PbStore> oauthClientStatus = store.getStore(Stores.OAUTH_CLIENT_STATUS.getAddress());
            if (oauthClientStatus.isPresent()) {
                // The nested status restores its own result and description; its stored error and
                // authorized flags are not read back.
                builder.setOauthClientStatus(OauthClientStatus.restore(oauthClientStatus.get()));
            }

            return builder;
        }

        /* runtime value fields */

        /**
         * The OAuth client status.
         */
        private PbOptional<OauthClientStatus> oauthClientStatus = PbOptional.empty();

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
         * Copies the settings from the specified source OAuth probe result.
         * </p>
         *
         * @param source the specified source OAuth probe result, that takes all settings to be copied
         */
        private Builder(final OauthProbeResult source) {

            PbArguments.checkNotNull(source, "source");

            // Only the reference is copied; the status is immutable, so the builder and the source
            // can share it.
            this.oauthClientStatus = source.oauthClientStatus;
        }

        /* public getter and setter methodes */

        /**
         * Returns the OAuth client status.
         *
         * @return the OAuth client status
         */
        public PbOptional<OauthClientStatus> getOauthClientStatus() {
            return oauthClientStatus;
        }

        /**
         * Sets the OAuth client status.
         * <p>
         * The specified OAuth client status must not be {@code null}!
         * </p>
         *
         * @param oauthClientStatus the specified new OAuth client status, must not be {@code null}
         * @return reference to this this builder, to chain setters
         */
        public Builder setOauthClientStatus(final PbOptional<OauthClientStatus> oauthClientStatus) {
            PbArguments.checkNotNull(oauthClientStatus, "oauthClientStatus");
            this.oauthClientStatus = oauthClientStatus;
            return this;
        }

        public Builder setOauthClientStatus(final OauthClientStatus oauthClientStatus) {
            // PbOptional.of wraps the plain status; to clear it, pass PbOptional.empty() to the
            // other overload.
            return setOauthClientStatus(PbOptional.of(oauthClientStatus));
        }

        /* build instance */

        /**
         * Builds an OAuth probe result with the settings of this builder.
         *
         * @return the OAuth probe result with all settings set
         */
        public OauthProbeResult build() {
            return new OauthProbeResult(this);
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
         * Delegates to OAuth probe result hash code.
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
         * Delegates to the OAuth probe result equals method.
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

            // Two builders are equal when the results they would build are equal; a builder is
            // never equal to a built result.
            return build().equals(other.build());
        }

        /* String toString() */

        /**
         * Returns a string representation of the OAuth probe result settings as a store.
         * <p>
         * Delegates to the OAuth probe result toString method.
         * </p>
         *
         * @return a string representation of the OAuth probe result settings as a store
         */
        @Override
        public String toString() {
            return build().toString();
        }

    }
}
