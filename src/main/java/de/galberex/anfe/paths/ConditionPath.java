/*
 * Path type for steps that end at a condition; relocate is narrowed so that a moved condition path
 * keeps that type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface ConditionPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ObjectChildPath<RE, BOE, PE, Condition>
{
    @Override
    ConditionPath<RE, BOE, PE> relocate( CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration );
}
