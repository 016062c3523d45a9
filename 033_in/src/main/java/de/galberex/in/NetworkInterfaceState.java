/*
 * Represents a network interface's state, parses it from plain or optional strings through the
 * shared enum helper, and ranks states so UP sorts before DOWN.
 */
package de.galberex.in;

import de.galberex.pb.PbEnums;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnimplementedEnumError;

public enum NetworkInterfaceState {
  UNKNOWN,
  UP,
  DOWN;

  /**
   * Matching is delegated to PbEnums against every constant from values().
   */
  public static PbOptional<NetworkInterfaceState> fromString(final String value) {
    return PbEnums.fromString(value, values());
  }

  public static PbOptional<NetworkInterfaceState> fromString(final PbOptional<String> value) {
    return PbEnums.fromString(value, values());
  }

  // Orders UP before DOWN; UNKNOWN cannot be compared.
  public static int compareStatus(NetworkInterfaceState status1, NetworkInterfaceState status2) {
    switch (status1) {
      case UP:
        switch (status2) {
          case UP:
            return 0;
          case DOWN:
            // Negative means UP first, so compareStatus(UP, DOWN) is -1 and compareStatus(DOWN,
            // UP) is 1.
            return -1;
          default:
            throw new PbUnimplementedEnumError(status2);
        }

      case DOWN:
        switch (status2) {
          case UP:
            return 1;
          case DOWN:
            return 0;
          default:
            throw new PbUnimplementedEnumError(status2);
        }

      // Reached for UNKNOWN first; a null argument throws NullPointerException at the switch
      // instead.
      default:
        throw new PbUnimplementedEnumError(status1);
    }
  }
}
