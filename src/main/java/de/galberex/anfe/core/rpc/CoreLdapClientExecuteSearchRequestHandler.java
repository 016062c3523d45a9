/*
 * Serves the RPC function that runs an LDAP search on the selected backend. Processing is strictly
 * ordered: session refresh, the user-interface ACCESS permission check, payload decoding, then
 * backend lookup. Each failure completes the request and returns. The search returns a future, and
 * a Task wraps the result in CoreLdapClientExecuteSearchResponseData once the future ends.
 * Reference-counted objects are released in finally blocks. The request is retained across the
 * asynchronous step and released when the task finishes.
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
import de.galberex.pb.PbRestorationException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.task.Task;
import de.galberex.xzwo.ldap.search.LdapExecuteSearchResult;

public final class CoreLdapClientExecuteSearchRequestHandler extends AnynodefeRpcBackendRequestHandler {


    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CoreLdapClientExecuteSearchRequestHandler.class);

    public static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_CORE_LDAP_EXECUTE_SEARCH");


    public static CoreLdapClientExecuteSearchRequestHandler newInstance(UserManagement userManagement, BackendsService backendsService,
            BackendSelectionService backendSelectionService) {
        return new CoreLdapClientExecuteSearchRequestHandler(userManagement, backendsService, backendSelectionService);
    }


    private CoreLdapClientExecuteSearchRequestHandler(UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService) {
        super(SORT, userManagement, backendsService, backendSelectionService);
    }


    @Override
    public RpcFunction getFunction() {
        return FUNCTION;
    }

    @Override
    public void handle(final RpcRequest context) {
        PbArguments.checkNotNull(context, "context");

        context.sessionOrCreateSession().refresh();

        // Released in the finally block on both the success path and the no-permission return.
        PbOptional<User> user = this.fixUserManagement.lookup(context.initiatingUser());

        try {
            Permissions permissions = User.getPermissions(user);

            // Anything other than ACCESS is rejected with a no-permission error and a notable
            // trace entry.
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
                context.traceStream().setNotable();
                context.traceStream().appendFmt(getClass(), "handle", "User has no permission to execute an LDAP search. User: %s", User.getDisplayNameTrs(user));

                context.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to execute an LDAP search."));
                return;
            }
        } finally {
            References.cleanup(user);
        }

        CoreLdapClientExecuteSearchRequestData requestData;

        try {
            // An unreadable payload gives a bad-request response. A payload without options runs
            // the search with the default options.
            requestData = CoreLdapClientExecuteSearchRequestData.restore(context.getPayload());
        } catch (PbRestorationException ex) {
            context.traceStream().setNotable();
            context.traceStream().appendBuffer(getClass(), "handle", "Invalid request.", ex, false);
            context.completeWithBadRequest();
            return;
        }

        // No backend for the current selection value ends the request with a conflict.
        PbOptional<? extends Backend<?, ?>> backend = this.fixBackendsService.getBackend(this.fixBackendSelectionService.getValue());

        // Final so the anonymous TaskFunction can read it. It is always assigned once execution
        // reaches the Task.
        final PbFutureResult<LdapExecuteSearchResult, AnynodeBackendException> ldapExecuteSearchResult;

        try {
            if (!backend.isPresent()) {
                context.traceStream().setNotable();
                context.traceStream().append(getClass(), "handle", "No backend selected.");
                context.completeWithConflict();
                return;
            }

            AnynodeBackend anynodeBackend = backend.get().getAnynodeBackend();

            try {
                // The options are converted with toXzwo before the call. The backend references
                // are released right after, and only the future is kept.
                ldapExecuteSearchResult = anynodeBackend.ldapExecuteSearch(requestData.getOptions().toXzwo());
            } finally {
                References.cleanup(anynodeBackend);
            }
        } finally {
            References.cleanup(backend);
        }

        // Keeps the request alive for the Task. The matching cleanup is in the task's finally
        // block.
        References.retain(context);
        Task task = Task.newInstance(context, new Task.TaskFunction() {

            @Override
            public void run(Task task) {
                PbArguments.checkNotNull(task, "task");

                try {
                    final LdapExecuteSearchResult result;

                    try {
                        // A backend failure is traced and returned to the client as a generic
                        // reason error.
                        result = ldapExecuteSearchResult.get();
                    } catch (AnynodeBackendException ex) {
                        context.traceStream().setNotable();
                        context.traceStream().appendBuffer(getClass(), "run", "LdapExecuteSearch failed.", ex, false);
                        context.completeWithError(AnynodefeReasonRpcException.newInstance());
                        return;
                    }

                    // The search result is wrapped in the response data, and that response's store
                    // is sent as the reply.
                    context.complete(CoreLdapClientExecuteSearchResponseData.Builder.newInstance()
                            .setSearchResult(result)
                            .store());
                } finally {
                    // Runs on both the success and the failure exit, so the task always halts and
                    // the retained request is always released.
                    task.halt();
                    References.cleanup(context);
                }
            }
        });
        // Attaches the already created task to the future's end signal, so its run follows the end
        // of the search.
        ldapExecuteSearchResult.addEndSignalable(task.asSignalable());
    }
}
