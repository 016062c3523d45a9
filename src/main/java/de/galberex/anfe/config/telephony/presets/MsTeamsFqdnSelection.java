package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Possible values for the fqdn selection
 *
 */
public enum MsTeamsFqdnSelection
{
  /**
   * These strings are what toString returns and what fromString matches, so they must stay unique
   * ignoring case.
   */
  SBC_FQDN("SBC_FQDN"),
  TENANT_FQDN("TENANT_FQDN");
  
  private final String name;
  
  private MsTeamsFqdnSelection(String name)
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
  public static PbOptional<MsTeamsFqdnSelection> fromString(String value)
  {
    PbArguments.checkNotNull(value, "value");
    
    for (MsTeamsFqdnSelection enumValue : values()) 
    {
      // Case-insensitive match against the name; a string that matches nothing gives empty, while
      // null is rejected.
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
  public static PbOptional<MsTeamsFqdnSelection> fromString(PbOptional<String> value)
  {
    PbArguments.checkNotNull(value, "value");

    if (value.isPresent())
    {
      return fromString(value.get());
    }

    return PbOptional.empty();
  }
}
