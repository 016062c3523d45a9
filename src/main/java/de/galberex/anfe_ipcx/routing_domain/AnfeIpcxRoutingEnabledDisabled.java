/*
 * Represents an enabled or disabled routing setting, each with the string that toString returns,
 * and both fromString overloads parse a plain or optional string back through Enums.fromString.
 */
package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxRoutingEnabledDisabled {
  ENABLED("enabled"),
  DISABLED("disabled");
  private final String name;
  private AnfeIpcxRoutingEnabledDisabled(String name) {
    this.name = name;
  }
  @Override
  public String toString() {
    return name;
  }
  public static PbOptional<AnfeIpcxRoutingEnabledDisabled> fromString(final String value) { return Enums.fromString(value, values()); }
  public static PbOptional<AnfeIpcxRoutingEnabledDisabled> fromString(final PbOptional<String> value) { return Enums.fromString(value, values()); }
}
