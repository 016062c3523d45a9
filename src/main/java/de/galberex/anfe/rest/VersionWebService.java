/*
 * Serves HTTP GET requests for "/api/version/get" as an asynchronous halt task. newInstance builds
 * an Imp that holds retained references to the registrar, user management and backends service.
 * startImpl registers the URL with a connection queue that alerts the task when it can be polled.
 * Each runImpl drains that queue and turns matching requests into GetRequestCoroutine entries in a
 * pending list, which it then processes. Once halted, it processes the list, asserts it is empty
 * and halts the task. Each coroutine gathers runtime and version data, converts it with
 * SystemInfoRest.toJson and returns either the whole object or the part named by the "product"
 * parameter.
 */
package de.galberex.anfe.rest;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.system_info.JavaVersionInfo;
import de.galberex.anfe.system_info.SystemInfo;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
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
import de.galberex.xzwo_jni.jvm.pb.RuntimeInfoUtils;

public final class VersionWebService extends AsyncHaltTaskTemplate {
    private static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                    VersionWebService.class);

    /**
     * The finally block releases this method's own reference to imp on both the normal and the
     * throwing path.
     */
    public static VersionWebService newInstance(
            WebServerRequestQueueRegistrar registrar,
            UserManagement userManagement,
            BackendsService backendsService,
            TraceAnchorFactory anchorFactory) {
        Imp imp =
                new Imp(registrar, userManagement, backendsService, anchorFactory);
        try {
            return new VersionWebService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private VersionWebService(Imp imp) {
        super(SORT, imp);
    }

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        private static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                        Imp.class);

        /**
         * The permission set passed to every request coroutine is the empty instance.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.getEmptyInstance();
        private static final String GET = "/api/version/get";
        /**
         * Together with the maximum, this limits accepted request versions to exactly 0.
         */
        private static final int GET_VERSION_MIN = 0;
        private static final int GET_VERSION_MAX = 0;

        /**
         * The three fix* fields are retained in the constructor and released in onReleaseImpl.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;
        /**
         * Holds one GetRequestCoroutine per accepted request until runImpl processes it.
         */
        private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList =
                PendingNoExceptCoroutineList.newInstance();
        private final WebServerConnectionQueue intQueue =
                WebServerConnectionQueue.newInstance();

        private Imp(
                WebServerRequestQueueRegistrar registrar,
                UserManagement userManagement,
                BackendsService backendsService,
                TraceAnchorFactory anchorFactory) {
            super(SORT, VersionWebService.class, anchorFactory);
            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");
            // Each dependency is retained, then anchored to this task's parent anchor factory for
            // tracing.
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
            isTrs.appendFmt(getClass(), "start", "Adding request handler for URL \"%s\".", GET);
            // Only the GET method is accepted, and only within the REST API request domain.
            fixRegistrar.addRequestQueue(
                    GET,
                    ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue
            );
            // Alerts the task whenever the queue has connections to poll, which drives runImpl.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void onReleasePreparationImpl() {
            // The URL is unregistered before the base class prepares for release.
            isTrs.appendFmt(getClass(), "onRelease", "Removing request handler for URL \"%s\".", GET);
            fixRegistrar.removeRequestQueue(GET);
            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl() {
            // Releases the queue and the three dependencies taken in the constructor before the
            // base class releases its own state.
            References.cleanup(intQueue);
            References.cleanup(fixRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendsService);
            super.onReleaseImpl();
        }

        @Override
        public void runImpl() {
            while (true) {
                // An empty result means the queue is drained and ends the loop.
                PbOptional<WebServerConnection> connection = intQueue.poll();
                try {
                    if (!connection.isPresent()) {
                        break;
                    } else {
                        String uri = connection.get().getUri();
                        // Matching is by suffix, so any URI ending in "/api/version/get" starts a
                        // coroutine. Every other URI is answered as an unimplemented function.
                        if (uri.endsWith(GET))
                            intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
                        else {
                            RestResponseUtils.completeWithUnimplementedFunction(
                                    connection.get(),
                                    isTrs,
                                    getClass(),
                                    "runImpl",
                                    uri
                            );
                        }
                    }
                } finally {
                    // Runs for every poll result, including the empty one and when handling
                    // throws.
                    References.cleanup(connection);
                }
            }
            // Registers again for the next can-poll alert after the queue has been drained, as
            // startImpl did at first.
            intQueue.addCanPollAlertable(isTask.asAlertable());
            // While running, pending coroutines are processed. When halting, all of them must
            // finish in this pass before haltTask is called.
            if (!extHalt) {
                intPendingNoExceptCoroutineList.processAll();
            } else {
                intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
                haltTask();
            }
        }

        /**
         * Handles one version request; the backend entry is kept across calls to
         * processRequestImpl and released in releaseRequestImpl.
         */
        private final class GetRequestCoroutine extends RestRequestCoroutine {
            private BackendEntry<?> intBackendEntry;

            GetRequestCoroutine(WebServerConnection connection) {
                super(
                        connection,
                        isTrs,
                        GET,
                        fixUserManagement,
                        GET_PERMISSIONS,
                        GET_VERSION_MIN,
                        GET_VERSION_MAX
                );
            }

            @Override
            protected boolean checkHalted() {
                // The coroutine reports halted exactly when the owning task is halting.
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl", trsOperation = GET;

                // The backend entry is looked up only on the first call; a failed lookup throws
                // PbException out of this method.
                if (null == intBackendEntry) {
                    intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                }

                // Runtime info comes from the backend's services. The anynode part is read from
                // its config service, the monitor part and ucma version from the anynodemon
                // backend, and the administration part from the anynodead backend. The frontend
                // part and Java version describe this running process.
                SystemInfo.Builder systemInfoBuilder = SystemInfo.Builder.newInstance();
                Backend<?, ?> backend = intBackendEntry.backend();
                systemInfoBuilder.setAnynodeRuntimeInfo(backend.anynodeConfigService().getRuntimeInfo());
                systemInfoBuilder.setAnynodemonRuntimeInfo(backend.anynodemonBackend().getRuntimeInfo());
                systemInfoBuilder.setAnynodeucmaVersion(backend.anynodemonBackend().getUcmaVersion());
                systemInfoBuilder.setAnynodeadRuntimeInfo(backend.anynodeadBackend().getRuntimeInfo());
                systemInfoBuilder.setAnynodefeRuntimeInfo(RuntimeInfoUtils.getRuntimeInfo());
                systemInfoBuilder.setJavaVersionInfo(JavaVersionInfo.getSystemInstance());
                final JsonObject response = SystemInfoRest.toJson(systemInfoBuilder.build());
                // With product=monitor, only the monitor object is returned. If the key is
                // missing, the full object is returned instead. For example, product=firewalls is
                // never written by toJson, and product=ucma has no key when no version is known.
                PbOptional<String> product = RestParameterUtils.getOptionalString(fixConnection, "product");
                JsonObject finalResponse;
                if (product.isPresent()) {
                    PbOptional<JsonObject> requestedValue = response.getObject(product.get());
                    finalResponse = requestedValue.isPresent() ? requestedValue.get() : response;
                } else {
                    finalResponse = response;
                }
                // The response is completed before setResult marks the coroutine finished.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, finalResponse);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The entry may be null when the lookup never ran or failed, hence
                // cleanupNullable.
                References.cleanupNullable(intBackendEntry);
                return super.releaseRequestImpl();
            }
        }
    }
}
