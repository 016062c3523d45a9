/*
 * Abstract base for paths that name a TelephonyElinDomain record under a parent path, resolved
 * against a configuration on every getElement call; concrete subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomain;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base path for a TelephonyElinDomain child; its sort and the telephonyElinDomains table read in
 * getElement must agree.
 */
public abstract class BaseTelephonyElinDomainPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, TelephonyElinDomain>
    implements BaseTelephonyElinDomainPath<RE, PE>
{
  BaseTelephonyElinDomainPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName)
  {
    super(parentPath, baseObjectName, TelephonyElinDomain.SORT);
  }

  @Override
  public final PbOptional<TelephonyElinDomain> getElement(ConfigStatusConfiguration configuration)
  {
    // Rejects a null configuration before the lookup.
    PbArguments.checkNotNull(configuration, "configuration");

    // The record is read from the configuration on each call, so a path built before the record
    // existed can still resolve against a later configuration.
    return this.getObjectTable(configuration).telephonyElinDomains().get(this.baseObjectName);
  }

  @Override
  public abstract BaseTelephonyElinDomainPathImpl<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);
}
