/*
 * Routes web server connections from registered input queues, through an ordered chain of filters,
 * to the output queue paired with each input queue, and runs as an async task that can be halted.
 * The public class checks under its monitor that it has not been released and then hands each call
 * to a private Imp. Imp keeps the queue pairs keyed by path spec, a builder of filters that
 * callers edit, and an immutable filter table built lazily from that builder and reused until the
 * next edit. Each run drains every input queue into one coroutine per connection; the coroutine
 * asks the filters in turn and wakes the task whenever a pending answer ends. passWait runs the
 * same chain on the caller's thread for one connection.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResultNoThrow;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Signal;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.Iterator;

/**
 * Public face of the filter service; all state and the filtering loop live in Imp.
 */
public final class WebServerFilterService extends AsyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
        WebServerModule.INSTANCE, WebServerFilterService.class);

    //--------------------------------------------------------------------------

    public static WebServerFilterService newInstance(final TraceAnchorFactory anchorFactory) {
        // The Imp is created first so that it can be handed to the superclass constructor.
        final Imp imp = new Imp(anchorFactory);
        try {
            return new WebServerFilterService(imp);
        } finally {
            // Runs whether or not the constructor throws, dropping this method's own reference to
            // imp; if construction fails, nothing else keeps it.
            References.cleanup(imp);
        }
    }

    //--------------------------------------------------------------------------

    private WebServerFilterService(final Imp imp) {
        super(SORT, imp);
    }

    //--------------------------------------------------------------------------

    public void addQueues(
        final String pathSpec, final WebServerConnectionQueue inputQueue, final WebServerConnectionQueue outputQueue) {
        synchronized(isMonitor) {
            checkReleased();
            imp().addQueues(pathSpec, inputQueue, outputQueue);
        }
    }

    //--------------------------------------------------------------------------

    public boolean removeQueues(final String pathSpec) {
        synchronized(isMonitor) {
            checkReleased();
            return imp().removeQueues(pathSpec);
        }
    }

    //--------------------------------------------------------------------------

    public boolean passWait(final WebServerConnection connection, final PbOptional<Signal> abortSignal)
        throws InterruptedException {
        // Only the released check is done under the lock. The filters' passWait calls below can
        // block and can throw InterruptedException, and holding the monitor for that long would
        // stall every other call on this service.
        synchronized(isMonitor) {
            checkReleased();
        }
        return imp().passWait(connection, abortSignal);
    }

    //--------------------------------------------------------------------------

    public <T extends WebServerFilter> PbOptional<T> getFilter(final Class<T> filterClass) {
        synchronized(isMonitor) {
            checkReleased();
            return imp().getFilter(filterClass);
        }
    }

    //--------------------------------------------------------------------------

    public void addFilter(final WebServerFilter filter) {
        synchronized(isMonitor) {
            checkReleased();
            imp().addFilter(filter);
        }
    }

    //--------------------------------------------------------------------------

    public void removeFilter(final WebServerFilter filter) {
        synchronized(isMonitor) {
            checkReleased();
            imp().removeFilter(filter);
        }
    }

    //--------------------------------------------------------------------------

    private Imp imp() {
        // The cast holds because the only constructor passes an Imp to super.
        return (Imp) imp;
    }

    //--------------------------------------------------------------------------

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            WebServerModule.INSTANCE, WebServerFilterService.Imp.class);

        //----------------------------------------------------------------------

        private final ReferenceCountedObjectMap.Builder<String, QueuesEntry> intQueues
            = ReferenceCountedObjectMap.Builder.newInstance();

        /**
         * Cached snapshot of extFilters; null means it is stale. addFilter and removeFilter reset
         * it to null, and passWait and runImpl rebuild it on demand.
         */
        private WebServerFilterTable intFilters;

        /**
         * Holds one coroutine per polled connection; runImpl advances them all through processAll.
         */
        private final PendingNoExceptCoroutineList intPendingCoroutines
            = PendingNoExceptCoroutineList.newInstance();

        /**
         * Filters as callers edit them; the table keys each filter by its runtime class (see
         * extractKey in WebServerFilterTable).
         */
        private final WebServerFilterTable.Builder extFilters
            = WebServerFilterTable.Builder.newInstance();

        //----------------------------------------------------------------------

        public Imp(final TraceAnchorFactory anchorFactory) {
            super(SORT, WebServerFilterService.class, anchorFactory);
        }

        //----------------------------------------------------------------------

        public void addQueues(
            final String pathSpec,
            final WebServerConnectionQueue inputQueue, final WebServerConnectionQueue outputQueue) {
            synchronized(isMonitor) {
                checkReleased();
                // The entry retains both queues, so they stay alive while the map holds the entry.
                final QueuesEntry entry = new QueuesEntry(inputQueue, outputQueue);
                try {
                    intQueues.put(pathSpec, entry);
                    // Registers the task with the input queue once the entry is in the map, so the
                    // task runs when a connection can be polled from it.
                    entry.inputQueue().addCanPollAlertable(isTask.asAlertable());
                } finally {
                    // Drops this method's reference; the map keeps the entry alive. If put throws,
                    // this also releases the entry and its queues.
                    References.cleanup(entry);
                }
            }
        }

        //----------------------------------------------------------------------

        public boolean removeQueues(final String pathSpec) {
            synchronized(isMonitor) {
                checkReleased();
                // If the path spec is unknown, the result is empty and false is returned without
                // unregistering anything.
                final PbOptional<QueuesEntry> entry = intQueues.removeAndGet(pathSpec);
                try {
                    if (!entry.isPresent()) { return false; }
                    entry.get().inputQueue().removeCanPollAlertable(isTask.asAlertable());
                    return true;
                } finally {
                    // Releases the removed entry, and with it the entry's references to both
                    // queues.
                    References.cleanup(entry);
                }
            }
        }

        //----------------------------------------------------------------------

        public boolean passWait(final WebServerConnection connection, final PbOptional<Signal> abortSignal)
            throws InterruptedException {
            final WebServerFilterTable filters;
            synchronized(isMonitor) {
                checkReleased();
                // Builds the snapshot if an edit has made it stale.
                if (intFilters == null) {
                    intFilters = References.setNullable(intFilters, extFilters.build());
                }
                // Takes an extra reference so that a concurrent addFilter or removeFilter, which
                // drops intFilters, cannot release the table while it is iterated outside the
                // lock.
                filters = References.retain(intFilters);
            }
            try {
                // Stops at the first filter that refuses; an empty table lets the connection pass
                // and returns true.
                for (WebServerFilter filter : filters) {
                    if (!filter.passWait(connection, abortSignal)) { return false; }
                }
            } finally {
                References.cleanup(filters);
            }
            return true;
        }

        //----------------------------------------------------------------------

        public <T extends WebServerFilter> PbOptional<T> getFilter(final Class<T> filterClass) {
            PbArguments.checkNotNull(filterClass, "filterClass");
            synchronized(isMonitor) {
                checkReleased();
                // The unchecked cast relies on each filter being keyed by its own runtime class,
                // so the value found under filterClass is an instance of it.
                return (PbOptional<T>) extFilters.get(filterClass);
            }
        }

        //----------------------------------------------------------------------

        public void addFilter(final WebServerFilter filter) {
            PbArguments.checkNotNull(filter, "filter");
            synchronized(isMonitor) {
                checkReleased();
                extFilters.add(filter);
                // Marks the snapshot stale. Coroutines already running keep the table they
                // retained, so the change applies only to connections picked up afterwards.
                intFilters = References.unsetNullable(intFilters);
                filter.completeAnchor(isTrs.parentAnchorFactory());
            }
        }

        //----------------------------------------------------------------------

        public void removeFilter(final WebServerFilter filter) {
            synchronized(isMonitor) {
                checkReleased();
                extFilters.remove(filter);
                // As in addFilter, this forces the next use to rebuild the snapshot without the
                // removed filter.
                intFilters = References.unsetNullable(intFilters);
            }
        }

        //----------------------------------------------------------------------

        protected void runImpl() {

            // Once a halt is requested, no more connections are polled, and the pending coroutines
            // are told to end; each checks extHalt2 and ends with a halt exception.
            if (extHalt) {
                intPendingCoroutines.setHalt2();
            } else {
                for (QueuesEntry entry : intQueues.values()) {
                    entry.inputQueue().addCanPollAlertable(isTask.asAlertable());
                    while (true) {
                        // Each coroutine gets the current snapshot and retains it itself, so later
                        // edits do not affect it.
                        if (intFilters == null) {
                            intFilters = References.setNullable(intFilters, extFilters.build());
                        }
                        // The loop ends when this queue has nothing more to poll, then moves on to
                        // the next queue.
                        final PbOptional<WebServerConnection> connection = entry.inputQueue().poll();
                        try {
                            if (!connection.isPresent()) { break; }
                            intPendingCoroutines.add(
                                new FilteringCorouting(connection.get(), intFilters, entry.outputQueue()));
                        } finally {
                            // Safe to release here: the coroutine constructor has already retained
                            // the connection, the table and the output queue.
                            References.cleanup(connection);
                        }
                    }
                }
            }

            // false means some coroutines are still waiting on a filter result; the task returns
            // and is run again when one of those results ends.
            if (!intPendingCoroutines.processAll()) { return; }

            // The task halts only after every pending coroutine has finished, so no connection is
            // left half-filtered.
            if (extHalt) { haltTask(); }
        }

        //----------------------------------------------------------------------

        @Override
        protected void onReleaseImpl() {
            // Unregisters from the input queues before releasing the map, so no queue alerts a
            // task that has been released.
            for (QueuesEntry entry : intQueues.values()) {
                entry.inputQueue().removeCanPollAlertable(isTask.asAlertable());
            }
            References.cleanup(intQueues);
            References.cleanupNullable(intFilters);
            References.cleanup(extFilters);
            super.onReleaseImpl();
        }

        //----------------------------------------------------------------------

        private static final class QueuesEntry extends BaseReferenceCountedObject {

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                WebServerModule.INSTANCE, QueuesEntry.class);

            //------------------------------------------------------------------

            private final WebServerConnectionQueue fixInputQueue;

            private final WebServerConnectionQueue fixOutputQueue;

            //------------------------------------------------------------------

            public QueuesEntry(
                final WebServerConnectionQueue inputQueue, final WebServerConnectionQueue outputQueue) {
                super(SORT);

                PbArguments.checkNotNull(inputQueue, "inputQueue");
                PbArguments.checkNotNull(outputQueue, "outputQueue");

                // Both queues are retained for the entry's lifetime and released in onRelease.
                fixInputQueue = References.retain(inputQueue);
                fixOutputQueue = References.retain(outputQueue);
            }

            //------------------------------------------------------------------

            public WebServerConnectionQueue inputQueue() {
                return fixInputQueue;
            }

            //------------------------------------------------------------------

            public WebServerConnectionQueue outputQueue() {
                return fixOutputQueue;
            }

            //------------------------------------------------------------------

            @Override
            protected void onRelease() {
                References.cleanup(fixInputQueue);
                References.cleanup(fixOutputQueue);
            }
        }

        //----------------------------------------------------------------------

        private class FilteringCorouting extends PbNoExceptCoroutine<PbVoid> {

            /**
             * The connection, table and output queue are each retained by the constructor and
             * released in releaseImpl.
             */
            private final WebServerConnection fixConnection;

            private final WebServerFilterTable fixFilters;

            private final WebServerConnectionQueue fixOutputQueue;

            //------------------------------------------------------------------

            private Iterator<WebServerFilter> intFilterIterator;

            /**
             * The filter being asked now; null once the chain is done, or from the start when the
             * table is empty.
             */
            private WebServerFilter intFilter;

            /**
             * The pending answer of intFilter; null between filters, so the next pass is started
             * only once.
             */
            private PbFutureResultNoThrow<Boolean> intPassResult;

            //------------------------------------------------------------------

            public FilteringCorouting(
                final WebServerConnection connection,
                final WebServerFilterTable filters,
                final WebServerConnectionQueue outputQueue) {
                PbArguments.checkNotNull(connection, "connection");
                PbArguments.checkNotNull(filters, "filters");
                PbArguments.checkNotNull(outputQueue, "outputQueue");

                fixConnection = References.retain(connection);
                fixFilters = References.retain(filters);
                fixOutputQueue = References.retain(outputQueue);
            }

            //------------------------------------------------------------------

            protected final void processImpl() {
                String trsMethod = "processImpl";

                // On halt, the connection is neither filtered further nor offered to the output
                // queue.
                if (extHalt2) {
                    setHaltException();
                    return;
                }

                // On the first call, this positions the iterator at the first filter; later calls
                // resume where they stopped.
                if (intFilterIterator == null) {
                    intFilterIterator = fixFilters.iterator();
                    if (intFilterIterator.hasNext()) { intFilter = intFilterIterator.next(); }
                }

                while (intFilter != null) {

                    if (intPassResult == null) {
                        intPassResult = intFilter.pass(fixConnection);
                        // When the answer ends, the task is signalled, runImpl calls processAll
                        // again, and this method resumes.
                        intPassResult.addEndSignalable(Imp.this.isTask.asSignalable());
                    }

                    // Returning here keeps the iterator, filter and pending result as they are, to
                    // resume on the next call. Example: with filters A and B, A answers true, B is
                    // pending, so the method returns; when B later ends with true, intFilter
                    // becomes null and the connection is offered.
                    if (!intPassResult.isEnd()) { return; }

                    try {
                        if (intPassResult.get()) {
                            if (intFilterIterator.hasNext()) {
                                intFilter = intFilterIterator.next();
                            } else {
                                intFilter = null;
                            }
                        } else {
                            // A refusing filter finishes the coroutine without offering the
                            // connection to the output queue.
                            setResult(PbVoid.getInstance());
                            return;
                        }
                    } finally {
                        // Runs on both branches, so the next filter gets a fresh pass() call.
                        intPassResult = null;
                    }
                }

                // When offer returns false, the connection is not queued; it gets status 503
                // instead, and the event is written to the trace.
                if (!fixOutputQueue.offer(fixConnection)) {
                    Imp.this.isTrs.appendFmt(getClass(), trsMethod, "Output queue is full. Sending \"Service unavailable\". URI: %s", fixConnection.getUri());
                    fixConnection.setResponseStatus(503);
                }

                setResult(PbVoid.getInstance());
            }

            //------------------------------------------------------------------

            @Override
            protected boolean releaseImpl() {
                // A pass may still be pending here, for example after a halt, so the task is
                // unregistered from it before the references are dropped.
                if (intPassResult != null) { intPassResult.removeEndSignalable(Imp.this.isTask.asSignalable()); }
                References.cleanup(fixConnection);
                References.cleanup(fixFilters);
                References.cleanup(fixOutputQueue);
                return true;
            }
        }
    }
}
