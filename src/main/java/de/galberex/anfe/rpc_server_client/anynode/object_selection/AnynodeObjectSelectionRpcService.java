/*
 * Runs the RPC function that selects an object, and keeps the selected object name for local
 * readers. The public wrapper passes its getters and signalable registration to a private Imp
 * under the wrapper's monitor. Imp owns the request queue, the current name and the change signal.
 * Requests go from the registrar into the queue, and Imp's task drains the queue in runImpl. Once
 * the queue is empty, the task asks to be scheduled again when the queue can be polled. A changed
 * name asserts the current signal and installs a new one, so each registered signalable hears
 * about one change and then has to be added again.
 */
package de.galberex.anfe.rpc_server_client.anynode.object_selection;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.RpcParameterUtils;
import de.galberex.anfe.rpc.RpcPermissionsUtils;
import de.galberex.anfe.rpc.RpcRequestCompletedException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

import java.util.HashMap;

public final class AnynodeObjectSelectionRpcService extends SyncHaltTaskTemplate {

    /**
     * Imp holds all of the mutable state. Its constructor retains the registrar and the user
     * management and registers the select function on the internal queue. The release hook undoes
     * each of those steps.
     */
    private static final class Imp extends SyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(
                        AnynodefeModule.INSTANCE,
                        AnynodeObjectSelectionRpcService.Imp.class);

        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;

        /**
         * The request queue is used to enqueue incoming RPC requests.
         */
        private final RpcRequestQueue intRequestQueue;
        /**
         * This field is returned on getObjectName().
         */
        private PbOptional<CsObjectRecordName> extObjectName;
        /**
         * This signal is asserted and replaced with a new one whenever the
         * object name has been changed.
         */
        private Signal extObjectNameUpdatedSignal;

