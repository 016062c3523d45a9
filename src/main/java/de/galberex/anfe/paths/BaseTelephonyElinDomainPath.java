/*
 * Types a path to a telephony ELIN domain that is a direct child of a named base object. It joins
 * the domain path with the base-object child path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseTelephonyElinDomainPath<RE, PE>
  extends TelephonyElinDomainPath<RE, TelephonyElinDomain, PE>,
          BaseObjectChildPath<RE, PE, TelephonyElinDomain>
{
  /**
   * Overrides relocate only to narrow its return type, so a relocated path stays an ELIN domain
   * path.
   */
  @Override
  BaseTelephonyElinDomainPath<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);
}
