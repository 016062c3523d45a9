package de.galberex.ldap;

import de.galberex.base.IdEnum;
import de.galberex.base.IdEnums;
import de.galberex.base.Optional;

/**
 * The id values 0 and 1 and the names are what IdEnums uses to look up constants, so changing
 * either may break values already stored elsewhere.
 */
public enum LdapConnectionAuthentication implements IdEnum {

	NONE("AUTHENTICATION_NONE", 0L),
	SIMPLE("AUTHENTICATION_SIMPLE", 1L);

	private final String name;
	private final long id;

	private LdapConnectionAuthentication(String name, long id) {
		this.name = name;
		this.id = id;
	}

	/**
	 * Returns the prefixed name, e.g. "AUTHENTICATION_SIMPLE", not the constant name.
	 */
	public String toString() {
		return this.name;
	}

	public long id() {
		return this.id;
	}

	public static Optional<LdapConnectionAuthentication> fromString(String value) {
		return IdEnums.fromString(value, LdapConnectionAuthentication.values());
	}

	public static Optional<LdapConnectionAuthentication> fromString(Optional<String> value) {
		return IdEnums.fromString(value, LdapConnectionAuthentication.values());
	}
}
