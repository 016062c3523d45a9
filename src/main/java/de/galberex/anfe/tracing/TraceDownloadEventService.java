package de.galberex.anfe.tracing;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.anynode.trace.TraceDownloadConnection;
import de.galberex.pb.PbArguments;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Task to translate trace download end or error event into RPC event.
 */
public final class TraceDownloadEventService extends AsyncHaltTaskTemplate {

    /**
     * Reference counted object sort of instances of this class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AnynodefeModule.INSTANCE, TraceDownloadEventService.class);

    /**
     * Creates new instance.
     * 
     * @param eventTransferSession
     *            The associated RPC session.
     * @param downloadConnection
     *            The connection handling trace file download.
     * @param downloadId
     *            The ID of the download process.
     * @param anchorFactory
     *            The trace anchor factory.
     * 
     * @return The newly created instance
     */
    public static TraceDownloadEventService newInstance(final RpcServerClientSession eventTransferSession,
 final TraceDownloadConnection downloadConnection,
            final int downloadId, final TraceAnchorFactory anchorFactory) {
        // The factory owns one reference to imp; the finally block drops it whether or not
        // construction succeeds, so on success the service's own reference keeps imp alive and on
        // failure imp is released instead of leaked.
        final Imp imp = new Imp(eventTransferSession, downloadConnection, downloadId, anchorFactory);
        try {
            return new TraceDownloadEventService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private TraceDownloadEventService(final Imp imp) {
        super(SORT, imp);
    }

    /**
     * Convenience method to get end signal state.
     * 
     * @return Whether the end signal is already asserted.
     */
    public boolean isEnd() {
        // Reads go through the outer monitor and checkReleased so a released service fails loudly
        // rather than forwarding to a released imp.
        synchronized (isMonitor) {
            checkReleased();
            return imp().isEnd();
        }
    }

    /**
     * Adds a {@link Signalable} to be notified on assertion of the end signal.
     * 
     * @param signalable
     *            The signalable to be notified
     */
    public void addEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addEndSignalable(signalable);
        }
    }

    /**
     * Removes a {@link Signalable} of the end signal.
     * 
     * @param signalable
     *            The signalable to be removed
     */
    public void removeEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeEndSignalable(signalable);
        }
    }

    private Imp imp() {
        return (Imp) imp;
    }

    static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * Reference counted object sort of instances of this class.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Reusable variable for translated event returned by anynode.
         */
        private static final RpcEventName ERROR_EVENT = RpcEventName.newInstance("ANYNODEFE_TRACE_DOWNLOAD_ERROR");

        /**
         * Reusable variable for translated event returned by anynode.
         */
        private static final RpcEventName END_EVENT = RpcEventName.newInstance("ANYNODEFE_TRACE_DOWNLOAD_END");

        /**
         * Associated RPC session.
         */
        private final RpcServerClientSession fixEventTransferSession;

        /**
         * Connection handling trace file download.
         */
        private final TraceDownloadConnection fixDownloadConnection;

        /**
         * Event storing the associated download ID.
         */
        private final PbStore fixEventStore;

        /**
         * The end signal to be asserted if download is finished or error state occurred.
         */
        private final Signal extEndSignal = Signal.newInstance();

        /**
         * Creates new instance.
         * 
         * @param eventTransferSession
         *            The associated RPC session.
         * @param downloadConnection
         *            The connection handling trace file download.
         * @param downloadId
         *            The ID of the download process.
         * @param anchorFactory
         *            The trace anchor factory.
         */
        private Imp(final RpcServerClientSession eventTransferSession,
                final TraceDownloadConnection downloadConnection, final int downloadId, final TraceAnchorFactory anchorFactory) {
            // The superclass is constructed before the argument checks, so a null argument still
            // leaves a partly built task that the caller's cleanup must release.
            super(SORT, TraceDownloadEventService.class, anchorFactory);

            PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
            PbArguments.checkNotNull(downloadConnection, "downloadConnection");
            // downloadId is a primitive int and is boxed here, so this check can never fail.
            PbArguments.checkNotNull(downloadId, "downloadId");

            // Both collaborators are retained here and released only in onReleaseImpl; every
            // retain in this constructor needs its matching cleanup there.
            fixEventTransferSession = References.retain(eventTransferSession);
            fixDownloadConnection = References.retain(downloadConnection);

            // The store is built once and reused for every event sent, carrying only the download
            // ID under "identifier".
            final PbStore.Builder eventStoreBuilder = PbStore.Builder.newInstance(1);
            eventStoreBuilder.setValueInt("identifier", downloadId);
            fixEventStore = eventStoreBuilder.build();
        }

        /**
         * Convenience method to get end signal state.
         * 
         * @return Whether the end signal is already asserted.
         */
        public boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();
                return extEndSignal.isAsserted();
            }
        }

        /**
         * Adds a {@link Signalable} to be notified on assertion of the end signal.
         * 
         * @param signalable
         *            The signalable to be notified
         */
        public void addEndSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.addSignalable(signalable);
            }
        }

        /**
         * Removes a {@link Signalable} of the end signal.
         * 
         * @param signalable
         *            The signalable to be removed
         */
        public void removeEndSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void onReleaseImpl() {
            // Signalables are removed before the references are cleaned up, so neither object can
            // wake this task after it has let go of them.
            fixEventTransferSession.removeEndSignalable(isTask.asSignalable());

            fixDownloadConnection.removeErrorSignalable(isTask.asSignalable());
            fixDownloadConnection.removeEndSignalable(isTask.asSignalable());

            References.cleanup(fixEventTransferSession);
            References.cleanup(fixDownloadConnection);
            // The superclass release runs last, after this class has detached from and released
            // everything it retained.
            super.onReleaseImpl();
        }

        @Override
        protected void startImpl() {
            // The task registers on all three signals, so runImpl runs again whenever the session
            // ends or the download errors or ends.
            fixEventTransferSession.addEndSignalable(isTask.asSignalable());

            fixDownloadConnection.addErrorSignalable(isTask.asSignalable());
            fixDownloadConnection.addEndSignalable(isTask.asSignalable());
        }

        @Override
        protected void runImpl() {
            // A requested halt wins over every other state, and in that case no RPC event is sent
            // and the end signal stays unasserted.
            if (extHalt) {
                haltTask();
                return;
            }

            // if rpc session end, end event service
            if (fixEventTransferSession.isEnd()) {
                extEndSignal.setAsserted();
                haltTask();
                return;
            }

            // if download error, send associated error RPC event and end task
            if (fixDownloadConnection.isError()) {
                fixEventTransferSession.send(ERROR_EVENT, fixEventStore);
                // The end signal is asserted after the send, so listeners woken by it can rely on
                // the event having already been sent.
                extEndSignal.setAsserted();
                
                haltTask();
                return;
            }

            // if download end, send associated end RPC event and end task
            if (fixDownloadConnection.isEnd()) {
                fixEventTransferSession.send(END_EVENT, fixEventStore);
                extEndSignal.setAsserted();

                haltTask();
                return;
            }
        }
    }
}
