/*
 * Authentication failure raised when no user matches the given name; the name is kept for callers
 * to read.
 */
package de.galberex.anfe.user_management.aad;

import de.galberex.anfe.user_management.AuthenticationFailedException;
import de.galberex.pb.PbArguments;

public class AuthenticationFailedDueToUnknownUserException
extends AuthenticationFailedException {
	private final String username;

	public AuthenticationFailedDueToUnknownUserException(String username) {
		// The null check runs inside the super call, so a null username fails before the message
		// is built.
		super(String.format("Authenticating user \"%s\" failed: User is unknown.", PbArguments.checkNotNull(username, "username")));

		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
