/*
 * Exception for a community request that failed with one of the known error codes; it carries that
 * code and a message built from it.
 */
package de.galberex.anfe.community;

import de.galberex.pb.PbArguments;

public class CommunityRequestServiceErrorCodeException extends CommunityRequestServiceException
{

	/**
	 * The null check runs here because the constructor calls errorCode.toString() to build the
	 * message, for example "Error code: INVALID_KEY".
	 */
	public static CommunityRequestServiceErrorCodeException newInstance(final CommunityRequestServiceErrorCode errorCode)
	{
		PbArguments.checkNotNull(errorCode, "errorCode");
		return new CommunityRequestServiceErrorCodeException(errorCode);
	}

	private final CommunityRequestServiceErrorCode errorCode;

	private CommunityRequestServiceErrorCodeException(final CommunityRequestServiceErrorCode errorCode)
	{
		super("Error code: " + errorCode.toString());
		this.errorCode = errorCode;
	}

	public CommunityRequestServiceErrorCode getErrorCode()
	{
		return errorCode;
	}

}
