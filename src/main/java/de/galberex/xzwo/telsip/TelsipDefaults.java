/*
 * Fixed set of named default profiles, each pairing a prefixed external name, which toString
 * returns, with a numeric id (STANDARD 0, MICROSOFT_TEAMS 1).
 */
package de.galberex.xzwo.telsip;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TelsipDefaults implements PbIdEnum {
  STANDARD("TELSIP_DEFAULTS_STANDARD", 0),
  MICROSOFT_TEAMS("TELSIP_DEFAULTS_MICROSOFT_TEAMS", 1);

  private final String name;
  private final long id;

  private TelsipDefaults(String name, long id) {
    this.name = name;
    this.id = id;
  }

  @Override
  public String toString() {
    return name;
  }

  public long id() {
    return id;
  }

  /**
   * Lookup is delegated to PbIdEnums over values(), so a constant added to the enum is found
   * without touching this method.
   */
  public static PbOptional<TelsipDefaults> fromString(String name) {
    return PbIdEnums.fromString(name, values());
  }

  public static PbOptional<TelsipDefaults> fromString(PbOptional<String> name) {
    return PbIdEnums.fromString(name, values());
  }
}
