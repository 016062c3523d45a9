/*
 * Immutable preferences for a remote backend. They add three settings to those of
 * AnynodemonPreferences: optional access data, a local address determination mode and a custom
 * local address network filter. Values are gathered in the nested Builder, which can start from
 * defaults, copy an instance, restore from a PbStore or read RemoteBackendOptions, and build()
 * freezes them into an instance. An instance writes itself back to a PbStore under the same
 * addresses restoreImpl reads. applyTo maps an instance back onto RemoteBackendOptions, the
 * inverse of fromBackendOptions. Equality and the lazily cached hash cover the inherited settings
 * plus the three added ones.
 */
package de.galberex.anfe.backend;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InNetworkFilter;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo_system.IpcSystemSessionLocalAddressDeterminationMode;

public final class AnynodemonRemoteBackendPreferences
extends AnynodemonPreferences
{

// ###   DEFAULT_INSTANCE   ##########################################################################################

    private static final AnynodemonRemoteBackendPreferences DEFAULT_INSTANCE
            = new AnynodemonRemoteBackendPreferences(Builder.newInstance());

    public static AnynodemonRemoteBackendPreferences getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

// ###   Builder   ###################################################################################################
    
    public static final class Builder
    extends AnynodemonPreferences.Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }
        
        public static Builder copyOf(AnynodemonRemoteBackendPreferences source)
        {
            return new Builder(source);
        }

        /**
         * Starts from default values, so any entry the store lacks keeps its default rather than
         * failing the restore.
         */
        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            restoreImpl(builder, store);
            return builder;
        }

        /**
         * Inherited settings are restored first, then the three added ones; each added setting is
         * overwritten only when its entry yields a value, otherwise the builder keeps what it
         * already held.
         */
        protected static void restoreImpl(Builder builder, PbStore store)
        {
            AnynodemonPreferences.Builder.restoreImpl(builder, store);
            
            PbOptional<PbStore> accessDataStore
                    = store.getStore(Stores.ACCESS_DATA.getAddress());
            // Without an access data sub-store, accessData stays as it was, which is empty for a
            // builder from restore.
            if (accessDataStore.isPresent() == true) {
                builder.setAccessData(IpcAccessData.restore(accessDataStore.get()));
            }
            
            PbOptional<IpcSystemSessionLocalAddressDeterminationMode> localAddressDeterminationMode
                    = IpcSystemSessionLocalAddressDeterminationMode.fromString(
                            store.getValue(Values.LOCAL_ADDRESS_DETERMINATION_MODE.getAddress()));
            // When fromString yields nothing for the stored entry, the builder keeps its current
            // mode, AUTO for a new builder.
            if (localAddressDeterminationMode.isPresent() == true) {
                builder.setLocalAddressDeterminationMode(localAddressDeterminationMode.get());
            }
            
            PbOptional<PbStore> customLocalAddressNetworkFilter
                    = store.getStore(Stores.CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER.getAddress());
            if (customLocalAddressNetworkFilter.isPresent() == true) {
                builder.setCustomLocalAddressNetworkFilter(InNetworkFilter.restore(customLocalAddressNetworkFilter.get()));
            }
        }
        
        /**
         * readOnly is the negation of exclusive access: options that allow exclusive access give
         * readOnly false, and options that forbid it give true. applyTo performs the reverse
         * mapping.
         */
        public static Builder fromBackendOptions(RemoteBackendOptions options)
        {
            PbArguments.checkNotNull(options, "options");
            Builder builder = newInstance();
            builder.setReadOnly(!options.getAnynodemonMainControlSessionEstablisher().isExclusiveAccessAllowed());
            builder.setIgnoreIncompatibility(options.getAnynodemonCsConfigurationService().isIgnoreIncompatibility());
            builder.setNotifyChangesMinimumWaitTime(options.getAnynodemonNotifyChangesMinimumWaitTime());
            builder.setAccessData(options.getAnynodemonSessionEstablisher().getAccessData());
            builder.setLocalAddressDeterminationMode(options.getAnynodemonSessionEstablisher().getLocalAddressDeterminationMode());
            builder.setCustomLocalAddressNetworkFilter(options.getAnynodemonSessionEstablisher().getCustomLocalAddressNetworkFilter());
            return builder;
        }
        
        /**
         * Optional because the remote backend may have no access data; the other two fields are
         * never null, since the constructor sets them and the setters reject null.
         */
        private PbOptional<IpcAccessData> accessData;
        private IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode;
        private InNetworkFilter customLocalAddressNetworkFilter;
        
        private Builder()
        {
            accessData = PbOptional.empty();
            localAddressDeterminationMode = IpcSystemSessionLocalAddressDeterminationMode.AUTO;
            customLocalAddressNetworkFilter = InNetworkFilter.getDefaultInstance();
        }
        
        /**
         * Takes over the source's field references as they are, so the copy starts equal to the
         * source.
         */
        private Builder(AnynodemonRemoteBackendPreferences source)
        {
            super(source);
            accessData = source.accessData;
            localAddressDeterminationMode = source.localAddressDeterminationMode;
            customLocalAddressNetworkFilter = source.customLocalAddressNetworkFilter;
        }
        
        /**
         * These overrides only narrow the return type to this Builder so call chains can go on to
         * the subclass setters. The casts succeed only if the superclass setter returns the
         * builder it was called on.
         */
        @Override
        public Builder setReadOnly(boolean readOnly)
        {
            return (Builder) super.setReadOnly(readOnly);
        }
        
        @Override
        public Builder setIgnoreIncompatibility(boolean ignoreIncompatibility)
        {
            return (Builder) super.setIgnoreIncompatibility(ignoreIncompatibility);
        }

        @Override
        public Builder setNotifyChangesMinimumWaitTime(PbDefaultable<PbIntUnsigned> notifyChangesMinimumWaitTime)
        {
            return (Builder) super.setNotifyChangesMinimumWaitTime(notifyChangesMinimumWaitTime);
        }

        @Override
        public Builder setNotifyChangesMinimumWaitTime(PbIntUnsigned notifyChangesMinimumWaitTime)
        {
            return (Builder) super.setNotifyChangesMinimumWaitTime(notifyChangesMinimumWaitTime);
        }

        @Override
        public Builder setNotifyChangesMinimumWaitTime(Integer notifyChangesMinimumWaitTime)
        {
            return (Builder) super.setNotifyChangesMinimumWaitTime(notifyChangesMinimumWaitTime);
        }
        
        @Override
        public Builder setNotifyChangesMinimumWaitTime(int notifyChangesMinimumWaitTime)
        {
            return (Builder) super.setNotifyChangesMinimumWaitTime(notifyChangesMinimumWaitTime);
        }

        public PbOptional<IpcAccessData> getAccessData()
        {
            return accessData;
        }
        
        /**
         * Rejects a null optional; to clear the access data, pass PbOptional.empty() instead.
         */
        public Builder setAccessData(PbOptional<IpcAccessData> accessData)
        {
            PbArguments.checkNotNull(accessData, "accessData");
            this.accessData = accessData;
            return this;
        }
        
        /**
         * Convenience overload that wraps the value in PbOptional.of and delegates to the optional
         * setter.
         */
        public Builder setAccessData(IpcAccessData accessData)
        {
            return setAccessData(PbOptional.of(accessData));
        }
        
        public IpcSystemSessionLocalAddressDeterminationMode getLocalAddressDeterminationMode()
        {
            return localAddressDeterminationMode;
        }
        
        /**
         * A null mode is rejected, which keeps the field non-null for storeImpl, hashCodeImpl and
         * equalsImpl.
         */
        public Builder setLocalAddressDeterminationMode(IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode)
        {
            PbArguments.checkNotNull(localAddressDeterminationMode, "localAddressDeterminationMode");
            this.localAddressDeterminationMode = localAddressDeterminationMode;
            return this;
        }

        public InNetworkFilter getCustomLocalAddressNetworkFilter()
        {
            return customLocalAddressNetworkFilter;
        }
        
        /**
         * A null filter is rejected for the same reason; those methods call store, hashCode and
         * equals on it without checks.
         */
        public Builder setCustomLocalAddressNetworkFilter(InNetworkFilter customLocalAddressNetworkFilter)
        {
            PbArguments.checkNotNull(customLocalAddressNetworkFilter, "customLocalAddressNetworkFilter");
            this.customLocalAddressNetworkFilter = customLocalAddressNetworkFilter;
            return this;
        }
        
        @Override
        public AnynodemonRemoteBackendPreferences build()
        {
            // Each call creates a new immutable instance; later changes to this builder do not
            // affect instances already built.
            return new AnynodemonRemoteBackendPreferences(this);
        }
        
        public PbStore store(boolean includeDefaults)
        {
            // Serializes by building a temporary instance, so the output matches what
            // build().store would give.
            return build().store(includeDefaults);
        }
    }
    
