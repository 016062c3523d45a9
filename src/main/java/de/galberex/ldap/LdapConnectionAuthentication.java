/*
 * Lists the authentication modes for an LDAP connection, each with a text name and a numeric id,
 * and looks a mode up from its text through PbIdEnums.
 */
package de.galberex.ldap;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum LdapConnectionAuthentication implements PbIdEnum {

	NONE("AUTHENTICATION_NONE", 0L),
	SIMPLE("AUTHENTICATION_SIMPLE", 1L);

	private final String name;
	private final long id;

	private LdapConnectionAuthentication(String name, long id) {
		this.name = name;
		this.id = id;
	}

	/**
	 * Returns the prefixed name, such as AUTHENTICATION_SIMPLE, not the constant name SIMPLE.
	 */
	public String toString() {
		return this.name;
	}

	public long id() {
		return this.id;
	}

	public static PbOptional<LdapConnectionAuthentication> fromString(String value) {
		return PbIdEnums.fromString(value, LdapConnectionAuthentication.values());
	}

	public static PbOptional<LdapConnectionAuthentication> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, LdapConnectionAuthentication.values());
	}
}
