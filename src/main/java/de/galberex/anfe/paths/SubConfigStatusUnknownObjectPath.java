package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.ConfigStatusUnknownObject;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Represents a path to a child {@link ConfigStatusUnknownObject}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 */
public interface SubConfigStatusUnknownObjectPath<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends ConfigStatusUnknownObjectPath<RE, BOE, PbOptional<PE>>,
                SubObjectChildPath<RE, BOE, PE, ConfigStatusUnknownObject> {

    /**
     * Narrows the return type so relocating keeps an unknown-object sub-path with the parent
     * element wrapped in Optional.
     */
    @Override
    SubConfigStatusUnknownObjectPath<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
