/*
 * Reference-counted record that bundles a connector with the Jetty connector pair it creates and
 * an optional redirect handler built from that pair. The constructor retains the connector and
 * tries to create the pair once, keeping any failure as an expected exception instead of throwing.
 * It then builds the redirect handler from that result. Public accessors lock the monitor and
 * check that the record has not been released. Release cleans up the connector reference and
 * destroys the pair's connectors and the handler.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.in.tcp.TcpPort;

import org.eclipse.jetty.server.handler.ContextHandler;

public final class WebServerConnectorRecord
        extends BaseReferenceCountedObject
{
    //
    // Consts
    //

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,
            WebServerConnectorRecord.class);

    //
    // WebServerConnectorRecord
    //

    public static WebServerConnectorRecord newInstance(TraceStream trs,
            WebServerConnector connector)
    {
        return new WebServerConnectorRecord(trs, connector);
    }

    /**
     * Gives no handler unless the pair exists, has a redirect connector, and the main connector's
     * port converts to a TcpPort; redirects then go to that main port, so a main connector on 8443
     * gets a handler that redirects to 8443.
     */
    private static PbOptional<ContextHandler> createRedirectHandler(TraceStream trs,
            PbExpected<WebServerJettyConnectorPair> fixConnectorPairAst)
    {
        if (!fixConnectorPairAst.isPresent()) {
            return PbOptional.empty();
        }

        if (!fixConnectorPairAst.get().getRedirectConnector().isPresent()) {
            return PbOptional.empty();
        }

        // Get destination port from main connector.
        PbOptional<TcpPort> toPort = TcpPort.fromInt(fixConnectorPairAst.get().getConnector().getPort());
        if (!toPort.isPresent()) {
            return PbOptional.empty();
        }

        // In Jetty a virtual host starting with "@" matches by connector name, so this handler
        // only serves requests that arrive on the redirect connector.
        String[] virtualHosts = new String[] { "@" + fixConnectorPairAst.get().getRedirectConnector().get().getName() };

        ContextHandler redirectHandler = new ContextHandler();
        redirectHandler.setVirtualHosts(virtualHosts);
        redirectHandler.setHandler(WebServerRedirectHandler.newInstance(trs, toPort.get()));

        return PbOptional.of(redirectHandler);
    }

    //
    // Connector
    //

    public WebServerConnector connector() {
        synchronized (isMonitor)
        {
            checkReleased();

            return fixConnector;
        }
    }

    public PbExpected<WebServerJettyConnectorPair> getConnectorPair() {
        synchronized (isMonitor)
        {
            checkReleased();

            return fixConnectorPair;
        }
    }

    //
    // ConnectorPairUpdated
    //

    public boolean isConnectorPairUpdated() {
        synchronized (isMonitor)
        {
            checkReleased();

            // Reports whether the internal signal is asserted; the connector drives it through the
            // alertable attached in addConnectorPairUpdatedSignalable.
            return intConnectorPairUpdatedSignal.isAsserted();
        }
    }

    public void addConnectorPairUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor)
        {
            checkReleased();

            intConnectorPairUpdatedSignal.addSignalable(signalable);

            // Each add attaches the signal's alertable to the connector and each remove detaches
            // it, so adds and removes should be paired.
            fixConnector._addConnectorPairUpdatedAlertable(intConnectorPairUpdatedSignal.asAlertable());
        }
    }

    public void removeConnectorPairUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor)
        {
            checkReleased();

            // The alertable is detached from the connector before the signalable is removed, the
            // reverse of the order used when adding.
            fixConnector._removeConnectorPairUpdatedAlertable(intConnectorPairUpdatedSignal.asAlertable());

            intConnectorPairUpdatedSignal.removeSignalable(signalable);
        }
    }

    //
    // RedirectHandler
    //

    public PbOptional<ContextHandler> getRedirectHandler() {
        synchronized (isMonitor)
        {
            checkReleased();

            return fixRedirectHandler;
        }
    }

    //
    // PbRcBaseObject
    //

    @Override
    protected void onRelease() {
        // The connector reference taken in the constructor is released first, and then the pair's
        // connectors and the redirect handler are destroyed; a pair that failed to create has
        // nothing to destroy.
        References.cleanup(fixConnector);

        if (fixConnectorPair.isPresent()) {
            fixConnectorPair.get().getConnector().destroy();
            if (fixConnectorPair.get().getRedirectConnector().isPresent()) {
                fixConnectorPair.get().getRedirectConnector().get().destroy();
            }
        }
        if (fixRedirectHandler.isPresent()) {
            fixRedirectHandler.get().destroy();
        }
    }

    //
    // Implementation
    //

    private final WebServerConnector fixConnector;
    private final PbExpected<WebServerJettyConnectorPair> fixConnectorPair;
    private final PbOptional<ContextHandler> fixRedirectHandler;

    /**
     * Collects the registered signalables and turns connector pair updates into assertions that
     * isConnectorPairUpdated can see.
     */
    private final Signal intConnectorPairUpdatedSignal = Signal.newInstance();

    private WebServerConnectorRecord(TraceStream trs,
            WebServerConnector connector)
    {
        super(SORT);

        PbArguments.checkNotNull(connector, "connector");

        // Retained here and released through References.cleanup in onRelease, so the connector
        // stays alive as long as this record does.
        this.fixConnector = References.retain(connector);

        //
        // Create connector pair, wrapping exceptions into expected.
        //

        PbExpected<WebServerJettyConnectorPair> fixConnectorPairAst;
        // The failure is stored rather than thrown, so the record still gets built and
        // getConnectorPair hands the exception to the caller.
        try {
            fixConnectorPairAst = PbExpected.of(connector._createConnectorPair());

        } catch (PbException e) {
            fixConnectorPairAst = PbExpected.ofException(e);
        }

        this.fixConnectorPair = fixConnectorPairAst;

        //
        // Build redirect handler (if any) from connector pair.
        //

        this.fixRedirectHandler = createRedirectHandler(trs, this.fixConnectorPair);
    }
}
