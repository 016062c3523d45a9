package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

public enum MsTeamsFqdnSelectionAutoAdjustment {
  /**
   * The strings match the constant names; fromString compares against them ignoring case, so
   * renaming one changes what input it accepts.
   */
  NONE("NONE"),
  BASED_ON_NODE_SELECTION("BASED_ON_NODE_SELECTION");

  private final String name;

  private MsTeamsFqdnSelectionAutoAdjustment(String name)
  {
    this.name = name;
  }

  @Override
  public String toString()
  {
    return name;
  }

  /**
   * Extracts the corresponding enum value for an enum name
   * @param value the enum name to check
   * @return the extracted enum value. If no enum value is present for the given name, the return value is empty
   */
  public static Optional<MsTeamsFqdnSelectionAutoAdjustment> fromString(String value)
  {
    Arguments.checkNotNull(value, "value");

    for (MsTeamsFqdnSelectionAutoAdjustment enumValue : values())
    {
      // Returns the first value whose name equals the input ignoring case; if none match, the
      // result is empty.
      if (enumValue.toString().equalsIgnoreCase(value))
      {
        return Optional.of(enumValue);
      }
    }

    return Optional.empty();
  }

  /**
   * Extracts the corresponding enum value for an enum name
   *
   * @param value the enum name to check
   * @return the extracted enum value. If no enum value is present for the given name, the return value is empty
   */
  public static Optional<MsTeamsFqdnSelectionAutoAdjustment> fromString(Optional<String> value)
  {
    // A missing value gives empty instead of an error, so callers reading a possibly absent key
    // can keep their own default.
    Arguments.checkNotNull(value, "value");

    if (value.isPresent())
    {
      return fromString(value.get());
    }

    return Optional.empty();
  }
}
