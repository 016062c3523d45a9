/*
 * Converts the UI's view of a remote backend between three forms: a mutable Builder, an immutable
 * options object and a PbStore of keyed values and nested stores. Builder.restore and
 * Builder.fromBackendOptions fill a builder from a store or from RemoteBackendOptions, and build
 * copies the builder's fields into a final instance. From that instance, store writes the keys
 * back and applyTo pushes the values into the nested objects of a RemoteBackendOptions builder.
 * Base keys and flags come from AnynodeUiOptions, and each subclass step calls super first. The
 * hash is cached lazily in the one non-final field, which equals reuses as a quick rejection.
 */
package de.galberex.anfe.backend.ui;

import de.galberex.anfe.backend.RemoteBackendOptions;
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

/**
 * Provides ANFE product-specific UI options for a {@link RemoteBackend}.
 * 
 * {@see RemoteBackendOptions}
 */
public final class AnynodeRemoteBackendUiOptions extends AnynodeUiOptions {
    /**
     * Keys for scalar values; the address strings are the persisted names, so renaming one orphans
     * values in existing stores.
     */
    private enum Values implements PbStoreField {
        /**
         * Two of these keys hold booleans written with setValueBool and read with getValueBool;
         * the other two hold enum constants written with setValue and parsed back with fromString.
         */
        SKIP_ACCESS_DATA("skipAccessData"),
        LOCAL_ADDRESS_DETERMINATION_MODE("localAddressDeterminationMode"),
        REPLICATION_ENABLED("replicationEnabled"),
        REPLICATION_INITIAL_DIRECTION("replicationInitialDirection");

        /**
         * Built once per constant in the constructor, so every getAddress call returns the same
         * address object.
         */
        private final PbStoreAddress address;

