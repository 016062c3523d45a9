/*
 * Holds an immutable snapshot of a users service: its state, an enabled flag and an optional
 * record of the last users HTTP request, and converts it to and from a PbStore. Values are set on
 * the nested Builder and frozen by build(). newBuilder() copies an instance back into a Builder
 * for changes. restore reads each field on its own, so a missing or unreadable field keeps the
 * Builder default instead of failing. store() writes the same addresses that restore reads, and
 * the Builder's toString, equals and hashCode all work on a freshly built instance.
 */
package de.galberex.anfe.ms_teams_sba.users;

import de.galberex.anfe.ms_teams_sba.MsTeamsSbaHttpRequestInfo;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MsTeamsSbaUsersServiceStatus
{
    //******************************************************************************************************************
    // Static Area
    //******************************************************************************************************************

    private static final MsTeamsSbaUsersServiceStatus DEFAULT_INSTANCE =
        new MsTeamsSbaUsersServiceStatus(Builder.newInstance());

    public static MsTeamsSbaUsersServiceStatus getDefaultInstance() { return DEFAULT_INSTANCE; }

    /**
     * Declares no checked exception because Builder.restore swallows a failed nested restore; a
     * store missing every field still yields an instance equal to the default one.
     */
    public static MsTeamsSbaUsersServiceStatus restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }


    //******************************************************************************************************************
    // Builder
    //******************************************************************************************************************

    public static final class Builder
    {
        // Static Area

        public static Builder newInstance() { return new Builder(); }

        public static Builder copyOf(final MsTeamsSbaUsersServiceStatus source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // When fromString returns an empty optional, setState is skipped and the builder keeps
            // its IDLE default.
            final PbOptional<MsTeamsSbaUsersServiceState> state
                = MsTeamsSbaUsersServiceState.fromString(store.getValue(Values.STATE.getAddress()));

            if (state.isPresent())
            {
                builder.setState(state.get());
            }

            // An absent boolean leaves enabled at its false default.
            final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());

            if (enabled.isPresent())
            {
                builder.setEnabled(enabled.get());
            }

            final PbOptional<PbStore> lastUsersRequestInfoStore = store.getStore(Stores.LAST_USERS_REQUEST_INFO.getAddress());

            if (lastUsersRequestInfoStore.isPresent())
            {
                // A nested store that cannot be restored is dropped: the exception is caught and
                // ignored, so the status comes back without last request info rather than failing
                // as a whole.
                try
                {
                    builder.setLastUsersRequestInfo(MsTeamsSbaHttpRequestInfo.restore(lastUsersRequestInfoStore.get()));
                }
                catch (final PbRestorationException ignored)
                {}
            }

            return builder;
        }

        // Class

        private MsTeamsSbaUsersServiceState state = MsTeamsSbaUsersServiceState.IDLE;

        private boolean enabled;

        private PbOptional<MsTeamsSbaHttpRequestInfo> lastUsersRequestInfo = PbOptional.empty();

        private Builder()
        {}

        /**
         * Copies the three fields of an existing instance; used by copyOf and therefore by
         * newBuilder.
         */
        private Builder(final MsTeamsSbaUsersServiceStatus source)
        {
            PbArguments.checkNotNull(source, "source");

            this.state = source.state;
            this.enabled = source.enabled;
            this.lastUsersRequestInfo = source.lastUsersRequestInfo;
        }

        public MsTeamsSbaUsersServiceState getState() { return this.state; }

        public Builder setState(final MsTeamsSbaUsersServiceState state)
        {
            PbArguments.checkNotNull(state, "state");

            this.state = state;

            return this;
        }

        public boolean isEnabled() { return this.enabled; }

        public Builder setEnabled(final boolean enabled)
        {
            this.enabled = enabled;

            return this;
        }

        public PbOptional<MsTeamsSbaHttpRequestInfo> getLastUsersRequestInfo() { return this.lastUsersRequestInfo; }

        /**
         * Takes an optional so callers can clear the value with PbOptional.empty(); the null check
         * rejects a null optional, not an empty one.
         */
        public Builder setLastUsersRequestInfo(final PbOptional<MsTeamsSbaHttpRequestInfo> lastUsersRequestInfo)
        {
            PbArguments.checkNotNull(lastUsersRequestInfo, "lastUsersRequestInfo");

            this.lastUsersRequestInfo = lastUsersRequestInfo;

            return this;
        }

        public Builder setLastUsersRequestInfo(final MsTeamsSbaHttpRequestInfo lastUsersRequestInfo)
        {
            return this.setLastUsersRequestInfo(PbOptional.of(lastUsersRequestInfo));
        }

        /**
         * Each call creates a new instance, so the Builder stays usable and later changes to it
         * don't reach instances already built.
         */
        public MsTeamsSbaUsersServiceStatus build() { return new MsTeamsSbaUsersServiceStatus(this); }

        public PbStore store() { return this.build().store(); }

        /**
         * hashCode, equals and toString each build a fresh instance per call, so two Builders
         * compare equal when their current values would build equal statuses.
         */
        @Override
        public int hashCode() { return this.build().hashCode(); }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;

            final Builder other = (Builder) obj;

            return this.build().equals(other.build());
        }

        @Override
        public String toString() { return this.build().toString(); }
    }


    //******************************************************************************************************************
    // Class
    //******************************************************************************************************************

    private enum Values implements PbStoreField
    {
        /**
         * Keys under which store() writes plain values and restore reads them back; renaming one
         * means stores written with the old key are no longer read.
         */
        STATE("state"),
        ENABLED("enabled");

        private final PbStoreAddress address;

        Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() { return this.address; }
    }

    /**
     * Key for the nested store holding the last request info, kept apart from plain values because
     * it is written with setStore and read with getStore.
     */
    private enum Stores implements PbStoreField
    {
        LAST_USERS_REQUEST_INFO("lastUsersRequestInfo");

        private final PbStoreAddress address;

        Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() { return this.address; }
    }

    //******************************************************************************************************************

    private final MsTeamsSbaUsersServiceState state;

    private final boolean enabled;

    private final PbOptional<MsTeamsSbaHttpRequestInfo> lastUsersRequestInfo;

    /**
     * Cache for hashCode; 0 means not yet computed, so the constructor leaves it alone and the
     * first hashCode call fills it.
     */
    private int hash;

    //******************************************************************************************************************

    private MsTeamsSbaUsersServiceStatus(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.state = builder.state;
        this.enabled = builder.enabled;
        this.lastUsersRequestInfo = builder.lastUsersRequestInfo;
    }

    //******************************************************************************************************************
    // Methods
    //******************************************************************************************************************

    public MsTeamsSbaUsersServiceState getState() { return this.state; }

    public boolean isEnabled() { return this.enabled; }

    public PbOptional<MsTeamsSbaHttpRequestInfo> getLastUsersRequestInfo() { return this.lastUsersRequestInfo; }

    //******************************************************************************************************************
    // Store Handling
    //******************************************************************************************************************

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.STATE.getAddress(), this.state);
        storeBuilder.setValueBool(Values.ENABLED.getAddress(), this.enabled);

        // Skipping an absent value keeps the key out of the store; restore then leaves the
        // builder's empty default in place, while state and enabled are always written.
        if (this.lastUsersRequestInfo.isPresent())
        {
            storeBuilder.setStore(Stores.LAST_USERS_REQUEST_INFO.getAddress(),
                                  this.lastUsersRequestInfo.get().store());
        }

        return storeBuilder.build();
    }

    //******************************************************************************************************************
    // Methods
    //******************************************************************************************************************

    public Builder newBuilder() { return Builder.copyOf(this); }

    @Override
    public int hashCode()
    {
        int result = this.hash;

        // A result of exactly 0 cannot be told apart from not computed, so such a hash is
        // recomputed on every call and never used by equals for its shortcut.
        if (result == 0)
        {
            final int prime = 31;

            result = 1;
            result = prime * result + this.state.hashCode();
            result = prime * result + Booleans.hashCode(this.enabled);
            result = prime * result + this.lastUsersRequestInfo.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) return true;
        if (!(obj instanceof MsTeamsSbaUsersServiceStatus)) return false;

        final MsTeamsSbaUsersServiceStatus other = (MsTeamsSbaUsersServiceStatus) obj;

        // Both hashes already computed and different means the fields differ, so the field
        // comparison is skipped; if either is still 0, the full comparison runs.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;

        if (!this.state.equals(other.state)) return false;
        if (this.enabled != other.enabled) return false;
        if (!this.lastUsersRequestInfo.equals(other.lastUsersRequestInfo)) return false;

        return true;
    }

    /**
     * Prints the store form, so the text shows the same keys and values that store() produces.
     */
    @Override
    public String toString() { return this.store().toString(); }
}
