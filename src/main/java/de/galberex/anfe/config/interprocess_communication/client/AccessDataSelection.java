/*
 * Enum of two access data choices, each carrying a text name, with lookups from text that ignore
 * case and report no match as empty.
 */
package de.galberex.anfe.config.interprocess_communication.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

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
   * For example, "localhost" matches LOCALHOST, while a string matching neither name gives
   * PbOptional.empty().
   */
  public static PbOptional<AccessDataSelection> fromString ( final String value )
  {
    PbArguments.checkNotNull ( value, "value" );

    for ( final AccessDataSelection enumValue : values () )
    {
      if ( enumValue.toString ().equalsIgnoreCase ( value ) )
      {
        return PbOptional.of ( enumValue );
      }
    }

    return PbOptional.empty ();
  }

  /**
   * An empty optional yields empty without any lookup; a present one is matched as in the String
   * overload.
   */
  public static PbOptional<AccessDataSelection> fromString ( final PbOptional<String> value )
  {
    PbArguments.checkNotNull ( value, "value" );

    if ( value.isPresent () )
    {
      return fromString ( value.get () );
    }
    else
    {
      return PbOptional.empty ();
    }
  }
}
