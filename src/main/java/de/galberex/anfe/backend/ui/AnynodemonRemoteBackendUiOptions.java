/*
 * Carries UI options for a remotely reached backend and maps them to and from RemoteBackendOptions
 * and a PbStore record. On top of the inherited readOnly and ignoreIncompatibility flags it holds
 * four session settings: a skip flag, optional access data, a local address determination mode and
 * a network filter for custom local addresses. The immutable outer object copies these from its
 * nested Builder at build(), and the builder can be filled empty, by copy, from a store through
 * restoreImpl or from backend options. applyTo pushes every setting into three sub-option groups
 * of a backend builder, with skipAccessData forcing the access data to empty. The private Values
 * and Stores enums fix the store keys that storeImpl writes and restoreImpl reads.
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

public final class AnynodemonRemoteBackendUiOptions extends AnynodemonUiOptions {

    /**
     * Built from a fresh builder: skip off, no access data, AUTO mode and the default network
     * filter, plus whatever defaults the superclass builders supply.
     */
    private static final AnynodemonRemoteBackendUiOptions DEFAULT_INSTANCE = new AnynodemonRemoteBackendUiOptions(AnynodemonRemoteBackendUiOptions.Builder.newInstance());

    public static AnynodemonRemoteBackendUiOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnynodemonRemoteBackendUiOptions restore(PbStore store) {
        return AnynodemonRemoteBackendUiOptions.Builder.restore(store).build();
    }

    public static AnynodemonRemoteBackendUiOptions fromBackendOptions(RemoteBackendOptions options) {
        return AnynodemonRemoteBackendUiOptions.Builder.fromBackendOptions(options).build();
    }

    /**
     * hashCodeImpl and equalsImpl dereference the optional, the mode and the filter without null
     * checks, relying on the builder seeding all three and its setters passing them through
     * checkNotNull.
     */
    private AnynodemonRemoteBackendUiOptions(AnynodemonRemoteBackendUiOptions.Builder builder) {
        super(builder);

        skipAccessData = builder.skipAccessData;
        accessData = builder.accessData;
        localAddressDeterminationMode = builder.localAddressDeterminationMode;
        customLocalAddressNetworkFilter = builder.customLocalAddressNetworkFilter;
    }

    /**
     * When true, applyTo sends empty access data to the backend even if accessData holds a value;
     * that value is still kept, stored and compared.
     */
    private final boolean skipAccessData;
    private final PbOptional<IpcAccessData> accessData;
    private final IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode;
    private final InNetworkFilter customLocalAddressNetworkFilter;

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

    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, includeDefaults);
        return storeBuilder.build();
    }

    public RemoteBackendOptions applyTo(RemoteBackendOptions options) {
        PbArguments.checkNotNull(options, "options");
        return applyTo(options.newBuilder()).build();
    }

    /**
     * Each of the three sub-option groups is rebuilt from the builder's current one, so settings
     * this class does not manage survive.
     */
    public RemoteBackendOptions.Builder applyTo(RemoteBackendOptions.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        builder.setAnynodemonMainControlSessionEstablisher(
                builder.getAnynodemonMainControlSessionEstablisher().newBuilder()
                        // readOnly inversely maps to exclusiveAccessAllowed
                        .setExclusiveAccessAllowed(!readOnly)
                        .build()
        );
        builder.setAnynodemonCsConfigurationService(
                builder.getAnynodemonCsConfigurationService().newBuilder()
                        .setIgnoreIncompatibility(ignoreIncompatibility)
                        .build()
        );
        // Example: skipAccessData true with accessData holding a value sends empty; skipAccessData
        // false sends accessData as is, which may itself be empty.
        builder.setAnynodemonSessionEstablisher(
                builder.getAnynodemonSessionEstablisher().newBuilder()
                        .setAccessData(skipAccessData ? PbOptional.<IpcAccessData>empty() : accessData)
                        .setLocalAddressDeterminationMode(localAddressDeterminationMode)
                        .setCustomLocalAddressNetworkFilter(customLocalAddressNetworkFilter)
                        .build()
        );
        return builder;
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazy hash cache where zero means not computed, so a true hash of zero is recomputed on each
     * call.
     */
    private int hash;

    // The hash code is computed lazily and cached
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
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
        } else if (!(obj instanceof AnynodemonRemoteBackendUiOptions)) {
            return false;
        }
        final AnynodemonRemoteBackendUiOptions other = (AnynodemonRemoteBackendUiOptions) obj;
        // A mismatch of two already cached hashes ends the check early; otherwise the full field
        // comparison decides.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        } else if (!equalsImpl(other)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store(false).toString();
    }

    /**
     * Parent keys go first, then own keys. The skip flag, mode and filter are written whatever
     * includeDefaults says, while access data is written only when present, so an empty optional
     * leaves no key and restores as empty.
     */
    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, boolean includeDefaults) {
        super.storeImpl(storeBuilder, includeDefaults);
        storeBuilder.setValueBool(Values.SKIP_ACCESS_DATA.getAddress(), skipAccessData);
        if (accessData.isPresent()) {
            storeBuilder.setStore(Stores.ACCESS_DATA.getAddress(), accessData.get().store());
        }
        storeBuilder.setValue(Values.LOCAL_ADDRESS_DETERMINATION_MODE.getAddress(), localAddressDeterminationMode);
        storeBuilder.setStore(Stores.CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER.getAddress(), customLocalAddressNetworkFilter.store());
    }

    @Override
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        // Each own field folds in as prime * result + fieldHash, continuing from the superclass
        // result and following the same field order that equalsImpl compares.
        result = prime * result + Booleans.hashCode(skipAccessData);
        result = prime * result + accessData.hashCode();
        result = prime * result + localAddressDeterminationMode.hashCode();
        result = prime * result + customLocalAddressNetworkFilter.hashCode();
        return result;
    }

    protected boolean equalsImpl(AnynodemonRemoteBackendUiOptions other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        // All four own fields are compared after the superclass ones, including the skip flag even
        // though it only changes what applyTo sends.
        if (skipAccessData != other.skipAccessData) {
            return false;
        } else if (!accessData.equals(other.accessData)) {
            return false;
        } else if (!localAddressDeterminationMode.equals(other.localAddressDeterminationMode)) {
            return false;
        } else if (!customLocalAddressNetworkFilter.equals(other.customLocalAddressNetworkFilter)) {
            return false;
        }
        return true;
    }

    public static final class Builder extends AnynodemonUiOptions.Builder {

        public static AnynodemonRemoteBackendUiOptions.Builder newInstance() {
            return new AnynodemonRemoteBackendUiOptions.Builder();
        }

        public static AnynodemonRemoteBackendUiOptions.Builder copyOf(AnynodemonRemoteBackendUiOptions source) {
            return new AnynodemonRemoteBackendUiOptions.Builder(source);
        }

        public static AnynodemonRemoteBackendUiOptions.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            AnynodemonRemoteBackendUiOptions.Builder builder = newInstance();
            restoreImpl(builder, store);
            return builder;
        }

        /**
         * Every key is optional: a missing key, or a mode string for which fromString yields
         * nothing, leaves the builder's current value, which for a fresh builder is its
         * constructor default.
         */
        protected static void restoreImpl(AnynodemonRemoteBackendUiOptions.Builder builder, PbStore store) {
            AnynodemonUiOptions.Builder.restoreImpl(builder, store);

            PbOptional<Boolean> skipAccessData = store.getValueBool(Values.SKIP_ACCESS_DATA.getAddress());
            if (skipAccessData.isPresent()) {
                builder.setSkipAccessData(skipAccessData.get());
            }

            PbOptional<PbStore> accessDataStore = store.getStore(Stores.ACCESS_DATA.getAddress());
            if (accessDataStore.isPresent()) {
                builder.setAccessData(IpcAccessData.restore(accessDataStore.get()));
            }

            PbOptional<IpcSystemSessionLocalAddressDeterminationMode> localAddressDeterminationMode = IpcSystemSessionLocalAddressDeterminationMode.fromString(
                    store.getValue(Values.LOCAL_ADDRESS_DETERMINATION_MODE.getAddress())
            );
            if (localAddressDeterminationMode.isPresent()) {
                builder.setLocalAddressDeterminationMode(localAddressDeterminationMode.get());
            }

            PbOptional<PbStore> customLocalAddressNetworkFilter = store.getStore(Stores.CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER.getAddress());
            if (customLocalAddressNetworkFilter.isPresent()) {
                builder.setCustomLocalAddressNetworkFilter(InNetworkFilter.restore(customLocalAddressNetworkFilter.get()));
            }
        }

        /**
         * Reverse of applyTo, with skipAccessData derived as the absence of access data. Backend
         * access data that is empty gives skip true and empty accessData, so a later applyTo sends
         * empty again; present data gives skip false and the same data.
         */
        public static AnynodemonRemoteBackendUiOptions.Builder fromBackendOptions(RemoteBackendOptions options) {
            PbArguments.checkNotNull(options, "options");
            AnynodemonRemoteBackendUiOptions.Builder builder = newInstance();
            // readOnly inversely maps to exclusiveAccessAllowed
            builder.setReadOnly(!options.getAnynodemonMainControlSessionEstablisher().isExclusiveAccessAllowed());
            builder.setIgnoreIncompatibility(options.getAnynodemonCsConfigurationService().isIgnoreIncompatibility());
            builder.setAccessData(options.getAnynodemonSessionEstablisher().getAccessData());
            builder.setSkipAccessData(!options.getAnynodemonSessionEstablisher().getAccessData().isPresent());
            builder.setLocalAddressDeterminationMode(options.getAnynodemonSessionEstablisher().getLocalAddressDeterminationMode());
            builder.setCustomLocalAddressNetworkFilter(options.getAnynodemonSessionEstablisher().getCustomLocalAddressNetworkFilter());
            return builder;
        }

        /**
         * skipAccessData keeps the Java default false; the other three need explicit seeds because
         * their setters reject null and the outer class dereferences them.
         */
        private Builder() {
            accessData = PbOptional.empty();
            localAddressDeterminationMode = IpcSystemSessionLocalAddressDeterminationMode.AUTO;
            customLocalAddressNetworkFilter = InNetworkFilter.getDefaultInstance();
        }

        /**
         * Copies the own fields directly without the setter checks, taking them from an already
         * built instance.
         */
        private Builder(AnynodemonRemoteBackendUiOptions source) {
            super(source);
            skipAccessData = source.skipAccessData;
            accessData = source.accessData;
            localAddressDeterminationMode = source.localAddressDeterminationMode;
            customLocalAddressNetworkFilter = source.customLocalAddressNetworkFilter;
        }

        /**
         * Narrows the return type so chained calls can reach this builder's own setters; the cast
         * relies on the superclass setter returning this builder.
         */
        @Override
        public Builder setReadOnly(boolean readOnly) {
            return (Builder) super.setReadOnly(readOnly);
        }

        @Override
        public Builder setIgnoreIncompatibility(boolean ignoreIncompatibility) {
            return (Builder) super.setIgnoreIncompatibility(ignoreIncompatibility);
        }

        private boolean skipAccessData;
        public boolean isSkipAccessData() {
            return skipAccessData;
        }

        public Builder setSkipAccessData(boolean skipAccessData) {
            this.skipAccessData = skipAccessData;
            return this;
        }

        private PbOptional<IpcAccessData> accessData;

        public PbOptional<IpcAccessData> getAccessData() {
            return accessData;
        }

        public Builder setAccessData(PbOptional<IpcAccessData> accessData) {
            PbArguments.checkNotNull(accessData, "accessData");
            this.accessData = accessData;
            return this;
        }

        /**
         * Convenience overload that wraps one value with PbOptional.of; to clear the access data,
         * pass PbOptional.empty() to the other overload.
         */
        public Builder setAccessData(IpcAccessData accessData) {
            return setAccessData(PbOptional.of(accessData));
        }

        private IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode;

        public IpcSystemSessionLocalAddressDeterminationMode getLocalAddressDeterminationMode() {
            return localAddressDeterminationMode;
        }

        public Builder setLocalAddressDeterminationMode(IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode) {
            PbArguments.checkNotNull(localAddressDeterminationMode, "localAddressDeterminationMode");
            this.localAddressDeterminationMode = localAddressDeterminationMode;
            return this;
        }

        private InNetworkFilter customLocalAddressNetworkFilter;

        public InNetworkFilter getCustomLocalAddressNetworkFilter() {
            return customLocalAddressNetworkFilter;
        }

        public Builder setCustomLocalAddressNetworkFilter(InNetworkFilter customLocalAddressNetworkFilter) {
            PbArguments.checkNotNull(customLocalAddressNetworkFilter, "customLocalAddressNetworkFilter");
            this.customLocalAddressNetworkFilter = customLocalAddressNetworkFilter;
            return this;
        }

        @Override
        public AnynodemonRemoteBackendUiOptions build() {
            return new AnynodemonRemoteBackendUiOptions(this);
        }

        /**
         * Builds a snapshot first, so the store reflects the builder's values at the moment of the
         * call.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }
    }

    /**
     * Keys of scalar entries written with setValueBool and setValue, while Stores below holds the
     * keys of nested stores. Renaming an address string changes the stored format, so records
     * written earlier no longer restore that field.
     */
    private static enum Values implements PbStoreField {

        SKIP_ACCESS_DATA("skipAccessData"),
        LOCAL_ADDRESS_DETERMINATION_MODE("localAddressDeterminationMode");

        /**
         * Each address string is checked and turned into a PbStoreAddress once, when the enum
         * constant is created.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        private final PbStoreAddress address;

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private static enum Stores implements PbStoreField {

        ACCESS_DATA("accessData"),
        CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER("customLocalAddressNetworkFilter");

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        private final PbStoreAddress address;

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
