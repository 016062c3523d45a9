/*
 * Holds shared constants for the web application: a request domain named by a fixed string, and
 * the base URL path prefix.
 */
package de.galberex.anfe.web_application_server;

import de.galberex.web_server.WebServerRequestDomain;

public final class WebApplication {
	public static final WebServerRequestDomain WEB_SERVER_REQUEST_DOMAIN = WebServerRequestDomain
			.newInstance("ANYNODEFE_WEB_APPLICATION");
	public static final String BASE_URL_PATH = "/app";
}
