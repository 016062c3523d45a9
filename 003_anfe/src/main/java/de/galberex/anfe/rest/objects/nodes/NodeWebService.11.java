package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomainOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.InFilterEntryListRest;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.TelRewriteManipulationListRest;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Asserts;
import de.galberex.base.Indices;
import de.galberex.base.JsonArray;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public final class NodeWebService extends AsyncHaltTaskTemplate {

    // ///////////////////
    // Imp
    // ///////////////////

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * Reading needs only read access in configuration mode; removing a rule needs read-write
         * access.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
            .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
            .build();

        private static final Permissions DELETE_PERMISSIONS = Permissions.Builder.newInstance()
            .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
            .build();

        private final UserManagement fixUserManagement;

        private final BackendsService fixBackendsService;

        @Deprecated
        private final class RemoveOutgoingManipulationRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend;

            private ExclusiveAccessToken intToken;

            private boolean intExclusiveAccessAcquired;

            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            /*creator*/ RemoveOutgoingManipulationRequestCoroutine(WebServerConnection connection) {
                super(connection, NodeWebService.Imp.this.isTrs, "/api/nodes/outgoingManipulations/remove",
                        fixUserManagement, DELETE_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                // Both coroutines stop when the owning service is halted.
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                String trsMethod = "processRequestImpl";
                String trsOperation = "/api/nodes/outgoingManipulations/remove";

                if (intBackend == null) {
                    // The backend entry is only needed to obtain the backend; its reference is
                    // released right away, and the backend itself is released in
                    // releaseRequestImpl.
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
                            isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                // The exclusive-access step can span several calls: process() returning false
                // means the sub-coroutine is still pending, so this method returns and is
                // re-entered later. The backend and token fields above are cached so a re-entry
                // does not fetch them again.
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(isTrs, trsMethod, NodeWebService.Imp.this.isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }

                    // Check that coroutine successfully acquired exclusive access
                    intAcquireExclusiveAccessCoroutine.getResult();

                    // Cleared once it has finished so that cleanupSubCoroutinesOnHalt does not run
                    // it again after a halt.
                    intAcquireExclusiveAccessCoroutine = null;
                }
                // Set after the block so that every later re-entry skips acquisition entirely.
                intExclusiveAccessAcquired = true;

                // Get the latest configuration
                Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        intBackend.anynodeConfigWorkingCopyService().getConfig();

                Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(),
                            trsMethod, trsOperation, reason);
                    // Throwing after the response has been completed ends processing; the request
                    // counts as answered.
                    throw RestRequestCompletedException.newInstance(reason);
                }

                ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // Retrieve the node requested from configuration data
                TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);

                Optional<Integer> index = RestParameterUtils.getOptionalInt(fixConnection, "index");
                Optional<String> displayName = RestParameterUtils.getOptionalString(fixConnection,
                        "displayName");
                // At least one of the two selectors is required to identify the rule to remove.
                if (!index.isPresent() && !displayName.isPresent()) {
                    String reason = "Neither \"index\" nor \"displayName\" parameter was found.";
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
                            "run", trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                Optional<CapiClientNode> capiClientNode = Optional.empty();

                // A SIP node is checked first; only if none is found is the node treated as a CAPI
                // client node. If neither exists, the empty name leads to the "no outgoing rewrite
                // rules" error below.
                Optional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objects);
                if (!sipNode.isPresent()) {
                    capiClientNode = NodeUtils.getCapiClientNodeBackendCapiClientNode(requestedNode, objects);
                }

                Optional<CsObjectRecordName> rewriteTableOutgoingName;
                if (sipNode.isPresent()) {
                    rewriteTableOutgoingName = sipNode.get().getConfig().getMap().getAddress().getOutgoingRewriteDomainName();
                } else if (capiClientNode.isPresent()) {
                    rewriteTableOutgoingName = capiClientNode.get().getConfig().getMapAddress().getRewriteTableOutgoing();
                } else {
                    rewriteTableOutgoingName = Optional.empty();
                }

                // The edit is made on a builder of the fetched configuration; the rewrite list,
                // table, options and domain are rebuilt bottom-up and the domain is replaced by
                // name.
                ConfigStatusConfiguration.Builder newConfigBuilder = configData.get().getData().newBuilder();

                TelephonyRewriteDomain rewriteDomain = newConfigBuilder.getObjects().telephonyRewriteDomains().get(
                        rewriteTableOutgoingName).orElse(null);
                if (rewriteDomain == null) {
                    throw UnexpectedException.newInstance(
                            "There are no outgoing dial string rewrite rules for the requested node.");
                }

                TelRewriteList.Builder rewrites = rewriteDomain.getConfig().getRewriteTable().getRewrites().newBuilder();
                // index takes precedence: when both parameters are given, displayName is ignored.
                if (index.isPresent()) {
                    // Valid positions are 0 to size-1; for example, with 3 rules, index 3 is
                    // rejected.
                    if (Indices.isIndexOutOfBounds(index.get(), rewrites.size())) {
                        // IndexOutOfBound
                        throw UnexpectedException.newInstance(String.format(
                                "Index is out of range (0 <= index(%d) < %d).", index.get(), rewrites.size()));
                    }

                    // The cast selects remove by position rather than remove by object, because
                    // index is a boxed Integer.
                    rewrites.remove((int) index.get());
                } else {
                    Asserts.assertPresent(displayName, "displayName");
                    int idx = -1;
                    // The whole list is scanned even after a match, so that a display name used by
                    // two rules is rejected instead of silently removing the first one.
                    for (int i = 0; i < rewrites.size(); ++i) {
                        TelRewrite rewrite = rewrites.get(i);
                        // Rules without a comment never match a display name.
                        if (rewrite.getComment().isPresent() && rewrite.getComment().get().equals(displayName.get())) {
                            if (idx != -1) {
                                // There are multiple entries for the given display name
                                throw UnexpectedException.newInstance(String.format(
                                        "Multiple entries found for the specified display name \"%s\".", displayName.get()));
                            } else {
                                idx = i;
                            }
                        }
                    }

                    if (idx == -1) {
                        // Nothing was found for the given display name
                        throw UnexpectedException.newInstance(String.format(
                                "Entry with display name \"%s\" could not be found.", displayName.get()));
                    }

                    rewrites.remove(idx);
                }

                TelRewriteTable rewriteTable = TelRewriteTable.Builder.newInstance()
                        .setRewrites(rewrites.build())
                        .build();

                TelephonyRewriteDomainOptions rewriteDomainConfig = rewriteDomain.getConfig().newBuilder()
                        .setRewriteTable(rewriteTable)
                        .build();

                rewriteDomain = rewriteDomain.newBuilder()
                        .setConfig(rewriteDomainConfig)
                        .build();

                ConfigStatusObjectTable.Builder objectsBuilder = newConfigBuilder.getObjects().newBuilder();
                objectsBuilder.telephonyRewriteDomains().replace(rewriteDomain);

                ConfigStatusConfiguration newConfig = newConfigBuilder
                        .setObjects(objectsBuilder.build())
                        .build();

                PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                Revision revision = configDataAndRevision.getValue1();

                // The revision read together with the configuration is passed back, so the write
                // is tied to the state the edit was based on.
                AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService()
                        .setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(),
                                Optional.of(revision));

                ConfigStatusConfiguration configuration = setConfigData.getData();

                // The response is built from the configuration returned by setConfig, not from the
                // locally built one, so it reflects what was actually stored.
                TelephonyRewriteDomain removedRewriteDomain = configuration.getObjects()
                        .telephonyRewriteDomains().get(rewriteDomain.getName()).orElse(null);
                if (removedRewriteDomain == null) {
                    String reason = "Null-pointer to outgoing dial string rewrite rules after removal.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(),
                            trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // The response lists the remaining rules of the domain after removal.
                JsonArray response = TelRewriteManipulationListRest.toJsonList(removedRewriteDomain.getConfig().getRewriteTable(), false);
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // intBackend stays null if the request ended before the backend was obtained.
                References.cleanupNullable(intBackend);

                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // A sub-coroutine still present here has not finished; processing it once more
                // lets it release the exclusive access it may already hold.
                if (intAcquireExclusiveAccessCoroutine != null) {
                    // Make sure that the exclusive access is released again
                    intAcquireExclusiveAccessCoroutine.process();
                }

                super.cleanupSubCoroutinesOnHalt();
            }
        }

        private final class GetNetworkPeerWhitelistRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend;

            /*creator*/ GetNetworkPeerWhitelistRequestCoroutine(WebServerConnection connection) {
                super(connection, NodeWebService.Imp.this.isTrs, "/api/nodes/networkPeerWhitelist/get",
                        fixUserManagement, GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                String trsMethod = "processRequestImpl";
                String trsOperation = "/api/nodes/networkPeerWhitelist/get";

                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                            fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                // Get the latest configuration
                Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        intBackend.anynodeConfigWorkingCopyService().getConfig();

                Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(),
                            trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // Retrieve the node requested from configuration data
                TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);

                Optional<NetworkPeerWhitelist> networkPeerWhitelist =
                        NodeUtils.getSipTransportNetworkPeerWhitelist(requestedNode, objects);
                // A node without a SIP transport whitelist is not an error: it completes with
                // success and no body.
                if (!networkPeerWhitelist.isPresent()) {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                    throw RestRequestCompletedException.newInstance();
                }

                JsonArray result = InFilterEntryListRest.toJsonList(networkPeerWhitelist.get().getConfig().getEntries());
                // An empty whitelist is answered the same way as a missing one, with no body
                // instead of an empty array.
                if (result.isEmpty()) {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                    throw RestRequestCompletedException.newInstance();
                }
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, result);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);

                return super.releaseRequestImpl();
            }
        }
    }
}
