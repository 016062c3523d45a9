/*
 * Lists the LDAP connection authentication modes, each with a fixed string name that toString
 * returns and a numeric id. Both fromString overloads resolve a value against these constants
 * through PbIdEnums and return an optional.
 */
package de.galberex.ldap;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * LDAP connection authentication.
 */
public enum LdapConnectionAuthentication
implements PbIdEnum
{
    /**
     * toString returns this string name rather than the constant name, and the ids here are 0 and
     * 1.
     */
    NONE("AUTHENTICATION_NONE", 0L),
    SIMPLE("AUTHENTICATION_SIMPLE", 1L),
    ;
    private final String name;
    private final long id;

    private LdapConnectionAuthentication(String name, long id)
    {
	this.name = name;
	this.id = id;
    }

    @Override
    public String toString()
    {
	return this.name;
    }

    @Override
    public long id()
    {
	return this.id;
    }

    public static PbOptional<LdapConnectionAuthentication> fromString(String value)
    {
	return PbIdEnums.fromString(value, LdapConnectionAuthentication.values());
    }

    public static PbOptional<LdapConnectionAuthentication> fromString(PbOptional<String> value)
    {
	return PbIdEnums.fromString(value, LdapConnectionAuthentication.values());
    }

}
