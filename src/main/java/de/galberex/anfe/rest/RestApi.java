/*
 * Holds one shared WebServerRequestDomain, created once with the name "ANYNODEFE_REST_API".
 */
package de.galberex.anfe.rest;

import de.galberex.web_server.WebServerRequestDomain;

public final class RestApi {

  public static final WebServerRequestDomain WEB_SERVER_REQUEST_DOMAIN =
    WebServerRequestDomain.newInstance("ANYNODEFE_REST_API");

  private RestApi() {
  }

}
