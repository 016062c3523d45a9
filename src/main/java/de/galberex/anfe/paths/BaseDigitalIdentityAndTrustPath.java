/*
 * Joins the DigitalIdentityAndTrust path type with the generic object child path, with
 * DigitalIdentityAndTrust as the element type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseDigitalIdentityAndTrustPath<RE, PE> extends DigitalIdentityAndTrustPath<RE, DigitalIdentityAndTrust, PE>, BaseObjectChildPath<RE, PE, DigitalIdentityAndTrust> {
    /**
     * The narrowed return keeps relocated paths at this type without casts.
     */
    @Override
    BaseDigitalIdentityAndTrustPath<RE, PE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);
}
