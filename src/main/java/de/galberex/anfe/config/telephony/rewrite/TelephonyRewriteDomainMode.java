/*
 * Names the three rewrite domain modes, each holding its own constant name as text, and parses
 * text back into a mode. The second parser first unwraps an optional string and then delegates to
 * the first.
 */
package de.galberex.anfe.config.telephony.rewrite;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum TelephonyRewriteDomainMode {
  DISABLED("DISABLED"),
  USE_REFERENCE("USE_REFERENCE"),
  USE_LOCAL("USE_LOCAL");

  private final String name;

  private TelephonyRewriteDomainMode(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * Scans every constant and compares its text while ignoring case, so "use_local" gives
   * USE_LOCAL. Text that matches no constant gives an empty optional rather than an error.
   */
  public static PbOptional<TelephonyRewriteDomainMode> fromString(String value) {
    PbArguments.checkNotNull(value, "value");

    for (TelephonyRewriteDomainMode enumValue : values()) {
      if (enumValue.toString().equalsIgnoreCase(value)) {
        return PbOptional.of(enumValue);
      }
    }
    return PbOptional.empty();
  }

  public static PbOptional<TelephonyRewriteDomainMode> fromString(PbOptional<String> value) {
    PbArguments.checkNotNull(value, "value");

    if (value.isPresent()) {
      return fromString(value.get());
    } else {
      return PbOptional.empty();
    }
  }
}
