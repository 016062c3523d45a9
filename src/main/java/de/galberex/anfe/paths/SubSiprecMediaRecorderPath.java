/*
 * Path interface for a SiprecMediaRecorder reached through a parent, seen both as a
 * SiprecMediaRecorderPath with a PbOptional-wrapped PE and as a media recorder backend child of
 * PE.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

@SuppressWarnings("WeakerAccess")
public interface SubSiprecMediaRecorderPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SiprecMediaRecorderPath<RE, BOE, PbOptional<PE>>, SubMediaRecorderBackendPath<RE, BOE, PE, SiprecMediaRecorder> {

    /**
     * Narrowed so relocating keeps this sub-path type and its recorder accessors.
     */
    @Override
    SubSiprecMediaRecorderPath<RE, BOE, PE> relocate(CsObjectRecordName name, ConfigStatusConfiguration configurationContext);
}
