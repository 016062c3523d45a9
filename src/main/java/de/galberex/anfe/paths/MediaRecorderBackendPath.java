/*
 * Declares a path to a media recorder backend object of type OE under a base object of type BOE,
 * narrowing relocate so that the result stays a backend path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_recorder.MediaRecorderBackend;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * media recorder backend sort config object path
 *
 */
public interface MediaRecorderBackendPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, OE extends MediaRecorderBackend<?, ?>>
        extends ObjectChildPath<RE, BOE, PE, OE> {

    /**
     * Keeping the narrowed type lets code relocate a backend path without a cast.
     */
    @Override
    MediaRecorderBackendPath<RE, BOE, PE, OE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
