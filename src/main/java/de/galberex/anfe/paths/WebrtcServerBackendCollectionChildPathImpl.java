/*
 * Base implementation of collection child paths for WebRTC server backends. objectPath dispatches
 * on the sort and, for websocket stacks, delegates to websocketStackPath, which wraps this
 * collection path as the parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.webrtc_server_backend.WebrtcServerBackend;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbArguments;
import de.galberex.base.UnimplementedException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

public abstract class WebrtcServerBackendCollectionChildPathImpl<RE, PE> extends
    ObjectCollectionChildPathImpl<RE, PE, WebrtcServerBackend<?, ?>> implements WebrtcServerBackendCollectionChildPath<RE, PE> {

  WebrtcServerBackendCollectionChildPathImpl(Path<RE, PE> parentPath) {
    // The collection is registered with WebsocketStack.SORT as its sort.
    super(parentPath, WebsocketStack.SORT);
  }

  @Override
  public final BaseWebrtcServerBackendPath<RE, ConfigStatusObjectTable, ? extends WebrtcServerBackend<?, ?>> objectPath(
      PbSort sort,
      CsObjectRecordName baseObjectName) {
    // A null sort is rejected before the equality check, so it can't reach the else branch.
    PbArguments.checkNotNull(sort, "sort");
    if (sort.equals(WebsocketStack.SORT)) {
      return websocketStackPath(baseObjectName);
    } else {
      // Any sort other than WebsocketStack.SORT ends here with an exception instead of a path.
      throw new UnimplementedException();
    }
  }

  @Override
  public final BaseWebsocketStackPath<RE, ConfigStatusObjectTable> websocketStackPath(
      CsObjectRecordName baseObjectName) {
    return new WebrtcServerBackendCollectionChildPath.WebsocketStackPathImpl<>(this, baseObjectName);
  }

}
