/*
 * Defines two digital identity modes whose string forms equal their constant names; toString
 * returns that string, and both fromString overloads look input up through PbEnums over all
 * constants, giving a PbOptional.
 */
package de.galberex.cry.digital_identity;

import de.galberex.pb.PbEnums;
import de.galberex.pb.PbOptional;

public enum DigitalIdentityMode
{
  FIXED("FIXED"),
  CERTIFICATE_ISSUANCE("CERTIFICATE_ISSUANCE");

  private final String name;

  DigitalIdentityMode(final String name)
  {
    this.name = name;
  }

  @Override
  public String toString()
  {
    return name;
  }

  public static PbOptional<DigitalIdentityMode> fromString(final String value)
  {
    return PbEnums.fromString(value, values());
  }

  public static PbOptional<DigitalIdentityMode> fromString(final PbOptional<String> value)
  {
    return PbEnums.fromString(value, values());
  }
}
