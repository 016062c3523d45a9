package de.galberex.anfe.paths;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link SubConditionPath}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 *
 * @see SubConditionPath
 */
public abstract class SubConditionPathImpl<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends SubObjectChildPathImpl<RE, BOE, PE, Condition>
        implements SubConditionPath<RE, BOE, PE> {

    /**
     * Fixes the sort to the condition sort; the parent must be object-based so the condition
     * resolves relative to the parent's base object.
     */
    SubConditionPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, Condition.SORT);
    }

    /**
     * Abstract with the narrowed type, so each concrete subclass must return its own kind on
     * relocation.
     */
    @Override
    public abstract SubConditionPathImpl<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
