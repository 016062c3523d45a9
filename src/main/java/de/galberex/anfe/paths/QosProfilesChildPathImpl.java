/*
 * Binds QosProfile.SORT to a parent path to list QosProfile objects, and makes each object path a
 * child of this list path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class QosProfilesChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, QosProfile>
        implements QosProfilesChildPath<RE, PE> {
    
    QosProfilesChildPathImpl(Path<RE, PE> parentPath) {
        super(parentPath, QosProfile.SORT);
    }
    
    @Override
    public final BaseQosProfilePath<RE, ConfigStatusObjectTable> objectPath(
            CsObjectRecordName baseObjectName) {
        // This path is the parent, so the object path's getObjectTable resolves to this path's
        // element.
        return new QosProfilesChildPath.QosProfilePathImpl<>(this, baseObjectName);
    }
    
}
