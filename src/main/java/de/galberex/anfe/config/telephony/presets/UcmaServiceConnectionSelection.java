/*
 * Lists two service connection selections, each holding a fixed name that toString returns and
 * fromString matches case-insensitively, with an empty result for unknown text.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum UcmaServiceConnectionSelection
{
	ACCESS_DATA( "ACCESS_DATA" ),
	NONE( "NONE" ),
	;
	
	
	private final String name;
	
	
	private UcmaServiceConnectionSelection(final String name)
	{
		this.name = name;
	}
	
	
	@Override
	public String toString()
	{
		return this.name;
	}
	
	
	public static PbOptional<UcmaServiceConnectionSelection> fromString(final String value)
	{
		PbArguments.checkNotNull( value, "value" );
		
		// Linear scan over all constants; "access_data" matches ACCESS_DATA, while "other" yields
		// empty.
		for ( final UcmaServiceConnectionSelection e : UcmaServiceConnectionSelection.values() )
		{
			if ( e.toString().equalsIgnoreCase( value ) ) { return PbOptional.of( e ); }
		}
		return PbOptional.empty();
	}
	
	
	public static PbOptional<UcmaServiceConnectionSelection> fromString(final PbOptional<String> value)
	{
		PbArguments.checkNotNull( value, "value" );
		
		// An absent input gives an empty result instead of an error.
		if ( value.isPresent() )
		{
			return UcmaServiceConnectionSelection.fromString( value.get() );
		}
		else
		{
			return PbOptional.empty();
		}
	}
}
