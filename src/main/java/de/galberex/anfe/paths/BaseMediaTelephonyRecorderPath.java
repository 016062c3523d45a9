/*
 * Path type for a media telephony recorder base object. It joins the telephony recorder path view
 * with the recorder-backend view, and narrows relocate so that a moved path keeps this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseMediaTelephonyRecorderPath<RE, PE>
        extends
                MediaTelephonyRecorderPath<RE, MediaTelephonyRecorder, PE>,
                BaseMediaRecorderBackendPath<RE, PE, MediaTelephonyRecorder> {

    @Override
    BaseMediaTelephonyRecorderPath<RE, PE> relocate(
            final CsObjectRecordName moveToName,
            final ConfigStatusConfiguration configuration);

}
