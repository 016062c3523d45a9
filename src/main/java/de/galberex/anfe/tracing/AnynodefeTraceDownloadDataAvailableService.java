package de.galberex.anfe.tracing;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.frontend.Resource.ResourceJnaUtils;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResDirectoryEntryMap;

import java.util.concurrent.TimeUnit;

/**
 * This service is responsible to check periodically whether download data is available on the trace directory of <i>Anynodefe</i>.
 * The requester can register for the event <i>download data changed</i> using a {@link Signalable}.
 */
public final class AnynodefeTraceDownloadDataAvailableService extends BaseReferenceCountedObject {
    // The under-laying sort.
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE,
            AnynodefeTraceDownloadDataAvailableService.class
    );

    /**
     * The implementation of the service.
     */
    private final Imp imp;

    /**
     * Creates an instance and initializes it.
     */
    public static AnynodefeTraceDownloadDataAvailableService newInstance() {
        // Without an anchor factory the anchor can still be completed later through
        // completeAnchor.
        return newInstance(PbOptional.<TraceAnchorFactory>empty());
    }

    /**
     * Creates an instance and initializes it.
     */
    public static AnynodefeTraceDownloadDataAvailableService newInstance(final TraceAnchorFactory anchorFactory) {
        return newInstance(PbOptional.of(anchorFactory));
    }

    /**
     * Creates an instance and initializes it.
     */
    public static AnynodefeTraceDownloadDataAvailableService newInstance(final PbOptional<TraceAnchorFactory> anchorFactory) {
        return new AnynodefeTraceDownloadDataAvailableService(
                anchorFactory
        );
    }

    /**
     * Creates an instance and starts its implementation.
     */
    private AnynodefeTraceDownloadDataAvailableService(final PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        imp = Imp.newInstance(anchorFactory);
    }

    /**
     * Completes the anchor.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Returns whether the load-up of the service has been complete.
     */
    public final boolean isStartupCompleted() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.isStartupCompleted();
        }
    }

    /**
     * Adds a signalable to signal the load-up of the service has been complete.
     */
    public void addStartupCompletedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addStartupCompletedSignalable(
                    signalable
            );
        }
    }

    /**
     * Removes a signalable to signal the load-up of the service has been complete.
     */
    public void removeStartupCompletedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeStartupCompletedSignalable(
                    signalable
            );
        }
    }

    /**
     * Returns whether download data is available in <i>Anynodefe</i> trace, or the service has not been yet loaded-up.
     */
    public PbOptional<Boolean> getAnynodefeTraceDownloadDataAvailable() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getAnynodefeTraceDownloadDataAvailable();
        }
    }

    /**
     * Adds a signalable to signal whether download data is available in <i>Anynodefe</i> trace.
     */
    public void addAnynodefeTraceDownloadDataAvailableUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addAnynodefeTraceDownloadDataAvailableUpdatedSignalable(
                    signalable
            );
        }
    }

    /**
     * Removes a signalable to signal whether download data is available in <i>Anynodefe</i> trace.
     */
    public void removeAnynodefeTraceDownloadDataAvailableUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeAnynodefeTraceDownloadDataAvailableUpdatedSignalable(
                    signalable
            );
        }
    }

    /**
     * Requests a refresh of the trace <i>Anynodefe</i> download data availability.
     */
    public void refreshAnynodefeTraceDownloadDataAvailable() {
        synchronized (isMonitor) {
            checkReleased();
            imp.refreshAnynodefeTraceDownloadDataAvailable();
        }
    }

    @Override
    protected void onRelease() {
        // Halt the task to stop any processing.
        imp.halt();

        // Cleanup all further references.
        References.cleanup(imp);
    }

    /**
     * The implementation of the service.
     */
    private static final class Imp extends BaseReferenceCountedObject {
        // The under-laying sort.
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE,
                Imp.class
        );

        /**
         * Creates an instance and initializes it.
         */
        public static Imp newInstance(final PbOptional<TraceAnchorFactory> anchorFactory) {
            // start() runs after construction, so the task closure and the first schedule happen
            // only once the object is fully built.
            final Imp newInstance = new Imp(
                    anchorFactory
            );
            newInstance.start();
            return newInstance;
        }

        /**
         * The trace stream for this service.
         */
        private final TraceStream traceStream = Trace.newStream(AnynodefeTraceDownloadDataAvailableService.class);

        /**
         * The task used to schedule actions in asynchronous manner.
         */
        private final Task task = Task.newInstance(
                new TaskFunc()
        );

        /**
         * The task retry timer.
         */
        private final Timer retryTimer = task.newTimer();

        /**
         * Asserted when the service has completed loading-up.
         */
        private Signal startupCompletedSignal = Signal.newInstance();

        /**
         * Whether download data is available in <i>Anynodefe</i> trace, or the service has not been yet loaded-up.
         */
        private PbOptional<Boolean> dataAvailable = PbOptional.empty();

        /**
         * Asserted when the download data changed.
         */
        private Signal dataAvailableUpdatedSignal = Signal.newInstance();

        /**
         * Set when a refresh has been requested.
         * The flag is set and reset in a synchronized context.
         */
        private boolean refreshRequested = true;

        /**
         * Creates an instance and initializes it.
         * Note: This constructor must not be used except by {@link #newInstance(Optional)}
         * to ensure consistent startup and reference counting.
         *
         * @param anchorFactory
         *         the anchor factory to internally create and complete the required anchor.
         */
        private Imp(final PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // With no factory the trace stream stays without an anchor until completeAnchor is
            // called.
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(traceStream);
            }
        }

        /**
         * See {@link AnynodefeTraceDownloadDataAvailableService#completeAnchor(TraceAnchorFactory)}.
         */
        public void completeAnchor(final TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(traceStream);
            }
        }

        /**
         * See {@link AnynodefeTraceDownloadDataAvailableService#isStartupCompleted()}.
         */
        public final boolean isStartupCompleted() {
            synchronized (isMonitor) {
                checkReleased();
                return startupCompletedSignal.isAsserted();
            }
        }

        /**
         * See {@link AnynodefeTraceDownloadDataAvailableService#addStartupCompletedSignalable(Signalable)}.
         */
        public void addStartupCompletedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                startupCompletedSignal.addSignalable(
                        signalable
                );
            }
        }

        /**
         * See {@link AnynodefeTraceDownloadDataAvailableService#removeStartupCompletedSignalable(Signalable)}.
         */
        public void removeStartupCompletedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                startupCompletedSignal.removeSignalable(signalable);
            }
        }

        /**
         * See {@link AnynodefeTraceDownloadDataAvailableService#getAnynodefeTraceDownloadDataAvailable()}.
         */
        public PbOptional<Boolean> getAnynodefeTraceDownloadDataAvailable() {
            synchronized (isMonitor) {
                checkReleased();
                // Empty until the first directory check has finished; Boolean.TRUE when at least
                // one non-directory entry was found.
                return dataAvailable;
            }
        }

        /**
         * See {@link AnynodefeTraceDownloadDataAvailableService#addAnynodefeTraceDownloadDataAvailableUpdatedSignalable(Signalable)}.
         */
        public void addAnynodefeTraceDownloadDataAvailableUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                dataAvailableUpdatedSignal.addSignalable(
                        signalable
                );
            }
        }

        /**
         * See {@link AnynodefeTraceDownloadDataAvailableService#removeAnynodefeTraceDownloadDataAvailableUpdatedSignalable(Signalable)}.
         */
        public void removeAnynodefeTraceDownloadDataAvailableUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                dataAvailableUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * See {@link AnynodefeTraceDownloadDataAvailableService#refreshAnynodefeTraceDownloadDataAvailable()}.
         */
        public void refreshAnynodefeTraceDownloadDataAvailable() {
            synchronized (isMonitor) {
                checkReleased();
                // Setting the flag makes the next task run check the directory even if the retry
                // timer is still pending; several calls before that run give only one check.
                refreshRequested = true;
                task.schedule();
            }
        }

        /**
         * Halts the actual operations for this service.
         */
        public void halt() {
            synchronized (isMonitor) {
                checkReleased();
                // Halting stops further task runs, and so stops the periodic check, before the
                // outer service drops its reference to Imp.
                task.halt();
                traceStream.append(getClass(), "halt", "Task halt.");
            }
        }

        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                traceStream.append(getClass(), "onRelease", "Release");

                // Cleanup further references.
                References.cleanup(retryTimer);
                // The trace stream is cleaned up last, after the release message has been written
                // to it.
                References.cleanup(traceStream);
            }
        }

        private void start() {
            // The task keeps this Imp as its closure; onRelease of the outer service halts the
            // task before Imp is cleaned up.
            task.setClosure(this);
            task.schedule();
        }

        /**
         * The function that will be called by the task when scheduled.
         */
        private final class TaskFunc implements Task.TaskFunction {
            public void run(final Task task) {
                synchronized (isMonitor) {
                    checkReleased();

                    // Any point to act? A requested refresh or an elapsed retry timer.
                    boolean refresh = refreshRequested;
                    // The retry timer is unscheduled only at the end of a pass, so when it is not
                    // scheduled here its 5 second period has elapsed (or this is the first run)
                    // and a periodic check is due.
                    if (!retryTimer.isScheduled()) {
                        refresh = true;
                    }
                    // Cancel any pending retry so that a run triggered by a refresh request
                    // restarts the 5 second period instead of adding a second check shortly
                    // afterwards.
                    retryTimer.unschedule();
                    // Clear the request flag under the monitor before checking, so a refresh
                    // requested while this pass runs sets it again and schedules another run.
                    refreshRequested = false;
                    if (refresh) {
                        // On the very first run both refreshRequested (initially true) and the
                        // unscheduled timer force a check, so dataAvailable is known before
                        // startup is signalled.
                        anynodefeTraceDownloadDataAvailable();
                    }

                    // End-of-startup?
                    if (!startupCompletedSignal.isAsserted()) {
                        // Startup is asserted only after the first check, so isStartupCompleted()
                        // true implies dataAvailable is present.
                        startupCompletedSignal.setAsserted();
                    }

                    // Re-schedule the retry timer for the next periodic check.
                    retryTimer.schedule(5, TimeUnit.SECONDS);
                }
            }
        }

        /**
         * Checks whether download data is available on the trace directory of <i>Anynodefe</i>.
         */
        private void anynodefeTraceDownloadDataAvailable() {
            // Reads the trace directory on every check, run on the task under the monitor, so
            // callers of the public methods can wait while a listing is in progress.
            final ResDirectoryEntryMap directoryEntries = ResourceJnaUtils.listDirectory(ResNameUtils.getTraceDirectoryInstance().encode());
            boolean filesAvailable = false;
            // Subdirectories do not count; a single non-directory entry is enough to report data
            // as available.
            for (final ResDirectoryEntry directoryEntry : directoryEntries) {
                if (!directoryEntry.isDirectory()) {
                    filesAvailable = true;
                    break;
                }
            }

            // The first result is always published, even when false, so listeners learn that the
            // value went from unknown to known.
            if (!dataAvailable.isPresent()) {
                dataAvailable = PbOptional.of(filesAvailable);
                dataAvailableUpdatedSignal.setAsserted();
                // A fresh signal replaces the asserted one, so each change fires once; signalables
                // registered on the old signal do not carry over to the new one.
                dataAvailableUpdatedSignal = Signal.newInstance();
                return;
            }

            // Later checks publish only on an actual change, so a directory that stays the same
            // causes no events.
            if (dataAvailable.get() != filesAvailable) {
                dataAvailable = PbOptional.of(filesAvailable);
                dataAvailableUpdatedSignal.setAsserted();
                dataAvailableUpdatedSignal = Signal.newInstance();
            }
        }
    }
}
