/*
 * Declares the list path for QosProfile objects and the concrete object path it hands out. That
 * object path takes its object table directly from its parent path's element, and its relocate
 * keeps the same parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface QosProfilesChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, QosProfile> {
    
    @Override
    BaseQosProfilePath<RE, ConfigStatusObjectTable> objectPath(
            CsObjectRecordName baseObjectName);
    
    final class QosProfilePathImpl<RE>
            extends BaseQosProfilePathImpl<RE, ConfigStatusObjectTable> {
        
        QosProfilePathImpl(Path<RE, ConfigStatusObjectTable> parentPath,
                CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }
        
        @Override
        public ConfigStatusObjectTable getObjectTable(
                ConfigStatusConfiguration configuration) {
            // A null configuration is rejected here, before the parent lookup runs.
            PbArguments.checkNotNull(configuration, "configuration");
            
            // The parent is typed to yield a ConfigStatusObjectTable, so its element is the table
            // this object is looked up in.
            return parentPath.getElement(configuration);
        }
        
        @Override
        public QosProfilePathImpl<RE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Only the base object name changes: the configuration is not read, because the parent
            // path stays the same.
            return new QosProfilePathImpl<>(parentPath, baseObjectName);
        }
        
    }
    
}
