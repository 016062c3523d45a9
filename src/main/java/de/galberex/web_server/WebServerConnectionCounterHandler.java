/*
 * Counts the requests in progress while a wrapped Jetty handler runs them, and lets a graceful
 * stop wait for that count to reach zero. Each call to handle raises the shared counter before
 * delegating and lowers it afterwards. isShutdown reads the counter, and shutdown returns a future
 * that the counter's zero alert completes. The counter and trace stream are held from construction
 * until destroy releases them.
 */
package de.galberex.web_server;

import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.util.component.Graceful;

public final class WebServerConnectionCounterHandler extends HandlerWrapper
    implements Graceful {

  public static WebServerConnectionCounterHandler newInstance(
      WebServerConnectionCounter connectionCounter,
      TraceAnchorFactory anchorFactory) {
    return new WebServerConnectionCounterHandler(connectionCounter,
        anchorFactory);
  }

  private final TraceStream isTrs = Trace.newStream(
      WebServerConnectionCounterHandler.class);

  private final WebServerConnectionCounter fixConnectionCounter;

  private WebServerConnectionCounterHandler(
      WebServerConnectionCounter connectionCounter,
      TraceAnchorFactory anchorFactory) {
    PbArguments.checkNotNull(connectionCounter, "connectionCounter");
    PbArguments.checkNotNull(anchorFactory, "anchorFactory");

    // The handler holds its own reference to the counter, which destroy gives back through
    // References.cleanup.
    this.fixConnectionCounter = References.retain(connectionCounter);

    anchorFactory.createAndComplete(this.isTrs);
  }

  // //////////////////////////////////////////////////////////////////////////
  // Graceful methods.
  //
  @Override
  public boolean isShutdown() {
    return this.fixConnectionCounter.getCount() == 0;
  }

  @Override
  public CompletableFuture<Void> shutdown() {
    final String trsMethod = "shutdown";

    CompletableFuture<Void> future = new CompletableFuture<>();

    this.isTrs.append(this.getClass(), trsMethod,
        "Waiting for shutdown started.");

    // The future completes when the counter raises its zero alert, which is what a graceful stop
    // waits on.
    this.fixConnectionCounter.addZeroAlertable(new Alertable() {

      @Override
      public void alert() {
        final String trsMethod = "alert";
        future.complete(null);

        // Inside the anonymous Alertable, this.getClass() names the anonymous class, so this trace
        // entry is attributed to it rather than to the handler.
        WebServerConnectionCounterHandler.this.isTrs.append(this.getClass(),
            trsMethod, "Waiting for shutdown completed.");
      }
    });

    return future;
  }

  // //////////////////////////////////////////////////////////////////////////
  // HandlerWrapper methods.
  //
  @Override
  public void handle(String target, Request baseRequest,
      HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {
    // Incrementing before delegation and decrementing in finally keeps the count balanced even
    // when the wrapped handler throws; without the finally, one failed request would keep
    // isShutdown false for good.
    this.fixConnectionCounter.increment();

    try {
      super.handle(target, baseRequest, request, response);
    } finally {
      this.fixConnectionCounter.decrement();
    }
  }

  @Override
  public void destroy() {
    References.cleanup(this.isTrs);
    References.cleanup(this.fixConnectionCounter);

    super.destroy();
  }
}
