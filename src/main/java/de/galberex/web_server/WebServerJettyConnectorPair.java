/*
 * Immutable holder for a Jetty ServerConnector and an optional second connector for redirects.
 * Both arguments must be non-null, so a missing redirect connector is an empty PbOptional, not
 * null.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import org.eclipse.jetty.server.ServerConnector;

public class WebServerJettyConnectorPair {

    private final ServerConnector connector;
    private final PbOptional<ServerConnector> redirectConnector;

    public WebServerJettyConnectorPair(ServerConnector connector, PbOptional<ServerConnector> redirectConnector) {
        PbArguments.checkNotNull(connector, "connector");
        PbArguments.checkNotNull(redirectConnector, "redirectConnector");
        this.connector = connector;
        this.redirectConnector = redirectConnector;
    }

    public ServerConnector getConnector() {
        return connector;
    }

    public PbOptional<ServerConnector> getRedirectConnector() {
        return redirectConnector;
    }

}
