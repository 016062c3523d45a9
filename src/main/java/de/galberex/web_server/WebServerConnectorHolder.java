/*
 * Wraps one WebServerConnector so that it is reference counted, and builds the Jetty connector
 * pair and any redirect handler for that connector once, at construction. The constructor retains
 * the connector, creates the pair and keeps any PbException inside a PbExpected, and then derives
 * the redirect handler from that result. Public accessors lock isMonitor and check the release
 * state before they return the fixed values. onRelease gives back the retained connector and
 * destroys the Jetty objects this holder created.
 */
package de.galberex.web_server;

import de.galberex.xzwo.in.tcp.TcpPort;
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

import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;

public final class WebServerConnectorHolder extends BaseReferenceCountedObject
{
  public static final  ReferenceCountedObjectSort  SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerConnectorHolder.class);

  /**
   * Callers get the holder only through this factory; the constructor is private.
   */
  public static WebServerConnectorHolder newInstance(final TraceStream trs, final WebServerConnector fixConnector)
  {
    return new WebServerConnectorHolder(trs, fixConnector);
  }

  /**
   * Yields a handler only when three things hold: the pair was created, it has a redirect
   * connector, and the main connector's port is a valid TcpPort. For example, if the main
   * connector's port is 8443, traffic that reaches the redirect connector is sent on toward port
   * 8443. Otherwise the result is empty.
   */
  private static PbOptional<ContextHandler> createRedirectHandler(final TraceStream trs, final PbExpected<WebServerJettyConnectorPair> fixConnectorPair)
  {
    if (!fixConnectorPair.isPresent()) {
      return PbOptional.empty();
    }
    if (!fixConnectorPair.get().getRedirectConnector().isPresent()) {
      return PbOptional.empty();
    }
    final PbOptional<TcpPort> fixRedirectPort = TcpPort.fromInt(fixConnectorPair.get().getConnector().getPort());
    if (!fixRedirectPort.isPresent()) {
      return PbOptional.empty();
    }
    // Bind the redirect handler to the redirect connector only
    final String[] virtualHosts = { "@" + fixConnectorPair.get().getRedirectConnector().get().getName() };
    final ContextHandler result = new ContextHandler();
    result.setVirtualHosts(virtualHosts);
    result.setHandler(WebServerRedirectHandler.newInstance(trs, fixRedirectPort.get()));
    return PbOptional.of(result);
  }

  /**
   * Retained in the constructor and cleaned up in onRelease.
   */
  private final WebServerConnector             fixConnector;
  /**
   * Holds either the pair or the PbException from creating it, so a failed pair does not stop the
   * holder from existing.
   */
  private final PbExpected<WebServerJettyConnectorPair> fixConnectorPair;
  private final PbOptional<ContextHandler>     fixRedirectHandler;

  /**
   * Asserted through its alertable, which is registered on the connector. It lets callers find out
   * that the connector's pair changed after this holder built its own.
   */
  private final Signal intConnectorPairUpdatedSignal = Signal.newInstance();

  private WebServerConnectorHolder(final TraceStream trs, final WebServerConnector fixConnector)
  {
    super(SORT);

    PbArguments.checkNotNull(fixConnector, "connector");
    // The connector is retained here; its counterpart is the References.cleanup call in onRelease.
    this.fixConnector = References.retain(fixConnector);

    PbExpected<WebServerJettyConnectorPair> fixConnectorPair;
    try {
      fixConnectorPair = PbExpected.of(fixConnector._createConnectorPair());
    } catch (final PbException e) {
      fixConnectorPair = PbExpected.ofException(e);
    }
    this.fixConnectorPair = fixConnectorPair;

    // Must run after fixConnectorPair is set, because the handler is derived from it.
    this.fixRedirectHandler = createRedirectHandler(trs, this.fixConnectorPair);
  }

  public WebServerConnector connector()
  {
    synchronized (isMonitor) {
      checkReleased();
      return fixConnector;
    }
  }

  public PbExpected<WebServerJettyConnectorPair> getConnectorPair()
  {
    synchronized (isMonitor) {
      checkReleased();
      return fixConnectorPair;
    }
  }

  /**
   * The held pair is never replaced here; this only reports whether the update signal has been
   * asserted.
   */
  public boolean isConnectorPairUpdated()
  {
    synchronized (isMonitor) {
      checkReleased();
      return intConnectorPairUpdatedSignal.isAsserted();
    }
  }

  /**
   * Registers the signal's alertable with the connector on every call, so each add should be
   * matched by one remove.
   */
  public void addConnectorPairUpdatedSignalable(final Signalable signalable)
  {
    synchronized (isMonitor) {
      checkReleased();
      intConnectorPairUpdatedSignal.addSignalable(signalable);
      fixConnector._addConnectorPairUpdatedAlertable(intConnectorPairUpdatedSignal.asAlertable());
    }
  }

  /**
   * Undoes addConnectorPairUpdatedSignalable, unregistering from the connector before dropping the
   * signalable.
   */
  public void removeConnectorPairUpdatedSignalable(final Signalable signalable)
  {
    synchronized (isMonitor) {
      checkReleased();
      fixConnector._removeConnectorPairUpdatedAlertable(intConnectorPairUpdatedSignal.asAlertable());
      intConnectorPairUpdatedSignal.removeSignalable(signalable);
    }
  }

  public PbOptional<ContextHandler> getRedirectHandler()
  {
    synchronized (isMonitor) {
      checkReleased();
      return fixRedirectHandler;
    }
  }

  @Override
  protected void onRelease()
  {
    // Gives back the reference taken in the constructor, then destroys the Jetty connectors and
    // handler that only this holder created.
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
}
