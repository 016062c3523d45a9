/*
 * Represents the no-updates outcome in which the update service is disabled, and carries no data
 * beyond the UpdatesInformation base fields. Among the as… accessors, only
 * asNoUpdatesAvailableServiceDisabled returns this instance. Its store holds just the base fields
 * tagged SERVICE_DISABLED, and restore reads them back through the Builder. Instances come only
 * from Builder.build.
 */
package de.galberex.anfe.product_update;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * A Reason that leads to the fact that no updates are available to install.
 */
public final class NoUpdatesAvailableServiceDisabled extends UpdatesInformation {
	
	/**
	 * Built from a fresh builder, so it holds only the base builder defaults.
	 */
	private static final NoUpdatesAvailableServiceDisabled DEFAULT_INSTANCE = new NoUpdatesAvailableServiceDisabled(Builder.newInstance());
	
	public static NoUpdatesAvailableServiceDisabled getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static NoUpdatesAvailableServiceDisabled restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	private NoUpdatesAvailableServiceDisabled(Builder builder) {
		super(builder);
	}
	
	@Override
	public PbOptional<AvailableProductUpdates> asAvailableUpdates() {
		return PbOptional.empty();
	}
	
	@Override
	public PbOptional<NoUpdatesAvailableServiceDisabled> asNoUpdatesAvailableServiceDisabled() {
		// The only as… accessor that returns a value for this type.
		return PbOptional.of(this);
	}
	
	@Override
	public PbOptional<NoUpdatesAvailableNoAnynodeadConnection> asNoUpdatesAvailableNoAnynodeadConnection() {
		return PbOptional.empty();
	}
	
	@Override
	public PbOptional<NoUpdatesAvailableVersionsRequestFailed> asNoUpdatesAvailableVersionsRequestFailed() {
		return PbOptional.empty();
	}
	
	@Override
	public PbOptional<NoUpdatesAvailableRequestedVersionsInvalid> asNoUpdatesAvailableRequestedVersionsInvalid() {
		return PbOptional.empty();
	}
	
	@Override
	public PbOptional<NoUpdatesAvailableCheckingUpdatesFailed> asNoUpdatesAvailableCheckingUpdatesFailed() {
		return PbOptional.empty();
	}
	
	@Override
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// With no other fields added, the type tag written with the base fields is all that marks
		// this variant in stored form.
		super.storeBase(storeBuilder, UpdatesInformationType.SERVICE_DISABLED);
		return storeBuilder.build();
	}
	
	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// Mixes in only the base hash and caches it in the inherited hash field; a result of 0 is
		// recomputed on each call.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + super.hashCodeBase(prime, result);
			hash = result; 
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
    		return true;
    	}
    	// Because the class is final, instanceof admits only this exact type; null also yields
    	// false.
    	if ((obj instanceof NoUpdatesAvailableServiceDisabled) == false) {
    		return false; 
    	}
    	final NoUpdatesAvailableServiceDisabled other = (NoUpdatesAvailableServiceDisabled) obj;
    	if (super.equalsBase(other) == false) {
    		return false; 
    	}
    	return true;
	}
	
	public static final class Builder extends UpdatesInformation.Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(NoUpdatesAvailableServiceDisabled source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
	        PbArguments.checkNotNull(store, "store");
	        Builder builder = newInstance();
	        // Only the base fields are read, and anything else in the store is ignored.
	        UpdatesInformation.Builder.restoreBase(builder, store);
	        return builder;
		}
		
		private Builder() {
			super();
		}
		
		private Builder(NoUpdatesAvailableServiceDisabled source) {
			super(source);
		}
		
		@Override
		public NoUpdatesAvailableServiceDisabled build() {
			return new NoUpdatesAvailableServiceDisabled(this);
		}
	}
}
