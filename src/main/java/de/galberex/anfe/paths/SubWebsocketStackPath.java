/*
 * Declares a websocket stack path reached under a parent object. It joins the websocket stack path
 * contract, with its third argument as PbOptional<PE>, to the WebRTC server backend sub-path
 * contract, so it can stand wherever a backend path is expected.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubWebsocketStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends WebsocketStackPath<RE, BOE, PbOptional<PE>>,
        SubWebrtcServerBackendPath<RE, BOE, PE, WebsocketStack> {
    /**
     * Keeps the websocket sub-path type across relocation.
     */
    @Override
    SubWebsocketStackPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
}
