/*
 * Declares paths to children of a WebRTC server backend collection. objectPath picks a typed
 * backend path from a sort, and websocketStackPath gives the websocket stack variant. The nested
 * implementation reads its object table directly from its parent path's element.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.webrtc_server_backend.WebrtcServerBackend;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

public interface WebrtcServerBackendCollectionChildPath<RE, PE> extends
    ObjectCollectionChildPath<RE, PE, WebrtcServerBackend<?, ?>> {

  @Override
  BaseWebrtcServerBackendPath<RE, ConfigStatusObjectTable, ? extends WebrtcServerBackend<?, ?>> objectPath(
      PbSort sort,
      CsObjectRecordName baseObjectName);

  BaseWebsocketStackPath<RE, ConfigStatusObjectTable> websocketStackPath(
      CsObjectRecordName baseObjectName);

  /**
   * Websocket stack path whose object table is the element of its parent path, not a table it
   * looks up itself.
   */
  final class WebsocketStackPathImpl<RE> extends
      BaseWebsocketStackPathImpl<RE, ConfigStatusObjectTable> {

    WebsocketStackPathImpl(Path<RE, ConfigStatusObjectTable> parentPath,
        CsObjectRecordName baseObjectName) {
      super(parentPath, baseObjectName);
    }

    @Override
    public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
      // A null configuration is rejected here, before the parent path is queried.
      PbArguments.checkNotNull(configuration, "configuration");
      return parentPath.getElement(configuration);
    }

    @Override
    public WebsocketStackPathImpl<RE> relocate(CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      // The configuration argument is not consulted: the new path keeps the same parent and only
      // swaps in the given base object name.
      return new WebsocketStackPathImpl<>(parentPath, baseObjectName);
    }

  }

}
