/*
 * Lists the possible outcomes of a hot standby handover. Each constant pairs a text name with a
 * numeric id for PbIdEnum, and PbIdEnums parses text back into a constant.
 */
package de.galberex.anfe_ipcx.hot_standby;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxHotStandbyHandOverResult implements PbIdEnum {

  SUCCESS("SUCCESS", 0),
  LINK("LINK", 1),
  /**
   * Here and in the three SLAVE_ constants below, the text differs from the constant name, and
   * toString returns the text.
   */
  MASTER_UP("MAIN_UP", 2),
  RECOVERY("RECOVERY", 3),
  SLAVE_DISABLED("STANDBY_DISABLED", 4),
  SLAVE_MAINTENANCE("STANDBY_MAINTENANCE", 5),
  SLAVE_CONDITION("STANDBY_CONDITION", 6),
  ;

  private final String name;
  private final long id;

  private AnfeIpcxHotStandbyHandOverResult(final String name, final long id) {
    this.name = name;
    this.id = id;
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  public long id() {
    return id;
  }


  public static PbOptional<AnfeIpcxHotStandbyHandOverResult> fromString(final String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<AnfeIpcxHotStandbyHandOverResult> fromString(final PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }

}
