package de.galberex.anfe.product_update;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * A Reason that leads to the fact that no updates are available to install.
 */
public final class NoUpdatesAvailableVersionsRequestFailed extends UpdatesInformation {
	
	private static final NoUpdatesAvailableVersionsRequestFailed DEFAULT_INSTANCE = new NoUpdatesAvailableVersionsRequestFailed(Builder.newInstance());
	
	public static NoUpdatesAvailableVersionsRequestFailed getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static NoUpdatesAvailableVersionsRequestFailed restore(Store store) {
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
	public Optional<AvailableProductUpdates> asAvailableUpdates() {
		return Optional.empty();
	}
	
	@Override
	public Optional<NoUpdatesAvailableServiceDisabled> asNoUpdatesAvailableServiceDisabled() {
		return Optional.empty();
	}
	
	@Override
	public Optional<NoUpdatesAvailableNoAnynodeadConnection> asNoUpdatesAvailableNoAnynodeadConnection() {
		return Optional.empty();
	}
	
	/**
	 * The only as-method of this class that returns a value.
	 */
	@Override
	public Optional<NoUpdatesAvailableVersionsRequestFailed> asNoUpdatesAvailableVersionsRequestFailed() {
		return Optional.of(this);
	}
	
	@Override
	public Optional<NoUpdatesAvailableRequestedVersionsInvalid> asNoUpdatesAvailableRequestedVersionsInvalid() {
		return Optional.empty();
	}
	
	@Override
	public Optional<NoUpdatesAvailableCheckingUpdatesFailed> asNoUpdatesAvailableCheckingUpdatesFailed() {
		return Optional.empty();
	}
	
	/**
	 * The message is always written, even when empty, so restore always finds it.
	 */
	@Override
	public Store store() {
		Store.Builder storeBuilder = Store.Builder.newInstance();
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
    	if ((obj instanceof NoUpdatesAvailableVersionsRequestFailed) == false) {
    		return false; 
    	}
    	final NoUpdatesAvailableVersionsRequestFailed other = (NoUpdatesAvailableVersionsRequestFailed) obj;
    	if (super.equalsBase(other) == false) {
    		return false; 
    	}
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
		public static Builder restore(Store store) {
	        Arguments.checkNotNull(store, "store");
	        Builder builder = newInstance();
	        UpdatesInformation.Builder.restoreBase(builder, store);
	        Optional<String> exceptionMessage = store.getValue(Values.EXCEPTION_MESSAGE.getAddress());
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
			exceptionMessage = source.exceptionMessage;
		}
		
		public String getExceptionMessage() {
			return exceptionMessage;
		}
		
		public Builder setExceptionMessage(String exceptionMessage) {
			Arguments.checkNotNull(exceptionMessage, "exceptionMessage");
			this.exceptionMessage = exceptionMessage;
			return this;
		}
		
		@Override
		public NoUpdatesAvailableVersionsRequestFailed build() {
			return new NoUpdatesAvailableVersionsRequestFailed(this);
		}
	}
	
	/**
	 * The address string is the stored key; changing it breaks reading previously stored data.
	 */
	private static enum Values implements StoreField {
		EXCEPTION_MESSAGE("exceptionMessage");
		
		private final StoreAddress address;
		
		private Values(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}
		
		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}
}
