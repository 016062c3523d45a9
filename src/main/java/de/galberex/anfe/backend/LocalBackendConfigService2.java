/*
 * Keeps the access data used by three session establishers in step with a local backend IPC access
 * data service. A public reference-counted wrapper builds a private Imp, which retains its seven
 * collaborators and registers one task as signalable with the service and with each establisher.
 * Each time the task runs after the service reports startup completed, it asks the service to
 * refresh access data for any establisher whose connected state flipped since the last run. It
 * then copies the service's current access data into every options supplier whose options differ.
 * Releasing the wrapper halts the task and releases Imp, which unregisters the task and drops
 * every retained reference.
 */
package de.galberex.anfe.backend;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisherOptions;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisherOptionsSupplierImpl;

/**
 * Thin public face over Imp: it owns exactly one Imp for its whole life and forwards anchor
 * completion and release to it.
 */
public final class LocalBackendConfigService2 extends BaseReferenceCountedObject {
    /**
     * Sort tag passed to the reference-counted base, separate from the one Imp uses.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AnynodefeModule.INSTANCE, LocalBackendConfigService2.class);

    /**
     * Convenience factory with no trace anchor; it forwards PbOptional.empty(), so the trace
     * stream is not anchored until completeAnchor is called.
     */
    public static LocalBackendConfigService2 newInstance(
            XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeSessionEstablisherOptionsSupplier,
            XzwoSystemSessionEstablisher anynodeSessionEstablisher,
            XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeadSessionEstablisherOptionsSupplier,
            XzwoSystemSessionEstablisher anynodeadSessionEstablisher,
            XzwoSystemSessionEstablisherOptionsSupplierImpl anynodemonSessionEstablisherOptionsSupplier,
            XzwoSystemSessionEstablisher anynodemonSessionEstablisher,
            LocalBackendIpcAccessDataService localBackendIpcAccessDataService) {
        return newInstance(anynodeSessionEstablisherOptionsSupplier, anynodeSessionEstablisher,
                anynodeadSessionEstablisherOptionsSupplier, anynodeadSessionEstablisher,
                anynodemonSessionEstablisherOptionsSupplier, anynodemonSessionEstablisher,
                localBackendIpcAccessDataService, PbOptional.empty());
    }

    /**
     * Factory that anchors the trace stream right away; the factory is wrapped with PbOptional.of
     * and handed to the general overload.
     */
    public static LocalBackendConfigService2 newInstance(
            XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeSessionEstablisherOptionsSupplier,
            XzwoSystemSessionEstablisher anynodeSessionEstablisher,
            XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeadSessionEstablisherOptionsSupplier,
            XzwoSystemSessionEstablisher anynodeadSessionEstablisher,
            XzwoSystemSessionEstablisherOptionsSupplierImpl anynodemonSessionEstablisherOptionsSupplier,
            XzwoSystemSessionEstablisher anynodemonSessionEstablisher,
            LocalBackendIpcAccessDataService localBackendIpcAccessDataService, TraceAnchorFactory anchorFactory) {
        return newInstance(anynodeSessionEstablisherOptionsSupplier, anynodeSessionEstablisher,
                anynodeadSessionEstablisherOptionsSupplier, anynodeadSessionEstablisher,
                anynodemonSessionEstablisherOptionsSupplier, anynodemonSessionEstablisher,
                localBackendIpcAccessDataService, PbOptional.of(anchorFactory));
    }

    /**
     * General factory that every other overload ends in; argument checks happen in Imp's
     * constructor, so null arguments fail there rather than here.
     */
    public static LocalBackendConfigService2 newInstance(
            XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeSessionEstablisherOptionsSupplier,
            XzwoSystemSessionEstablisher anynodeSessionEstablisher,
            XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeadSessionEstablisherOptionsSupplier,
            XzwoSystemSessionEstablisher anynodeadSessionEstablisher,
            XzwoSystemSessionEstablisherOptionsSupplierImpl anynodemonSessionEstablisherOptionsSupplier,
            XzwoSystemSessionEstablisher anynodemonSessionEstablisher,
            LocalBackendIpcAccessDataService localBackendIpcAccessDataService,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        return new LocalBackendConfigService2(anynodeSessionEstablisherOptionsSupplier, anynodeSessionEstablisher,
                anynodeadSessionEstablisherOptionsSupplier, anynodeadSessionEstablisher,
                anynodemonSessionEstablisherOptionsSupplier, anynodemonSessionEstablisher,
                localBackendIpcAccessDataService, anchorFactory);
    }

