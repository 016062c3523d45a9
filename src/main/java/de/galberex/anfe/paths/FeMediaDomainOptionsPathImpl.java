/*
 * Abstract base for FeMediaDomainOptions paths built on a parent ObjectBasedChildPath. Subclasses
 * must supply relocate, whose return type is narrowed so callers keep this implementation type
 * after relocation.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_transcoding_options.FeMediaDomainOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class FeMediaDomainOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectBasedChildPathImpl<RE, BOE, PE, FeMediaDomainOptions>
    implements FeMediaDomainOptionsPath<RE, BOE, PE> {

  /**
   * Package-private, so subclasses live in this package. The parent path goes unchanged to
   * SubObjectBasedChildPathImpl.
   */
  FeMediaDomainOptionsPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
    super(parentPath);
  }

  @Override
  public abstract FeMediaDomainOptionsPathImpl<RE, BOE, PE> relocate(
      CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration);

}
