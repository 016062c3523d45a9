/*
 * Holds two optional record names and six optional nested settings (five rewrites and one status
 * match) in final fields, built through the nested Builder and converted to and from a PbStore
 * tree. store() writes each present member under a fixed address, the record names as string
 * values and the nested settings as child stores, while Builder.restore reads the same addresses
 * back and skips any that are missing. An instance with nothing set therefore stores nothing, and
 * a store with no matching entries restores to an instance with every member empty. newBuilder and
 * Builder.copyOf start a builder from an existing instance, so callers derive changed copies
 * instead of altering one. Equality and hashing cover all eight members, and the hash is computed
 * once and cached.
 */
package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxRouteEstablishAccept
{
    /**
     * Built from a fresh Builder, so all eight members are empty and its store() sets no entries;
     * one shared object serves every caller of getDefaultInstance.
     */
    private static final AnfeIpcxRouteEstablishAccept DEFAULT_INSTANCE = new AnfeIpcxRouteEstablishAccept(Builder.newInstance()); 
    
    public static AnfeIpcxRouteEstablishAccept getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Delegates to Builder.restore, which rejects a null store through PbArguments.checkNotNull
     * and leaves any member without an entry empty.
     */
    public static AnfeIpcxRouteEstablishAccept restore(PbStore store)
    {
        return Builder.restore(store).build();
    }
    
    //======================================================================
    //= Value
    
    private enum Values
        implements PbStoreField
    {
        /**
         * These address strings are the keys used in the stored form for the two record names, so
         * renaming one means stores written under the old key no longer restore that member.
         */
        DESTINATION_NODE_ID("destinationNodeId"),
        ROUTING_FORWARD_PROFILE_ID("routingForwardProfileId");
        
        private final PbStoreAddress address;
        
        /**
         * The address is wrapped once per constant when the enum loads, so getAddress hands back
         * the same PbStoreAddress object on every call.
         */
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
    
    /**
     * Never null: the constructor copies them from a Builder whose fields start as
     * PbOptional.empty() and whose setters pass every new value through PbArguments.checkNotNull.
     */
    private final PbOptional<CsObjectRecordName> destinationNodeId;
    private final PbOptional<CsObjectRecordName> routingForwardProfileId;

    public PbOptional<CsObjectRecordName> getDestinationNodeId()
    {
        return destinationNodeId;
    }

    public PbOptional<CsObjectRecordName> getRoutingForwardProfileId()
    {
        return routingForwardProfileId;
    }
    
    //======================================================================
    //= Stores

    private enum Stores implements PbStoreField
    {
    	/**
    	 * Unlike Values, each of these addresses holds a whole child store produced by the
    	 * member's own store(), not a single string value.
    	 */
    	SOURCE_DIAL_STRING_REWRITING("sourceDialStringRewriting"),
    	ASSERTED_DIAL_STRING_REWRITING("assertedDialStringRewriting"),
    	DESTINATION_DIAL_STRING_REWRITING("destinationDialStringRewriting"),
    	TRANSFERRER_DIAL_STRING_REWRITING("transferrerDialStringRewriting"),
    	ELIN_DIAL_STRING_REWRITING("elinDialStringRewriting"),
    	FAILOVER_STATUS_MATCH("failoverStatusMatch");
    	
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
    
    /**
     * Empty means the setting is absent: store() then writes nothing for it and restore leaves it
     * empty again, so absence survives a round trip.
     */
    private final PbOptional<AnfeIpcxTelrtRewrite> sourceDialStringRewriting;
    private final PbOptional<AnfeIpcxTelrtRewrite> assertedDialStringRewriting;
    private final PbOptional<AnfeIpcxTelrtRewrite> destinationDialStringRewriting;
    private final PbOptional<AnfeIpcxTelrtRewrite> transferrerDialStringRewriting;
    private final PbOptional<AnfeIpcxTelrtRewrite> elinDialStringRewriting;
    private final PbOptional<AnfeIpcxTelrtRouteStatusMatch> failoverStatusMatch;
    
    public PbOptional<AnfeIpcxTelrtRewrite> getSourceDialStringRewriting()
    {
        return sourceDialStringRewriting;
    }
    
    public PbOptional<AnfeIpcxTelrtRewrite> getAssertedDialStringRewriting()
    {
        return assertedDialStringRewriting;
    }
    
    public PbOptional<AnfeIpcxTelrtRewrite> getDestinationDialStringRewriting()
    {
        return destinationDialStringRewriting;
    }
    
    public PbOptional<AnfeIpcxTelrtRewrite> getTransferrerDialStringRewriting()
    {
        return transferrerDialStringRewriting;
    }
    
    public PbOptional<AnfeIpcxTelrtRewrite> getElinDialStringRewriting()
    {
        return elinDialStringRewriting;
    }
    
    public PbOptional<AnfeIpcxTelrtRouteStatusMatch> getFailoverStatusMatch()
    {
        return failoverStatusMatch;
    }
    
    /**
     * Copies the builder's current references. Builder setters replace references instead of
     * changing them, so later calls on the same builder do not reach an instance that was already
     * built.
     */
    public AnfeIpcxRouteEstablishAccept(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        
        this.destinationNodeId = builder.destinationNodeId;
        this.routingForwardProfileId = builder.routingForwardProfileId;
        this.sourceDialStringRewriting = builder.sourceDialStringRewriting;
        this.assertedDialStringRewriting = builder.assertedDialStringRewriting;
        this.destinationDialStringRewriting = builder.destinationDialStringRewriting;
        this.transferrerDialStringRewriting = builder.transferrerDialStringRewriting;
        this.elinDialStringRewriting = builder.elinDialStringRewriting;
        this.failoverStatusMatch = builder.failoverStatusMatch;
    }
    
    /**
     * Builds a new store on every call. Only present members get entries, so the result's size
     * follows what was set. For example, an instance with only destinationNodeId set yields a
     * store holding one value at "destinationNodeId" and no child stores.
     */
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        if (destinationNodeId.isPresent())
        {
            // Saved as text, so the round trip depends on CsObjectRecordName.fromString in
            // Builder.restore reading back what toString writes here.
            storeBuilder.setValue(Values.DESTINATION_NODE_ID.getAddress(), destinationNodeId.get().toString());
        }
        
        if (routingForwardProfileId.isPresent())
        {
            storeBuilder.setValue(Values.ROUTING_FORWARD_PROFILE_ID.getAddress(), routingForwardProfileId.get().toString());
        }
        
        if (sourceDialStringRewriting.isPresent())
        {
            // The nested value serializes itself; its internal layout is defined by
            // AnfeIpcxTelrtRewrite, and the child store is read back by that type's restore.
            storeBuilder.setStore(Stores.SOURCE_DIAL_STRING_REWRITING.getAddress(), sourceDialStringRewriting.get().store());
        }
        
        if (assertedDialStringRewriting.isPresent())
        {
            storeBuilder.setStore(Stores.ASSERTED_DIAL_STRING_REWRITING.getAddress(), assertedDialStringRewriting.get().store());
        }
        
        if (destinationDialStringRewriting.isPresent())
        {
            storeBuilder.setStore(Stores.DESTINATION_DIAL_STRING_REWRITING.getAddress(), destinationDialStringRewriting.get().store());
        }
        
        if (transferrerDialStringRewriting.isPresent())
        {
            storeBuilder.setStore(Stores.TRANSFERRER_DIAL_STRING_REWRITING.getAddress(), transferrerDialStringRewriting.get().store());
        }
        
        if (elinDialStringRewriting.isPresent())
        {
            storeBuilder.setStore(Stores.ELIN_DIAL_STRING_REWRITING.getAddress(), elinDialStringRewriting.get().store());
        }
        
        if (failoverStatusMatch.isPresent()) {
            storeBuilder.setStore(Stores.FAILOVER_STATUS_MATCH.getAddress(), failoverStatusMatch.get().store());
        }
        
        return storeBuilder.build();
    }
    
    /**
     * Returns a builder that starts with this instance's member references, so changing it and
     * calling build() yields a modified copy and leaves this instance as it was.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }
    
    /**
     * Cache for hashCode; 0 stands for not yet computed. If the real hash happens to be 0 it is
     * recomputed on every call, but the result is the same.
     */
    private int hash;

    @Override
    public int hashCode()
    {
        // The field is read into a local once, so the method returns either the cached value or
        // the value it just computed.
        int result = hash;
        if (result == 0)
        {
            final int prime = 31;
            result               = 1;
            // Standard 31-multiplier fold in a fixed member order. With member hashes h1..h8, the
            // result starts at 31*1+h1, then becomes 31*(31+h1)+h2, and so on. Reordering these
            // lines changes every hash value but keeps equal instances hashing alike.
            result = prime * result + this.destinationNodeId.hashCode();
            result = prime * result + this.routingForwardProfileId.hashCode();
            result = prime * result + this.sourceDialStringRewriting.hashCode();
            result = prime * result + this.assertedDialStringRewriting.hashCode();
            result = prime * result + this.destinationDialStringRewriting.hashCode();
            result = prime * result + this.transferrerDialStringRewriting.hashCode();
            result = prime * result + this.elinDialStringRewriting.hashCode();
            result = prime * result + this.failoverStatusMatch.hashCode();
            hash = result;
        }
        return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        
        // instanceof also rejects null, and it rejects Builder objects, so an instance never
        // equals a builder even when their contents match.
        if (!(obj instanceof AnfeIpcxRouteEstablishAccept))
            return false;
        
        AnfeIpcxRouteEstablishAccept other = (AnfeIpcxRouteEstablishAccept) obj;
        
        // Quick rejection used only when both hashes are already cached (non-zero). Equal objects
        // must have equal hashes, so differing cached hashes prove inequality without comparing
        // members.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
            return false;
        
        // Members are compared in the same order they are hashed; the first mismatch ends the
        // check.
        if (!this.destinationNodeId.equals(other.destinationNodeId))
            return false;
        
        if (!this.routingForwardProfileId.equals(other.routingForwardProfileId))
            return false;
        
        if (!this.sourceDialStringRewriting.equals(other.sourceDialStringRewriting)) {
            return false;
        }
        
        if (!this.assertedDialStringRewriting.equals(other.assertedDialStringRewriting)) {
            return false;
        }
        
        if (!this.destinationDialStringRewriting.equals(other.destinationDialStringRewriting)) {
            return false;
        }
        
        if (!this.transferrerDialStringRewriting.equals(other.transferrerDialStringRewriting)) {
            return false;
        }
        
        if (!this.elinDialStringRewriting.equals(other.elinDialStringRewriting)) {
            return false;
        }
        
        if (!this.failoverStatusMatch.equals(other.failoverStatusMatch)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Renders the stored form, so each call builds a full PbStore first and only present members
     * show up in the text.
     */
    @Override
    public String toString()
    {
        return store().toString();
    }

    //======================================================================
    //= Builder
    
    public static final class Builder
    {           
        /**
         * All eight members start as PbOptional.empty(), so build() right away gives a value equal
         * to getDefaultInstance().
         */
        public static Builder newInstance()
        {
            return new Builder();
        }
        
        /**
         * Shares the source's member references and does not copy deeper; the private constructor
         * rejects a null source.
         */
        public static Builder copyOf(AnfeIpcxRouteEstablishAccept source)
        {
            return new Builder(source);
        }
        
        /**
         * Mirrors store(): each address is looked up once, and only present entries reach a
         * setter. The nested settings are rebuilt through AnfeIpcxTelrtRewrite.restore or
         * AnfeIpcxTelrtRouteStatusMatch.restore. The builder is returned unbuilt so callers can
         * adjust it before build().
         */
        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            
            Builder builder = newInstance();
            
            // The raw value from the store goes straight to fromString, and only a present parse
            // result is applied, so an unreadable or missing value leaves the member empty instead
            // of setting it.
            PbOptional<CsObjectRecordName> destinationNodeId = CsObjectRecordName.fromString(store.getValue(Values.DESTINATION_NODE_ID.getAddress()));
	
            if (destinationNodeId.isPresent())
            {
                builder.setDestinationNodeId(destinationNodeId.get());
            }

            PbOptional<CsObjectRecordName> routingForwardProfileId = CsObjectRecordName.fromString(store.getValue(Values.ROUTING_FORWARD_PROFILE_ID.getAddress()));
            
            if (routingForwardProfileId.isPresent())
            {
                builder.setRoutingForwardProfileId(routingForwardProfileId.get());
            }
             
            // getStore reports a missing child store as an empty optional, and the nested restore
            // runs only when one exists.
            PbOptional<PbStore> sourceDialStringRewritingStore = store.getStore(Stores.SOURCE_DIAL_STRING_REWRITING.getAddress());
            
            if (sourceDialStringRewritingStore.isPresent())
            {
            	builder.setSourceDialStringRewriting(AnfeIpcxTelrtRewrite.restore(sourceDialStringRewritingStore.get()));
            }
            
            PbOptional<PbStore> assertedDialStringRewritingStore = store.getStore(Stores.ASSERTED_DIAL_STRING_REWRITING.getAddress());
            
            if (assertedDialStringRewritingStore.isPresent())
            {
            	builder.setAssertedDialStringRewriting(AnfeIpcxTelrtRewrite.restore(assertedDialStringRewritingStore.get()));
            }
            
            PbOptional<PbStore> destinationDialStringRewritingStore = store.getStore(Stores.DESTINATION_DIAL_STRING_REWRITING.getAddress());
            
            if (destinationDialStringRewritingStore.isPresent())
            {
            	builder.setDestinationDialStringRewriting(AnfeIpcxTelrtRewrite.restore(destinationDialStringRewritingStore.get()));
            }
            
            PbOptional<PbStore> transferrerDialStringRewritingStore = store.getStore(Stores.TRANSFERRER_DIAL_STRING_REWRITING.getAddress());
            
            if (transferrerDialStringRewritingStore.isPresent())
            {
            	builder.setTransferrerDialStringRewriting(AnfeIpcxTelrtRewrite.restore(transferrerDialStringRewritingStore.get()));
            }
            
            PbOptional<PbStore> elinDialStringRewritingStore = store.getStore(Stores.ELIN_DIAL_STRING_REWRITING.getAddress());
            
            if (elinDialStringRewritingStore.isPresent())
            {
            	builder.setElinDialStringRewriting(AnfeIpcxTelrtRewrite.restore(elinDialStringRewritingStore.get()));
            }
            
            // The one child store of a different type; it is read with the status-match type's
            // restore, not the rewrite type's.
            PbOptional<PbStore> failoverStatusMatchStore = store.getStore(Stores.FAILOVER_STATUS_MATCH.getAddress());
            
            if (failoverStatusMatchStore.isPresent())
            {
            	builder.setFailoverStatusMatch(AnfeIpcxTelrtRouteStatusMatch.restore(failoverStatusMatchStore.get()));
            }
            
            return builder;
        }
        
        /**
         * Empty defaults make every member optional: a builder on which nothing is set still
         * builds a valid instance.
         */
        private PbOptional<CsObjectRecordName> destinationNodeId = PbOptional.empty();
        private PbOptional<CsObjectRecordName> routingForwardProfileId = PbOptional.empty();
        private PbOptional<AnfeIpcxTelrtRewrite> sourceDialStringRewriting = PbOptional.empty();
        private PbOptional<AnfeIpcxTelrtRewrite> assertedDialStringRewriting = PbOptional.empty();
        private PbOptional<AnfeIpcxTelrtRewrite> destinationDialStringRewriting = PbOptional.empty();
        private PbOptional<AnfeIpcxTelrtRewrite> transferrerDialStringRewriting = PbOptional.empty();
        private PbOptional<AnfeIpcxTelrtRewrite> elinDialStringRewriting = PbOptional.empty();
        private PbOptional<AnfeIpcxTelrtRouteStatusMatch> failoverStatusMatch = PbOptional.empty();
        
        private Builder()
        {
        }
        
        /**
         * Used by copyOf and newBuilder; it takes over the source's references so that nothing
         * changes until a setter replaces one.
         */
        private Builder(AnfeIpcxRouteEstablishAccept source)
        {
            PbArguments.checkNotNull(source, "source");
            
            this.destinationNodeId = source.destinationNodeId;
            this.routingForwardProfileId = source.routingForwardProfileId;
            this.sourceDialStringRewriting = source.sourceDialStringRewriting;
            this.assertedDialStringRewriting = source.assertedDialStringRewriting;
            this.destinationDialStringRewriting = source.destinationDialStringRewriting;
            this.transferrerDialStringRewriting = source.transferrerDialStringRewriting;
            this.elinDialStringRewriting = source.elinDialStringRewriting;	
            this.failoverStatusMatch = source.failoverStatusMatch;
        }
        
        public PbOptional<CsObjectRecordName> getDestinationNodeId()
        {
            return destinationNodeId;
        }
        
        /**
         * Taking an optional lets callers clear the member by passing PbOptional.empty(); only a
         * null optional is rejected.
         */
        public Builder setDestinationNodeId(PbOptional<CsObjectRecordName> destinationNodeId)
        {
            PbArguments.checkNotNull(destinationNodeId, "destinationNodeId");
            
            this.destinationNodeId = destinationNodeId;
            
            return this;
        }
        
        /**
         * Convenience form that wraps the value with PbOptional.of and then runs the same null
         * check as the optional overload.
         */
        public Builder setDestinationNodeId(CsObjectRecordName destinationNodeId)
        {
            return setDestinationNodeId(PbOptional.of(destinationNodeId));
        }
        
        public PbOptional<CsObjectRecordName> getRoutingForwardProfileId()
        {
            return routingForwardProfileId;
        }
        
        public Builder setRoutingForwardProfileId(PbOptional<CsObjectRecordName> routingForwardProfileId)
        {
            PbArguments.checkNotNull(routingForwardProfileId, "routingForwardProfileId");
            
            this.routingForwardProfileId = routingForwardProfileId;
            
            return this;
        }
        
        public Builder setRoutingForwardProfileId(CsObjectRecordName routingForwardProfileId)
        {
            return setRoutingForwardProfileId(PbOptional.of(routingForwardProfileId));
        }
        
        public PbOptional<AnfeIpcxTelrtRewrite> getSourceDialStringRewriting()
        {
            return sourceDialStringRewriting;
        }
        
        /**
         * Same pattern as the record-name setters: the optional form can clear the member, and the
         * plain form wraps a value.
         */
        public Builder setSourceDialStringRewriting(PbOptional<AnfeIpcxTelrtRewrite> sourceDialStringRewriting)
        {
            PbArguments.checkNotNull(sourceDialStringRewriting, "sourceDialStringRewriting");
            
            this.sourceDialStringRewriting = sourceDialStringRewriting;
            
            return this;
        }
        
        public Builder setSourceDialStringRewriting(AnfeIpcxTelrtRewrite sourceDialStringRewriting)
        {
            return setSourceDialStringRewriting(PbOptional.of(sourceDialStringRewriting));
        }

        public PbOptional<AnfeIpcxTelrtRewrite> getAssertedDialStringRewriting()
        {
            return assertedDialStringRewriting;
        }
        
        public Builder setAssertedDialStringRewriting(PbOptional<AnfeIpcxTelrtRewrite> assertedDialStringRewriting)
        {
            PbArguments.checkNotNull(assertedDialStringRewriting, "assertedDialStringRewriting");
            
            this.assertedDialStringRewriting = assertedDialStringRewriting;
            
            return this;
        }
        
        public Builder setAssertedDialStringRewriting(AnfeIpcxTelrtRewrite assertedDialStringRewriting)
        {
            return setAssertedDialStringRewriting(PbOptional.of(assertedDialStringRewriting));
        }
        
        public PbOptional<AnfeIpcxTelrtRewrite> getDestinationDialStringRewriting()
        {
            return destinationDialStringRewriting;
        }
        
        public Builder setDestinationDialStringRewriting(PbOptional<AnfeIpcxTelrtRewrite> destinationDialStringRewriting)
        {
            PbArguments.checkNotNull(destinationDialStringRewriting, "destinationDialStringRewriting");
            
            this.destinationDialStringRewriting = destinationDialStringRewriting;
            
            return this;
        }
        
        public Builder setDestinationDialStringRewriting(AnfeIpcxTelrtRewrite destinationDialStringRewriting)
        {
            return setDestinationDialStringRewriting(PbOptional.of(destinationDialStringRewriting));
        }
        
        public PbOptional<AnfeIpcxTelrtRewrite> getTransferrerDialStringRewriting()
        {
            return transferrerDialStringRewriting;
        }
        
        public Builder setTransferrerDialStringRewriting(PbOptional<AnfeIpcxTelrtRewrite> transferrerDialStringRewriting)
        {
            PbArguments.checkNotNull(transferrerDialStringRewriting, "transferrerDialStringRewriting");
            
            this.transferrerDialStringRewriting = transferrerDialStringRewriting;
            
            return this;
        }
        
        public Builder setTransferrerDialStringRewriting(AnfeIpcxTelrtRewrite transferrerDialStringRewriting)
        {
            return setTransferrerDialStringRewriting(PbOptional.of(transferrerDialStringRewriting));
        }
        
        public PbOptional<AnfeIpcxTelrtRewrite> getElinDialStringRewriting()
        {
            return elinDialStringRewriting;
        }
        
        public Builder setElinDialStringRewriting(PbOptional<AnfeIpcxTelrtRewrite> elinDialStringRewriting)
        {
            PbArguments.checkNotNull(elinDialStringRewriting, "elinDialStringRewriting");
            
            this.elinDialStringRewriting = elinDialStringRewriting;
            
            return this;
        }
        
        public Builder setElinDialStringRewriting(AnfeIpcxTelrtRewrite elinDialStringRewriting)
        {
            return setElinDialStringRewriting(PbOptional.of(elinDialStringRewriting));
        }
        
        public PbOptional<AnfeIpcxTelrtRouteStatusMatch> getFailoverStatusMatch()
        {
            return failoverStatusMatch;
        }
        
        /**
         * Last of the setters; like the others it returns this so calls can be chained before
         * build().
         */
        public Builder setFailoverStatusMatch(PbOptional<AnfeIpcxTelrtRouteStatusMatch> failoverStatusMatch)
        {
            PbArguments.checkNotNull(failoverStatusMatch, "failoverStatusMatch");

            this.failoverStatusMatch = failoverStatusMatch;
            
            return this;
        }
        
        public Builder setFailoverStatusMatch(AnfeIpcxTelrtRouteStatusMatch failoverStatusMatch)
        {
            return setFailoverStatusMatch(PbOptional.of(failoverStatusMatch));
        }

        /**
         * Creates a new instance on every call and leaves the builder usable, so the same builder
         * can build several values in turn.
         */
        public AnfeIpcxRouteEstablishAccept build()
        {
            return new AnfeIpcxRouteEstablishAccept(this);
        }

        /**
         * Builds a throwaway instance only to serialize it, so the builder's stored form always
         * matches what build() would produce.
         */
        public PbStore store()
        {
            return build().store();
        }

        @Override
        public int hashCode()
        {
            // Nothing is cached here, since the builder can change. Each call builds an instance
            // and hashes that, so builders with equal contents hash alike.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            
            // Only builders compare equal to builders; a built instance is not accepted here.
            if (!(obj instanceof Builder))
            {
                return false;
            }
            
            Builder other = (Builder) obj;
            
            // Two builders are equal when the instances they would build right now are equal,
            // which compares all eight members.
            return build().equals(other.build()); 
        }

        @Override
        public String toString()
        {
            // Shows the stored form of what build() would produce right now, the same text the
            // built instance's toString gives.
            return build().toString();
        }
    }
}
