/*
 * Holds the default CSRF web filter, built from the registered default factory, whose _startup
 * must run before this class first loads.
 */
package de.galberex.web_server.std;

import de.galberex.pb.PbDefaultInstance;
import de.galberex.web_server.csrf.WebServerCsrfWebFilter;

public final class WebServerStdCsrfWebFilter {

    public static final PbDefaultInstance<WebServerCsrfWebFilter,
            WebServerStdCsrfWebFilterDefaultFactory> instance =
            PbDefaultInstance.newInstance(
                    WebServerStdCsrfWebFilterDefaultFactory.getInstance());

    private WebServerStdCsrfWebFilter() {
    }
}
