package de.galberex.anfe.ms_teams_sba.secure_and_general_config;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable pair of the application id and the app secret. Both are optional, and the secret
 * counts as private data for store.
 */
public final class MsTeamsSbaSecureConfig
{
    private static final MsTeamsSbaSecureConfig DEFAULT_INSTANCE = new MsTeamsSbaSecureConfig(Builder.newInstance());

    private final PbOptional<String> applicationId;

    private final PbOptional<String> appSecret;

    /**
     * Cached hash with the same zero-means-uncomputed rule as the status class.
     */
    private int hash;

    public static MsTeamsSbaSecureConfig getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static MsTeamsSbaSecureConfig restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    public static MsTeamsSbaSecureConfig fromJson(final JsonObject jsonObject)
    {
        return Builder.fromJson(jsonObject).build();
    }

    private MsTeamsSbaSecureConfig(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        this.applicationId = builder.applicationId;
        this.appSecret = builder.appSecret;
    }

    /**
     * Id of the registered MS Teams app.
     * <p>
     * Example: "00000000-0000-0000-0000-000000000000"
     */
    public PbOptional<String> getApplicationId()
    {
        return this.applicationId;
    }

    /**
     * Secret of the registered MS Teams app.
     */
    public PbOptional<String> getAppSecret()
    {
        return this.appSecret;
    }

    /**
     * Store the properties of this object which are not the default values into a newly allocated {@link Store}.
     *
     * @param includePrivateData Whether all private data should be included/stored in the result store
     */
    public PbStore store(final boolean includePrivateData)
    {
        // The application id is always stored when present. The secret is stored only when it is
        // present and includePrivateData is true, so a store(false) result restores without a
        // secret.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.applicationId.isPresent())
            storeBuilder.setValue(Values.APPLICATION_ID.getAddress(), this.applicationId.get());
        if ((this.appSecret.isPresent()) && includePrivateData)
            storeBuilder.setValue(Values.APP_SECRET.getAddress(), this.appSecret.get());
        return storeBuilder.build();
    }

    /**
     * Create json object; absent values are written as null.
     */
    public JsonObject toJson()
    {
        // Both keys are always emitted, with null for absent values, so fromJson sees explicit
        // nulls rather than missing keys. This method writes the secret whenever it is present and
        // has no private-data flag.
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();
        if (this.applicationId.isPresent())
            builder.putString(Json.APPLICATION_ID.getKey(), this.applicationId.get().toString());
        else
            builder.putNull(Json.APPLICATION_ID.getKey());
        if (this.appSecret.isPresent())
            builder.putString(Json.APP_SECRET.getKey(), this.appSecret.get().toString());
        else
            builder.putNull(Json.APP_SECRET.getKey());
        return builder.build();
    }

    /**
     * Create the builder for this type which is initialized with this instance's property values
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        int result = this.hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = (prime * result) + this.applicationId.hashCode();
            result = (prime * result) + this.appSecret.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof MsTeamsSbaSecureConfig))
            return false;
        final MsTeamsSbaSecureConfig other = (MsTeamsSbaSecureConfig) obj;
        // Unequal cached hashes prove inequality. In all other cases the fields decide.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
            return false;

        if (!this.applicationId.equals(other.applicationId))
            return false;
        if (!this.appSecret.equals(other.appSecret))
            return false;

        return true;
    }

    @Override
    public String toString()
    {
        // store(false) leaves the secret out of the text.
        return store(false).toString();
    }

    public static final class Builder
    {
        /**
         * Create a new empty instance with all properties having default values
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Create copy with all property values of a source instance.
         */
        public static Builder copyOf(final MsTeamsSbaSecureConfig source)
        {
            return new Builder(source);
        }

