/*
 * Lists three trace targets, each carrying the name that getName() and toString() return. Both
 * fromString overloads resolve a name, plain or optional, by passing all values to
 * Enums.fromString.
 */
package de.galberex.anfe_ipcx.live_trace;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxLiveTraceTarget {

  ANYNODE("anynode"),

  ANYNODE_MONITOR("anynodeMonitor"),

  ANYNODE_ADMINISTRATION("anynodeAdministration");

  private final String name;

  private AnfeIpcxLiveTraceTarget(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  public String getName() {
    return name;
  }

  public static PbOptional<AnfeIpcxLiveTraceTarget> fromString(String value) {
    return Enums.fromString(value, AnfeIpcxLiveTraceTarget.values());
  }

  public static PbOptional<AnfeIpcxLiveTraceTarget> fromString(PbOptional<String> value) {
    return Enums.fromString(value, AnfeIpcxLiveTraceTarget.values());
  }
}
