/*
 * Path type for a MediaRecorder base object. It joins the recorder path view with the generic
 * base-object child view, and narrows relocate so that a moved path keeps this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseMediaRecorderPath<RE, PE>
        extends
                MediaRecorderPath<RE, MediaRecorder, PE>,
                BaseObjectChildPath<RE, PE, MediaRecorder> {

    @Override
    BaseMediaRecorderPath<RE, PE> relocate(
            final CsObjectRecordName moveToName,
            final ConfigStatusConfiguration configuration);

}
