/*
 * Lists the kinds of transport connection, each with a stored name that toString returns and a
 * numeric id. Both fromString overloads parse through PbIdEnums over all constants, so the name
 * written under a type key can be read back as a constant.
 */
package de.galberex.anfe_ipcx.transport_connection;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxTransportConnectionType implements PbIdEnum
{
  STANDARD("STANDARD", 0L),
  LOAD_BALANCING("LOAD_BALANCING", 1L),
  SIP_REGISTRATION("SIP_REGISTRATION", 2L),
  SRV_LOAD_BALANCER("SRV_LOAD_BALANCER", 3L),
  PLAIN("PLAIN", 4L),
  NONE("", 5L);

  /**
   * The name passed to the constructor, which toString returns in place of the constant's own
   * name.
   */
  private final String name;
  private final long id;

  AnfeIpcxTransportConnectionType(String name, long id)
  {
    this.name = name;
    this.id = id;
  }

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

  public static PbOptional<AnfeIpcxTransportConnectionType> fromString(String value)
  {
    return PbIdEnums.fromString(value, AnfeIpcxTransportConnectionType.values());
  }

  public static PbOptional<AnfeIpcxTransportConnectionType> fromString(
    PbOptional<String> value)
  {
    return PbIdEnums.fromString(value, AnfeIpcxTransportConnectionType.values());
  }
}
