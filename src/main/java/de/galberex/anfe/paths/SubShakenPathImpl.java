/*
 * Base for Shaken paths below an object record, passing the parent path and Shaken.SORT to the
 * child-path base. It creates child paths for digital identity and trust and for the HTTP client,
 * each anchored at this path and built anew on every call.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.shaken.Shaken;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubShakenPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectChildPathImpl<RE, BOE, PE, Shaken> implements SubShakenPath<RE, BOE, PE> {

  SubShakenPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
    super(parentPath, Shaken.SORT);
  }

  @Override
  public abstract SubShakenPathImpl<RE, BOE, PE> relocate(CsObjectRecordName relocatedDataName, ConfigStatusConfiguration configStatus);

  /**
   * Final, unlike httpClientPath, which subclasses may still override.
   */
  @Override
  public final SubDigitalIdentityAndTrustPath<RE, BOE, Shaken> digitalIdentityAndTrustPath() {
    return new DigitalIdentityAndTrustPathImpl<>(this);
  }

  @Override
  public SubHttpClientPath<RE, BOE, Shaken> httpClientPath() {
    return new HttpClientPathImpl<>(this);
  }

}
