/*
 * Abstract base for the websocket stack listing path. It passes the WebsocketStack sort to the
 * generic sort child path and creates record paths that have this listing as their parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class WebsocketStackChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, WebsocketStack>
        implements WebsocketStackChildPath<RE, PE> {

    WebsocketStackChildPathImpl(Path<RE, PE> parentPath) {
        super(parentPath, WebsocketStack.SORT);
    }

    /**
     * Final, so every websocket stack path created here reads its object table through this
     * listing; that is the parent WebsocketStackPathImpl.getObjectTable reads from.
     */
    @Override
    public final BaseWebsocketStackPath<RE, ConfigStatusObjectTable> objectPath(
            CsObjectRecordName baseObjectName) {
        return new WebsocketStackChildPath.WebsocketStackPathImpl<>(this,
                baseObjectName);
    }
}
