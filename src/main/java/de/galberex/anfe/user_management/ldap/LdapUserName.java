package de.galberex.anfe.user_management.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
* Name of a user in an LDAP directory, as entered at the login or as looked up in the directory.
*/
public final class LdapUserName implements Comparable<LdapUserName> {
	/**
	* Creates a LDAP user name from the given string. Throws an {@code IllegalArgumentException} if the
	* string is not a valid LDAP user name.
	*
	* @param userName the login identifier
	* @return the LDAP user name
	*/
	public static LdapUserName newInstance(final String userName) {
		// The factory throws on invalid input, while fromString returns an absent optional for the
		// same input.
		if (!isOk(userName)) {
			throw new IllegalArgumentException("Invalid LDAP user name: " + userName);
		}
		return new LdapUserName(userName);
	}

	/**
	* Converts the given string to a LDAP user name.
	*
	* @param userName the login identifier
	* @return the LDAP user name object or an absent optional of the string does not encode a valid
	* LDAP user name
	*/
	public static PbOptional<LdapUserName> fromString(final String userName) {
		// A null string is rejected with an exception, not mapped to an absent optional.
		PbArguments.checkNotNull(userName, "userName");
		if (isOk(userName)) {
			return PbOptional.of(new LdapUserName(userName));
		}
		return PbOptional.empty();
	}

	/**
	* Converts the given optional string to a LDAP user name.
	*
	* @param userName the login identifier
	* @return the LDAP user name object or an absent optional of the optional is empty or the optional does
	* not encode a valid LDAP user name
	*/
	public static PbOptional<LdapUserName> fromString(final PbOptional<String> userName) {
		PbArguments.checkNotNull(userName, "userName");
		// An absent optional gives an absent result without any validation.
		if (userName.isPresent()) {
			// A present but invalid string also gives an absent result.
			return fromString(userName.get());
		}
		return PbOptional.empty();
	}

	/**
	 * A valid name is non-empty, does not start or end with whitespace and contains no control
	 * characters. Names such as "jo.doe", "DOMAIN\\jo" or "jo@example.com" pass, because directories
	 * accept these forms.
	 */
	public static boolean isOk(final String userName) {
		// Null throws instead of returning false, so a caller holding a possibly null string must
		// check it first.
		PbArguments.checkNotNull(userName, "userName");
		if (userName.isEmpty()) {
			return false;
		}
		// The empty check above makes both indexes valid; for a one-character name both read index
		// 0. Whitespace inside the name is allowed, so "jo doe" passes while " jo" and "jo " fail.
		if (Character.isWhitespace(userName.charAt(0)) || Character.isWhitespace(userName.charAt(userName.length() - 1))) {
			return false;
		}
		for (int i = 0; i < userName.length(); i++) {
			// Character.isISOControl matches U+0000 to U+001F and U+007F to U+009F, so a tab or
			// newline anywhere fails, even in the middle of the name.
			if (Character.isISOControl(userName.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Once constructed, this value has passed isOk, because both creation paths check it first.
	 */
	private final String userName;

	private LdapUserName(final String userName) {
		this.userName = userName;
	}

	@Override
	public int hashCode() {
		// Equality, hashing and ordering all use the exact string, so "Admin" and "admin" are
		// different names. Use LdapUserNameSet.containsIgnoreCase for a case-insensitive match.
		return this.userName.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LdapUserName)) {
			return false;
		}
		final LdapUserName other = (LdapUserName)obj;
		if (!this.userName.equals(other.userName)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return this.userName;
	}

	@Override
	public int compareTo(final LdapUserName other) {
		// The ordering is String.compareTo, so uppercase letters sort before lowercase ones and
		// "B" comes before "a".
		return this.userName.compareTo(other.userName);
	}
}
