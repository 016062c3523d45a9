/*
 * Serves the RPC function that asks the selected backend's community request service for a
 * licence, using values supplied by the client. handle() runs in a fixed order: refresh the
 * session, check that the initiating user has user-interface access, restore the payload, read the
 * backend's config system data, start the asynchronous licence request, and then complete the RPC
 * from a task signalled when that future ends. Each early exit completes the request with an error
 * or bad-request result and returns. Licence failures are mapped to
 * CommonGetLicenseFromLodServerRequestFailedRpcException, carrying the status code when the
 * underlying exception provides one.
 */
package de.galberex.anfe.common.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.community.CommunityRequestServiceStatusCodeException;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcBackendRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.task.Task;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;

public final class CommonGetLicenseFromLodServerRequestHandler extends AnynodefeRpcBackendRequestHandler {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CommonGetLicenseFromLodServerRequestHandler.class);

    public static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_COMMON_GET_LICENSE_FROM_LOD_SERVER");

    public static CommonGetLicenseFromLodServerRequestHandler newInstance(UserManagement userManagement,
            BackendsService backendsService,
            BackendSelectionService backendSelectionService) {

        return new CommonGetLicenseFromLodServerRequestHandler(userManagement, backendsService, backendSelectionService);
    }

    private CommonGetLicenseFromLodServerRequestHandler(UserManagement userManagement,
            BackendsService backendsService,
            BackendSelectionService backendSelectionService) {

        super(SORT, userManagement, backendsService, backendSelectionService);
    }

    @Override
    public RpcFunction getFunction() {
        return FUNCTION;
    }

    @Override
    public void handle(RpcRequest request) {
        PbArguments.checkNotNull(request, "request");

        // Runs before the permission check, so even rejected requests refresh the session.
        request.sessionOrCreateSession().refresh();

        // Wir muessen sicherstellen, dass der Anfragesteller die Berechtigung hat auf der User Oberflaeche zuzugreifen.
        final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        // The finally cleans up the looked-up user on both the denied and the permitted path; the
        // user is not used after this block.
        try {
            final Permissions permissions = User.getPermissions(user);
            // Only ACCESS passes; any other privilege ends the request with a no-permission error.
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
                request.traceStream().setNotable();
                request.traceStream().appendFmt(this.getClass(),
                        "handle",
                        "User has no permission to request a license from the LOD server. User: %s",
                        User.getDisplayNameTrs(user));
                request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to request a license from the LOD server."));
                return;
            }
        } finally {
            References.cleanup(user);
        }

        final CommonGetLicenseFromLodServerRequestData requestData;
        try {
            // A missing or unparsable field becomes a bad-request completion rather than an RPC
            // error.
            requestData = CommonGetLicenseFromLodServerRequestData.restore(request.getPayload());
        } catch (PbRestorationException e) {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(this.getClass(), "handle", "Invalid request payload.", e, false);
            request.completeWithBadRequest();
            return;
        }

        // The backend is cleaned up in the finally right after the licence request starts, so the
        // task below relies only on the future, never on the backend.
        final Backend<?, ?> backend = fixBackendSelectionService.getBackend();
        final PbFutureResult<LicLicenceOptions, PbException> getLicenseResult;
        try {
            final PbOptional<AnynodeConfigSystemData> configSystemData = backend.anynodeConfigService().config().get();
            // Without config system data there is no system identifier to send, so the request
            // fails with a reason message.
            if (!configSystemData.isPresent()) {
                request.traceStream().setNotable();
                request.traceStream().append(this.getClass(), "handle", "No config system data available.");
                request.completeWithError(AnynodefeReasonRpcException.newInstance("Cannot request a license from the LOD server. Reason: No connection to anynode service."));
                return;
            }
            getLicenseResult = backend.communityRequestService().getLicense(configSystemData.get().getSystemIdentifier(),
                    requestData.getLodKey(),
                    requestData.getSystemID(),
                    requestData.getEmail(),
                    requestData.getCompany());
        } finally {
            References.cleanup(backend);
        }
        // Retained before the asynchronous callback and released in that task's finally, so the
        // request stays available until completion on every outcome.
        References.retain(request);
        getLicenseResult.addEndSignalable(Task.newInstance(new Task.TaskFunction() {
            @Override
            public void run(Task task) {
                PbArguments.checkNotNull(task, "task");
                try {
                    final LicLicenceOptions license;
                    try {
                        // The task runs once the future has ended, so get() returns the licence
                        // options or throws the failure as PbException.
                        license = getLicenseResult.get();
                    } catch (PbException e) {
                        request.traceStream().setNotable();
                        request.traceStream().appendBuffer(this.getClass(), "run", "Getting licence from LOD server failed.", e, false);
                        // Status-code exceptions keep their code, and any other failure falls back
                        // to the UNKNOWN_ERROR instance.
                        if (e instanceof CommunityRequestServiceStatusCodeException) {
                            request.completeWithError(CommonGetLicenseFromLodServerRequestFailedRpcException.newInstance(((CommunityRequestServiceStatusCodeException) e).getStatusCode()));
                        } else {
                            request.completeWithError(CommonGetLicenseFromLodServerRequestFailedRpcException.newInstance());
                        }
                        return;
                    }
                    // On success the licence options are wrapped in the response data and sent as
                    // its store.
                    request.complete(CommonGetLicenseFromLodServerResponseData.Builder.newInstance(license).build().store());
                } finally {
                    // Halting the task and releasing the retained request happen on every path,
                    // including the error return above.
                    task.halt();
                    References.cleanup(request);
                }
            }
        }).asSignalable());
    }
}
