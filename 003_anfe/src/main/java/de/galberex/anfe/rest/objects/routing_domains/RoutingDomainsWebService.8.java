package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterOptions;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.telrt.TelrtFlag;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * Web service serving the routing domain endpoints for the proceeding signal and the maintenance
 * route flag.
 */
public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {

    private static final class Imp
            extends AsyncHaltTaskTemplate.Imp {

        /**
         * Read endpoints need read access to configuration mode; changing endpoints need read and
         * write access.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
                .build();
        private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                .build();
        
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        /**
         * Reads the proceeding option of the routing domain and answers "enabled" or "disabled";
         * it reads without exclusive access and runs in a single pass.
         */
        private final class GetProceedingSignalRequestCoroutine
                extends RestRequestCoroutine {

            GetProceedingSignalRequestCoroutine(
                    final WebServerConnection connection
            ) {
                super(
                        connection,
                        Imp.this.isTrs,
                        "/api/routingDomains/proceedingSignal/get",
                        Imp.this.fixUserManagement,
                        Imp.GET_PERMISSIONS,
                        0,
                        0
                );
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl()
                    throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/proceedingSignal/get";
                final BackendEntry<?> backendEntry =
                        RestParameterUtils.getBackendEntry(
                                this.fixConnection,
                                Imp.this.fixBackendsService,
                                Imp.this.isTrs,
                                this.getClass(),
                                trsMethod,
                                trsOperation
                        );
                // The backend entry is released in the finally block before the result is used, so
                // the reference is dropped even when getConfig throws; only the returned data is
                // used afterwards.
                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision;
                try {
                    configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                } finally {
                    References.cleanup(backendEntry);
                }
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    // A failed config read is reported to the client first and then thrown as
                    // RestRequestCompletedException, so the caller stops without sending a second
                    // response.
                    RestResponseUtils.completeWithServerError(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation,
                            reason
                    );
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                final TelephonyRouterStack routingDomain = Imp.this.getRoutingDomain(
                        this.fixConnection,
                        trsOperation,
                        objects.telephonyRouterStacks()
                );
                // The answer is the plain text "enabled" or "disabled", not a boolean.
                final boolean proceeding = routingDomain.getConfig().isProceeding();
                RestResponseUtils.completeWithSuccess(
                        this.fixConnection,
                        Imp.this.isTrs,
                        this.getClass(),
                        trsMethod,
                        trsOperation,
                        proceeding ? "enabled" : "disabled"
                );

                this.setResult();
            }

        }

        /**
         * Sets the proceeding option of the routing domain; it must hold exclusive access to the
         * working copy before reading and writing, so the request runs over several resumptions.
         */
        private final class EnableProceedingSignalRequestCoroutine
                extends RestRequestCoroutine {

            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            private boolean intExclusiveAccessAcquired;

            EnableProceedingSignalRequestCoroutine(
                    final WebServerConnection connection
            ) {
                super(
                        connection,
                        Imp.this.isTrs,
                        "/api/routingDomains/proceedingSignal/enable",
                        Imp.this.fixUserManagement,
                        Imp.POST_PERMISSIONS,
                        0,
                        0
                );
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl()
                    throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/proceedingSignal/enable";

                // processRequestImpl may run several times for one request while exclusive access
                // is awaited, so the backend is fetched only on the first pass and kept in a
                // field.
                if (this.intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            this.fixConnection,
                            Imp.this.fixBackendsService,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation
                    );
                    try {
                        // getBackend is taken before the entry is released, and the backend is
                        // released separately in releaseRequestImpl, so it stays usable across
                        // resumptions.
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }
                // The token is read once and reused, so the same token is used to acquire
                // exclusive access and later to write the configuration.
                if (this.intToken == null) {
                    this.intToken = RestRequestUtils.getAnynodeConfigToken(
                            Imp.this.isTrs,
                            this.fixConnection
                    );
                }

                if (!this.intExclusiveAccessAcquired) {
                    if (this.intAcquireExclusiveAccessCoroutine == null) {
                        this.intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                        Imp.this.isTrs,
                                        trsOperation,
                                        Imp.this.isTask.asSignalable(),
                                        this.fixConnection,
                                        this.intBackend,
                                        this.intToken,
                                        this.intHalt
                                );
                    }
                    // A false return means exclusive access is still pending; returning lets the
                    // coroutine be resumed later, and the fields set above keep backend, token and
                    // sub-coroutine from being created again.
                    if (!this.intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    // getResult is called once processing has finished; if acquisition failed,
                    // this is where the failure is expected to surface before any configuration is
                    // read.
                    this.intAcquireExclusiveAccessCoroutine.getResult();
                    // Once set, later resumptions skip acquisition and go straight to reading and
                    // writing the configuration.
                    this.intExclusiveAccessAcquired = true;
                }

                // The configuration is read only after exclusive access is held, so the revision
                // read here is the one passed back to setConfig below.
                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        this.intBackend.anynodeConfigWorkingCopyService().getConfig();
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation,
                            reason
                    );
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                final TelephonyRouterStack oldRoutingDomain = Imp.this.getRoutingDomain(
                        this.fixConnection,
                        trsOperation,
                        objects.telephonyRouterStacks()
                );
                final boolean proceeding = oldRoutingDomain.getConfig().isProceeding();
                // Enabling an already proceeding routing domain is treated as success and nothing
                // is written, so repeated enable calls leave the configuration untouched.
                if (proceeding) {
                    RestResponseUtils.completeWithSuccess(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation
                    );
                    this.setResult();
                    return;
                }

                // Only the proceeding option of the one routing domain changes; every other object
                // in the table is copied unchanged into the builder.
                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

                final TelephonyRouterOptions telephonyRouterOptions = oldRoutingDomain.getConfig()
                        .newBuilder()
                        .setProceeding(true)
                        .build();
                final TelephonyRouterStack newRoutingDomain =
                        oldRoutingDomain.newBuilder()
                                .setConfig(
                                        telephonyRouterOptions
                                )
                                .build();
                // replaceIn puts the rebuilt routing domain in place of the old one in the
                // builder.
                newRoutingDomain.replaceIn(objectsBuilder);

                final ConfigStatusConfiguration newConfig = configData.get().getData()
                        .newBuilder()
                        .setObjects(objectsBuilder.build())
                        .build();
                final Revision revision = configDataAndRevision.getValue1();
                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                // The revision read earlier is passed with the write together with
                // Overwrite.nothing().
                final AnynodeConfigSystemData setConfig =
                        this.intBackend.anynodeConfigWorkingCopyService().setConfig(
                                this.intToken,
                                Optional.of(systemIdentifier),
                                newConfig,
                                Overwrite.nothing(),
                                Optional.of(revision)
                        );
                // The stored result is read back by name to confirm the change took effect rather
                // than trusting the values that were sent.
                final Optional<TelephonyRouterStack> modifiedRoutingDomain =
                        setConfig.getData()
                                .getObjects()
                                .telephonyRouterStacks()
                                .get(newRoutingDomain.getName());
                if (!modifiedRoutingDomain.isPresent()) {
                    final String reason = "Could not find modified routing domain.";
                    RestResponseUtils.completeWithServerError(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation,
                            reason
                    );
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // A stored configuration that still reports proceeding as off is answered as a
                // server error even though setConfig returned normally.
                if (!modifiedRoutingDomain.get().getConfig().isProceeding()) {
                    final String reason = "Did not enable proceeding state for routing domain \""
                            + modifiedRoutingDomain.get().getName() + "\".";
                    RestResponseUtils.completeWithServerError(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation,
                            reason
                    );
                    throw RestRequestCompletedException.newInstance(reason);
                }

                RestResponseUtils.completeWithSuccess(
                        this.fixConnection,
                        Imp.this.isTrs,
                        this.getClass(),
                        trsMethod,
                        trsOperation
                );

                this.setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The backend held across resumptions is released here; cleanupNullable covers
                // requests that ended before a backend was obtained.
                References.cleanupNullable(this.intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // On halt the pending acquire coroutine is processed once more so it can react to
                // the halt signal it was given through intHalt.
                if (this.intAcquireExclusiveAccessCoroutine != null) {
                    this.intAcquireExclusiveAccessCoroutine.process();
                }

                super.cleanupSubCoroutinesOnHalt();
            }

        }

        /**
         * Mirror of the enable request with the flag set to false; any change to one of the two
         * should normally be made to both.
         */
        private final class DisableProceedingSignalRequestCoroutine
                extends RestRequestCoroutine {

            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            private boolean intExclusiveAccessAcquired;

            DisableProceedingSignalRequestCoroutine(
                    final WebServerConnection connection
            ) {
                super(
                        connection,
                        Imp.this.isTrs,
                        "/api/routingDomains/proceedingSignal/disable",
                        Imp.this.fixUserManagement,
                        Imp.POST_PERMISSIONS,
                        0,
                        0
                );
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl()
                    throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/proceedingSignal/disable";

                // Fetched once and kept across resumptions while exclusive access is awaited.
                if (this.intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            this.fixConnection,
                            Imp.this.fixBackendsService,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation
                    );
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }
                if (this.intToken == null) {
                    this.intToken = RestRequestUtils.getAnynodeConfigToken(
                            Imp.this.isTrs,
                            this.fixConnection
                    );
                }

                if (!this.intExclusiveAccessAcquired) {
                    if (this.intAcquireExclusiveAccessCoroutine == null) {
                        this.intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                        Imp.this.isTrs,
                                        trsOperation,
                                        Imp.this.isTask.asSignalable(),
                                        this.fixConnection,
                                        this.intBackend,
                                        this.intToken,
                                        this.intHalt
                                );
                    }
                    // False means acquisition is still pending; the request is resumed later with
                    // the fields above kept.
                    if (!this.intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    this.intAcquireExclusiveAccessCoroutine.getResult();
                    this.intExclusiveAccessAcquired = true;
                }

                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        this.intBackend.anynodeConfigWorkingCopyService().getConfig();
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation,
                            reason
                    );
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                final TelephonyRouterStack oldRoutingDomain = Imp.this.getRoutingDomain(
                        this.fixConnection,
                        trsOperation,
                        objects.telephonyRouterStacks()
                );
                final boolean proceeding = oldRoutingDomain.getConfig().isProceeding();
                // Disabling a routing domain that is not proceeding is treated as success and
                // nothing is written.
                if (!proceeding) {
                    RestResponseUtils.completeWithSuccess(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation
                    );
                    this.setResult();
                    return;
                }

                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

                final TelephonyRouterOptions telephonyRouterOptions = oldRoutingDomain.getConfig()
                        .newBuilder()
                        .setProceeding(false)
                        .build();
                final TelephonyRouterStack newRoutingDomain =
                        oldRoutingDomain.newBuilder()
                                .setConfig(
                                        telephonyRouterOptions
                                )
                                .build();
                newRoutingDomain.replaceIn(objectsBuilder);

                final ConfigStatusConfiguration newConfig = configData.get().getData()
                        .newBuilder()
                        .setObjects(objectsBuilder.build())
                        .build();
                final Revision revision = configDataAndRevision.getValue1();
                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final AnynodeConfigSystemData setConfig =
                        this.intBackend.anynodeConfigWorkingCopyService().setConfig(
                                this.intToken,
                                Optional.of(systemIdentifier),
                                newConfig,
                                Overwrite.nothing(),
                                Optional.of(revision)
                        );
                final Optional<TelephonyRouterStack> modifiedRoutingDomain =
                        setConfig.getData()
                                .getObjects()
                                .telephonyRouterStacks()
                                .get(newRoutingDomain.getName());
                if (!modifiedRoutingDomain.isPresent()) {
                    final String reason = "Could not find modified routing domain.";
                    RestResponseUtils.completeWithServerError(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation,
                            reason
                    );
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // A routing domain still reported as proceeding after the write is answered as a
                // server error.
                if (modifiedRoutingDomain.get().getConfig().isProceeding()) {
                    final String reason = "Did not disable proceeding state for routing domain \""
                            + modifiedRoutingDomain.get().getName() + "\".";
                    RestResponseUtils.completeWithServerError(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation,
                            reason
                    );
                    throw RestRequestCompletedException.newInstance(reason);
                }

                RestResponseUtils.completeWithSuccess(
                        this.fixConnection,
                        Imp.this.isTrs,
                        this.getClass(),
                        trsMethod,
                        trsOperation
                );

                this.setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // Releases the backend held across resumptions; a null backend is skipped.
                References.cleanupNullable(this.intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // Lets a pending acquire coroutine see the halt before the base class cleans up.
                if (this.intAcquireExclusiveAccessCoroutine != null) {
                    this.intAcquireExclusiveAccessCoroutine.process();
                }

                super.cleanupSubCoroutinesOnHalt();
            }

        }
        
        /**
         * Check if MAINTENANCE_ROUTE flag is set.
         */
        private final class GetRouteInMaintenanceRequestCoroutine
                extends RestRequestCoroutine {

            GetRouteInMaintenanceRequestCoroutine(
                    final WebServerConnection connection
            ) {
                super(
                        connection,
                        Imp.this.isTrs,
                        "/api/routingDomains/routeInMaintenance/get",
                        Imp.this.fixUserManagement,
                        Imp.GET_PERMISSIONS,
                        0,
                        0
                );
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl()
                    throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/routeInMaintenance/get";
                final BackendEntry<?> backendEntry =
                        RestParameterUtils.getBackendEntry(
                                this.fixConnection,
                                Imp.this.fixBackendsService,
                                Imp.this.isTrs,
                                this.getClass(),
                                trsMethod,
                                trsOperation
                        );
                // The backend entry is released in the finally block even when the read throws.
                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision;
                try {
                    configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                } finally {
                    References.cleanup(backendEntry);
                }
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(
                            this.fixConnection,
                            Imp.this.isTrs,
                            this.getClass(),
                            trsMethod,
                            trsOperation,
                            reason
                    );
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                final TelephonyRouterStack routingDomain = Imp.this.getRoutingDomain(
                        this.fixConnection,
                        trsOperation,
                        objects.telephonyRouterStacks()
                );

                // Only known flags are checked; the answer is "enabled" exactly when
                // MAINTENANCE_ROUTE is among them.
                final boolean isRouteInMaintenance = routingDomain.getConfig()
                        .getFlags()
                        .getKnownFlags()
                        .contains(TelrtFlag.MAINTENANCE_ROUTE);
                RestResponseUtils.completeWithSuccess(
                        this.fixConnection,
                        Imp.this.isTrs,
                        this.getClass(),
                        trsMethod,
                        trsOperation,
                        isRouteInMaintenance ? "enabled" : "disabled"
                );

                this.setResult();
            }

        }

    }

}