        private Values(String address) {
            // Runs once per constant while the enum class initialises, so a failure here would
            // surface on first use of the enum rather than at a store call.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Keys for nested stores, kept apart from Values because they are written with setStore and
     * read with getStore.
     */
    private enum Stores implements PbStoreField {
        /**
         * ACCESS_DATA is written only when access data is present, while the network filter store
         * is always written, so only the first may be missing from a store this class wrote.
         */
        ACCESS_DATA("accessData"),
        CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER("customLocalAddressNetworkFilter");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Mutable and not meant to be shared; its fields start at the defaults below, and build can be
     * called repeatedly, each time snapshotting the current values.
     */
    public static final class Builder extends AnynodeUiOptions.Builder {
        public static AnynodeRemoteBackendUiOptions.Builder newInstance() {
            return new AnynodeRemoteBackendUiOptions.Builder();
        }

        public static AnynodeRemoteBackendUiOptions.Builder copyOf(AnynodeRemoteBackendUiOptions options) {
            return new AnynodeRemoteBackendUiOptions.Builder(options);
        }

        /**
         * Starts from newInstance rather than an empty state, so any key absent from the store
         * keeps the builder default, e.g. an empty store restores to the same values as
         * getDefaultInstance.
         */
        public static AnynodeRemoteBackendUiOptions.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            AnynodeRemoteBackendUiOptions.Builder builder = newInstance();
            restoreImpl(builder, store);
            return builder;
        }

        /**
         * Each key is applied only when present and parseable, so a missing or unrecognised entry
         * leaves the builder default in place, e.g. an unknown direction string keeps
         * PRIMARY_TO_REPLICA.
         */
        protected static void restoreImpl(AnynodeRemoteBackendUiOptions.Builder builder, PbStore store) {
            // The inherited restore runs first so readOnly and ignoreIncompatibility are set
            // before the remote-only keys are read; the order does not matter for correctness
            // because the keys do not overlap.
            AnynodeUiOptions.Builder.restoreImpl(builder, store);
            final PbOptional<Boolean> skipAccessData = store.getValueBool(Values.SKIP_ACCESS_DATA.getAddress());
            if (skipAccessData.isPresent()) {
                builder.setSkipAccessData(skipAccessData.get());
            }
            // A missing nested store leaves accessData empty; skipAccessData is restored
            // separately, so a store can hold access data together with skip set to true.
            final PbOptional<PbStore> accessData = store.getStore(Stores.ACCESS_DATA.getAddress());
            if (accessData.isPresent()) {
                builder.setAccessData(IpcAccessData.restore(accessData.get()));
            }
            // fromString yields an empty Optional for a value it cannot map, which falls back to
            // AUTO instead of failing the whole restore.
            final PbOptional<IpcSystemSessionLocalAddressDeterminationMode> localAddressDeterminationMode =
                IpcSystemSessionLocalAddressDeterminationMode.fromString(
                    store.getValue(Values.LOCAL_ADDRESS_DETERMINATION_MODE.getAddress()));
            if (localAddressDeterminationMode.isPresent()) {
                builder.setLocalAddressDeterminationMode(localAddressDeterminationMode.get());
            }
            // The filter is rebuilt from its own nested store through InNetworkFilter.restore;
            // when absent the builder keeps the default filter instance.
            final PbOptional<PbStore> customLocalAddressNetworkFilter =
                store.getStore(Stores.CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER.getAddress());
            if (customLocalAddressNetworkFilter.isPresent()) {
                builder.setCustomLocalAddressNetworkFilter(
                    InNetworkFilter.restore(customLocalAddressNetworkFilter.get()));
            }
            final PbOptional<Boolean> replicationEnabled = store.getValueBool(Values.REPLICATION_ENABLED.getAddress());
            if (replicationEnabled.isPresent()) {
                builder.setReplicationEnabled(replicationEnabled.get());
            }
            final PbOptional<InitialReplicationDirection> replicationInitialDirection =
                InitialReplicationDirection.fromString(
                    store.getValue(Values.REPLICATION_INITIAL_DIRECTION.getAddress()));
            if (replicationInitialDirection.isPresent()) {
                builder.setReplicationInitialDirection(replicationInitialDirection.get());
            }
        }

        /**
         * Reads four nested objects of the backend options: main control session establisher,
         * configuration service, session establisher and config replication, which are the same
         * four that applyTo writes back.
         */
        public static AnynodeRemoteBackendUiOptions.Builder fromBackendOptions(RemoteBackendOptions options) {
            PbArguments.checkNotNull(options, "options");
            final AnynodeRemoteBackendUiOptions.Builder builder = newInstance();
            // Inverted here and negated again in applyTo, so exclusiveAccessAllowed true becomes
            // readOnly false and goes back out as true.
            builder.setReadOnly(!options.getAnynodeMainControlSessionEstablisher().isExclusiveAccessAllowed());
            builder.setIgnoreIncompatibility(options.getAnynodeCsConfigurationService().isIgnoreIncompatibility());
            // Uses the Optional overload, so an empty backend value is copied as empty instead of
            // reaching PbOptional.of.
            builder.setAccessData(options.getAnynodeSessionEstablisher().getAccessData());
            // skipAccessData is derived from the backend: with no access data present the UI
            // starts in skip mode, while the empty Optional is also copied into accessData.
            builder.setSkipAccessData(!options.getAnynodeSessionEstablisher().getAccessData().isPresent());
            builder.setLocalAddressDeterminationMode(
                options.getAnynodeSessionEstablisher().getLocalAddressDeterminationMode());
            builder.setCustomLocalAddressNetworkFilter(
                options.getAnynodeSessionEstablisher().getCustomLocalAddressNetworkFilter());
            // Both replication fields come from the same nested object, mirroring the single
            // rebuild of it in applyTo.
            builder.setReplicationEnabled(options.getAnynodeConfigReplication().isEnabled());
            builder.setReplicationInitialDirection(options.getAnynodeConfigReplication().getInitialDirection());
            return builder;
        }

        /**
         * Defaults here define getDefaultInstance and the values used for any key missing on
         * restore.
         */
        private boolean skipAccessData;
        /**
         * Empty by default, so a fresh builder has no access data and store omits the ACCESS_DATA
         * key.
         */
        private PbOptional<IpcAccessData> accessData = PbOptional.empty();
        private IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode =
            IpcSystemSessionLocalAddressDeterminationMode.AUTO;
        private InNetworkFilter customLocalAddressNetworkFilter = InNetworkFilter.getDefaultInstance();
        private boolean replicationEnabled = false;
        private InitialReplicationDirection replicationInitialDirection =
            InitialReplicationDirection.PRIMARY_TO_REPLICA;

        /**
         * Private; callers obtain builders through newInstance, copyOf, restore or
         * fromBackendOptions.
         */
        private Builder() {
        }

        /**
         * Copies every field so newBuilder round-trips; a new field must also be added here and in
         * the private constructor, or copies silently reset it to its default.
         */
        private Builder(AnynodeRemoteBackendUiOptions options) {
            super(options);
            skipAccessData = options.skipAccessData;
            accessData = options.accessData;
            localAddressDeterminationMode = options.localAddressDeterminationMode;
            customLocalAddressNetworkFilter = options.customLocalAddressNetworkFilter;
            replicationEnabled = options.replicationEnabled;
            replicationInitialDirection = options.replicationInitialDirection;
        }

        @Override
        public AnynodeRemoteBackendUiOptions.Builder setReadOnly(boolean readOnly) {
            return (AnynodeRemoteBackendUiOptions.Builder) super.setReadOnly(readOnly);
        }

        @Override
        public AnynodeRemoteBackendUiOptions.Builder setIgnoreIncompatibility(boolean ignoreIncompatibility) {
            return (AnynodeRemoteBackendUiOptions.Builder) super.setIgnoreIncompatibility(ignoreIncompatibility);
        }

        public boolean isSkipAccessData() {
            return skipAccessData;
        }

        public AnynodeRemoteBackendUiOptions.Builder setSkipAccessData(boolean skipAccessData) {
            this.skipAccessData = skipAccessData;
            return this;
        }

        public PbOptional<IpcAccessData> getAccessData() {
            return accessData;
        }

        /**
         * Rejects a null Optional, so the field is never null and equalsImpl and hashCodeImpl can
         * call methods on it directly; pass PbOptional.empty() to clear it.
         */
        public AnynodeRemoteBackendUiOptions.Builder setAccessData(PbOptional<IpcAccessData> accessData) {
            PbArguments.checkNotNull(accessData, "accessData");
            this.accessData = accessData;
            return this;
        }

        /**
         * Wraps a concrete value; Optional.of is expected to reject null, so callers clear the
         * data through the Optional overload instead.
         */
        public AnynodeRemoteBackendUiOptions.Builder setAccessData(IpcAccessData accessData) {
            return setAccessData(PbOptional.of(accessData));
        }

        public IpcSystemSessionLocalAddressDeterminationMode getLocalAddressDeterminationMode() {
            return localAddressDeterminationMode;
        }

        /**
         * Null is rejected here and in the other object setters, which keeps every object field
         * non-null for equalsImpl, hashCodeImpl and storeImpl.
         */
        public AnynodeRemoteBackendUiOptions.Builder setLocalAddressDeterminationMode(IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode) {
            PbArguments.checkNotNull(localAddressDeterminationMode, "localAddressDeterminationMode");
            this.localAddressDeterminationMode = localAddressDeterminationMode;
            return this;
        }

        public InNetworkFilter getCustomLocalAddressNetworkFilter() {
            return customLocalAddressNetworkFilter;
        }

        public AnynodeRemoteBackendUiOptions.Builder setCustomLocalAddressNetworkFilter(InNetworkFilter customLocalAddressNetworkFilter) {
            PbArguments.checkNotNull(customLocalAddressNetworkFilter, "customLocalAddressNetworkFilter");
            this.customLocalAddressNetworkFilter = customLocalAddressNetworkFilter;
            return this;
        }

        public boolean isReplicationEnabled() {
            return replicationEnabled;
        }

        public AnynodeRemoteBackendUiOptions.Builder setReplicationEnabled(boolean replicationEnabled) {
            PbArguments.checkNotNull(replicationEnabled, "replicationEnabled");
            this.replicationEnabled = replicationEnabled;
            return this;
        }

        public InitialReplicationDirection getReplicationInitialDirection() {
            return replicationInitialDirection;
        }

        public AnynodeRemoteBackendUiOptions.Builder setReplicationInitialDirection(InitialReplicationDirection replicationInitialDirection) {
            PbArguments.checkNotNull(replicationInitialDirection, "replicationInitialDirection");
            this.replicationInitialDirection = replicationInitialDirection;
            return this;
        }

        @Override
        public AnynodeRemoteBackendUiOptions build() {
            return new AnynodeRemoteBackendUiOptions(this);
        }

        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }
    }

