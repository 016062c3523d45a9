package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
* Name of a local user account of the user management, the name entered at a local login.
*/
public final class LocalUserName implements Comparable<LocalUserName> {
	/**
	* Creates a local user name from the given string. Throws an {@code IllegalArgumentException} if the
	* string is not a valid local user name.
	*
	* @param userName the login identifier
	* @return the local user name
	*/
	public static LocalUserName newInstance(final String userName) {
		// The factory throws on invalid input, while fromString returns an absent optional for the
		// same input.
		if (!isOk(userName)) {
			// A null string has already failed in the null check of isOk, so this message always
			// holds a real string.
			throw new IllegalArgumentException("Invalid local user name: " + userName);
		}
		return new LocalUserName(userName);
	}

	/**
	* Converts the given string to a local user name.
	*
	* @param userName the login identifier
	* @return the local user name object or an absent optional of the string does not encode a valid
	* local user name
	*/
	public static PbOptional<LocalUserName> fromString(final String userName) {
		// A null string is rejected with an exception, not mapped to an absent optional.
		PbArguments.checkNotNull(userName, "userName");
		if (isOk(userName)) {
			// Each call makes a new instance, so names must be compared with equals, not ==.
			return PbOptional.of(new LocalUserName(userName));
		}
		return PbOptional.empty();
	}

	/**
	* Converts the given optional string to a local user name.
	*
	* @param userName the login identifier
	* @return the local user name object or an absent optional of the optional is empty or the optional does
	* not encode a valid local user name
	*/
	public static PbOptional<LocalUserName> fromString(final PbOptional<String> userName) {
		PbArguments.checkNotNull(userName, "userName");
		// An absent optional gives an absent result without any validation.
		if (userName.isPresent()) {
			return fromString(userName.get());
		}
		return PbOptional.empty();
	}

	/**
	 * A valid name is non-empty and contains no backslash, which separates a directory from a user
	 * name in a login name; these are the rules of the local user names of the user directory.
	 */
	public static boolean isOk(final String userName) {
		PbArguments.checkNotNull(userName, "userName");
		if (userName.isEmpty()) {
			return false;
		}
		// Only the backslash is rejected; spaces, slashes and other characters are accepted, and
		// the length has no upper bound.
		return userName.indexOf('\\') < 0;
	}

	/**
	 * Once constructed, this value has passed isOk, because both creation paths check it first.
	 */
	private final String userName;

	private LocalUserName(final String userName) {
		this.userName = userName;
	}

	@Override
	public int hashCode() {
		// Equality, hashing and ordering all use the exact string, so "Admin" and "admin" are
		// different names. Use String.equalsIgnoreCase on the string forms for a case-insensitive match.
		return this.userName.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LocalUserName)) {
			return false;
		}
		final LocalUserName other = (LocalUserName)obj;
		if (!this.userName.equals(other.userName)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return this.userName;
	}

	/**
	 * A null other throws NullPointerException when its field is read.
	 */
	@Override
	public int compareTo(final LocalUserName other) {
		// The ordering is String.compareTo, so uppercase letters sort before lowercase ones and
		// "B" comes before "a".
		return this.userName.compareTo(other.userName);
	}
}
