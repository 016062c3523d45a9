package de.galberex.anfe.user_management.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
* Reasons for empty display names of LDAP users.
*/
public enum DisplayNameEmptyReason {
	/**
	* No user attribute was set for checking.
	*/
	NO_ATTRIBUTE_SET
	/**
	* The configured user attribute cannot be found in the LDAP user information.
	*/
	, NO_ATTRIBUTE_FOUND
	/**
	* The configured user attribute was found in the LDAP user information but did not contain any data.
	*/
	, ATTRIBUTE_NO_VALUE;

	/**
	* Converts the given canonical string to a display name reason. Returns an absent optional, when the string is no
	* canonical representation of an display name reason.
	*
	* @param value a canonical string representation of an display name reason
	* @return display name reason or an absent optional if the string is no valid representation
	*/
	public static PbOptional<DisplayNameEmptyReason> fromString(final String value) {
		// A null string throws an exception. Only an unknown string gives an absent optional.
		PbArguments.checkNotNull(value, "value");
		return Enums.fromString(value, values());
	}

	/**
	* Converts the given optional string to a display name reason. Returns an absent optional, when the string is no
	* canonical representation of an display name reason, or when the given optional is absent.
	*
	* @param value an optional of a canonical string representation of an display name reason
	* @return display name reason or an absent optional if the string is no valid representation or the given optional is
	* absent.
	*/
	public static PbOptional<DisplayNameEmptyReason> fromString(final PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");
		// An absent optional gives an absent result. A null optional throws an exception.
		return Enums.fromString(value, values());
	}
}
