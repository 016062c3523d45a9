/*
 * Wraps a Jetty handler so that every request passing through handle is counted in a shared
 * connection counter while it runs, which lets the server drain in-flight requests on graceful
 * shutdown. handle increments the counter, delegates to the wrapped handler and decrements in a
 * finally block, so the count falls back even when the handler throws. isShutdown reads the count
 * directly. shutdown instead returns a future whose barrier is registered as a zero alertable on
 * the counter. The counter reference retained in the constructor is given up again in destroy.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBarrier;
import de.galberex.pb.PbSignal;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.util.component.Graceful;

public final class WebServerConnectionCounterHandler extends HandlerWrapper    implements Graceful
    {
    public static WebServerConnectionCounterHandler newInstance (final WebServerConnectionCounter      connectionCounter,
                                                                 final TraceAnchorFactory               anchorFactory)
        {
        return new WebServerConnectionCounterHandler(connectionCounter,
                                                     anchorFactory);
        }



    /**
     * Trace stream that the shutdown futures write their waiting events to; it is released in
     * destroy.
     */
    private final TraceStream                   isTrs = Trace.newStream(WebServerConnectionCounterHandler.class);



    /**
     * Counter shared with whoever created it; this handler holds its own reference from the
     * constructor until destroy.
     */
    private final WebServerConnectionCounter    fixConnectionCounter;



    private WebServerConnectionCounterHandler (final WebServerConnectionCounter     connectionCounter,
                                               final TraceAnchorFactory             anchorFactory)
        {
        PbArguments.checkNotNull(connectionCounter, "connectionCounter");

        PbArguments.checkNotNull(anchorFactory, "anchorFactory");



        // Retaining takes a reference of this handler's own, balanced by the cleanup in destroy,
        // so the counter stays usable while the handler exists.
        this.fixConnectionCounter = PbRcReferences.retain(connectionCounter);



        // Hands the trace stream to the anchor factory right away; the factory itself is not kept.
        anchorFactory.createAndComplete(this.isTrs);
        }



    /*
     * Returns <code>true</code>, if connection counter is zero.
     */

    @Override
    public boolean isShutdown ()
        {
        // A freshly created counter starts at zero, so this is true before any request arrives as
        // well as after all of them have finished.
        return (this.fixConnectionCounter.getCount() == 0);
        }



    /**
     * Returns a future, which completes once the connection counter
     * has become zero.
     *
     * Returns a waitable {@link Future} object, which allows
     * synchronously or asynchronously waiting.
     *
     * @return {@link Future} waitable
     */

    @Override
    public Future<Void> shutdown ()
        {
        // Each call creates a new future with its own barrier and cancel signal, so cancelling one
        // future does not touch futures returned by other calls.
        return new ServletHandlerShutdownFuture(this.fixConnectionCounter);
        }



    /**
     * Increments connection counter, if a new connection arises.
     *
     * After handling has been finished, the connection counter is
     * decremented again.
     */

    @Override
    public void handle (final String target,
                        final Request baseRequest,
                        final HttpServletRequest request,
                        final HttpServletResponse response)
                                        throws IOException, ServletException
        {
        // Incremented before delegating so the request counts as in flight for its whole run;
        // isShutdown cannot see zero while the wrapped handler is working.
        this.fixConnectionCounter.increment();



        try
            {
            super.handle(target, baseRequest, request, response);

            return;
            }
        finally
            {
            // Runs on normal return and on IOException, ServletException or runtime failures
            // alike, keeping increments and decrements paired; a missed decrement would keep the
            // count above zero and the shutdown future from completing.
            this.fixConnectionCounter.decrement();
            }
        }



    @Override
    public void destroy ()
        {
        // Releases the trace stream and the counter reference before the base class tears down the
        // wrapped handler.
        PbRcReferences.cleanup(this.isTrs);

        PbRcReferences.cleanup(this.fixConnectionCounter);



        super.destroy();
        }



    /**
     * Future with no result that blocks in get until the counter's zero alert or the cancel signal
     * reaches its barrier; get always returns null.
     */
    private final class ServletHandlerShutdownFuture implements Future<Void>
        {
        /*
         * Cancelled status flag is associated with this monitor.
         */

        private final Object        monitor = new Object();



        /**
         * Barrier that get passes through; its blocked state is what isDone and cancel read.
         */
        private final PbBarrier     barrier = PbBarrier.newInstance(true);

        private final PbSignal      cancelSignal = PbSignal.newInstance();



        public ServletHandlerShutdownFuture (final WebServerConnectionCounter   connectionCounter)
            {
            PbArguments.checkNotNull(connectionCounter, "connectionCounter");



            // Registers the barrier with the counter's zero alert, which is set whenever the count
            // is zero, so the barrier can open once no request is in flight.
            connectionCounter.addZeroAlertable(this.barrier.asAlertable());



            // Ties the cancel signal to the same barrier, so asserting it in cancel also affects
            // callers waiting in get.
            this.cancelSignal.addBarrier(this.barrier);
            }



        /**
         * Tries to cancel waiting.
         *
         * Will fail, if waiting has already finished.
         *
         * @param mayInterruptIfRunning ignored
         *
         * @return <code>true</code>, if execution has been cancelled
         */

        @Override
        public boolean cancel (final boolean mayInterruptIfRunning)
            {
            final String trsMethod = "cancel";



            synchronized (this.monitor)
                {
                // A barrier that no longer blocks means waiting has already ended, so there is
                // nothing to cancel and false is returned, as the Future contract expects for a
                // completed task.
                if (!this.barrier.isBlocked())
                    {
                    return false;
                    }



                WebServerConnectionCounterHandler.this.isTrs.append(getClass(),
                                                                    trsMethod,
                                                                    "Waiting for shutdown has been canceled.");

                // Asserted while the monitor is held, so the check above and this step act as one
                // against concurrent cancel calls; isCancelled reads the signal under the same
                // monitor.
                this.cancelSignal.setAsserted();

                return true;
                }
            }



        /**
         * Returns, if execution has been cancelled or not.
         */

        @Override
        public boolean isCancelled ()
            {
            synchronized (this.monitor)
                {
                return this.cancelSignal.isAsserted();
                }
            }



        /**
         * Returns, if execution has finished or not.
         */

        @Override
        public boolean isDone ()
            {
            synchronized (this.monitor)
                {
                return !this.barrier.isBlocked();
                }
            }



        /**
         * Waits for shutdown to be completed.
         *
         * Returns <code>null</code>.
         */

        @Override
        public Void get () throws InterruptedException, ExecutionException
            {
            final String trsMethod = "get";



            WebServerConnectionCounterHandler.this.isTrs.append(getClass(),
                                                                trsMethod,
                                                                "Waiting for shutdown started.");

            // Blocks without a time limit until the barrier opens.
            this.barrier.pass();

            WebServerConnectionCounterHandler.this.isTrs.append(getClass(),
                                                                trsMethod,
                                                                "Waiting for shutdown completed.");

            return null;
            }



        /**
         * Waits for shutdown to be completed within a given timeout.
         *
         * Returns <code>null</code>.
         */

        @Override
        public Void get (final long             timeout,
                         final TimeUnit         unit)
                                        throws InterruptedException, ExecutionException,
                                                TimeoutException
            {
            final String trsMethod = "get";



            WebServerConnectionCounterHandler.this.isTrs.appendFmt(getClass(),
                                                                   trsMethod,
                                                                   "Waiting for shutdown started." +
                                                                        " Timeout: %d ms",
                                                                   unit.toMillis(timeout));

            // A timeout is traced and then reported to the caller by a TimeoutException.
            final boolean success = this.barrier.pass(timeout, unit);

            // pass returns false when the time ran out before the barrier opened, for example a
            // 500 ms wait while one request is still being handled.
            if (success)
                {
                WebServerConnectionCounterHandler.this.isTrs.append(getClass(),
                                                                    trsMethod,
                                                                    "Waiting for shutdown completed.");
                }
            else
                {
                WebServerConnectionCounterHandler.this.isTrs.append(getClass(),
                                                                    trsMethod,
                                                                    "Waiting for shutdown failed." +
                                                                            " Timeout occurred.");

                throw new TimeoutException("Waiting for shutdown timed out.");
                }



            return null;
            }
        }
    }
