/*
 * Declares paths to WebsocketStack records, combining the websocket-stack path methods with the
 * WebRTC server backend contract and narrowing relocate's return type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseWebsocketStackPath<RE, PE>
        extends WebsocketStackPath<RE, WebsocketStack, PE>, BaseWebrtcServerBackendPath<RE, PE, WebsocketStack> {


    @Override
    BaseWebsocketStackPath<RE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
}
