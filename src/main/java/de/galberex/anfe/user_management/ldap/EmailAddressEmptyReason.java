package de.galberex.anfe.user_management.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
* Reasons for empty email addresses of LDAP users.
*/
public enum EmailAddressEmptyReason {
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
	, ATTRIBUTE_NO_VALUE
	/**
	* The configured user attribute was found in the LDAP user information but contained only one value, which was not a
	* valid mail address.
	*/
	, ATTRIBUTE_SINGLE_VALUE_INVALID
	/**
	* The configured user attribute was found in the LDAP user information but contained more than one value, none of which
	* were valid mail addresses.
	*/
	, ATTRIBUTE_MULTIPLE_VALUES_INVALID;

	/**
	* Converts the given canonical string to an email address reason. Returns an absent optional, when the string is no
	* canonical representation of an email address reason.
	*
	* @param value a canonical string representation of an email address reason
	* @return email address reason or an absent optional if the string is no valid representation
	*/
	public static PbOptional<EmailAddressEmptyReason> fromString(final String value) {
		// A null string throws an exception. Only an unknown string gives an absent optional.
		PbArguments.checkNotNull(value, "value");
		return Enums.fromString(value, values());
	}

	/**
	* Converts the given optional string to an email address reason. Returns an absent optional, when the string is no
	* canonical representation of an email address reason, or when the given optional is absent.
	*
	* @param value an optional of a canonical string representation of an email address reason
	* @return email address reason or an absent optional if the string is no valid representation or the given optional is
	* absent.
	*/
	public static PbOptional<EmailAddressEmptyReason> fromString(final PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");
		// An absent optional gives an absent result. A null optional throws an exception.
		return Enums.fromString(value, values());
	}
}
