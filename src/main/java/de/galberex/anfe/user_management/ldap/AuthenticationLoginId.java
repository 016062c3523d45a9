package de.galberex.anfe.user_management.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
* Login identifier for an user when authenticating against an LDAP server.
*/
public final class AuthenticationLoginId implements Comparable<AuthenticationLoginId> {
	/**
	* Creates a authentication login identifier from the given string. Throws an {@code IllegalArgumentException} if the
	* string is not a valid authentication login identifier.
	*
	* @param loginId the login identifier
	* @return the authentication login identifier
	*/
	public static AuthenticationLoginId newInstance(final String loginId) {
		// The factory throws on invalid input, while fromString returns an absent optional for the
		// same input.
		if (!isOk(loginId)) {
			throw new IllegalArgumentException("Invalid login id: " + loginId);
		}
		return new AuthenticationLoginId(loginId);
	}

	/**
	* Converts the given string to a authentication login identifier.
	*
	* @param loginId the login identifier
	* @return the authentication login identifier object or an absent optional of the string does not encode a valid
	* authentication login identifier
	*/
	public static PbOptional<AuthenticationLoginId> fromString(final String loginId) {
		// A null string is rejected with an exception, not mapped to an absent optional.
		PbArguments.checkNotNull(loginId, "loginId");
		if (isOk(loginId)) {
			return PbOptional.of(new AuthenticationLoginId(loginId));
		}
		return PbOptional.empty();
	}

	/**
	* Converts the given optional string to a authentication login identifier.
	*
	* @param loginId the login identifier
	* @return the authentication login identifier object or an absent optional of the optional is empty or the optional does
	* not encode a valid authentication login identifier
	*/
	public static PbOptional<AuthenticationLoginId> fromString(final PbOptional<String> loginId) {
		PbArguments.checkNotNull(loginId, "loginId");
		// An absent optional gives an absent result without any validation.
		if (loginId.isPresent()) {
			return fromString(loginId.get());
		}
		return PbOptional.empty();
	}

	/**
	 * A valid id is non-empty and uses only ASCII letters, ASCII digits, '_' and '-'. For example
	 * "jo_doe-1" passes, while "jo.doe", "jo doe" and "" fail.
	 */
	public static boolean isOk(final String loginId) {
		PbArguments.checkNotNull(loginId, "loginId");
		// This check keeps the empty string out, because the character loop below would accept it.
		if (loginId.length() < 1) {
			return false;
		}
		for (int i = 0; i < loginId.length(); i++) {
			final char c = loginId.charAt(i);
			// Plain char range checks are used, so non-ASCII letters such as 'ä' are rejected even
			// though Character.isLetter would accept them.
			if (!(
				((c >= '0') && (c <= '9'))
					|| ((c >= 'A') && (c <= 'Z'))
					|| ((c >= 'a') && (c <= 'z'))
					|| (c == '_')
					|| (c == '-')
			)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Once constructed, this value has passed isOk, because both creation paths check it first.
	 */
	private final String loginId;

	private AuthenticationLoginId(final String loginId) {
		this.loginId = loginId;
	}

	@Override
	public int hashCode() {
		// Equality, hashing and ordering all use the exact string, so "Admin" and "admin" are
		// different ids. Use the containsIgnoreCase methods of the set for a case-insensitive
		// match.
		return this.loginId.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AuthenticationLoginId)) {
			return false;
		}
		final AuthenticationLoginId other = (AuthenticationLoginId)obj;
		if (!this.loginId.equals(other.loginId)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return this.loginId;
	}

	@Override
	public int compareTo(final AuthenticationLoginId other) {
		// The ordering is String.compareTo, so uppercase letters sort before lowercase ones and
		// "B" comes before "a".
		return this.loginId.compareTo(other.loginId);
	}
}
