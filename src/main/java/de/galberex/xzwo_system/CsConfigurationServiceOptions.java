/*
 * Holds one immutable boolean option, ignoreIncompatibility, and converts it to and from a PbStore
 * under the single address kept in the Values enum. Instances come only from Builder: build hands
 * the builder to the private constructor, newBuilder copies an instance back into a builder, and
 * restore reads a store into a builder before building. Equality and hashing depend only on the
 * flag. The Builder delegates its equals, hashCode, toString and store to a freshly built
 * instance, so two builders holding the same flag compare equal.
 */
package de.galberex.xzwo_system;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CsConfigurationServiceOptions
{
    /**
     * Built from an untouched builder, so the flag is false here, and restoring a store that lacks
     * the flag gives an equal instance.
     */
    private static final CsConfigurationServiceOptions DEFAULT_INSTANCE =
            new CsConfigurationServiceOptions(Builder.newInstance());
    
    public static CsConfigurationServiceOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * A store without the flag address does not fail; the flag keeps the builder default of false.
     */
    public static CsConfigurationServiceOptions restore(PbStore store)
    {
        return Builder.restore(store).build();
    }
    
    private final boolean ignoreIncompatibility;
    
    private int hash; // Cached hash code, 0 until computed
    
    private CsConfigurationServiceOptions(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        // The flag is a primitive copied at construction, so later setter calls on the builder do
        // not reach this instance.
        ignoreIncompatibility = builder.ignoreIncompatibility;
    }
    
    public final boolean isIgnoreIncompatibility()
    {
        return ignoreIncompatibility;
    }
    
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The flag is written even when false, so a stored default comes back as an explicit value
        // rather than an absent one.
        storeBuilder.setValueBool(Values.IGNORE_INCOMPATIBILITY.getAddress(), ignoreIncompatibility);
        return storeBuilder.build();
    }
    
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode()
    {
        int result = hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            // With Guava's Booleans.hashCode (1231 for true, 1237 for false) the result is 31 +
            // 1231 = 1262 or 31 + 1237 = 1268, never 0, so the cache is filled on the first call
            // and threads racing here write the same value.
            result = (prime * result) + Booleans.hashCode(ignoreIncompatibility);
            hash = result;
        }
        return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof CsConfigurationServiceOptions))
        {
            return false;
        }
        CsConfigurationServiceOptions other = (CsConfigurationServiceOptions)obj;
        // When both hashes are already cached and differ, the objects cannot be equal; a cached 0
        // means not yet computed, so the shortcut is skipped and the field comparison decides.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
        {
            return false;
        }
        if (ignoreIncompatibility != other.ignoreIncompatibility)
        {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString()
    {
        // Text output is the store form, so it shows the same key and value that store writes.
        return store().toString();
    }
    
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }
        
        public static Builder copyOf(CsConfigurationServiceOptions source)
        {
            // A null source is rejected by the private constructor's argument check.
            return new Builder(source);
        }
        
        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // Reads the same address that store writes; an absent value leaves the builder's false
            // default in place.
            PbOptional<Boolean> ignoreIncompatibility =
                    store.getValueBool(Values.IGNORE_INCOMPATIBILITY.getAddress());
            if (ignoreIncompatibility.isPresent())
            {
                builder.setIgnoreIncompatibility(ignoreIncompatibility.get());
            }
            return builder;
        }
        
        /**
         * Starts false by Java field initialization, which is the default every restore and
         * newInstance begins from.
         */
        private boolean ignoreIncompatibility;
        
        private Builder()
        {
        }
        
        private Builder(CsConfigurationServiceOptions source)
        {
            PbArguments.checkNotNull(source, "source");
            ignoreIncompatibility = source.ignoreIncompatibility;
        }
        
        public boolean isIgnoreIncompatibility()
        {
            return ignoreIncompatibility;
        }
        
        public Builder setIgnoreIncompatibility(boolean ignoreIncompatibility)
        {
            this.ignoreIncompatibility = ignoreIncompatibility;
            return this;
        }
        
        public CsConfigurationServiceOptions build()
        {
            // Each call creates a new instance, so the builder stays usable and further edits do
            // not affect instances already built.
            return new CsConfigurationServiceOptions(this);
        }
        
        public PbStore store()
        {
            return build().store();
        }
        
        @Override
        public final int hashCode()
        {
            // Computed from a fresh build on every call, so the value follows the current flag and
            // changes after setIgnoreIncompatibility.
            return build().hashCode();
        }
        
        @Override
        public final boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof Builder))
            {
                return false;
            }
            Builder other = (Builder)obj;
            return build().equals(other.build());
        }
        
        @Override
        public final String toString()
        {
            return build().toString();
        }
    }
    
    /**
     * Maps each stored field to its PbStoreAddress; the string "ignoreIncompatibility" is the key
     * shared by store and restore, so changing it changes the stored format and old stores would
     * restore to the default.
     */
    private enum Values implements PbStoreField
    {
        IGNORE_INCOMPATIBILITY("ignoreIncompatibility");
        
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
}
