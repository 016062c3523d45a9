/*
 * An immutable set of seven on/off switches plus a filter entry list, which round-trips through a
 * PbStore keyed by the addresses in the private Values and Stores enums. Instances come only from
 * Builder.build, which copies the builder's fields, so a builder can be changed and built again
 * without affecting earlier results. Builder.restore starts from the builder defaults and
 * overrides only the keys present in the store, and store() writes every key back. The hash is
 * cached lazily, and equals uses both cached hashes to reject unequal instances early before
 * comparing the fields.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipNodeWhitelistPageOptions {

    /**
     * Built from a fresh builder, so it carries exactly the builder defaults: activated and
     * allowOnlyNegotiatedPeersForRtp true, an empty entry list, and every other switch false.
     */
    private static final SipNodeWhitelistPageOptions DEFAULT_INSTANCE = new SipNodeWhitelistPageOptions(Builder.newInstance());

    
    private final boolean activated;
    
    private final boolean allowOnlyNegotiatedPeersForRtp;
    
    /**
     * Never null, because the builder starts with the empty list and setEntries rejects null;
     * store(), hashCode() and equals() dereference it without checks.
     */
    private final InFilterEntryList entries;
    
    private final boolean proxyActivated;
    
    private final boolean remoteSipDomainActivated;
    
    private final boolean sipRegistrarActivated;
    
    private final boolean remoteStationActivated;
    
    private final boolean ownSubnetActivated;
    

    
    public static SipNodeWhitelistPageOptions getDefaultInstance(){
				return DEFAULT_INSTANCE;
    }

    
    /**
     * Missing keys fall back to the builder defaults, so restoring an empty store yields an
     * instance equal to getDefaultInstance().
     */
    public static SipNodeWhitelistPageOptions restore(final PbStore store){
				return Builder.restore(store).build();
    }

    
    /**
     * Only Builder.build calls this; the booleans are copied, while the entries reference is
     * shared with the builder at the moment of the call.
     */
    private SipNodeWhitelistPageOptions(final Builder builder){
				PbArguments.checkNotNull(builder, "builder");
				activated = builder.activated;
				allowOnlyNegotiatedPeersForRtp = builder.allowOnlyNegotiatedPeersForRtp;
				entries = builder.entries;
				proxyActivated = builder.proxyActivated;
				remoteSipDomainActivated = builder.remoteSipDomainActivated;
				sipRegistrarActivated = builder.sipRegistrarActivated;
				remoteStationActivated = builder.remoteStationActivated;
				ownSubnetActivated = builder.ownSubnetActivated;
    }
    

    
    public boolean isActivated(){
				return activated;
    }
    
    
    public boolean isAllowOnlyNegotiatedPeersForRtp(){
				return allowOnlyNegotiatedPeersForRtp;
    }
    
    
    public InFilterEntryList getEntries(){
				return entries;
    }
    
    
    public boolean isProxyActivated(){
				return proxyActivated;
    }
    
    
    public boolean isRemoteSipDomainActivated(){
				return remoteSipDomainActivated;
    }
    
    
    public boolean isSipRegistrarActivated(){
				return sipRegistrarActivated;
    }
    
    
    public boolean isRemoteStationActivated(){
				return remoteStationActivated;
    }
    
    
    public boolean isOwnSubnetActivated(){
				return ownSubnetActivated;
    }
    

    /**
     * Every field is written, including false values and defaults, so restore(store()) gives back
     * an instance equal to this one; the entry list goes in as a nested store rather than a single
     * value.
     */
    public PbStore store(){
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        storeBuilder.setValueBool(Values.ACTIVATED.getAddress(), activated);
        
        storeBuilder.setValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP.getAddress(), allowOnlyNegotiatedPeersForRtp);
        
        // Nested under the Stores.ENTRIES address, which is why restore reads it with getStore and
        // rebuilds it through InFilterEntryList.restore.
        storeBuilder.setStore(Stores.ENTRIES.getAddress(), entries.store());
        
        storeBuilder.setValueBool(Values.PROXY_ACTIVATED.getAddress(), proxyActivated);
        
        storeBuilder.setValueBool(Values.REMOTE_SIP_DOMAIN_ACTIVATED.getAddress(), remoteSipDomainActivated);
        
        storeBuilder.setValueBool(Values.SIP_REGISTRAR_ACTIVATED.getAddress(), sipRegistrarActivated);
        
        storeBuilder.setValueBool(Values.REMOTE_STATION_ACTIVATED.getAddress(), remoteStationActivated);
        
        storeBuilder.setValueBool(Values.OWN_SUBNET_ACTIVATED.getAddress(), ownSubnetActivated);
        
				return storeBuilder.build();
				
    }
    
    /**
     * The returned builder starts with this instance's values; changing it never alters this
     * instance, and build() produces a new one.
     */
    public Builder newBuilder(){
				return Builder.copyOf(this);
    }
    
    
    // lazily computed hash code, 0 while not yet computed
    private int hash;
    
    @Override
    public int hashCode(){
				int result = hash;
				// A hash that really comes out as 0 is recomputed on every call, with the same
				// result. Threads racing here also compute the same value, so whichever write wins
				// is correct.
				if (result == 0){
						final int prime = 31;
						result = 1;
						
						// Each step multiplies by 31 and adds one field's hash, in declaration
						// order, so swapping two differing switches changes the result. With two
						// fields of hash a and b, the result is 31 * (31 * 1 + a) + b.
						result = prime * result + Booleans.hashCode(activated);
						
						result = prime * result + Booleans.hashCode(allowOnlyNegotiatedPeersForRtp);
						
						result = prime * result + entries.hashCode();
						
						result = prime * result + Booleans.hashCode(proxyActivated);
						
						result = prime * result + Booleans.hashCode(remoteSipDomainActivated);
						
						result = prime * result + Booleans.hashCode(sipRegistrarActivated);
						
						result = prime * result + Booleans.hashCode(remoteStationActivated);
						
						result = prime * result + Booleans.hashCode(ownSubnetActivated);
						
						hash = result;
				}
				return result;
    }

    @Override
    public boolean equals(final Object obj){
				if (this == obj) {
						return true;
				}
				if (!(obj instanceof SipNodeWhitelistPageOptions)) {
						return false;
				}
				final SipNodeWhitelistPageOptions other = (SipNodeWhitelistPageOptions) obj;
				// The check applies only when both hashes are already cached. Equal field values
				// always give equal hashes, so different cached hashes prove the objects differ;
				// if either is still 0 the full field comparison decides.
				if (hash != 0 && other.hash != 0 && hash != other.hash) {
						return false;
				}
				
				if (activated != other.activated){
						return false;
				}
				
				if (allowOnlyNegotiatedPeersForRtp != other.allowOnlyNegotiatedPeersForRtp){
						return false;
				}
				
				// Compared by the list's own equals and after the cheaper boolean checks, so it
				// decides only when every earlier switch matches.
				if (!entries.equals(other.entries)){
						return false;
				}
				
				if (proxyActivated != other.proxyActivated){
						return false;
				}
				
				if (remoteSipDomainActivated != other.remoteSipDomainActivated){
						return false;
				}
				
				if (sipRegistrarActivated != other.sipRegistrarActivated){
						return false;
				}
				
				if (remoteStationActivated != other.remoteStationActivated){
						return false;
				}
				
				if (ownSubnetActivated != other.ownSubnetActivated){
						return false;
				}
				
				return true;
    }

    @Override
    public String toString(){
				// Shows the same key/value layout that store() persists, so logged text matches
				// the stored form.
				return store().toString();
    }

    
    public static final class Builder{

				public static Builder newInstance(){
						return new Builder();
				}

				public static Builder copyOf(final SipNodeWhitelistPageOptions source){
						return new Builder(source);
				}

				
				/**
				 * Each block reads one key and calls the setter only when the key is present,
				 * leaving the default otherwise. For example, a store holding only
				 * proxyActivated=true gives activated true, proxyActivated true, and every other
				 * switch at its default.
				 */
				public static Builder restore(final PbStore store){
						PbArguments.checkNotNull(store, "store");
						final Builder builder = newInstance();
						
						{
								final PbOptional<Boolean> activated = store.getValueBool(Values.ACTIVATED.getAddress());
								if (activated.isPresent()){
										builder.setActivated(activated.get());
								}
						}
						
						{
								final PbOptional<Boolean> allowOnlyNegotiatedPeersForRtp = store.getValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP.getAddress());
								if (allowOnlyNegotiatedPeersForRtp.isPresent()){
										builder.setAllowOnlyNegotiatedPeersForRtp(allowOnlyNegotiatedPeersForRtp.get());
								}
						}
						
						{
								final PbOptional<PbStore> entriesStore = store.getStore(Stores.ENTRIES.getAddress());
								if (entriesStore.isPresent()){
										// The nested store is turned back into a list here; the
										// result goes through setEntries, so its null check
										// applies.
										builder.setEntries(InFilterEntryList.restore(entriesStore.get()));
								}
						}
						
						{
								final PbOptional<Boolean> proxyActivated = store.getValueBool(Values.PROXY_ACTIVATED.getAddress());
								if (proxyActivated.isPresent()){
										builder.setProxyActivated(proxyActivated.get());
								}
						}
						
						{
								final PbOptional<Boolean> remoteSipDomainActivated = store.getValueBool(Values.REMOTE_SIP_DOMAIN_ACTIVATED.getAddress());
								if (remoteSipDomainActivated.isPresent()){
										builder.setRemoteSipDomainActivated(remoteSipDomainActivated.get());
								}
						}
						
						{
								final PbOptional<Boolean> sipRegistrarActivated = store.getValueBool(Values.SIP_REGISTRAR_ACTIVATED.getAddress());
								if (sipRegistrarActivated.isPresent()){
										builder.setSipRegistrarActivated(sipRegistrarActivated.get());
								}
						}
						
						{
								final PbOptional<Boolean> remoteStationActivated = store.getValueBool(Values.REMOTE_STATION_ACTIVATED.getAddress());
								if (remoteStationActivated.isPresent()){
										builder.setRemoteStationActivated(remoteStationActivated.get());
								}
						}
						
						{
								final PbOptional<Boolean> ownSubnetActivated = store.getValueBool(Values.OWN_SUBNET_ACTIVATED.getAddress());
								if (ownSubnetActivated.isPresent()){
										builder.setOwnSubnetActivated(ownSubnetActivated.get());
								}
						}
						
						return builder;
				}
    

				
				/**
				 * These two switches default to true; the other booleans rely on Java's false
				 * default, and changing either default also changes DEFAULT_INSTANCE and the
				 * result of restoring stores that lack the key.
				 */
				private boolean activated = true;
				
				private boolean allowOnlyNegotiatedPeersForRtp = true;
				
				private InFilterEntryList entries = InFilterEntryList.getEmptyInstance();
				
				private boolean proxyActivated;
				
				private boolean remoteSipDomainActivated;
				
				private boolean sipRegistrarActivated;
				
				private boolean remoteStationActivated;
				
				private boolean ownSubnetActivated;
				

				
				private Builder(){
				}

				/**
				 * Copies the source field by field, sharing its entries reference, so the builder
				 * starts equal to the source.
				 */
				private Builder(final SipNodeWhitelistPageOptions source){
						PbArguments.checkNotNull(source, "source");
						
						
						activated = source.activated;
						
						allowOnlyNegotiatedPeersForRtp = source.allowOnlyNegotiatedPeersForRtp;
						
						entries = source.entries;
						
						proxyActivated = source.proxyActivated;
						
						remoteSipDomainActivated = source.remoteSipDomainActivated;
						
						sipRegistrarActivated = source.sipRegistrarActivated;
						
						remoteStationActivated = source.remoteStationActivated;
						
						ownSubnetActivated = source.ownSubnetActivated;
						
				}
				

				
				public boolean isActivated(){
						return activated;
				}
				public Builder setActivated(final boolean activated){
								
								
						this.activated = activated;
						return this;
				}
				
				public boolean isAllowOnlyNegotiatedPeersForRtp(){
						return allowOnlyNegotiatedPeersForRtp;
				}
				public Builder setAllowOnlyNegotiatedPeersForRtp(final boolean allowOnlyNegotiatedPeersForRtp){
								
								
						this.allowOnlyNegotiatedPeersForRtp = allowOnlyNegotiatedPeersForRtp;
						return this;
				}
				
				public InFilterEntryList getEntries(){
						return entries;
				}
				/**
				 * Rejecting null here is what keeps the built object's entries non-null.
				 */
				public Builder setEntries(final InFilterEntryList entries){
								
						PbArguments.checkNotNull(entries, "entries");
						
						this.entries = entries;
						return this;
				}
				
				public boolean isProxyActivated(){
						return proxyActivated;
				}
				public Builder setProxyActivated(final boolean proxyActivated){
								
								
						this.proxyActivated = proxyActivated;
						return this;
				}
				
				public boolean isRemoteSipDomainActivated(){
						return remoteSipDomainActivated;
				}
				public Builder setRemoteSipDomainActivated(final boolean remoteSipDomainActivated){
								
								
						this.remoteSipDomainActivated = remoteSipDomainActivated;
						return this;
				}
				
				public boolean isSipRegistrarActivated(){
						return sipRegistrarActivated;
				}
				public Builder setSipRegistrarActivated(final boolean sipRegistrarActivated){
								
								
						this.sipRegistrarActivated = sipRegistrarActivated;
						return this;
				}
				
				public boolean isRemoteStationActivated(){
						return remoteStationActivated;
				}
				public Builder setRemoteStationActivated(final boolean remoteStationActivated){
								
								
						this.remoteStationActivated = remoteStationActivated;
						return this;
				}
				
				public boolean isOwnSubnetActivated(){
						return ownSubnetActivated;
				}
				public Builder setOwnSubnetActivated(final boolean ownSubnetActivated){
								
								
						this.ownSubnetActivated = ownSubnetActivated;
						return this;
				}
				

				
				/**
				 * Each call creates a new instance, so repeated builds are equal but distinct
				 * objects.
				 */
				public SipNodeWhitelistPageOptions build(){
						return new SipNodeWhitelistPageOptions(this);
				}
				
				/**
				 * Goes through build() so the stored layout is identical to that of the immutable
				 * object.
				 */
				public PbStore store(){
						return build().store();
				}

				/**
				 * Computed from a fresh snapshot on each call, so the value follows later setter
				 * calls; a builder changed after being put into a hash-based collection can no
				 * longer be found there.
				 */
				@Override
				public int hashCode(){
						return build().hashCode();
				}

				@Override
				public boolean equals(final Object obj){
						if (this == obj) {
								return true;
						}
						if (!(obj instanceof Builder)) {
								return false;
						}
						final Builder other = (Builder) obj;
						// Two builders are equal exactly when the objects they would build are
						// equal, so any difference in a switch or the entry list makes them
						// unequal.
						return build().equals(other.build());
				}

				@Override
				public String toString(){
						return build().toString();
				}
    }
    
    
    /**
     * The strings are the persisted key names that store() writes and restore() looks up; renaming
     * one means stores written under the old key restore that switch to its default.
     */
    private static enum Values implements PbStoreField{
        
        ACTIVATED("activated"),
        
        ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP("allowOnlyNegotiatedPeersForRtp"),
        
        PROXY_ACTIVATED("proxyActivated"),
        
        REMOTE_SIP_DOMAIN_ACTIVATED("remoteSipDomainActivated"),
        
        SIP_REGISTRAR_ACTIVATED("sipRegistrarActivated"),
        
        REMOTE_STATION_ACTIVATED("remoteStationActivated"),
        
        OWN_SUBNET_ACTIVATED("ownSubnetActivated")
        ;

        private final PbStoreAddress address;

        private Values(final String address){
            PbArguments.checkNotNull(address, "address");
            // Each constant creates its address once, during enum initialization, and getAddress
            // returns that same object on every call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress(){
            return address;
        }
    }
    
    /**
     * Holds the address for the nested entry-list store, kept apart from the boolean keys because
     * it is read and written with getStore and setStore.
     */
    private static enum Stores implements PbStoreField{
        
        ENTRIES("entries")
        ;

        private final PbStoreAddress address;

        private Stores(final String address){
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress(){
            return address;
        }
    }
}
