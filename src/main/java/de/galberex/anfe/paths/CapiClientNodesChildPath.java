/*
 * Declares the child path that lists CAPI client nodes in the object table, and the path to one
 * node in it, whose table is the element of its parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface CapiClientNodesChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, CapiClientNode>
{
    @Override
    BaseCapiClientNodePath<RE, ConfigStatusObjectTable> objectPath( CsObjectRecordName baseObjectName );

    static final class CapiClientNodePathImpl<RE> extends BaseCapiClientNodePathImpl<RE, ConfigStatusObjectTable>
    {
        CapiClientNodePathImpl( Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName )
        {
            super( parentPath, baseObjectName );
        }

        @Override
        public ConfigStatusObjectTable getObjectTable( ConfigStatusConfiguration configuration )
        {
            PbArguments.checkNotNull( configuration, "configuration" );
            // The parent's element is the object table itself, so no further lookup is needed
            // after the null check.
            return parentPath.getElement( configuration );
        }

        @Override
        public CapiClientNodePathImpl<RE> relocate( CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration )
        {
            // Ignores the configuration and keeps the same parent, so relocation only swaps the
            // node name.
            return new CapiClientNodePathImpl<>( parentPath, baseObjectName );
        }
    }
}
