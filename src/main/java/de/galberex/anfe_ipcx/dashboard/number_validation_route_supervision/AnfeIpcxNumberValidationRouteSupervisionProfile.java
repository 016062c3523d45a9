/*
 * Route supervision profiles, each carrying a wire name that toString returns in place of the
 * constant's name. Both fromString overloads hand values() to Enums.fromString and return its
 * PbOptional result.
 */
package de.galberex.anfe_ipcx.dashboard.number_validation_route_supervision;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxNumberValidationRouteSupervisionProfile {

  NUM_VERIFY("numverify"),
  RPV_TURBO("rpvTurbo"),
  RPV_SCRUB("rpvScrub"),
  RPV_PREMIUM("rpvPremium"),
  RPV_ACTIVE("rpvActive"),
  RPV_WIRELESS_ID("rpvWirelessId"),
  RPV_DNC_LOOKUP("rpvDncLookup"),
  RPV_DNC_PLUS("rpvDncPlus"),
  BULK_CNAM("bulkCnam"),
  BULK_CNAM_REWRITE("bulkCnamRewrite");

  /**
   * The text differs from the constant's name(), for example NUM_VERIFY carries "numverify", so
   * callers needing the wire form must use toString.
   */
  private final String name;

  private AnfeIpcxNumberValidationRouteSupervisionProfile(final String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  public static PbOptional<AnfeIpcxNumberValidationRouteSupervisionProfile> fromString(final String value) {
    return Enums.fromString(value, values());
  }

  public static PbOptional<AnfeIpcxNumberValidationRouteSupervisionProfile> fromString(final PbOptional<String> value) {
    return Enums.fromString(value, values());
  }
}
