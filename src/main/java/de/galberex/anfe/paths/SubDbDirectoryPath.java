package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Represents a path to a {@link DbDirectory} inside another {@code Object}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 */
public interface SubDbDirectoryPath<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends DbDirectoryPath<RE, BOE, PbOptional<PE>>,
                SubDirectoryPath<RE, BOE, PE, DbDirectory> {

    /**
     * Narrows the return type so relocating keeps a database directory sub-path with the same type
     * parameters.
     */
    @Override
    SubDbDirectoryPath<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
