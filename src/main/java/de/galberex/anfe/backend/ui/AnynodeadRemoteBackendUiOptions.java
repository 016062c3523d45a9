/*
 * Converts remote backend settings between three forms: a stored PbStore tree, this immutable
 * UI-side value, and the backend's RemoteBackendOptions. A Builder collects the fields and build()
 * copies them into final fields. restore reads a store key by key into a fresh builder, store
 * writes the parent's keys and then this class's four keys, applyTo pushes the values into a
 * RemoteBackendOptions builder, and fromBackendOptions reads them back out. Equality and hashing
 * run through the parent's fields first and then this class's, and the hash is cached lazily.
 */
package de.galberex.anfe.backend.ui;

import de.galberex.anfe.backend.RemoteBackendOptions;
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
 * Immutable UI-side view of the remote backend options. On top of the base flags it carries the
 * session establisher's access data, local address mode and network filter.
 */
public final class AnynodeadRemoteBackendUiOptions extends AnynodeadUiOptions {

    /**
     * Built from an untouched builder, so it holds the builder defaults: skip false, empty access
     * data, AUTO mode and the default network filter, plus whatever the base builder starts with.
     */
    private static final AnynodeadRemoteBackendUiOptions DEFAULT_INSTANCE = new AnynodeadRemoteBackendUiOptions(Builder.newInstance());

    public static AnynodeadRemoteBackendUiOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A null store is rejected by Builder.restore; any key the store lacks keeps its builder
     * default.
     */
    public static AnynodeadRemoteBackendUiOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static AnynodeadRemoteBackendUiOptions fromBackendOptions(RemoteBackendOptions options) {
        return Builder.fromBackendOptions(options).build();
    }

    /**
     * Lazily cached hash, filled on the first hashCode call; zero marks it as not yet computed, so
     * a real hash of 0 is computed again each time.
     */
    private int hash;
    /**
     * When true, applyTo sends empty access data to the backend, even if accessData holds a value.
     */
    private final boolean skipAccessData;
    private final PbOptional<IpcAccessData> accessData;
    private final IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode;
    private final InNetworkFilter customLocalAddressNetworkFilter;

    /**
     * Takes the builder's current values, so later setter calls on the same builder do not change
     * this instance.
     */
    private AnynodeadRemoteBackendUiOptions(Builder builder) {
        super(builder);
        skipAccessData = builder.skipAccessData;
        accessData = builder.accessData;
        localAddressDeterminationMode = builder.localAddressDeterminationMode;
        customLocalAddressNetworkFilter = builder.customLocalAddressNetworkFilter;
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

    /**
     * includeDefaults is only handed down the storeImpl chain; this class writes its own keys
     * either way.
     */
    public PbStore store(boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, includeDefaults);
        return storeBuilder.build();
    }

    /**
     * Goes through the options' own builder and the builder overload below, then builds a new
     * RemoteBackendOptions from it.
     */
    public RemoteBackendOptions applyTo(RemoteBackendOptions options) {
        PbArguments.checkNotNull(options, "options");
        return applyTo(options.newBuilder()).build();
    }

