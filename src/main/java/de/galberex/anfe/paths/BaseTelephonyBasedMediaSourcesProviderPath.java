/*
 * Types a path to a telephony-based media sources provider that is reached as a media sources
 * provider under a named base object. It joins the provider-specific path with the generic one.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseTelephonyBasedMediaSourcesProviderPath<RE, PE>
  extends TelephonyBasedMediaSourcesProviderPath<RE, TelephonyBasedMediaSourcesProvider, PE>,
          BaseMediaSourcesProviderPath<RE, PE, TelephonyBasedMediaSourcesProvider>
{
  /**
   * Overrides relocate only to narrow its return type, so a relocated path keeps the
   * telephony-based provider interface.
   */
  @Override
  BaseTelephonyBasedMediaSourcesProviderPath<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);
}
