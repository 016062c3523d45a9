/*
 * Path type for a MediaTelephonyRecorder nested under another object, joining its path view, with
 * PbOptional<PE> as third type argument, to the nested recorder backend path with OE fixed.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubMediaTelephonyRecorderPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends MediaTelephonyRecorderPath<RE, BOE, PbOptional<PE>>, SubMediaRecorderBackendPath<RE, BOE, PE, MediaTelephonyRecorder> {
    @Override
    SubMediaTelephonyRecorderPath<RE, BOE, PE> relocate(final CsObjectRecordName element, final ConfigStatusConfiguration configuration);
}
