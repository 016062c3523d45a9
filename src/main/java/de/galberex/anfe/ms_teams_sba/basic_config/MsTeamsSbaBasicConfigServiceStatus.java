/*
 * Holds an immutable snapshot of a service's status: a state, three up-to-date flags, and
 * optionally a basic config and the last request info. Instances come only from the Builder, which
 * can be fresh, copied from an existing status through newBuilder, or rebuilt from a PbStore by
 * restore. store writes the state and flags to value addresses and the two optional parts to
 * nested stores, and restore reads the same addresses. For any absent value, restore keeps the
 * builder's default. The hash is computed lazily and cached, and equals uses cached hashes to
 * reject unequal instances early.
 */
package de.galberex.anfe.ms_teams_sba.basic_config;

import de.galberex.anfe.ms_teams_sba.MsTeamsSbaHttpRequestInfo;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MsTeamsSbaBasicConfigServiceStatus
{

    /**
     * Built from a fresh builder, so the state is INACTIVE, all three flags are false, and both
     * optionals are empty.
     */
    private static final MsTeamsSbaBasicConfigServiceStatus DEFAULT_INSTANCE = new MsTeamsSbaBasicConfigServiceStatus(
            Builder.newInstance());

    public static MsTeamsSbaBasicConfigServiceStatus getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Declares no checked exception: a missing or unrecognised field falls back to its builder
     * default, and an unreadable last request info is dropped.
     */
    public static MsTeamsSbaBasicConfigServiceStatus restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Never null: the builder starts at INACTIVE and setState rejects null.
     */
    private final MsTeamsSbaBasicConfigServiceState state;
    private final boolean personalTrustStoreUpToDate;
    private final boolean trustedTrustStoreUpToDate;
    private final boolean basicConfigUpToDate;
    /**
     * Never null; an empty optional means no config, and store then writes no nested store for it.
     */
    private final PbOptional<MsTeamsSbaBasicConfig> basicConfig;
    private final PbOptional<MsTeamsSbaHttpRequestInfo> lastRequestInfo;

    private MsTeamsSbaBasicConfigServiceStatus(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.state = builder.state;
        this.personalTrustStoreUpToDate = builder.personalTrustStoreUpToDate;
        this.trustedTrustStoreUpToDate = builder.trustedTrustStoreUpToDate;
        this.basicConfigUpToDate = builder.basicConfigUpToDate;
        this.basicConfig = builder.basicConfig;
        this.lastRequestInfo = builder.lastRequestInfo;
    }

    public MsTeamsSbaBasicConfigServiceState getState()
    {
        return this.state;
    }

    public boolean isPersonalTrustStoreUpToDate()
    {
        return this.personalTrustStoreUpToDate;
    }

    public boolean isTrustedTrustStoreUpToDate()
    {
        return this.trustedTrustStoreUpToDate;
    }

    public boolean isBasicConfigUpToDate()
    {
        return this.basicConfigUpToDate;
    }

    public PbOptional<MsTeamsSbaBasicConfig> getBasicConfig()
    {
        return this.basicConfig;
    }

    public PbOptional<MsTeamsSbaHttpRequestInfo> getLastRequestInfo()
    {
        return this.lastRequestInfo;
    }

    /**
     * The state and the three flags are written every time, even when false. The two nested stores
     * are written only when present, so a restored status has them empty exactly when they were
     * absent here.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.STATE.getAddress(), this.state);
        storeBuilder.setValueBool(Values.PERSONAL_TRUST_STORE_UP_TO_DATE.getAddress(), this.personalTrustStoreUpToDate);
        storeBuilder.setValueBool(Values.TRUSTED_TRUST_STORE_UP_TO_DATE.getAddress(), this.trustedTrustStoreUpToDate);
        storeBuilder.setValueBool(Values.BASIC_CONFIG_UP_TO_DATE.getAddress(), this.basicConfigUpToDate);

        if (this.basicConfig.isPresent())
            storeBuilder.setStore(Stores.BASIC_CONFIG.getAddress(), this.basicConfig.get().store());

        if (this.lastRequestInfo.isPresent())
            storeBuilder.setStore(Stores.LAST_REQUEST_INFO.getAddress(), this.lastRequestInfo.get().store());

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash; 0 means not yet computed. A status whose real hash is 0 recomputes it on every
     * call but still returns the right value.
     */
    private int hash;

    @Override
    public int hashCode()
    {
        int result = this.hash;

        if (result == 0)
        {
            // 0x1F is 31; starting from 1, each field is folded in as 31 * result + fieldHash, in
            // the same order as equals compares them.
            final int prime = 0x1F;
            result = 0x1;
            result = prime * result + state.hashCode();
            result = prime * result + Booleans.hashCode(this.personalTrustStoreUpToDate);
            result = prime * result + Booleans.hashCode(this.trustedTrustStoreUpToDate);
            result = prime * result + Booleans.hashCode(this.basicConfigUpToDate);
            result = prime * result + this.basicConfig.hashCode();
            result = prime * result + this.lastRequestInfo.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;

        if (!(obj instanceof MsTeamsSbaBasicConfigServiceStatus))
            return false;

        final MsTeamsSbaBasicConfigServiceStatus other = (MsTeamsSbaBasicConfigServiceStatus) obj;

        // If both hashes are already cached and differ, the objects cannot be equal, so the field
        // comparison is skipped. If either is still 0, the full comparison runs.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
            return false;

        if (!state.equals(other.state))
            return false;

        if (this.personalTrustStoreUpToDate != other.personalTrustStoreUpToDate)
            return false;

        if (this.trustedTrustStoreUpToDate != other.trustedTrustStoreUpToDate)
            return false;

        if (this.basicConfigUpToDate != other.basicConfigUpToDate)
            return false;

        if (!this.basicConfig.equals(other.basicConfig))
            return false;

        if (!this.lastRequestInfo.equals(other.lastRequestInfo))
            return false;

        return true;
    }

    @Override
    public String toString()
    {
        // Renders the stored form, so nested config and request info appear only when present.
        return store().toString();
    }

    /**
     * Addresses of the scalar values. These strings are the persisted keys, so changing one means
     * restore no longer finds values written under the old key.
     */
    private static enum Values implements PbStoreField
    {
        STATE("state"), //
        PERSONAL_TRUST_STORE_UP_TO_DATE("personalTrustStoreUpToDate"), //
        TRUSTED_TRUST_STORE_UP_TO_DATE("trustedTrustStoreUpToDate"), //
        BASIC_CONFIG_UP_TO_DATE("basicConfigUpToDate");

        private final PbStoreAddress address;

        private Values(final String address)
        {
            {
                PbArguments.checkNotNull(address, "address");
            }

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    /**
     * Addresses of the nested stores, kept apart from Values because they are written with
     * setStore rather than setValue.
     */
    private static enum Stores implements PbStoreField
    {
        BASIC_CONFIG("basicConfig"), //
        LAST_REQUEST_INFO("lastRequestInfo");

        private final PbStoreAddress address;

        private Stores(final String address)
        {
            {
                PbArguments.checkNotNull(address, "address");
            }

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    public static final class Builder
    {

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final MsTeamsSbaBasicConfigServiceStatus source)
        {
            return new Builder(source);
        }

        /**
         * Each block reads one address and calls the matching setter only when a value is found.
         * Anything missing keeps the newInstance default, for example a store with no state entry
         * restores as INACTIVE.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            {
                // If the stored text yields no state, the builder's INACTIVE default stays.
                final PbOptional<MsTeamsSbaBasicConfigServiceState> state = MsTeamsSbaBasicConfigServiceState
                        .fromString(store.getValue(Values.STATE.getAddress()));

                if (state.isPresent())
                    builder.setState(state.get());
            }

            {
                final PbOptional<Boolean> personalTrustStoreUpToDate = store
                        .getValueBool(Values.PERSONAL_TRUST_STORE_UP_TO_DATE.getAddress());

                if (personalTrustStoreUpToDate.isPresent())
                    builder.setPersonalTrustStoreUpToDate(personalTrustStoreUpToDate.get());
            }

            {
                final PbOptional<Boolean> trustedTrustStoreUpToDate = store
                        .getValueBool(Values.TRUSTED_TRUST_STORE_UP_TO_DATE.getAddress());

                if (trustedTrustStoreUpToDate.isPresent())
                    builder.setTrustedTrustStoreUpToDate(trustedTrustStoreUpToDate.get());
            }

            {
                final PbOptional<Boolean> basicConfigUpToDate = store
                        .getValueBool(Values.BASIC_CONFIG_UP_TO_DATE.getAddress());

                if (basicConfigUpToDate.isPresent())
                    builder.setBasicConfigUpToDate(basicConfigUpToDate.get());
            }

            {
                final PbOptional<PbStore> basicConfigStore = store.getStore(Stores.BASIC_CONFIG.getAddress());

                if (basicConfigStore.isPresent())
                    builder.setBasicConfig(MsTeamsSbaBasicConfig.restore(basicConfigStore.get()));
            }

            {
                // Restoring the request info may fail with PbRestorationException. That failure is
                // caught just below, so the rest of the status still restores with this field
                // empty.
                final PbOptional<PbStore> lastRequestInfoStore = store.getStore(Stores.LAST_REQUEST_INFO.getAddress());

                if (lastRequestInfoStore.isPresent())
                {
                    try
                    {
                        builder.setLastRequestInfo(MsTeamsSbaHttpRequestInfo.restore(lastRequestInfoStore.get()));
                    }
                    catch (final PbRestorationException e)
                    {
                        // LastRequestInfo will not be set
                    }
                }
            }

            return builder;
        }

        /**
         * Mirrors the status fields. The booleans start false, and the object fields are set by
         * both constructors.
         */
        private MsTeamsSbaBasicConfigServiceState state;

        private boolean personalTrustStoreUpToDate;

        private boolean trustedTrustStoreUpToDate;

        private boolean basicConfigUpToDate;

        private PbOptional<MsTeamsSbaBasicConfig> basicConfig;

        private PbOptional<MsTeamsSbaHttpRequestInfo> lastRequestInfo;

        /**
         * Defaults used by newInstance, by restore for any missing field, and by the default
         * instance.
         */
        private Builder()
        {
            this.state = MsTeamsSbaBasicConfigServiceState.INACTIVE;
            this.basicConfig = PbOptional.empty();
            this.lastRequestInfo = PbOptional.empty();
        }

        /**
         * Shares the source's references rather than copying them, which is sound because the
         * status fields are final and its optionals are replaced, not mutated, by the setters.
         */
        private Builder(final MsTeamsSbaBasicConfigServiceStatus source)
        {
            PbArguments.checkNotNull(source, "source");

            this.state = source.state;
            this.personalTrustStoreUpToDate = source.personalTrustStoreUpToDate;
            this.trustedTrustStoreUpToDate = source.trustedTrustStoreUpToDate;
            this.basicConfigUpToDate = source.basicConfigUpToDate;
            this.basicConfig = source.basicConfig;
            this.lastRequestInfo = source.lastRequestInfo;
        }

        public MsTeamsSbaBasicConfigServiceState getState()
        {
            return this.state;
        }

        public Builder setState(final MsTeamsSbaBasicConfigServiceState state)
        {
            PbArguments.checkNotNull(state, "state");

            this.state = state;
            return this;
        }

        public boolean isPersonalTrustStoreUpToDate()
        {
            return this.personalTrustStoreUpToDate;
        }

        public Builder setPersonalTrustStoreUpToDate(final boolean personalTrustStoreUpToDate)
        {
            this.personalTrustStoreUpToDate = personalTrustStoreUpToDate;
            return this;
        }

        public boolean isTrustedTrustStoreUpToDate()
        {
            return this.trustedTrustStoreUpToDate;
        }

        public Builder setTrustedTrustStoreUpToDate(final boolean trustedTrustStoreUpToDate)
        {
            this.trustedTrustStoreUpToDate = trustedTrustStoreUpToDate;
            return this;
        }

        public boolean isBasicConfigUpToDate()
        {
            return this.basicConfigUpToDate;
        }

        public Builder setBasicConfigUpToDate(final boolean basicConfigUpToDate)
        {
            this.basicConfigUpToDate = basicConfigUpToDate;
            return this;
        }

        public PbOptional<MsTeamsSbaBasicConfig> getBasicConfig()
        {
            return this.basicConfig;
        }

        public Builder setBasicConfig(final PbOptional<MsTeamsSbaBasicConfig> basicConfig)
        {
            PbArguments.checkNotNull(basicConfig, "basicConfig");

            this.basicConfig = basicConfig;
            return this;
        }

        /**
         * Convenience overload that wraps the config so it counts as present.
         */
        public Builder setBasicConfig(final MsTeamsSbaBasicConfig basicConfig)
        {
            return setBasicConfig(PbOptional.of(basicConfig));
        }

        public PbOptional<MsTeamsSbaHttpRequestInfo> getLastRequestInfo()
        {
            return this.lastRequestInfo;
        }

        public Builder setLastRequestInfo(final PbOptional<MsTeamsSbaHttpRequestInfo> lastRequestInfo)
        {
            PbArguments.checkNotNull(lastRequestInfo, "lastRequestInfo");

            this.lastRequestInfo = lastRequestInfo;
            return this;
        }

        public Builder setLastRequestInfo(final MsTeamsSbaHttpRequestInfo lastRequestInfo)
        {
            return setLastRequestInfo(PbOptional.of(lastRequestInfo));
        }

        /**
         * Each call makes a new status from the builder's current values, so later setter calls do
         * not change instances already built.
         */
        public MsTeamsSbaBasicConfigServiceStatus build()
        {
            return new MsTeamsSbaBasicConfigServiceStatus(this);
        }

        public PbStore store()
        {
            return build().store();
        }

        /**
         * Delegates to a freshly built status, so two builders are equal when they would build
         * equal statuses. The value changes as setters are called.
         */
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
}
