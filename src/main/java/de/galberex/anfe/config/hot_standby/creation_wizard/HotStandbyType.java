/*
 * Three fixed choices whose external text, returned by toString, is set per constant in the
 * constructor.
 */
package de.galberex.anfe.config.hot_standby.creation_wizard;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * The toString names differ from the constant names. fromString works from these strings through
 * Enums.
 */
public enum HotStandbyType {
  /**
   * Changing one of these texts changes what toString yields for that constant and which input
   * fromString maps to it.
   */
  MAIN_SYSTEM_ONLY("MAIN_SYSTEM"),
  STANDBY_SYSTEM_ONLY("STANDBY_SYSTEM"),
  BOTH_SYSTEMS_WITH_REPLICATION("FULL_WITH_REPLICATION");

  private final String name;

  private HotStandbyType(final String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return this.name;
  }

  public static PbOptional<HotStandbyType> fromString(final String value) {
    return Enums.fromString(value, HotStandbyType.values());
  }

  /**
   * Same lookup for a value that may be absent; what an absent value yields is decided by Enums.
   */
  public static PbOptional<HotStandbyType> fromString(final PbOptional<String> value) {
    return Enums.fromString(value, HotStandbyType.values());
  }
}
