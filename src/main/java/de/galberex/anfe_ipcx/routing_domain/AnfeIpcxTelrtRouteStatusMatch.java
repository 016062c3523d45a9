/*
 * Describes an optional match on call status, by SIP status code text and by a list of telephony
 * statuses, and converts it to and from a PbStore. Instances are made only from a Builder, which
 * starts with both fields empty and whose fields the constructor copies. store writes only the
 * fields that are present, and restore reads each key back into a Builder, so a stored value
 * restores to an equal one. The hash code is computed lazily and cached in a field that equals
 * also uses as a quick mismatch test.
 */
package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.anfe_ipcx.xzwo.tel.AnfeIpcxTelStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Two instances are equal when both optionals are equal, so any instance with no fields set equals
 * the default instance.
 */
public class AnfeIpcxTelrtRouteStatusMatch
{
    //
    // Instance Values
    private final PbOptional<String> sipStatusCodes;
    /**
     * When present, this is written as a nested store under the telStatusList key rather than as a
     * plain value.
     */
    private final PbOptional<AnfeIpcxTelStatusList> telStatusList;

    // Cached Hash Code
    private int hash;

    //
    // Static Methods
    public static AnfeIpcxTelrtRouteStatusMatch
    getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxTelrtRouteStatusMatch
    restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    //
    // Constructor
    public
    AnfeIpcxTelrtRouteStatusMatch(Builder builder)
    {
        // The builder's current field references are copied, so setter calls made on the builder
        // afterwards don't change an instance that is already built.
        PbArguments.checkNotNull(builder, "builder");
        
        this.sipStatusCodes = builder.sipStatusCodes;
        this.telStatusList = builder.telStatusList;
    }

    //
    // Getter
    public PbOptional<String>
    getSipStatusCodes()
    {
        return sipStatusCodes;
    }

    public PbOptional<AnfeIpcxTelStatusList>
    getTelStatusList()
    {
        return telStatusList;
    }

    //
    // Methods
    public PbStore
    store()
    {
        // Absent fields are left out rather than written as empty, so the default instance stores
        // with neither key set, and restore keeps empty defaults for keys it cannot find.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        if (sipStatusCodes.isPresent()) {
            storeBuilder.setValue(Values.SIP_STATUS_CODES.getAddress(), sipStatusCodes.get());
        }
        
        if (telStatusList.isPresent()) {
            storeBuilder
                .setStore(Stores.TEL_STATUS_LIST.getAddress(), telStatusList.get().store());
        }
        
