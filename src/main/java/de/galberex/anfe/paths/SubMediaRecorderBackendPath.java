/*
 * Generic path type for a media recorder backend nested under another object; OE fixes the
 * concrete backend type, and the interface joins the backend path view to the sub-object child
 * path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_recorder.MediaRecorderBackend;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubMediaRecorderBackendPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, OE extends MediaRecorderBackend<?, ?>>
    extends MediaRecorderBackendPath<RE, BOE, PbOptional<PE>, OE>, SubObjectChildPath<RE, BOE, PE, OE> {
    @Override
    SubMediaRecorderBackendPath<RE, BOE, PE, OE> relocate(final CsObjectRecordName element, final ConfigStatusConfiguration configuration);
}
