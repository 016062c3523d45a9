/*
 * Maps the recovery modes for a hot standby main system to AnStandbyMainRecoveryMode. Each
 * constant holds one counterpart value and one text name, and lookups run both ways.
 */
package de.galberex.anfe_ipcx.hot_standby;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.an_standby.main.AnStandbyMainRecoveryMode;

public enum AnfeIpcxHotStandbyMasterRecoveryMode {

  /**
   * The text names differ from the constant names. For example, IMMEDIATE prints as
   * AS_SOON_AS_POSSIBLE through toString.
   */
  IMMEDIATE("AS_SOON_AS_POSSIBLE", AnStandbyMainRecoveryMode.IMMEDIATE),
  NEVER("STANDBY_SYSTEM_INACTIVE", AnStandbyMainRecoveryMode.NEVER),
  CONDITION("CONDITIONALLY", AnStandbyMainRecoveryMode.CONDITION)
  ;

  private final String name;
  private final AnStandbyMainRecoveryMode xzwoType;

  private AnfeIpcxHotStandbyMasterRecoveryMode(final String name, final AnStandbyMainRecoveryMode xzwoType) {
    this.name = name;
    this.xzwoType = xzwoType;
  }

  @Override
  public String toString() {
    return name;
  }

  public AnStandbyMainRecoveryMode getXzwoType() {
    return xzwoType;
  }

  public static PbOptional<AnfeIpcxHotStandbyMasterRecoveryMode> fromString(final String value) {
    return Enums.fromString(value, values());
  }

  public static PbOptional<AnfeIpcxHotStandbyMasterRecoveryMode> fromString(final PbOptional<String> value) {
    return Enums.fromString(value, values());
  }

  /**
   * Scans all constants in order and compares them by identity, which holds for enum values. A
   * null argument fails the check. A counterpart value with no matching constant throws
   * UnimplementedEnumError instead of returning a value.
   */
  public static AnfeIpcxHotStandbyMasterRecoveryMode fromXzwoType(final AnStandbyMainRecoveryMode xzwoType) {
    PbArguments.checkNotNull(xzwoType, "xzwoType");
    for (final AnfeIpcxHotStandbyMasterRecoveryMode value : values()) {
      if (value.getXzwoType() == xzwoType) {
        return value;
      }
    }
    throw new UnimplementedEnumError(xzwoType);
  }

}
