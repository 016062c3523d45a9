/*
 * Lists the states a basic config service can be in, and each constant's toString returns a name
 * spelled exactly like the constant. Both fromString overloads map a string back to a constant
 * through Enums.fromString over values() and return the result as a PbOptional.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxMsTeamsSbaBasicConfigServiceState {

  INACTIVE("INACTIVE"),
  GETTING_BASIC_CONFIG("GETTING_BASIC_CONFIG"),
  ACTIVE("ACTIVE"),
  REMOVING_PERSONAL_TRUST_STORE_ENTRY("REMOVING_PERSONAL_TRUST_STORE_ENTRY"),
  REMOVING_TRUSTED_TRUST_STORE_ENTRY("REMOVING_TRUSTED_TRUST_STORE_ENTRY"),
  SETTING_PERSONAL_TRUST_STORE_ENTRY("SETTING_PERSONAL_TRUST_STORE_ENTRY"),
  SETTING_TRUSTED_TRUST_STORE_ENTRY("SETTING_TRUSTED_TRUST_STORE_ENTRY"),
  SETTING_BASIC_CONFIG("SETTING_BASIC_CONFIG");

  private final String name;

  private AnfeIpcxMsTeamsSbaBasicConfigServiceState(
      final String name) {

    this.name = name;
  }

  @Override
  public String toString() {

    return name;
  }

  public static PbOptional<AnfeIpcxMsTeamsSbaBasicConfigServiceState> fromString(
      final String value) {

    return Enums.fromString(value, values());
  }

  /**
   * This overload accepts an optional string directly, so callers need not unwrap it first.
   */
  public static PbOptional<AnfeIpcxMsTeamsSbaBasicConfigServiceState> fromString(
      final PbOptional<String> value) {

    return Enums.fromString(value, values());
  }
}