    /**
     * The only state of the wrapper; created in the constructor and cleaned up in onRelease.
     */
    private final Imp imp;

    private LocalBackendConfigService2(
            XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeSessionEstablisherOptionsSupplier,
            XzwoSystemSessionEstablisher anynodeSessionEstablisher,
            XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeadSessionEstablisherOptionsSupplier,
            XzwoSystemSessionEstablisher anynodeadSessionEstablisher,
            XzwoSystemSessionEstablisherOptionsSupplierImpl anynodemonSessionEstablisherOptionsSupplier,
            XzwoSystemSessionEstablisher anynodemonSessionEstablisher,
            LocalBackendIpcAccessDataService localBackendIpcAccessDataService, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // Imp.newInstance both constructs and starts Imp, so by the time this constructor returns
        // the task is already registered for signals.
        imp = Imp.newInstance(anynodeSessionEstablisherOptionsSupplier, anynodeSessionEstablisher, anynodeadSessionEstablisherOptionsSupplier,
                anynodeadSessionEstablisher, anynodemonSessionEstablisherOptionsSupplier, anynodemonSessionEstablisher,
                localBackendIpcAccessDataService, anchorFactory);
    }

    /**
     * Anchors the trace stream after construction, for callers that used the factory without an
     * anchor.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            // Rejects calls on a released wrapper before touching Imp; Imp checks its own released
            // state again under its own monitor.
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    @Override
    protected void onRelease() {
        // Halt must come before cleanup because Imp.halt calls checkReleased and would fail once
        // Imp has been released.
        imp.halt();
        References.cleanup(imp);
    }

    /**
     * Does the real work; kept as its own reference-counted object so the wrapper can halt its
     * task and then drop it with one cleanup.
     */
    private static final class Imp extends BaseReferenceCountedObject {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Construction and start are split so that signalables are registered only after every
         * field is set; the task may run as soon as the first one is added.
         */
        public static Imp newInstance(
                XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeSessionEstablisherOptionsSupplier,
                XzwoSystemSessionEstablisher anynodeSessionEstablisher,
                XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeadSessionEstablisherOptionsSupplier,
                XzwoSystemSessionEstablisher anynodeadSessionEstablisher,
                XzwoSystemSessionEstablisherOptionsSupplierImpl anynodemonSessionEstablisherOptionsSupplier,
                XzwoSystemSessionEstablisher anynodemonSessionEstablisher,
                LocalBackendIpcAccessDataService localBackendIpcAccessDataService,
                PbOptional<TraceAnchorFactory> anchorFactory) {
            final Imp instance = new Imp(anynodeSessionEstablisherOptionsSupplier, anynodeSessionEstablisher,
                    anynodeadSessionEstablisherOptionsSupplier, anynodeadSessionEstablisher, anynodemonSessionEstablisherOptionsSupplier,
                    anynodemonSessionEstablisher, localBackendIpcAccessDataService, anchorFactory);
            instance.start();
            return instance;
        }

        /**
         * Trace stream for all messages of this class; it is released last in onRelease.
         */
        private final TraceStream isTrs = Trace.newStream(LocalBackendConfigService2.class);
        /**
         * Single task whose signalable is registered with the service and all three establishers,
         * so any of those events schedules the same run.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());
        private final XzwoSystemSessionEstablisherOptionsSupplierImpl fixAnynodeSessionEstablisherOptionsSupplier;
        private final XzwoSystemSessionEstablisher fixAnynodeSessionEstablisher;
        private final XzwoSystemSessionEstablisherOptionsSupplierImpl fixAnynodeadSessionEstablisherOptionsSupplier;
        private final XzwoSystemSessionEstablisher fixAnynodeadSessionEstablisher;
        private final XzwoSystemSessionEstablisherOptionsSupplierImpl fixAnynodemonSessionEstablisherOptionsSupplier;
        private final XzwoSystemSessionEstablisher fixAnynodemonSessionEstablisher;
        private final LocalBackendIpcAccessDataService fixLocalBackendIpcAccessDataService;
        /**
         * Connected state seen on the previous run for the first establisher; starts false, so the
         * first run that finds a session counts as a change.
         */
        private boolean intAnynodeConnected;
        /**
         * Same as the flag above, for the second establisher.
         */
        private boolean intAnynodeadConnected;
        /**
         * Same as the flag above, for the third establisher.
         */
        private boolean intAnynodemonConnected;

