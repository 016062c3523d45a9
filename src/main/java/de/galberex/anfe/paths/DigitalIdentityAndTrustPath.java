/*
 * Path to a digital identity and trust object below a base object record; relocate is redeclared
 * so that moving it to another base object keeps this narrower path type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface DigitalIdentityAndTrustPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends ObjectChildPath<RE, BOE, PE, DigitalIdentityAndTrust> {

  @Override
  DigitalIdentityAndTrustPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

}
