/*
 * Holds the default auth web filter, built from the registered default factory, whose _startup
 * must run before this class first loads.
 */
package de.galberex.web_server.std;

import de.galberex.pb.PbDefaultInstance;
import de.galberex.web_server.auth.WebServerAuthWebFilter;

public final class WebServerStdAuthWebFilter {

    public static final PbDefaultInstance<WebServerAuthWebFilter,
            WebServerStdAuthWebFilterDefaultFactory> instance =
            PbDefaultInstance.newInstance(
                    WebServerStdAuthWebFilterDefaultFactory.getInstance());

    private WebServerStdAuthWebFilter() {
    }
}
