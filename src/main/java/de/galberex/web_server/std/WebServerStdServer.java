/*
 * Holds the default web server, created from the registered default server factory, whose _startup
 * must run before this class first loads.
 */
package de.galberex.web_server.std;

import de.galberex.pb.PbDefaultInstance;
import de.galberex.web_server.WebServer;

public final class WebServerStdServer {

    public static final PbDefaultInstance<WebServer,
            WebServerStdServerDefaultFactory> instance =
            PbDefaultInstance.newInstance(
                    WebServerStdServerDefaultFactory.getInstance());

    private WebServerStdServer() {
    }
}
