/*
 * Wraps a non-blank role name string in an immutable value that is compared, hashed and ordered by
 * the exact string. newInstance throws IllegalArgumentException for a blank name, while both
 * fromString variants return an empty PbOptional; all of them rely on isOk.
 */
package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * An immutable user role display name instance, which acts as a user role id as
 * well.
 *
 */
public final class UsrRoleDisplayName implements Comparable<UsrRoleDisplayName> {

	public static UsrRoleDisplayName newInstance(String displayName) {
		if (!isOk(displayName)) {
			throw new IllegalArgumentException("Invalid displayName: " + displayName);
		}
		return new UsrRoleDisplayName(displayName);
	}

	public static PbOptional<UsrRoleDisplayName> fromString(String displayName) {
		PbArguments.checkNotNull(displayName, "displayName");
		if (isOk(displayName)) {
			return PbOptional.of(new UsrRoleDisplayName(displayName));
		}
		return PbOptional.empty();
	}

	public static PbOptional<UsrRoleDisplayName> fromString(PbOptional<String> displayName) {
		PbArguments.checkNotNull(displayName, "displayName");
		if (displayName.isPresent()) {
			return fromString(displayName.get());
		}
		return PbOptional.empty();
	}

	public static boolean isOk(String displayName) {
		PbArguments.checkNotNull(displayName, "displayName");
		// Only blank input fails: "" and "   " trim to empty and are rejected. " Admin" passes and
		// is kept untrimmed, so it does not equal "Admin".
		if (displayName.trim().isEmpty()) {
			return false;
		}
		return true;
	}

	private final String displayName;

	private UsrRoleDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public int hashCode() {
		return displayName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UsrRoleDisplayName)) {
			return false;
		}
		UsrRoleDisplayName other = (UsrRoleDisplayName) obj;

		if (!displayName.equals(other.displayName)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return displayName;
	}

	@Override
	public int compareTo(UsrRoleDisplayName other) {
		// Uses String.compareTo, which is case-sensitive by UTF-16 code unit: "Admin" sorts before
		// "admin" because 'A' is 65 and 'a' is 97.
		return displayName.compareTo(other.displayName);
	}
}
