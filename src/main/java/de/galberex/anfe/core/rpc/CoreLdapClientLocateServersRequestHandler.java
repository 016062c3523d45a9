/*
 * Serves the RPC function that asks the selected anynode backend to locate LDAP servers and
 * replies with the domain list it finds. handle runs synchronously only up to starting the backend
 * call: it refreshes the session, checks the caller's user-interface privilege, resolves the
 * selected backend and starts the asynchronous lookup. The reply is sent later by a Task hooked to
 * the end of the lookup's future, which wraps the result in
 * CoreLdapClientLocateServersResponseData. The request is retained across that gap and released by
 * the task.
 */
package de.galberex.anfe.core.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.AnynodeBackend;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.backend_selection.BackendSelectionService;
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
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.task.Task;
import de.galberex.xzwo.ldap.locate.LdapLocateServersDomainList;

public final class CoreLdapClientLocateServersRequestHandler
extends AnynodefeRpcBackendRequestHandler {

    /**
     * Sort handed to the base class constructor; one shared value for every instance of this
     * handler.
     */
    public static final ReferenceCountedObjectSort                              SORT                    = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CoreLdapClientLocateServersRequestHandler.class);
    public static final RpcFunction                                             FUNCTION                = RpcFunction.newInstance("ANYNODEFE_CORE_LDAP_CLIENT_LOCATE_SERVERS");

    /**
     * Factory; the constructor is private, so this is the only way to create the handler.
     */
    public static CoreLdapClientLocateServersRequestHandler newInstance(final UserManagement userManagement,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService) {
        return new CoreLdapClientLocateServersRequestHandler(userManagement, backendsService, backendSelectionService);
    }

    private CoreLdapClientLocateServersRequestHandler(final UserManagement userManagement,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService) {
        super(SORT, userManagement, backendsService, backendSelectionService);
    }

    @Override
    public RpcFunction getFunction() {
        return FUNCTION;
    }

    @Override
    public void handle(final RpcRequest request) {
        // This function reads no payload, so unlike the SIP transport handler there is no request
        // data to restore.
        PbArguments.checkNotNull(request, "request");

        // The refresh happens before the permission check, so a rejected call still refreshes the
        // caller's session.
        request.sessionOrCreateSession().refresh();
        // The looked-up user is passed to References.cleanup in the finally block, so it is
        // released on every path, including the early return after a failed check.
        final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try {
            final Permissions permissions = User.getPermissions(user);
            // Any user-interface privilege other than ACCESS ends the call with a no-permission
            // error before any backend is touched.
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
                request.traceStream().setNotable();
                request.traceStream().appendFmt(getClass(), "handle", "User has no permission to locate LDAP servers. User: %s", User.getDisplayNameTrs(user));
                request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to locate LDAP servers."));
                return;
            }
        } finally {
            References.cleanup(user);
        }

        final PbFutureResult<LdapLocateServersDomainList, AnynodeBackendException> ldapLocateServersResult;
        // Resolves the backend currently chosen in the selection service; the optional is empty
        // when that lookup yields nothing.
        final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
        try {
            if (!backend.isPresent()) {
                request.traceStream().setNotable();
                request.traceStream().append(getClass(), "handle", "No backend selected.");
                // With no backend selected the request ends as a conflict, and no task is created.
                request.completeWithConflict();
                return;
            }
            // The anynode backend handle is needed only to start the call; it and the outer
            // backend are released right after, while the returned future stays in use.
            final AnynodeBackend anynodeBackend = backend.get().getAnynodeBackend();
            try {
                ldapLocateServersResult = anynodeBackend.ldapLocateServers();
            } finally {
                References.cleanup(anynodeBackend);
            }
        } finally {
            References.cleanup(backend);
        }

        // handle returns before the lookup ends, so the request is retained here; the matching
        // cleanup is in the task's finally block.
        References.retain(request);
        // @formatter:off
        final Task task = Task.newInstance(request, new Task.TaskFunction() {
            @Override public void run(final Task task) {
                PbArguments.checkNotNull(task, "task");

                try {
                    // @formatter:off
                    final LdapLocateServersDomainList result;
                    // The task is hooked to the future's end at the bottom of handle, so get reads
                    // a finished result or rethrows the backend failure.
                    try {                                   result = ldapLocateServersResult.get();
                    } catch (final AnynodeBackendException e) {
                                                            request.traceStream().setNotable();
                                                            request.traceStream().appendBuffer(getClass(), "run", "LdapLocateServers failed.", e, false);
                                                            // Failure details go only to the trace stream; the
                                                            // client gets a generic reason error.
                                                            request.completeWithError(AnynodefeReasonRpcException.newInstance());
                                                            return;
                    }                   // @formatter:on
                    request.complete(CoreLdapClientLocateServersResponseData.Builder.newInstance().setDomainList(result).store());
                } finally {
                    // Halting the task and releasing the request run on both the success and the
                    // error path, balancing the retain made in handle.
                    task.halt();
                    References.cleanup(request);
                }
            }
        });  // @formatter:on
        // Registering after the task exists lets the end of the lookup trigger run, which
        // completes the request.
        ldapLocateServersResult.addEndSignalable(task.asSignalable());
    }

}
