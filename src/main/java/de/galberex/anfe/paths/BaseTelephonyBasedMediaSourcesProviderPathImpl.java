/*
 * Abstract base for paths that name a TelephonyBasedMediaSourcesProvider record under a parent
 * path; getElement reads the record from the configuration each time, and telephonyStackPath
 * derives a path to its telephony stack with this path as parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base path for a TelephonyBasedMediaSourcesProvider child; the sort passed up matches the
 * telephonyBasedMediaSourcesProviders table read in getElement.
 */
public abstract class BaseTelephonyBasedMediaSourcesProviderPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, TelephonyBasedMediaSourcesProvider>
    implements BaseTelephonyBasedMediaSourcesProviderPath<RE, PE>
{
  BaseTelephonyBasedMediaSourcesProviderPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName)
  {
    super(parentPath, baseObjectName, TelephonyBasedMediaSourcesProvider.SORT);
  }

  @Override
  public final PbOptional<TelephonyBasedMediaSourcesProvider> getElement(ConfigStatusConfiguration configuration)
  {
    // A null configuration is rejected before any table access.
    PbArguments.checkNotNull(configuration, "configuration");

    return this.getObjectTable(configuration).telephonyBasedMediaSourcesProviders().get(this.baseObjectName);
  }

  /**
   * The narrowed return type keeps relocated paths as this Impl class.
   */
  @Override
  public abstract BaseTelephonyBasedMediaSourcesProviderPathImpl<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);


  // nested

  @Override
  public final SubTelephonyStackPath<RE, TelephonyBasedMediaSourcesProvider, TelephonyBasedMediaSourcesProvider> telephonyStackPath()
  {
    // A new sub-path on each call; whether a telephony stack exists is only known when that path
    // is resolved.
    return new TelephonyBasedMediaSourcesProviderPath.TelephonyStackPathImpl<>(this);
  }
}
