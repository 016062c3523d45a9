/*
 * Lists the load levels a transport connection can report, each paired with a lowercase text form
 * that toString returns. The connection stores that text, and fromString looks it up again among
 * all constants through Enums.fromString, returning a PbOptional.
 */
package de.galberex.anfe_ipcx.dashboard.request_router;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxDashboardRequestRouterTransportConnectionLoad {

  HIGH("high"),
  LOW("low"),
  MEDIUM("medium"),
  UNKNOWN("unknown");

  private final String name;

  private
  AnfeIpcxDashboardRequestRouterTransportConnectionLoad(final String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return this.name;
  }

  public static
  PbOptional<AnfeIpcxDashboardRequestRouterTransportConnectionLoad> fromString(
      final String value) {
    return Enums.fromString(value,
        AnfeIpcxDashboardRequestRouterTransportConnectionLoad.values());
  }

  /**
   * The connection's restore calls this overload, passing the optional from store.getValue
   * straight in.
   */
  public static
  PbOptional<AnfeIpcxDashboardRequestRouterTransportConnectionLoad> fromString(
      final PbOptional<String> value) {
    return Enums.fromString(value,
        AnfeIpcxDashboardRequestRouterTransportConnectionLoad.values());
  }

}
