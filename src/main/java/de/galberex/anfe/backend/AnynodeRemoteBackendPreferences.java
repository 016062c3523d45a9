/*
 * Immutable preferences for a remote backend. On top of the inherited flags they hold optional
 * access data, a local address determination mode, a custom network filter for local addresses,
 * and a config replication switch with its initial direction. The nested Builder holds the same
 * fields with defaults, copies them from an instance, restores them from a PbStore or takes them
 * from RemoteBackendOptions; build hands them to the private constructor. storeImpl and
 * restoreImpl map the fields to addresses from the Stores and Values enums, and applyTo writes
 * them into four sub-options of RemoteBackendOptions. equals and hashCode extend the superclass
 * chains with these fields.
 */
package de.galberex.anfe.backend;

import de.galberex.anfe.backend.anynode.replication.InitialReplicationDirection;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InNetworkFilter;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo_system.IpcSystemSessionLocalAddressDeterminationMode;

@SuppressWarnings({"ConstantConditions", "PMD.ArrayIsStoredDirectty"})
public final class AnynodeRemoteBackendPreferences extends AnynodePreferences {
    // Holds the builder defaults: empty access data, AUTO mode, the default network filter,
    // replication off and PRIMARY_TO_REPLICA, plus the superclass builder defaults.
    private static final AnynodeRemoteBackendPreferences DEFAULT_INSTANCE = new AnynodeRemoteBackendPreferences(Builder.newInstance());

    public static AnynodeRemoteBackendPreferences getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnynodeRemoteBackendPreferences restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static AnynodeRemoteBackendPreferences fromBackendOptions(final RemoteBackendOptions options) {
        return Builder.fromBackendOptions(options).build();
    }

    // None of these fields is ever null: the builder defaults are non-null and every builder
    // setter rejects null, which hashCodeImpl and equalsImpl rely on when they call methods on the
    // fields without checks.
    private final PbOptional<IpcAccessData> accessData;
    private final IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode;
    private final InNetworkFilter customLocalAddressNetworkFilter;
    private final boolean replicationEnabled;
    private final InitialReplicationDirection replicationInitialDirection;
    // Cached hash, 0 meaning not yet computed; see hashCode.
    private int hash;

    // Takes the builder's current references; since builder setters reassign rather than mutate,
    // later builder changes do not reach this instance.
    private AnynodeRemoteBackendPreferences(final Builder builder) {
        super(builder);
        this.accessData = builder.accessData;
        this.localAddressDeterminationMode = builder.localAddressDeterminationMode;
        this.customLocalAddressNetworkFilter = builder.customLocalAddressNetworkFilter;
        this.replicationEnabled = builder.replicationEnabled;
        this.replicationInitialDirection = builder.replicationInitialDirection;
    }

    public PbOptional<IpcAccessData> getAccessData() {
        return accessData;
    }

    public IpcSystemSessionLocalAddressDeterminationMode getLocalAddressDeterminationMode() {
        return localAddressDeterminationMode;
    }

    public InNetworkFilter getCustomLocalAddressNetworkFilter() {
        return customLocalAddressNetworkFilter;
    }

    public boolean isReplicationEnabled() {
        return replicationEnabled;
    }

    public InitialReplicationDirection getReplicationInitialDirection() {
        return replicationInitialDirection;
    }

