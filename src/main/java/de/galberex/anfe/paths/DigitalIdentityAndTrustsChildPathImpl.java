/*
 * Base class for a child path holding DigitalIdentityAndTrust objects; it fixes the sort and
 * creates object paths that use this instance as their parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class DigitalIdentityAndTrustsChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, DigitalIdentityAndTrust> implements DigitalIdentityAndTrustsChildPath<RE, PE> {

  DigitalIdentityAndTrustsChildPathImpl(final Path<RE, PE> parentPath) {
    super(parentPath, DigitalIdentityAndTrust.SORT);
  }

  @Override
  public final BaseDigitalIdentityAndTrustPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
    // Passing this as parent lets the object path fetch its table through getElement on this child
    // path.
    return new DigitalIdentityAndTrustPathImpl<>(this, baseObjectName);
  }

}
