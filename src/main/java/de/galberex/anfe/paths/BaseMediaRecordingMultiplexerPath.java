/*
 * Path type for a media recording multiplexer base object. It joins the multiplexer path view with
 * the recorder-backend view, and narrows relocate so that a moved path keeps this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseMediaRecordingMultiplexerPath<RE, PE>
        extends
                MediaRecordingMultiplexerPath<RE, MediaRecordingMultiplexer, PE>,
                BaseMediaRecorderBackendPath<RE, PE, MediaRecordingMultiplexer> {

    @Override
    BaseMediaRecordingMultiplexerPath<RE, PE> relocate(
            final CsObjectRecordName moveToName,
            final ConfigStatusConfiguration configuration);

}