        private Imp(
                XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeSessionEstablisherOptionsSupplier,
                XzwoSystemSessionEstablisher anynodeSessionEstablisher,
                XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeadSessionEstablisherOptionsSupplier,
                XzwoSystemSessionEstablisher anynodeadSessionEstablisher,
                XzwoSystemSessionEstablisherOptionsSupplierImpl anynodemonSessionEstablisherOptionsSupplier,
                XzwoSystemSessionEstablisher anynodemonSessionEstablisher,
                LocalBackendIpcAccessDataService localBackendIpcAccessDataService,
                PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);
            // Every argument, including the optional wrapper itself, must be non-null; a failing
            // check stops construction before any reference has been retained.
            PbArguments.checkNotNull(anynodeSessionEstablisherOptionsSupplier, "anynodeSessionEstablisherOptionsSupplier");
            PbArguments.checkNotNull(anynodeSessionEstablisher, "anynodeSessionEstablisher");
            PbArguments.checkNotNull(anynodeadSessionEstablisherOptionsSupplier, "anynodeadSessionEstablisherOptionsSupplier");
            PbArguments.checkNotNull(anynodeadSessionEstablisher, "anynodeadSessionEstablisher");
            PbArguments.checkNotNull(anynodemonSessionEstablisherOptionsSupplier, "anynodemonSessionEstablisherOptionsSupplier");
            PbArguments.checkNotNull(anynodemonSessionEstablisher, "anynodemonSessionEstablisher");
            PbArguments.checkNotNull(localBackendIpcAccessDataService, "localBackendIpcAccessDataService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            // Each collaborator is retained here and released in onRelease, so this object keeps
            // them alive until it is released.
            fixAnynodeSessionEstablisherOptionsSupplier = References.retain(anynodeSessionEstablisherOptionsSupplier);
            fixAnynodeSessionEstablisher = References.retain(anynodeSessionEstablisher);
            fixAnynodeadSessionEstablisherOptionsSupplier = References.retain(anynodeadSessionEstablisherOptionsSupplier);
            fixAnynodeadSessionEstablisher = References.retain(anynodeadSessionEstablisher);
            fixAnynodemonSessionEstablisherOptionsSupplier = References.retain(anynodemonSessionEstablisherOptionsSupplier);
            fixAnynodemonSessionEstablisher = References.retain(anynodemonSessionEstablisher);
            fixLocalBackendIpcAccessDataService = References.retain(localBackendIpcAccessDataService);
            // An empty optional just leaves the stream unanchored; completeAnchor can supply the
            // factory later.
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(isTrs);
            }
        }

        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            // Checked outside the monitor, so a null factory fails before the lock is taken.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(isTrs);
            }
        }

        public void halt() {
            synchronized (isMonitor) {
                checkReleased();
                // Stops the task so no further runs start; the signalables stay registered until
                // onRelease removes them.
                isTask.halt();
                isTrs.append(this.getClass(), "halt", "Task halt.");
            }
        }

        @Override
        protected void onRelease() {
            // Runs under the monitor, so it cannot interleave with a task run that is holding the
            // lock.
            synchronized (isMonitor) {
                isTrs.append(this.getClass(), "onRelease", "Release");
                // Each signalable that start and addSignalables added is removed before the
                // references are dropped, so the service and establishers no longer point at this
                // task.
                fixLocalBackendIpcAccessDataService.removeStartupCompletedSignalable(isTask.asSignalable());
                fixLocalBackendIpcAccessDataService.removeAnynodeAccessDataUpdatedSignalable(isTask.asSignalable());
                fixLocalBackendIpcAccessDataService.removeAnynodeadAccessDataUpdatedSignalable(isTask.asSignalable());
                fixLocalBackendIpcAccessDataService.removeAnynodemonAccessDataUpdatedSignalable(isTask.asSignalable());
                fixAnynodeSessionEstablisher.removeSessionUpdatedSignalable(isTask.asSignalable());
                fixAnynodeadSessionEstablisher.removeSessionUpdatedSignalable(isTask.asSignalable());
                fixAnynodemonSessionEstablisher.removeSessionUpdatedSignalable(isTask.asSignalable());
                // Releases the references taken in the constructor, one per retain call.
                References.cleanup(fixAnynodeSessionEstablisherOptionsSupplier);
                References.cleanup(fixAnynodeSessionEstablisher);
                References.cleanup(fixAnynodeadSessionEstablisherOptionsSupplier);
                References.cleanup(fixAnynodeadSessionEstablisher);
                References.cleanup(fixAnynodemonSessionEstablisherOptionsSupplier);
                References.cleanup(fixAnynodemonSessionEstablisher);
                References.cleanup(fixLocalBackendIpcAccessDataService);
                References.cleanup(isTrs);
            }
        }

        /**
         * The closure is set before the first signalable is added, because a signal may run the
         * task immediately.
         */
        private void start() {
            isTask.setClosure(this);
            // Only the startup-completed signal is registered here; addSignalables is run here and
            // again on every run that passes the startup check.
            fixLocalBackendIpcAccessDataService.addStartupCompletedSignalable(isTask.asSignalable());
            addSignalables();
        }

        /**
         * Registers the task for the three access-data-updated signals of the service and the
         * session-updated signal of each establisher.
         */
        private void addSignalables() {
            fixLocalBackendIpcAccessDataService.addAnynodeAccessDataUpdatedSignalable(isTask.asSignalable());
            fixLocalBackendIpcAccessDataService.addAnynodeadAccessDataUpdatedSignalable(isTask.asSignalable());
            fixLocalBackendIpcAccessDataService.addAnynodemonAccessDataUpdatedSignalable(isTask.asSignalable());
            fixAnynodeSessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable());
            fixAnynodeadSessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable());
            fixAnynodemonSessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable());
        }

        /**
         * Body of the task; every run re-evaluates all three establishers from current state
         * rather than from which signal arrived.
         */
        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(Task task) {
                synchronized (isMonitor) {
                    // A run that starts after release throws here instead of using collaborators
                    // whose references are already dropped.
                    checkReleased();

                    // Until the service reports startup completed nothing is compared or copied;
                    // the startup-completed signal will schedule another run.
                    if (!fixLocalBackendIpcAccessDataService.isStartupCompleted()) {
                        return;
                    }
                    // Adds the update signalables again on each run that gets past the startup
                    // check.
                    addSignalables();

                    // Example: the flag is false and hasSession returns true, so the flag becomes
                    // true and one refresh is requested; while the session stays up later runs
                    // request none, and when it drops the flag goes back to false and another
                    // refresh is requested.
                    boolean newAnynodeConnected = fixAnynodeSessionEstablisher.hasSession();
                    if (newAnynodeConnected != intAnynodeConnected) {
                        intAnynodeConnected = newAnynodeConnected;
                        fixLocalBackendIpcAccessDataService.refreshAnynodeAccessData();
                    }
                    // Same edge detection for the second establisher, with its own flag and
                    // refresh call.
                    boolean newAnynodeadConnected = fixAnynodeadSessionEstablisher.hasSession();
                    if (newAnynodeadConnected != intAnynodeadConnected) {
                        intAnynodeadConnected = newAnynodeadConnected;
                        fixLocalBackendIpcAccessDataService.refreshAnynodeadAccessData();
                    }

                    // Same edge detection for the third establisher.
                    boolean newAnynodemonConnected = fixAnynodemonSessionEstablisher.hasSession();
                    if (newAnynodemonConnected != intAnynodemonConnected) {
                        intAnynodemonConnected = newAnynodemonConnected;
                        fixLocalBackendIpcAccessDataService.refreshAnynodemonAccessData();
                    }

                    // Compares the service's access data with the access data in the supplier's
                    // current options; only a mismatch rewrites the options, so a run with nothing
                    // new leaves them untouched.
                    if (!fixLocalBackendIpcAccessDataService.getAnynodeAccessData()
                            .equals(fixAnynodeSessionEstablisherOptionsSupplier.getOptions().getAccessData())) {
                        // New options are built from the current ones, so every other setting is
                        // kept; only the access data is replaced and
                        // setReconnectOnAccessDataChange is set to false.
                        XzwoSystemSessionEstablisherOptions anynodeSessionEstablisher = fixAnynodeSessionEstablisherOptionsSupplier
                                .getOptions().newBuilder().setReconnectOnAccessDataChange(false)
                                .setAccessData(fixLocalBackendIpcAccessDataService.getAnynodeAccessData()).build();
                        fixAnynodeSessionEstablisherOptionsSupplier.setOptions(anynodeSessionEstablisher);
                        // The trace shows whether the new options carry access data; when they do,
                        // the stored form of that data goes into the trace as a buffer.
                        if (anynodeSessionEstablisher.getAccessData().isPresent()) {
                            isTrs.appendBuffer(this.getClass(), "run", "anynode access data updated. AccessData: [Present]",
                                    anynodeSessionEstablisher.getAccessData().get().store(), true);
                        } else {
                            isTrs.append(this.getClass(), "run", "anynode access data updated. AccessData: [Not Present]");
                        }
                    }

                    // Same comparison and rewrite for the second establisher's options supplier.
                    if (!fixLocalBackendIpcAccessDataService.getAnynodeadAccessData()
                            .equals(fixAnynodeadSessionEstablisherOptionsSupplier.getOptions().getAccessData())) {
                        // Copies the current options, sets setReconnectOnAccessDataChange to false
                        // and puts in the service's second access data.
                        XzwoSystemSessionEstablisherOptions anynodeadSessionEstablisher = fixAnynodeadSessionEstablisherOptionsSupplier
                                .getOptions().newBuilder().setReconnectOnAccessDataChange(false)
                                .setAccessData(fixLocalBackendIpcAccessDataService.getAnynodeadAccessData()).build();
                        fixAnynodeadSessionEstablisherOptionsSupplier.setOptions(anynodeadSessionEstablisher);
                        // Traces the stored access data when present, otherwise a plain message.
                        if (anynodeadSessionEstablisher.getAccessData().isPresent()) {
                            isTrs.appendBuffer(this.getClass(), "run", "anynodead access data updated. AccessData: [Present]",
                                    anynodeadSessionEstablisher.getAccessData().get().store(), true);
                        } else {
                            isTrs.append(this.getClass(), "run", "anynodead access data updated. AccessData: [Not Present]");
                        }
                    }
                    
                    // Same comparison and rewrite for the third establisher's options supplier, as
                    // the last step of the run.
                    if (!fixLocalBackendIpcAccessDataService.getAnynodemonAccessData()
                            .equals(fixAnynodemonSessionEstablisherOptionsSupplier.getOptions().getAccessData())) {
                        // Copies the current options, sets setReconnectOnAccessDataChange to false
                        // and puts in the service's third access data.
                        XzwoSystemSessionEstablisherOptions anynodemonSessionEstablisher = fixAnynodemonSessionEstablisherOptionsSupplier
                                .getOptions().newBuilder().setReconnectOnAccessDataChange(false)
                                .setAccessData(fixLocalBackendIpcAccessDataService.getAnynodemonAccessData()).build();
                        fixAnynodemonSessionEstablisherOptionsSupplier.setOptions(anynodemonSessionEstablisher);
                        // Traces the stored access data when present, otherwise a plain message.
                        if (anynodemonSessionEstablisher.getAccessData().isPresent()) {
                            isTrs.appendBuffer(this.getClass(), "run", "anynodemon access data updated. AccessData: [Present]",
                                    anynodemonSessionEstablisher.getAccessData().get().store(), true);
                        } else {
                            isTrs.append(this.getClass(), "run", "anynodemon access data updated. AccessData: [Not Present]");
                        }
                    }
                }
            }
        }
    }
}
