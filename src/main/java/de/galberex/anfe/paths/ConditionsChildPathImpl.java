/*
 * Base for the child path that selects conditions: it fixes the sort and hands out one path per
 * condition.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class ConditionsChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, Condition> implements ConditionsChildPath<RE, PE>
{
    ConditionsChildPathImpl( Path<RE, PE> parentPath )
    {
        super( parentPath, Condition.SORT );
    }

    @Override
    public final BaseConditionPath<RE, ConfigStatusObjectTable> objectPath( CsObjectRecordName baseObjectName )
    {
        // This path becomes the parent, so the condition path's object table is this path's
        // element.
        return new ConditionPathImpl<>( this, baseObjectName );
    }
}
