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
 * Represents a {@code HttpWsEvent} where a error occurred.
 * 
 *
 */
public final class HttpWsErrorEvent extends HttpWsEvent {

	/**
	 * The type which uniquely identifies this class, {@code errorEvent}.
	 */
	public static final String TYPE = "errorEvent";

	/**
	 * The error which occurred.
	 */
	private final PbException error;

	/**
	 * Produces a new instance with the specified {@code error}.
	 * 
	 * @param error The error which occurred.
	 * 
	 * @return The new instance.
	 */
	public static HttpWsErrorEvent newInstance(final PbException error) {

		PbArguments.checkNotNull(error, "error");

		return new HttpWsErrorEvent(error);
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
	public static HttpWsErrorEvent restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {

		PbArguments.checkNotNull(store, "store");

		// The error must be present as a nested store; a missing one fails restoration.
		final PbOptional<PbStore> errorStore = store.getStore(Stores.ERROR.getAddress());
		if(!errorStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.ERROR.getAddress());
		}
		// Unlike the buffer types, the error restore is passed the options, matching how store
		// passes options when writing it.
		return newInstance(PbException.restore(errorStore.get(), options));
	}

	/**
	 * Produces a new instance with the specified {@code error}.
	 * 
	 * @param error The error which occurred.
	 */
	private HttpWsErrorEvent(final PbException error) {

		this.error = error;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType() {

		return TYPE;
	}

	/**
	 * Return the {@link PbException}.
	 * 
	 * @return The exception.
	 */
	public PbException getError() {

		return this.error;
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
		// Cached hash; a computed zero is recomputed each time.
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
		else if(!(obj instanceof HttpWsErrorEvent)) {
			return false;
		}
		final HttpWsErrorEvent other = (HttpWsErrorEvent)obj;
		// Differing cached hashes show inequality without comparing the errors.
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
		// The error is stored with the caller's options, so the nested form can vary with them.
		storeBuilder.setStore(Stores.ERROR.getAddress(), this.error.store(options));
	}
	@Override
	protected int hashCodeImpl(final int prime, int result) {
		result = super.hashCodeImpl(prime, result);
		result = (prime * result) + this.error.hashCode();
		return result;
	}
	protected boolean equalsImpl(final HttpWsErrorEvent other) {
		if(!super.equalsImpl(other)) {
			return false;
		}
		if(!this.error.equals(other.error)) {
			return false;
		}
		return true;
	}

	private static enum Stores implements PbStoreField {

		/**
		 * See {@link HttpWsErrorEvent}.
		 */
		ERROR("error")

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
