/*
 * Lists two directory selections, USE_REFERENCE and CREATE_NEW, each holding a fixed name that
 * toString returns and fromString matches case-insensitively.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum WebrtcDirectorySelection
{
	USE_REFERENCE( "USE_REFERENCE" ),
	CREATE_NEW( "CREATE_NEW" ),
	;
	
	
	private final String name;
	
	
	private WebrtcDirectorySelection(final String name)
	{
		this.name = name;
	}
	
	
	@Override
	public String toString()
	{
		return this.name;
	}
	
	
	public static PbOptional<WebrtcDirectorySelection> fromString(final String value)
	{
		PbArguments.checkNotNull( value, "value" );
		
		// Returns the first constant whose name matches ignoring case, so "create_new" gives
		// CREATE_NEW; any other text gives empty.
		for ( final WebrtcDirectorySelection e : WebrtcDirectorySelection.values() )
		{
			if ( e.toString().equalsIgnoreCase( value ) ) { return PbOptional.of( e ); }
		}
		return PbOptional.empty();
	}
	
	
	public static PbOptional<WebrtcDirectorySelection> fromString(final PbOptional<String> value)
	{
		PbArguments.checkNotNull( value, "value" );
		
		// An absent value maps to empty rather than being rejected; only a null wrapper fails the
		// argument check.
		if ( value.isPresent() )
		{
			return WebrtcDirectorySelection.fromString( value.get() );
		}
		else
		{
			return PbOptional.empty();
		}
	}
}
