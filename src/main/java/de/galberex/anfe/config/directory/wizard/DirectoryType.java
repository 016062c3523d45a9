/*
 * Enumerates the kinds of directory, each carrying a display string and a numeric id, and parses
 * text back into a constant through the shared id-enum helper.
 */
package de.galberex.anfe.config.directory.wizard;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum DirectoryType implements PbIdEnum
{
  //============================================================================
  STATIC_DIAL_STRING_DIRECTORY ( "STATIC_DIAL_STRING_DIRECTORY", 0l ),
  LDAP_DIRECTORY( "LDAP_DIRECTORY", 1l ),
  AZURE_ACTIVE_DIRECTORY( "AZURE_ACTIVE_DIRECTORY", 2l ),
  STATIC_USER_DIRECTORY( "STATIC_USER_DIRECTORY", 3l ),
  AGGREGATE_DIRECTORY( "AGGREGATE_DIRECTORY", 4l ),
  DB_DIRECTORY( "DB_DIRECTORY", 5l )
  ;

  //============================================================================
  private final String name;
  /**
   * Ids are fixed per constant, 0 to 5, rather than taken from ordinal(), so reordering the
   * constants leaves them unchanged.
   */
  private final long id;

  //============================================================================
  private DirectoryType( String name, long id )
  {
    this.name = name;
    this.id = id;
  }

  //============================================================================
  @Override
  public String toString()
  {
    // Returns the stored name, which for every constant here equals its identifier.
    return name;
  }

  @Override
  public long id()
  {
    return id;
  }

  /**
   * Both overloads return a PbOptional, and the lookup over all six values is done by PbIdEnums.
   */
  public static PbOptional< DirectoryType > fromString( String value )
  {
    return PbIdEnums.< DirectoryType > fromString( value, DirectoryType.values() );
  }

  public static PbOptional< DirectoryType > fromString( PbOptional< String > value )
  {
    return PbIdEnums.< DirectoryType > fromString( value, DirectoryType.values() );
  }
}
