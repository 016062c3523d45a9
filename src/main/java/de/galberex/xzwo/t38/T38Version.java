/*
 * Defines five version constants, each pairing a fixed external name with a numeric id. toString
 * yields that name, and both fromString overloads pass the name together with values() to
 * PbIdEnums to find a constant.
 */
package de.galberex.xzwo.t38;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum T38Version
  implements PbIdEnum
{

  /**
   * Each constant's id equals the digit in its name, from 0 to 4.
   */
  _0 ("T38_VERSION_0", 0),
  _1 ("T38_VERSION_1", 1),
  _2 ("T38_VERSION_2", 2),
  _3 ("T38_VERSION_3", 3),
  _4 ("T38_VERSION_4", 4);

  private final String name;
  private final long id;

  private T38Version (String name, long id)
  {
    this.name = name;
    this.id = id;
  }

  @Override
  public String toString ()
  {
    return name;
  }

  public long id ()
  {
    return id;
  }

  public static PbOptional<T38Version> fromString (String name)
  {
    return PbIdEnums.fromString (name, values ());
  }

  public static PbOptional<T38Version> fromString (PbOptional<String> name)
  {
    return PbIdEnums.fromString (name, values ());
  }

}
