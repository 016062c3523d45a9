/*
 * Serves the /versions path, for the REST request domain only. Imp registers a GET and POST queue
 * with the registrar when it is constructed, and its task turns each queued connection into a
 * RequestVersionsJob, which schedules its own task and sends the reply. newInstance builds the Imp
 * and wraps it in the service. startImpl and the end of each runImpl hook the task to the queue,
 * and onReleaseImpl unregisters the path before releasing the retained services and the queue.
 */
package de.galberex.anfe.servlets;

import com.google.common.collect.Sets;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

public final class RequestVersionsService extends SyncHaltTaskTemplate {

// Sort =======================================================================

    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, RequestVersionsService.class);

// New instance ===============================================================

    public static RequestVersionsService newInstance (
            final WebServerRequestQueueRegistrar registrar,
            final UserManagement userManagement,
            final BackendsService backendsService,
            final TraceAnchorFactory anchorFactory
            ) {

        final Imp imp = new Imp(registrar, userManagement, backendsService, anchorFactory);

        // Whether the constructor returns or throws, the finally drops the reference taken by new
        // Imp, so failure does not leave this local holding the Imp with its registered path.
        try {
            // There must not be any more throw points from here to "return new".
            return new RequestVersionsService(imp);
        } finally {
            References.cleanup(imp);
        }

    }

    private RequestVersionsService (Imp imp) {
        super(SORT, imp);
    }

    private Imp imp() {
        // Gets the concrete Imp back from the inherited field; the cast through Object compiles
        // whatever type that field is declared with.
        return (Imp)(Object)imp;
    }

// Imp ========================================================================

    private static final class Imp extends SyncHaltTaskTemplate.Imp {

        // Sort ===================================================================

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        // Static =================================================================

        private static final String HTTP_PATH_SPEC = "/versions";

        // Fix ====================================================================

        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        // Int ====================================================================

        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        // Construction ===========================================================

        private Imp (
                final WebServerRequestQueueRegistrar registrar,
                final UserManagement userManagement,
                final BackendsService backendsService,
                final TraceAnchorFactory anchorFactory
                ) {

            // The superclass is built first; the null checks then throw before anything is
            // retained or registered.
            super(SORT, RequestVersionsService.class, anchorFactory);
            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            this.fixRegistrar = References.retain(registrar);
            this.fixUserManagement = References.retain(userManagement);
            this.fixBackendsService = References.retain(backendsService);

            this.isTrs.appendFmt(this.getClass(), "", "Adding request queue for URL \"%s\".", HTTP_PATH_SPEC);
            // Because the path is registered here, connections can queue in intQueue before
            // startImpl hooks the task to it.
            this.fixRegistrar.addRequestQueue(HTTP_PATH_SPEC,
                    Sets.immutableEnumSet(WebServerHttpMethod.GET, WebServerHttpMethod.POST),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    this.intQueue);

        }

        // StartImpl ==============================================================

        @Override
        protected void startImpl() {
            this.intQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        // RunImpl ================================================================

        protected void runImpl() {

            PbOptional<WebServerConnection> connectionOpt;

            // Polls until empty, so one run hands off everything queued so far.
            while (true) {

                connectionOpt = this.intQueue.poll();

                try {

                    if (!connectionOpt.isPresent()) {
                        break;
                    }

                    final RequestVersionsJob job =
                            RequestVersionsJob.newInstance(this.fixUserManagement, connectionOpt.get(),
                                    this.fixBackendsService, this.isTrs.parentAnchorFactory());
                    // The job has already scheduled its own task in newInstance, so this loop
                    // drops its reference at once and goes on polling.
                    References.cleanup(job);

                } finally {
                    // The break also passes through this finally, so the empty optional is
                    // released like every other polled result.
                    References.cleanup(connectionOpt);
                }

            }

            // Hooks the task to the queue again after draining, matching startImpl, so later
            // connections can alert the task.
            this.intQueue.addCanPollAlertable(this.isTask.asAlertable());

        }

        // OnRelease ==============================================================

        @Override
        protected void onReleaseImpl() {
            this.isTrs.appendFmt(this.getClass(), "onRelease", "Removing request queue for URL \"%s\".", HTTP_PATH_SPEC);
            // The path is removed before the queue and services are released, so no new connection
            // is routed here during teardown; the superclass release runs last.
            this.fixRegistrar.removeRequestQueue(HTTP_PATH_SPEC);
            this.intQueue.removeCanPollAlertable(this.isTask.asAlertable());
            References.cleanup(this.fixRegistrar);
            References.cleanup(this.fixUserManagement);
            References.cleanup(this.fixBackendsService);
            References.cleanup(this.intQueue);
            super.onReleaseImpl();
        }

        // EndImp =================================================================

    }

// EndService ================================================================

}
