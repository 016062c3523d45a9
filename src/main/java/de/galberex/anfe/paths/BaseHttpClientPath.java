/*
 * Fixes HttpClient as the element type of a path that is also a child of a named configuration
 * object, and narrows relocate so a moved path keeps this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/** Generic base interface for HttpClientPaths. */
public interface BaseHttpClientPath<RE, PE> extends HttpClientPath<RE, HttpClient, PE>, BaseObjectChildPath<RE, PE, HttpClient> {

	@Override
	BaseHttpClientPath<RE, PE> relocate(final CsObjectRecordName objectName, final ConfigStatusConfiguration configuration);

}
