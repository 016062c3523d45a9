/*
 * Declares the sub-path form of a WebRTC server backend path. Unlike the other sub-paths, it keeps
 * the backend object type OE as a parameter, bounded by WebrtcServerBackend, and passes it to both
 * parent interfaces.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.webrtc_server_backend.WebrtcServerBackend;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubWebrtcServerBackendPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, OE extends WebrtcServerBackend<?, ?>>
        extends WebrtcServerBackendPath<RE, BOE, PbOptional<PE>, OE>,
        SubObjectChildPath<RE, BOE, PE, OE> {
    /**
     * Relocation returns this sub-path with the same OE.
     */
    @Override
    SubWebrtcServerBackendPath<RE, BOE, PE, OE> relocate(CsObjectRecordName newObject, ConfigStatusConfiguration config);
}
