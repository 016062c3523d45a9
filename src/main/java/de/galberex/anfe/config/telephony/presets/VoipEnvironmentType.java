/*
 * Lists three VoIP environment types, each with a fixed name returned by toString and a numeric id
 * of 0, 1 or 2 exposed through PbIdEnum; both fromString overloads hand the lookup to PbIdEnums
 * together with all constants.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum VoipEnvironmentType implements PbIdEnum
{
	/**
	 * Ids are stored apart from the ordinal, so reordering constants leaves id() unchanged.
	 */
	SIP_SYSTEM( "SIP_SYSTEM", 0x0000000000000000 ),
	SIP_PROVIDER( "SIP_PROVIDER", 0x0000000000000001 ),
	SIP_PHONES( "SIP_PHONES", 0x0000000000000002 ),
	;
	
	
	private final String name;
	private final long id;
	
	
	private VoipEnvironmentType(final String name, final long id)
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
	
	
	public static PbOptional<VoipEnvironmentType> fromString(final String value)
	{
		return PbIdEnums.fromString( value, VoipEnvironmentType.values() );
	}
	
	
	public static PbOptional<VoipEnvironmentType> fromString(final PbOptional<String> value)
	{
		return PbIdEnums.fromString( value, VoipEnvironmentType.values() );
	}
}
