package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyRouterStackTable;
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
import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.VoidType;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {
    private final static class Imp extends AsyncHaltTaskTemplate.Imp {

        private final static Permissions POST_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                .build();
        private final static Permissions DELETE_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                .build();

        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        private enum ModifiySourceNodesMode { ADD, REMOVE, SET }

        /**
         * Changes the source telephony stack names of one routing domain in the config working
         * copy. The JSON body is an array of node IDs and the routingDomain query parameter names
         * the domain.
         */
        private class ModifySourceNodesRequestCoroutineV0 extends RestRequestCoroutine {
            private final ModifiySourceNodesMode extMode;
            private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            private JsonArray intReceivedJsonArray = null;
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                intAcquireExclusiveAccessCoroutine;

            /**
             * One coroutine class serves the add, remove and set endpoints. The mode picks the
             * path and the permission set, and the supported version range is 0..1 for ADD and SET
             * and 0..2 for REMOVE; the trailing "" and -1 branches cannot be reached with a
             * non-null mode.
             */
            public ModifySourceNodesRequestCoroutineV0(WebServerConnection connection,
                                                       ModifiySourceNodesMode mode) {
                // The last two arguments are the minimum and maximum supported request version.
                super(connection, Imp.this.isTrs,
                      mode.equals(ModifiySourceNodesMode.ADD) ? "/api/routingDomains/sourceNodes/add" :
                              mode.equals(ModifiySourceNodesMode.REMOVE) ? "/api/routingDomains/sourceNodes/remove" :
                                      mode.equals(ModifiySourceNodesMode.SET) ? "/api/routingDomains/sourceNodes/set" : "",
                      Imp.this.fixUserManagement,
                      mode.equals(ModifiySourceNodesMode.REMOVE) ? DELETE_PERMISSIONS : POST_PERMISSIONS,
                      mode.equals(ModifiySourceNodesMode.ADD) ? 0 :
                              mode.equals(ModifiySourceNodesMode.REMOVE) ? 0 :
                                      mode.equals(ModifiySourceNodesMode.SET) ? 0 : -1,
                      mode.equals(ModifiySourceNodesMode.ADD) ? 1 :
                              mode.equals(ModifiySourceNodesMode.REMOVE) ? 2 :
                                      mode.equals(ModifiySourceNodesMode.SET) ? 1 : -1);
                // The mode is already dereferenced in the super call above, so a null mode fails
                // there before this check is reached.
                Arguments.checkNotNull(mode, "mode");
                this.extMode = mode;
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                String trsMethod = "processRequestImpl";
                // The operation label is built from the request URI, so it differs for each mode.
                String trsOperation = fixConnection.getUri() + "?version=0";
                if (intReceiveJsonArrayCoroutine == null) {
                    intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs, trsMethod,
                                                                                         isTask.asSignalable(),
                                                                                         isTask.asAlertable(),
                                                                                         fixConnection,
                                                                                         Defaultable.getDefault(),
                                                                                         intHalt);
                }
                if (!intReceiveJsonArrayCoroutine.process()) {
                    return;
                }
                // getResult() is read only once; a RestRequestCompletedException means a response
                // was already sent and is passed on unchanged, while any other UnexpectedException
                // is answered as a client error because the body held no usable array.
                if (intReceivedJsonArray == null) {
                    try {
                        intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
                    } catch (RestRequestCompletedException e) {
                        throw e;
                    } catch (UnexpectedException e) {
                        String reason = "No source node IDs detected.";
                        RestResponseUtils.completeWithClientError(fixConnection, isTrs, getClass(), trsMethod,
                                                trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }
                if (intBackend == null) {
                    // The backend entry is released once its backend has been taken; the backend
                    // itself is released in releaseRequestImpl.
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
                                                                   isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanupNullable(backendEntry);
                    }
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                // The steps above and below are re-entrant: each one is guarded by a null or flag
                // check, so when a sub-coroutine's process() returns false the method returns and
                // a later call resumes at the first unfinished step instead of repeating earlier
                // ones.
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.
                                newInstance(isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend,
                                            intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                // Set after the acquire block so a later re-entry of this coroutine skips
                // acquisition; the acquiring sub-coroutine is dropped once its result has been
                // taken.
                intExclusiveAccessAcquired = true;
                Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        intBackend.anynodeConfigWorkingCopyService().getConfig();
                // With exclusive access held, a missing working-copy config is reported as a
                // server error, not a client error.
                if (!configDataAndRevision.getValue0().isPresent()) {
                    String reason = "Could not find local config.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
                                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                Optional<String> requestedDomainName = RestParameterUtils.getOptionalString(fixConnection,
                                                                         "routingDomain");
                // A missing routingDomain is answered as a bad parameter but, unlike the other
                // failures here, ends through setResult and a return rather than by throwing
                // RestRequestCompletedException.
                if (!requestedDomainName.isPresent()) {
                    String message = "Missing parameter: \"routingDomain\".";
                    isTrs.setNotable();
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod,
                                             trsOperation, message);
                    isTrs.delNotable();
                    this.setResult(VoidType.getInstance());
                    return;
                }
                String domainName = requestedDomainName.get();
                TelephonyRouterStackTable domainStacks = objects.telephonyRouterStacks();
                Optional<TelephonyRouterStack> domainRecord = domainStacks.get(
                        CsObjectRecordName.fromString(domainName));
                // Falls back to matching the comment text only when no record has the given name.
                // If more than one stack carries that comment, the first match is kept and the
                // ambiguity is only logged, so the request still goes ahead on that first domain.
                if (!domainRecord.isPresent() && domainStacks.containsComment(domainName)) {
                    for (TelephonyRouterStack domainStack : domainStacks) {
                        if (!domainStack.getComment().equals(domainName)) {
                            continue;
                        }
                        if (domainRecord.isPresent()) {
                            isTrs.append(getClass(), trsMethod, "Ambiguous call made. " +
                                    "Routing Domain \"" + domainName + "\" exists more than once.");
                            break;
                        }
                        domainRecord = Optional.of(domainStack);
                    }
                }
                if (!domainRecord.isPresent()) {
                    String reason = "No routing domain with name \"" + domainName + "\" found.";
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod,
                                             trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                TelephonyRouterStack oldRoutingDomain = domainRecord.get();
                CsObjectRecordNameSet sourceNodeNames = CsObjectRecordNameSetRest.fromJson(intReceivedJsonArray);
                // ADD and SET must name existing telephony stacks; REMOVE skips this check, so
                // removing a name that is not in the domain is accepted and leaves the set as it
                // was.
                if (extMode != ModifiySourceNodesMode.REMOVE) {
                    for (CsObjectRecordName sourceNodeName : sourceNodeNames) {
                        if (objects.telephonyStacks().contains(sourceNodeName)) {
                            continue;
                        }
                        String reason = "No node by found by id: " + sourceNodeName.toString();
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod,
                                                 trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }
                CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder =
                        oldRoutingDomain.getConfig().getSourceTelephonyStackNames().newBuilder();
                switch (extMode) {
                    case ADD: {
                        sourceTelephonyStackNamesBuilder.addAll(sourceNodeNames);
                        break;
                    }
                    case REMOVE: {
                        sourceTelephonyStackNamesBuilder.removeAll(sourceNodeNames);
                        break;
                    }
                    case SET:
                        // SET discards the domain's current source names and starts from the
                        // received set alone, so an empty array clears every source node.
                        sourceTelephonyStackNamesBuilder = (CsObjectRecordNameSet.Builder) sourceNodeNames.newBuilder();
                        break;
                    default:
                        throw new UnimplementedEnumError(extMode);
                }
                ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                TelephonyRouterOptions routingDomainOptions = oldRoutingDomain.getConfig().newBuilder().
                        setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build()).build();
                // replace() swaps in the rebuilt record, which keeps the same record identity as
                // oldRoutingDomain and differs only in its source names.
                objectsBuilder.telephonyRouterStacks().replace(oldRoutingDomain.newBuilder().setConfig(
                        routingDomainOptions).build());
                ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder()
                        .setObjects(objectsBuilder.build()).build();
                PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                Revision revision = configDataAndRevision.getValue1();
                try {
                    // The revision read together with the config is passed back, so the write is
                    // tied to the state this request based its changes on; Overwrite.nothing() is
                    // passed alongside it.
                    intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(systemIdentifier),
                                                                           newConfig, Overwrite.nothing(),
                                                                           Optional.of(revision));
                    switch (extMode) {
                        case ADD:
                            RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
                                                trsOperation, "Added source nodes.");
                            break;
                        case REMOVE:
                            RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
                                                trsOperation, "Removed source node.");
                            break;
                        case SET:
                            RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
                                                trsOperation, "Set source nodes.");
                            break;
                        default:
                            throw new UnimplementedEnumError(extMode);
                    }
                } catch (UnexpectedException e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
                                            trsOperation, "Error while setting the configuration.");
                    throw RestRequestCompletedException.newInstance(e);
                }
                // Reached only after a success response has been sent.
                this.setResult();
            }

            /**
             * Releases the backend taken during processing; the null-tolerant cleanup also covers
             * requests that ended before a backend was obtained.
             */
            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            /**
             * On halt, each sub-coroutine that is still live is driven once more so it can react
             * to the halt flag and release what it holds.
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

        /**
         * Removes one source node, named by the nodeId query parameter, from a routing domain.
         * This serves only version 0 of the remove endpoint and takes no request body.
         */
        private class RemoveSourceNodesCoroutineV0 extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                intAcquireExclusiveAccessCoroutine;

            public RemoveSourceNodesCoroutineV0(WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/routingDomains/sourceNodes/remove",
                      Imp.this.fixUserManagement, DELETE_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                String trsMethod = "processRequestImpl";
                String trsOperation = "/api/routingDomains/sourceNodes/remove?version=0";
                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
                                                                   isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanupNullable(backendEntry);
                    }
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                // Same resumable acquire pattern as the add/remove/set coroutine: a false result
                // from process() returns now and resumes at this point on the next call.
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.
                                newInstance(isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend,
                                            intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        intBackend.anynodeConfigWorkingCopyService().getConfig();
                if (!configDataAndRevision.getValue0().isPresent()) {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
                                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                // Finding the domain is delegated to getRoutingDomain, which is expected to send
                // the error response itself if no domain matches.
                TelephonyRouterStack oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation,
                                                                         objects.telephonyRouterStacks());
                // A nodeId that is absent and one that cannot be parsed as a record name both lead
                // to the same bad-parameter answer.
                Optional<CsObjectRecordName> sourceNodeName =
                        CsObjectRecordName.fromString(RestParameterUtils.getOptionalString(fixConnection, "nodeId"));
                if (!sourceNodeName.isPresent()) {
                    String reason = "Invalid or missing parameter: \"nodeId\".";
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod,
                                             trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder =
                        oldRoutingDomain.getConfig().getSourceTelephonyStackNames().newBuilder();
                // The node is not checked against existing telephony stacks, so removing a name
                // that is absent leaves the set unchanged and still reports success.
                sourceTelephonyStackNamesBuilder.remove(sourceNodeName.get());
                ConfigStatusObjectTable.Builder objectTableBuilder = objects.newBuilder();
                TelephonyRouterOptions routingDomainOptions = oldRoutingDomain.getConfig().newBuilder().
                        setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build()).build();
                objectTableBuilder.telephonyRouterStacks().replace(oldRoutingDomain.newBuilder().setConfig(
                        routingDomainOptions).build());
                ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().
                        setObjects(objectTableBuilder.build()).build();
                PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                Revision revision = configDataAndRevision.getValue1();
                try {
                    intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(systemIdentifier),
                                                                           newConfig, Overwrite.nothing(),
                                                                           Optional.of(revision));
                } catch (UnexpectedException e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                    String reason = "Error while setting anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
                                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(e);
                }
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                                    "Removed source node.");
                this.setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            /**
             * No JSON-receiving sub-coroutine exists here, so only the acquire coroutine needs a
             * final drive on halt.
             */
            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

    }
}
