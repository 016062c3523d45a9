/*
 * Lists the role states of a hot standby slave. Each state pairs the text returned by toString
 * with a numeric id from 0 to 3.
 */
package de.galberex.anfe.config.hot_standby;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * The role status of a hot standby slave.
 */
public enum HotStandbySlaveRoleStatus implements PbIdEnum
{
  INACTIVE("HOT_STANDBY_SLAVE_ROLE_STATUS_INACTIVE", 0),
  CONDITION("HOT_STANDBY_SLAVE_ROLE_STATUS_CONDITION", 1),
  ACTIVE("HOT_STANDBY_SLAVE_ROLE_STATUS_ACTIVE", 2),
  RECOVERY_CONDITION("HOT_STANDBY_SLAVE_ROLE_STATUS_RECOVERY_CONDITION", 3);

  private final String name;
  private final long id;

  private HotStandbySlaveRoleStatus(String name, long id)
  {
    this.name = name;
    this.id = id;
  }

  @Override
  public String toString()
  {
    return name;
  }

  public long id()
  {
    return id;
  }

  /**
   * Both overloads pass the input and all four constants to PbIdEnums.fromString, which returns
   * the result as a PbOptional.
   */
  public static PbOptional<HotStandbySlaveRoleStatus> fromString(
          String value)
  {
    return PbIdEnums.fromString(value, HotStandbySlaveRoleStatus.values());
  }

  public static PbOptional<HotStandbySlaveRoleStatus> fromString(
          PbOptional<String> value)
  {
    return PbIdEnums.fromString(value, HotStandbySlaveRoleStatus.values());
  }
}
