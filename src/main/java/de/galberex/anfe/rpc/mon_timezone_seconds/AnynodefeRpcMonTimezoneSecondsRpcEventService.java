/*
 * Pushes the core timezone seconds of the currently selected backend to one RPC client as an
 * event. The public class takes its own monitor, checks it is not released and forwards each call
 * to Imp, whose single task does the work. That task subscribes to backend list changes, selection
 * changes and timezone changes of the chosen backend, recomputes the value whenever it is woken
 * and sends an event through the event transfer session. setValueUpdatedEventEnabled only records
 * the caller's wish and schedules the task, which applies it on its next run. Releasing the outer
 * object halts the task and then releases Imp, which drops its subscriptions and retained
 * references.
 */
package de.galberex.anfe.rpc.mon_timezone_seconds;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.rpc.MonitorCoreTimezoneSecondsChangedBroadcastData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public final class AnynodefeRpcMonTimezoneSecondsRpcEventService
        extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE,
            AnynodefeRpcMonTimezoneSecondsRpcEventService.class);

    private final Imp imp;

    public static AnynodefeRpcMonTimezoneSecondsRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final TraceAnchorFactory anchorFactory) {
        return new AnynodefeRpcMonTimezoneSecondsRpcEventService(eventTransferSession, backendsService,
                backendSelectionService, anchorFactory);
    }

    private AnynodefeRpcMonTimezoneSecondsRpcEventService(
            final RpcServerClientSession eventTransferSession,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final TraceAnchorFactory anchorFactory) {

        super(SORT);

        // Imp is created and started here, so the task is scheduled once before the caller gets
        // the object. That first run sends an event only if events were enabled before it ran.
        this.imp = new Imp(eventTransferSession, backendsService, backendSelectionService, anchorFactory);
        this.imp.start();
    }

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();

            this.imp.completeAnchor(anchorFactory);
        }
    }

    public boolean isValueUpdatedEventEnabled() {
        final boolean valueUpdatedEventEnabled;
        synchronized (isMonitor) {
            checkReleased();

            // Reports the requested setting, which the task may not have applied yet.
            valueUpdatedEventEnabled = this.imp.isValueUpdatedEventEnabled();
        }
        return valueUpdatedEventEnabled;
    }

    public void setValueUpdatedEventEnabled(final boolean valueUpdatedEventEnabled) {
        synchronized (isMonitor) {
            checkReleased();

            this.imp.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
        }
    }

    @Override
    protected void onRelease() {
        // Halts the task first, then releases Imp, whose onRelease unsubscribes the task from
        // every source it was added to.
        this.imp.halt();
        References.cleanup(this.imp);
    }

    static final class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE,
                Imp.class);

        /**
         * Event name under which every value notification goes out on the event transfer session.
         */
        private static final RpcEventName UPDATED_EVENT =
                RpcEventName.newInstance("ANYNODEFE_MONITOR_CORE_TIMEZONE_SECONDS_CHANGED");

        private final TraceStream isTrs;
        private final Task isTask;
        private final RpcServerClientSession fixEventTransferSession;
        private final BackendsService fixBackendsService;
        private final BackendSelectionService fixBackendSelectionService;
        /**
         * Last timezone value read from the selected backend; empty while no backend is selected
         * or the backend reports none.
         */
        private PbOptional<Integer> intValue;
        /**
         * Enabled flag as last applied by the task; a difference from extValueUpdatedEventEnabled
         * means a toggle is pending.
         */
        private boolean intValueUpdatedEventEnabled;
        /**
         * Backend whose timezone changes the task is subscribed to; replaced only when the
         * selection resolves to a different backend.
         */
        private PbOptional<? extends Backend<?, ?>> intBackend;
        /**
         * Enabled flag as requested by callers; written by setValueUpdatedEventEnabled and read by
         * the task.
         */
        private boolean extValueUpdatedEventEnabled;

        private Imp(
                final RpcServerClientSession eventTransferSession,
                final BackendsService backendsService,
                final BackendSelectionService backendSelectionService,
                final TraceAnchorFactory anchorFactory) {

            super(SORT);

            this.isTrs = Trace.newStream(AnynodefeRpcMonTimezoneSecondsRpcEventService.class);
            this.isTask = Task.newInstance(new TaskFunc());

            this.intValue = PbOptional.empty();
            this.intBackend = PbOptional.empty();
            // Starts equal to the still unset internal flag (false), so no toggle is pending until
            // a caller enables events.
            this.extValueUpdatedEventEnabled = intValueUpdatedEventEnabled;

            PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // The factory only anchors the trace stream here and is not kept.
            anchorFactory.createAndComplete(this.isTrs);

            // --- Members ---
            this.fixEventTransferSession = References.retain(eventTransferSession);
            this.fixBackendsService = References.retain(backendsService);
            this.fixBackendSelectionService = References.retain(backendSelectionService);
        }

        public void completeAnchor(final TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {
                checkReleased();

                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        public boolean isValueUpdatedEventEnabled() {
            synchronized (isMonitor) {
                checkReleased();

                return this.extValueUpdatedEventEnabled;
            }
        }

        public void setValueUpdatedEventEnabled(final boolean valueUpdatedEventEnabled) {
            synchronized (isMonitor) {
                checkReleased();

                // A repeated value returns without scheduling, so redundant calls cause no task
                // run and no event.
                if (this.extValueUpdatedEventEnabled == valueUpdatedEventEnabled) {
                    return;
                }

                this.extValueUpdatedEventEnabled = valueUpdatedEventEnabled;

                // On its next run the task sees the two flags differ; any change, including
                // disabling, makes that run send an event with the current value.
                this.isTask.schedule();
            }
        }

        public void halt() {
            synchronized (isMonitor) {
                checkReleased();

                this.isTask.halt();
                this.isTrs.append(this.getClass(), "halt", "Task halt.");
            }
        }

        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                this.isTrs.append(this.getClass(), "onRelease", "Release");

                // --- Members ---
                this.fixBackendsService.removeBackendsUpdatedSignalable(this.isTask.asSignalable());
                // Removes the signalable the task adds on every run, so these services no longer
                // wake a released task.
                this.fixBackendSelectionService.removeValueUpdatedSignalable(this.isTask.asSignalable());

                // Only the backend held now carries a subscription; earlier ones were unsubscribed
                // when the task switched away from them.
                if (this.intBackend.isPresent()) {
                    intBackend.get().anynodemonBackend()
                            .removeCoreTimezoneSecondsChangedSignalable(this.isTask.asSignalable());
                }

                References.cleanup(this.fixEventTransferSession);
                References.cleanup(this.fixBackendsService);
                References.cleanup(this.fixBackendSelectionService);

                References.cleanup(this.intBackend);

                References.cleanup(this.isTrs);
            }
        }

        private void start() {
            this.isTask.setClosure(this);
            this.isTask.schedule();
        }

        private final class TaskFunc implements Task.TaskFunction {
            @Override
            public void run(final Task task) {
                synchronized (isMonitor) {
                    checkReleased();

                    boolean sendEvent = false;

                    // Applies a pending toggle. If events were off and a caller enabled them, this
                    // run sends the current value even though the value did not change.
                    if (intValueUpdatedEventEnabled != extValueUpdatedEventEnabled) {
                        intValueUpdatedEventEnabled = extValueUpdatedEventEnabled;
                        sendEvent = true;
                    }

                    /* check for new backend */
                    fixBackendsService.addBackendsUpdatedSignalable(isTask.asSignalable());
                    // Subscribes on each run to backend list and selection changes, so any change
                    // in which backend is chosen wakes the task again.
                    fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());

                    // Resolves the selected identifier to a backend; this temporary reference is
                    // released in the finally block whether or not it was stored.
                    final PbOptional<? extends Backend<?, ?>> backend =
                            fixBackendsService.getBackend(fixBackendSelectionService.getValue());

                    try {
                        // On a switch the old backend's timezone subscription is removed before
                        // the reference is replaced, so a deselected backend no longer wakes the
                        // task.
                        if (!backend.equals(intBackend)) {
                            if (intBackend.isPresent()) {
                                intBackend.get().anynodemonBackend()
                                        .removeCoreTimezoneSecondsChangedSignalable(isTask.asSignalable())
                                ;
                            }

                            intBackend = References.copyDerivations(intBackend, backend);
                        }
                    } finally {
                        References.cleanup(backend);
                    }

                    /* check for new value */
                    PbOptional<Integer> newValue = PbOptional.empty();

                    // With a backend, subscribes to its timezone changes and reads the value;
                    // without one the value becomes empty, which counts as a change if a value was
                    // held.
                    if (intBackend.isPresent()) {
                        intBackend.get().anynodemonBackend()
                                .addCoreTimezoneSecondsChangedSignalable(isTask.asSignalable());

                        newValue = intBackend.get().anynodemonBackend().getCoreTimezoneSeconds();
                    }

                    // Example: after a backend switch 3600 becomes 7200, so intValue is updated
                    // and traced, and an event goes out only if events are enabled. While events
                    // are disabled the value is still tracked, so enabling them later sends the
                    // latest value.
                    if (!intValue.equals(newValue)) {
                        intValue = newValue;

                        isTrs.appendFmt(this.getClass(), "run", "Value updated: %s", intValue.toString("-"));

                        if (extValueUpdatedEventEnabled) {
                            sendEvent = true;
                        }
                    }

                    if (sendEvent) {
                        // The event carries intValue as it stands, so it holds an empty value when
                        // no backend is selected or the backend reports none.
                        fixEventTransferSession.send(UPDATED_EVENT,
                                MonitorCoreTimezoneSecondsChangedBroadcastData.Builder.newInstance()
                                        .setTimezoneSeconds(intValue)
                                        .store());

                        isTrs.append(this.getClass(), "run", "Event sent.");
                    }
                } // synchronized
            }
        }
    }
}
