/*
 * Declares the child path that lists conditions in the object table, and the path to one condition
 * in it, whose table is the element of its parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface ConditionsChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, Condition>
{
    @Override
    BaseConditionPath<RE, ConfigStatusObjectTable> objectPath( CsObjectRecordName baseObjectName );

    static final class ConditionPathImpl<RE> extends BaseConditionPathImpl<RE, ConfigStatusObjectTable>
    {
        ConditionPathImpl( Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName )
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
        public ConditionPathImpl<RE> relocate( CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration )
        {
            // The configuration is not used: the new path keeps the same parent and changes only
            // the condition name.
            return new ConditionPathImpl<>( parentPath, baseObjectName );
        }
    }
}
