/*
 * Serves two read-only REST endpoints: one lists the configured network controllers, the other
 * lists the network interfaces reported by the running module. The public class is a thin
 * reference-counted wrapper around Imp, which does the work as an asynchronous task. On start, Imp
 * registers both paths on one connection queue and arms the task to run when the queue can be
 * polled. Each run drains the queue, creates a coroutine per request by matching its URI, and then
 * advances all pending coroutines. On release, the paths are unregistered and the held references
 * are cleaned up.
 */
package de.galberex.anfe.rest.objects.network_controllers;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.anynode_session.AnynodeInModuleInfoService;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.NetworkControllerTable;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Revision;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.cs.module.InModuleInfo;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;

public final class NetworkControllerWebService extends AsyncHaltTaskTemplate {
    /**
     * Sort for reference-counted instances of the wrapper; Imp has its own sort below.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            NetworkControllerWebService.class);

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, NetworkControllerWebService.Imp.class);

        /**
         * Both endpoints require read access to configuration mode; neither asks for write access.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();

        // --- GET ---
        private static final String GET = "/api/networkControllers/get";
        /**
         * API version range handed to the request coroutine for the controller list; with minimum
         * and maximum both 0, version 0 is the only one in range.
         */
        private static final int GET_VERSION_MIN = 0;
        private static final int GET_VERSION_MAX = 0;

        // --- GET INTERFACES ---
        private static final String GET_INTERFACES = "/api/networkInterfaces/get";
        /**
         * Same single-version range for the interface list.
         */
        private static final int GET_INTERFACES_VERSION_MIN = 0;
        private static final int GET_INTERFACES_VERSION_MAX = 0;

        /**
         * Coroutines for requests that were accepted but are not yet finished; they are advanced
         * on every run and must all be done before the task halts.
         */
        private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList = PendingNoExceptCoroutineList
                .newInstance();
        /**
         * One queue fed by both registered paths; runImpl tells requests apart by URI.
         */
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        /**
         * Each of these three is retained in the constructor and released in onReleaseImpl.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        private Imp(final WebServerRequestQueueRegistrar registrar, final UserManagement userManagement,
                final BackendsService backendsService, final TraceAnchorFactory anchorFactory) {
            super(SORT, NetworkControllerWebService.class, anchorFactory);

            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");

            // Each dependency is retained first and then has its anchor completed with this task's
            // parent anchor factory, so Imp owns a reference for as long as it lives.
            fixRegistrar = References.retain(registrar);
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());
            fixUserManagement = References.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
            fixBackendsService = References.retain(backendsService);
            fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
        }

        @Override
        protected void startImpl() {
            super.startImpl();

            String traceMethod = "startImpl";
            isTrs.appendFmt(getClass(), traceMethod, "Adding request queue for \"%s\" to webserver.",
                    GET_INTERFACES);
            // Both paths accept only GET, belong to the REST API request domain and feed the same
            // queue.
            fixRegistrar.addRequestQueue(GET_INTERFACES, ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[]{RestApi.WEB_SERVER_REQUEST_DOMAIN}),
                    intQueue);
            isTrs.appendFmt(getClass(), traceMethod, "Adding request queue for \"%s\" to webserver.", GET);
            fixRegistrar.addRequestQueue(GET, ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[]{RestApi.WEB_SERVER_REQUEST_DOMAIN}),
                    intQueue);

            // Armed after both registrations, so the task is woken once a request waits in the
            // queue.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void onReleaseImpl() {
            String traceMethod = "onReleaseImpl";
            isTrs.appendFmt(getClass(), traceMethod,
                    "Removing request queue for \"%s\" from webserver.", GET_INTERFACES);
            // The paths are unregistered while the registrar is still retained, so these calls
            // must stay before its cleanup below.
            fixRegistrar.removeRequestQueue(GET_INTERFACES);
            isTrs.appendFmt(getClass(), traceMethod, "Removing request queue for \"%s\" from webserver.", GET);
            fixRegistrar.removeRequestQueue(GET);

            References.cleanup(intQueue);
            References.cleanup(fixRegistrar);
            References.cleanup(fixBackendsService);
            References.cleanup(fixUserManagement);

            // The superclass release runs last, after this class has let go of everything it
            // holds.
            super.onReleaseImpl();
        }

        @Override
        protected void runImpl() {
            super.runImpl();

            // Drains every waiting connection in one pass; the loop ends when poll returns empty.
            while (true) {
                PbOptional<WebServerConnection> optRequest = intQueue.poll();
                try {
                    if (!optRequest.isPresent()) {
                        break;
                    }
                    String uri = optRequest.get().getUri();
                    if (uri.equals(GET)) {
                        intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(optRequest.get()));
                    } else if (uri.equals(GET_INTERFACES)) {
                        intPendingNoExceptCoroutineList.add(new GetInterfacesRequestCoroutine(optRequest.get()));
                    } else {
                        // Any other URI gets an unimplemented-function response at once and never
                        // becomes a coroutine.
                        RestResponseUtils.completeWithUnimplementedFunction(optRequest.get(), isTrs, getClass(),
                                "runImpl", uri);
                    }
                } finally {
                    // The polled optional is cleaned up in every branch, including the empty one
                    // that ends the loop.
                    References.cleanup(optRequest);
                }
            }
            // Re-armed after each drain, so the next request wakes the task again.
            intQueue.addCanPollAlertable(isTask.asAlertable());

            // While running, pending coroutines are advanced. Once a halt is requested, they are
            // processed one last time, the list must then be empty, and the task halts.
            if (!extHalt) {
                intPendingNoExceptCoroutineList.processAll();
            } else {
                intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
                haltTask();
            }
        }

        /**
         * Answers the controller list request with one JSON entry per listed controller. Each
         * entry is built from the backend's working copy of the configuration and the module info.
         */
        private final class GetRequestCoroutine extends RestRequestCoroutine {
            /**
             * Resolved on the first call of processRequestImpl, kept for later calls and released
             * in releaseRequestImpl.
             */
            private Backend<?, ?> intBackend;

