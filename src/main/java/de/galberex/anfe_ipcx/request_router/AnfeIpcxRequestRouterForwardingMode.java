/*
 * Lists the directions in which a request router forwards between its primary and secondary edge,
 * or DISABLED to turn forwarding off. Each constant is spelled as its own name. The text that
 * toString returns is what the fromString overloads match through Enums.fromString against
 * values(), so changing a constant's string changes which input parses to it.
 */
package de.galberex.anfe_ipcx.request_router;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxRequestRouterForwardingMode
{
  BI_DIRECTIONAL            ("BI_DIRECTIONAL"),
  PRIMARY_TO_SECONDARY_EDGE ("PRIMARY_TO_SECONDARY_EDGE"),
  SECONDARY_TO_PRIMARY_EDGE ("SECONDARY_TO_PRIMARY_EDGE"),
  DISABLED                  ("DISABLED");

  // instance variables
  private final String name;

  // constructor
  private AnfeIpcxRequestRouterForwardingMode(final String name) {
    this.name = name;
  }

  // properties
  @Override
  public String toString() {
    return name;
  }

  // object creation
  public static PbOptional<AnfeIpcxRequestRouterForwardingMode> fromString(final String value) {
    return Enums.fromString(value, values());
  }

  public static PbOptional<AnfeIpcxRequestRouterForwardingMode> fromString(final PbOptional<String> value) {
    return Enums.fromString(value, values());
  }
}
