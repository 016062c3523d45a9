/*
 * One-shot task on ExclusiveTaskTemplate that stops a Jetty WebSocketClient and reports that it
 * has finished through an end signal. The public wrapper forwards isEnd and the registration of
 * end signalables to its Imp, each under isMonitor after checkReleased. runImpl calls stop, traces
 * success or failure, and on both paths asserts the end signal and halts the task, so anyone
 * waiting is woken even when stop fails.
 */
package de.galberex.http.ws.client;

import de.galberex.http.HttpModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.ExclusiveTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import org.eclipse.jetty.websocket.client.WebSocketClient;

public final class HttpWsClientSocketCleanup extends ExclusiveTaskTemplate {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(HttpModule.INSTANCE, HttpWsClientSocketCleanup.class);

    public static HttpWsClientSocketCleanup newInstance(WebSocketClient wsClient, TraceAnchorFactory anchorFactory) {
        // Same ownership pattern as the socket: the local reference to the Imp is dropped in
        // finally whether or not construction succeeds.
        Imp imp = new Imp(wsClient, anchorFactory);

        try {
            return new HttpWsClientSocketCleanup(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private HttpWsClientSocketCleanup(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Becomes true once runImpl has finished, whether or not stop succeeded.
     */
    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isEnd();
        }
    }

    public void addEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeEndSignalable(signalable);
        }
    }

    private Imp imp() {
        return (Imp) imp;
    }

    private static final class Imp extends ExclusiveTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(HttpModule.INSTANCE, Imp.class);

        private final WebSocketClient fixWsClient;

        /**
         * Asserted only at the end of runImpl and never reset, so it reports one finished run.
         */
        private final Signal extEndSignal = Signal.newInstance();

        private Imp(WebSocketClient wsClient, TraceAnchorFactory anchorFactory) {
            super(SORT, HttpWsClientSocketCleanup.class, anchorFactory);
            PbArguments.checkNotNull(wsClient, "wsClient");

            fixWsClient = wsClient;
        }

        public boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();
                return extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.removeSignalable(signalable);
            }
        }

        /**
         * No interrupt action is taken, so a stop call already in progress is left to finish.
         */
        @Override
        protected void haltInterruptImpl() {
            // Nothing to do.
        }

        @Override
        protected void runImpl() {
            final String trsMethod = "runImpl";

            try {
                isTrs.append(getClass(), trsMethod, "Stopping jetty websocket client...");

                try {
                    // Jetty's stop throws a checked Exception, which is wrapped so the outer catch
                    // can trace it.
                    fixWsClient.stop();
                } catch (Exception e) {
                    throw PbException.newInstance("Stopping jetty websocket client failed.", e);
                }

                isTrs.append(getClass(), trsMethod, "Stopping jetty websocket client successful.");

            } catch (PbException e) {
                // A failed stop is traced as notable instead of being thrown, so the finally below
                // still runs.
                isTrs.appendExceptionNotable(getClass(), trsMethod, e);
            } finally {

                // Set under the same monitor as isEnd and the add and remove methods, so they see
                // the end state consistently.
                synchronized (isMonitor) {
                    extEndSignal.setAsserted();
                }

                // Ends the task on both the success and the failure path.
                haltTask();
            }
        }

        /**
         * Nothing else is released here, and the Jetty client is only stopped in runImpl.
         */
        @Override
        protected void onReleaseImpl() {
            // Nothing to do.
        }
    }
}
