/*
 * Base for child paths whose children are WebsocketController objects; every objectPath call
 * builds a per-object path with this path as parent, so the table lookups go through this path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.websocket_controller.WebsocketController;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Children are WebsocketController objects, and the sort passed below is WebsocketController.SORT.
 */
public abstract class WebsocketControllerChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, WebsocketController> implements WebsocketControllerChildPath<RE, PE> {
  WebsocketControllerChildPathImpl(final Path<RE, PE> parentPath) {
    super(parentPath, WebsocketController.SORT);
  }

  @Override
  public final BaseWebsocketControllerPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
    // A new path object is created on each call; nothing here caches or reuses one per name.
    return new WebsocketControllerPathImpl<>(this, baseObjectName);
  }
}
