/*
 * Lists the selectable regions, each holding a display label returned by getRegion, and parses
 * text into a constant through PbEnums.fromString.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbEnums;
import de.galberex.pb.PbOptional;

public enum Region
{
  US("USA"),
  EU("EU"),
  ANZ("Australia"),
  APAC("APAC"),
  SCHWEIZ("Schweiz"),
  LIECHTENSTEIN("Liechtenstein"),
  LATAM("LATAM"),
  CHINA("China"),
  JAPAN("Japan"),
  AT("sipcall AT"),
  CH("sipcall CH"),
  OTHER("Other");

  private final String region;

  private Region(final String region)
  {
    this.region = region;
  }

  public String getRegion()
  {
    return region;
  }

  /**
   * Both overloads pass all constants from values() to the same helper, so a new constant becomes
   * parseable with no change here.
   */
  public static PbOptional<Region> fromString(final String value)
  {
    return PbEnums.fromString(value, Region.values());
  }

  public static PbOptional<Region> fromString(final PbOptional<String> value)
  {
    return PbEnums.fromString(value, Region.values());
  }
}
