package de.galberex.xzwo.oauth.probe;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.http.client.HttpClientOptions;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.oauth.client.OauthClientOptions;

/**
 * The OAuth probe options.
 * <p>
 * This is an immutable type.
 * </p>
 *
 * <table>
 * <tr><th></th><th>type</th><th>null default</th><th>init value</th><th>set</th><th>get</th></tr>
 * <tr><td>maximum connect seconds</td><td>unsigned int</td><td>-</td><td>15</td><td>yes</td><td>yes</td></tr>
 * </table>
 *
 * @see OauthProbeOptions.Builder
 */
public final class OauthProbeOptions {

    /* default */

    /**
     * The init value of the maximum connect time in seconds.
     */
    private static final PbIntUnsigned MAX_CONNECT_SECONDS_INIT_VALUE = PbIntUnsigned.valueOf(15);

    /**
     * The default (initial) instance.
     */
    private static final OauthProbeOptions DEFAULT_INSTANCE = new OauthProbeOptions(Builder.newInstance());

    /**
     * Returns the default (initial) instance.
     *
     * @return the default (initial) instance
     */
    public static OauthProbeOptions getDefaultInstance() {
        // The same instance is returned on every call; it is shared because the type has no
        // setters.
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns a OAuth probe options restored from a store.
     * <p>
     * The specified store must not be {@code null}!
     * </p>
     *
     * @param store the specified store, that takes the settings to be restored,
     * must not be {@code null}
     * @return the OAuth probe options restored from the store
     */
    public static OauthProbeOptions restore(final PbStore store) {
        // Absent sections stay empty and an absent connect time stays at 15 seconds.
        return Builder.restore(store).build();
    }

    /* runtime values */

    /**
     * The OAuth client options.
     */
    private final PbOptional<OauthClientOptions> oauthClientOptions;

    /**
     * The HTTP client options.
     */
    private final PbOptional<HttpClientOptions> httpClientOptions;

    /**
     * The INS stack options.
     */
    private final PbOptional<InsStackOptions> insStackOptions;

    /**
     * The IN stack options.
     */
    private final PbOptional<InOptions> inStackOptions;

    /**
     * The CRY X509 stack options.
     */
    private final PbOptional<CryX509StackOptions> cryX509StackOptions;

    /**
     * The maximum connect time in seconds.
     */
    private final PbIntUnsigned maxConnectSeconds;

    /* constructor */

    /**
     * Creates a new instance.
     *
     * @param builder the builder that contains the settings to be set
     */
    private OauthProbeOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // The nested options are shared with the builder rather than copied; this relies on each
        // options type being immutable.
        this.oauthClientOptions = builder.oauthClientOptions;
        this.httpClientOptions = builder.httpClientOptions;
        this.insStackOptions = builder.insStackOptions;
        this.inStackOptions = builder.inStackOptions;
        this.cryX509StackOptions = builder.cryX509StackOptions;

        this.maxConnectSeconds = builder.maxConnectSeconds;
    }

    /* public methodes */

    /**
     * Returns the OAuth client options.
     *
     * @return the OAuth client options
     */
    public PbOptional<OauthClientOptions> getOauthClientOptions() {
        return oauthClientOptions;
    }

    /**
     * Returns the HTTP client options.
     *
     * @return the HTTP client options
     */
    public PbOptional<HttpClientOptions> getHttpClientOptions() {
        return httpClientOptions;
    }

    /**
     * Returns the INS stack options.
     *
     * @return the INS stack options
     */
    public PbOptional<InsStackOptions> getInsStackOptions() {
        return insStackOptions;
    }

    /**
     * Returns the IN stack options.
     *
     * @return the IN stack options
     */
    public PbOptional<InOptions> getInStackOptions() {
        return inStackOptions;
    }

