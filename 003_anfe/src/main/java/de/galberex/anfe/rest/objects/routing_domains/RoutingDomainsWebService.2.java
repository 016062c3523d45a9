package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyRouterStackTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.telephony.TelephonyStack;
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
import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();
        private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;
        private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        private enum ModifiySourceNodesMode {
            ADD,
            REMOVE,
            SET
        }


        @Override
        protected void runImpl() {
            super.runImpl();

            String trsMethod = "runImpl";

            while (true) {
                Optional<WebServerConnection> optConnection = intQueue.poll();

                try {
                    if (!optConnection.isPresent()) {
                        break;
                    }
                    WebServerConnection connection = optConnection.get();

                    String trsOperation = connection.getUri();

                    // Read parameter "version".
                    int version;
                    try {
                        // A missing or invalid "version" completes the request with an error
                        // inside getInt, so the connection only needs to be skipped here.
                        version = RestParameterUtils.getInt(connection, isTrs, this.getClass(), trsMethod, trsOperation, "version");
                    }
                    catch (RestRequestCompletedException e) {
                        // The request was already completed with an error, continue with the next connection.
                        continue;
                    }


                    // Dispatch request
                    if (trsOperation.endsWith("/api/routingDomains/get")) {
                        intPendingCoroutines.add(new GetRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/add")) {
                        RestRequestCoroutine addRequest;
                        // Version 0 requests go to the older request handlers; every other version
                        // uses the current ones.
                        if (version == 0) {
                            addRequest = new AddRequestCoroutineV0(connection);
                        } else {
                            addRequest = new AddRequestCoroutine(connection);
                        }
                        intPendingCoroutines.add(addRequest);
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/set")) {
                        RestRequestCoroutine setRequest;
                        if (version == 0) {
                            setRequest = new SetRequestCoroutineV0(connection);
                        } else {
                            setRequest = new SetRequestCoroutine(connection);
                        }
                        intPendingCoroutines.add(setRequest);

                    }
                    else if (trsOperation.endsWith("/api/routingDomains/remove")) {
                        intPendingCoroutines.add(new RemoveRequestCoroutine(connection));
                    }

                    else if (trsOperation.endsWith("/api/routingDomains/proceedingSignal/get")) {
                        intPendingCoroutines.add(new GetProceedingSignalRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/proceedingSignal/enable")) {
                        intPendingCoroutines.add(new EnableProceedingSignalRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/proceedingSignal/disable")) {
                        intPendingCoroutines.add(new DisableProceedingSignalRequestCoroutine(connection));
                    }

                    else if (trsOperation.endsWith("/api/routingDomains/routeInMaintenance/get")) {
                        intPendingCoroutines.add(new GetRouteInMaintenanceRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/routeInMaintenance/enable")) {
                        intPendingCoroutines.add(new EnableRouteInMaintenanceRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/routeInMaintenance/disable")) {
                        intPendingCoroutines.add(new DisableRouteInMaintenanceRequestCoroutine(connection));
                    }

                    else if (trsOperation.endsWith("/api/routingDomains/routes/get")) {
                        intPendingCoroutines.add(new GetRoutesRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/routes/clone")) {
                        intPendingCoroutines.add(new CloneRouteRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/routes/add")) {
                        intPendingCoroutines.add(new AddRouteRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/routes/set")) {
                        intPendingCoroutines.add(new SetRouteRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/routes/remove")) {
                        intPendingCoroutines.add(new RemoveRouteRequestCoroutine(connection));
                    }

                    else if (trsOperation.endsWith("/api/routingDomains/sourceNodes/get")) {
                        intPendingCoroutines.add(new GetSourceNodesRequestCoroutine(connection));
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/sourceNodes/set")) {
                        RestRequestCoroutine setSourceNodesRequest;
                        if (version == 0) {
                            setSourceNodesRequest = new ModifySourceNodesRequestCoroutineV0(connection, ModifiySourceNodesMode.SET);
                        } else {
                            setSourceNodesRequest = new SetSourceNodesRequestCoroutine(connection);
                        }
                        intPendingCoroutines.add(setSourceNodesRequest);
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/sourceNodes/add")) {
                        RestRequestCoroutine addSourceNodesRequest;
                        if (version == 0) {
                            addSourceNodesRequest = new ModifySourceNodesRequestCoroutineV0(connection, ModifiySourceNodesMode.ADD);
                        } else {
                            addSourceNodesRequest = new AddSourceNodesRequestCoroutine(connection);
                        }
                        intPendingCoroutines.add(addSourceNodesRequest);
                    }
                    else if (trsOperation.endsWith("/api/routingDomains/sourceNodes/remove")) {
                        // Remove keeps three behaviours: version 0, version 1 through the generic
                        // V0 modify handler, and version 2 or later.
                        RestRequestCoroutine removeSourceNodesRequest;
                        if (version == 0) {
                            removeSourceNodesRequest = new RemoveSourceNodesCoroutineV0(connection);
                        } else if (version == 1) {
                            removeSourceNodesRequest = new ModifySourceNodesRequestCoroutineV0(connection, ModifiySourceNodesMode.REMOVE);
                        } else {
                            removeSourceNodesRequest = new RemoveSourceNodesRequestCoroutine(connection);
                        }
                        intPendingCoroutines.add(removeSourceNodesRequest);
                    }

                    else {
                        RestResponseUtils.completeWithUnimplementedFunction(connection, isTrs, this.getClass(), trsMethod, trsOperation);
                    }

                }
                finally {
                    // Releases the polled connection reference on every path, including continue
                    // and break; queued coroutines hold their own connection.
                    References.cleanup(optConnection);
                }
            }

            // Registered only after the queue is drained so a newly arriving connection wakes the
            // task for the next run.
            intQueue.addCanPollAlertable(isTask.asAlertable());

            if (!extHalt) {
                intPendingCoroutines.processAll();
            }
            else {
                // When halting, every pending coroutine must be finished before the task halts.
                intPendingCoroutines.processAllAndAssertEmpty();
                haltTask();
            }
        }


        /**
         * Resolves the "routingDomain" parameter to a domain. On a missing or unknown name the
         * response is already completed with a bad-parameter error before the exception is thrown,
         * so callers must not respond again.
         */
        private TelephonyRouterStack getRoutingDomain(WebServerConnection connection, String trsOperation, TelephonyRouterStackTable telephonyRouterStacks)
                throws RestRequestCompletedException {
            Arguments.checkNotNull(connection, "connection");
            Arguments.checkNotNull(trsOperation, "trsOperation");
            Arguments.checkNotNull(telephonyRouterStacks, "telephonyRouterStacks");

            String trsMethod = "getRoutingDomain";

            // Check mandatory parameter routingDomain.
            Optional<String> requestDomainName = RestParameterUtils.getOptionalString(connection, "routingDomain");
            if (!requestDomainName.isPresent()) {
                String message = "Missing parameter: \"routingDomain\".";
                RestResponseUtils.completeWithBadParameter(connection, isTrs, this.getClass(), trsMethod, trsOperation, message);
                throw RestRequestCompletedException.newInstance(message);
            }
            final String domainName = requestDomainName.get();

            // Lookup order: exact record name first, then the comment. Comment matching is
            // case-sensitive here, unlike sourceNodesFromJson.
            Optional<TelephonyRouterStack> domainRecord = telephonyRouterStacks.get(CsObjectRecordName.fromString(domainName));
            if (!domainRecord.isPresent() && telephonyRouterStacks.containsComment(domainName)) {
                // The given domain was not found by record name, so try it by comment. This can find more than one matching entry.
                for (TelephonyRouterStack entry : telephonyRouterStacks) {
                    if (!entry.getComment().equals(domainName)) {
                        continue;
                    }

                    // With more than one domain sharing the comment, the first match in table
                    // iteration order wins and the ambiguity is only traced.
                    if (domainRecord.isPresent()) {
                        // Multiple entries found. Trace it and keep the first one.
                        isTrs.append(
                                this.getClass(),
                                trsMethod,
                                "Ambiguous call made. Routing Domain \"" + domainName + "\" exists more than once."
                        );
                        break;
                    }

                    domainRecord = Optional.of(entry);
                }
            }
            if (!domainRecord.isPresent()) {
                String message = "No routing domain with name \"" + domainName + "\" found.";
                RestResponseUtils.completeWithBadParameter(connection, isTrs, this.getClass(), trsMethod, trsOperation, message);
                throw RestRequestCompletedException.newInstance(message);
            }

            return domainRecord.get();
        }


        private final class GetRequestCoroutine extends RestRequestCoroutine {


            GetRequestCoroutine(WebServerConnection connection) {
                // The last two arguments differ from the add handler's (0, 1); their meaning lies
                // in RestRequestCoroutine.
                super(connection,
                        isTrs,
                        "/api/routingDomains/get",
                        fixUserManagement,
                        GET_PERMISSIONS,
                        0,
                        0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                String trsMethod = "processRequestImpl";
                String trsOperation = "/api/routingDomains/get";

                // Get configuration.
                Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision;
                {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs,this.getClass(), trsMethod, trsOperation);
                    try {
                        configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                    } finally {
                        // The backend entry is released right after the config is read; this
                        // request keeps no backend reference.
                        References.cleanup(backendEntry);
                    }

                }
                Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    String message = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, message);
                    // The response is already completed before throwing; the exception only ends
                    // processing.
                    throw RestRequestCompletedException.newInstance(message);
                }

                // Get telephony_router_stack list.
                TelephonyRouterStackTable routerStacks = configData.get().getData().getObjects().telephonyRouterStacks();

                // Create response message.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation,
                        TelephonyRouterStackTableRest.toJsonList(routerStacks));
                setResult();
            }

        }

        private final class AddRequestCoroutine extends RestRequestCoroutine {

            public AddRequestCoroutine(WebServerConnection connection) {
                super(connection,
                        isTrs,
                        "/api/routingDomains/add",
                        fixUserManagement,
                        POST_PERMISSIONS,
                        0,
                        1);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            private JsonObject intJsonObject;
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                // This call will create a new telephony_router_stack with the parameters in it.

                String trsMethod = "processRequestImpl";
                String trsOperation = "/api/routingDomains/add";

                // Receive JSON object.
                if (intReceiveJsonObjectCoroutine == null) {
                    intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(
                            isTrs,
                            trsMethod,
                            isTask.asSignalable(),
                            isTask.asAlertable(),
                            fixConnection,
                            Defaultable.getDefault(),
                            intHalt
                    );
                }
                // Returns false while the body is still arriving; processRequestImpl is then
                // called again later and resumes here, so every step before the write must
                // tolerate being re-entered.
                if (!intReceiveJsonObjectCoroutine.process()) {
                    return;
                }
                if (intJsonObject == null) {
                    // The received object is cached so a later resumption, e.g. while waiting for
                    // exclusive access, does not read the request body a second time.
                    intJsonObject = intReceiveJsonObjectCoroutine.getResult();
                }


                // Fetched once and kept across resumptions; released in releaseRequestImpl.
                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs,this.getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanupNullable(backendEntry);
                    }
                }


                if (intToken == null) {
                    // Get or create token.
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                // Exclusive access to the anynode-config working-copy.
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                        isTrs,
                                        trsMethod,
                                        isTask.asSignalable(),
                                        fixConnection,
                                        intBackend,
                                        intToken,
                                        intHalt
                                );
                    }
                    // Returns false while another holder keeps the working copy; the request
                    // resumes here later with backend and token already set.
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    // Cleared so cleanupSubCoroutinesOnHalt only drives a sub-coroutine that is
                    // still in progress.
                    intAcquireExclusiveAccessCoroutine = null;
                }
                // Set after the acquire sub-coroutine finished; once true, resumptions skip
                // acquisition and the sub-coroutine field stays null so halt cleanup does not
                // process it again.
                intExclusiveAccessAcquired = true;


                // Get current config.
                Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    String message = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, message);
                    throw RestRequestCompletedException.newInstance(message);
                }
                ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // Create new domain.
                CsObjectRecordName recordName = CsObjectRecordName.newUuidInstance();
                TelephonyRouterStack.Builder routingDomainBuilder = TelephonyRouterStack.Builder.newInstance(recordName);

                // comment
                // Optional.
                Optional<String> comment = intJsonObject.getString("displayName");
                if (comment.isPresent()) {
                    routingDomainBuilder.setComment(comment.get());
                }
                else {
                    // Default display name counts existing domains: with 3 present the new one
                    // becomes "Routing Domain 4". This does not check whether that name is already
                    // in use.
                    routingDomainBuilder.setComment("Routing Domain " + (objects.telephonyRouterStacks().size() + 1));
                }

                TelephonyRouterOptions.Builder domainOptionsBuilder = routingDomainBuilder.getConfig().newBuilder();

                // sourceNodes
                // Optional.
                Optional<JsonArray> sourceNodes = intJsonObject.tryGetArray("sourceNodes");
                if (sourceNodes.isPresent()) {
                    domainOptionsBuilder.setSourceTelephonyStackNames(sourceNodesFromJson(objects.telephonyStacks(), sourceNodes.get()));
                }

                routingDomainBuilder.setConfig(domainOptionsBuilder.build());
                TelephonyRouterStack newRoutingDomain = routingDomainBuilder.build();


                // Add the domain to the object table.
                ConfigStatusObjectTable.Builder objectTableBuilder = objects.newBuilder();
                objectTableBuilder.telephonyRouterStacks().add(newRoutingDomain);

                // Set the new object table onto the configuration.
                ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectTableBuilder.build()).build();

                // Write config back to configuration.
                AnynodeConfigSystemData setConfigData;
                try {
                    setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(
                            intToken,
                            Optional.of(configData.get().getSystemIdentifier()),
                            newConfig,
                            Overwrite.nothing(),
                            Optional.of(configDataAndRevision.getValue1())
                    );
                }
                catch (UnexpectedException e) {
                    String message = "Error while setting the configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, message);
                    throw RestRequestCompletedException.newInstance(message);
                }

                // Success.
                Optional<TelephonyRouterStack> addedRoutingDomain = setConfigData.getData().getObjects().telephonyRouterStacks().get(newRoutingDomain.getName());
                if (!addedRoutingDomain.isPresent()) {
                    String message = "Routing domain was not added.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, message);
                    throw RestRequestCompletedException.newInstance(message);
                }

                // Create response message.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation,
                        TelephonyRouterStackRest.toJson(addedRoutingDomain.get()));
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // Nullable because the request can end before a backend was obtained.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // On halt each sub-coroutine still running is processed once more so it can finish
                // its own halt handling.
                if (intReceiveJsonObjectCoroutine != null) {
                    intReceiveJsonObjectCoroutine.process();
                }
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }

            /**
             * Builds the set of source node record names from the JSON array, resolving each entry
             * against the given telephony stack table.
             */
            private CsObjectRecordNameSet sourceNodesFromJson(TelephonyStackTable nodes, JsonArray json) {
                Arguments.checkNotNull(nodes, "nodes");
                Arguments.checkNotNull(json, "json");

                CsObjectRecordNameSet.Builder builder = CsObjectRecordNameSet.Builder.newInstance();
                for (int i = 0; i < json.size(); i++) {
                    Optional<String> value = json.getString(i);

                    if (!value.isPresent()) {
                        continue;
                    }

                    // An entry is taken as a record name only if it names an existing node;
                    // otherwise it is matched case-insensitively against comments, so one entry
                    // can add several nodes. Entries that are not strings or match nothing are
                    // skipped without an error.
                    Optional<CsObjectRecordName> recordName = CsObjectRecordName.fromString(value);
                    if (recordName.isPresent() && nodes.contains(recordName.get())) {
                        builder.add(recordName.get());
                    }
                    else if (nodes.containsCommentIgnoreCase(value.get())) {
                        // Match by comment; every node with a matching comment is added.
                        for (TelephonyStack node : nodes) {
                            if (!node.getComment().equalsIgnoreCase(value.get())) {
                                continue;
                            }

                            builder.add(node.getName());
                        }
                    }
                }
                return builder.build();
            }

        }

    }

}
