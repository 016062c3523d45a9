/*
 * Binds the sort to HttpServer.SORT and gives out a new HTTP server object path for each base
 * object name, with this sort path as the parent that yields the object table.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class HttpServersChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, HttpServer>
        implements HttpServersChildPath<RE, PE> {

    HttpServersChildPathImpl(final Path<RE, PE> parentPath) {
        super(parentPath, HttpServer.SORT);
    }

    @Override
    public final BaseHttpServerPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
        return new HttpServerPathImpl<RE>(this, baseObjectName);
    }

}
