package de.galberex.anfe.config.hot_standby;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * The system status of a hot standby system.
 */
public enum HotStandbySystemStatus implements PbIdEnum
{
  /**
   * The resp. hot standby system is currently out of service.
   */
  OUT_OF_SERVICE("HOT_STANDBY_SYSTEM_STATUS_OUT_OF_SERVICE", 0),
  /**
   * The resp. hot standby system operates in active mode.
   */
  ACTIVE("HOT_STANDBY_SYSTEM_STATUS_ACTIVE", 1),
  /**
   * The resp. hot standby system operates in standby mode.
   */
  STANDBY("HOT_STANDBY_SYSTEM_STATUS_STANDBY", 2),
  NOT_COMMITTED("HOT_STANDBY_LINK_STATUS_NOT_COMMITTED", 3),
  /**
   * The resp. hot standby system is in unknown status.
   */
  UNKNOWN("HOT_STANDBY_LINK_STATUS_UNKNOWN", 4);

  /**
   * The external name returned by toString can differ from the constant name.
   */
  private final String name;
  private final long id;

  private HotStandbySystemStatus(String name, long id)
  {
    this.name = name;
    this.id = id;
  }

  @Override
  public String toString()
  {
    return name;
  }

  /**
   * Ids run 0 to 4 in declaration order and must stay distinct.
   */
  public long id()
  {
    return id;
  }

  /**
   * Delegates to IdEnums with all constants; the result is an Optional rather than an exception.
   */
  public static PbOptional<HotStandbySystemStatus> fromString(
          String value)
  {
    return PbIdEnums.fromString(value, HotStandbySystemStatus.values());
  }

  public static PbOptional<HotStandbySystemStatus> fromString(
          PbOptional<String> value)
  {
    return PbIdEnums.fromString(value, HotStandbySystemStatus.values());
  }
}
