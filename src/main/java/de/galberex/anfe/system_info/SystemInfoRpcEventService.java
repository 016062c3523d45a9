/*
 * Sends the ANYNODEFE_SYSTEM_INFO_UPDATED RPC event to one client session when the system
 * information of the selected backend changes while the event is enabled, and also once whenever
 * the enable flag changes. The public class is a monitor-guarded facade that delegates every call
 * to the nested Imp, which retains the session and both services and owns a Task. Construction and
 * flag changes schedule the task, and the task registers itself as a signalable on the backends
 * service, the selection service and the selected backend's system info service. Each run re-reads
 * the current backend and value, compares them with cached copies and sends at most one event.
 * Release halts the task before Imp is cleaned up.
 */
package de.galberex.anfe.system_info;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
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

/**
 * Service to send the event {@code ANYNODEFE_SYSTEM_INFO_UPDATED} to the RPC client when the system information
 * of the selected backend changes.
 */
public final class SystemInfoRpcEventService extends BaseReferenceCountedObject {

    /**
     * Sort under which the reference counting framework tracks instances of this facade, created
     * from the module and this class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AnynodefeModule.INSTANCE, SystemInfoRpcEventService.class);

    /**
     * Convenience overload without a trace anchor; it passes an empty optional to the general
     * factory.
     */
    public static SystemInfoRpcEventService //
            newInstance( //
                    RpcServerClientSession eventTransferSession, //
                    BackendsService backendsService, //
                    BackendSelectionService backendSelectionService //
            ) {

        return newInstance( //
                eventTransferSession, //
                backendsService, //
                backendSelectionService, //
                PbOptional.empty());
    }

    /**
     * Overload whose anchor factory is wrapped in an optional, so the trace stream is anchored
     * during construction.
     */
    public static SystemInfoRpcEventService //
            newInstance( //
                    RpcServerClientSession eventTransferSession, //
                    BackendsService backendsService, //
                    BackendSelectionService backendSelectionService, //
                    TraceAnchorFactory anchorFactory //
            ) {

        return newInstance( //
                eventTransferSession, //
                backendsService, //
                backendSelectionService, //
                PbOptional.of(anchorFactory));
    }

    /**
     * General factory that the other two overloads end in; an empty anchorFactory leaves anchoring
     * to a later completeAnchor call.
     */
    public static SystemInfoRpcEventService //
            newInstance( //
                    RpcServerClientSession eventTransferSession, //
                    BackendsService backendsService, //
                    BackendSelectionService backendSelectionService, //
                    PbOptional<TraceAnchorFactory> anchorFactory //
            ) {

        return new SystemInfoRpcEventService( //
                eventTransferSession, //
                backendsService, //
                backendSelectionService, //
                anchorFactory //
        );
    }

    /**
     * Holds all state and the task; the facade adds only its own monitor and release check on top.
     */
    private final Imp imp;

    private SystemInfoRpcEventService( //
            RpcServerClientSession eventTransferSession, //
            BackendsService backendsService, //
            BackendSelectionService backendSelectionService, //
            PbOptional<TraceAnchorFactory> anchorFactory //
    ) {

        super(SORT);

        imp = Imp.newInstance( //
                eventTransferSession, //
                backendsService, //
                backendSelectionService, //
                anchorFactory //
        );
    }

    /**
     * The task is halted while Imp still retains its services, and only then is the facade's
     * reference to Imp dropped.
     */
    @Override
    protected void onRelease() {

        imp.halt();

        References.cleanup(imp);
    }

    /**
     * Locks the facade monitor and then Imp's own monitor, the same order every delegating method
     * here uses.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {

        synchronized (isMonitor) {

            checkReleased();

            imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Whether the event {@code ANYNODEFE_SYSTEM_INFO_UPDATED} is enabled or not. See also
     * {@link #setValueUpdatedEventEnabled(boolean)}.
     */
    public boolean isValueUpdatedEventEnabled() {

        synchronized (isMonitor) {

            checkReleased();

            // Reports the flag as last requested, which can differ from the flag the task has
            // applied if the task has not run since.
            return imp.isValueUpdatedEventEnabled();
        }
    }

