package de.galberex.http.ws;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

/**
 * Represents a message the connection sends or had received to or from the remote host.
 * 
 *
 */
public abstract class HttpWsMessage {

	/**
	 * Creates a new instance from a {@code store} and {@code options}.
	 *
	 * @param store Store to restore from.
	 * @param options Additional restoration options.
	 * 
	 * @return The restored instance.
	 *
	 * @throws PbRestorationException If the instance cannot be restored.
	 */
	public static HttpWsMessage restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {

		PbArguments.checkNotNull(store, "store");

		// Reads the "type" value written by storeImpl and dispatches on it; a missing type fails
		// before any subtype restore.
		final String type = restoreTypeImpl(store);
		switch(type) {
			// This literal must equal HttpWsTextMessage's TYPE, including the triple "s"; a
			// mismatch makes every stored text message fail to restore.
			case "textMesssage": {
				return HttpWsTextMessage.restore(store, options);
			}
			// Matches the binary TYPE spelled "binaryMesssage"; renaming it breaks restoration of
			// messages stored earlier.
			case HttpWsBinaryMessage.TYPE: {
				return HttpWsBinaryMessage.restore(store, options);
			}
			default: {
				// Any other type, including a stored event type, is rejected with the type named
				// in the message.
				throw PbRestorationException.newInstance("Websocket message type is invalid. Type: " + type);
			}
		}
	}
	private static String restoreTypeImpl(final PbStore store) throws PbRestorationException {
		final PbOptional<String> type = store.getValue(Values.TYPE.getAddress());
		if(!type.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
		}
		return type.get();
	}

	/**
	 * Default constructor.
	 */
	protected HttpWsMessage() {

		// Nothing to do.
	}

	/**
	 * Return the {@code type} which uniquely identifies the implementing class.
	 * 
	 * @return The {@code type}.
	 */
	public abstract String getType();

	/**
	 * Returns {@code true} if this message is of binary type.
	 * 
	 * @return {@code true} if this {@code HttpWsMessage} is a {@code HttpWsBinaryMessage},
	 *         {@code false} otherwise
	 *
	 * @see {@link #asBinaryOrThrow()}
	 */
	public abstract boolean isBinary();

	/**
	 * Return the message as {@link HttpWsBinaryMessage}.
	 * 
	 * @return The message as {@code HttpWsBinaryMessage}.
	 * 
	 * @throws NoSuchElementException If this message is of text type.
	 * 
	 * @see {@link #isBinary()}
	 */
	public abstract HttpWsBinaryMessage asBinary();

	/**
	 * Return the message as {@link HttpWsBinaryMessage}.
	 * 
	 * @return The message as {@code HttpWsBinaryMessage}.
	 * 
	 * @throws PbException If this message is of text type.
	 * 
	 * @see {@link #isBinary()}
	 */
	public abstract HttpWsBinaryMessage asBinaryOrThrow() throws PbException;

	/**
	 * Returns {@code true} if this message is of text type.
	 * 
	 * @return {@code true} if this {@code HttpWsMessage} is a {@code HttpWsTextMessage},
	 *         {@code false} otherwise
	 *
	 * @see {@link #asTextOrThrow()}
	 */
	public abstract boolean isText();

	/**
	 * Return the message as {@link HttpWsTextMessage}.
	 * 
	 * @return The message as {@code HttpWsTextMessage}.
	 * 
	 * @throws NoSuchElementException If this message is of binary type.
	 * 
	 * @see {@link #isText()}
	 */
	public abstract HttpWsTextMessage asText();

	/**
	 * Return the message as {@link HttpWsTextMessage}.
	 * 
	 * @return The message as {@code HttpWsTextMessage}.
	 * 
	 * @throws PbException If this message is of binary type.
	 * 
	 * @see {@link #isText()}
	 */
	public abstract HttpWsTextMessage asTextOrThrow() throws PbException;

	/**
	 * Stores the {@code HttpWsMessage} into the returned {@link PbStore} according to provided {@code options}.
	 * 
	 * @param options The additional storing options.
	 *
	 * @return A new {@code HttpWsMessage}.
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

	protected void storeImpl(final PbStore.Builder storeBuilder, final PbStoreOptions options) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
		// Subclasses call this first so each stored message carries the type that restore
		// dispatches on.
		storeBuilder.setValue(Values.TYPE.getAddress(), this.getType());
	}
	protected int hashCodeImpl(final int prime, int result) {
		result = (prime * result) + this.getType().hashCode();
		return result;
	}
	protected boolean equalsImpl(final HttpWsMessage other) {
		PbArguments.checkNotNull(other, "other");
		// Messages of different types are never equal, whatever their content.
		if(!this.getType().equals(other.getType())) {
			return false;
		}
		return true;
	}

	private static enum Values implements PbStoreField {

		/**
		 * See {@link HttpWsMessage#getType()}.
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
