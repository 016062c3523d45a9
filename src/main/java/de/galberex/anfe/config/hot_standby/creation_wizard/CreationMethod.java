/*
 * Two fixed choices whose toString text is the same as the constant name, with fromString
 * overloads that hand the lookup to Enums over values().
 */
package de.galberex.anfe.config.hot_standby.creation_wizard;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum CreationMethod {
  DERIVE_FROM_BACKEND("DERIVE_FROM_BACKEND"),
  CUSTOM("CUSTOM");

  /**
   * Text returned by toString; for both constants it matches name().
   */
  private final String name;

  private CreationMethod(final String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return this.name;
  }

  public static PbOptional<CreationMethod> fromString(final String value) {
    return Enums.fromString(value, CreationMethod.values());
  }

  public static PbOptional<CreationMethod> fromString(final PbOptional<String> value) {
    return Enums.fromString(value, CreationMethod.values());
  }

}
