/*
 * Abstract base for paths that name a TelephonyRewriteDomain record under a parent path;
 * getElement looks it up in the configuration's telephonyRewriteDomains table on each call, and
 * subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base path for a TelephonyRewriteDomain child; its sort and the telephonyRewriteDomains table
 * read in getElement must agree.
 */
public abstract class BaseTelephonyRewriteDomainPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, TelephonyRewriteDomain>
    implements BaseTelephonyRewriteDomainPath<RE, PE>
{
  BaseTelephonyRewriteDomainPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName)
  {
    super(parentPath, baseObjectName, TelephonyRewriteDomain.SORT);
  }

  @Override
  public final PbOptional<TelephonyRewriteDomain> getElement(ConfigStatusConfiguration configuration)
  {
    // A null configuration is rejected before the table is read.
    PbArguments.checkNotNull(configuration, "configuration");

    return this.getObjectTable(configuration).telephonyRewriteDomains().get(this.baseObjectName);
  }

  /**
   * The covariant return is narrowed to this Impl class, which every concrete subclass must
   * honour.
   */
  @Override
  public abstract BaseTelephonyRewriteDomainPathImpl<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);
}
