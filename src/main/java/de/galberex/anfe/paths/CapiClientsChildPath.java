/*
 * Declares the child path that lists CAPI clients in the object table, and the path to one client,
 * whose table is the element of its parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface CapiClientsChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, CapiClient>
{
    @Override
    BaseCapiClientPath<RE, ConfigStatusObjectTable> objectPath( CsObjectRecordName baseObjectName );

    static final class CapiClientPathImpl<RE> extends BaseCapiClientPathImpl<RE, ConfigStatusObjectTable>
    {
        CapiClientPathImpl( Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName )
        {
            super( parentPath, baseObjectName );
        }

        @Override
        public ConfigStatusObjectTable getObjectTable( ConfigStatusConfiguration configuration )
        {
            PbArguments.checkNotNull( configuration, "configuration" );
            // The parent's element is the object table itself, so the table is returned as is
            // after the null check.
            return parentPath.getElement( configuration );
        }

        @Override
        public CapiClientPathImpl<RE> relocate( CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration )
        {
            // The configuration is not used: the new path shares the parent and differs only in
            // the client name.
            return new CapiClientPathImpl<>( parentPath, baseObjectName );
        }
    }
}
