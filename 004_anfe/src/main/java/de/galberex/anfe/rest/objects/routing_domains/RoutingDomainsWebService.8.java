package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOverwrite;
import de.galberex.pb.PbPair;
import de.galberex.pb.PbRevision;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.telrt.TelrtFlag;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * Serves the REST endpoints for the routing domain's proceeding signal (get, enable, disable) and
 * for the maintenance-route state (get). Each request runs as its own coroutine.
 */
public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * Read endpoints need only read access to configuration mode; the enable and disable
         * endpoints below need read-write access.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
                .build();
        private static final Permissions POST_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                .build();

        private final UserManagement                                           fixUserManagement;
        private final BackendsService                                          fixBackendsService;

        /**
         * Single-step read: the backend entry is released right after the configuration is
         * fetched, so no reference stays held once the response is sent.
         */
        private final class GetProceedingSignalRequestCoroutine extends RestRequestCoroutine {

            GetProceedingSignalRequestCoroutine(final WebServerConnection connection) {
                // The operation string is repeated in processRequestImpl; both should be kept in
                // step.
                super(connection, isTrs, "/api/routingDomains/proceedingSignal/get", fixUserManagement, GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {

                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/proceedingSignal/get";

                final var backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
                        isTrs, getClass(), trsMethod, trsOperation);
                final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision;
                try {
                    configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                } finally {
                    // Released in finally so the reference is dropped even when getConfig throws.
                    PbRcReferences.cleanup(backendEntry);
                }
                final var configData = configDataAndRevision.getValue0();
                // With no configuration the request ends with a server error; the thrown exception
                // marks the response as already sent.
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final var objects = configData.get().getData().getObjects();
                // Picks the routing domain this request refers to; a lookup failure is expected to
                // complete the request inside the helper.
                final var routingDomain = getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());

                final boolean proceeding = routingDomain.getConfig().isProceeding();

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        proceeding ? "enabled" : "disabled");

                setResult();
            }
        }

        /**
         * Needs exclusive access to the configuration working copy before it writes. Acquiring it
         * can take several steps, so processRequestImpl is re-entered and the state it has reached
         * is kept in these fields.
         */
        private final class EnableProceedingSignalRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?>                                                  intBackend;
            private ExclusiveAccessToken                                           intToken;
            /**
             * Created once and kept across resumptions, so a later call continues the same
             * acquisition instead of starting a second one.
             */
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                    intAcquireExclusiveAccessCoroutine;
            /**
             * Set only after the acquire coroutine has finished and its result was taken; until
             * then each call goes back into that coroutine.
             */
            private boolean                                                        intExclusiveAccessAcquired;

            EnableProceedingSignalRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/routingDomains/proceedingSignal/enable", fixUserManagement, POST_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {

                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/proceedingSignal/enable";

                // The method can be entered several times while exclusive access is pending, so
                // the backend is fetched only on the first call and then kept in the field.
                if (intBackend == null) {
                    final var backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
                            isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        // The backend is kept in a field past the cleanup of its entry below and
                        // is released in releaseRequestImpl, so this path has to leave the field
                        // holding its own reference.
                        intBackend = backendEntry.getBackend();
                    } finally {
                        PbRcReferences.cleanup(backendEntry);
                    }
                }
                if (intToken == null) {
                    // The token identifies this client's exclusive access to the configuration and
                    // is used for both the acquisition and the write.
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs,
                                trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    // A false return means acquisition is still pending; returning here ends this
                    // step, and the next call enters this method again from the top, reusing the
                    // fields already set.
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    // Called for its effect: a failed acquisition is expected to surface here as
                    // an exception, before the flag below is set.
                    intAcquireExclusiveAccessCoroutine.getResult();

                    intExclusiveAccessAcquired = true;
                }

                // The configuration is read only after exclusive access is held, so the revision
                // read here is the one the write below is checked against.
                final var configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final var configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final var objects = configData.get().getData().getObjects();
                final var oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());

                final boolean proceeding = oldRoutingDomain.getConfig().isProceeding();
                // Enabling is idempotent: a domain that is already proceeding is answered with
                // success and no write is made.
                if (proceeding) {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);

                    setResult();
                    return;
                }

                final var objectsBuilder = objects.newBuilder();
                // The configuration objects are immutable; each level is rebuilt with proceeding
                // set to true, and the rest of the domain's settings are kept.
                final var routingDomainOptions = oldRoutingDomain.getConfig().newBuilder().setProceeding(true).build();
                final var newRoutingDomain = oldRoutingDomain.newBuilder().setConfig(routingDomainOptions).build();

                // Swaps the changed domain into the copied object set; every other object is
                // carried over unchanged.
                newRoutingDomain.replaceIn(objectsBuilder);

                final var newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
                final var revision = configDataAndRevision.getValue1();

                final var systemIdentifier = configData.get().getSystemIdentifier();
                final var setConfig = intBackend.anynodeConfigWorkingCopyService()
                        .setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision));

                // The answer is checked against the configuration returned by the write, not
                // against the one that was built, so a result that changes or drops the domain is
                // reported as a server error.
                final var modifiedRoutingDomain = setConfig.getData().getObjects().routingDomains().get(newRoutingDomain.getName());
                if (!modifiedRoutingDomain.isPresent()) {
                    final String reason = "Could not find modified routing domain.";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                if (!modifiedRoutingDomain.get().getConfig().isProceeding()) {
                    final String reason = "Did not enable proceeding state for routing domain \""
                            + modifiedRoutingDomain.get().getName() + "\".";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // Nullable because the request can end before a backend was fetched, for example
                // on a halt or a failed lookup.
                PbRcReferences.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // Runs the acquire coroutine one more time on halt so it can finish or undo a
                // pending acquisition; it is skipped when no acquisition was ever started.
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Mirror of the enable coroutine with the check and the value inverted; the resume logic,
         * the revision check and the cleanup rules are the same.
         */
        private final class DisableProceedingSignalRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?>                                                  intBackend;
            private ExclusiveAccessToken                                           intToken;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                    intAcquireExclusiveAccessCoroutine;
            private boolean                                                        intExclusiveAccessAcquired;

            DisableProceedingSignalRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/routingDomains/proceedingSignal/disable", fixUserManagement, POST_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {

                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/proceedingSignal/disable";

                // Fetched only on the first call, for the same resumption reason as in the enable
                // coroutine.
                if (intBackend == null) {
                    final var backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
                            isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        PbRcReferences.cleanup(backendEntry);
                    }
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs,
                                trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();

                    intExclusiveAccessAcquired = true;
                }

                final var configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final var configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final var objects = configData.get().getData().getObjects();
                final var oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());

                final boolean proceeding = oldRoutingDomain.getConfig().isProceeding();
                // Disabling is idempotent: a domain that is not proceeding is answered with
                // success and nothing is written.
                if (!proceeding) {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);

                    setResult();
                    return;
                }

                final var objectsBuilder = objects.newBuilder();
                final var routingDomainOptions = oldRoutingDomain.getConfig().newBuilder().setProceeding(false).build();
                final var newRoutingDomain = oldRoutingDomain.newBuilder().setConfig(routingDomainOptions).build();

                newRoutingDomain.replaceIn(objectsBuilder);

                final var newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
                final var revision = configDataAndRevision.getValue1();

                final var systemIdentifier = configData.get().getSystemIdentifier();
                final var setConfig = intBackend.anynodeConfigWorkingCopyService()
                        .setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision));

                final var modifiedRoutingDomain = setConfig.getData().getObjects().routingDomains().get(newRoutingDomain.getName());
                if (!modifiedRoutingDomain.isPresent()) {
                    final String reason = "Could not find modified routing domain.";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // After the write the domain must no longer be proceeding; otherwise the request
                // ends with a server error.
                if (modifiedRoutingDomain.get().getConfig().isProceeding()) {
                    final String reason = "Did not disable proceeding state for routing domain \""
                            + modifiedRoutingDomain.get().getName() + "\".";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // Releases the backend kept in the field; it stays null if the request never got
                // that far.
                PbRcReferences.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // Gives a started acquisition one more step on halt, as in the enable coroutine.
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Read-only like the proceeding-signal get; it reports whether the domain's known flags
         * include the maintenance route flag.
         */
        private final class GetRouteInMaintenanceRequestCoroutine extends RestRequestCoroutine {

            GetRouteInMaintenanceRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/routingDomains/routeInMaintenance/get", fixUserManagement, GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {

                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/routeInMaintenance/get";

                final var backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
                        isTrs, getClass(), trsMethod, trsOperation);
                final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision;
                try {
                    configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                } finally {
                    PbRcReferences.cleanup(backendEntry);
                }

                final var configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final var objects = configData.get().getData().getObjects();
                final var routingDomain = getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());

                // Only known flags are checked; the answer is "enabled" exactly when the
                // maintenance route flag is among them.
                final boolean isRouteInMaintenance = routingDomain.getConfig().getFlags().getKnownFlags().contains(TelrtFlag.MAINTENANCE_ROUTE);

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        isRouteInMaintenance ? "enabled" : "disabled");

                setResult();
            }
        }
    }
}