    /**
     * Enables the event {@code ANYNODEFE_SYSTEM_INFO_UPDATED} if {@code valueUpdatedEventEnabled} is {@code true}
     * or disables it otherwise.
     */
    public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {

        synchronized (isMonitor) {

            checkReleased();

            // Only records the request; the event caused by the change is sent later by the task.
            imp.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
        }
    }

    /**
     * Does the actual work; both the public methods and the task function synchronize on this
     * object's monitor, so a task run never overlaps a flag change or release.
     */
    static final class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( //
                AnynodefeModule.INSTANCE, Imp.class //
        );

        /**
         * Event name sent on each value change while enabled, and on each flag change.
         */
        private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_SYSTEM_INFO_UPDATED");

        /**
         * start is called only after the constructor has finished, so the task sees a fully built
         * instance on its first run.
         */
        public static Imp newInstance( //
                RpcServerClientSession eventTransferSession, //
                BackendsService backendsService, //
                BackendSelectionService backendSelectionService, //
                PbOptional<TraceAnchorFactory> anchorFactory //
        ) {

            Imp instance = new Imp( //
                    eventTransferSession, //
                    backendsService, //
                    backendSelectionService, //
                    anchorFactory //
            );

            instance.start();

            return instance;
        }

        private final TraceStream isTrs = Trace.newStream(SystemInfoRpcEventService.class);

        private final Task isTask = Task.newInstance(new TaskFunc());

        private final RpcServerClientSession fixEventTransferSession;

        private final BackendsService fixBackendsService;

        private final BackendSelectionService fixBackendSelectionService;

        /**
         * Last system information seen by the task; empty while no backend is selected, and the
         * basis for detecting a change.
         */
        private PbOptional<SystemInfo> intValue = PbOptional.empty();

        /**
         * Flag as last applied by the task; comparing it with the external flag tells the task
         * that the client changed the setting.
         */
        private boolean intValueUpdatedEventEnabled;

        /**
         * Backend whose system info service currently has the task registered; replaced when the
         * selection changes and released in onRelease.
         */
        private PbOptional<? extends Backend<?, ?>> intBackend = PbOptional.empty();

        /**
         * External enable/disable flag for the {@code ANYNODEFE_SYSTEM_INFO_UPDATED} event. The flag should be set
         * initially to the same values as {@link #intValueUpdatedEventEnabled}.
         */
        private boolean extValueUpdatedEventEnabled = intValueUpdatedEventEnabled;

        private Imp( //
                RpcServerClientSession eventTransferSession, //
                BackendsService backendsService, //
                BackendSelectionService backendSelectionService, //
                PbOptional<TraceAnchorFactory> anchorFactory //
        ) {

            super(SORT);

            PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // With an anchor factory present, the trace stream is anchored at once; otherwise
            // completeAnchor can do it later.
            if (anchorFactory.isPresent()) {

                anchorFactory.get()
                        .createAndComplete(isTrs);
            }

            // Each retained reference is given back through References.cleanup in onRelease.
            fixEventTransferSession = References.retain(eventTransferSession);

            fixBackendsService = References.retain(backendsService);

            fixBackendSelectionService = References.retain(backendSelectionService);
        }

        /**
         * Completes the trace anchor.
         */
        public void completeAnchor(TraceAnchorFactory anchorFactory) {

            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {

                checkReleased();

                anchorFactory.createAndComplete(isTrs);
            }
        }

        public boolean isValueUpdatedEventEnabled() {

            synchronized (isMonitor) {

                checkReleased();

                return extValueUpdatedEventEnabled;
            }
        }

