package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.RoutingDomainTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.routing_domain.RoutingDomain;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOverwrite;
import de.galberex.pb.PbPair;
import de.galberex.pb.PbPendingNoExceptCoroutineList;
import de.galberex.pb.PbRevision;
import de.galberex.pb.json.PbJsonArray;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public class RoutingDomainsWebService
extends AsyncHaltTaskTemplate {
    private final static class Imp
    extends AsyncHaltTaskTemplate.Imp {
        private final static Permissions GET_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
                .build();
        private final static Permissions POST_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                .build();

        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        private final PbPendingNoExceptCoroutineList intPendingCoroutines = PbPendingNoExceptCoroutineList.newInstance();
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        @Override
        protected void runImpl() {
            super.runImpl();

            final String trsMethod = "runImpl";

            // Drains every queued connection before any coroutine is processed. Each polled
            // connection is released in the finally block on every path, including the continue
            // for a bad version and for an unknown URI.
            while (true) {
                final PbOptional<WebServerConnection> connection = intQueue.poll();
                try {
                    if (connection.isPresent() == false) {
                        break; // Done for the moment.
                    }

                    final String uri = connection.get().getUri();
                    final int version;
                    try {
                        // A missing or invalid "version" parameter has already been answered by
                        // getInt, so the connection is skipped.
                        version = RestParameterUtils.getInt(connection.get(), isTrs, getClass(), trsMethod, uri, "version");
                    }
                    catch (RestRequestCompletedException exc) {
                        // Do not do anything. Request is already processed.
                        continue;
                    }

                    {
                        final RestRequestCoroutine source;
                        // Routes by URI suffix, so the path prefix before "/api/routingDomains" is
                        // not checked. Each test includes the full last segment, so "/routes/get"
                        // is not taken for "/get".
                        if (uri.endsWith("/api/routingDomains/get")) {
                            source = new GetRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/add")) {
                            if (version == 0) {
                                source = new AddRequestCoroutineV0(connection.get());
                            }
                            else {
                                source = new AddRequestCoroutine(connection.get());
                            }
                        }
                        else if (uri.endsWith("/api/routingDomains/set")) {
                            if (version == 0) {
                                source = new SetRequestCoroutineV0(connection.get());
                            }
                            else {
                                source = new SetRequestCoroutine(connection.get());
                            }
                        }
                        else if (uri.endsWith("/api/routingDomains/remove")) {
                            source = new RemoveRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/proceedingSignal/get")) {
                            source = new GetProceedingSignalRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/proceedingSignal/enable")) {
                            source = new EnableProceedingSignalRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/proceedingSignal/disable")) {
                            source = new DisableProceedingSignalRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/routeInMaintenance/get")) {
                            source = new GetRouteInMaintenanceRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/routeInMaintenance/enable")) {
                            source = new EnableRouteInMaintenanceRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/routeInMaintenance/disable")) {
                            source = new DisableRouteInMaintenanceRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/routes/get")) {
                            source = new GetRoutesRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/routes/clone")) {
                            source = new CloneRouteRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/routes/add")) {
                            source = new AddRouteRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/routes/set")) {
                            source = new SetRouteRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/routes/remove")) {
                            source = new RemoveRouteRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/sourceNodes/get")) {
                            source = new GetSourceNodesRequestCoroutine(connection.get());
                        }
                        else if (uri.endsWith("/api/routingDomains/sourceNodes/set")) {
                            // For source nodes, version 0 of set and add and version 1 of remove
                            // share the mode-driven coroutine. Version 0 of remove has its own
                            // coroutine, and only versions above 1 reach the newer remove
                            // coroutine.
                            if (version == 0) {
                                source = new ModifySourceNodesRequestCoroutineV0(connection.get(), ModifiySourceNodesMode.SET);
                            }
                            else {
                                source = new SetSourceNodesRequestCoroutine(connection.get());
                            }
                        }
                        else if (uri.endsWith("/api/routingDomains/sourceNodes/add")) {
                            if (version == 0) {
                                source = new ModifySourceNodesRequestCoroutineV0(connection.get(), ModifiySourceNodesMode.ADD);
                            }
                            else {
                                source = new AddSourceNodesRequestCoroutine(connection.get());
                            }
                        }
                        else if (uri.endsWith("/api/routingDomains/sourceNodes/remove")) {
                            if (version == 0) {
                                source = new RemoveSourceNodesCoroutineV0(connection.get());
                            }
                            else if (version == 1) {
                                source = new ModifySourceNodesRequestCoroutineV0(connection.get(), ModifiySourceNodesMode.REMOVE);
                            }
                            else {
                                source = new RemoveSourceNodesRequestCoroutine(connection.get());
                            }
                        }
                        else {
                            RestResponseUtils.completeWithUnimplementedFunction(connection.get(), isTrs, getClass(), trsMethod, uri);
                            continue;
                        }

                        intPendingCoroutines.add(source);
                    }
                }
                finally {
                    PbRcReferences.cleanup(connection);
                }
            }

            // Registers for a wake-up once the queue can be polled again, so connections arriving
            // after the drain above run this method again.
            intQueue.addCanPollAlertable(isTask.asAlertable());

            // On halt every pending coroutine must finish in this pass, because the task stops
            // right after and would leave nothing to process the rest.
            if (extHalt == false) {
                // Process all pending coroutines.
                intPendingCoroutines.processAll();
            }
            else {
                // Process all pending coroutines.
                // Then expect the pending coroutines to be empty.
                intPendingCoroutines.processAllAndAssertEmpty();
                haltTask();
            }
        }

        private enum ModifiySourceNodesMode {
            ADD,
            REMOVE,
            SET;
        }

        /**
         * Look for a routing domain within the provided routingDomains table, first by record name, then by comment.
         * @param connection The connection from which the request is being processed.
         * @param trsOperation The call origin of this function.
         * @param routingDomains The routing domain table.
         * @return The found routing domain.
         * @throws RestRequestCompletedException If the routing domain could not be found or the argument was invalid.
         */
        private RoutingDomain getRoutingDomain(WebServerConnection connection, String trsOperation, RoutingDomainTable routingDomains)
        throws RestRequestCompletedException{
            PbArguments.checkNotNull(connection, "connection");
            PbArguments.checkNotNull(trsOperation, "trsOperation");
            PbArguments.checkNotNull(routingDomains, "routingDomains");

            final String trsMethod = "getRoutingDomain";

            final PbOptional<String> requestDomainName = RestParameterUtils.getOptionalString(connection, "routingDomain");
            if (requestDomainName.isPresent() == false) {
                final String message = "Missing parameter: \"routingDomain\".";
                RestResponseUtils.completeWithBadParameter(connection, isTrs, getClass(), trsMethod, trsOperation, message);
                throw RestRequestCompletedException.newInstance(message);
            }
            final String domainName = requestDomainName.get();

            // An exact record name match wins. The comment scan is only a fallback and only runs
            // when some comment equals the name exactly, case-sensitively.
            PbOptional<RoutingDomain> domainRecord = routingDomains.get(CsObjectRecordName.fromString(domainName));
            if (domainRecord.isPresent() == false && routingDomains.containsComment(domainName)) {
                for (RoutingDomain domainStack: routingDomains) {
                    if (domainStack.getComment().equals(domainName) == false) {
                        continue;
                    }
                    // When several domains share the comment, the first in table order is returned
                    // and the ambiguity is only traced, not reported to the client.
                    if (domainRecord.isPresent()) {
                        isTrs.append(getClass(), trsMethod, "Ambiguous call made. Routing Domain \"" + domainName +
                                "\" exists more than once.");
                        break;
                    }

                    domainRecord = PbOptional.of(domainStack);
                }
            }

            // Both a missing parameter and an unknown name answer the request with a bad-parameter
            // response before throwing, so callers must not respond again.
            if (domainRecord.isPresent() == false) {
                final String reason = "No routing domain with name \"" + domainName + "\" found.";
                RestResponseUtils.completeWithBadParameter(connection, isTrs, getClass(), trsMethod, trsOperation, reason);
                throw RestRequestCompletedException.newInstance(reason);
            }
            return domainRecord.get();
        }

        private final class GetRequestCoroutine
        extends RestRequestCoroutine {

            GetRequestCoroutine(WebServerConnection connection) {
                // Read-only access is enough here, while the add and set endpoints require
                // read-write configuration access.
                super(connection, isTrs, "/api/routingDomains/get", fixUserManagement, GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl()
            throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/get";
                final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision;
                try {
                    // Only the configuration snapshot is needed, so the backend entry is released
                    // right after reading it, even if getConfig throws.
                    configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                }
                finally {
                    PbRcReferences.cleanup(backendEntry);
                }

                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                // An absent configuration is treated as a server fault, not a client error.
                if (configData.isPresent() == false) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                final RoutingDomainTable routerStacks = objects.routingDomains();

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, RoutingDomainTableRest.toJsonList(routerStacks));
                setResult();
            }
        } // GetRequestCoroutine

        private final class AddRequestCoroutine
        extends RestRequestCoroutine {
            private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            private PbJsonObject intJsonObject;
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            public AddRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, "/api/routingDomains/add", fixUserManagement, POST_PERMISSIONS, 0, 1);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl()
            throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/add";

                // This method is re-entered each time the coroutine is resumed. Every step stores
                // its result in a field and is skipped once set, so a return while a sub-coroutine
                // is pending resumes at the same point on the next call.
                if (intReceiveJsonObjectCoroutine == null) {
                    intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
                }
                if (intReceiveJsonObjectCoroutine.process() == false) {
                    return;
                }
                // Taken once after receiving completes; the cast assumes the receive coroutine
                // yields a JSON object.
                if (intJsonObject == null) {
                    intJsonObject = (PbJsonObject) intReceiveJsonObjectCoroutine.getResult();
                }

                // The backend is looked up once and kept across resumptions; releaseRequestImpl
                // drops the reference.
                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    }
                    finally {
                        PbRcReferences.cleanupNullable(backendEntry);
                    }
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                // The flag persists across process() calls, so once access is acquired a later
                // resumption does not request it again; the finished sub-coroutine is dropped so
                // the halt cleanup does not drive it again.
                if (intExclusiveAccessAcquired == false) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    if (intAcquireExclusiveAccessCoroutine.process() == false) {
                        return;
                    }
                    // getResult() is called for its side effect of surfacing a failure from the
                    // acquisition before any configuration is read or written.
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }

                // Exclusive access is held from here on, so the configuration read below cannot
                // change before setConfig is called with its revision.
                intExclusiveAccessAcquired = true;

                final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (configData.isPresent() == false) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // Every new domain gets a fresh UUID record name; the display name goes into the
                // comment, which getRoutingDomain can also match.
                final CsObjectRecordName recordName = CsObjectRecordName.newUuidInstance();
                final RoutingDomain.Builder routingDomainBuilder = RoutingDomain.Builder.newInstance(recordName);

                final PbOptional<String> comment = intJsonObject.getString("displayName");
                if (comment.isPresent()) {
                    routingDomainBuilder.setComment(comment.get());
                }
                else {
                    // Default display name counts existing domains, e.g. with 2 present the new
                    // one is "Routing Domain 3". This name is not checked for uniqueness and can
                    // repeat after a removal.
                    routingDomainBuilder.setComment("Routing Domain " + (objects.routingDomains().size() + 1));
                }

                final RoutingDomainOptions.Builder domainOptionsBuilder = routingDomainBuilder.getConfig().newBuilder();
                final PbOptional<PbJsonArray> sourceNodes = intJsonObject.tryGetArray("sourceNodes");
                if (sourceNodes.isPresent()) {
                    domainOptionsBuilder.setSourceTelephonyStackNames(sourceNodesFromJson(objects.telephonyStacks(), sourceNodes.get()));
                }
                routingDomainBuilder.setConfig(domainOptionsBuilder.build());

                final RoutingDomain newRoutingDomain = routingDomainBuilder.build();
                final ConfigStatusObjectTable.Builder objectTableBuilder = objects.newBuilder();
                objectTableBuilder.routingDomains().add(newRoutingDomain);
                final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectTableBuilder.build()).build();
                final AnynodeConfigSystemData setConfigData;
                try {
                    // The revision read above is passed so the write is tied to the configuration
                    // the new domain was built from. Any PbException, including one from a
                    // mismatch, is reported to the client as a generic server error.
                    setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(
                            intToken,
                            PbOptional.of(configData.get().getSystemIdentifier()),
                            newConfig,
                            PbOverwrite.nothing(),
                            PbOptional.of(configDataAndRevision.getValue1()));
                }
                catch (PbException exc) {
                    final String reason = "Error while setting the configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // Looks the domain up in the configuration returned by setConfig rather than
                // trusting the local copy, so the response reflects what was actually stored.
                final PbOptional<RoutingDomain> addedRoutingDomain = setConfigData.getData().getObjects().routingDomains().get(newRoutingDomain.getName());

                if (addedRoutingDomain.isPresent() == false) {
                    final String reason = "Routing domain was not added.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, RoutingDomainRest.toJson(addedRoutingDomain.get()));
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                PbRcReferences.cleanupNullable(intBackend);

                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (intReceiveJsonObjectCoroutine != null) {
                    intReceiveJsonObjectCoroutine.process();
                }
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }

            /**
             * Resolves each JSON entry to a telephony stack record name, first as a record name
             * that exists in the table, then by a case-insensitive comment match. Entries that are
             * not strings or match nothing are skipped without an error. A comment shared by
             * several stacks adds every one of them, and duplicates collapse in the set.
             */
            private CsObjectRecordNameSet sourceNodesFromJson(TelephonyStackTable nodes, PbJsonArray json) {
                PbArguments.checkNotNull(nodes, "nodes");
                PbArguments.checkNotNull(json, "json");

                final CsObjectRecordNameSet.Builder builder = CsObjectRecordNameSet.Builder.newInstance();
                for (int i = 0; i < json.size(); ++i) {
                    final PbOptional<String> value = json.getString(i);
                    if (value.isPresent() == false) {
                        continue;
                    }

                    // A string that parses as a record name but names no stack in the table falls
                    // through to the comment lookup below.
                    final PbOptional<CsObjectRecordName> recordName = CsObjectRecordName.fromString(value);
                    if (recordName.isPresent() && nodes.contains(recordName.get())) {
                        builder.add(recordName.get());
                        continue;
                    }

                    // The cheap containment check avoids scanning every stack when no comment can
                    // match.
                    if (nodes.containsCommentIgnoreCase(value.get()) == false) {
                        continue;
                    }

                    for (TelephonyStack node: nodes) {
                        if (node.getComment().equalsIgnoreCase(value.get()) == false) {
                            continue;
                        }

                        builder.add(node.getName());
                    }
                }

                return builder.build();
            }
        } // AddRequestCoroutine

    } // Imp
} // RoutingDomainsWebService
