package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Represents a path to a {@link Directory} inside another {@code Directory}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 */
public interface SubDirectoryPath<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE,
        OE extends Directory<?, ?>>

        extends DirectoryPath<RE, BOE, PbOptional<PE>, OE>,
                SubObjectChildPath<RE, BOE, PE, OE> {

    /**
     * Common narrowing for all directory sub-paths; the parent element is Optional because the
     * enclosing object may be absent from a configuration.
     */
    @Override
    SubDirectoryPath<RE, BOE, PE, OE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
