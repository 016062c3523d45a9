package de.galberex.anfe.paths;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Represents a path to a child {@link Condition}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 */
public interface SubConditionPath<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends ConditionPath<RE, BOE, PbOptional<PE>>,
                SubObjectChildPath<RE, BOE, PE, Condition> {

    /**
     * Narrows the return type so relocating keeps a condition sub-path with the same type
     * parameters.
     */
    @Override
    SubConditionPath<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
