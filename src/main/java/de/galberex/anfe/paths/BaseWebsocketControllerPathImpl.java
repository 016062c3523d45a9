/*
 * Abstract base for paths that resolve a WebsocketController stored under a base object record
 * name. The constructor tags the path with WebsocketController.SORT, getElement reads the
 * controller from the configuration's object table, and backendNamePath wraps this path in a
 * sub-path. Subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.websocket_controller.WebsocketController;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public abstract class BaseWebsocketControllerPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, WebsocketController>
    implements BaseWebsocketControllerPath<RE, PE>
{

    BaseWebsocketControllerPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName)
    {
        // Every path of this kind passes WebsocketController.SORT as its element sort.
        super(parentPath, baseObjectName, WebsocketController.SORT);
    }

    @Override
    public final PbOptional<WebsocketController> getElement(final ConfigStatusConfiguration configuration)
    {
        PbArguments.checkNotNull(configuration, "configuration");
        // The optional is empty when the object table's websocket controllers hold no entry for
        // baseObjectName.
        return getObjectTable(configuration).websocketControllers().get(baseObjectName);
    }

    @Override
    public abstract BaseWebsocketControllerPathImpl<RE, PE> relocate(
        CsObjectRecordName parentName,
        ConfigStatusConfiguration configuration);

    @Override
    public final SubWebsocketStackPath<RE, WebsocketController, WebsocketController> backendNamePath()
    {
        // Each call creates a new sub-path object with this path as its parent.
        return new WebsocketControllerPath.BackendNamePathImpl<>(this);
    }
}