    // Fills a new store builder through the storeImpl chain and builds it.
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, includeDefaults);
        return storeBuilder.build();
    }

    public RemoteBackendOptions applyTo(final RemoteBackendOptions options) {
        PbArguments.checkNotNull(options, "options");
        return applyTo(options.newBuilder()).build();
    }

    // Four sub-options are rebuilt from their current values through newBuilder: exclusive access
    // (inverted readOnly), configuration incompatibility handling, the session establisher with
    // access data, mode and filter, and config replication with enabled flag and initial
    // direction.
    public RemoteBackendOptions.Builder applyTo(final RemoteBackendOptions.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        builder.setAnynodeMainControlSessionEstablisher(
                builder.getAnynodeMainControlSessionEstablisher()
                        .newBuilder()
                        .setExclusiveAccessAllowed(!readOnly)
                        .build()
        );
        builder.setAnynodeCsConfigurationService(
                builder.getAnynodeCsConfigurationService()
                        .newBuilder()
                        .setIgnoreIncompatibility(ignoreIncompatibility)
                        .build()
        );
        builder.setAnynodeSessionEstablisher(
                builder.getAnynodeSessionEstablisher()
                        .newBuilder()
                        .setAccessData(accessData)
                        .setLocalAddressDeterminationMode(localAddressDeterminationMode)
                        .setCustomLocalAddressNetworkFilter(customLocalAddressNetworkFilter)
                        .build()
        );
        builder.setAnynodeConfigReplication(
                builder.getAnynodeConfigReplication()
                        .newBuilder()
                        .setEnabled(replicationEnabled)
                        .setInitialDirection(replicationInitialDirection)
                        .build()
        );
        return builder;
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // Lazily computed from 1 with prime 31 via hashCodeImpl and cached; a computed hash of 0
        // is recomputed on each call.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = hashCodeImpl(prime, result);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnynodeRemoteBackendPreferences)) {
            return false;
        }
        final AnynodeRemoteBackendPreferences other = (AnynodeRemoteBackendPreferences) obj;
        // Only when both hashes are already cached can a difference end the comparison early;
        // otherwise every field is compared.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!equalsImpl(other)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the store built with includeDefaults false.
        return store(false).toString();
    }

    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder, final boolean includeDefaults) {
        // includeDefaults only reaches the superclass; the fields below are written on every call,
        // access data only when present.
        super.storeImpl(storeBuilder, includeDefaults);
        // Absent access data writes no entry, and restoreImpl then keeps the builder's empty
        // default, so empty access data round-trips as empty.
        if (accessData.isPresent()) {
            storeBuilder.setStore(Stores.ACCESS_DATA.getAddress(), accessData.get().store());
        }
        // The enum is written as a plain value; restoreImpl reads it back through fromString.
        storeBuilder.setValue(Values.LOCAL_ADDRESS_DETERMINATION_MODE.getAddress(), localAddressDeterminationMode);
        storeBuilder.setStore(Stores.CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER.getAddress(), customLocalAddressNetworkFilter.store());
        storeBuilder.setValueBool(Values.REPLICATION_ENABLED.getAddress(), replicationEnabled);
        storeBuilder.setValue(Values.REPLICATION_INITIAL_DIRECTION.getAddress(), replicationInitialDirection);
    }

    @Override
    protected int hashCodeImpl(final int prime, int result) {
        // Folds each field as result = 31 * result + field hash in a fixed order after the
        // superclass fields; the boolean goes through Booleans.hashCode.
        result = super.hashCodeImpl(prime, result);
        result = (prime * result) + accessData.hashCode();
        result = (prime * result) + localAddressDeterminationMode.hashCode();
        result = (prime * result) + customLocalAddressNetworkFilter.hashCode();
        result = (prime * result) + Booleans.hashCode(replicationEnabled);
        result = (prime * result) + replicationInitialDirection.hashCode();
        return result;
    }

    // Superclass fields first, then each field in turn; the first mismatch returns false.
    protected boolean equalsImpl(final AnynodeRemoteBackendPreferences other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        if (!accessData.equals(other.accessData)) {
            return false;
        }
        if (!localAddressDeterminationMode.equals(other.localAddressDeterminationMode)) {
            return false;
        }
        if (!customLocalAddressNetworkFilter.equals(other.customLocalAddressNetworkFilter)) {
            return false;
        }
        if (replicationEnabled != other.replicationEnabled) {
            return false;
        }
        if (!replicationInitialDirection.equals(other.replicationInitialDirection)) {
            return false;
        }
        return true;
    }

    // Mutable holder of the remote fields; each build call creates a new immutable instance from
    // its current state.
    public static final class Builder extends AnynodePreferences.Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnynodeRemoteBackendPreferences source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            restoreImpl(builder, store);
            return builder;
        }

        /**
         * Superclass fields are restored first. Every entry is optional: a missing entry, or for
         * the two enums a value fromString cannot map, leaves the builder default. Example: a
         * store holding only replicationEnabled true gives empty access data, AUTO, the default
         * filter, replication on and PRIMARY_TO_REPLICA.
         */
        protected static void restoreImpl(final Builder builder, final PbStore store) {
            AnynodePreferences.Builder.restoreImpl(builder, store);
            // Access data is a nested store and is rebuilt through IpcAccessData.restore.
            PbOptional<PbStore> accessDataStore = store.getStore(Stores.ACCESS_DATA.getAddress());
            if (accessDataStore.isPresent()) {
                builder.setAccessData(IpcAccessData.restore(accessDataStore.get()));
            }
            PbOptional<IpcSystemSessionLocalAddressDeterminationMode> localAddressDeterminationMode = IpcSystemSessionLocalAddressDeterminationMode.fromString(store.getValue(Values.LOCAL_ADDRESS_DETERMINATION_MODE.getAddress()));
            if (localAddressDeterminationMode.isPresent()) {
                builder.setLocalAddressDeterminationMode(localAddressDeterminationMode.get());
            }
            PbOptional<PbStore> customLocalAddressNetworkFilter = store.getStore(Stores.CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER.getAddress());
            if (customLocalAddressNetworkFilter.isPresent()) {
                builder.setCustomLocalAddressNetworkFilter(InNetworkFilter.restore(customLocalAddressNetworkFilter.get()));
            }
            PbOptional<Boolean> replicationEnabled = store.getValueBool(Values.REPLICATION_ENABLED.getAddress());
            if (replicationEnabled.isPresent()) {
                builder.setReplicationEnabled(replicationEnabled.get());
            }
            PbOptional<InitialReplicationDirection> replicationInitialDirection = InitialReplicationDirection.fromString(store.getValue(Values.REPLICATION_INITIAL_DIRECTION.getAddress()));
            if (replicationInitialDirection.isPresent()) {
                builder.setReplicationInitialDirection(replicationInitialDirection.get());
            }
        }

        /**
         * Reads the same settings that applyTo writes, inverting exclusive access back into
         * readOnly; unlike restore, every field is set from the options.
         */
        public static Builder fromBackendOptions(final RemoteBackendOptions options) {
            PbArguments.checkNotNull(options, "options");
            final Builder builder = newInstance();
            builder.setReadOnly(!options.getAnynodeMainControlSessionEstablisher().isExclusiveAccessAllowed());
            builder.setIgnoreIncompatibility(options.getAnynodeCsConfigurationService().isIgnoreIncompatibility());
            // Passes the options' optional through as it is, so empty access data stays empty.
            builder.setAccessData(options.getAnynodeSessionEstablisher().getAccessData());
            builder.setLocalAddressDeterminationMode(options.getAnynodeSessionEstablisher().getLocalAddressDeterminationMode());
            builder.setCustomLocalAddressNetworkFilter(options.getAnynodeSessionEstablisher().getCustomLocalAddressNetworkFilter());
            builder.setReplicationEnabled(options.getAnynodeConfigReplication().isEnabled());
            builder.setReplicationInitialDirection(options.getAnynodeConfigReplication().getInitialDirection());
            return builder;
        }

        /**
         * Defaults used by newInstance, and therefore by the default instance and by restore for
         * missing entries.
         */
        private PbOptional<IpcAccessData> accessData = PbOptional.empty();
        private IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode = IpcSystemSessionLocalAddressDeterminationMode.AUTO;
        private InNetworkFilter customLocalAddressNetworkFilter = InNetworkFilter.getDefaultInstance();
        private boolean replicationEnabled = false;
        private InitialReplicationDirection replicationInitialDirection = InitialReplicationDirection.PRIMARY_TO_REPLICA;

        private Builder() {
        }

        /**
         * Copies the instance's references, so a builder from newBuilder starts with exactly that
         * instance's values.
         */
        private Builder(final AnynodeRemoteBackendPreferences source) {
            super(source);
            this.accessData = source.accessData;
            this.localAddressDeterminationMode = source.localAddressDeterminationMode;
            this.customLocalAddressNetworkFilter = source.customLocalAddressNetworkFilter;
            this.replicationEnabled = source.replicationEnabled;
            this.replicationInitialDirection = source.replicationInitialDirection;
        }

        @Override
        public Builder setReadOnly(final boolean readOnly) {
            return (Builder) super.setReadOnly(readOnly);
        }

        @Override
        public Builder setIgnoreIncompatibility(final boolean ignoreIncompatibility) {
            return (Builder) super.setIgnoreIncompatibility(ignoreIncompatibility);
        }

        public PbOptional<IpcAccessData> getAccessData() {
            return accessData;
        }

        /**
         * Rejects null; pass PbOptional.empty() to clear the access data.
         */
        public Builder setAccessData(final PbOptional<IpcAccessData> accessData) {
            PbArguments.checkNotNull(accessData, "accessData");
            this.accessData = accessData;
            return this;
        }

        /**
         * Wraps the value with PbOptional.of, marking the access data as present.
         */
        public Builder setAccessData(final IpcAccessData accessData) {
            return setAccessData(PbOptional.of(accessData));
        }

        public IpcSystemSessionLocalAddressDeterminationMode getLocalAddressDeterminationMode() {
            return localAddressDeterminationMode;
        }

        public Builder setLocalAddressDeterminationMode(final IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode) {
            PbArguments.checkNotNull(localAddressDeterminationMode, "localAddressDeterminationMode");
            this.localAddressDeterminationMode = localAddressDeterminationMode;
            return this;
        }

        public InNetworkFilter getCustomLocalAddressNetworkFilter() {
            return customLocalAddressNetworkFilter;
        }

        public Builder setCustomLocalAddressNetworkFilter(final InNetworkFilter customLocalAddressNetworkFilter) {
            PbArguments.checkNotNull(customLocalAddressNetworkFilter, "customLocalAddressNetworkFilter");
            this.customLocalAddressNetworkFilter = customLocalAddressNetworkFilter;
            return this;
        }

        public boolean isReplicationEnabled() {
            return replicationEnabled;
        }

        public Builder setReplicationEnabled(final boolean replicationEnabled) {
            PbArguments.checkNotNull(replicationEnabled, "replicationEnabled");
            this.replicationEnabled = replicationEnabled;
            return this;
        }

        public InitialReplicationDirection getReplicationInitialDirection() {
            return replicationInitialDirection;
        }

        public Builder setReplicationInitialDirection(final InitialReplicationDirection replicationInitialDirection) {
            PbArguments.checkNotNull(replicationInitialDirection, "replicationInitialDirection");
            this.replicationInitialDirection = replicationInitialDirection;
            return this;
        }

        @Override
        public AnynodeRemoteBackendPreferences build() {
            return new AnynodeRemoteBackendPreferences(this);
        }

        /**
         * Builds first, so the store reflects the builder state at the moment of the call.
         */
        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }
    }

    // Addresses of entries written as nested stores. Each key string is turned into a
    // PbStoreAddress once, when the enum is initialized; restore looks entries up under the same
    // keys, so a renamed key makes older stores fall back to defaults.
    private enum Stores implements PbStoreField {
        ACCESS_DATA("accessData"),
        CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER("customLocalAddressNetworkFilter"),;
        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    // Addresses of entries written as single values, built from their key strings in the same way
    // as Stores.
    private enum Values implements PbStoreField {
        LOCAL_ADDRESS_DETERMINATION_MODE("localAddressDeterminationMode"),
        REPLICATION_ENABLED("replicationEnabled"),
        REPLICATION_INITIAL_DIRECTION("replicationInitialDirection"),;
        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
