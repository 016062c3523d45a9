/*
 * Defines two rate management constants, each pairing a fixed external name with a numeric id.
 * toString yields that name, and both fromString overloads pass the name together with values() to
 * PbIdEnums to find a constant.
 */
package de.galberex.xzwo.t38;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum T38RateManagement
  implements PbIdEnum
{

  /**
   * Ids start at 0 and rise by one per constant.
   */
  TRANSFERRED_TCF ("T38_RATE_MANAGEMENT_TRANSFERRED_TCF", 0),
  LOCAL_TCF ("T38_RATE_MANAGEMENT_LOCAL_TCF", 1);

  private final String name;
  private final long id;

  private T38RateManagement (String name, long id)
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

  public static PbOptional<T38RateManagement> fromString (String name)
  {
    return PbIdEnums.fromString (name, values ());
  }

  public static PbOptional<T38RateManagement> fromString (
      PbOptional<String> name)
  {
    return PbIdEnums.fromString (name, values ());
  }

}
