/*
 * Lists three load levels with fixed ids 0, 1 and 2 and prefixed printable names. Both fromString
 * overloads hand the lookup to PbIdEnums over all constants.
 */
package de.galberex.xzwo.sipst;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipstLoad
implements PbIdEnum
{
	LOW(
		"SIPST_LOAD_LOW",
		0L),

	MEDIUM(
		"SIPST_LOAD_MEDIUM",
		1L),

	HIGH(
		"SIPST_LOAD_HIGH",
		2L),

	;

	SipstLoad(final String name, final long id)
	{
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString()
	{
		// Returns the SIPST_LOAD_ prefixed string, not the constant identifier.
		return this.name;
	}

	@Override
	public long id()
	{
		return this.id;
	}

	public static PbOptional<SipstLoad> fromString(final String value)
	{
		return PbIdEnums.fromString(value, SipstLoad.values());
	}

	public static PbOptional<SipstLoad> fromString(final PbOptional<String> value)
	{
		return PbIdEnums.fromString(value, SipstLoad.values());
	}

	private final String name;
	private final long id;
}
