/*
 * Path type for a MediaRecorder nested under another object, joining the recorder path view, with
 * PbOptional<PE> as third type argument, to the generic sub-object child path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubMediaRecorderPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends MediaRecorderPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, MediaRecorder> {
    @Override
    SubMediaRecorderPath<RE, BOE, PE> relocate(final CsObjectRecordName name, final ConfigStatusConfiguration configuration);
}
