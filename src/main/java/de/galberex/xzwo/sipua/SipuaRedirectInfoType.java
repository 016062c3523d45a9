/*
 * Defines one choice among five redirect-info modes, as named constants with ids 0 to 4, looked up
 * by name through PbIdEnums.
 */
package de.galberex.xzwo.sipua;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipuaRedirectInfoType implements PbIdEnum
{
	ALL ("SIPUA_REDIRECT_INFO_TYPE_ALL", 0),
	FIRST ("SIPUA_REDIRECT_INFO_TYPE_FIRST", 1),
	LAST ("SIPUA_REDIRECT_INFO_TYPE_LAST", 2),
	MAP ("SIPUA_REDIRECT_INFO_TYPE_MAP", 3),
	MAP_NON_ANONYMOUS ("SIPUA_REDIRECT_INFO_TYPE_MAP_NON_ANONYMOUS", 4),
	;

	private final String name;
	private final long id;

	private SipuaRedirectInfoType (final String name,
	                               final long id)
	{
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString ()
	{
		return name;
	}

	public long id ()
	{
		return id;
	}

	/**
	 * Both overloads pass every constant from values() to PbIdEnums, so a newly added constant is
	 * included in the search without other changes.
	 */
	public static PbOptional<SipuaRedirectInfoType> fromString (final String name)
	{
		return PbIdEnums.fromString (name, values ());
	}

	public static PbOptional<SipuaRedirectInfoType> fromString (final PbOptional<String> name)
	{
		return PbIdEnums.fromString (name, values ());
	}

}
