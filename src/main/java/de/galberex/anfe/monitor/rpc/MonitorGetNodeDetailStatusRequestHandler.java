package de.galberex.anfe.monitor.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatus;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusList;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcBackendRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;

/**
 * Handles the RPC that returns the detail status of a single node, taken from the currently
 * selected backend.
 */
public final class MonitorGetNodeDetailStatusRequestHandler
extends AnynodefeRpcBackendRequestHandler
{

    /**
     * A sort.
     */

    public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, MonitorGetNodeDetailStatusRequestHandler.class);


    /**
     * Our function.
     */

    public final static RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_MONITOR_GET_NODE_DETAIL_STATUS");



    /**
     * Creates a new instance of this type.
     * 
     * @param userManagement the user management to use; must not be {@code null}.
     * @param backendsService the {@link BackendsService} to use; must not be {@code null}.
     * @param backendSelectorService the {@link BackendSelectionService} to use; must not be {@code null}.
     * @return the newly created instance; never {@code null}.
     */

    public static MonitorGetNodeDetailStatusRequestHandler newInstance(
            UserManagement userManagement, BackendsService backendsService,
            BackendSelectionService backendSelectorService)
    {
        return new MonitorGetNodeDetailStatusRequestHandler(userManagement, backendsService, backendSelectorService);
    }



    private MonitorGetNodeDetailStatusRequestHandler(UserManagement userManagement,
            BackendsService backendsService, BackendSelectionService backendSelectorService)
    {
        super(SORT, userManagement, backendsService, backendSelectorService);
    }



    /**
     * Returns the function this handler handles.
     * 
     * @return the function this handler handles; never {@code null}.
     */

    @Override
    public RpcFunction getFunction()
    {
        return FUNCTION;
    }



    /**
     * Handles a request.
     * <p>
     * This method is called automatically when a request was received. An implementation of this method should extract
     * the request payload from {@code request}, process it, and request complete with a response payload.
     * <p>
     * If an error occurs, {@link RpcRequest#completeWithError(de.galberex.anfe.rpc.AnynodefeRpcException)} can be used
     * to complete with an error. Additionally, an appropriate error message and the appropriate statuses should be
     * logged.
     * 
     * @param request the request context; must not be {@code null}.
     */

    @Override
    public void handle(RpcRequest request)
    {
        // The check reports the name "context" although the parameter is named request.
        PbArguments.checkNotNull(request, "context");


        /* Refresh session. */

        request.sessionOrCreateSession().refresh();


        /* Check permission. */

        PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());

        // The looked-up user is reference counted and is released in the finally block on every
        // path, including the early permission-denied return.
        try {
            Permissions permissions = User.getPermissions(user);

            // Only the exact privilege ACCESS passes. Every other value is treated as no
            // permission.
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
                request.traceStream().setNotable();
                request.traceStream().appendFmt(MonitorGetNodeDetailStatusRequestHandler.this.getClass(), "handle",
                        "User has no permission to get detailed status information of this Node. User: %s",
                        User.getDisplayNameTrs(user));

                request.completeWithError(AnynodefeNoPermissionRpcException
                        .newInstance("No permission to get detailed status information of this Node."));

                return;
            }
        } finally {
            References.cleanup(user);
        }


        /* Decode payload. */

        MonitorGetNodeDetailStatusRequestData requestData;

        // Permission is checked before the payload is decoded, so a caller without permission
        // never learns whether a payload was well formed.
        try {
            requestData = MonitorGetNodeDetailStatusRequestData.restore(request.getPayload());
        } catch (PbRestorationException e) {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(MonitorGetNodeDetailStatusRequestHandler.this.getClass(), "handle",
                    "Invalid request payload.", e, false);

            request.completeWithBadRequest();

            return;
        }


        /* Get detail status. */

        PbOptional<MonitorNodeDetailStatus> nodeDetailStatus = PbOptional.empty();

        // Both the backend and the monitor backend it yields are reference counted. The nested
        // finally blocks release them in reverse order of acquisition.
        PbOptional<? extends Backend<?, ?>> backend = this.fixBackendsService.getBackend(this.fixBackendSelectionService
                .getValue());

        try {
            if (!backend.isPresent()) {
                request.traceStream().setNotable();
                request.traceStream().append(MonitorGetNodeDetailStatusRequestHandler.this.getClass(), "handle",
                        "No backend selected.");

                // No backend being selected is reported as a conflict, not as a bad request, since
                // the request itself is valid.
                request.completeWithConflict();

                return;
            }

            MonitorBackend monitorBackend = backend.get().getAnynodemonBackend();

            try {
                PbOptional<MonitorNodeDetailStatusList> nodeDetailStatusList = monitorBackend.getNodeDetailStatuses();

                if (nodeDetailStatusList.isPresent()) {
                    for (MonitorNodeDetailStatus currentNodeDetailStatus : nodeDetailStatusList.get()) {

                        // Entries without a name are skipped. The first entry whose name matches
                        // wins, so later entries with a duplicate name are ignored.
                        if (currentNodeDetailStatus.getName().isPresent()) {
                            if (currentNodeDetailStatus.getName().get().equals(requestData.getName())) {
                                nodeDetailStatus = PbOptional.of(currentNodeDetailStatus);

                                break;
                            }
                        }
                    }
                }
            } finally {
                References.cleanup(monitorBackend);
                monitorBackend = null;
            }
        } finally {
            // The Optional may be empty on the early-return path, so the release happens only when
            // a backend was actually obtained.
            if (backend.isPresent()) {
                References.cleanup(backend.get());
            }
            backend = PbOptional.empty();
        }

        /* Complete with response data. */

        if (nodeDetailStatus.isPresent()) {
            request.complete(MonitorGetNodeDetailStatusResponseData.Builder.newInstance()
                    .setNodeDetailStatus(nodeDetailStatus.get()).build().store());
        } else {
            request.completeWithError(MonitorUnavailableRpcException
                    .newInstance());
        }
    }
}
