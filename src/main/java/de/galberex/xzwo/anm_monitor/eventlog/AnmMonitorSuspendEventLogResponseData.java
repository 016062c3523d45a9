package de.galberex.xzwo.anm_monitor.eventlog;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Response data for {@link AnmMonitorSuspendEventLog}.
 */
public class AnmMonitorSuspendEventLogResponseData
{
    /**
     * Returns default {@link AnmMonitorSuspendEventLogResponseData} instance.
     */
    public static AnmMonitorSuspendEventLogResponseData getDefaultInstance()
    {
        // The default instance has both fields empty, so its store() writes no values.
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Returns the {@link AnmMonitorSuspendEventLogResponseData} that is stored in given {@link PbStore} instance.
     */
    public static AnmMonitorSuspendEventLogResponseData restore(PbStore store)
    {
        // An absent field in the store yields an empty optional, so restoring an empty store gives
        // a value equal to the default instance.
        return Builder.restore(store).build();
    }
    
    /**
     * Creates a new {@link AnmMonitorSuspendEventLogResponseData}.
     */
    private AnmMonitorSuspendEventLogResponseData(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        
        // The builder's optionals are shared rather than copied, and later builder changes replace
        // the reference, so this instance stays unchanged.
        identifier = builder.getIdentifier();
        expiresSeconds = builder.getExpiresSeconds();
    }
    
    /**
     * Returns &quot;identifier&quot; value.
     * The session identifier used to re-subscribe to the suspended event log stream.
     */
    public PbOptional<String> getIdentifier()
    {
        return identifier;
    }
    
    /**
     * Returns &quot;expiresSeconds&quot; value.
     * The time allowed to re-subscribe to the suspended event log stream.
     */
    public PbOptional<PbIntUnsigned> getExpiresSeconds()
    {
        return expiresSeconds;
    }
    
    /**
     * Returns {@link PbStore} instance that contains store data of this {@link AnmMonitorSuspendEventLogResponseData} instance.
     */
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        // Empty optionals are left out of the store entirely, so store() and restore() round-trip
        // both present and absent fields.
        if(identifier.isPresent())
        {
            storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier.get());
        }
        
        if(expiresSeconds.isPresent())
        {
            // The unsigned value is written as a plain int, and restore() turns it back through
            // PbIntUnsigned.fromInt.
            storeBuilder.setValueInt(Values.EXPIRES_SECONDS.getAddress(), expiresSeconds.get().intValue());
        }
        
