/*
 * Declares the child path that lists config status stubs in the object table, and the path to one
 * stub in it, whose table is the element of its parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.ConfigStatusStub;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface ConfigStatusStubsChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, ConfigStatusStub>
{
    @Override
    BaseConfigStatusStubPath<RE, ConfigStatusObjectTable> objectPath( CsObjectRecordName baseObjectName );

    static final class ConfigStatusStubPathImpl<RE> extends BaseConfigStatusStubPathImpl<RE, ConfigStatusObjectTable>
    {
        ConfigStatusStubPathImpl( Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName )
        {
            super( parentPath, baseObjectName );
        }

        @Override
        public ConfigStatusObjectTable getObjectTable( ConfigStatusConfiguration configuration )
        {
            PbArguments.checkNotNull( configuration, "configuration" );
            // The parent's element is the object table itself, so it is returned directly after
            // the null check.
            return parentPath.getElement( configuration );
        }

        @Override
        public ConfigStatusStubPathImpl<RE> relocate( CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration )
        {
            // Ignores the configuration and keeps the same parent, so relocation only swaps the
            // stub name.
            return new ConfigStatusStubPathImpl<>( parentPath, baseObjectName );
        }
    }
}
