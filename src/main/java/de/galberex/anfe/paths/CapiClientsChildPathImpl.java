/*
 * Base for the child path that selects CAPI clients: it fixes the sort and hands out one path per
 * client.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class CapiClientsChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, CapiClient> implements CapiClientsChildPath<RE, PE>
{
    CapiClientsChildPathImpl( Path<RE, PE> parentPath )
    {
        super( parentPath, CapiClient.SORT );
    }

    @Override
    public final BaseCapiClientPath<RE, ConfigStatusObjectTable> objectPath( CsObjectRecordName baseObjectName )
    {
        // This path becomes the new path's parent and thus the source of its object table.
        return new CapiClientPathImpl<>( this, baseObjectName );
    }
}
