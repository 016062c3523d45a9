/*
 * Publishes the web server connector state table to an RPC client session, gated by that session's
 * permissions, and answers get requests for it. A task owned by Imp is scheduled on start and is
 * re-run when the session's permissions change, when the table changes, or when the request queue
 * can be polled. Each run recomputes the visible table, sends an update event to the session when
 * it differs from the cached copy, and then answers queued requests from that cache. On halt it
 * waits for pending coroutines before halting, and release unregisters every listener and the
 * function and drops the held references.
 */
package de.galberex.anfe.rpc_server_client.web_server;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.RpcPermissionsUtils;
import de.galberex.anfe.rpc.RpcRequestCompletedException;
import de.galberex.anfe.rpc.RpcResponseUtils;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnectorStateTable;
import de.galberex.web_server.WebServerConnectorStateTableService;

import java.util.HashMap;
import java.util.Map;

public final class WebServerConnectorStateRpcService extends AsyncHaltTaskTemplate {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, WebServerConnectorStateRpcService.class);

    /**
     * Maps each RPC function this service registers to its duration setting; here that is only the
     * get function, with the default value.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    // RPC functions

    private static final RpcFunction WEB_SERVER_CONNECTOR_STATE_TABLE_GET_FUNCTION = RpcFunction.newInstance("ANYNODEFE_WEB_SERVER_CONNECTOR_STATE_TABLE_GET");
    /**
     * Serves two purposes: the session must hold these permissions for the table to be published,
     * and a requesting user must hold them for a get request to be answered. They are read access
     * to the web server plus user interface access.
     */
    private static final Permissions WEB_SERVER_CONNECTOR_STATE_TABLE_GET_MINIMUM_PERMISSIONS = Permissions.Builder.newInstance().setWebServer(ReadWriteAccessPrivilege.READ_ACCESS).setUserInterface(AccessPrivilege.ACCESS).build();

    // RPC events

    private static final RpcEventName WEB_SERVER_CONNECTOR_STATE_TABLE_UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_WEB_SERVER_CONNECTOR_STATE_TABLE_UPDATED");

    static {
        Map<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        rpcFunctionsBuilder.put(WEB_SERVER_CONNECTOR_STATE_TABLE_GET_FUNCTION, PbDefaultable.getDefault());
        // Copying into an ImmutableMap keeps callers from changing the public field.
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * The Imp constructor retains every collaborator and registers the get function, so requests
     * can queue even before the task starts.
     */
    public static WebServerConnectorStateRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserDataUpdatedSignaler rpcServerClientUserPermissionsService, UserManagement userManagement, WebServerConnectorStateTableService webServerConnectorStateTableService, TraceAnchorFactory anchorFactory) {
        WebServerConnectorStateRpcService.Imp imp = new WebServerConnectorStateRpcService.Imp(rpcFunctionRegistrar, rpcServerClientUserPermissionsService, userManagement, webServerConnectorStateTableService, anchorFactory);
        try {
            return new WebServerConnectorStateRpcService(imp);
        }
        finally {
            // Drops the factory's local reference to imp in every case, including when the
            // constructor throws.
            References.cleanup(imp);
        }
    }

    private WebServerConnectorStateRpcService(WebServerConnectorStateRpcService.Imp imp) {
        super(SORT, imp);
    }

    private WebServerConnectorStateRpcService.Imp imp() {
        return (WebServerConnectorStateRpcService.Imp)imp;                                                                                                                                                                                      // [ref-ok]
    }

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, WebServerConnectorStateRpcService.Imp.class);

        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserDataUpdatedSignaler fixRpcServerClientUserPermissionsService;
        private final UserManagement fixUserManagement;
        private final WebServerConnectorStateTableService fixWebServerConnectorStateTableService;
        /**
         * This is the last table value published to the session. It stays empty while the session
         * lacks the minimum permissions.
         */
        private PbOptional<WebServerConnectorStateTable> intTable = PbOptional.empty();
        /**
         * The constructor registers this queue as the receiver of get requests, and runImpl drains
         * it.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        private PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

        private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserDataUpdatedSignaler rpcServerClientUserPermissionsService, UserManagement userManagement, WebServerConnectorStateTableService webServerConnectorStateTableService, TraceAnchorFactory anchorFactory) {
            super(SORT, WebServerConnectorStateRpcService.class, anchorFactory);
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(webServerConnectorStateTableService, "webServerConnectorStateTableService");
            this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            this.fixRpcFunctionRegistrar.completeAnchor(isTrs.parentAnchorFactory());
            this.fixRpcFunctionRegistrar.addFunction(WEB_SERVER_CONNECTOR_STATE_TABLE_GET_FUNCTION, intRequestQueue);
            this.fixRpcServerClientUserPermissionsService = References.retain(rpcServerClientUserPermissionsService);
            this.fixRpcServerClientUserPermissionsService.completeAnchor(isTrs.parentAnchorFactory());
            this.fixUserManagement = References.retain(userManagement);
            this.fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
            this.fixWebServerConnectorStateTableService = References.retain(webServerConnectorStateTableService);
            this.fixWebServerConnectorStateTableService.completeAnchor(isTrs.parentAnchorFactory());
        }

        @Override
        protected void startImpl() {
            // All subscriptions are made by the first run, so until then nothing is signalled or
            // answered.
            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            final String trsMethod = "runImpl";
            // On halt, no requests are processed. If processAll reports unfinished coroutines, the
            // run returns without halting, and haltTask is reached only on a run where they have
            // all finished.
            if(extHalt) {
                if(!intPendingCoroutines.processAll()) {
                    return;
                }
                haltTask();
                return;
            }
            PbOptional<WebServerConnectorStateTable> table = PbOptional.empty();
            // The task subscribes on every run so that the next permission change schedules it
            // again.
            fixRpcServerClientUserPermissionsService.addPermissionsUpdatedSignalable(isTask.asSignalable());
            Permissions permissions = fixRpcServerClientUserPermissionsService.getPermissions();
            // For example, a session with web server read access and user interface access
            // subscribes to table updates and reads the table. Without them, table stays empty.
            if(permissions.includes(WEB_SERVER_CONNECTOR_STATE_TABLE_GET_MINIMUM_PERMISSIONS)) {
                fixWebServerConnectorStateTableService.addTableUpdatedSignalable(isTask.asSignalable());
                table = PbOptional.of(fixWebServerConnectorStateTableService.getTable());
            }
            // An event goes out only on a change. For example, if permissions are revoked while
            // intTable is present, the empty value differs, so the trace property is removed and
            // the session receives the updated event.
            if(!table.equals(intTable)) {
                intTable = table;
                if(intTable.isPresent()) {
                    isTrs.setProperty("table", intTable.get());
                }
                else {
                    isTrs.delProperty("table");
                }
                fixRpcServerClientUserPermissionsService.session().send(WEB_SERVER_CONNECTOR_STATE_TABLE_UPDATED_EVENT);
            }
            PbOptional<RpcRequest> request;
            // Every queued request is drained in one run. The finally block releases each request
            // even if processing throws.
            while((request = intRequestQueue.poll()).isPresent()) {
                try {
                    // The request gets its trace anchor before any response or error is produced
                    // for it.
                    request.get().completeAnchor(isTrs.childAnchorFactory());
                    if(request.get().getFunction().equals(WEB_SERVER_CONNECTOR_STATE_TABLE_GET_FUNCTION)) {
                        processTableGet(request.get());
                    }
                    else {
                        RpcResponseUtils.completeWithUnknownFunction(request.get(), isTrs, getClass(), "runImpl");
                    }
                }
                finally {
                    References.cleanup(request);
                }
            }
            // The alert is re-armed so that a request queued after this drain schedules another
            // run.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
            // The result is ignored here; only the halting path waits for coroutines to finish.
            intPendingCoroutines.processAll();
        }

        @Override
        protected void onReleaseImpl() {
            // Listeners and the alert are removed before references are dropped, so the released
            // task is no longer scheduled. clear discards requests that were never polled.
            fixRpcServerClientUserPermissionsService.removePermissionsUpdatedSignalable(isTask.asSignalable());
            fixWebServerConnectorStateTableService.removeTableUpdatedSignalable(isTask.asSignalable());
            fixRpcFunctionRegistrar.removeFunction(WEB_SERVER_CONNECTOR_STATE_TABLE_GET_FUNCTION);
            intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
            intRequestQueue.clear();
            References.cleanup(fixRpcFunctionRegistrar);
            References.cleanup(fixRpcServerClientUserPermissionsService);
            References.cleanup(fixUserManagement);
            References.cleanup(fixWebServerConnectorStateTableService);
            References.cleanup(intRequestQueue);
            // The superclass release runs last, after this class has freed its own resources.
            super.onReleaseImpl();
        }

        /**
         * The answer comes from the cached intTable, not from a fresh service query, so it matches
         * the state last announced by the updated event.
         */
        private void processTableGet(RpcRequest request) {
            final String trsMethod = "processGetAnynodeHotStandbyStatus";
            PbArguments.checkNotNull(request, "request");
            try {
                // On a failed check, RpcRequestCompletedException is thrown, and the request is
                // not completed a second time here.
                RpcPermissionsUtils.checkPermissions(request, isTrs, getClass(), "processGetAnynodeHotStandbyStatus", fixUserManagement, WEB_SERVER_CONNECTOR_STATE_TABLE_GET_MINIMUM_PERMISSIONS, "get the web server connector state table");
            }
            catch(RpcRequestCompletedException e) {
                return;
            }
            // A present cache yields a store with the serialized table under "table". An empty
            // cache, for example while the session lacks permissions, completes the request with
            // no result.
            if(intTable.isPresent()) {
                PbStore.Builder result = PbStore.Builder.newInstance();
                result.setStore("table", intTable.get().store(PbStoreOptions.SERIALIZATION_INSTANCE));
                request.complete(result.build());
            }
            else {
                request.complete();
            }
        }
    }
}