// ###   Values   ####################################################################################################    
    
    private enum Values
    implements PbStoreField
    {
        /**
         * Single scalar entry. Its address string is the key under which the mode is written and
         * read, so renaming it makes earlier stored data restore with the default mode.
         */
        LOCAL_ADDRESS_DETERMINATION_MODE("localAddressDeterminationMode")
        ;
        
        private final PbStoreAddress address;
        
        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }
    
// ###   Stores   ####################################################################################################    

    private enum Stores
    implements PbStoreField
    {
        /**
         * Entries stored as nested stores. Their address strings are keys shared by storeImpl and
         * restoreImpl and must stay the same for both.
         */
        ACCESS_DATA("accessData"),
        CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER("customLocalAddressNetworkFilter")
        ;
        
        private final PbStoreAddress address;
        
        private Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }
    
// ###   members   ###################################################################################################
    
    private final PbOptional<IpcAccessData> accessData;
    private final IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode;
    private final InNetworkFilter customLocalAddressNetworkFilter;
    /**
     * Lazily cached hash; 0 means not yet computed, so an object whose real hash is 0 recomputes
     * it on every call.
     */
    private int hash;
    
// ###   restore   ###################################################################################################

    public static AnynodemonRemoteBackendPreferences restore(PbStore store)
    {
        // Same as Builder.restore followed by build; entries missing from the store get default
        // values.
        return Builder.restore(store).build();
    }
    
    public static AnynodemonRemoteBackendPreferences fromBackendOptions(RemoteBackendOptions options)
    {
        return Builder.fromBackendOptions(options).build();
    }
    
