/*
 * Generic path type for a media recorder backend base object, where BOE is the backend element
 * type. The file recorder, multiplexer and telephony recorder path types extend it, and relocate
 * keeps the type on a move.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_recorder.MediaRecorderBackend;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseMediaRecorderBackendPath<RE, PE, BOE extends MediaRecorderBackend<?, ?>>
        extends
                MediaRecorderBackendPath<RE, BOE, PE, BOE>,
                BaseObjectChildPath<RE, PE, BOE> {

    @Override
    BaseMediaRecorderBackendPath<RE, PE, BOE> relocate(
            final CsObjectRecordName moveToName,
            final ConfigStatusConfiguration configuration);

}