        return storeBuilder.build();
    }

    public Builder
    newBuilder()
    {
        // The builder starts with this instance's fields, so a changed copy can be built without
        // touching this one.
        return Builder.copyOf(this);
    }

    @Override
    public int
    hashCode()
    {
        // A cached value of 0 means not yet computed, and a computed result of 0 is recomputed on
        // each call with the same outcome. For example, if both field hashes were 0, the result
        // would be 31*(31*1+0)+0 = 961, which is then cached.
        int result = hash;
        
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + sipStatusCodes.hashCode();
            result = prime * result + telStatusList.hashCode();
            hash = result;
        }
        
        return result;
    }

    @Override
    public boolean
    equals(Object obj)
    {
        if (this == obj)
            return true;
        
        if (!(obj instanceof AnfeIpcxTelrtRouteStatusMatch))
            return false;
        
        final AnfeIpcxTelrtRouteStatusMatch other = (AnfeIpcxTelrtRouteStatusMatch)obj;
        
        // Cached hashes are compared only when both sides have computed them. Different hashes
        // prove inequality, and equal ones still fall through to the field comparisons.
        if ((hash != 0) && (other.hash != 0)) {
            if (hash != other.hash)
                return false;
        }
        
        if (!sipStatusCodes.equals(other.sipStatusCodes))
            return false;
        
        if (!telStatusList.equals(other.telStatusList))
            return false;
        
        return true;
    }

    @Override
    public String
    toString()
    {
        return store().toString();
    }

    //
    // Nested Classes
    public final static class Builder
    {
        //
        // Static Methods
        public static Builder
        newInstance()
        {
            return new Builder();
        }

        public static Builder
        copyOf(AnfeIpcxTelrtRouteStatusMatch source)
        {
            return new Builder(source);
        }

        public static Builder
        restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            
            final Builder builder = newInstance();
            
            // A missing sipStatusCodes key leaves the builder's empty default in place, which
            // matches store() omitting absent fields.
            final PbOptional<String> sipStatusCodes =
                store.getValue(Values.SIP_STATUS_CODES.getAddress());
            
            if (sipStatusCodes.isPresent())
                builder.setSipStatusCodes(sipStatusCodes.get());
            
            // The nested store is restored through AnfeIpcxTelStatusList.restore, and any failure
            // there leaves this method.
            final PbOptional<PbStore> telStatusListStore =
                store.getStore(Stores.TEL_STATUS_LIST.getAddress());
            
            if (telStatusListStore.isPresent())
                builder.setTelStatusList(AnfeIpcxTelStatusList.restore(telStatusListStore.get()));
            
            return builder;
        }

        //
        // Instance Values
        private PbOptional<String> sipStatusCodes;
        private PbOptional<AnfeIpcxTelStatusList> telStatusList;

        //
        // Constructor
        private
        Builder()
        {
            super();
            
            // Both fields start empty, so build() on a fresh builder gives the same field values
            // as the default instance.
            sipStatusCodes = PbOptional.empty();
            telStatusList = PbOptional.empty();
        }

        private
        Builder(AnfeIpcxTelrtRouteStatusMatch source)
        {
            this();
            // The null check follows this(), because Java requires that call first. The empty
            // defaults set there are then replaced by the source's fields.
            PbArguments.checkNotNull(source, "source");
            
            this.sipStatusCodes = source.sipStatusCodes;
            this.telStatusList = source.telStatusList;
        }

        //
        // Getter
        public PbOptional<String>
        getSipStatusCodes()
        {
            return sipStatusCodes;
        }

        /**
         * Passing PbOptional.empty() clears the field. The String overload always wraps its
         * argument as present.
         */
        public Builder
        setSipStatusCodes(PbOptional<String> sipStatusCodes)
        {
            PbArguments.checkNotNull(sipStatusCodes, "sipStatusCodes");
            
            this.sipStatusCodes = sipStatusCodes;
            return this;
        }

        public Builder
        setSipStatusCodes(String sipStatusCodes)
        {
            return setSipStatusCodes(PbOptional.of(sipStatusCodes));
        }

        public PbOptional<AnfeIpcxTelStatusList>
        getTelStatusList()
        {
            return telStatusList;
        }

        public Builder
        setTelStatusList(PbOptional<AnfeIpcxTelStatusList> telStatusList)
        {
            PbArguments.checkNotNull(telStatusList, "telStatusList");
            
            this.telStatusList = telStatusList;
            return this;
        }

        public Builder
        setTelStatusList(AnfeIpcxTelStatusList telStatusList)
        {
            return setTelStatusList(PbOptional.of(telStatusList));
        }

        //
        // Methods
        public AnfeIpcxTelrtRouteStatusMatch
        build()
        {
            // Each call makes a new instance from the builder's current fields, so later setter
            // calls don't change results already returned.
            return new AnfeIpcxTelrtRouteStatusMatch(this);
        }

        public PbStore
        store()
        {
            return build().store();
        }

        @Override
        public int
        hashCode()
        {
            // A throwaway instance is built so the hash matches what build() would give. It is not
            // cached, because the builder's fields can change.
            return build().hashCode();
        }

        @Override
        public boolean
        equals(Object obj)
        {
            if (this == obj)
                return true;
            
            if (!(obj instanceof Builder))
                return false;
            
            final Builder other = (Builder)obj;
            // Builders are equal when the values they would build are equal, which compares their
            // fields through the instance's equals.
            return build().equals(other.build());
        }

        @Override
        public String
        toString()
        {
            return build().toString();
        }
    }

    /**
     * These keys are for plain values read and written with getValue and setValue. The address
     * string becomes the key in the store.
     */
    private enum Values implements PbStoreField
    {
        //
        // Enum Values
        SIP_STATUS_CODES("sipStatusCodes");

        //
        // Instance Values
        private final PbStoreAddress address;

        //
        // Constructor
        private
        Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
        }

        //
        // Getter
        @Override
        public PbStoreAddress
        getAddress()
        {
            return address;
        }

    }

    /**
     * These keys are for nested stores read and written with getStore and setStore, kept apart
     * from the plain-value keys.
     */
    private enum Stores implements PbStoreField
    {
        //
        // Enum Values
        TEL_STATUS_LIST("telStatusList");

        //
        // Instance Values
        private final PbStoreAddress address;

        //
        // Constructor
        private
        Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
        }

        //
        // Getter
        @Override
        public PbStoreAddress
        getAddress()
        {
            return address;
        }

    }

    //
    // Static Initializer
    static {
        // This assigns the blank final declared below; Java allows a simple-name assignment to a
        // field before its declaration. The default is built from a fresh builder, so both of its
        // fields are empty.
        DEFAULT_INSTANCE = new AnfeIpcxTelrtRouteStatusMatch(Builder.newInstance());
    }

    //
    // Constants
    private static final AnfeIpcxTelrtRouteStatusMatch DEFAULT_INSTANCE;
}
