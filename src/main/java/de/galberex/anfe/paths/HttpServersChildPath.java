/*
 * Hands out per-name paths to HTTP server objects under a sort path. Each server path gets its
 * object table by asking its parent path for that path's element, and relocating keeps the same
 * parent while swapping only the base object name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Child of the HTTP server sort, yielding per-name server paths.
 */
public interface HttpServersChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, HttpServer> {

    /**
     * Narrows the return type so callers get a server path whose object table type is
     * ConfigStatusObjectTable.
     */
    @Override
    BaseHttpServerPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

    /**
     * Server path whose object table is the parent path's element.
     */
    final class HttpServerPathImpl<RE> extends BaseHttpServerPathImpl<RE, ConfigStatusObjectTable> {

        HttpServerPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
            // A null configuration is rejected before delegation.
            PbArguments.checkNotNull(configuration, "configuration");
            // The parent's element is itself the object table, so no further lookup is needed.
            return parentPath.getElement(configuration);
        }

        @Override
        public HttpServerPathImpl<RE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // The configuration argument is not used here; the new path shares this path's parent
            // and differs only in its base object name.
            return new HttpServerPathImpl<RE>(parentPath, baseObjectName);
        }

    }

}
