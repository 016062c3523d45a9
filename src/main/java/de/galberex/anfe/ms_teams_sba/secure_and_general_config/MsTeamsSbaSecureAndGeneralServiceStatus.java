package de.galberex.anfe.ms_teams_sba.secure_and_general_config;

import de.galberex.anfe.ms_teams_sba.MsTeamsSbaHttpRequestInfo;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable snapshot of the secure and general config service: its state, both configs, whether
 * each was pushed, and the last request info for each. Instances are built only through Builder,
 * and store/restore round-trips every field.
 */
public final class MsTeamsSbaSecureAndGeneralServiceStatus
{
    /**
     * Built from a fresh Builder, so it holds the Builder defaults: state INACTIVE, all optionals
     * empty and both up-to-date flags false.
     */
    private static final MsTeamsSbaSecureAndGeneralServiceStatus DEFAULT_INSTANCE = new MsTeamsSbaSecureAndGeneralServiceStatus(Builder.newInstance());

    private final MsTeamsSbaSecureAndGeneralConfigServiceState state;

    private final PbOptional<MsTeamsSbaSecureConfig> secureConfig;

    private final boolean secureConfigUpToDate;

    private final PbOptional<MsTeamsSbaGeneralConfig> generalConfig;

    private final boolean generalConfigUpToDate;

    private final PbOptional<MsTeamsSbaHttpRequestInfo> lastSecureConfigRequestInfo;

    private final PbOptional<MsTeamsSbaHttpRequestInfo> lastGeneralConfigRequestInfo;

    /**
     * Lazily cached hashCode. Zero means "not computed yet", so a real hash of 0 is simply
     * recomputed on each call. The fields it covers are final, so the cached value never goes
     * stale.
     */
    private int hash;

    public static MsTeamsSbaSecureAndGeneralServiceStatus getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Missing entries in the store fall back to the Builder defaults, as described at
     * Builder.restore.
     */
    public static MsTeamsSbaSecureAndGeneralServiceStatus restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's references, so later builder changes do not affect this instance. The
     * Builder setters already reject null, so no field is null here.
     */
    private MsTeamsSbaSecureAndGeneralServiceStatus(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        this.state = builder.state;
        this.secureConfig = builder.secureConfig;
        this.secureConfigUpToDate = builder.secureConfigUpToDate;
        this.generalConfig = builder.generalConfig;
        this.generalConfigUpToDate = builder.generalConfigUpToDate;
        this.lastSecureConfigRequestInfo = builder.lastSecureConfigRequestInfo;
        this.lastGeneralConfigRequestInfo = builder.lastGeneralConfigRequestInfo;
    }

    /**
     * Get state.
     */
    public MsTeamsSbaSecureAndGeneralConfigServiceState getState()
    {
        return this.state;
    }

    /**
     * Get secure config.
     */
    public PbOptional<MsTeamsSbaSecureConfig> getSecureConfig()
    {
        return this.secureConfig;
    }

    /**
     * Has the data of the secure config been pushed up to now?
     */
    public boolean isSecureConfigUpToDate()
    {
        return this.secureConfigUpToDate;
    }

    /**
     * Get general config.
     */
    public PbOptional<MsTeamsSbaGeneralConfig> getGeneralConfig()
    {
        return this.generalConfig;
    }

    /**
     * Has the data of the general config been pushed up to now?
     */
    public boolean isGeneralConfigUpToDate()
    {
        return this.generalConfigUpToDate;
    }

    /**
     * Get info about when the last secure config request to the MS Teams SBA has happened.
     */
    public PbOptional<MsTeamsSbaHttpRequestInfo> getLastSecureConfigRequestInfo()
    {
        return this.lastSecureConfigRequestInfo;
    }

    /**
     * Get info about when the last general config request to the MS Teams SBA has happened.
     */
    public PbOptional<MsTeamsSbaHttpRequestInfo> getLastGeneralConfigRequestInfo()
    {
        return this.lastGeneralConfigRequestInfo;
    }

