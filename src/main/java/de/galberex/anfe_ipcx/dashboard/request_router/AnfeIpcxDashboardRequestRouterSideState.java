/*
 * States one side of a request router can report, each with a string that toString returns. Both
 * fromString overloads look the value up among values() through Enums.fromString and return a
 * PbOptional.
 */
package de.galberex.anfe_ipcx.dashboard.request_router;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxDashboardRequestRouterSideState {

  DOWN("DOWN"),
  /**
   * The string is "DOWN_BY_CONDITION", so for this constant name() and toString() differ.
   */
  DOWN_CONDITION("DOWN_BY_CONDITION"),
  TCP_DOWN("TCP_DOWN"),
  UDP_DOWN("UDP_DOWN"),
  UP("UP");

  private final String name;

  private AnfeIpcxDashboardRequestRouterSideState(final String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  public static PbOptional<AnfeIpcxDashboardRequestRouterSideState> fromString(final String value) {
    return Enums.fromString(value, values());
  }

  public static PbOptional<AnfeIpcxDashboardRequestRouterSideState> fromString(final PbOptional<String> value) {
    return Enums.fromString(value, values());
  }
}
