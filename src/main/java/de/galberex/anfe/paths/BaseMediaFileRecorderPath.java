/*
 * Path type for a media file recorder base object. It joins the file-recorder path view with the
 * recorder-backend view, and narrows relocate so that a moved path keeps this combined type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseMediaFileRecorderPath<RE, PE>
        extends
                MediaFileRecorderPath<RE, MediaFileRecorder, PE>,
                BaseMediaRecorderBackendPath<RE, PE, MediaFileRecorder> {

    @Override
    BaseMediaFileRecorderPath<RE, PE> relocate(final CsObjectRecordName moveToName, final ConfigStatusConfiguration configuration);

}