    /**
     * Store the properties of this object which are not the default values into a newly allocated {@link Store}.
     *
     * @param includePrivateData Whether all private data should be included/stored in the result store
     */
    public PbStore store(final boolean includePrivateData)
    {
        // State and both flags are always written, even at their defaults. The optional parts are
        // written only when present, and restore leaves an absent part empty.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.STATE.getAddress(), this.state);

        if (this.secureConfig.isPresent())
            storeBuilder.setStore(Stores.SECURE_CONFIG.getAddress(), this.secureConfig.get().store(includePrivateData));

        storeBuilder.setValueBool(Values.SECURE_CONFIG_UP_TO_DATE.getAddress(), this.secureConfigUpToDate);

        if (this.generalConfig.isPresent())
            storeBuilder.setStore(Stores.GENERAL_CONFIG.getAddress(), this.generalConfig.get().store());

        storeBuilder.setValueBool(Values.GENERAL_CONFIG_UP_TO_DATE.getAddress(), this.generalConfigUpToDate);

        if (this.lastSecureConfigRequestInfo.isPresent())
            storeBuilder.setStore(Stores.LAST_SECURE_CONFIG_REQUEST_INFO.getAddress(), this.lastSecureConfigRequestInfo.get().store());

        if (this.lastGeneralConfigRequestInfo.isPresent())
            storeBuilder.setStore(Stores.LAST_GENERAL_CONFIG_REQUEST_INFO.getAddress(), this.lastGeneralConfigRequestInfo.get().store());

        return storeBuilder.build();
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
        // Classic 31-based field hash over the same fields equals compares, in the same order. Any
        // field added to equals must also be added here.
        int result = this.hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = (prime * result) + this.state.hashCode();
            result = (prime * result) + this.secureConfig.hashCode();
            result = (prime * result) + Booleans.hashCode(this.secureConfigUpToDate);
            result = (prime * result) + this.generalConfig.hashCode();
            result = (prime * result) + Booleans.hashCode(this.generalConfigUpToDate);
            result = (prime * result) + this.lastSecureConfigRequestInfo.hashCode();
            result = (prime * result) + this.lastGeneralConfigRequestInfo.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof MsTeamsSbaSecureAndGeneralServiceStatus))
            return false;
        final MsTeamsSbaSecureAndGeneralServiceStatus other = (MsTeamsSbaSecureAndGeneralServiceStatus) obj;
        // Shortcut that applies only when both hashes are already cached. Unequal hashes prove the
        // objects differ. Equal hashes still fall through to the field comparison.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
            return false;

        if (!this.state.equals(other.state))
            return false;
        if (!this.secureConfig.equals(other.secureConfig))
            return false;
        if (this.secureConfigUpToDate != other.secureConfigUpToDate)
            return false;
        if (!this.generalConfig.equals(other.generalConfig))
            return false;
        if (this.generalConfigUpToDate != other.generalConfigUpToDate)
            return false;

        if (!this.lastSecureConfigRequestInfo.equals(other.lastSecureConfigRequestInfo))
            return false;
        if (!this.lastGeneralConfigRequestInfo.equals(other.lastGeneralConfigRequestInfo))
            return false;

        return true;
    }

    @Override
    public String toString()
    {
        // Uses store(false), so private data from the secure config never appears in log or debug
        // output.
        return store(false).toString();
    }

    /**
     * Mutable counterpart of the status. Its field defaults define the default instance and the
     * fallback values for restore.
     */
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
        public static Builder copyOf(final MsTeamsSbaSecureAndGeneralServiceStatus source)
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
            // Starts from defaults and overrides only the entries that are present and readable.
            // An empty store therefore yields the default status.
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            // An unknown or missing state string gives empty and keeps INACTIVE.
            final PbOptional<MsTeamsSbaSecureAndGeneralConfigServiceState> state = MsTeamsSbaSecureAndGeneralConfigServiceState
                    .fromString(store.getValue(Values.STATE.getAddress()));
            if (state.isPresent())
                builder.setState(state.get());

            final PbOptional<PbStore> secureConfigStore = store.getStore(Stores.SECURE_CONFIG.getAddress());
            if (secureConfigStore.isPresent())
                builder.setSecureConfig(MsTeamsSbaSecureConfig.restore(secureConfigStore.get()));

            final PbOptional<Boolean> secureConfigUpToDate = store.getValueBool(Values.SECURE_CONFIG_UP_TO_DATE.getAddress());
            if (secureConfigUpToDate.isPresent())
                builder.setSecureConfigUpToDate(secureConfigUpToDate.get());

            final PbOptional<PbStore> generalConfigStore = store.getStore(Stores.GENERAL_CONFIG.getAddress());
            if (generalConfigStore.isPresent())
                builder.setGeneralConfig(MsTeamsSbaGeneralConfig.restore(generalConfigStore.get()));

            final PbOptional<Boolean> generalConfigUpToDate = store.getValueBool(Values.GENERAL_CONFIG_UP_TO_DATE.getAddress());
            if (generalConfigUpToDate.isPresent())
                builder.setGeneralConfigUpToDate(generalConfigUpToDate.get());

            final PbOptional<PbStore> lastSecureConfigRequestInfo = store.getStore(Stores.LAST_SECURE_CONFIG_REQUEST_INFO.getAddress());
            if (lastSecureConfigRequestInfo.isPresent())
            {
                // A request info that cannot be restored is dropped on its own. This keeps the
                // already restored fields and lets the remaining fields still be restored.
                try
                {
                    builder.setLastSecureConfigRequestInfo(MsTeamsSbaHttpRequestInfo.restore(lastSecureConfigRequestInfo.get()));
                }
                catch (final PbRestorationException e)
                {
                    // ignore, don't set property value, continue restoring others
                }
            }

            final PbOptional<PbStore> lastGeneralConfigRequestInfo = store.getStore(Stores.LAST_GENERAL_CONFIG_REQUEST_INFO.getAddress());
            if (lastGeneralConfigRequestInfo.isPresent())
            {
                try
                {
                    builder.setLastGeneralConfigRequestInfo(MsTeamsSbaHttpRequestInfo.restore(lastGeneralConfigRequestInfo.get()));
                }
                catch (final PbRestorationException e)
                {
                    // ignore, don't set property value, continue restoring others
                }
            }

            return builder;
        }

        /**
         * Default state when nothing was set or restored.
         */
        private MsTeamsSbaSecureAndGeneralConfigServiceState state = MsTeamsSbaSecureAndGeneralConfigServiceState.INACTIVE;

        private PbOptional<MsTeamsSbaSecureConfig> secureConfig = PbOptional.empty();

        private boolean secureConfigUpToDate = false;

        private PbOptional<MsTeamsSbaGeneralConfig> generalConfig = PbOptional.empty();

        private boolean generalConfigUpToDate = false;

        private PbOptional<MsTeamsSbaHttpRequestInfo> lastSecureConfigRequestInfo = PbOptional.empty();

        private PbOptional<MsTeamsSbaHttpRequestInfo> lastGeneralConfigRequestInfo = PbOptional.empty();

        private Builder()
        {
        }

        /**
         * Shallow copy of the field references. This is enough because the Optional values are
         * held by immutable status objects.
         */
        private Builder(final MsTeamsSbaSecureAndGeneralServiceStatus source)
        {
            PbArguments.checkNotNull(source, "source");
            this.state = source.state;
            this.secureConfig = source.secureConfig;
            this.secureConfigUpToDate = source.secureConfigUpToDate;
            this.generalConfig = source.generalConfig;
            this.generalConfigUpToDate = source.generalConfigUpToDate;
            this.lastSecureConfigRequestInfo = source.lastSecureConfigRequestInfo;
            this.lastGeneralConfigRequestInfo = source.lastGeneralConfigRequestInfo;
        }

        /**
         * Get state.
         */
        public MsTeamsSbaSecureAndGeneralConfigServiceState getState()
        {
            return this.state;
        }

        /**
         * Set state.
         */
        public Builder setState(final MsTeamsSbaSecureAndGeneralConfigServiceState state)
        {
            PbArguments.checkNotNull(state, "state");
            this.state = state;
            return this;
        }

        /**
         * Get secure config.
         */
        public PbOptional<MsTeamsSbaSecureConfig> getSecureConfig()
        {
            return this.secureConfig;
        }

        /**
         * Set secure config.
         */
        public Builder setSecureConfig(final PbOptional<MsTeamsSbaSecureConfig> secureConfig)
        {
            PbArguments.checkNotNull(secureConfig, "secureConfig");
            this.secureConfig = secureConfig;
            return this;
        }

        /**
         * Set secure config.
         */
        public Builder setSecureConfig(final MsTeamsSbaSecureConfig secureConfig)
        {
            // Optional.of is applied to the argument, so a null config is not accepted as meaning
            // "empty". Use the Optional overload with an empty value to clear the field.
            return setSecureConfig(PbOptional.of(secureConfig));
        }

        /**
         * Has the data of the secure config been pushed up to now?
         */
        public boolean isSecureConfigUpToDate()
        {
            return this.secureConfigUpToDate;
        }

        /**
         * Has the data of the secure config been pushed up to now?
         */
        public Builder setSecureConfigUpToDate(final boolean secureConfigUpToDate)
        {
            this.secureConfigUpToDate = secureConfigUpToDate;
            return this;
        }

        /**
         * Has the data of the general config been pushed up to now?
         */
        public boolean isGeneralConfigUpToDate()
        {
            return this.generalConfigUpToDate;
        }

        /**
         * Has the data of the general config been pushed up to now?
         */
        public Builder setGeneralConfigUpToDate(final boolean generalConfigUpToDate)
        {
            this.generalConfigUpToDate = generalConfigUpToDate;
            return this;
        }

        /**
         * Get general config.
         */
        public PbOptional<MsTeamsSbaGeneralConfig> getGeneralConfig()
        {
            return this.generalConfig;
        }

        /**
         * Set general config.
         */
        public Builder setGeneralConfig(final PbOptional<MsTeamsSbaGeneralConfig> generalConfig)
        {
            PbArguments.checkNotNull(generalConfig, "generalConfig");
            this.generalConfig = generalConfig;
            return this;
        }

        /**
         * Set general config.
         */
        public Builder setGeneralConfig(final MsTeamsSbaGeneralConfig generalConfig)
        {
            return setGeneralConfig(PbOptional.of(generalConfig));
        }

        /**
         * Get info about when the last secure config request to the MS Teams SBA has happened.
         */
        public PbOptional<MsTeamsSbaHttpRequestInfo> getLastSecureConfigRequestInfo()
        {
            return this.lastSecureConfigRequestInfo;
        }

        /**
         * Set info about when the last secure config request to the MS Teams SBA has happened.
         */
        public Builder setLastSecureConfigRequestInfo(final PbOptional<MsTeamsSbaHttpRequestInfo> lastSecureConfigRequestInfo)
        {
            PbArguments.checkNotNull(lastSecureConfigRequestInfo, "lastSecureConfigRequestInfo");
            this.lastSecureConfigRequestInfo = lastSecureConfigRequestInfo;
            return this;
        }

        /**
         * Set info about when the last secure config request to the MS Teams SBA has happened.
         */
        public Builder setLastSecureConfigRequestInfo(final MsTeamsSbaHttpRequestInfo lastSecureConfigRequestInfo)
        {
            return setLastSecureConfigRequestInfo(PbOptional.of(lastSecureConfigRequestInfo));
        }

        /**
         * Get info about when the last general config request to the MS Teams SBA has happened.
         */
        public PbOptional<MsTeamsSbaHttpRequestInfo> getLastGeneralConfigRequestInfo()
        {
            return this.lastGeneralConfigRequestInfo;
        }

        /**
         * Set info about when the last general config request to the MS Teams SBA has happened.
         */
        public Builder setLastGeneralConfigRequestInfo(final PbOptional<MsTeamsSbaHttpRequestInfo> lastGeneralConfigRequestInfo)
        {
            PbArguments.checkNotNull(lastGeneralConfigRequestInfo, "lastGeneralConfigRequestInfo");
            this.lastGeneralConfigRequestInfo = lastGeneralConfigRequestInfo;
            return this;
        }

        /**
         * Set info about when the last general config request to the MS Teams SBA has happened.
         */
        public Builder setLastGeneralConfigRequestInfo(final MsTeamsSbaHttpRequestInfo lastGeneralConfigRequestInfo)
        {
            return setLastGeneralConfigRequestInfo(PbOptional.of(lastGeneralConfigRequestInfo));
        }

        /**
         * Create the immutable object for the property values of this builder object
         */
        public MsTeamsSbaSecureAndGeneralServiceStatus build()
        {
            return new MsTeamsSbaSecureAndGeneralServiceStatus(this);
        }

        /**
         * Build the object with {@link #build()} and invoke {@link MsTeamsSbaSecureAndGeneralServiceStatus#store(boolean)} on it.
         */
        public PbStore store(final boolean includePrivateData)
        {
            return build().store(includePrivateData);
        }

        @Override
        public int hashCode()
        {
            // Builds a new status on every call, so builder hash and equality always follow the
            // current builder contents. The result is never cached because the builder is mutable.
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
     * Store keys for the scalar fields. Renaming a key string makes previously stored data
     * unreadable for that field, which then restores to its default.
     */
    private enum Values implements PbStoreField
    {
        STATE("state"),
        SECURE_CONFIG_UP_TO_DATE("secureConfigUpToDate"),
        GENERAL_CONFIG_UP_TO_DATE("generalConfigUpToDate")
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
     * Store keys for the nested stores. The same renaming rule applies as for Values.
     */
    private enum Stores implements PbStoreField
    {
        SECURE_CONFIG("secureConfig"),
        GENERAL_CONFIG("generalConfig"),
        LAST_SECURE_CONFIG_REQUEST_INFO("lastSecureConfigRequestInfo"),
        LAST_GENERAL_CONFIG_REQUEST_INFO("lastGeneralConfigRequestInfo")
        ;

        private final PbStoreAddress address;

        private Stores(final String address)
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
}
