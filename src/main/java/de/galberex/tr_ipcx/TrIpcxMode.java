package de.galberex.tr_ipcx;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Each constant carries the string used for it in storage. SPLIT is written as "SPLIT_FILE", not
 * as its constant name.
 */
public enum TrIpcxMode {

  FILE("FILE"),

  SPLIT("SPLIT_FILE");

  private final String name;

  private TrIpcxMode(final String name) {
    this.name = name;
  }

  /**
   * Returns the name of this enum in format, that is suitable of storage purpose.
   * @return The name of this enum in format, that is suitable of storage purpose.
   * @see Enum#toString()
   *      Enum.toString
   */
  @Override
  public String toString() {
    // Returns the storage string, so for SPLIT it differs from name().
    return this.name;
  }

  /**
   * Returns the enum for a specified string. The string argument should be the same as the name of
   * the enum.
   * @param value name of the enum.
   * @return enum for a specified string.
   * @see PbEnums#fromString(String, Enum[])
   *      PbEnums.fromString
   */
  public static PbOptional<TrIpcxMode> fromString(final String value) {
    return Enums.fromString(value, values());
  }

  /**
   * Returns the enum for a specified string. The string argument should be the same as the name of
   * the enum.
   * @param value name of the enum.
   * @return enum for a specified string.
   * @see PbEnums#fromString(PbOptional, Enum[])
   *      PbEnums.fromString
   */
  public static PbOptional<TrIpcxMode> fromString(final PbOptional<String> value) {
    return Enums.fromString(value, values());
  }

}