    /**
     * Built straight from newInstance, so it holds skipAccessData false, empty access data, AUTO,
     * the default filter, replication disabled and PRIMARY_TO_REPLICA, plus the inherited
     * defaults.
     */
    private final static AnynodeRemoteBackendUiOptions DEFAULT_INSTANCE = new AnynodeRemoteBackendUiOptions(
        AnynodeRemoteBackendUiOptions.Builder.newInstance());

    public static AnynodeRemoteBackendUiOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A store containing unrecognised enum text still restores; the affected field simply keeps
     * its default.
     */
    public static AnynodeRemoteBackendUiOptions restore(PbStore store) {
        return AnynodeRemoteBackendUiOptions.Builder.restore(store).build();
    }

    public static AnynodeRemoteBackendUiOptions fromBackendOptions(RemoteBackendOptions options) {
        return AnynodeRemoteBackendUiOptions.Builder.fromBackendOptions(options).build();
    }

    /**
     * All settings are final after construction; only the hash cache below is written later.
     */
    private final boolean skipAccessData;
    private final PbOptional<IpcAccessData> accessData;
    private final IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode;
    private final InNetworkFilter customLocalAddressNetworkFilter;
    private final boolean replicationEnabled;
    private final InitialReplicationDirection replicationInitialDirection;
    /**
     * Lazily cached hash; zero means not yet computed.
     */
    private int hash;

