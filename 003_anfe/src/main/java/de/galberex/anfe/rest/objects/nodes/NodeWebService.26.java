package de.galberex.anfe.rest.objects.nodes;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Defaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public final class NodeWebService extends AsyncHaltTaskTemplate {
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        private final class SetTransportConnectionsRequestCoroutine extends RestRequestCoroutine {
            private JsonArray intReceivedJsonArray;
            private Backend<?, ?> intBackend;
            private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            private ExclusiveAccessToken intToken;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            private boolean intExclusiveAccessAcquired;

            SetTransportConnectionsRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/nodes/transportConnections/set", fixUserManagement, POST_PERMISSIONS, 0, 0);

                intReceivedJsonArray = null;
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/transportConnections/set";

                if (intReceiveJsonArrayCoroutine == null) {
                    intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection, Defaultable.getDefault(), intHalt);
                }
                // This method is re-entered until each sub-coroutine reports completion, so every
                // step before the actual work is guarded by a null or flag check and keeps its
                // result in a field across calls.
                if (!intReceiveJsonArrayCoroutine.process()) {
                    return;
                }

                if (intReceivedJsonArray == null) {
                    intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
                }

                if (intBackend == null) {
                    // The backend is taken out of the entry before the entry is released, and is
                    // itself released in releaseRequestImpl, which also covers requests that stop
                    // early.
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, this.getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (intAcquireExclusiveAccessCoroutine == null) {
                    intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                }
                // The exclusive-access coroutine must finish before the config is read, so the
                // read, modify and write below happen under the token; a false return means it is
                // still pending and processRequestImpl will be called again.
                if (!intAcquireExclusiveAccessCoroutine.process()) {
                    return;
                }
                // getResult is called only once, on the first pass after acquisition completes;
                // later re-entries skip it because the flag is already set.
                if (!intExclusiveAccessAcquired) {
                    intAcquireExclusiveAccessCoroutine.getResult();
                }
                intExclusiveAccessAcquired = true;

                // Parse routes from JSON request data.
                final TelephonyViaSipRouteList newRoutes;
                try {
                    newRoutes = TelephonyViaSipRouteListRest.fromJson(intReceivedJsonArray);
                } catch (PbRestorationException e) {
                    // Any restoration failure of the request body is reported as a bad parameter
                    // and ends the request; the exception carries the cause.
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, "Missing parameter: \"transportConnectionId\"");
                    throw RestRequestCompletedException.newInstance(e);
                }

                // Request current anynode config.
                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                if (!configDataAndRevision.getValue0().isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData().getObjects();

                // Get SIPGateway node from the anynode configuration that matches the gotten node index.
                final TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);
                final Optional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objects);
                if (!sipNode.isPresent()) {
                    throw UnexpectedException.newInstance("Requested node has no referenced SIP node.");
                }

                // Set routes.
                final TelephonyViaSipStack telSipStack = sipNode.get().newBuilder().setConfig(sipNode.get().getConfig().newBuilder().setBaseRoutes(newRoutes).build()).build();

                // Store SipGateway node back to anynode configuration.
                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                // replaceIn swaps the stack with the same name in the builder, which is why the
                // name is used afterwards to look it up in the written result.
                telSipStack.replaceIn(objectsBuilder);
                final ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

                final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();

                // Set modified anynode configuration.
                final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));

                // Get modified SIPGateway node from resulting anynode configuration.
                final Optional<TelephonyViaSipStack> modifiedTelSipStack = setConfigData.getData().getObjects().telephonyViaSipStacks().get(telSipStack.getName());
                if (!modifiedTelSipStack.isPresent()) {
                    final String reason = "Could not find modified SIP node.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // Convert routes of the SipGateway node to JSON.
                final JsonArray response = TelephonyViaSipRouteListRest.toJsonList(modifiedTelSipStack.get().getConfig().getBaseRoutes());

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, response);

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);

                return super.releaseRequestImpl();
            }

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

        private final class ClearTransportConnectionsRequestCoroutine extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            private boolean intExclusiveAccessAcquired;

            ClearTransportConnectionsRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/nodes/transportConnections/clear", fixUserManagement, DELETE_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/transportConnections/clear";

                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, this.getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (intAcquireExclusiveAccessCoroutine == null) {
                    intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                }
                if (!intAcquireExclusiveAccessCoroutine.process()) {
                    return;
                }
                if (!intExclusiveAccessAcquired) {
                    intAcquireExclusiveAccessCoroutine.getResult();
                }
                intExclusiveAccessAcquired = true;

                // Request current anynode config.
                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // Get SIPGateway node from the anynode configuration that matches the gotten node index.
                final TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);
                final Optional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objects);
                if (!sipNode.isPresent()) {
                    throw UnexpectedException.newInstance("Requested node has no referenced SIP node.");
                }

                // Get routes from SIPGateway node.
                final TelephonyViaSipRouteList routes = sipNode.get().getConfig().getBaseRoutes();

                // Clear routes.
                final TelephonyViaSipOptions stackOptions = sipNode.get().getConfig().newBuilder().setBaseRoutes(TelephonyViaSipRouteList.getEmptyInstance()).build();
                final TelephonyViaSipStack telSipStack = sipNode.get().newBuilder().setConfig(stackOptions).build();

                // Store SipGateway node back to anynode configuration.
                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                telSipStack.replaceIn(objectsBuilder);

                // removeRoutes defaults to true: route graphs are removed unless the caller
                // explicitly passes false.
                final Optional<Boolean> removeRoutes = RestParameterUtils.getOptionalBool(fixConnection, "removeRoutes");

                if (!removeRoutes.isPresent() || removeRoutes.get()) {
                    // Remove the graphs of former routes that are no longer referenced.
                    for (TelephonyViaSipRoute route : routes) {
                        final Optional<CsObjectRecordName> routeName = route.getSipRoutesRouteName();
                        if (!routeName.isPresent()) {
                            continue;
                        }

                        final Optional<? extends SipRoutesRoute<?, ?>> routeObject = objects.sipRoutesRoutes().get(routeName);
                        if (!routeObject.isPresent()) {
                            continue;
                        }

                        // References are checked against the builder's current state, which
                        // already has the cleared stack, so a route used only by this node counts
                        // as unreferenced while one shared with another object is kept.
                        final ConfigStatusObjectTable referencingObjects = routeObject.get().getReferencingObjects(objectsBuilder.build());
                        if (!referencingObjects.isEmpty()) {
                            continue;
                        }

                        // Removing a graph changes the builder, so the next route's reference
                        // check sees that removal as well.
                        objectsBuilder.removeGraph(routeName.get(), true);
                    }
                }

                final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();

                // Set modified anynode configuration.
                final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));

                // Get modified SIPGateway node from resulting anynode configuration.
                final Optional<TelephonyViaSipStack> modifiedTelSipStack = setConfigData.getData().getObjects().telephonyViaSipStacks().get(telSipStack.getName());
                if (!modifiedTelSipStack.isPresent()) {
                    final String reason = "Could not find modified SIP node.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // Even after a successful write the stored routes are checked again; if any
                // remain, a server error is reported instead of success.
                if (!modifiedTelSipStack.get().getConfig().getBaseRoutes().isEmpty()) {
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, "Did not clear transport connections as desired.");
                } else {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, "Cleared transport connections.");
                }

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);

                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }

                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Both endpoints change the configuration, so set and clear each require read-write access
         * to configuration mode.
         */
        private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
        private static final Permissions DELETE_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
    }
}
