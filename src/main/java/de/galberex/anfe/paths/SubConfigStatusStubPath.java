package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.ConfigStatusStub;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Represents a path to a child {@link ConfigStatusStub}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 */
public interface SubConfigStatusStubPath<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends ConfigStatusStubPath<RE, BOE, PbOptional<PE>>,
                SubObjectChildPath<RE, BOE, PE, ConfigStatusStub> {

    /**
     * Narrows the return type so relocating keeps a stub sub-path with the parent element wrapped
     * in Optional.
     */
    @Override
    SubConfigStatusStubPath<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
