package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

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
  public static PbOptional<MsTeamsFqdnSelectionAutoAdjustment> fromString(String value)
  {
    PbArguments.checkNotNull(value, "value");

    for (MsTeamsFqdnSelectionAutoAdjustment enumValue : values())
    {
      // Returns the first value whose name equals the input ignoring case; if none match, the
      // result is empty.
      if (enumValue.toString().equalsIgnoreCase(value))
      {
        return PbOptional.of(enumValue);
      }
    }

    return PbOptional.empty();
  }

  /**
   * Extracts the corresponding enum value for an enum name
   *
   * @param value the enum name to check
   * @return the extracted enum value. If no enum value is present for the given name, the return value is empty
   */
  public static PbOptional<MsTeamsFqdnSelectionAutoAdjustment> fromString(PbOptional<String> value)
  {
    // A missing value gives empty instead of an error, so callers reading a possibly absent key
    // can keep their own default.
    PbArguments.checkNotNull(value, "value");

    if (value.isPresent())
    {
      return fromString(value.get());
    }

    return PbOptional.empty();
  }
}
