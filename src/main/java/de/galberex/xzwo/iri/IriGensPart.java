/*
 * Names the IRI components that IriGens locates, reads, replaces and deletes; each constant
 * carries a string name, returned by toString, and a fixed numeric id from 0 to 10.
 */
package de.galberex.xzwo.iri;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum IriGensPart
implements PbIdEnum
{ 
  IRI("IRI_GENS_PART_IRI", 0l),
  SCHEME("IRI_GENS_PART_SCHEME", 1l),
  HIER("IRI_GENS_PART_HIER", 2l),
  AUTHORITY("IRI_GENS_PART_AUTHORITY", 3l),
  USERINFO("IRI_GENS_PART_USERINFO", 4l),
  HOST("IRI_GENS_PART_HOST", 5l),
  PORT("IRI_GENS_PART_PORT", 6l),
  PATH("IRI_GENS_PART_PATH", 7l),
  QUERY("IRI_GENS_PART_QUERY", 8l),
  FRAGMENT("IRI_GENS_PART_FRAGMENT", 9l),
  OPAQUE("IRI_GENS_PART_OPAQUE", 10l); 
  
  private final String name;
  private final long id;
  
  private IriGensPart(String name, long id)
  { 
    this.name = name;
    this.id = id;
  }
  
  // Properties
  
  @Override
  public String toString()
  { 
    return this.name;
  }
  
  @Override
  public long id()
  { return this.id;}

  // Interface
  
  public static PbOptional<IriGensPart> fromString(String value)
  { 
    // Delegates to PbIdEnums with every declared constant and returns its optional result.
    return PbIdEnums.fromString(value, IriGensPart.values());
  }
}
