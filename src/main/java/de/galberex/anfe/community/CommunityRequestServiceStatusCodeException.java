package de.galberex.anfe.community;

import de.galberex.pb.PbArguments;

/**
 * Signals that the community returned an unexpected status code. 
 */
public class CommunityRequestServiceStatusCodeException extends CommunityRequestServiceException {

	/**
	 * Returns an instance of a {@link CommunityRequestServiceStatusCodeException}
	 * representing the occurrence of an unexpected exception condition.
	 * @return An instance of a {@link CommunityRequestServiceStatusCodeException}
	 * representing the occurrence of an unexpected exception condition.
	 */
	public static CommunityRequestServiceStatusCodeException newInstance(
			final CommunityRequestServiceStatusCode statusCode) {

		PbArguments.checkNotNull(statusCode, "statusCode");

		return new CommunityRequestServiceStatusCodeException(statusCode);
	}

	/**
	 * Constructs a new {@link CommunityRequestServiceStatusCodeException} with the specified parameters.
	 */
	private CommunityRequestServiceStatusCodeException(
			final CommunityRequestServiceStatusCode statusCode) {

		// The message carries the enum's string name, for example "Status code: INVALID_KEY".
		super("Status code: " + statusCode.toString());

		this.statusCode = statusCode;
	}

	/**
	 * Returns the query API status code.
	 * @return the response status code.
	 */
	public CommunityRequestServiceStatusCode getStatusCode() {

		return statusCode;
	}
	private final CommunityRequestServiceStatusCode statusCode;
}