        private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar,
                final UserManagement userManagement,
                final TraceAnchorFactory anchorFactory) {
            super(SORT, AnynodeObjectSelectionRpcService.class, anchorFactory);

            PbArguments.checkNotNull(
                    rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");

            intRequestQueue = RpcRequestQueue.newInstance();
            extObjectName = PbOptional.<CsObjectRecordName> empty();
            extObjectNameUpdatedSignal = Signal.newInstance();

            // The registrar is retained before the function is added, so the reference is already
            // held when requests begin to arrive on the queue.
            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            fixRpcFunctionRegistrar.completeAnchor(
                    isTrs.parentAnchorFactory());
            fixRpcFunctionRegistrar.addFunction(
                    ANYNODE_SELECT_OBJECT_FUNCTION, intRequestQueue);

            fixUserManagement = References.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
        }

        /**
         * The optional is returned as stored. When no request has set a name, it is empty.
         */
        public PbOptional<CsObjectRecordName> getObjectName() {
            synchronized (isMonitor) {
                checkReleased();
                return extObjectName;
            }
        }

        /**
         * The signalable goes onto the signal that is current at this moment. After the next name
         * change, that signal is asserted and replaced, so this registration ends and must be
         * repeated for later changes.
         */
        public void addObjectNameUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extObjectNameUpdatedSignal.addSignalable(signalable);
            }
        }

        /**
         * Removal works only on the current signal. A signalable added before the last name change
         * is on the old asserted signal, so removing it here has no effect on that signal.
         */
        public void removeObjectNameUpdatedSignalable(
                final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extObjectNameUpdatedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void startImpl() {
            // Schedule the task.
            isTask.schedule();
        }

        /**
         * The loop drains every queued request in one run. Requests for the select function are
         * handled. Any other function is traced as notable and answered with an internal server
         * error.
         */
        protected void runImpl() {
            final String trsMethod = "runImpl";

            for (;;) {

                // An empty optional means the queue has no request left, and the loop stops.
                final PbOptional<RpcRequest> request = intRequestQueue.poll();
                try {
                    if (!request.isPresent()) {
                        break;
                    }
                    request.get().completeAnchor(isTrs.childAnchorFactory());

                    if (request.get().getFunction().equals(
                            ANYNODE_SELECT_OBJECT_FUNCTION)) {
                        processAnynodeSelectObject(request.get());
                    } else {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), trsMethod,
                                "Unexpected request: %s",
                                request.get().getFunction());
                        request.get().completeWithInternalServerError();
                    }
                } finally {
                    // This runs for every polled result, including the empty one and the case
                    // where handling throws, so the reference to each request is released.
                    References.cleanup(request);
                }
            }

            // Reschedule this task once the queue can be polled again.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        private void processAnynodeSelectObject(final RpcRequest request) {
            final String trsMethod = "processAnynodeSelectObject";

            PbArguments.checkNotNull(request, "request");

            // If the caller lacks the minimum permissions, checkPermissions completes the request
            // and throws. The method then returns without touching the stored name.
            try {
                RpcPermissionsUtils.checkPermissions(request, isTrs, getClass(),
                        trsMethod,
                        fixUserManagement,
                        ANYNODE_SELECT_OBJECT_MINIMUM_PERMISSIONS,
                        "select an object");
            } catch (final RpcRequestCompletedException e) {
                // The request has already been completed: nothing to do.
                return;
            }

            // The session is refreshed, or created first, only for requests that passed the
            // permission check.
            request.sessionOrCreateSession().refresh();

            // The objectName parameter is optional. When it is absent, the result is empty, which
            // clears the selection.
            final PbOptional<CsObjectRecordName> objectName =
                    RpcParameterUtils.getOptionalCsObjectRecordName(request,
                            "objectName");
            // Only a real change has an effect. If the name is stored as N and a request sends N
            // again, or an empty selection is sent while the selection is already empty, the
            // signal and the trace property stay as they are. The request is still completed.
            if (!objectName.equals(extObjectName)) {
                extObjectName = objectName;
                // The old signal is asserted before a new one replaces it, so signalables
                // registered on it are notified once. The new signal starts with no signalables.
                extObjectNameUpdatedSignal.setAsserted();
                extObjectNameUpdatedSignal = Signal.newInstance();
                if (extObjectName.isPresent()) {
                    isTrs.setProperty("objectName", (Object) extObjectName.get());
                } else {
                    isTrs.delProperty("objectName");
                }
            }

            // The request is completed in both cases, whether or not the name changed.
            request.complete();
        }

        /**
         * The function is removed from the registrar first, so no new requests are routed to this
         * queue. Next the alertable is removed, so the task is not scheduled again. Only then are
         * the pending requests cleared and the references released, before the base release runs.
         */
        @Override
        protected void onReleaseImpl() {
            fixRpcFunctionRegistrar.removeFunction(
                    ANYNODE_SELECT_OBJECT_FUNCTION);
            intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
            intRequestQueue.clear();
            References.cleanup(fixRpcFunctionRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(intRequestQueue);
            super.onReleaseImpl();
        }
    }

    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(
                    AnynodefeModule.INSTANCE,
                    AnynodeObjectSelectionRpcService.class);

    public static AnynodeObjectSelectionRpcService newInstance(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement,
            final TraceAnchorFactory anchorFactory) {
        // The local reference to Imp is released in finally. This happens whether the wrapper
        // constructor succeeds or throws.
        final Imp imp =
                new Imp(rpcFunctionRegistrar, userManagement, anchorFactory);
        try {
            return new AnynodeObjectSelectionRpcService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private static final RpcFunction ANYNODE_SELECT_OBJECT_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_ANYNODE_SELECT_OBJECT");

    /**
     * Holds one entry that maps the select function to the default duration.
     */
    public final static ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
    static {
        final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder =
                new HashMap<>();
        rpcFunctionsBuilder.put(ANYNODE_SELECT_OBJECT_FUNCTION,
                PbDefaultable.<PbDuration> getDefault());
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * A caller needs access to the user interface and at least read access in configuration mode.
     */
    private final static Permissions ANYNODE_SELECT_OBJECT_MINIMUM_PERMISSIONS =
            Permissions.Builder.newInstance()
                    .setUserInterface(AccessPrivilege.ACCESS)
                    .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
                    .build();

    private AnynodeObjectSelectionRpcService(final Imp imp) {
        super(SORT, imp);
    }

    public PbOptional<CsObjectRecordName> getObjectName() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getObjectName();
        }
    }

    public void addObjectNameUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addObjectNameUpdatedSignalable(signalable);
        }
    }

    public void removeObjectNameUpdatedSignalable(
            final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeObjectNameUpdatedSignalable(signalable);
        }
    }

    private Imp imp() {
        return (Imp) imp;
    }
}
