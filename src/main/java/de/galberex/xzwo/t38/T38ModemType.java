/*
 * Defines two modem type constants, each pairing a fixed external name with a numeric id. toString
 * yields that name, and both fromString overloads pass the name together with values() to
 * PbIdEnums to find a constant.
 */
package de.galberex.xzwo.t38;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum T38ModemType
  implements PbIdEnum
{

  /**
   * Ids start at 0 and rise by one per constant.
   */
  G3 ("T38_MODEM_TYPE_G3", 0),
  G3_AND_V34G3 ("T38_MODEM_TYPE_G3_AND_V34G3", 1);

  private final String name;
  private final long id;

  private T38ModemType (String name, long id)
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

  public static PbOptional<T38ModemType> fromString (String name)
  {
    return PbIdEnums.fromString (name, values ());
  }

  public static PbOptional<T38ModemType> fromString (PbOptional<String> name)
  {
    return PbIdEnums.fromString (name, values ());
  }

}
