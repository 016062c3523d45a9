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
import de.galberex.anfe.rest.objects.CsObjectRecordNameSetRest;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Defaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * Implements the REST web service for routing domains.
 */
public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        private static final Permissions DELETE_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        private enum ModifiySourceNodesMode {
            ADD, REMOVE, SET,
        }

        /**
         * Handles removing source nodes from a routing domain. Each step (receive the JSON array,
         * resolve the backend, take the config token, acquire exclusive access) may suspend, so
         * its progress is kept in fields.
         */
        private final class RemoveSourceNodesRequestCoroutine extends RestRequestCoroutine {
            private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            private JsonArray intReceivedJsonArray;

            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;

            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            RemoveSourceNodesRequestCoroutine(WebServerConnection pConnection) {
                // Requires read-write configuration access; the trailing numbers are passed to the
                // base request coroutine unchanged.
                super(pConnection, isTrs, "/api/routingDomains/sourceNodes/remove", fixUserManagement, DELETE_PERMISSIONS,
                        0, 2);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @SuppressWarnings("null")
            @Override
            protected void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl"; //$NON-NLS-1$
                final String trsOperation = "/api/routingDomains/sourceNodes/remove"; //$NON-NLS-1$

                if (intReceiveJsonArrayCoroutine == null) {
                    intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs, trsMethod,
                            isTask.asSignalable(), isTask.asAlertable(), fixConnection, Defaultable.getDefault(), intHalt);
                }

                // The coroutine body is re-entered on each resume; returning here leaves all
                // fields intact so the next call continues where the receive left off.
                if (!intReceiveJsonArrayCoroutine.process()) {
                    return;
                }

                intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();

                // Each stage is guarded by a null or flag check so that re-entering
                // processRequestImpl does not repeat a stage that already completed.
                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
                            isTrs, getClass(), trsMethod, trsOperation);

                    // The backend is taken from the entry before the entry's reference is
                    // released; intBackend is released separately in releaseRequestImpl.
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanupNullable(backendEntry);
                    }
                }

                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                // Exclusive access is acquired at most once per request; the flag stays set on
                // re-entry so a resumed coroutine skips straight to reading the config.
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken,
                                        intHalt);
                    }

                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }

                    intAcquireExclusiveAccessCoroutine.getResult();

                    // Dropping the finished sub-coroutine keeps cleanupSubCoroutinesOnHalt from
                    // processing it again after it has completed.
                    intAcquireExclusiveAccessCoroutine = null;
                }

                intExclusiveAccessAcquired = true;

                // The revision read here is passed back to setConfig, so the write is tied to the
                // working copy as it was read.
                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend
                        .anynodeConfigWorkingCopyService().getConfig();

                // With no local config there is nothing to modify, so the request is answered with
                // a server error and ended by the completion exception.
                if (!configDataAndRevision.getValue0().isPresent()) {
                    final String reason = "Could not find local config."; //$NON-NLS-1$
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                final TelephonyRouterStack oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation,
                        objects.telephonyRouterStacks());

                final CsObjectRecordNameSet sourceNodeNames = CsObjectRecordNameSetRest.fromJson(intReceivedJsonArray);

                final CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder = oldRoutingDomain.getConfig()
                        .getSourceTelephonyStackNames().newBuilder();

                // Names that are not currently source nodes are part of the request set but change
                // nothing here; an empty array leaves the set as it was.
                sourceTelephonyStackNamesBuilder.removeAll(sourceNodeNames);

                final TelephonyRouterOptions routingDomainOptions = oldRoutingDomain.getConfig().newBuilder()
                        .setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build()).build();

                final TelephonyRouterStack newRoutingDomain = oldRoutingDomain.newBuilder().setConfig(routingDomainOptions)
                        .build();

                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

                // The modified stack replaces the old one in a copy of the object table; the table
                // read from the working copy is not modified.
                newRoutingDomain.replaceIn(objectsBuilder);

                final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder()
                        .setObjects(objectsBuilder.build()).build();

                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();

                final AnynodeConfigSystemData setConfigData;

                try {
                    // Overwrite.nothing() together with the read revision makes this a conditional
                    // write of the whole configuration.
                    setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                            Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));
                } catch (final UnexpectedException e) {
                    // The failure is logged before the response is completed, and the exception is
                    // rethrown wrapped so the coroutine stops after answering.
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            "Error while setting anynode configuration."); //$NON-NLS-1$

                    throw RestRequestCompletedException.newInstance(e);
                }

                // The response is built from the configuration returned by setConfig, not from the
                // locally built one, so it reflects the stored state.
                final Optional<TelephonyRouterStack> removedRoutingDomain = setConfigData.getData().getObjects()
                        .telephonyRouterStacks().get(newRoutingDomain.getName());

                if (!removedRoutingDomain.isPresent()) {
                    final String reason = "Could not find modified routing domain."; //$NON-NLS-1$
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // The response body is the remaining list of source node names, not the names that
                // were removed.
                final JsonArray response = CsObjectRecordNameSetRest
                        .toJsonList(removedRoutingDomain.get().getConfig().getSourceTelephonyStackNames());
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);

                return super.releaseRequestImpl();
            }

            /**
             * On halt, still-running sub-coroutines are processed once more so they can observe
             * intHalt and release what they hold before the base cleanup runs.
             */
            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (intReceiveJsonArrayCoroutine != null) {
                    intReceiveJsonArrayCoroutine.process();
                }
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }

                super.cleanupSubCoroutinesOnHalt();
            }
        }
    }
}
