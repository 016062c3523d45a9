/*
 * Declares a path to a media recorder backend object within a sort collection, with relocate
 * narrowed so that a relocated path keeps this interface type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_recorder.MediaRecorderBackend;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * media recorder backend sort config object collection config object path
 *
 */
public interface MediaRecorderBackendCollectionPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, OE extends MediaRecorderBackend<?, ?>>
        extends ObjectChildPath<RE, BOE, PE, OE> {

    /**
     * Callers get back the same interface, with the backend element type OE kept.
     */
    @Override
    MediaRecorderBackendCollectionPath<RE, BOE, PE, OE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
