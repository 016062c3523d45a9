package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/**
 * The stored string form of each constant is its name; changing it breaks restoring of earlier
 * stores.
 */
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
		final String ret = this.name;
		
		return ret;
	}
	
	
	/**
	 * Matching ignores case; an unknown text gives empty rather than an error, and null is
	 * rejected.
	 */
	public static Optional<WebrtcDirectorySelection> fromString(final String value)
	{
		Arguments.checkNotNull( value, "value" );
		
		for ( final WebrtcDirectorySelection e : WebrtcDirectorySelection.values() )
		{
			if ( e.toString().equalsIgnoreCase( value ) ) { return Optional.of( e ); }
		}
		return Optional.empty();
	}
	
	
	/**
	 * An absent value gives empty; the Optional itself must not be null.
	 */
	public static Optional<WebrtcDirectorySelection> fromString(final Optional<String> value)
	{
		Arguments.checkNotNull( value, "value" );
		
		if ( value.isPresent() )
		{
			return WebrtcDirectorySelection.fromString( value.get() );
		}
		else
		{
			return Optional.empty();
		}
	}
}
