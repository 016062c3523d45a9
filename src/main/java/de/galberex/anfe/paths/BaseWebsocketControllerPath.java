/*
 * Path type for a WebsocketController reached as a child of a base object, joining the websocket
 * controller path and the base object child path contracts.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.websocket_controller.WebsocketController;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseWebsocketControllerPath<RE, PE>
    extends WebsocketControllerPath<RE, WebsocketController, PE>, BaseObjectChildPath<RE, PE, WebsocketController>
{

    /**
     * Narrows relocate so that moving the path under another parent name keeps this specific path
     * type.
     */
    @Override
    BaseWebsocketControllerPath<RE, PE> relocate(
        CsObjectRecordName parentName,
        ConfigStatusConfiguration configuration);

}
