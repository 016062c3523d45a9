/*
 * Serves the /app/download/exportconfig path. When Imp is built, it registers a connection queue
 * for GET and POST requests with the registrar. Its task drains that queue and hands each
 * connection, together with the retained user management and backends service, to a new
 * ExportConfigurationJob. The public class is a shell around Imp that newInstance creates.
 * startImpl hooks the task to the queue before any run, runImpl empties the queue and hooks it
 * again, and onReleaseImpl takes the path off before dropping the retained references.
 */
package de.galberex.anfe.servlets;

import com.google.common.collect.Sets;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_application_server.WebApplication;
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

public final class ExportConfigurationService extends SyncHaltTaskTemplate {

// Sort =======================================================================

    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ExportConfigurationService.class);

// New instance ===============================================================

    public static ExportConfigurationService newInstance (
            final WebServerRequestQueueRegistrar registrar,
            final UserManagement userManagement,
            final BackendsService backendsService,
            final TraceAnchorFactory anchorFactory
            ) {

        final Imp imp = new Imp(registrar, userManagement, backendsService, anchorFactory);

        // The finally drops the reference taken by new Imp whether the service constructor returns
        // or throws, so a failed construction does not leave this local holding the Imp with its
        // retained services and registered path.
        try {
            // There must not be any more throw points from here to "return new".
            return new ExportConfigurationService(imp);
        } finally {
            References.cleanup(imp);
        }

    }

    private ExportConfigurationService (Imp imp) {
        super(SORT, imp);
    }

    /**
     * Gets the concrete Imp back from the inherited imp field; the cast passes through Object so
     * it compiles whatever type that field is declared with.
     */
    private Imp imp() {
        return (Imp)(Object)imp;
    }

// Imp ========================================================================

    private static final class Imp extends SyncHaltTaskTemplate.Imp {

    // Sort =======================================================================

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

    // Static =====================================================================

        private static final String HTTP_PATH_SPEC = "/app/download/exportconfig";

    // Fix ========================================================================

        private final WebServerRequestQueueRegistrar fixRegistrar;
        /**
         * These three are retained in the constructor and released once each in onReleaseImpl, and
         * the registrar is needed there again to remove the path.
         */
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

    // Int ========================================================================

        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

    // Construction ===============================================================

        private Imp (
                final WebServerRequestQueueRegistrar registrar,
                final UserManagement userManagement,
                final BackendsService backendsService,
                final TraceAnchorFactory anchorFactory
                ) {

            // The superclass is built first, as Java requires; the null checks after it throw
            // before any argument is retained or the path is registered.
            super(SORT, ExportConfigurationService.class, anchorFactory);
            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            this.fixRegistrar = References.retain(registrar);
            this.fixUserManagement = References.retain(userManagement);
            this.fixBackendsService = References.retain(backendsService);

            this.isTrs.appendFmt(this.getClass(), "", "Adding request queue for URL \"%s\".", HTTP_PATH_SPEC);
            // Registering in the constructor rather than in startImpl means connections for the
            // path can queue up before the task starts and wait in intQueue until startImpl hooks
            // the task to it; both the web application and the REST request domains are accepted.
            this.fixRegistrar.addRequestQueue(HTTP_PATH_SPEC,
                    Sets.immutableEnumSet(WebServerHttpMethod.GET, WebServerHttpMethod.POST),
                    WebServerRequestDomainSet.newInstance(WebApplication.WEB_SERVER_REQUEST_DOMAIN, RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    this.intQueue);

        }

    // StartImpl ==================================================================

    @Override
        protected void startImpl() {
            // Hooks the task's alertable to the queue so the queue can alert the task when there
            // is something to poll.
            this.intQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

    // RunImpl ====================================================================

        protected void runImpl() {

            PbOptional<WebServerConnection> connectionOpt;

            // Loops until poll comes back empty, so a single run handles every connection queued
            // by then.
            while (true) {

                connectionOpt = this.intQueue.poll();

                try {

                    if (!connectionOpt.isPresent()) {
                        break;
                    }

                    final ExportConfigurationJob job =
                            ExportConfigurationJob.newInstance(this.fixUserManagement, connectionOpt.get(),
                                                               this.fixBackendsService, this.isTrs.parentAnchorFactory());
                    // The job is released right after creation, so this loop keeps no reference to
                    // it.
                    References.cleanup(job);

                } finally {
                    // This also runs for the empty result, because the break leaves through this
                    // finally, so every polled optional is released once.
                    References.cleanup(connectionOpt);
                }

            }

            // Repeats the call from startImpl once the queue is drained, so connections arriving
            // after this run can alert the task again.
            this.intQueue.addCanPollAlertable(this.isTask.asAlertable());

        }

    // OnRelease ==================================================================

    @Override
        protected void onReleaseImpl() {
            this.isTrs.appendFmt(this.getClass(), "onRelease", "Removing request queue for URL \"%s\".", HTTP_PATH_SPEC);
            // The path is removed first so no new connection is routed into intQueue while the
            // references below are dropped; super.onReleaseImpl comes last, after this class's own
            // state is let go.
            this.fixRegistrar.removeRequestQueue(HTTP_PATH_SPEC);
            this.intQueue.removeCanPollAlertable(this.isTask.asAlertable());
            References.cleanup(this.fixRegistrar);
            References.cleanup(this.fixUserManagement);
            References.cleanup(this.fixBackendsService);
            References.cleanup(this.intQueue);
            super.onReleaseImpl();
        }

    // EndImp =====================================================================

    }

// EndService ================================================================

}
