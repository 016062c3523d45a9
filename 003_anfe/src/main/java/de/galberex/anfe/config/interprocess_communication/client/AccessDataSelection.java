package de.galberex.anfe.config.interprocess_communication.client;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/**
 * Selection of client access data. The string form is what toString returns and what fromString
 * matches against.
 */
public enum AccessDataSelection
{
  LOCALHOST ( "LOCALHOST" ),

  OTHER ( "OTHER" );

  private final String name;

  private AccessDataSelection ( final String name )
  {
    this.name = name;
  }

  @Override
  public String toString ()
  {
    return name;
  }

  /**
   * Matching ignores case, so "localhost" gives LOCALHOST. An unknown string returns empty instead
   * of throwing, but a null string is rejected.
   */
  public static Optional<AccessDataSelection> fromString ( final String value )
  {
    Arguments.checkNotNull ( value, "value" );

    for ( final AccessDataSelection enumValue : values () )
    {
      if ( enumValue.toString ().equalsIgnoreCase ( value ) )
      {
        return Optional.of ( enumValue );
      }
    }

    return Optional.empty ();
  }

  public static Optional<AccessDataSelection> fromString ( final Optional<String> value )
  {
    Arguments.checkNotNull ( value, "value" );

    if ( value.isPresent () )
    {
      return fromString ( value.get () );
    }
    else
    {
      return Optional.empty ();
    }
  }
}
