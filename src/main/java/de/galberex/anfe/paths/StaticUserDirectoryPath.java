package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Represents a path to a {@code StaticUserDirectory} inside another {@code Directory}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 */
public interface StaticUserDirectoryPath<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends ObjectChildPath<RE, BOE, PE, StaticUserDirectory> {

    /**
     * Narrows the return type so relocating a static user directory path yields the same path kind
     * with unchanged type parameters.
     */
    @Override
    StaticUserDirectoryPath<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
