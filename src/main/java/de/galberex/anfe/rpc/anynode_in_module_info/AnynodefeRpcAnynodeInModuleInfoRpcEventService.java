/*
 * Pushes an RPC event to one client session carrying the in-module info of the currently selected
 * backend, whenever that value changes or the event is switched on or off. The public class is a
 * reference-counted facade that checks release under its monitor and delegates to Imp, which
 * retains the session and both services. Imp's task runs TaskFunc, which applies the requested
 * enabled flag, re-registers the task as signalable on the backends service, the selection service
 * and the selected backend, and reads the current value. An event is sent when the flag flipped in
 * either direction, or when the value changed while enabled. Releasing the facade halts the task
 * before Imp is cleaned up.
 */
package de.galberex.anfe.rpc.anynode_in_module_info;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.core.rpc.CoreInModuleInfoChangedBroadcastData;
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
import de.galberex.xzwo.cs.module.InModuleInfo;

/**
 * A service that sends a {@link CoreInModuleInfoChangedBroadcastData} event over an {@link RpcServerClientSession}
 * when the {@link Backend#anynodeInModuleInfo()} value of the selected backend is updated or when the event is
 * enabled or disabled.
 */
public final class AnynodefeRpcAnynodeInModuleInfoRpcEventService extends BaseReferenceCountedObject {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, AnynodefeRpcAnynodeInModuleInfoRpcEventService.class);

    /**
     * Passes an empty optional, so no trace anchor is completed while Imp is constructed.
     */
    public static AnynodefeRpcAnynodeInModuleInfoRpcEventService newInstance(
            RpcServerClientSession eventTransferSession,
            BackendsService backendsService,
            BackendSelectionService backendSelectionService) {
        return newInstance(
                eventTransferSession,
                backendsService,
                backendSelectionService,
                PbOptional.<TraceAnchorFactory>empty());
    }

    public static AnynodefeRpcAnynodeInModuleInfoRpcEventService newInstance(
            RpcServerClientSession eventTransferSession,
            BackendsService backendsService,
            BackendSelectionService backendSelectionService,
            TraceAnchorFactory anchorFactory) {
        return newInstance(
                eventTransferSession,
                backendsService,
                backendSelectionService,
                PbOptional.of(anchorFactory));
    }

    /**
     * All overloads end here; Imp schedules its task before this returns, so a first run can
     * happen before the caller has the instance.
     */
    public static AnynodefeRpcAnynodeInModuleInfoRpcEventService newInstance(
            RpcServerClientSession eventTransferSession,
            BackendsService backendsService,
            BackendSelectionService backendSelectionService,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        return new AnynodefeRpcAnynodeInModuleInfoRpcEventService(
                eventTransferSession,
                backendsService,
                backendSelectionService,
                anchorFactory);
    }

    private final Imp imp;

    private AnynodefeRpcAnynodeInModuleInfoRpcEventService(RpcServerClientSession eventTransferSession,
                                                           BackendsService backendsService,
                                                           BackendSelectionService backendSelectionService,
                                                           PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        this.imp = Imp.newInstance(eventTransferSession, backendsService, backendSelectionService, anchorFactory);
    }

    /**
     * Takes this facade's monitor and then Imp's monitor inside Imp, so the lock order is always
     * facade first, then Imp.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();
            this.imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Reports the requested flag, which the task may not have applied yet.
     */
    public boolean isValueUpdatedEventEnabled() {
        synchronized (isMonitor) {
            checkReleased();
            return this.imp.isValueUpdatedEventEnabled();
        }
    }

    /**
     * Only records the request; any event caused by the change is sent later by the task run.
     */
    public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {
        synchronized (isMonitor) {
            checkReleased();
            this.imp.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
        }
    }

    @Override
    protected void onRelease() {
        // Imp.halt checks that Imp is not released, so it must run before the cleanup below drops
        // the facade's reference.
        this.imp.halt();
        References.cleanup(this.imp);
    }

    /**
     * Owns the task and all retained references; every access to its mutable fields happens under
     * its monitor.
     */
    static final class Imp extends BaseReferenceCountedObject {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, Imp.class);

        public static Imp newInstance(RpcServerClientSession eventTransferSession,
                                      BackendsService backends,
                                      BackendSelectionService backendSelection,
                                      PbOptional<TraceAnchorFactory> anchorFactory) {
            Imp instance = new Imp(eventTransferSession, backends, backendSelection, anchorFactory);
            // The task is scheduled right after construction so the first run picks up the current
            // selection and value.
            instance.start();
            return instance;
        }

        private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance(
                "ANYNODEFE_ANYNODE_IN_MODULE_INFO_UPDATED");

        private final TraceStream isTrs = Trace.newStream(AnynodefeRpcAnynodeInModuleInfoRpcEventService.class);
        private final Task isTask = Task.newInstance(new TaskFunc());
        private final RpcServerClientSession fixEventTransferSession;
        private final BackendsService fixBackendsService;
        private final BackendSelectionService fixBackendSelectionService;
        /**
         * Last value seen by the task; it stays empty while no backend is selected or the backend
         * has no value.
         */
        private PbOptional<InModuleInfo> intValue = PbOptional.empty();
        /**
         * Flag as applied by the task; compared against the requested flag on each run.
         */
        private boolean intValueUpdatedEventEnabled;
        /**
         * Backend whose value the task is registered on, so it can be unregistered when the
         * selection changes or on release.
         */
        private PbOptional<? extends Backend<?, ?>> intBackend = PbOptional.empty();
        /**
         * Requested flag; it copies the default false of the applied flag, so the first run sends
         * no event from a flag flip.
         */
        private boolean extValueUpdatedEventEnabled = this.intValueUpdatedEventEnabled;

        private Imp(RpcServerClientSession eventTransferSession,
                    BackendsService backendsService,
                    BackendSelectionService backendSelectionService,
                    PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);
            PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // An anchor factory given at creation is completed on this trace stream immediately;
            // completeAnchor does the same later.
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(this.isTrs);
            }

            // Each retained reference is released again in onRelease.
            this.fixEventTransferSession = References.retain(eventTransferSession);
            this.fixBackendsService = References.retain(backendsService);
            this.fixBackendSelectionService = References.retain(backendSelectionService);
        }

        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            // Checked before taking the monitor, so a null argument fails without locking.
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

        public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {
            synchronized (isMonitor) {
                checkReleased();
                // With applied false, setting true and then false before a run leaves both flags
                // equal, so that run sends nothing for the flag.
                if (this.extValueUpdatedEventEnabled == valueUpdatedEventEnabled) {
                    /* Is already same. */
                    return;
                }
                /* Record request. */
                this.extValueUpdatedEventEnabled = valueUpdatedEventEnabled;
                /* Ensure processing done. */
                this.isTask.schedule();
            }
        }

        public void halt() {
            synchronized (isMonitor) {
                checkReleased();
                // Stops further task runs while the reference counts are still held.
                this.isTask.halt();
                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                this.isTrs.append(getClass(), "onRelease", "Release");

                // Unregisters from all three sources so later changes no longer schedule the task;
                // the backend is only present if a run found one.
                this.fixBackendsService.removeBackendsUpdatedSignalable(this.isTask.asSignalable());
                this.fixBackendSelectionService.removeValueUpdatedSignalable(this.isTask.asSignalable());
                if (this.intBackend.isPresent()) {
                    this.intBackend.get().anynodeInModuleInfo().removeValueUpdatedSignalable(this.isTask.asSignalable());
                }

                // Releases the references retained in the constructor, the held backend and the
                // trace stream.
                References.cleanup(this.fixEventTransferSession);
                References.cleanup(this.fixBackendsService);
                References.cleanup(this.fixBackendSelectionService);
                References.cleanup(this.intBackend);
                References.cleanup(this.isTrs);
            }
        }

        private void start() {
            // The task gets this Imp as its closure before the first scheduling.
            this.isTask.setClosure(this);
            this.isTask.schedule();
        }

        private final class TaskFunc implements Task.TaskFunction {
            @Override
            public void run(Task task) {
                synchronized (isMonitor) {
                    checkReleased();

                    // Set by a flag flip or an enabled value change; at most one event is sent per
                    // run.
                    boolean sendEvent = false;

                    // A flip in either direction sends one event; turning off sends a final event
                    // with the current value.
                    if (intValueUpdatedEventEnabled != extValueUpdatedEventEnabled) {
                        intValueUpdatedEventEnabled = extValueUpdatedEventEnabled;
                        sendEvent = true;
                    }

                    /* Re-run whenever the backends or the backend selection change. */
                    fixBackendsService.addBackendsUpdatedSignalable(isTask.asSignalable());
                    // Registration is repeated on every run, including the first, so the task is
                    // woken by any change of backends or selection.
                    fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());

                    // The looked-up backend is always cleaned up in the finally block; the field
                    // keeps its own reference through copyDerivations.
                    PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(
                            fixBackendSelectionService.getValue());
                    try {
                        // Only when the selection resolves to a different backend is the old one
                        // unregistered, so its value updates stop waking the task.
                        if (!backend.equals(intBackend)) {
                            if (intBackend.isPresent()) {
                                intBackend.get().anynodeInModuleInfo().removeValueUpdatedSignalable(isTask.asSignalable());
                            }
                            intBackend = References.copyDerivations(intBackend, backend);
                        }
                    } finally {
                        References.cleanup(backend);
                    }

                    // Stays empty when no backend is selected, so a deselection counts as a value
                    // change from a present value.
                    PbOptional<InModuleInfo> newValue = PbOptional.empty();
                    if (intBackend.isPresent()) {
                        // The task also re-registers on the selected backend's value each run, so
                        // that value's updates trigger a new run.
                        intBackend.get().anynodeInModuleInfo().addValueUpdatedSignalable(isTask.asSignalable());
                        newValue = intBackend.get().anynodeInModuleInfo().getValue();
                    }
                    // Example: with the event enabled, a change from empty to a present value logs
                    // the new value and sends one event.
                    if (!intValue.equals(newValue)) {
                        intValue = newValue;
                        isTrs.appendFmt(
                                getClass(),
                                "run",
                                "Value updated: %s",
                                intValue.toString("-"));
                        // At this point the applied and requested flags are equal after the sync
                        // above.
                        if (extValueUpdatedEventEnabled) {
                            sendEvent = true;
                        }
                    }

                    if (sendEvent) {
                        // The event carries the current value, which may be empty.
                        fixEventTransferSession.send(
                                UPDATED_EVENT,
                                CoreInModuleInfoChangedBroadcastData.Builder.newInstance()
                                        .setInModuleInfo(intValue).store());
                        isTrs.append(getClass(), "run", "Event sent.");
                    }
                }
            }
        }
    }
}
