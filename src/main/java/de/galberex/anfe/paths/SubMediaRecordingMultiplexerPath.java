/*
 * Types a path to a MediaRecordingMultiplexer nested under another object, with the parent element
 * in PbOptional, and as a recorder backend sub path so a recorder's backend lookup can return it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubMediaRecordingMultiplexerPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends MediaRecordingMultiplexerPath<RE, BOE, PbOptional<PE>>, SubMediaRecorderBackendPath<RE, BOE, PE, MediaRecordingMultiplexer> {
    /**
     * Narrows the return type so a relocated multiplexer path keeps this sub path type.
     */
    @Override
    SubMediaRecordingMultiplexerPath<RE, BOE, PE> relocate(final CsObjectRecordName element, final ConfigStatusConfiguration configuration);
}
