/*
 * Lists the provisioning-server objects under a parent path by binding ProvisioningServer.SORT to
 * it. Each object path it builds uses this list path as its parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.provisioning.ProvisioningServer;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class ProvisioningServersChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, ProvisioningServer>
        implements ProvisioningServersChildPath<RE, PE> {
    
    ProvisioningServersChildPathImpl(Path<RE, PE> parentPath) {
        super(parentPath, ProvisioningServer.SORT);
    }
    
    @Override
    public final BaseProvisioningServerPath<RE, ConfigStatusObjectTable> objectPath(
            CsObjectRecordName baseObjectName) {
        // Passing this path as the parent lets the object path read its object table from this
        // path's element.
        return new ProvisioningServersChildPath.ProvisioningServerPathImpl<>(this, baseObjectName);
    }
    
}
