/*
 * Represents the outcome where no updates are available because checking for updates failed, and
 * carries the exception message as text. Only asNoUpdatesAvailableCheckingUpdatesFailed returns
 * this object; every other as-method returns empty, so callers can branch on the outcome without
 * type checks. store writes the base fields tagged CHECKING_UPDATES_FAILED plus the message.
 * Builder.restore reads the base fields and the message, and the message stays empty when it is
 * absent. Equality and hashing combine the superclass helpers with the message.
 */
package de.galberex.anfe.product_update;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class NoUpdatesAvailableCheckingUpdatesFailed extends UpdatesInformation {

	public static NoUpdatesAvailableCheckingUpdatesFailed getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	
	public static NoUpdatesAvailableCheckingUpdatesFailed restore(PbStore store) {	
		return Builder.restore(store).build();
	}
	
	
	/**
	 * Uses base defaults and an empty exception message.
	 */
	private static final NoUpdatesAvailableCheckingUpdatesFailed DEFAULT_INSTANCE = new NoUpdatesAvailableCheckingUpdatesFailed(Builder.newInstance());
	
	
	private final String exceptionMessage;	
	
	
	private NoUpdatesAvailableCheckingUpdatesFailed(Builder builder) {
		super(builder);
		
		this.exceptionMessage = builder.exceptionMessage;
	}
	
	
	public String getExceptionMessage() {
		return this.exceptionMessage;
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


	@Override
	public PbOptional<NoUpdatesAvailableRequestedVersionsInvalid> asNoUpdatesAvailableRequestedVersionsInvalid() {
		return PbOptional.empty();
	}


	@Override
	public PbOptional<NoUpdatesAvailableCheckingUpdatesFailed> asNoUpdatesAvailableCheckingUpdatesFailed() {
		// This is the only as-method that returns this object instead of empty.
		return PbOptional.of(this);
	}


	@Override
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The base writes the shared fields along with the CHECKING_UPDATES_FAILED type tag, and
		// the message is added next to them.
		super.storeBase(storeBuilder, UpdatesInformationType.CHECKING_UPDATES_FAILED);
		
		storeBuilder.setValue(Values.EXCEPTION_MESSAGE.getAddress(), this.exceptionMessage);
		
		return storeBuilder.build();
	}


	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}


	@Override
	public int hashCode() {
		int prime = 31;
		
		// The inherited hash field caches the result, and 0 means it has not been computed yet.
		int result = this.hash;
		if (result == 0) {
			result = 1;			
			// The base hash comes from prime and the current result, which is 1 at this point.
			// That value is then scaled and added in.
			result = prime * result + super.hashCodeBase(prime, result);
			result = prime * result + this.exceptionMessage.hashCode();
		
			this.hash = result;
		}

		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		else if(!(obj instanceof NoUpdatesAvailableCheckingUpdatesFailed)) {
			return false;
		}
		
		NoUpdatesAvailableCheckingUpdatesFailed other = (NoUpdatesAvailableCheckingUpdatesFailed) obj;
		if(!super.equalsBase(other)) {
			return false;
		}
	
		// The message is never null here, because the builder starts it as an empty string and its
		// setter rejects null.
		if(!this.exceptionMessage.equals(other.exceptionMessage)) {
			return false;
		}
		
		return true;
	}
	

	public static final class Builder extends UpdatesInformation.Builder {
		public static Builder newInstance() {
			return new Builder();
		}
		
		
		public static Builder copyOf(NoUpdatesAvailableCheckingUpdatesFailed source) {
			return new Builder(source);
		}
		
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = newInstance();
			
			UpdatesInformation.Builder.restoreBase(builder, store);

			// When the key is missing, the builder keeps its empty-string default for the message.
			PbOptional<String> exceptionMessage = store.getValue(Values.EXCEPTION_MESSAGE.getAddress());
			if(exceptionMessage.isPresent()) {
				builder.setExceptionMessage(exceptionMessage.get());
			}		
			
			return builder;
		}
		
		
		/**
		 * Empty by default, so built instances always have a non-null message.
		 */
		private String exceptionMessage = "";
		
		
		private Builder() {
			// nothing to do
		}
		
		
		private Builder(NoUpdatesAvailableCheckingUpdatesFailed source) {
			super(source);			
			
			this.exceptionMessage = source.exceptionMessage;			
		}	
		
		
		public String getExceptionMessage() {
			return this.exceptionMessage;
		}
		
		
		public Builder setExceptionMessage(String exceptionMessage) {
			PbArguments.checkNotNull(exceptionMessage, "exceptionMessage");
			
			this.exceptionMessage = exceptionMessage;
			return this;
		}	


		@Override
		public NoUpdatesAvailableCheckingUpdatesFailed build() {
			return new NoUpdatesAvailableCheckingUpdatesFailed(this);
		}
	}
	
	
	private static enum Values implements PbStoreField {
		EXCEPTION_MESSAGE("exceptionMessage");
		
		
		private final PbStoreAddress address;


		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}


		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
