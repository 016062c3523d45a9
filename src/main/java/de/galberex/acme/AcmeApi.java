/*
 * Holds one shared web-server request domain, labelled for ACME HTTP challenges, in a
 * non-instantiable class.
 */
package de.galberex.acme;

import de.galberex.web_server.WebServerRequestDomain;

public final class AcmeApi
{
    public static final WebServerRequestDomain WEB_SERVER_REQUEST_DOMAIN = WebServerRequestDomain.newInstance(
            "ACME_HTTP_CHALLENGE");

    private AcmeApi()
    {
    }
}
