/*
 * Types a path to a telephony rewrite domain that is a direct child of a named base object. It
 * combines the domain path with the base-object child path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseTelephonyRewriteDomainPath<RE, PE>
  extends TelephonyRewriteDomainPath<RE, TelephonyRewriteDomain, PE>,
          BaseObjectChildPath<RE, PE, TelephonyRewriteDomain>
{
  /**
   * Overrides relocate only to narrow its return type, so a path moved to a new base object name
   * stays a rewrite domain path.
   */
  @Override
  BaseTelephonyRewriteDomainPath<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);
}
