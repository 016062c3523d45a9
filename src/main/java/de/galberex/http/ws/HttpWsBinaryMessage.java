package de.galberex.http.ws;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

import java.util.NoSuchElementException;

/**
 * Represents a {@code HttpWsMessage} where the message is of binary type.
 * 
 *
 */
public final class HttpWsBinaryMessage extends HttpWsMessage {

	/**
	 * The type which uniquely identifies this class, {@code binaryMesssage}.
	 */
	public static final String TYPE = "binaryMesssage";

	/**
	 * The message content.
	 */
	private final PbBuffer message;

	/**
	 * Produces a new instance with specified {@code message}.
	 * 
	 * @param message The message.
	 * 
	 * @return New instance.
	 */
	public static HttpWsBinaryMessage newInstance(final PbBuffer message) {

		PbArguments.checkNotNull(message, "message");

		return new HttpWsBinaryMessage(message);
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
	public static HttpWsBinaryMessage restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {

		PbArguments.checkNotNull(store, "store");

		// The nested store at this address carries the buffer; its absence is reported as a
		// missing address rather than as a null message.
		final PbOptional<PbStore> messageStore = store.getStore(Stores.MESSAGE.getAddress());
		if(!messageStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.MESSAGE.getAddress());
		}
		// Goes through newInstance so a restored message passes the same null check as one built
		// directly; the options are not used for the buffer.
		return newInstance(PbBuffer.restore(messageStore.get()));
	}

	/**
	 * Creates a new {@code HttpWsBinaryMessage} with specified content.
	 * 
	 * @param message The message.
	 */
	private HttpWsBinaryMessage(final PbBuffer message) {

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
	public boolean isBinary() {

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HttpWsBinaryMessage asBinary() {

		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HttpWsBinaryMessage asBinaryOrThrow() throws PbException {
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isText() {

		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HttpWsTextMessage asText() {

		// Thrown because a binary message never has a text form; callers check isText first.
		throw new NoSuchElementException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HttpWsTextMessage asTextOrThrow() throws PbException {

		// Unlike asText, this reports the mismatch as a checked PbException.
		throw PbException.newInstance("Expected a text messsage but received a binary messsage.");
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
		// The hash is computed once and cached; a computed value of zero is not distinguishable
		// from "not yet computed" and is then recomputed on every call.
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
		else if(!(obj instanceof HttpWsBinaryMessage)) {
			return false;
		}
		final HttpWsBinaryMessage other = (HttpWsBinaryMessage)obj;
		// Shortcut: two instances whose cached hashes are both set and differ cannot be equal, so
		// the buffer comparison is skipped.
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
		// The text form is the stored form, so it changes whenever the stored fields or their
		// addresses change.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	protected void storeImpl(final PbStore.Builder storeBuilder, final PbStoreOptions options) {
		super.storeImpl(storeBuilder, options);
		// The base class writes the type first; the buffer is written as a nested store under
		// "message", which restore reads back.
		storeBuilder.setStore(Stores.MESSAGE.getAddress(), this.message.store());
	}
	@Override
	protected int hashCodeImpl(final int prime, int result) {
		result = super.hashCodeImpl(prime, result);
		// Folds the buffer hash after the type hash, matching the fields compared in equalsImpl.
		result = (prime * result) + this.message.hashCode();
		return result;
	}
	protected boolean equalsImpl(final HttpWsBinaryMessage other) {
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
		 * See {@link HttpWsBinaryMessage#message}.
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
