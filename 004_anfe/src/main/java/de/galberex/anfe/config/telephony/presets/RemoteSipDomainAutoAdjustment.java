/*
 * Lists how a remote SIP domain may be adjusted automatically, each constant carrying a name equal
 * to its constant name and a fixed numeric id. Parsing from text is left to PbIdEnums.fromString,
 * given all constants.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum RemoteSipDomainAutoAdjustment implements PbIdEnum
{
  NONE("NONE", 0),
  BASED_ON_SBC_FQDN("BASED_ON_SBC_FQDN", 1),
  BASED_ON_REGION("BASED_ON_REGION", 2),
  BASED_ON_SIPLB_TARGET("BASED_ON_SIPLB_TARGET", 3);

  private final String name;
  /**
   * Ids run 0 to 3 in declaration order, so NONE is 0 and BASED_ON_SIPLB_TARGET is 3.
   */
  private final long id;

  private RemoteSipDomainAutoAdjustment(final String name, final long id)
  {
    this.name = name;
    this.id = id;
  }

  /**
   * Returns the stored name, which matches name() for every constant here.
   */
  @Override
  public String toString()
  {
    return name;
  }

  public long id()
  {
    return id;
  }

  public static PbOptional<RemoteSipDomainAutoAdjustment> fromString(final String value)
  {
    return PbIdEnums.fromString(value, RemoteSipDomainAutoAdjustment.values());
  }

  public static PbOptional<RemoteSipDomainAutoAdjustment> fromString(final PbOptional<String> value)
  {
    return PbIdEnums.fromString(value, RemoteSipDomainAutoAdjustment.values());
  }
}