// ###   Construction   ##############################################################################################
    
    private AnynodemonRemoteBackendPreferences(Builder builder)
    {
        super(builder);
        accessData = builder.accessData;
        localAddressDeterminationMode = builder.localAddressDeterminationMode;
        customLocalAddressNetworkFilter = builder.customLocalAddressNetworkFilter;
    }
    
// ###   getters   ###################################################################################################

    public PbOptional<IpcAccessData> getAccessData()
    {
        return accessData;
    }
    
    public IpcSystemSessionLocalAddressDeterminationMode getLocalAddressDeterminationMode()
    {
        return localAddressDeterminationMode;
    }
    
    public InNetworkFilter getCustomLocalAddressNetworkFilter()
    {
        return customLocalAddressNetworkFilter;
    }
    
// ###   mutation   ##################################################################################################

    public PbStore store(boolean includeDefaults)
    {
        PbStore.Builder builder = PbStore.Builder.newInstance();
        storeImpl(builder, includeDefaults);
        return builder.build();
    }
    
    public RemoteBackendOptions applyTo(RemoteBackendOptions options)
    {
        PbArguments.checkNotNull(options, "options");
        
        // Converts the options to a builder, applies this object's values and builds new options
        // from the result.
        return applyTo(options.newBuilder()).build();
    }
    
    /**
     * Each nested establisher or service is rebuilt from its current value with only the
     * preference fields replaced, so its other settings carry over. readOnly true becomes
     * exclusive access allowed false, and the reverse.
     */
    public RemoteBackendOptions.Builder applyTo(RemoteBackendOptions.Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
         
        builder.setAnynodemonMainControlSessionEstablisher(
                builder.getAnynodemonMainControlSessionEstablisher().newBuilder()
                .setExclusiveAccessAllowed(readOnly == false)
                .build());
        builder.setAnynodemonCsConfigurationService(
                builder.getAnynodemonCsConfigurationService().newBuilder()
                .setIgnoreIncompatibility(ignoreIncompatibility)
                .build());
        builder.setAnynodemonNotifyChangesMinimumWaitTime(
                notifyChangesMinimumWaitTime);
        builder.setAnynodemonSessionEstablisher(
                builder.getAnynodemonSessionEstablisher().newBuilder()
                .setAccessData(accessData)
                .setLocalAddressDeterminationMode(localAddressDeterminationMode)
                .setCustomLocalAddressNetworkFilter(customLocalAddressNetworkFilter)
                .build());
        return builder;
    }
    
    @Override
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }
    
