package de.galberex.anfe.config.telephony.rewrite;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/**
 * The string form of each constant equals its name, and this string is what fromString matches
 * against.
 */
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
   * Matching ignores case, so "use_local" gives USE_LOCAL. An unknown value gives empty rather
   * than an exception, while null is rejected.
   */
  public static Optional<TelephonyRewriteDomainMode> fromString(String value) {
    Arguments.checkNotNull(value, "value");

    for (TelephonyRewriteDomainMode enumValue : values()) {
      if (enumValue.toString().equalsIgnoreCase(value)) {
        return Optional.of(enumValue);
      }
    }
    return Optional.empty();
  }

  /**
   * An absent value gives empty, the same result as an unrecognised string.
   */
  public static Optional<TelephonyRewriteDomainMode> fromString(Optional<String> value) {
    Arguments.checkNotNull(value, "value");

    if (value.isPresent()) {
      return fromString(value.get());
    } else {
      return Optional.empty();
    }
  }
}
