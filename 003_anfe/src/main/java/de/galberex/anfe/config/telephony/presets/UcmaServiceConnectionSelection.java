package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/**
 * The stored string form of each constant is its name; renaming a constant's string breaks
 * restoring of earlier stores.
 */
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
		final String ret = this.name;
		
		return ret;
	}
	
	
	/**
	 * Matching ignores case, so "none" and "NONE" both give NONE; an unknown text gives empty, and
	 * null is rejected.
	 */
	public static Optional<UcmaServiceConnectionSelection> fromString(final String value)
	{
		Arguments.checkNotNull( value, "value" );
		
		for ( final UcmaServiceConnectionSelection e : UcmaServiceConnectionSelection.values() )
		{
			if ( e.toString().equalsIgnoreCase( value ) ) { return Optional.of( e ); }
		}
		return Optional.empty();
	}
	
	
	/**
	 * An absent value gives empty; the Optional itself must not be null.
	 */
	public static Optional<UcmaServiceConnectionSelection> fromString(final Optional<String> value)
	{
		Arguments.checkNotNull( value, "value" );
		
		if ( value.isPresent() )
		{
			return UcmaServiceConnectionSelection.fromString( value.get() );
		}
		else
		{
			return Optional.empty();
		}
	}
}
