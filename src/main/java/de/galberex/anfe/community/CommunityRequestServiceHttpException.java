package de.galberex.anfe.community;

import de.galberex.pb.PbArguments;

/**
 * Signals that an HTTP error occured during a request to the community. 
 */
public class CommunityRequestServiceHttpException extends CommunityRequestServiceException {

	/**
	 * Returns an instance of a {@link CommunityRequestServiceHttpException}
	 * representing the occurrence of an unexpected exception condition.
	 * @return An instance of a {@link CommunityRequestServiceHttpException}
	 * representing the occurrence of an unexpected exception condition.
	 */
	public static CommunityRequestServiceHttpException newInstance(
			final int statusCode,
			final String reason) {

		PbArguments.checkNotNull(statusCode, "statusCode");
		PbArguments.checkNotNull(reason, "reason");

		return new CommunityRequestServiceHttpException(statusCode, reason);
	}

	/**
	 * Constructs a new {@link CommunityRequestServiceHttpException} with the specified parameters.
	 */
	private CommunityRequestServiceHttpException(
			final int statusCode,
			final String reason) {

		// The message is the status code, with the reason appended only when it is non-empty; for
		// example 503 with "Busy" gives "503 (Reason: Busy)", and 404 with "" gives just "404".
		super(statusCode + (reason.isEmpty() ? "" : (" (Reason: " + reason + ")")));

		// Code and reason are kept separately as well, so callers need not parse the message.
		this.statusCode = statusCode;
		this.reason = reason;
	}

	/**
	 * Returns the HTTP status code.
	 * @return the HTTP status code.
	 */
	public int getStatusCode() {

		return statusCode;
	}
	private final int statusCode;

	/**
	 * Returns the reason.
	 * @return the reason.
	 */
	public String getReason() {

		return reason;
	}
	private final String reason;
}
