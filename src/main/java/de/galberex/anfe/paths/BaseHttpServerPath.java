/*
 * Fixes HttpServer as the element type of a path that is also a child of a named configuration
 * object, and narrows relocate so a moved path keeps this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/** Generic base interface for HttpServerPaths. */
public interface BaseHttpServerPath<RE, PE> extends HttpServerPath<RE, HttpServer, PE>, BaseObjectChildPath<RE, PE, HttpServer> {

	@Override
	BaseHttpServerPath<RE, PE> relocate(final CsObjectRecordName objectName, final ConfigStatusConfiguration configuration);

}
