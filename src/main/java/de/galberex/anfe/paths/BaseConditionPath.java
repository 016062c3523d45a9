/*
 * Joins the Condition path type with the generic object child path, with Condition as the element
 * type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseConditionPath<RE, PE> extends ConditionPath<RE, Condition, PE>, BaseObjectChildPath<RE, PE, Condition> {
    /**
     * The covariant relocate keeps the result typed as this interface.
     */
    @Override
    BaseConditionPath<RE, PE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);
}
