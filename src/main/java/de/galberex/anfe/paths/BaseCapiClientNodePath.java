/*
 * Joins the CapiClientNode path type with the generic object child path, with CapiClientNode as
 * element type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseCapiClientNodePath<RE, PE> extends CapiClientNodePath<RE, CapiClientNode, PE>, BaseObjectChildPath<RE, PE, CapiClientNode> {
    /**
     * The covariant return keeps relocated paths at this type.
     */
    @Override
    BaseCapiClientNodePath<RE, PE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);
}
