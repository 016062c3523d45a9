package de.galberex.anfe.user_management.aad;

import de.galberex.pb.PbException;

/**
 * Thrown when the state parameter of an Azure AD authorization response is missing, empty, unknown
 * or expired.
 */
public class InvalidStateException extends PbException {

	/**
	 * Carries only a message; no cause is attached.
	 */
	public InvalidStateException(final String message) {
		super(message);
	}
}
