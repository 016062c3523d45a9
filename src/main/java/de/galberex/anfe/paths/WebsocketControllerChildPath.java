/*
 * Defines the path contract for WebsocketController children of an object-sort path, plus a
 * concrete path to one named controller. The per-object path finds its object table by asking its
 * parent path for that parent's element in a given configuration, and relocate keeps the parent
 * while swapping only the name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.websocket_controller.WebsocketController;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;

public interface WebsocketControllerChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, WebsocketController> {
  @Override
  BaseWebsocketControllerPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

  final class WebsocketControllerPathImpl<RE> extends BaseWebsocketControllerPathImpl<RE, ConfigStatusObjectTable> {
    WebsocketControllerPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName) {
      super(parentPath, baseObjectName);
    }

    @Override
    public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
      // Rejects a null configuration before it reaches the parent lookup.
      PbArguments.checkNotNull(configuration, "configuration");
      return parentPath.getElement(configuration);
    }

    @Override
    public WebsocketControllerPathImpl<RE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
      // The configuration argument is not read here; only the name changes, and the parent path is
      // shared.
      return new WebsocketControllerPathImpl<>(parentPath, baseObjectName);
    }
  }
}