    /**
     * Returns the CRY X509 stack options.
     *
     * @return the CRY X509 stack options
     */
    public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
        return cryX509StackOptions;
    }

    /**
     * Returns the maximum connect time in seconds.
     * <p>
     * Default is <code>15</code>.
     * </p>
     *
     * @return the maximum connect time in seconds
     */
    public PbIntUnsigned getMaxConnectSeconds() {
        return maxConnectSeconds;
    }

    /* store interface */

    /**
     * The stores.
     */
    private enum Stores implements PbStoreField {

        /** The OAuth client options. */
        OAUTH_CLIENT_OPTIONS("oauthClientOptions"),

        /** The HTTP client options. */
        HTTP_CLIENT_OPTIONS("httpClientOptions"),

        /** The INS stack options. */
        INS_STACK_OPTIONS("insStackOptions"),

        /** The IN stack options. */
        IN_STACK_OPTIONS("inStackOptions"),

        /** The CRY X509 stack options. */
        CRY_X509_STACK_OPTIONS("cryX509StackOptions");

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
     * The values.
     */
    private enum Values implements PbStoreField {

        /** The maximum connect seconds. */
        MAX_CONNECT_SECONDS("maxConnectSeconds");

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
     * Returns this OAuth probe options as a store.
     *
     * @param includeDefaults whether to include the default values in the store
     * @param includePrivateData whether to include the store values to be kept private
     * @return this OAuth probe options as a store
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.oauthClientOptions.isPresent()) {
            // The OAuth client options and CRY X509 options get includePrivateData; the HTTP, INS
            // and IN options take only includeDefaults.
            storeBuilder.setStore(Stores.OAUTH_CLIENT_OPTIONS.getAddress(), this.oauthClientOptions.get().store(includeDefaults, includePrivateData));
        }
        if (this.httpClientOptions.isPresent()) {
            // Present options are always written as a nested store, even when includeDefaults is
            // false; the flag only affects what is inside it.
            storeBuilder.setStore(Stores.HTTP_CLIENT_OPTIONS.getAddress(), this.httpClientOptions.get().store(includeDefaults));
        }
        if (this.insStackOptions.isPresent()) {
            storeBuilder.setStore(Stores.INS_STACK_OPTIONS.getAddress(), this.insStackOptions.get().store(includeDefaults));
        }
        if (this.inStackOptions.isPresent()) {
            storeBuilder.setStore(Stores.IN_STACK_OPTIONS.getAddress(), this.inStackOptions.get().store(includeDefaults));
        }
        if (this.cryX509StackOptions.isPresent()) {
            storeBuilder.setStore(Stores.CRY_X509_STACK_OPTIONS.getAddress(), this.cryX509StackOptions.get().store(includeDefaults, includePrivateData));
        }

        // The connect time is left out while it equals 15 unless defaults are asked for; restore
        // falls back to 15, so leaving it out loses nothing.
        if (!this.maxConnectSeconds.equals(MAX_CONNECT_SECONDS_INIT_VALUE) || includeDefaults) {
            // intValue() gives a plain int for the store; restore turns it back into an unsigned
            // value with PbIntUnsigned.fromInt.
            storeBuilder.setValueInt(Values.MAX_CONNECT_SECONDS.getAddress(), this.maxConnectSeconds.intValue());
        }

        return storeBuilder.build();
    }

    /* create builder */

    /**
     * Creates a builder with all settings copied from this OAuth probe options.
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
            // The fields are combined in the same order that equals compares them, and each one is
            // included; a new field belongs in both places.
            result = prime * result + oauthClientOptions.hashCode();
            result = prime * result + httpClientOptions.hashCode();
            result = prime * result + insStackOptions.hashCode();
            result = prime * result + inStackOptions.hashCode();
            result = prime * result + cryX509StackOptions.hashCode();
            result = prime * result + maxConnectSeconds.hashCode();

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
        if (!(obj instanceof OauthProbeOptions)) {
            return false;
        }

        final OauthProbeOptions other = (OauthProbeOptions)obj;
        // Unequal hashes decide only when both sides have cached theirs; otherwise the field
        // checks below run.
        if ((hash != 0)
                && (other.hash != 0)
                && (hash != other.hash)) {
            return false;
        }

        if (!oauthClientOptions.equals(other.oauthClientOptions)) {
            return false;
        }
        if (!httpClientOptions.equals(other.httpClientOptions)) {
            return false;
        }
        if (!insStackOptions.equals(other.insStackOptions)) {
            return false;
        }
        if (!inStackOptions.equals(other.inStackOptions)) {
            return false;
        }
        if (!cryX509StackOptions.equals(other.cryX509StackOptions)) {
            return false;
        }
        // The connect time is compared by value, so 15 set explicitly equals the default.
        if (!maxConnectSeconds.equals(other.maxConnectSeconds)) {
            return false;
        }

        return true;
    }

    /* String toString() */

    /**
     * Returns a string representation of the OAuth probe options settings as a store.
     *
     * @return a string representation of the OAuth probe options settings as a store
     */
    @Override
    public String toString() {
        // Defaults are left out and private data is excluded, so the text shows only non-default
        // settings and can be logged without the private values.
        return store(false, false).toString();
    }

    /* Builder */

    /**
     * The builder.
     * <p>
     * The setter methods can be chained.
     * </p>
     *
     * <table>
     * <tr><th></th><th>type</th><th>null default</th><th>default</th><th>set</th><th>get</th></tr>
     * <tr><td>maximum connect seconds</td><td>unsigned int</td><td>-</td><td>15</td><td>yes</td><td>yes</td></tr>
     * </table>
     *
     * @see OauthProbeOptions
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
         * Returns a builder with all settings copied from the specified OAuth probe options.
         *
         * @param source the specified source OAuth probe options, that takes all settings to be copied
         * @return the builder with all settings copied from the specified OAuth probe options
         */
        public static Builder copyOf(final OauthProbeOptions source) {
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

            // Each section is restored only when its nested store exists; missing sections leave
            // the builder's empty init value.
            final PbOptional<PbStore> oauthClientOptions = store.getStore(Stores.OAUTH_CLIENT_OPTIONS.getAddress());
            if (oauthClientOptions.isPresent()) {
                // The nested options restore themselves from their own sub-store, so their fields
                // and defaults are handled there.
                builder.setOauthClientOptions(OauthClientOptions.restore(oauthClientOptions.get()));
            }

            final PbOptional<PbStore> httpClientOptions = store.getStore(Stores.HTTP_CLIENT_OPTIONS.getAddress());
            if (httpClientOptions.isPresent()) {
                builder.setHttpClientOptions(HttpClientOptions.restore(httpClientOptions.get()));
            }

            final PbOptional<PbStore> insStackOptions = store.getStore(Stores.INS_STACK_OPTIONS.getAddress());
            if (insStackOptions.isPresent()) {
                builder.setInsStackOptions(InsStackOptions.restore(insStackOptions.get()));
            }

            final PbOptional<PbStore> inStackOptions = store.getStore(Stores.IN_STACK_OPTIONS.getAddress());
            if (inStackOptions.isPresent()) {
                builder.setInStackOptions(InOptions.restore(inStackOptions.get()));
            }

            final PbOptional<PbStore> cryX509StackOptions = store.getStore(Stores.CRY_X509_STACK_OPTIONS.getAddress());
            if (cryX509StackOptions.isPresent()) {
                builder.setCryX509StackOptions(CryX509StackOptions.restore(cryX509StackOptions.get()));
            }

            // When fromInt yields nothing, because the value is missing or not accepted as
            // unsigned, the init value of 15 is kept.
            final PbOptional<PbIntUnsigned> maxConnectSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_CONNECT_SECONDS.getAddress()));
            if (maxConnectSeconds.isPresent()) {
                builder.setMaxConnectSeconds(maxConnectSeconds.get());
            }

            return builder;
        }

        /* runtime value fields */

        /**
         * The OAuth client options.
         */
        private PbOptional<OauthClientOptions> oauthClientOptions = PbOptional.empty();

        /**
         * The HTTP client options.
         */
        private PbOptional<HttpClientOptions> httpClientOptions = PbOptional.empty();

        /**
         * The INS stack options.
         */
        private PbOptional<InsStackOptions> insStackOptions = PbOptional.empty();

        /**
         * The IN stack options.
         */
        private PbOptional<InOptions> inStackOptions = PbOptional.empty();

        /**
         * The CRY X509 stack options.
         */
        private PbOptional<CryX509StackOptions> cryX509StackOptions = PbOptional.empty();

        /**
         * The maximum connect time in seconds.
         */
        private PbIntUnsigned maxConnectSeconds = MAX_CONNECT_SECONDS_INIT_VALUE;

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
         * Copies the settings from the specified source OAuth probe options.
         * </p>
         *
         * @param source the specified source OAuth probe options, that takes all settings to be copied
         */
        private Builder(final OauthProbeOptions source) {

            PbArguments.checkNotNull(source, "source");

            // Only the references are copied; the nested options are immutable, so the builder and
            // the source can share them.
            this.oauthClientOptions = source.oauthClientOptions;
            this.httpClientOptions = source.httpClientOptions;
            this.insStackOptions = source.insStackOptions;
            this.inStackOptions = source.inStackOptions;
            this.cryX509StackOptions = source.cryX509StackOptions;

            this.maxConnectSeconds = source.maxConnectSeconds;
        }

        /* public getter and setter methodes */

        /**
         * Returns the OAuth client options.
         *
         * @return the OAuth client options
         */
        public PbOptional<OauthClientOptions> getOauthClientOptions() {
            return oauthClientOptions;
        }

        /**
         * Sets the OAuth client options.
         * <p>
         * The specified OAuth client options must not be {@code null}!
         * </p>
         *
         * @param oauthClientOptions the specified new OAuth client options, must not be {@code null}
         * @return reference to this this builder, to chain setters
         */
        public Builder setOauthClientOptions(final PbOptional<OauthClientOptions> oauthClientOptions) {
            PbArguments.checkNotNull(oauthClientOptions, "oauthClientOptions");
            this.oauthClientOptions = oauthClientOptions;
            return this;
        }

        public Builder setOauthClientOptions(final OauthClientOptions oauthClientOptions) {
            // PbOptional.of wraps the plain value; to remove the section, pass PbOptional.empty()
            // to the other overload.
            return setOauthClientOptions(PbOptional.of(oauthClientOptions));
        }

        /**
         * Returns the HTTP client options.
         *
         * @return the HTTP client options
         */
        public PbOptional<HttpClientOptions> getHttpClientOptions() {
            return httpClientOptions;
        }

        /**
         * Sets the HTTP client options.
         * <p>
         * The specified HTTP client options must not be {@code null}!
         * </p>
         *
         * @param httpClientOptions the specified new HTTP client options, must not be {@code null}
         * @return reference to this this builder, to chain setters
         */
        public Builder setHttpClientOptions(final PbOptional<HttpClientOptions> httpClientOptions) {
            PbArguments.checkNotNull(httpClientOptions, "httpClientOptions");
            this.httpClientOptions = httpClientOptions;
            return this;
        }

        public Builder setHttpClientOptions(final HttpClientOptions httpClientOptions) {
            // Same wrapping as the other single-value setters; use the optional overload to clear
            // the section.
            return setHttpClientOptions(PbOptional.of(httpClientOptions));
        }

        /**
         * Returns the INS stack options.
         *
         * @return the INS stack options
         */
        public PbOptional<InsStackOptions> getInsStackOptions() {
            return insStackOptions;
        }

        /**
         * Sets the INS stack options.
         * <p>
         * The specified INS stack options must not be {@code null}!
         * </p>
         *
         * @param insStackOptions the specified new INS stack options, must not be {@code null}
         * @return reference to this this builder, to chain setters
         */
        public Builder setInsStackOptions(final PbOptional<InsStackOptions> insStackOptions) {
            PbArguments.checkNotNull(insStackOptions, "insStackOptions");
            this.insStackOptions = insStackOptions;
            return this;
        }

        public Builder setInsStackOptions(final InsStackOptions insStackOptions) {
            // Same wrapping as the other single-value setters; use the optional overload to clear
            // the section.
            return setInsStackOptions(PbOptional.of(insStackOptions));
        }

        /**
         * Returns the IN stack options.
         *
         * @return the IN stack options
         */
        public PbOptional<InOptions> getInStackOptions() {
            return inStackOptions;
        }

        /**
         * Sets the IN stack options.
         * <p>
         * The specified IN stack options must not be {@code null}!
         * </p>
         *
         * @param inStackOptions the specified new IN stack options, must not be {@code null}
         * @return reference to this this builder, to chain setters
         */
        public Builder setInStackOptions(final PbOptional<InOptions> inStackOptions) {
            PbArguments.checkNotNull(inStackOptions, "inStackOptions");
            this.inStackOptions = inStackOptions;
            return this;
        }

        public Builder setInStackOptions(final InOptions inStackOptions) {
            // Same wrapping as the other single-value setters; use the optional overload to clear
            // the section.
            return setInStackOptions(PbOptional.of(inStackOptions));
        }

        /**
         * Returns the CRY X509 stack options.
         *
         * @return the CRY X509 stack options
         */
        public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
            return cryX509StackOptions;
        }

        /**
         * Sets the CRY X509 stack options.
         * <p>
         * The specified CRY X509 stack options must not be {@code null}!
         * </p>
         *
         * @param cryX509StackOptions the specified new CRY X509 stack options, must not be {@code null}
         * @return reference to this this builder, to chain setters
         */
        public Builder setCryX509StackOptions(final PbOptional<CryX509StackOptions> cryX509StackOptions) {
            PbArguments.checkNotNull(cryX509StackOptions, "cryX509StackOptions");
            this.cryX509StackOptions = cryX509StackOptions;
            return this;
        }

        public Builder setCryX509StackOptions(final CryX509StackOptions cryX509StackOptions) {
            // Same wrapping as the other single-value setters; use the optional overload to clear
            // the section.
            return setCryX509StackOptions(PbOptional.of(cryX509StackOptions));
        }

        /**
         * Returns the maximum connect time in seconds.
         * <p>
         * Default is <code>15</code>.
         * </p>
         *
         * @return the maximum connect seconds
         */
        public PbIntUnsigned getMaxConnectSeconds() {
            return maxConnectSeconds;
        }

        /**
         * Sets the maximum connect time in seconds.
         * <p>
         * The specified maximum connect seconds must not be {@code null}!
         * </p>
         *
         * @param maxConnectSeconds the specified new maximum connect seconds, must not be {@code null}
         * @return reference to this this builder, to chain setters
         */
        public Builder setMaxConnectSeconds(final PbIntUnsigned maxConnectSeconds) {
            PbArguments.checkNotNull(maxConnectSeconds, "maxConnectSeconds");
            this.maxConnectSeconds = maxConnectSeconds;
            return this;
        }

        public Builder setMaxConnectSeconds(final int maxConnectSeconds) {
            // The int is converted by PbIntUnsigned.valueOf, so any range rule for unsigned values
            // applies there before the field changes.
            return setMaxConnectSeconds(PbIntUnsigned.valueOf(maxConnectSeconds));
        }

        /* build instance */

        /**
         * Builds OAuth probe options with the settings of this builder.
         *
         * @return the OAuth probe options with all settings set
         */
        public OauthProbeOptions build() {
            return new OauthProbeOptions(this);
        }

        /* store interface */

        /**
         * Returns the builder settings as a store.
         *
         * @param includeDefaults whether to include the default values in the store
         * @param includePrivateData whether to include the store values to be kept private
         * @return the builder settings as a store
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            // Builds a throwaway instance, so the store always matches what build() would give
            // with the same flags.
            return build().store(includeDefaults, includePrivateData);
        }

        /* runtime trace */

        /* hashCode() */

        /**
         * Returns the hash code.
         * <p>
         * Delegates to OAuth probe options hash code.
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
         * Delegates to the OAuth probe options equals method.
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

            // Two builders are equal when the options they would build are equal; a builder is
            // never equal to built options.
            return build().equals(other.build());
        }

        /* String toString() */

        /**
         * Returns a string representation of the OAuth probe options settings as a store.
         * <p>
         * Delegates to the OAuth probe options toString method.
         * </p>
         *
         * @return a string representation of the OAuth probe options settings as a store
         */
        @Override
        public String toString() {
            return build().toString();
        }

    }
}
