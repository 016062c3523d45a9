package de.galberex.http.ws;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

/**
 * Represents a event of the connection.
 * 
 *
 */
public abstract class HttpWsEvent {

	/**
	 * Default constructor.
	 */
	protected HttpWsEvent() {

		// Nothing to do.
	}

	/**
	 * Return the {@code type} which uniquely identifies the implementing class.
	 * 
	 * @return The {@code type}.
	 */
	public abstract String getType();

	/**
	 * Stores the {@code HttpWsEvent} into the returned {@link PbStore} according to provided {@code options}.
	 * 
	 * @param options The additional storing options.
	 *
	 * @return A new {@code HttpWsEvent}.
	 */
	public abstract PbStore store(PbStoreOptions options);

	/*
	 * Object implementation.
	 */
	@Override
	public abstract int hashCode();
	@Override
	public abstract boolean equals(Object obj);
	@Override
	public abstract String toString();

	/**
	 * Every subclass calls this first so each stored event carries its type under "type".
	 */
	protected void storeImpl(final PbStore.Builder storeBuilder, final PbStoreOptions options) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
		storeBuilder.setValue(Values.TYPE.getAddress(), this.getType());
	}
	protected int hashCodeImpl(final int prime, int result) {
		// The type string is the first hash component; subclasses fold their own fields in after
		// it.
		result = (prime * result) + this.getType().hashCode();
		return result;
	}
	protected boolean equalsImpl(final HttpWsEvent other) {
		PbArguments.checkNotNull(other, "other");
		// Events of different types are never equal even if their other fields match.
		if(!this.getType().equals(other.getType())) {
			return false;
		}
		return true;
	}

	private static enum Values implements PbStoreField {

		/**
		 * See {@link HttpWsEvent}.
		 */
		TYPE("type")

		;

		private final PbStoreAddress address;

		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public PbStoreAddress getAddress() {

			return this.address;
		}
	}

}
