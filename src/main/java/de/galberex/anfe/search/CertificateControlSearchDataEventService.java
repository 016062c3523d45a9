/*
 * Exposes one RPC function that returns the combined certificate control and certificate issuance
 * control search data, and sends an update event to the client session whenever that combined
 * value changes. The outer class is a reference-counted handle; it checks it is not released and
 * forwards the end-signal calls to Imp while holding isMonitor. Imp registers the function in its
 * constructor. On each task run it re-reads the permissions, the selected backend and both data
 * services, subscribing the task to each source again. It then answers every queued request from
 * the stored value. Release unsubscribes from every source and drops every retained reference.
 */
package de.galberex.anfe.search;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.RpcResponseUtils;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.HashMap;

public final class CertificateControlSearchDataEventService extends AsyncHaltTaskTemplate {
    /**
     * Maps each exposed function to its default duration. It is filled once in the static block,
     * with the lookup function as its only entry, and Guava's copy makes it immutable.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    private static final RpcFunction GET_CERTIFICATE_LOOKUP_VALUES_FUNCTION = RpcFunction.newInstance(
        "ANYNODEFE_GET_CERTIFICATE_LOOKUP_VALUES"
    );

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CertificateControlSearchDataEventService.class);

    /**
     * The finally block drops this method's own reference to imp whether or not the constructor
     * throws, so a failed construction does not leak the Imp.
     */
    public static CertificateControlSearchDataEventService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
            final BackendSelectionService backendSelectionService,
            final CertificateIssuanceControlSearchDataService certificateIssuanceControlsSearchDataService,
            final TraceAnchorFactory anchorFactory) {
        final Imp imp = new Imp(rpcFunctionRegistrar, rpcServerClientUserPermissionsService,
            backendSelectionService, certificateIssuanceControlsSearchDataService,
            anchorFactory);

        try {
            return new CertificateControlSearchDataEventService(imp);
        }
        finally {
            References.cleanup(imp);
        }
    }

    private CertificateControlSearchDataEventService(final Imp imp) {
        super(SORT, imp);
    }

    /**
     * Holds isMonitor and checks for release before forwarding, so a released handle throws
     * instead of reaching a released Imp.
     */
    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isEnd();
        }
    }

    public void addEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeEndSignalable(signalable);
        }
    }

    /**
     * The base class field has a different static type, so the value is cast through Object before
     * being treated as Imp.
     */
    private Imp imp() { return (Imp)(Object)imp; }

    static {
        final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        rpcFunctionsBuilder.put(GET_CERTIFICATE_LOOKUP_VALUES_FUNCTION, PbDefaultable.getDefault());
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    static final class Imp extends AsyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        private static final RpcEventName STATUS_UPDATED_EVENT = RpcEventName.newInstance(
            "ANYNODEFE_CERTIFICATE_CONTROL_SEARCH_DATA_UPDATED"
        );

        /**
         * A session may read the search data only if its permissions include user interface access
         * with read access to configuration mode. runImpl tests this with includes.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.getUserInterfaceAccessInstance()
            .newBuilder()
            .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
            .build();

        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserDataUpdatedSignaler fixRpcServerClientUserPermissionsService;
        /**
         * Requests for the lookup function are routed here by the registrar. runImpl drains the
         * queue at the end of every run that does not return early.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        private final BackendSelectionService fixBackendSelectionService;
        private final CertificateIssuanceControlSearchDataService fixCertificateIssuanceControlSearchDataService;

        /**
         * Retained backend whose search data service the task is currently subscribed to. It is
         * null until the first permitted run, and it is reset to null when the selection moves to
         * another backend.
         */
        private Backend<?, ?> intCurrentBackend = null;
        /**
         * Last published combined value, which every lookup request is answered from. The default
         * instance stands for no permission or nothing computed yet.
         */
        private GetCertificateControlSearchData intValue = GetCertificateControlSearchData.getDefaultInstance();

        private final Signal extEndSignal = Signal.newInstance();

        private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar,
                final UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
                final BackendSelectionService backendSelectionService,
                final CertificateIssuanceControlSearchDataService certificateIssuanceControlsSearchDataService,
                final TraceAnchorFactory anchorFactory) {
            super(SORT, CertificateControlSearchDataEventService.class, anchorFactory);

            PbArguments.checkNotNull(rpcServerClientUserPermissionsService, "rpcServerClientUserPermissionsService");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(certificateIssuanceControlsSearchDataService, "certificateIssuanceControlsSearchDataService");

            // The registrar is retained before addFunction, so the registration is made on a
            // reference this Imp owns and later releases in onReleaseImpl.
            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            fixRpcFunctionRegistrar.completeAnchor(isTrs.parentAnchorFactory());
            fixRpcFunctionRegistrar.addFunction(GET_CERTIFICATE_LOOKUP_VALUES_FUNCTION, intRequestQueue);

            fixRpcServerClientUserPermissionsService = References.retain(rpcServerClientUserPermissionsService);

            fixBackendSelectionService = References.retain(backendSelectionService);

            fixCertificateIssuanceControlSearchDataService = References.retain(certificateIssuanceControlsSearchDataService);
        }

        public boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();
                return extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void onReleaseImpl() {
            // Every subscription and the function registration are removed before the references
            // are cleaned up, so no signal or request reaches the task after release.
            fixRpcServerClientUserPermissionsService.removePermissionsUpdatedSignalable(isTask.asSignalable());
            fixBackendSelectionService.removeValueUpdatedSignalable(isTask.asSignalable());
            fixRpcFunctionRegistrar.removeFunction(GET_CERTIFICATE_LOOKUP_VALUES_FUNCTION);
            intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
            intRequestQueue.clear();
            // A backend is only held after a permitted run, so there may be nothing to unsubscribe
            // from.
            if(intCurrentBackend != null) {
                intCurrentBackend.certificateControlSearchDataService().removeValueUpdatedSignalable(isTask.asSignalable());
            }
            References.cleanup(fixRpcFunctionRegistrar);
            References.cleanup(fixRpcServerClientUserPermissionsService);
            References.cleanup(fixBackendSelectionService);
            References.cleanup(fixCertificateIssuanceControlSearchDataService);
            References.cleanup(intRequestQueue);
            // The nullable variant is used because no backend may ever have been retained.
            References.cleanupNullable(intCurrentBackend);
            super.onReleaseImpl();
        }

        @Override
        protected void startImpl() {
            // Schedules only the first run. Later runs come from the signalables and the alertable
            // that runImpl registers.
            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            // Once a halt is requested, the run only halts the task and skips both the
            // recomputation and the request draining.
            if(extHalt) {
                haltTask();
                return;
            }

            // Subscribing before reading means a permission change made after the read still
            // triggers another run.
            fixRpcServerClientUserPermissionsService.addPermissionsUpdatedSignalable(isTask.asSignalable());
            final Permissions permissions = fixRpcServerClientUserPermissionsService.getPermissions();

            // Stays the default when permission is missing, so a client without read access
            // receives the default value instead of data.
            GetCertificateControlSearchData newValue = GetCertificateControlSearchData.getDefaultInstance();

            if(permissions.includes(GET_PERMISSIONS)) {
                fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());
                final Backend<?, ?> backend = fixBackendSelectionService.getBackend();
                try {
                    // The first permitted run takes its own reference to the selected backend,
                    // separate from the one getBackend returned.
                    if(intCurrentBackend == null) {
                        intCurrentBackend = (Backend<?, ?>) References.retain(backend);
                    }
                    // Example: backend A is held and the selection switches to B. The task
                    // unsubscribes from A, releases it, clears the field and reschedules. The next
                    // run then retains B. Pending requests wait for that rescheduled run, because
                    // this return skips the drain loop.
                    if(!backend.equals(intCurrentBackend)) {
                        // Selected backend changed: drop the old one and run again
                        intCurrentBackend.certificateControlSearchDataService().removeValueUpdatedSignalable(isTask.asSignalable());
                        References.unsetNullable(intCurrentBackend);
                        intCurrentBackend = null;
                        isTask.schedule();
                        return;
                    }
                }
                finally {
                    // Releases the reference returned by getBackend on every path, including the
                    // early return. intCurrentBackend keeps its own separate reference.
                    References.cleanup(backend);
                }

                // Both data services are subscribed to before their values are read, for the same
                // reason as the permissions subscription.
                intCurrentBackend.certificateControlSearchDataService().addValueUpdatedSignalable(isTask.asSignalable());
                fixCertificateIssuanceControlSearchDataService.addValueUpdatedSignalable(isTask.asSignalable());

                final CertificateControlsSearchDataTable newCertificateValue =
                        intCurrentBackend.certificateControlSearchDataService().getValue();
                final CertificateIssuanceControlSearchDataTable newCertificateIssuanceValue =
                        fixCertificateIssuanceControlSearchDataService.getValue();
                newValue = newValue.newBuilder()
                        .setCertificateIssuance(newCertificateIssuanceValue)
                        .setCertificates(newCertificateValue)
                        .build();
            }

            // Equal values are not republished. Example: when permission is revoked, newValue
            // falls back to the default. It differs from the stored data, so the value is traced,
            // the event is sent, and later requests get the default.
            if(!newValue.equals(intValue)) {
                intValue = newValue;
                isTrs.appendBuffer(getClass(), "runImpl", "Value updated", intValue.store(), false);
                fixRpcServerClientUserPermissionsService.session().send(STATUS_UPDATED_EVENT);
            }

            // Polls until the queue is empty. The finally block cleans up each polled optional,
            // including the empty one that ends the loop.
            while(true) {
                final PbOptional<RpcRequest> request = intRequestQueue.poll();
                try {
                    if(!request.isPresent()) {
                        break;
                    }

                    request.get().completeAnchor(isTrs.childAnchorFactory());

                    // Any other function that reaches this queue is answered with an
                    // unknown-function response instead of being dropped.
                    if (request.get().getFunction().equals(GET_CERTIFICATE_LOOKUP_VALUES_FUNCTION)) {
                        processGetCertificateLookupValues(request.get());
                    } else {
                        RpcResponseUtils.completeWithUnknownFunction(request.get(), isTrs, getClass(), "runImpl");
                    }
                }
                finally {
                    References.cleanup(request);
                }
            }

            // The alert is re-armed only after the queue is drained, so the next incoming request
            // schedules a new run.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * Answers from the cached intValue without recomputing it, so the reply reflects the most
         * recent run.
         */
        private void processGetCertificateLookupValues(final RpcRequest request) {
            PbArguments.checkNotNull(request, "request");
            request.complete(intValue.store());
        }
    }
}
