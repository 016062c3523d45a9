package de.galberex.http.ws;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

/**
 * Represents a {@code HttpWsEvent} where the connection was closed.
 * 
 *
 */
public final class HttpWsCloseEvent extends HttpWsEvent {

	/**
	 * The type which uniquely identifies this class, {@code closeEvent}.
	 */
	public static final String TYPE = "closeEvent";

	/**
	 * The {@link HttpWsStatusCode}.
	 */
	private final HttpWsStatusCode statusCode;

	/**
	 * The reason for the connection being closed.
	 */
	private final String reason;

	/**
	 * Produces a new instance with the specified {@code statusCode} and {@code reason}.
	 * 
	 * @param statusCode The status code.
	 * @param reason The reason.
	 * 
	 * @return The new instance.
	 */
	public static HttpWsCloseEvent newInstance(final HttpWsStatusCode statusCode, final String reason) {

		PbArguments.checkNotNull(statusCode, "statusCode");
		PbArguments.checkNotNull(reason, "reason");

		return new HttpWsCloseEvent(statusCode, reason);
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
	public static HttpWsCloseEvent restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {

		PbArguments.checkNotNull(store, "store");

		// The stored int is mapped back to a status code; an int with no matching code is reported
		// as a missing address, the same as an absent value.
		final PbOptional<HttpWsStatusCode> statusCode = HttpWsStatusCode.fromInt(store.getValueInt(Values.STATUS_CODE.getAddress()));
		if(!statusCode.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.STATUS_CODE.getAddress());
		}
		// The reason is required; an empty string is allowed but an absent value fails
		// restoration.
		final PbOptional<String> reason = store.getValue(Values.REASON.getAddress());
		if(!reason.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.REASON.getAddress());
		}
		return newInstance(statusCode.get(), reason.get());
	}

	/**
	 * Produces a new instance with the specified {@code statusCode} and {@code reason}.
	 * 
	 * @param statusCode The status code.
	 * @param reason The reason.
	 */
	private HttpWsCloseEvent(final HttpWsStatusCode statusCode, final String reason) {

		this.statusCode = statusCode;
		this.reason = reason;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType() {

		return TYPE;
	}

	/**
	 * Return the {@link HttpWsStatusCode}.
	 * 
	 * @return The status code.
	 */
	public HttpWsStatusCode getStatusCode() {

		return this.statusCode;
	}

	/**
	 * Return the reason.
	 * 
	 * @return The reason.
	 */
	public String getReason() {

		return this.reason;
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
		// Cached hash; a computed zero is never cached and is recomputed each time.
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
		else if(!(obj instanceof HttpWsCloseEvent)) {
			return false;
		}
		final HttpWsCloseEvent other = (HttpWsCloseEvent)obj;
		// Two set, differing cached hashes mean the events differ without comparing code and
		// reason.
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
		// The status code is stored as its int value, so restore depends on fromInt accepting
		// every value intValue can produce.
		storeBuilder.setValueInt(Values.STATUS_CODE.getAddress(), this.statusCode.intValue());
		storeBuilder.setValue(Values.REASON.getAddress(), this.reason);
	}
	@Override
	protected int hashCodeImpl(final int prime, int result) {
		result = super.hashCodeImpl(prime, result);
		result = (prime * result) + this.statusCode.hashCode();
		result = (prime * result) + this.reason.hashCode();
		return result;
	}
	protected boolean equalsImpl(final HttpWsCloseEvent other) {
		if(!super.equalsImpl(other)) {
			return false;
		}
		if(!this.statusCode.equals(other.statusCode)) {
			return false;
		}
		if(!this.reason.equals(other.reason)) {
			return false;
		}
		return true;
	}

	private static enum Values implements PbStoreField {

		STATUS_CODE("statusCode"),
		REASON("reason")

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
