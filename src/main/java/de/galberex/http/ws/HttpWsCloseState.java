package de.galberex.http.ws;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Represents a {@link HttpWsCloseState} that will be sent to the remote
 * host if you close the connection to it.
 * 
 *
 */
public final class HttpWsCloseState {

	/**
	 * The default instance.
	 */
	private static HttpWsCloseState DEFAULT_INSTANCE = new HttpWsCloseState(HttpWsStatusCode.NORMAL_CLOSURE, PbOptional.empty());

	/**
	 * Returns the default instance.
	 * 
	 * @return The default instance.
	 */
	public static HttpWsCloseState getDefaultInstance() {

		// One shared instance, normal closure with no reason; it is immutable, so sharing is
		// harmless.
		return DEFAULT_INSTANCE;
	}

	/**
	 * Creates a new instance with a {@code statusCode}.
	 * 
	 * @param statusCode The {@link HttpWsStatusCode} to return on closing the connection.
	 * 
	 * @return The new instance.
	 */
	public static HttpWsCloseState newInstance(final HttpWsStatusCode statusCode) {

		PbArguments.checkNotNull(statusCode, "statusCode");

		return new HttpWsCloseState(statusCode, PbOptional.empty());
	}

	/**
	 * Creates a new instance with a {@code statusCode} and {@code reason}.
	 * 
	 * @param statusCode The {@link HttpWsStatusCode} to return on closing the connection.
	 * @param reason The reason for the state.
	 * 
	 * @return The new instance.
	 */
	public static HttpWsCloseState newInstance(final HttpWsStatusCode statusCode, final String reason) {

		PbArguments.checkNotNull(statusCode, "statusCode");
		PbArguments.checkNotNull(reason, "reason");

		// A given reason is wrapped so the stored field is never null; the overload without a
		// reason uses an empty optional.
		return new HttpWsCloseState(statusCode, PbOptional.of(reason));
	}

	/**
	 * Creates a new instance with a {@code statusCode} and {@code reason}.
	 * 
	 * @param statusCode The {@link HttpWsStatusCode} to return on closing the connection.
	 * @param reason The reason for the state.
	 * 
	 * @return The new instance.
	 */
	public static HttpWsCloseState newInstance(final HttpWsStatusCode statusCode, final PbOptional<String> reason) {

		PbArguments.checkNotNull(statusCode, "statusCode");
		PbArguments.checkNotNull(reason, "reason");

		return new HttpWsCloseState(statusCode, reason);
	}

	/**
	 * The {@link HttpWsStatusCode} to return on closing the connection.
	 */
	private final HttpWsStatusCode statusCode;

	/**
	 * The reason for the state.
	 */
	private final PbOptional<String> reason;

	/**
	 * Creates a new instance with a {@code statusCode} and {@code reason}.
	 * 
	 * @param statusCode The {@link HttpWsStatusCode} to return on closing the connection.
	 * @param reason The reason for the state.
	 */
	private HttpWsCloseState(final HttpWsStatusCode statusCode, final PbOptional<String> reason) {

		// Repeats the factory checks because the default instance is built directly through this
		// constructor.
		PbArguments.checkNotNull(statusCode, "statusCode");
		PbArguments.checkNotNull(reason, "reason");

		this.statusCode = statusCode;
		this.reason = reason;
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
	public PbOptional<String> getReason() {

		return this.reason;
	}

	/*
	 * Object implementation.
	 */
	private int hash;
	@Override
	public int hashCode() {
		int result = this.hash;
		// Cached hash over status code and reason; a computed zero is recomputed on each call.
		if(result == 0) {
			final int prime = 31;
			result = 1;
			result = (prime * result) + this.statusCode.hashCode();
			result = (prime * result) + this.reason.hashCode();
			this.hash = result;
		}
		return result;
	}
	@Override
	public boolean equals(final Object obj) {
		if(this == obj) {
			return true;
		}
		else if(!(obj instanceof HttpWsCloseState)) {
			return false;
		}
		final HttpWsCloseState other = (HttpWsCloseState)obj;
		// Differing cached hashes prove inequality before the fields are compared.
		if(this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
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
	@Override
	public String toString() {
		// For example, a reason "bye" gives the status code followed by (\"bye\"); with no reason
		// only the status code is printed.
		return this.statusCode + (this.reason.isPresent() ? " (\"" + this.reason.get() + "\")" : "");
	}

}