    /**
     * Each of the three establisher and service objects is rebuilt from the builder's current one,
     * so only the fields named here change and all other settings carry over. readOnly true
     * becomes setExclusiveAccessAllowed(false). The same builder is returned, so calls can be
     * chained.
     */
    public RemoteBackendOptions.Builder applyTo(RemoteBackendOptions.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        builder.setAnynodeadMainControlSessionEstablisher(builder.getAnynodeadMainControlSessionEstablisher().newBuilder().setExclusiveAccessAllowed(!readOnly).build());
        builder.setAnynodeadCsConfigurationService(builder.getAnynodeadCsConfigurationService().newBuilder().setIgnoreIncompatibility(ignoreIncompatibility).build());
        // When skipAccessData is set, empty access data is written even if accessData holds a
        // value, so the kept credentials survive in these options but never reach the backend.
        builder.setAnynodeadSessionEstablisher(builder.getAnynodeadSessionEstablisher().newBuilder()
                .setAccessData(skipAccessData ? PbOptional.empty() : accessData)
                .setLocalAddressDeterminationMode(localAddressDeterminationMode)
                .setCustomLocalAddressNetworkFilter(customLocalAddressNetworkFilter)
                .build());
        return builder;
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * The fold starts at 1 with prime 31 and is written to the cache only after the whole chain
     * has run.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 0x1f;
            result = 1;
            result = hashCodeImpl(prime, result);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnynodeadRemoteBackendUiOptions)) {
            return false;
        }
        final AnynodeadRemoteBackendUiOptions other = (AnynodeadRemoteBackendUiOptions) obj;
        // Unequal cached hashes prove the values differ; if either hash is still 0, the field
        // comparison below decides.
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
        // The text comes from the stored form without defaults, so two equal values print the same
        // text.
        return store(false).toString();
    }

    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, boolean includeDefaults) {
        super.storeImpl(storeBuilder, includeDefaults);
        // Unlike access data, these fields are written whether or not includeDefaults is set and
        // whatever their value.
        storeBuilder.setValueBool(Values.SKIP_ACCESS_DATA.getAddress(), skipAccessData);
        // Access data is written only when present; restore leaves it empty when the key is
        // missing, so absent data round-trips as empty.
        if (accessData.isPresent()) {
            storeBuilder.setStore(Stores.ACCESS_DATA.getAddress(), accessData.get().store());
        }
        storeBuilder.setValue(Values.LOCAL_ADDRESS_DETERMINATION_MODE.getAddress(), localAddressDeterminationMode);
        // The filter is always written as a nested store, even when it is the default instance.
        storeBuilder.setStore(Stores.CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER.getAddress(), customLocalAddressNetworkFilter.store());
    }

    @Override
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        // Each field is folded in as result = 31 * result + fieldHash, in the same order
        // equalsImpl compares them.
        result = prime * result + Booleans.hashCode(skipAccessData);
        result = prime * result + accessData.hashCode();
        result = prime * result + localAddressDeterminationMode.hashCode();
        result = prime * result + customLocalAddressNetworkFilter.hashCode();
        return result;
    }

    /**
     * Parameter type is this class, so it compares the parent's fields first and then the four
     * local ones, in the same order hashCodeImpl folds them.
     */
    protected boolean equalsImpl(AnynodeadRemoteBackendUiOptions other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        if (skipAccessData != other.skipAccessData) {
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
        return true;
    }

    /**
     * Scalar keys written with setValueBool or setValue; each address string is turned into a
     * PbStoreAddress once, when the enum is first used.
     */
    private enum Values implements PbStoreField {

        SKIP_ACCESS_DATA("skipAccessData"),
        LOCAL_ADDRESS_DETERMINATION_MODE("localAddressDeterminationMode");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Keys whose values are nested stores, written with setStore and read with getStore.
     */
    private enum Stores implements PbStoreField {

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

    public static final class Builder extends AnynodeadUiOptions.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnynodeadRemoteBackendUiOptions source) {
            return new Builder(source);
        }

        /**
         * Rejects a null store, then fills a new builder, which callers may change further before
         * build().
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            restoreImpl(builder, store);
            return builder;
        }

        /**
         * Parent keys are read first; each local key then overrides its builder default only when
         * present.
         */
        protected static void restoreImpl(Builder builder, PbStore store) {
            AnynodeadUiOptions.Builder.restoreImpl(builder, store);
            {
                // Each key is optional; a missing key leaves the builder default (false, empty,
                // AUTO, default filter), so older stores with fewer keys still restore.
                final PbOptional<Boolean> value = store.getValueBool(Values.SKIP_ACCESS_DATA.getAddress());
                if (value.isPresent()) {
                    builder.setSkipAccessData(value.get());
                }
            }
            {
                final PbOptional<PbStore> accessData = store.getStore(Stores.ACCESS_DATA.getAddress());
                if (accessData.isPresent()) {
                    // A nested access data store is turned back into IpcAccessData by
                    // IpcAccessData.restore, the reverse of the store() call in storeImpl.
                    builder.setAccessData(IpcAccessData.restore(accessData.get()));
                }
            }
            {
                // A missing or unparsable mode string yields an empty result and keeps AUTO rather
                // than failing.
                final PbOptional<IpcSystemSessionLocalAddressDeterminationMode> localAddressDeterminationMode = IpcSystemSessionLocalAddressDeterminationMode.fromString(store.getValue(Values.LOCAL_ADDRESS_DETERMINATION_MODE.getAddress()));
                if (localAddressDeterminationMode.isPresent()) {
                    builder.setLocalAddressDeterminationMode(localAddressDeterminationMode.get());
                }
            }
            {
                final PbOptional<PbStore> customLocalAddressNetworkFilter = store.getStore(Stores.CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER.getAddress());
                if (customLocalAddressNetworkFilter.isPresent()) {
                    builder.setCustomLocalAddressNetworkFilter(InNetworkFilter.restore(customLocalAddressNetworkFilter.get()));
                }
            }
        }

        /**
         * Returns an unbuilt builder, so callers can adjust the values taken from the backend
         * before build().
         */
        public static Builder fromBackendOptions(RemoteBackendOptions options) {
            PbArguments.checkNotNull(options, "options");
            final Builder builder = newInstance();
            // Exclusive access false on the main control session establisher restores as readOnly
            // true, mirroring applyTo.
            builder.setReadOnly(!options.getAnynodeadMainControlSessionEstablisher().isExclusiveAccessAllowed());
            builder.setIgnoreIncompatibility(options.getAnynodeadCsConfigurationService().isIgnoreIncompatibility());
            // Skip is derived from the backend's access data being absent, so applying the result
            // again writes back the same access data.
            builder.setAccessData(options.getAnynodeadSessionEstablisher().getAccessData());
            // Example: backend access data empty gives accessData empty and skip true, and applyTo
            // then writes empty again; backend access data present gives skip false, and applyTo
            // writes that same data back.
            builder.setSkipAccessData(!options.getAnynodeadSessionEstablisher().getAccessData().isPresent());
            builder.setLocalAddressDeterminationMode(options.getAnynodeadSessionEstablisher().getLocalAddressDeterminationMode());
            builder.setCustomLocalAddressNetworkFilter(options.getAnynodeadSessionEstablisher().getCustomLocalAddressNetworkFilter());
            return builder;
        }

        /**
         * Defaults to false, so a new builder passes its access data through to the backend.
         */
        private boolean skipAccessData;
        private PbOptional<IpcAccessData> accessData = PbOptional.empty();
        /**
         * Defaults used both for new builders and for keys missing from a restored store.
         */
        private IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode = IpcSystemSessionLocalAddressDeterminationMode.AUTO;
        private InNetworkFilter customLocalAddressNetworkFilter = InNetworkFilter.getDefaultInstance();

        private Builder() {
        }

        /**
         * Copies the source's field references, so a builder made by newBuilder() starts equal to
         * its source.
         */
        private Builder(AnynodeadRemoteBackendUiOptions source) {
            super(source);
            skipAccessData = source.skipAccessData;
            accessData = source.accessData;
            localAddressDeterminationMode = source.localAddressDeterminationMode;
            customLocalAddressNetworkFilter = source.customLocalAddressNetworkFilter;
        }

        @Override
        public Builder setReadOnly(boolean readOnly) {
            return (Builder) super.setReadOnly(readOnly);
        }

        @Override
        public Builder setIgnoreIncompatibility(boolean ignoreIncompatibility) {
            return (Builder) super.setIgnoreIncompatibility(ignoreIncompatibility);
        }

        public boolean isSkipAccessData() {
            return skipAccessData;
        }

        /**
         * Not null-checked because it is a primitive; it does not clear accessData, it only stops
         * applyTo from sending it.
         */
        public Builder setSkipAccessData(boolean skipAccessData) {
            this.skipAccessData = skipAccessData;
            return this;
        }

        public PbOptional<IpcAccessData> getAccessData() {
            return accessData;
        }

        /**
         * Rejects a null Optional; absence must be passed as Optional.empty().
         */
        public Builder setAccessData(PbOptional<IpcAccessData> accessData) {
            PbArguments.checkNotNull(accessData, "accessData");
            this.accessData = accessData;
            return this;
        }

        public Builder setAccessData(IpcAccessData accessData) {
            // The value is wrapped with Optional.of, so passing null here is not the way to clear
            // access data.
            return setAccessData(PbOptional.of(accessData));
        }

        public IpcSystemSessionLocalAddressDeterminationMode getLocalAddressDeterminationMode() {
            return localAddressDeterminationMode;
        }

        /**
         * Null is rejected, so the field always holds a mode and hashCodeImpl and equalsImpl can
         * call it without a check.
         */
        public Builder setLocalAddressDeterminationMode(IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode) {
            PbArguments.checkNotNull(localAddressDeterminationMode, "localAddressDeterminationMode");
            this.localAddressDeterminationMode = localAddressDeterminationMode;
            return this;
        }

        public InNetworkFilter getCustomLocalAddressNetworkFilter() {
            return customLocalAddressNetworkFilter;
        }

        /**
         * Null is rejected for the same reason; a default filter must be passed as
         * InNetworkFilter.getDefaultInstance().
         */
        public Builder setCustomLocalAddressNetworkFilter(InNetworkFilter customLocalAddressNetworkFilter) {
            PbArguments.checkNotNull(customLocalAddressNetworkFilter, "customLocalAddressNetworkFilter");
            this.customLocalAddressNetworkFilter = customLocalAddressNetworkFilter;
            return this;
        }

        @Override
        public AnynodeadRemoteBackendUiOptions build() {
            return new AnynodeadRemoteBackendUiOptions(this);
        }

        /**
         * Builds a throwaway instance, so the output matches what build() followed by store would
         * give.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }
    }

}