            GetRequestCoroutine(final WebServerConnection fixConnection) {
                super(fixConnection, isTrs, GET, fixUserManagement, GET_PERMISSIONS, GET_VERSION_MIN,
                        GET_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                // Lets the base coroutine see a halt requested on the enclosing task.
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String traceMethod = "processRequestImpl";
                String operation = GET;

                // The null check means the backend is looked up only once, even if
                // processRequestImpl is entered again. The entry is cleaned up at once, while the
                // backend taken from it is kept.
                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                            fixBackendsService, isTrs, getClass(), traceMethod, operation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                final AnynodeConfigWorkingCopyService configWorkingCopyService = intBackend
                        .anynodeConfigWorkingCopyService();
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> pair = configWorkingCopyService.getConfig();

                final PbOptional<AnynodeConfigSystemData> configSystemData = pair.getValue0();
                // Without configuration data, a server error is sent.
                // RestRequestCompletedException then ends processing, since the response is
                // already complete.
                if (!configSystemData.isPresent()) {
                    final String message = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), traceMethod, operation,
                            message);
                    throw RestRequestCompletedException.newInstance(message);
                }

                final ConfigStatusConfiguration localConfig = configSystemData.get().getData();

                final AnynodeInModuleInfoService anynodeInModuleInfo = intBackend.anynodeInModuleInfo();

                final JsonArray.Builder responseBuilder = JsonArray.Builder.newInstance();
                final NetworkControllerTable networkControllers = localConfig.getObjects().networkControllers();
                for (final NetworkController networkController : networkControllers) {
                    // Controllers created by the IPC access tool are left out of the listing.
                    if (networkController.isCreatedByIpcAccessTool()) {
                        continue;
                    }

                    // The same module info, possibly empty, is passed for every controller.
                    responseBuilder.add(NetworkControllerRest.toJson(networkController,
                            anynodeInModuleInfo.getValue()));
                }

                final JsonArray response = responseBuilder.build();
                // An empty list is answered as success without a body instead of an empty array.
                if (response.isEmpty()) {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), traceMethod, operation);
                } else {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), traceMethod, operation,
                            response);
                }
                // Marks the coroutine as finished after the response has been sent.
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // cleanupNullable because the backend stays null if the request ended before it
                // was resolved.
                References.cleanupNullable(intBackend);

                return super.releaseRequestImpl();
            }
        }

        /**
         * Answers the interface list request from the backend's module info, without reading the
         * configuration.
         */
        private final class GetInterfacesRequestCoroutine extends RestRequestCoroutine {

            GetInterfacesRequestCoroutine(final WebServerConnection fixConnection) {
                super(fixConnection, isTrs, GET_INTERFACES, fixUserManagement, GET_PERMISSIONS,
                        GET_INTERFACES_VERSION_MIN, GET_INTERFACES_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String traceMethod = "processRequestImpl";
                String operation = GET_INTERFACES;

                // Only the module info service is kept; the backend entry is cleaned up right
                // after, whether or not the lookup succeeds.
                final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
                        isTrs, getClass(), traceMethod, operation);
                final AnynodeInModuleInfoService anynodeInModuleInfo;
                try {
                    Backend<?, ?> backend = backendEntry.backend();
                    anynodeInModuleInfo = backend.anynodeInModuleInfo();
                } finally {
                    References.cleanup(backendEntry);
                }
                final PbOptional<InModuleInfo> inModuleInfo = anynodeInModuleInfo.getValue();

                // Absent module info is reported as a missing IPC connection with a server error,
                // and processing ends.
                if (!inModuleInfo.isPresent()) {
                    final String message = "Missing IPC connection.";
                    RestResponseUtils.completeWithServerError(super.fixConnection, isTrs, getClass(), traceMethod,
                            operation, message);
                    throw RestRequestCompletedException.newInstance(message);
                }

                final InNwInterfaceTable interfaces = inModuleInfo.get().getInterfaces();

                final JsonArray response = InNwInterfaceTableRest.toJsonList(interfaces);
                // As with the controller list, an empty table gives a success response without a
                // body.
                if (response.isEmpty()) {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), traceMethod, operation);
                } else {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), traceMethod, operation,
                            response);
                }
                setResult();
            }
        }
    }

    /**
     * Builds Imp and hands it to the wrapper; the local reference to imp is cleaned up in finally,
     * on success or failure.
     */
    public static NetworkControllerWebService newInstance(final WebServerRequestQueueRegistrar registrar,
            final UserManagement userManagement, final BackendsService backendsService,
            final TraceAnchorFactory parentAnchorFactory) {
        final Imp imp = new Imp(registrar, userManagement, backendsService, parentAnchorFactory);
        try {
            return new NetworkControllerWebService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Private, so instances come only from newInstance.
     */
    private NetworkControllerWebService(final Imp imp) {
        super(SORT, imp);
    }
}
