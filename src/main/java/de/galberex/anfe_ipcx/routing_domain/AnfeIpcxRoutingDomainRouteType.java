/*
 * Lists the two kinds of routing-domain route, each with the exact string that toString returns,
 * and both fromString overloads map a plain or optional string back to a kind through
 * Enums.fromString.
 */
package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxRoutingDomainRouteType {
  ESTABLISHMENT("establishment"),
  PATH_REPLACEMENT("pathReplacement");
  private final String name;
  private AnfeIpcxRoutingDomainRouteType(String name) {
    this.name = name;
  }
  @Override
  public String toString() { return name; }
  public static PbOptional<AnfeIpcxRoutingDomainRouteType> fromString(final String value) { return Enums.fromString(value, values()); }
  public static PbOptional<AnfeIpcxRoutingDomainRouteType> fromString(final PbOptional<String> value) { return Enums.fromString(value, values()); }
}
