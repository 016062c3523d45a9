/*
 * Declares the path type that leads from a parent element to a FeMediaDomainOptions sub object,
 * and narrows relocate so that a relocated path keeps this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_transcoding_options.FeMediaDomainOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface FeMediaDomainOptionsPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectBasedChildPath<RE, BOE, PE, FeMediaDomainOptions> {

  @Override
  public FeMediaDomainOptionsPath<RE, BOE, PE> relocate(
      CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

}
