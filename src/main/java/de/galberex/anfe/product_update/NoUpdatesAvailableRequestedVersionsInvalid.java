/*
 * Represents the no-updates outcome in which the requested versions were judged invalid, and
 * carries the versions response data that came back. It is an immutable UpdatesInformation
 * variant: callers pick it out through the as… accessors, and only the accessor for this class
 * returns a value. It serializes to a PbStore holding the base fields tagged
 * REQUESTED_VERSIONS_INVALID plus a nested store under "versionsResponseData". restore rebuilds it
 * through the Builder. New instances come only from Builder.build, whether the builder is fresh,
 * copied from an instance via newBuilder, or restored.
 */
package de.galberex.anfe.product_update;

import de.galberex.anynodead.ana_admin.misc.AnaAdminVersionsResponseData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * A Reason that leads to the fact that no updates are available to install.
 */
public final class NoUpdatesAvailableRequestedVersionsInvalid extends UpdatesInformation {
	
	/**
	 * Built from an empty builder, so it holds the default versions response data and whatever
	 * defaults the base builder starts with.
	 */
	private static final NoUpdatesAvailableRequestedVersionsInvalid DEFAULT_INSTANCE = new NoUpdatesAvailableRequestedVersionsInvalid(Builder.newInstance());
	
	public static NoUpdatesAvailableRequestedVersionsInvalid getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Delegates to Builder.restore, so a nested entry missing from the store falls back to the
	 * builder default instead of failing.
	 */
	public static NoUpdatesAvailableRequestedVersionsInvalid restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	private final AnaAdminVersionsResponseData versionsResponseData;
	
	private NoUpdatesAvailableRequestedVersionsInvalid(Builder builder) {
		super(builder);
		// Never null: the builder starts from the default instance and its setter rejects null, so
		// hashCode, equals and store can dereference it without checks.
		versionsResponseData = builder.versionsResponseData;
	}
	
	public AnaAdminVersionsResponseData getVersionsResponseData() {
		return versionsResponseData;
	}
	
	@Override
	public PbOptional<AvailableProductUpdates> asAvailableUpdates() {
		return PbOptional.empty();
	}
	
	@Override
	public PbOptional<NoUpdatesAvailableServiceDisabled> asNoUpdatesAvailableServiceDisabled() {
		return PbOptional.empty();
	}
	
	@Override
	public PbOptional<NoUpdatesAvailableNoAnynodeadConnection> asNoUpdatesAvailableNoAnynodeadConnection() {
		return PbOptional.empty();
	}
	
	@Override
	public PbOptional<NoUpdatesAvailableVersionsRequestFailed> asNoUpdatesAvailableVersionsRequestFailed() {
		return PbOptional.empty();
	}
	
	/**
	 * The only as… accessor that is non-empty for this type; the other five return empty.
	 */
	@Override
	public PbOptional<NoUpdatesAvailableRequestedVersionsInvalid> asNoUpdatesAvailableRequestedVersionsInvalid() {
		return PbOptional.of(this);
	}
	
	@Override
	public PbOptional<NoUpdatesAvailableCheckingUpdatesFailed> asNoUpdatesAvailableCheckingUpdatesFailed() {
		return PbOptional.empty();
	}
	
	@Override
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Writes the shared base fields with the type tag that identifies this variant, then adds
		// the response data as its own sub-store.
		super.storeBase(storeBuilder, UpdatesInformationType.REQUESTED_VERSIONS_INVALID);
		storeBuilder.setStore(Stores.VERSIONS_RESPONSE_DATA.getAddress(), versionsResponseData.store());
		return storeBuilder.build();
	}
	
	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// Caches the result in the inherited hash field; because 0 means not yet computed, a hash
		// that really comes out as 0 is recomputed on every call.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + super.hashCodeBase(prime, result);
			result = prime * result + versionsResponseData.hashCode();
			hash = result; 
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
    		return true;
    	}
    	// instanceof is false for null, so a null argument returns false here.
    	if ((obj instanceof NoUpdatesAvailableRequestedVersionsInvalid) == false) {
    		return false; 
    	}
    	final NoUpdatesAvailableRequestedVersionsInvalid other = (NoUpdatesAvailableRequestedVersionsInvalid) obj;
    	if (super.equalsBase(other) == false) {
    		return false; 
    	}
    	if (versionsResponseData.equals(other.versionsResponseData) == false) {
    		return false; 
    	}
    	return true;
	}
	
	public static final class Builder extends UpdatesInformation.Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(NoUpdatesAvailableRequestedVersionsInvalid source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
	        PbArguments.checkNotNull(store, "store");
	        Builder builder = newInstance();
	        UpdatesInformation.Builder.restoreBase(builder, store);
	        // If the nested store is absent the builder keeps the default response data, so a
	        // partial store still restores.
	        PbOptional<PbStore> versionsResponseDataStore = store.getStore(Stores.VERSIONS_RESPONSE_DATA.getAddress());
	        if (versionsResponseDataStore.isPresent()) {
	        	builder.setVersionsResponseData(AnaAdminVersionsResponseData.restore(versionsResponseDataStore.get()));
	        }
	        return builder;
		}
		
		private AnaAdminVersionsResponseData versionsResponseData = AnaAdminVersionsResponseData.getDefaultInstance();
		
		private Builder() {
			super();
		}
		
		private Builder(NoUpdatesAvailableRequestedVersionsInvalid source) {
			super(source);
			// Takes over the source's response data reference directly instead of storing and
			// restoring it.
			versionsResponseData = source.versionsResponseData;
		}
		
		public AnaAdminVersionsResponseData getVersionsResponseData() {
			return versionsResponseData;
		}
		
		public Builder setVersionsResponseData(AnaAdminVersionsResponseData versionsResponseData) {
			PbArguments.checkNotNull(versionsResponseData, "versionsResponseData");
			this.versionsResponseData = versionsResponseData;
			return this;
		}
		
		@Override
		public NoUpdatesAvailableRequestedVersionsInvalid build() {
			return new NoUpdatesAvailableRequestedVersionsInvalid(this);
		}
	}
	
	/**
	 * Store addresses for nested sub-stores; each constant wraps its name in a PbStoreAddress
	 * once, when the enum is initialized.
	 */
	private static enum Stores implements PbStoreField {
		VERSIONS_RESPONSE_DATA("versionsResponseData");
		
		private final PbStoreAddress address;
		
		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
