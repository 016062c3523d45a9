/*
 * Lists the two choices for an LDAP client connection, reusing a reference or creating a new one,
 * each with a string and a fixed id, parsed through the shared id-enum helper.
 */
package de.galberex.anfe.config.directory.wizard;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum LdapClientConnectionSelection implements PbIdEnum
{
  //============================================================================
  USE_REFERENCE( "USE_REFERENCE", 0l ),
  CREATE_NEW( "CREATE_NEW", 1l )
  ;

  //============================================================================
  private final String name;
  /**
   * Ids 0 and 1 are set explicitly, independent of declaration order.
   */
  private final long id;

  //============================================================================
  private LdapClientConnectionSelection( String name, long id )
  {
    this.name = name;
    this.id = id;
  }

  //============================================================================
  @Override
  public String toString()
  {
    return name;
  }

  @Override
  public long id()
  {
    return id;
  }

  public static PbOptional< LdapClientConnectionSelection > fromString( String value )
  {
    return PbIdEnums.< LdapClientConnectionSelection > fromString( value, LdapClientConnectionSelection.values() );
  }

  /**
   * Both overloads pass the full values() array to PbIdEnums, so an added constant becomes
   * parsable without changes here.
   */
  public static PbOptional< LdapClientConnectionSelection > fromString( PbOptional< String > value )
  {
    return PbIdEnums.< LdapClientConnectionSelection > fromString( value, LdapClientConnectionSelection.values() );
  }
}
