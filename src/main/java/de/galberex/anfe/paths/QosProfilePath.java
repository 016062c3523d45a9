/*
 * Path type for a ProvisioningServer-like QosProfile object reached from a base object record. It
 * only narrows relocate, so that moving to another base object name keeps the QosProfilePath type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface QosProfilePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends ObjectChildPath<RE, BOE, PE, QosProfile> {
    
    @Override
    QosProfilePath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
    
}
