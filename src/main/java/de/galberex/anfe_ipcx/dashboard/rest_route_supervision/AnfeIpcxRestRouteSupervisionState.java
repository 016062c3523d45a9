/*
 * Supervision states of a REST route, each tied to a text form; toString returns that text, and
 * fromString looks up a state among values() via Enums.fromString, returning a PbOptional.
 */
package de.galberex.anfe_ipcx.dashboard.rest_route_supervision;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxRestRouteSupervisionState {
  AVAILABLE("available"),
  DNS_FAILED("dnsFailed"),
  /**
   * The text form differs from the constant name here: TCP_CHANNEL_FAILED is stored as "tcpError".
   */
  TCP_CHANNEL_FAILED("tcpError"),
  TLS_CHANNEL_FAILED("tlsError"),
  WAITING("waiting"),
  NO_REQUEST_MADE("noRequestMade"),
  NETWORK_DOWN("networkDown");

  private final String name;

  private AnfeIpcxRestRouteSupervisionState(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return this.name;
  }

  public static PbOptional<AnfeIpcxRestRouteSupervisionState> fromString(String value) {
    return Enums.fromString(value, values());
  }

  public static PbOptional<AnfeIpcxRestRouteSupervisionState> fromString(PbOptional<String> value) {
    return Enums.fromString(value, values());
  }
}
