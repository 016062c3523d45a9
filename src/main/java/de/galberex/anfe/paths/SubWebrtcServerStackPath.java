/*
 * Declares a path to a WebRTC server stack that sits as a child under another object. It joins the
 * WebRTC server stack path contract, with its third type argument wrapped as PbOptional<PE>, and
 * the sub-object child path contract for WebrtcServerStack elements.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubWebrtcServerStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends WebrtcServerStackPath<RE, BOE, PbOptional<PE>>,
        SubObjectChildPath<RE, BOE, PE, WebrtcServerStack> {
    /**
     * Narrows relocate so that moving to another base object still yields this sub-path type.
     */
    @Override
    SubWebrtcServerStackPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
}