// ###   Rootable   ##################################################################################################
    
    @Override
    public int hashCode()
    {
        // Starts at 1 and lets hashCodeImpl fold in the superclass fields and then the three
        // fields here. The result is stored so later calls skip the work.
        if (hash == 0) {
            final int prime = 31;
            int result = 1;
            result = hashCodeImpl(prime, result);
            hash = result;
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if ((obj instanceof AnynodemonRemoteBackendPreferences) == false) {
            return false;
        }
        AnynodemonRemoteBackendPreferences other = (AnynodemonRemoteBackendPreferences) obj;
        // Fast reject: only when both hashes were already computed and differ. Equal or uncomputed
        // hashes still go through the full field comparison.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (equalsImpl(other) == false) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString()
    {
        // Renders the stored form with includeDefaults false.
        return store(false).toString();
    }

// ###   Rooting Impl   ##############################################################################################
    
    @Override
    protected void storeImpl(PbStore.Builder builder, boolean includeDefaults)
    {
        // Access data is written only when present, so restoring such a store leaves it empty. The
        // mode and the filter are always written here, whatever includeDefaults is.
        super.storeImpl(builder, includeDefaults);
        if (accessData.isPresent() == true) {
            builder.setStore(Stores.ACCESS_DATA.getAddress(),
                    accessData.get().store());
        }
        // restoreImpl reads this entry back through
        // IpcSystemSessionLocalAddressDeterminationMode.fromString.
        builder.setValue(
                Values.LOCAL_ADDRESS_DETERMINATION_MODE.getAddress(),
                localAddressDeterminationMode);
        builder.setStore(
                Stores.CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER.getAddress(),
                customLocalAddressNetworkFilter.store());
    }
    
    @Override
    protected int hashCodeImpl(int prime, int result)
    {
        result = super.hashCodeImpl(prime, result);
        // Each field extends the chain as result = 31 * result + field hash. With a superclass
        // result r, accessData hash a, mode hash m and filter hash f, the value is 31*(31*(31*r +
        // a) + m) + f.
        result = prime * result + accessData.hashCode();
        result = prime * result + localAddressDeterminationMode.hashCode();
        result = prime * result + customLocalAddressNetworkFilter.hashCode();
        return result;
    }

    /**
     * Fields are compared in the same order as they are hashed. The first mismatch, including one
     * in the inherited settings, ends the check with false.
     */
    protected boolean equalsImpl(AnynodemonRemoteBackendPreferences other)
    {
        if (super.equalsImpl(other) == false) {
            return false;
        }
        if (accessData.equals(other.accessData) == false) {
            return false;
        }
        if (localAddressDeterminationMode.equals(other.localAddressDeterminationMode) == false) {
            return false;
        }
        if (customLocalAddressNetworkFilter.equals(other.customLocalAddressNetworkFilter) == false) {
            return false;
        }
        return true;
    }
    
}
