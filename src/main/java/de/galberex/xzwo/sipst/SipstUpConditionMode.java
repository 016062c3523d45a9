/*
 * Lists four up-condition modes with fixed ids 0 through 3 and prefixed printable names, looked up
 * by PbIdEnums across all constants.
 */
package de.galberex.xzwo.sipst;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipstUpConditionMode
implements PbIdEnum
{
	NONE(
		"SIPST_UP_CONDITION_MODE_NONE",
		0L),

	DISABLE_TRANSPORTS(
		"SIPST_UP_CONDITION_MODE_DISABLE_TRANSPORTS",
		1L),

	DISABLE_TRANSPORTS_NO_FLOWS(
		"SIPST_UP_CONDITION_MODE_DISABLE_TRANSPORTS_NO_FLOWS",
		2L),

	/**
	 * The identifier here is spelled TERMINTATE while its printable name ends in TERMINATE. Java
	 * code refers to the former, and toString yields the latter.
	 */
	DISABLE_TRANSPORTS_NO_FLOWS_TERMINTATE(
		"SIPST_UP_CONDITION_MODE_DISABLE_TRANSPORTS_NO_FLOWS_TERMINATE",
		3L),

	;

	SipstUpConditionMode(final String name, final long id)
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

	public static PbOptional<SipstUpConditionMode> fromString(final String value)
	{
		return PbIdEnums.fromString(value, SipstUpConditionMode.values());
	}

	public static PbOptional<SipstUpConditionMode> fromString(final PbOptional<String> value)
	{
		return PbIdEnums.fromString(value, SipstUpConditionMode.values());
	}

	private final String name;
	private final long id;
}
