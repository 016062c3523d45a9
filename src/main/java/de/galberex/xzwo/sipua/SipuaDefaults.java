/*
 * Lists the preset profiles a SIP user agent can start from: sixteen constants with external names
 * and ids 0 to 15, looked up by name through PbIdEnums. Unlike most flag enums in this package, it
 * has no normalize method.
 */
package de.galberex.xzwo.sipua;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipuaDefaults implements PbIdEnum
{
	STANDARD ("SIPUA_DEFAULTS_STANDARD", 0),
	AASTRA_5000 ("SIPUA_DEFAULTS_AASTRA_5000", 1),
	ALCATEL ("SIPUA_DEFAULTS_ALCATEL", 2),
	ASTERISK ("SIPUA_DEFAULTS_ASTERISK", 3),
	AVM ("SIPUA_DEFAULTS_AVM", 4),
	CISCO ("SIPUA_DEFAULTS_CISCO", 5),
	ETSI_TS_103_389 ("SIPUA_DEFAULTS_ETSI_TS_103_389", 6),
	HUAWEI ("SIPUA_DEFAULTS_HUAWEI", 7),
	INNOVAPHONE ("SIPUA_DEFAULTS_INNOVAPHONE", 8),
	MICROSOFT_LYNC ("SIPUA_DEFAULTS_MICROSOFT_LYNC", 9),
	MICROSOFT_SKYPE_FOR_BUSINESS ("SIPUA_DEFAULTS_MICROSOFT_SKYPE_FOR_BUSINESS", 10),
	MICROSOFT_TEAMS ("SIPUA_DEFAULTS_MICROSOFT_TEAMS", 11),
	MICROSOFT_TEAMS_PROXY ("SIPUA_DEFAULTS_MICROSOFT_TEAMS_PROXY", 12),
	MICROSOFT_TEAMS_SITE ("SIPUA_DEFAULTS_MICROSOFT_TEAMS_SITE", 13),
	PLUSNET_IPFONIE_EXTENDED_CONNECT_1_6 ("SIPUA_DEFAULTS_PLUSNET_IPFONIE_EXTENDED_CONNECT_1_6", 14),
	GALBEREX_XCAPI ("SIPUA_DEFAULTS_GALBEREX_XCAPI", 15),
	;

	/**
	 * Holds the external string form returned by toString, e.g. SIPUA_DEFAULTS_CISCO for CISCO.
	 * Enum.name() still yields CISCO, because this private field does not replace it.
	 */
	private final String name;
	/**
	 * Stored explicitly rather than taken from ordinal(), so reordering constants does not change
	 * an id. Currently each id equals the ordinal.
	 */
	private final long id;

	private SipuaDefaults (final String name,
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

	public static PbOptional<SipuaDefaults> fromString (final String name)
	{
		return PbIdEnums.fromString (name, values ());
	}

	public static PbOptional<SipuaDefaults> fromString (final PbOptional<String> name)
	{
		return PbIdEnums.fromString (name, values ());
	}

}
