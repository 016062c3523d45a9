package de.galberex.http.ws;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

/**
 * Represents a {@code HttpWsEvent} where a binary message was received.
 * 
 *
 */
public final class HttpWsBinaryMessageEvent extends HttpWsEvent {

	/**
	 * The type which uniquely identifies this class, {@code binaryMessageEvent}.
	 */
	public static final String TYPE = "binaryMessageEvent";

	/**
	 * The binary message.
	 */
	private final PbBuffer message;

	/**
	 * Produces a new instance with the specified {@code message}.
	 * 
	 * @param message The message.
	 * 
	 * @return The new instance.
	 */
	public static HttpWsBinaryMessageEvent newInstance(final PbBuffer message) {

		PbArguments.checkNotNull(message, "message");

		return new HttpWsBinaryMessageEvent(message);
	}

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
	public static HttpWsBinaryMessageEvent restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {

		PbArguments.checkNotNull(store, "store");

		// The message must be present as a nested store; a missing one fails restoration instead
		// of producing an event with no message.
		final PbOptional<PbStore> messageStore = store.getStore(Stores.MESSAGE.getAddress());
		if(!messageStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.MESSAGE.getAddress());
		}
		// Restores through newInstance so the null check applies; the options are not used for the
		// buffer.
		return newInstance(PbBuffer.restore(messageStore.get()));
	}

	/**
	 * Produces a new instance with the specified {@code message}.
	 * 
	 * @param message The message.
	 */
	private HttpWsBinaryMessageEvent(final PbBuffer message) {

		this.message = message;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType() {

		return TYPE;
	}

	/**
	 * Return the {@link PbBuffer} message.
	 * 
	 * @return The message.
	 */
	public PbBuffer getMessage() {

		return this.message;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PbStore store(final PbStoreOptions options) {

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		this.storeImpl(storeBuilder, options);
		return storeBuilder.build();
	}

	/*
	 * Object implementation.
	 */
	private int hash;
	@Override
	public int hashCode() {
		// Cached hash; zero means "not computed", so an instance whose hash is truly zero
		// recomputes on each call.
		int result = this.hash;
		if(result == 0) {
			final int prime = 31;
			result = 1;
			result = this.hashCodeImpl(prime, result);
			this.hash = result;
		}
		return result;
	}
	@Override
	public boolean equals(final Object obj) {
		if(this == obj) {
			return true;
		}
		else if(!(obj instanceof HttpWsBinaryMessageEvent)) {
			return false;
		}
		final HttpWsBinaryMessageEvent other = (HttpWsBinaryMessageEvent)obj;
		// Differing cached hashes prove inequality, which skips the buffer comparison.
		if(this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if(!this.equalsImpl(other)) {
			return false;
		}
		return true;
	}
	@Override
	public String toString() {
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	protected void storeImpl(final PbStore.Builder storeBuilder, final PbStoreOptions options) {
		super.storeImpl(storeBuilder, options);
		// The type value comes from the base class; the buffer is nested under "message" as
		// restore expects.
		storeBuilder.setStore(Stores.MESSAGE.getAddress(), this.message.store());
	}
	@Override
	protected int hashCodeImpl(final int prime, int result) {
		result = super.hashCodeImpl(prime, result);
		result = (prime * result) + this.message.hashCode();
		return result;
	}
	protected boolean equalsImpl(final HttpWsBinaryMessageEvent other) {
		if(!super.equalsImpl(other)) {
			return false;
		}
		if(!this.message.equals(other.message)) {
			return false;
		}
		return true;
	}

	private static enum Stores implements PbStoreField {

		/**
		 * See {@link HttpWsBinaryMessageEvent#message}.
		 */
		MESSAGE("message")

		;

		private final PbStoreAddress address;

		Stores(final String address) {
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
