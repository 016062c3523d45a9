/*
 * Base for the child path that selects config status stubs: it fixes the sort and hands out one
 * path per stub.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusStub;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class ConfigStatusStubsChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, ConfigStatusStub> implements ConfigStatusStubsChildPath<RE, PE>
{
    ConfigStatusStubsChildPathImpl( Path<RE, PE> parentPath )
    {
        super( parentPath, ConfigStatusStub.SORT );
    }

    @Override
    public final BaseConfigStatusStubPath<RE, ConfigStatusObjectTable> objectPath( CsObjectRecordName baseObjectName )
    {
        // This path becomes the parent, so the stub path's object table is this path's element.
        return new ConfigStatusStubPathImpl<>( this, baseObjectName );
    }
}
