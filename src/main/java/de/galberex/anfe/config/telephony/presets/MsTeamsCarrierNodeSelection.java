package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Possible values for the selection field of the carrier page
 *
 */
public enum MsTeamsCarrierNodeSelection
{
  USE_REFERENCE("USE_REFERENCE"),
  CREATE_NEW("CREATE_NEW");

  private final String name;
  
  private MsTeamsCarrierNodeSelection(String name)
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
  public static PbOptional<MsTeamsCarrierNodeSelection> fromString(String value)
  {
    // Matching ignores case, so "create_new" restores CREATE_NEW; a null string is rejected, not
    // treated as no match.
    PbArguments.checkNotNull(value, "value");
    
    for (MsTeamsCarrierNodeSelection enumValue : values()) 
    {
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
  public static PbOptional<MsTeamsCarrierNodeSelection> fromString(PbOptional<String> value)
  {
    // An empty Optional, for example a missing store key, gives an empty result rather than an
    // error.
    PbArguments.checkNotNull(value, "value");

    if (value.isPresent())
    {
      return fromString(value.get());
    }

    return PbOptional.empty();
  }
}