        return storeBuilder.build();
    }
    
    /**
     * Returns a new {@link Builder} instance preset with values of this {@link AnmMonitorSuspendEventLogResponseData} instance.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode()
    {
        int prime = 31;
        // The hash is cached lazily in a non-final field and is not synchronized. Two threads may
        // both compute it, but they get the same result, so the race does no harm.
        int result = hash;
        
        // A computed hash that is itself zero is never cached and is computed again on every call.
        if(result == 0)
        {
            result = 1;
            result = prime * result + identifier.hashCode();
            result = prime * result + expiresSeconds.hashCode();
            
            hash = result;
        }
        
        return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        
        if(!(obj instanceof AnmMonitorSuspendEventLogResponseData))
        {
            return false;
        }
        
        AnmMonitorSuspendEventLogResponseData other = (AnmMonitorSuspendEventLogResponseData)obj;
        
        // Cached hashes are compared only when both are nonzero, because zero means not yet
        // computed. Unequal cached hashes prove the objects differ without comparing the fields.
        if((hash != 0) && (other.hash != 0))
        {
            if(hash != other.hash)
            {
                return false;
            }
        }
        
        if(!identifier.equals(other.identifier))
        {
            return false;
        }
        
        if(!expiresSeconds.equals(other.expiresSeconds))
        {
            return false;
        }
        
        return true;
    }
    
    @Override
    public String toString()
    {
        // The text form is the store form, so absent fields do not appear in it.
        return store().toString();
    }
    
    private int hash;
    
    private final PbOptional<String> identifier;
    private final PbOptional<PbIntUnsigned> expiresSeconds;
    
    private static final AnmMonitorSuspendEventLogResponseData DEFAULT_INSTANCE;
    
    static
    {
        // The default instance is built once from an empty builder in the static initializer, so
        // it exists before getDefaultInstance() can be called.
        DEFAULT_INSTANCE = new AnmMonitorSuspendEventLogResponseData(Builder.newInstance());
    }
    
    /**
     * Enumeration of store values for {@link Builder} and {@link AnmMonitorSuspendEventLogResponseData} classes.
     */
    private enum Values implements PbStoreField
    {
        /**
         * The session identifier used to re-subscribe to the suspended event log stream.
         * <BR>
         * Mandatory: <B>no</B>
         */
        IDENTIFIER("identifier"),
        
        /**
         * The time allowed to re-subscribe to the suspended event log stream.
         * <BR>
         * Mandatory: <B>no</B>
         */
        EXPIRES_SECONDS("expiresSeconds");
        
        private final PbStoreAddress address;
        
        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            
            // The enum name passed in becomes the key of this field in the store. Renaming it
            // breaks restoring data stored under the old key.
            this.address = PbStoreAddress.newInstance(address);
        }
        
        /**
         * Returns {@link PbStoreAddress} instance for this enumeration value.
         */
        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }
    
    /**
     * Builder for {@link AnmMonitorSuspendEventLogResponseData} instances.
     */
    public static final class Builder
    {
        /**
         * Returns new {@link Builder} instance.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }
        
        /**
         * Returns {@link Builder} instance copied from properties of given {@link AnmMonitorSuspendEventLogResponseData} instance.
         */
        public static Builder copyOf(AnmMonitorSuspendEventLogResponseData source)
        {
            return new Builder(source);
        }
        
        /**
         * Returns {@link Builder} instance restored from {@link PbStore} instance.
         */
        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            
            Builder builder = newInstance();
            
            // Only a present value is copied into the builder, so a fresh builder keeps its empty
            // default when the key is missing.
            PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
            
            if(identifier.isPresent())
            {
                builder.setIdentifier(identifier);
            }
            
            // The raw int from the store is wrapped by PbIntUnsigned.fromInt. A present result is
            // set on the builder and an empty result leaves the field empty.
            PbOptional<PbIntUnsigned> expiresSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.EXPIRES_SECONDS.getAddress()));
            
            if(expiresSeconds.isPresent())
            {
                builder.setExpiresSeconds(expiresSeconds);
            }
            
            return builder;
        }
        
        private Builder()
        {
        }
        
        private Builder(AnmMonitorSuspendEventLogResponseData source)
        {
            PbArguments.checkNotNull(source, "source");
            
            // The optionals are copied by reference. They are only reassigned, never mutated, so
            // the source instance is not affected.
            identifier = source.identifier;
            expiresSeconds = source.expiresSeconds;
        }
        
        /**
         * Returns &quot;identifier&quot; value.
         * The session identifier used to re-subscribe to the suspended event log stream.
         */
        public PbOptional<String> getIdentifier()
        {
            return identifier;
        }
        
        /**
         * Sets &quot;identifier&quot; value.
         * The session identifier used to re-subscribe to the suspended event log stream.
         */
        public Builder setIdentifier(PbOptional<String> identifier)
        {
            // The field cannot be null. To clear it, pass an empty optional instead of null.
            PbArguments.checkNotNull(identifier, "identifier");
            
            this.identifier = identifier;
            
            return this;
        }
        
        /**
         * Sets &quot;identifier&quot; value.
         * The session identifier used to re-subscribe to the suspended event log stream.
         */
        public Builder setIdentifier(String identifier)
        {
            // Wraps the plain value in an optional and goes through the null-checking setter.
            return setIdentifier(PbOptional.of(identifier));
        }
        
        /**
         * Returns &quot;expiresSeconds&quot; value.
         * The time allowed to re-subscribe to the suspended event log stream.
         */
        public PbOptional<PbIntUnsigned> getExpiresSeconds()
        {
            return expiresSeconds;
        }
        
        /**
         * Sets &quot;expiresSeconds&quot; value.
         * The time allowed to re-subscribe to the suspended event log stream.
         */
        public Builder setExpiresSeconds(PbOptional<PbIntUnsigned> expiresSeconds)
        {
            PbArguments.checkNotNull(expiresSeconds, "expiresSeconds");
            
            this.expiresSeconds = expiresSeconds;
            
            return this;
        }
        
        /**
         * Sets &quot;expiresSeconds&quot; value.
         * The time allowed to re-subscribe to the suspended event log stream.
         */
        public Builder setExpiresSeconds(PbIntUnsigned expiresSeconds)
        {
            // Wraps the plain value in an optional and goes through the null-checking setter.
            return setExpiresSeconds(PbOptional.of(expiresSeconds));
        }
        
        /**
         * Returns {@link AnmMonitorSuspendEventLogResponseData} instance that is build from this {@link Builder} instance.
         */
        public AnmMonitorSuspendEventLogResponseData build()
        {
            return new AnmMonitorSuspendEventLogResponseData(this);
        }
        
        /**
         * Returns {@link PbStore} instance that contains store data of this {@link Builder} instance.
         */
        public PbStore store()
        {
            return build().store();
        }
        
        @Override
        public int hashCode()
        {
            // Builds a new instance on each call, so equal builders hash the same as the data they
            // would build.
            return build().hashCode();
        }
        
        @Override
        public boolean equals(Object obj)
        {
            if(this == obj)
            {
                return true;
            }
            
            if(!(obj instanceof Builder))
            {
                return false;
            }
            
            Builder other = (Builder)obj;
            
            // Builders are equal when the data they would build is equal.
            return build().equals(other.build());
        }
        
        @Override
        public String toString()
        {
            return build().toString();
        }
        
        /**
         * Both fields start empty, matching the default instance.
         */
        private PbOptional<String> identifier = PbOptional.empty();
        private PbOptional<PbIntUnsigned> expiresSeconds = PbOptional.empty();
    }
}
