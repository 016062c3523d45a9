/*
 * Represents the outcome in which no updates are available because the versions request failed,
 * and carries the failure's message text alongside the inherited base fields. Instances are made
 * only through the Builder, by starting empty, copying an instance or restoring from a PbStore,
 * then calling build. store writes the base fields with the VERSIONS_REQUEST_FAILED tag plus the
 * message under the exceptionMessage key, and Builder.restore reads that key back. hashCode and
 * equals both combine the base part with the message.
 */
package de.galberex.anfe.product_update;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * A Reason that leads to the fact that no updates are available to install.
 */
public final class NoUpdatesAvailableVersionsRequestFailed extends UpdatesInformation {
	
	/**
	 * Built from a fresh builder, so it holds an empty message and the base builder defaults.
	 */
	private static final NoUpdatesAvailableVersionsRequestFailed DEFAULT_INSTANCE = new NoUpdatesAvailableVersionsRequestFailed(Builder.newInstance());
	
	public static NoUpdatesAvailableVersionsRequestFailed getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * A null store is rejected by Builder.restore before any field is read.
	 */
	public static NoUpdatesAvailableVersionsRequestFailed restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Never null: the builder starts with an empty string and its setter rejects null.
	 */
	private final String exceptionMessage;
	
	private NoUpdatesAvailableVersionsRequestFailed(Builder builder) {
		super(builder);
		exceptionMessage = builder.exceptionMessage;
	}
	
	public String getExceptionMessage() {
		return exceptionMessage;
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
	
	/**
	 * The only as-method of this class that returns a value.
	 */
	@Override
	public PbOptional<NoUpdatesAvailableVersionsRequestFailed> asNoUpdatesAvailableVersionsRequestFailed() {
		return PbOptional.of(this);
	}
	
	@Override
	public PbOptional<NoUpdatesAvailableRequestedVersionsInvalid> asNoUpdatesAvailableRequestedVersionsInvalid() {
		return PbOptional.empty();
	}
	
	@Override
	public PbOptional<NoUpdatesAvailableCheckingUpdatesFailed> asNoUpdatesAvailableCheckingUpdatesFailed() {
		return PbOptional.empty();
	}
	
	/**
	 * The message is always written, even when empty, so restore always finds it.
	 */
	@Override
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The tag given here is what lets code reading the store pick this subclass.
		super.storeBase(storeBuilder, UpdatesInformationType.VERSIONS_REQUEST_FAILED);
		storeBuilder.setValue(Values.EXCEPTION_MESSAGE.getAddress(), exceptionMessage);
		return storeBuilder.build();
	}
	
	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	/**
	 * Zero means the cached hash is not yet computed; exceptionMessage is non-null, so hashCode is
	 * safe to call.
	 */
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Base fields are folded in before the message: starting from 1 with prime 31 this
			// gives 31 + base, and then 31 * (31 + base) + message hash.
			result = prime * result + super.hashCodeBase(prime, result);
			result = prime * result + exceptionMessage.hashCode();
			hash = result; 
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
    		return true;
    	}
    	// instanceof is false for null, so equals(null) returns false without a cast.
    	if ((obj instanceof NoUpdatesAvailableVersionsRequestFailed) == false) {
    		return false; 
    	}
    	final NoUpdatesAvailableVersionsRequestFailed other = (NoUpdatesAvailableVersionsRequestFailed) obj;
    	// equalsBase compares the inherited fields; the message is only compared once they match.
    	if (super.equalsBase(other) == false) {
    		return false; 
    	}
    	// String equality is case-sensitive, so messages differing only in letter case are
    	// unequal.
    	if (exceptionMessage.equals(other.exceptionMessage) == false) {
    		return false; 
    	}
    	return true;
	}
	
	public static final class Builder extends UpdatesInformation.Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(NoUpdatesAvailableVersionsRequestFailed source) {
			return new Builder(source);
		}
		
		/**
		 * A missing exceptionMessage entry leaves the empty-string default.
		 */
		public static Builder restore(PbStore store) {
	        PbArguments.checkNotNull(store, "store");
	        Builder builder = newInstance();
	        UpdatesInformation.Builder.restoreBase(builder, store);
	        PbOptional<String> exceptionMessage = store.getValue(Values.EXCEPTION_MESSAGE.getAddress());
	        if (exceptionMessage.isPresent()) {
	        	builder.setExceptionMessage(exceptionMessage.get());
	        }
	        return builder;
		}
		
		private String exceptionMessage = "";
		
		private Builder() {
			super();
		}
		
		private Builder(NoUpdatesAvailableVersionsRequestFailed source) {
			super(source);
			// Strings are immutable, so sharing the source's reference is enough to copy it.
			exceptionMessage = source.exceptionMessage;
		}
		
		public String getExceptionMessage() {
			return exceptionMessage;
		}
		
		public Builder setExceptionMessage(String exceptionMessage) {
			// An empty string is accepted; only null throws.
			PbArguments.checkNotNull(exceptionMessage, "exceptionMessage");
			this.exceptionMessage = exceptionMessage;
			return this;
		}
		
		@Override
		public NoUpdatesAvailableVersionsRequestFailed build() {
			// Each call makes a new instance from the builder's current values, so later setter
			// calls do not change instances already built.
			return new NoUpdatesAvailableVersionsRequestFailed(this);
		}
	}
	
	/**
	 * The address string is the stored key; changing it breaks reading previously stored data.
	 */
	private static enum Values implements PbStoreField {
		EXCEPTION_MESSAGE("exceptionMessage");
		
		private final PbStoreAddress address;
		
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			// The address is created once per constant when the enum is initialized and is reused
			// by both store and restore.
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
