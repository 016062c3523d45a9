/*
 * Holds an immutable set of eight optional attributes of a registered client, each kept as a
 * PbOptional. The object is created from a Builder, and newBuilder turns it back into one.
 * Conversion to and from a key/value PbStore uses the keys in the Values enum, and absent
 * attributes are simply left out. Date-times are written as text through AnfeIpcxDateTimeFormat
 * and read back with DateTime.fromString. The IP address is written with toString and read back
 * with InAddress.fromString. hashCode is cached in a field, and equals uses that cache as a quick
 * reject before comparing all eight fields.
 */
package de.galberex.anfe_ipcx.dashboard.node;

import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.xzwo.in.InAddress;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxMonitorNodeDetailStatusRegisteredClient
    implements
        PbToStoreConvertible
{
    /**
     * Every attribute is empty here, because this instance is built from a fresh Builder.
     */
    private final static AnfeIpcxMonitorNodeDetailStatusRegisteredClient DEFAULT_INSTANCE;
    
    static
    {
        DEFAULT_INSTANCE = new AnfeIpcxMonitorNodeDetailStatusRegisteredClient(Builder.newInstance());
    }
    
    
    
    public static AnfeIpcxMonitorNodeDetailStatusRegisteredClient getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Keys missing from the store leave the matching attributes empty.
     */
    public static AnfeIpcxMonitorNodeDetailStatusRegisteredClient restore(PbStore store)
    {
        return Builder.restore(store).build();
    }
    
    
    
    /**
     * None of these fields is ever null. The Builder starts every field as empty, its setters
     * reject a null optional, and the copy constructor takes its values from an instance that
     * already holds this rule.
     */
    private final PbOptional<String> user;
    private final PbOptional<String> addressOfRecord;
    private final PbOptional<String> bindingIri;
    private final PbOptional<String> registration;
    private final PbOptional<DateTime> lastRefresh;
    private final PbOptional<DateTime> expiration;
    private final PbOptional<InAddress> ipAddress;
    private final PbOptional<String> sipUserAgent;
    
    
    /**
     * Caches hashCode. A value of 0 means not yet computed, so a hash that happens to come out as
     * 0 is recomputed on every call.
     */
    private int hash;
    
    
    
    /**
     * Copies field references from the builder. Later setter calls on that builder only replace
     * the builder's own fields, so they never change this instance.
     */
    public AnfeIpcxMonitorNodeDetailStatusRegisteredClient(Builder builder)
    {
        super();
        
        PbArguments.checkNotNull(builder, "builder");
        
        this.user = builder.user;
        this.addressOfRecord = builder.addressOfRecord;
        this.bindingIri = builder.bindingIri;
        this.registration = builder.registration;
        this.lastRefresh = builder.lastRefresh;
        this.expiration = builder.expiration;
        this.ipAddress = builder.ipAddress;
        this.sipUserAgent = builder.sipUserAgent;
    }
    
    
    
    public PbOptional<String> getUser()
    {
        return this.user;
    }
    
    public PbOptional<String> getAddressOfRecord()
    {
        return this.addressOfRecord;
    }
    
    public PbOptional<String> getBindingIri()
    {
        return this.bindingIri;
    }
    
    public PbOptional<String> getRegistration()
    {
        return this.registration;
    }
    
    public PbOptional<DateTime> getLastRefresh()
    {
        return this.lastRefresh;
    }
    
    public PbOptional<DateTime> getExpiration()
    {
        return this.expiration;
    }
    
    public PbOptional<InAddress> getIpAddress()
    {
        return this.ipAddress;
    }
    
    public PbOptional<String> getSipUserAgent()
    {
        return this.sipUserAgent;
    }
    
    
    
    /**
     * Uses AnfeIpcxDateTimeFormat.getDefault() for the two date-time attributes.
     */
    public PbStore store(PbStoreOptions options)
    {
        return store(options, AnfeIpcxDateTimeFormat.getDefault());
    }
    
    /**
     * Writes only the attributes that are present. For example, with only user and expiration set,
     * the store holds two keys, "user" and "expiration", and the expiration is text formatted with
     * dateTimeFormat.
     */
    public PbStore store(PbStoreOptions options, AnfeIpcxDateTimeFormat dateTimeFormat)
    {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        
        if (this.user.isPresent())
        {
            builder.setValue(Values.USER.getAddress(), this.user.get());
        }
        
        if (this.addressOfRecord.isPresent())
        {
            builder.setValue(Values.ADDRESS_OF_RECORD.getAddress(), this.addressOfRecord.get());
        }
        
        if (this.bindingIri.isPresent())
        {
            builder.setValue(Values.BINDING_IRI.getAddress(), this.bindingIri.get());
        }
        
        if (this.registration.isPresent())
        {
            builder.setValue(Values.REGISTRATION.getAddress(), this.registration.get());
        }
        
        if (this.lastRefresh.isPresent())
        {
            builder.setValue(Values.LAST_REFRESH.getAddress(), AnfeIpcxDateTimeFormat.dateToString(this.lastRefresh.get(), dateTimeFormat));
        }
        
        if (this.expiration.isPresent())
        {
            builder.setValue(Values.EXPIRATION.getAddress(), AnfeIpcxDateTimeFormat.dateToString(this.expiration.get(), dateTimeFormat));
        }
        
        if (this.ipAddress.isPresent())
        {
            // Stored as text, which restore parses back with InAddress.fromString.
            builder.setValue(Values.IP_ADDRESS.getAddress(), this.ipAddress.get().toString());
        }
        
        if (this.sipUserAgent.isPresent())
        {
            builder.setValue(Values.SIP_USER_AGENT.getAddress(), this.sipUserAgent.get());
        }
        
        
        return builder.build();
    }
    
    
    
    /**
     * Starts a builder holding this instance's current values. Changing it and calling build
     * yields a new instance and leaves this one as it was.
     */
    public AnfeIpcxMonitorNodeDetailStatusRegisteredClient.Builder newBuilder()
    {
        return AnfeIpcxMonitorNodeDetailStatusRegisteredClient.Builder.copyOf(this);
    }
    
    
    
    @Override
    public int hashCode()
    {
        // Reads the cache first. The full computation runs only while the cache is still 0.
        int result = this.hash;
        
        if (result == 0)
        {
            final int prime = 31;
            
            // Standard 31-multiplier fold over the eight fields, in declaration order. Changing
            // the order changes every hash value.
            result = 1;
            result = prime * result + this.user.hashCode();
            result = prime * result + this.addressOfRecord.hashCode();
            result = prime * result + this.bindingIri.hashCode();
            result = prime * result + this.registration.hashCode();
            result = prime * result + this.lastRefresh.hashCode();
            result = prime * result + this.expiration.hashCode();
            result = prime * result + this.ipAddress.hashCode();
            result = prime * result + this.sipUserAgent.hashCode();
            
            this.hash = result;
        }
        
        return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)     return true;
        
        if (!(obj instanceof AnfeIpcxMonitorNodeDetailStatusRegisteredClient))     return false;
        
        final AnfeIpcxMonitorNodeDetailStatusRegisteredClient other = (AnfeIpcxMonitorNodeDetailStatusRegisteredClient)obj;
        
        
        // Quick reject: if both objects already have a cached hash and the two differ, they cannot
        // be equal. If either cache is still 0, the check falls through to the field comparison.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)     return false;
        
        
        // The field-by-field comparison depends on PbOptional.equals for all eight attributes.
        if (!this.user.equals(other.user))     return false;
        if (!this.addressOfRecord.equals(other.addressOfRecord))     return false;
        if (!this.bindingIri.equals(other.bindingIri))     return false;
        if (!this.registration.equals(other.registration))     return false;
        if (!this.lastRefresh.equals(other.lastRefresh))     return false;
        if (!this.expiration.equals(other.expiration))     return false;
        if (!this.ipAddress.equals(other.ipAddress))     return false;
        if (!this.sipUserAgent.equals(other.sipUserAgent))     return false;
        
        return true;
    }
    
    @Override
    public String toString()
    {
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
    
    
    
    /**
     * Maps each attribute to its store key. The key text is the attribute name shown in each
     * constant, and renaming one makes earlier stores unreadable for that attribute.
     */
    private static enum Values implements PbStoreField
    {
        USER("user"),
        ADDRESS_OF_RECORD("addressOfRecord"),
        BINDING_IRI("bindingIri"),
        REGISTRATION("registration"),
        LAST_REFRESH("lastRefresh"),
        EXPIRATION("expiration"),
        IP_ADDRESS("ipAddress"),
        SIP_USER_AGENT("sipUserAgent")
        ;
        
        
        private final PbStoreAddress address;
        
        
        /**
         * Wraps the key string in a PbStoreAddress once, when the enum is initialized, so later
         * lookups reuse that object.
         */
        private Values(String address)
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
    
    
    
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }
        
        public static Builder copyOf(AnfeIpcxMonitorNodeDetailStatusRegisteredClient source)
        {
            return new Builder(source);
        }
        
        /**
         * Each block reads one key and calls the setter only when a value is present, so missing
         * keys keep the empty default.
         */
        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            
            final Builder builder = newInstance();
            
            
            
            {
                final PbOptional<String> value = store.getValue(Values.USER.getAddress());
                
                if (value.isPresent())
                {
                    builder.setUser(value.get());
                }
            }
            
            {
                final PbOptional<String> value = store.getValue(Values.ADDRESS_OF_RECORD.getAddress());
                
                if (value.isPresent())
                {
                    builder.setAddressOfRecord(value.get());
                }
            }
            
            {
                final PbOptional<String> value = store.getValue(Values.BINDING_IRI.getAddress());
                
                if (value.isPresent())
                {
                    builder.setBindingIri(value.get());
                }
            }
            
            {
                final PbOptional<String> value = store.getValue(Values.REGISTRATION.getAddress());
                
                if (value.isPresent())
                {
                    builder.setRegistration(value.get());
                }
            }
            
            {
                // DateTime.fromString takes the optional string straight from the store, and the
                // attribute is set only when the result is present.
                final PbOptional<DateTime> value = DateTime.fromString(store.getValue(Values.LAST_REFRESH.getAddress()));
                
                if (value.isPresent())
                {
                    builder.setLastRefresh(value.get());
                }
            }
            
            {
                final PbOptional<DateTime> value = DateTime.fromString(store.getValue(Values.EXPIRATION.getAddress()));
                
                if (value.isPresent())
                {
                    builder.setExpiration(value.get());
                }
            }
            
            {
                // Parses the text written by store's toString call, and sets the attribute only
                // when the parse yields a value.
                final PbOptional<InAddress> value = InAddress.fromString(store.getValue(Values.IP_ADDRESS.getAddress()));
                
                if (value.isPresent())
                {
                    builder.setIpAddress(value.get());
                }
            }
            
            {
                final PbOptional<String> value = store.getValue(Values.SIP_USER_AGENT.getAddress());
                
                if (value.isPresent())
                {
                    builder.setSipUserAgent(value.get());
                }
            }
            
            
            return builder;
        }
        
        
        
        private PbOptional<String> user;
        private PbOptional<String> addressOfRecord;
        private PbOptional<String> bindingIri;
        private PbOptional<String> registration;
        private PbOptional<DateTime> lastRefresh;
        private PbOptional<DateTime> expiration;
        private PbOptional<InAddress> ipAddress;
        private PbOptional<String> sipUserAgent;
        
        
        /**
         * Every field starts empty, so build() on a fresh builder equals getDefaultInstance().
         */
        private Builder()
        {
            super();
            
            this.user = PbOptional.empty();
            this.addressOfRecord = PbOptional.empty();
            this.bindingIri = PbOptional.empty();
            this.registration = PbOptional.empty();
            this.lastRefresh = PbOptional.empty();
            this.expiration = PbOptional.empty();
            this.ipAddress = PbOptional.empty();
            this.sipUserAgent = PbOptional.empty();
        }
        
        /**
         * Copies the source's optionals directly, so a builder made from an instance builds an
         * equal instance until a setter is called.
         */
        private Builder(AnfeIpcxMonitorNodeDetailStatusRegisteredClient source)
        {
            super();
            
            PbArguments.checkNotNull(source, "source");
            
            this.user = source.user;
            this.addressOfRecord = source.addressOfRecord;
            this.bindingIri = source.bindingIri;
            this.registration = source.registration;
            this.lastRefresh = source.lastRefresh;
            this.expiration = source.expiration;
            this.ipAddress = source.ipAddress;
            this.sipUserAgent = source.sipUserAgent;
        }
        
        
        
        public PbOptional<String> getUser()
        {
            return this.user;
        }
        
        /**
         * Rejects a null optional. To clear the attribute, pass PbOptional.empty().
         */
        public Builder setUser(PbOptional<String> user)
        {
            PbArguments.checkNotNull(user, "user");
            
            this.user = user;
            
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of and then goes through the
         * checked setter. The other String, DateTime and InAddress overloads below follow the same
         * pattern.
         */
        public Builder setUser(String user)
        {
            return this.setUser(PbOptional.of(user));
        }
        
        
        
        public PbOptional<String> getAddressOfRecord()
        {
            return this.addressOfRecord;
        }
        
        public Builder setAddressOfRecord(PbOptional<String> addressOfRecord)
        {
            PbArguments.checkNotNull(addressOfRecord, "addressOfRecord");
            
            this.addressOfRecord = addressOfRecord;
            
            return this;
        }

        public Builder setAddressOfRecord(String addressOfRecord)
        {
            return this.setAddressOfRecord(PbOptional.of(addressOfRecord));
        }
        
        
        
        public PbOptional<String> getBindingIri()
        {
            return this.bindingIri;
        }
        
        public Builder setBindingIri(PbOptional<String> bindingIri)
        {
            PbArguments.checkNotNull(bindingIri, "bindingIri");
            
            this.bindingIri = bindingIri;
            
            return this;
        }

        public Builder setBindingIri(String bindingIri)
        {
            return this.setBindingIri(PbOptional.of(bindingIri));
        }
        
        
        
        public PbOptional<String> getRegistration()
        {
            return this.registration;
        }
        
        public Builder setRegistration(PbOptional<String> registration)
        {
            PbArguments.checkNotNull(registration, "registration");
            
            this.registration = registration;
            
            return this;
        }

        public Builder setRegistration(String registration)
        {
            return this.setRegistration(PbOptional.of(registration));
        }
        
        
        
        public PbOptional<DateTime> getLastRefresh()
        {
            return this.lastRefresh;
        }
        
        public Builder setLastRefresh(PbOptional<DateTime> lastRefresh)
        {
            PbArguments.checkNotNull(lastRefresh, "lastRefresh");
            
            this.lastRefresh = lastRefresh;
            
            return this;
        }

        public Builder setLastRefresh(DateTime lastRefresh)
        {
            return this.setLastRefresh(PbOptional.of(lastRefresh));
        }
        
        
        
        public PbOptional<DateTime> getExpiration()
        {
            return this.expiration;
        }
        
        public Builder setExpiration(PbOptional<DateTime> expiration)
        {
            PbArguments.checkNotNull(expiration, "expiration");
            
            this.expiration = expiration;
            
            return this;
        }

        public Builder setExpiration(DateTime expiration)
        {
            return this.setExpiration(PbOptional.of(expiration));
        }
        
        
        
        public PbOptional<InAddress> getIpAddress()
        {
            return this.ipAddress;
        }
        
        public Builder setIpAddress(PbOptional<InAddress> ipAddress)
        {
            PbArguments.checkNotNull(ipAddress, "ipAddress");
            
            this.ipAddress = ipAddress;
            
            return this;
        }

        public Builder setIpAddress(InAddress ipAddress)
        {
            return this.setIpAddress(PbOptional.of(ipAddress));
        }
        
        
        
        public PbOptional<String> getSipUserAgent()
        {
            return this.sipUserAgent;
        }
        
        public Builder setSipUserAgent(PbOptional<String> sipUserAgent)
        {
            PbArguments.checkNotNull(sipUserAgent, "sipUserAgent");
            
            this.sipUserAgent = sipUserAgent;
            
            return this;
        }

        public Builder setSipUserAgent(String sipUserAgent)
        {
            return this.setSipUserAgent(PbOptional.of(sipUserAgent));
        }
        
        
        
        /**
         * Each call creates a new instance from the current values, and the builder stays usable
         * afterwards.
         */
        public AnfeIpcxMonitorNodeDetailStatusRegisteredClient build()
        {
            return new AnfeIpcxMonitorNodeDetailStatusRegisteredClient(this);
        }
        
        public PbStore store(PbStoreOptions options)
        {
            // Builds a snapshot first, so the output always matches the builder's current values.
            return this.build().store(options);
        }
        
        
        
        @Override
        public int hashCode()
        {
            // Builds a new instance on every call, so the result follows the builder's current
            // values and changes after any setter call.
            return this.build().hashCode();
        }
        
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)     return true;
            
            if (!(obj instanceof Builder))     return false;
            
            final Builder other = (Builder)obj;
            
            
            // Two builders are equal when the instances built from them are equal, meaning all
            // eight attributes match.
            return this.build().equals(other.build());
        }
        
        @Override
        public String toString()
        {
            // Shows the same text as the instance it would currently build.
            return this.build().toString();
        }
    }
}
