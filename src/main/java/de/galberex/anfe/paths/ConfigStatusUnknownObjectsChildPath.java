/*
 * Declares the child path over unknown objects in the object table, and the path to one unknown
 * object, which, unlike the other object paths here, takes its sort as an argument.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.ConfigStatusUnknownObject;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

public interface ConfigStatusUnknownObjectsChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, ConfigStatusUnknownObject>
{
    @Override
    BaseConfigStatusUnknownObjectPath<RE, ConfigStatusObjectTable> objectPath( CsObjectRecordName baseObjectName );

    static final class ConfigStatusUnknownObjectPathImpl<RE> extends BaseConfigStatusUnknownObjectPathImpl<RE, ConfigStatusObjectTable>
    {
        ConfigStatusUnknownObjectPathImpl( Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName, PbSort sort )
        {
            super( parentPath, baseObjectName, sort );
        }

        @Override
        public ConfigStatusObjectTable getObjectTable( ConfigStatusConfiguration configuration )
        {
            PbArguments.checkNotNull( configuration, "configuration" );
            // The parent's element is the object table, so it is returned directly after the null
            // check.
            return parentPath.getElement( configuration );
        }

        @Override
        public ConfigStatusUnknownObjectPathImpl<RE> relocate( CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration )
        {
            // Relocation keeps the parent and the sort this path was built with and changes only
            // the object name; the configuration is unused.
            return new ConfigStatusUnknownObjectPathImpl<>( parentPath, baseObjectName, sort );
        }
    }
}
