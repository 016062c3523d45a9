/*
 * Models one entry of the system identifier list: a required system identifier, an optional system
 * name and a local flag, all held immutably. A mutable Builder handles edits and restoring. store
 * writes the fields to the named addresses in the Values enum and Builder.restore reads them back,
 * so the two must agree on those addresses. The instance caches its hash code lazily. The Builder
 * compares and hashes by building a fresh instance each time.
 */
package de.galberex.xzwo.anm_monitor.eventlog;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnmMonitorEventlogSystemIdentifierListEntry{
	/**
	 * Maps each field to a fixed store address name; renaming one means restore no longer finds
	 * values that were stored under the old name.
	 */
	private static enum Values implements PbStoreField{
		SYSTEM_IDENTIFIER("systemIdentifier"),
		SYSTEM_NAME("systemName"),
		LOCAL("local");
		
		private final PbStoreAddress address;
		
		private Values(final String address){
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress(){
			return this.address;
		}
	}
	
	public static AnmMonitorEventlogSystemIdentifierListEntry newInstance(
			final PbIdentifier systemIdentifier){
		return Builder.newInstance(systemIdentifier).build();
	}
	
	public static AnmMonitorEventlogSystemIdentifierListEntry restore(
			final PbStore store) throws PbRestorationException{
		return Builder.restore(store).build();
	}
	
	private final PbIdentifier systemIdentifier;
	private final PbOptional<String> systemName;
	private final boolean local;
	
	/**
	 * Cached hash code, where 0 means not yet computed, so a hash that really is 0 is recomputed
	 * on every call. Caching holds because all three fields are final.
	 */
	private int hash;
	
	private AnmMonitorEventlogSystemIdentifierListEntry(final Builder builder){
		PbArguments.checkNotNull(builder, "builder");
		
		this.systemIdentifier = builder.systemIdentifier;
		this.systemName = builder.systemName;
		this.local = builder.local;
	}
	
	public Builder newBuilder(){
		return Builder.copyOf(this);
	}
	
	public PbIdentifier getSystemIdentifier(){
		return this.systemIdentifier;
	}
	
	public PbOptional<String> getSystemName(){
		return this.systemName;
	}
	
	public boolean isLocal(){
		return this.local;
	}
	
	/**
	 * The name is written only when present, while the local flag is always written, so a
	 * non-local entry stores an explicit false.
	 */
	public PbStore store(){
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), this.systemIdentifier);
		
		if(this.systemName.isPresent()){
			storeBuilder.setValue(Values.SYSTEM_NAME.getAddress(), this.systemName.get());
		}
		
		storeBuilder.setValueBool(Values.LOCAL.getAddress(), this.local);
		
		return storeBuilder.build();
	}
	
	@Override
	public int hashCode(){
		int result = hash;
		if(result == 0){
			final int prime = 31;
			result = 1;
			result = prime * result + systemIdentifier.hashCode();
			result = prime * result + systemName.hashCode();
			result = prime * result + Booleans.hashCode(local);
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj){
		if(this == obj){
			return true;
		}
		if(!(obj instanceof AnmMonitorEventlogSystemIdentifierListEntry)){
			return false;
		}
		
		final AnmMonitorEventlogSystemIdentifierListEntry other = (AnmMonitorEventlogSystemIdentifierListEntry)obj;
		
		// Cached hashes are compared only when both are already computed. Equal entries always
		// have equal hashes, so a mismatch proves the entries differ without comparing any fields.
		if(hash != 0 && other.hash != 0){
			if(hash != other.hash){
				return false;
			}
		}
		
		if(!systemIdentifier.equals(other.systemIdentifier)){
			return false;
		}
		
		if(!systemName.equals(other.systemName)){
			return false;
		}
		
		if(local != other.local){
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString(){
		return store().toString();
	}
	
	public static final class Builder{
		public static Builder newInstance(final PbIdentifier systemIdentifier){
			return new Builder(systemIdentifier);
		}
		
		public static Builder copyOf(final AnmMonitorEventlogSystemIdentifierListEntry source){
			return new Builder(source);
		}
		
		/**
		 * If PbIdentifier.fromString gives no identifier for the stored value, restoring fails
		 * with PbRestorationException. A missing name leaves the empty default, and a missing
		 * local flag leaves false.
		 */
		public static Builder restore(
				final PbStore store) throws PbRestorationException{
			PbArguments.checkNotNull(store, "store");
			
			final PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
			if(!systemIdentifier.isPresent()){
				throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
			}
			
			final Builder builder = Builder.newInstance(systemIdentifier.get());
			
			final PbOptional<String> systemName = store.getValue(Values.SYSTEM_NAME.getAddress());
			if(systemName.isPresent()){
				builder.setSystemName(systemName);
			}
				
			final PbOptional<Boolean> local = store.getValueBool(Values.LOCAL.getAddress());
			if(local.isPresent()){
				builder.setLocal(local.get());
			}
			
			return builder;
		}
		
		private PbIdentifier systemIdentifier;
		/**
		 * Starts empty, so an entry without a name needs no setter call.
		 */
		private PbOptional<String> systemName = PbOptional.empty();
		private boolean local;
		
		private Builder(final PbIdentifier systemIdentifier){
			setSystemIdentifier(systemIdentifier);
		}
		
		/**
		 * Copies fields directly, without the setter checks, because an existing entry already
		 * holds a non-null identifier and name.
		 */
		private Builder(final AnmMonitorEventlogSystemIdentifierListEntry source){
			PbArguments.checkNotNull(source, "source");
			
			this.systemIdentifier = source.systemIdentifier;
			this.systemName = source.systemName;
			this.local = source.local;
		}
		
		public PbIdentifier getSystemIdentifier(){
			return this.systemIdentifier;
		}
		
		public Builder setSystemIdentifier(final PbIdentifier systemIdentifier){
			PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
			
			this.systemIdentifier = systemIdentifier;
			
			return this;
		}
		
		public PbOptional<String> getSystemName(){
			return this.systemName;
		}
		
		public Builder setSystemName(final PbOptional<String> systemName){
			PbArguments.checkNotNull(systemName, "systemName");
			
			this.systemName = systemName;
			
			return this;
		}
		
		public Builder setSystemName(final String systemName){
			return setSystemName(PbOptional.of(systemName));
		}
		
		public boolean isLocal(){
			return this.local;
		}
		
		public Builder setLocal(final boolean local){
			this.local = local;
			
			return this;
		}
		
		public AnmMonitorEventlogSystemIdentifierListEntry build(){
			return new AnmMonitorEventlogSystemIdentifierListEntry(this);
		}
		
		public PbStore store(){
			return build().store();
		}
		
		/**
		 * Builds a new entry on each call, so the value follows the builder's current fields and
		 * changes after any setter call. A builder used as a hash key must not be changed.
		 */
		@Override
		public int hashCode(){
			return build().hashCode();
		}
		
		/**
		 * Two builders are equal when the entries they would build are equal field by field.
		 */
		@Override
		public boolean equals(final Object obj){
			if(this == obj){
				return true;
			}
			if(!(obj instanceof Builder)){
				return false;
			}
			final Builder other = (Builder)obj;
			return build().equals(other.build());
		}
		
		@Override
		public String toString(){
			return build().toString();
		}
	}
}