        public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {

            synchronized (isMonitor) {

                checkReleased();

                // An unchanged flag returns early, so no task run is scheduled.
                if (extValueUpdatedEventEnabled == valueUpdatedEventEnabled) {

                    return;
                }

                extValueUpdatedEventEnabled = valueUpdatedEventEnabled;

                // The run that follows sees the two flags differ and sends the event.
                isTask.schedule();
            }
        }

        public void halt() {

            synchronized (isMonitor) {

                checkReleased();

                isTask.halt();

                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        /**
         * All signalable registrations are removed before the retained references are cleaned up;
         * the backend's system info service is only touched when a backend is held.
         */
        @Override
        protected void onRelease() {

            synchronized (isMonitor) {

                isTrs.append(getClass(), "onRelease", "Release");

                fixBackendsService.removeBackendsUpdatedSignalable(isTask.asSignalable());

                fixBackendSelectionService.removeValueUpdatedSignalable(isTask.asSignalable());

                if (intBackend.isPresent()) {

                    intBackend.get()
                            .systemInfoService()
                            .removeValueUpdatedSignalable(isTask.asSignalable());
                }

                References.cleanup(fixEventTransferSession);
                References.cleanup(fixBackendsService);
                References.cleanup(fixBackendSelectionService);
                References.cleanup(intBackend);
                References.cleanup(isTrs);
            }
        }

        /**
         * No signalables exist until the first scheduled run registers them; that run also reads
         * the initial value.
         */
        private void start() {

            isTask.setClosure(this);

            isTask.schedule();
        }

        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(Task task) {

                synchronized (isMonitor) {

                    checkReleased();

                    boolean sendEvent = false;

                    // The flag changed since the last run, so the event is sent whether it was
                    // switched on or off. Example: external true and internal false make internal
                    // true and set sendEvent.
                    if (intValueUpdatedEventEnabled != extValueUpdatedEventEnabled) {

                        intValueUpdatedEventEnabled = extValueUpdatedEventEnabled;

                        sendEvent = true;
                    }

                    // Registration on both services is made anew on every run.
                    fixBackendsService.addBackendsUpdatedSignalable(isTask.asSignalable());

                    fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());

                    // The returned optional holds its own reference, which the finally block
                    // releases whether or not it is kept.
                    PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend( //
                            fixBackendSelectionService.getValue());

                    try {

                        // On a switch from one backend to another or to none, the task is
                        // unregistered from the old backend's system info service before
                        // intBackend is replaced by the result of References.copyDerivations.
                        if (!backend.equals(intBackend)) {

                            if (intBackend.isPresent()) {

                                intBackend.get()
                                        .systemInfoService()
                                        .removeValueUpdatedSignalable(isTask.asSignalable());
                            }

                            intBackend = References.copyDerivations( //
                                    intBackend, //
                                    backend);
                        }

                    } finally {

                        References.cleanup(backend);
                    }

                    // Stays empty when no backend is held, so deselecting a backend is a change
                    // whenever a value was cached.
                    PbOptional<SystemInfo> newValue = PbOptional.empty();

                    if (intBackend.isPresent()) {

                        intBackend.get()
                                .systemInfoService()
                                .addValueUpdatedSignalable(isTask.asSignalable());

                        newValue = PbOptional.of(intBackend.get()
                                .systemInfoService()
                                .getValue());
                    }

                    // Only a different value counts; switching to a backend with equal system
                    // information sends no event.
                    if (!intValue.equals(newValue)) {

                        intValue = newValue;

                        isTrs.appendFmt(getClass(), "run", "Value updated: %s",

                                intValue.toString("-"));

                        // The external flag decides here; it equals the internal one after the
                        // sync at the start of this run.
                        if (extValueUpdatedEventEnabled) {

                            sendEvent = true;
                        }
                    }

                    // A run in which both the flag and the value changed still sends a single
                    // event.
                    if (sendEvent) {

                        fixEventTransferSession.send(UPDATED_EVENT);

                        isTrs.append(getClass(), "run", "Event sent.");
                    }
                }
            }
        }
    }
}
