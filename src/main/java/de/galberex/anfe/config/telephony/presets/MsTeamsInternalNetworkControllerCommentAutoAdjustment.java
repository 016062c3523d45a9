package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum MsTeamsInternalNetworkControllerCommentAutoAdjustment {
  /**
   * These names are what toString gives and what fromString accepts ignoring case; changing one
   * string makes older text with the former name unrecognized.
   */
  NONE("NONE"),
  AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT("AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT");

  private final String name;

  private MsTeamsInternalNetworkControllerCommentAutoAdjustment(String name)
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
  public static PbOptional<MsTeamsInternalNetworkControllerCommentAutoAdjustment> fromString(String value)
  {
    PbArguments.checkNotNull(value, "value");

    for (MsTeamsInternalNetworkControllerCommentAutoAdjustment enumValue : values())
    {
      // Case is ignored, so "none" gives NONE; a null string throws, while unknown text returns
      // empty.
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
  public static PbOptional<MsTeamsInternalNetworkControllerCommentAutoAdjustment> fromString(PbOptional<String> value)
  {
    PbArguments.checkNotNull(value, "value");

    if (value.isPresent())
    {
      return fromString(value.get());
    }

    return PbOptional.empty();
  }
}