        /**
         * Create a new builder instance with properties restored from a previously stored {@link Store} using
         * {@link #store(boolean)}.
         *
         * @param store The store to restore the properties' values from. If data is missing or illegal, then default values will be used as a fallback.
         */
        public static Builder restore(final PbStore store)
        {
            // An absent key keeps the empty default, so a store written without private data
            // restores with no secret.
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            final PbOptional<String> applicationId = store.getValue(Values.APPLICATION_ID.getAddress());
            if (applicationId.isPresent())
                builder.setApplicationId(applicationId.get());

            final PbOptional<String> appSecret = store.getValue(Values.APP_SECRET.getAddress());
            if (appSecret.isPresent())
                builder.setAppSecret(appSecret.get());

            return builder;
        }

        /**
         * Create a new builder instance with properties restored from a json object created by {@link #toJson()}.
         */
        public static Builder fromJson(final JsonObject jsonObject)
        {
            PbArguments.checkNotNull(jsonObject, "jsonObject");
            final Builder builder = newInstance();

            // Unlike restore, the Optional is passed through as-is. An absent or null key
            // therefore sets the field to whatever empty value getString returns.
            final PbOptional<String> applicationId = jsonObject.getString(Json.APPLICATION_ID.getKey());
            builder.setApplicationId(applicationId);

            final PbOptional<String> appSecret = jsonObject.getString(Json.APP_SECRET.getKey());
            builder.setAppSecret(appSecret);

            return builder;
        }

        private PbOptional<String> applicationId = PbOptional.empty();

        private PbOptional<String> appSecret = PbOptional.empty();

        private Builder()
        {
        }

        private Builder(final MsTeamsSbaSecureConfig source)
        {
            PbArguments.checkNotNull(source, "source");
            this.applicationId = source.applicationId;
            this.appSecret = source.appSecret;
        }

        /**
         * Id of the registered MS Teams app.
         * <p>
         * Example: "00000000-0000-0000-0000-000000000000"
         */
        public PbOptional<String> getApplicationId()
        {
            return this.applicationId;
        }

        /**
         * Id of the registered MS Teams app.
         * <p>
         * Example: "00000000-0000-0000-0000-000000000000"
         */
        public Builder setApplicationId(final PbOptional<String> applicationId)
        {
            PbArguments.checkNotNull(applicationId, "applicationId");
            this.applicationId = applicationId;
            return this;
        }

        /**
         * Id of the registered MS Teams app.
         * <p>
         * Example: "00000000-0000-0000-0000-000000000000"
         */
        public Builder setApplicationId(final String applicationId)
        {
            return setApplicationId(PbOptional.of(applicationId));
        }

        /**
         * Secret of the registered MS Teams app.
         */
        public PbOptional<String> getAppSecret()
        {
            return this.appSecret;
        }

        /**
         * Secret of the registered MS Teams app.
         */
        public Builder setAppSecret(final PbOptional<String> appSecret)
        {
            PbArguments.checkNotNull(appSecret, "appSecret");
            this.appSecret = appSecret;
            return this;
        }

        /**
         * Secret of the registered MS Teams app.
         */
        public Builder setAppSecret(final String appSecret)
        {
            return setAppSecret(PbOptional.of(appSecret));
        }

        /**
         * Create the immutable object for the property values of this builder object
         */
        public MsTeamsSbaSecureConfig build()
        {
            return new MsTeamsSbaSecureConfig(this);
        }

        /**
         * Build the object with {@link #build()} and invoke {@link MsTeamsSbaSecureConfig#store(boolean)} on it.
         */
        public PbStore store(final boolean includePrivateData)
        {
            return build().store(includePrivateData);
        }

        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }

    /**
     * Store keys. They must stay in line with the keys used by previously stored data.
     */
    private enum Values implements PbStoreField
    {
        APPLICATION_ID("applicationId"),
        APP_SECRET("appSecret")
        ;

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    /**
     * JSON keys, kept separate from the store keys although their strings currently match.
     */
    private enum Json
    {
        APPLICATION_ID("applicationId"),
        APP_SECRET("appSecret")
        ;

        private final String key;

        private Json(final String key)
        {
            PbArguments.checkNotNull(key, "key");
            this.key = key;
        }

        public String getKey()
        {
            return this.key;
        }
    }
}
