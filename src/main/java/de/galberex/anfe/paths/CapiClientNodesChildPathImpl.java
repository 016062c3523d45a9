/*
 * Base for the child path that selects CAPI client nodes: it fixes the sort and hands out one path
 * per node.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class CapiClientNodesChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, CapiClientNode> implements CapiClientNodesChildPath<RE, PE>
{
    CapiClientNodesChildPathImpl( Path<RE, PE> parentPath )
    {
        super( parentPath, CapiClientNode.SORT );
    }

    @Override
    public final BaseCapiClientNodePath<RE, ConfigStatusObjectTable> objectPath( CsObjectRecordName baseObjectName )
    {
        // Passes this path as the parent, so the node path's getObjectTable evaluates this path's
        // element.
        return new CapiClientNodePathImpl<>( this, baseObjectName );
    }
}