    /**
     * Only Builder.build and the DEFAULT_INSTANCE initialiser call this, so every instance passes
     * through the builder's null checks.
     */
    private AnynodeRemoteBackendUiOptions(AnynodeRemoteBackendUiOptions.Builder builder) {
        super(builder);
        skipAccessData = builder.skipAccessData;
        accessData = builder.accessData;
        localAddressDeterminationMode = builder.localAddressDeterminationMode;
        customLocalAddressNetworkFilter = builder.customLocalAddressNetworkFilter;
        replicationEnabled = builder.replicationEnabled;
        replicationInitialDirection = builder.replicationInitialDirection;
    }

    public boolean isSkipAccessData() {
        return skipAccessData;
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

    /**
     * Starts from an empty store builder and lets storeImpl, with its super chain, add every key.
     */
    public PbStore store(boolean includeDefaults) {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        storeImpl(builder, includeDefaults);
        return builder.build();
    }

    /**
     * The caller's options object is left as it is; the result is a new object built from its
     * copy.
     */
    public RemoteBackendOptions applyTo(RemoteBackendOptions options) {
        PbArguments.checkNotNull(options, "options");
        return applyTo(options.newBuilder()).build();
    }

    /**
     * Mutates and returns the same builder, rebuilding each of the four nested objects from its
     * current value so that settings not mapped here survive.
     */
    public RemoteBackendOptions.Builder applyTo(RemoteBackendOptions.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        // Negates readOnly back, the reverse of the inversion in fromBackendOptions.
        builder.setAnynodeMainControlSessionEstablisher(builder.getAnynodeMainControlSessionEstablisher().newBuilder()
            .setExclusiveAccessAllowed(!readOnly).build());
        builder.setAnynodeCsConfigurationService(builder.getAnynodeCsConfigurationService().newBuilder()
            .setIgnoreIncompatibility(ignoreIncompatibility).build());
        // When skipAccessData is set, empty access data is sent to the backend even if accessData
        // holds a value; the stored value is kept so clearing the flag restores it.
        builder.setAnynodeSessionEstablisher(builder.getAnynodeSessionEstablisher().newBuilder()
            .setAccessData(skipAccessData ? PbOptional.empty() : accessData)
            .setLocalAddressDeterminationMode(localAddressDeterminationMode)
            .setCustomLocalAddressNetworkFilter(customLocalAddressNetworkFilter).build());
        // Both replication settings go into one rebuilt object, so enabled and direction are
        // applied together.
        builder.setAnynodeConfigReplication(builder.getAnynodeConfigReplication().newBuilder()
            .setEnabled(replicationEnabled).setInitialDirection(replicationInitialDirection).build());
        return builder;
    }

    @Override
    public AnynodeRemoteBackendUiOptions.Builder newBuilder() {
        // Copies every field through copyOf, so newBuilder().build() equals this instance.
        return AnynodeRemoteBackendUiOptions.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Unsynchronized lazy caching; concurrent callers may each compute the hash, but all get
        // the same value from the final fields.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // hashCodeImpl folds each field as prime times the running result plus the field hash,
            // so after the base returns r the next steps give 31*r + h1, then 31*(31*r + h1) + h2;
            // int overflow just wraps, which is harmless for a hash.
            result = hashCodeImpl(prime, result);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Also rejects null; because the class is final, this check admits only this exact class,
        // so a local-backend options object with the same base flags is never equal.
        if (!(object instanceof AnynodeRemoteBackendUiOptions)) {
            return false;
        }
        final AnynodeRemoteBackendUiOptions other = (AnynodeRemoteBackendUiOptions) object;
        // A mismatch between two already-computed hashes proves inequality without comparing
        // fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Reached only when at least one hash is uncomputed or both match, since equal hashes do
        // not prove equality.
        if (!equalsImpl(other)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Empty access data produces no ACCESS_DATA entry, so it does not appear in the text.
        return store(false).toString();
    }

    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, boolean includeDefaults) {
        // Inherited keys are written first; the remote keys use different addresses, so nothing
        // here overwrites them.
        super.storeImpl(storeBuilder, includeDefaults);
        // The remaining keys are always written, ignoring includeDefaults, so toString still lists
        // them at their default values.
        storeBuilder.setValueBool(Values.SKIP_ACCESS_DATA.getAddress(), skipAccessData);
        // Access data is written only when present; on restore its absence leaves accessData
        // empty, so presence round-trips without an extra flag.
        if (this.accessData.isPresent()) {
            storeBuilder.setStore(Stores.ACCESS_DATA.getAddress(), accessData.get().store());
        }
        // Enums are stored through setValue and read back with fromString, so a renamed constant
        // stops older stores from restoring that field.
        storeBuilder.setValue(Values.LOCAL_ADDRESS_DETERMINATION_MODE.getAddress(), localAddressDeterminationMode);
        // Always written as a nested store from the filter's own store method, so restore finds it
        // even when the filter is the default.
        storeBuilder.setStore(Stores.CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER.getAddress(),
            customLocalAddressNetworkFilter.store());
        storeBuilder.setValueBool(Values.REPLICATION_ENABLED.getAddress(), replicationEnabled);
        // Paired with the fromString parse in restoreImpl; a value that cannot be parsed falls
        // back to PRIMARY_TO_REPLICA.
        storeBuilder.setValue(Values.REPLICATION_INITIAL_DIRECTION.getAddress(), replicationInitialDirection);
    }

    @Override
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        // Fields are mixed in the same order equalsImpl compares them; keep the two lists in step
        // when adding a field so equal objects hash equally.
        result = prime * result + Booleans.hashCode(skipAccessData);
        // Compared and hashed as the Optional itself, so two empty values match regardless of
        // skipAccessData, which is mixed in separately.
        result = prime * result + accessData.hashCode();
        result = prime * result + localAddressDeterminationMode.hashCode();
        result = prime * result + customLocalAddressNetworkFilter.hashCode();
        result = prime * result + Booleans.hashCode(replicationEnabled);
        result = prime * result + replicationInitialDirection.hashCode();
        return result;
    }

    /**
     * Checks the base fields first, then each remote field in declared order, returning false at
     * the first mismatch.
     */
    protected boolean equalsImpl(AnynodeRemoteBackendUiOptions other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        // Primitives are compared with !=, and object fields with equals, which cannot meet null
        // because the builder setters reject it.
        if (skipAccessData != other.skipAccessData) {
            return false;
        }
        // Two empty Optionals are equal, so options that differ only in whether skipped data was
        // ever set still compare by their stored Optional.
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
}
