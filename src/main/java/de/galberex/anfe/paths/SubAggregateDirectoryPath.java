package de.galberex.anfe.paths;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Represents a path to an {@link AggregateDirectory} inside another {@code Object}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 */
public interface SubAggregateDirectoryPath<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends AggregateDirectoryPath<RE, BOE, PbOptional<PE>>,
                SubDirectoryPath<RE, BOE, PE, AggregateDirectory> {

    /**
     * Narrows the return type so a relocated path stays an aggregate directory sub-path; the
     * parent element remains wrapped in Optional.
     */
    @Override
    SubAggregateDirectoryPath<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
