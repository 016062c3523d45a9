/*
 * Models the path from a parent to the collection of DigitalIdentityAndTrust objects and, through
 * objectPath, to one named object in it. The nested implementation finds its object table by
 * asking its parent path for that parent's element under the given configuration. Its relocate
 * builds a sibling path under the same parent with a new base name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface DigitalIdentityAndTrustsChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, DigitalIdentityAndTrust> {

  @Override
  BaseDigitalIdentityAndTrustPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName);

  final class DigitalIdentityAndTrustPathImpl<RE> extends BaseDigitalIdentityAndTrustPathImpl<RE, ConfigStatusObjectTable> {

    DigitalIdentityAndTrustPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName) {
      super(parentPath, baseObjectName);
    }

    @Override
    public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
      PbArguments.checkNotNull(configuration, "configuration");
      // The parent's element is the object table itself, so the result is returned as is with no
      // further lookup.
      return this.parentPath.getElement(configuration);
    }

    @Override
    public DigitalIdentityAndTrustPathImpl<RE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
      return new DigitalIdentityAndTrustPathImpl<>(this.parentPath, baseObjectName);
    }

  }

}
