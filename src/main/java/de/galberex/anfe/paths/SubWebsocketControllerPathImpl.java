/*
 * Abstract child path for a websocket controller under an object-based parent, registered with the
 * controller's sort; subclasses supply relocation.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.websocket_controller.WebsocketController;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubWebsocketControllerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectChildPathImpl<RE, BOE, PE, WebsocketController>
    implements SubWebsocketControllerPath<RE, BOE, PE> {

    /**
     * Package-private, so only subclasses in this package can build it.
     */
    SubWebsocketControllerPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, WebsocketController.SORT);
    }

    /**
     * Narrows the return type so a relocated path stays a websocket-controller path.
     */
    @Override
    public abstract SubWebsocketControllerPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration);

    @Override
    public final SubWebsocketStackPath<RE, BOE, WebsocketController> backendNamePath() {
        // Builds a new backend-name path on every call, wrapping this path.
        return new WebsocketControllerPath.BackendNamePathImpl<>(this);
    }

}
