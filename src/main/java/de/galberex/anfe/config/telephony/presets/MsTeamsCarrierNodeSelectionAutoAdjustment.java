package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Possible values for the selectionAutoAdjustment field of the carrier page
 *
 */
public enum MsTeamsCarrierNodeSelectionAutoAdjustment
{
  /**
   * The name strings are the stored form; changing one breaks the reading of already stored
   * values, even if the constant name stays the same.
   */
  NONE("NONE"),
  BASED_ON_NODE_EXISTENCE("BASED_ON_NODE_EXISTENCE");

  private final String name;

  /**
   * private constructor of the values
   * @param name the store name of the value
   */
  MsTeamsCarrierNodeSelectionAutoAdjustment(String name)
  {
    this.name = name;
  }

  /**
   * Returns the name of the value. The name is needed for store as a string value.
   * @return the name
   */
  @Override
  public String toString()
  {
    return name;
  }

  /***
   * Extracts the corresponding enum value for an enum name
   * @param value the enum name to check
   * @return the extracted enum value. If no enum value is present for the given name, the return value is empty
   */
  public static PbOptional<MsTeamsCarrierNodeSelectionAutoAdjustment> fromString(String value)
  {
    PbArguments.checkNotNull(value, "value");

    for(MsTeamsCarrierNodeSelectionAutoAdjustment enumValue : MsTeamsCarrierNodeSelectionAutoAdjustment.values())
    {
      // Case is ignored, so "none" and "NONE" both give NONE; unknown text gives empty instead of
      // throwing, so callers can keep a default.
      if ( enumValue.toString().equalsIgnoreCase(value))
      {
        return PbOptional.of(enumValue);
      }
    }

    return PbOptional.empty();
  }

  /***
   * Extracts the corresponding enum value for an enum name
   * @param value the enum name to check
   * @return the extracted enum value. If no enum value is present for the given name, the return value is empty
   */
  public static PbOptional<MsTeamsCarrierNodeSelectionAutoAdjustment> fromString(PbOptional<String> value)
  {
    PbArguments.checkNotNull(value, "value");

    if (value.isPresent())
    {
      // Delegates so that a missing value and an unknown value both end up as empty.
      return fromString(value.get());
    }

    return PbOptional.empty();
  }


}
