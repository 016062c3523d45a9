package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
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
import de.galberex.anfe.rest.RestTraceUtils;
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

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode
                (ReadWriteAccessPrivilege.READ_ACCESS).build();
        private static final Permissions DELETE_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode
                (ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        @Deprecated
        private final class RemoveIncomingManipulationRequestCoroutine extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                    intAcquireExclusiveAccessCoroutine;

            RemoveIncomingManipulationRequestCoroutine(WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/incomingManipulations/remove",
                        Imp.this.fixUserManagement, DELETE_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/incomingManipulations/remove";

                // Resolved only once per request; a resumed call reuses the backend obtained
                // earlier. The entry is cleaned up right away, while the backend itself is held
                // until releaseRequestImpl.
                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            Imp.this.fixBackendsService,
                            Imp.this.isTrs,
                            getClass(),
                            trsMethod,
                            trsOperation
                    );
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(Imp.this.isTrs, fixConnection);
                }

                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                        Imp.this.isTrs,
                                        trsMethod,
                                        Imp.this.isTask.asSignalable(),
                                        fixConnection,
                                        intBackend,
                                        intToken,
                                        intHalt
                                );
                    }
                    // Coroutine style: a false result means acquisition is still pending, so
                    // return and let the request be resumed later. The fields set above keep their
                    // values across resumptions, which is why each step is guarded by a null or
                    // flag check.
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    // Called for its effect of surfacing a failed acquisition; the coroutine is
                    // cleared so a halt does not process it again.
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                // Set after the acquire coroutine succeeds, so later resumptions skip straight to
                // the configuration work.
                intExclusiveAccessAcquired = true;

                // The revision read here is passed back to setConfig, so the write is tied to the
                // configuration state this request read and edited.
                Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        intBackend.anynodeConfigWorkingCopyService().getConfig();
                Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(), trsMethod,
                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                TelephonyStack requestedNode = Imp.this.getNode(fixConnection, objects.telephonyStacks(), trsOperation);

                Optional<Integer> index = RestParameterUtils.getOptionalInt(fixConnection, "index");
                Optional<String> displayName = RestParameterUtils.getOptionalString(fixConnection, "displayName");
                // At least one selector is required; when both are given, "index" takes precedence
                // and "displayName" is ignored.
                if (!index.isPresent() && !displayName.isPresent()) {
                    final String reason = "Neither \"index\" nor \"displayName\" parameter was found.";
                    RestResponseUtils.completeWithBadParameter(fixConnection, Imp.this.isTrs, getClass(), "run",
                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // A SIP stack is checked first; only when the node has none is the CAPI client
                // route looked up. When neither exists, the rewrite domain name stays empty and
                // the lookup below yields no domain.
                Optional<CapiClientNode> capiClientNode = Optional.empty();
                final Optional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objects);
                if (!sipNode.isPresent()) {
                    capiClientNode = NodeUtils.getCapiClientNodeBackendCapiClientNode(
                            requestedNode, objects);
                }

                Optional<CsObjectRecordName> rewriteTableIncomingName;
                if (sipNode.isPresent()) {
                    rewriteTableIncomingName = sipNode.get().getConfig().getMap().getAddress()
                            .getIncomingRewriteDomainName();
                } else  if (capiClientNode.isPresent()) {
                    rewriteTableIncomingName = capiClientNode.get().getConfig().getMapAddress().getRewriteTableIncoming();
                } else {
                    rewriteTableIncomingName = Optional.empty();
                }

                // The builder starts from the same configuration snapshot that was read, so only
                // the rewrite domain changes in the written result.
                ConfigStatusConfiguration.Builder newConfigBuilder = configDataAndRevision.getValue0().get().getData()
                        .newBuilder();

                TelephonyRewriteDomain rewriteDomain = newConfigBuilder.getObjects().telephonyRewriteDomains().get(
                        rewriteTableIncomingName).orElse(null);
                if (rewriteDomain == null) {
                    final String reason = "There are no incoming dial string rewrite rules for the requested node.";
                    RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(), "run",
                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                TelRewriteList.Builder rewrites = rewriteDomain.getConfig().getRewriteTable().getRewrites()
                        .newBuilder();
                if (index.isPresent()) {
                    // Valid indices run from 0 to size - 1. For example, with 3 rewrites, index 3
                    // is rejected here. This path completes the response and returns without
                    // throwing.
                    if (Indices.isIndexOutOfBounds(index.get(), rewrites.size())) {
                        RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(), "run",
                                trsOperation, String.format("Index is out of range (0 <= index(%d) < %d).",
                                        index.get(), rewrites.size()));
                        return;
                    }
                    // intValue() selects remove(int) by position rather than an overload taking an
                    // object.
                    rewrites.remove(index.get().intValue());
                } else {
                    Asserts.assertPresent(displayName, "displayName");
                    // -1 means no match yet. Comments are compared exactly, so a display name must
                    // match exactly one rewrite. A second match aborts without changing anything.
                    int idx = -1;
                    for (int i = 0; i < rewrites.size(); ++i) {
                        TelRewrite rewrite = rewrites.get(i);
                        if (rewrite.getComment().isPresent() && rewrite.getComment().get().equals(displayName.get())) {
                            if (idx != -1) {
                                RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(),
                                        "run", trsOperation, String.format(
                                                "Multiple entries found for the specified display name \"%s\".",
                                                displayName.get()));
                                return;
                            }
                            idx = i;
                        }
                    }
                    if (idx == -1) {
                        RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(), "run",
                                trsOperation, String.format("Entry with display name \"%s\" could not be found.",
                                        displayName.get()));
                        return;
                    }
                    rewrites.remove(idx);
                }

                // The new table is built from the edited rewrites alone; any other settings on the
                // old table are not carried over.
                TelRewriteTable rewriteTable = TelRewriteTable.Builder.newInstance().setRewrites(rewrites.build())
                        .build();
                TelephonyRewriteDomainOptions rewriteDomainConfig = rewriteDomain.getConfig().newBuilder()
                        .setRewriteTable(rewriteTable).build();
                rewriteDomain = rewriteDomain.newBuilder().setConfig(rewriteDomainConfig).build();

                ConfigStatusObjectTable.Builder objectsBuilder = newConfigBuilder.getObjects().newBuilder();
                // replace() swaps in the rebuilt domain. Its name is unchanged, so it takes the
                // place of the existing entry.
                objectsBuilder.telephonyRewriteDomains().replace(rewriteDomain);
                ConfigStatusConfiguration newConfig = newConfigBuilder.setObjects(
                        objectsBuilder.build()).build();

                PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                Revision revision = configDataAndRevision.getValue1();

                // Overwrite.nothing() together with the revision read earlier makes the write
                // apply only to the configuration this request edited.
                AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                        Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));

                ConfigStatusConfiguration configuration = setConfigData.getData();

                // Re-read from the configuration returned by setConfig, so the response lists the
                // rules as actually stored, not the locally built table.
                TelephonyRewriteDomain removedRewriteDomain = configuration.getObjects().telephonyRewriteDomains()
                        .get(rewriteDomain.getName()).orElse(null);
                if (removedRewriteDomain == null) {
                    final String reason = "Null-pointer to incoming dial string rewrite rules after removal.";
                    RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(), trsMethod,
                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // false leaves default entries out, so only the configured rewrites are returned.
                JsonArray response = TelRewriteManipulationListRest.toJsonList(removedRewriteDomain.getConfig()
                        .getRewriteTable(), false);
                RestResponseUtils.completeWithSuccess(fixConnection, Imp.this.isTrs, getClass(), trsMethod,
                        trsOperation, response);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // Releases the backend held since the first resumption; it may still be null if
                // the request failed before it was resolved.
                References.cleanupNullable(intBackend);

                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // Gives a pending acquire coroutine one more step on halt so that it can observe
                // the halt and release what it holds.
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }

                super.cleanupSubCoroutinesOnHalt();
            }
        }

        @Deprecated
        private final class GetOutgoingManipulationsRequestCoroutine extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;

            /**
             * Read-only endpoint: needs only READ_ACCESS and takes no exclusive working-copy
             * access, unlike the remove request.
             */
            GetOutgoingManipulationsRequestCoroutine(WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/outgoingManipulations/get",
                        Imp.this.fixUserManagement, GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/outgoingManipulations/get";

                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            Imp.this.fixBackendsService,
                            Imp.this.isTrs,
                            getClass(),
                            trsMethod,
                            trsOperation
                    );
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                Optional<AnynodeConfigSystemData> configData = intBackend.anynodeConfigWorkingCopyService()
                        .getConfig().getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(), trsMethod,
                            trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                ConfigStatusObjectTable objectTable = configData.get().getData().getObjects();

                TelephonyStack requestedNode = Imp.this.getNode(fixConnection, objectTable.telephonyStacks(),
                        trsOperation);

                Optional<CapiClientNode> capiClientNode = Optional.empty();
                final Optional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objectTable);
                if (!sipNode.isPresent()) {
                    capiClientNode = NodeUtils.getCapiClientNodeBackendCapiClientNode(
                            requestedNode, objectTable);
                }

                Optional<CsObjectRecordName> rewriteTableOutgoingName;
                if (sipNode.isPresent()) {
                    rewriteTableOutgoingName = sipNode.get().getConfig().getMap().getAddress()
                            .getOutgoingRewriteDomainName();
                } else  if (capiClientNode.isPresent()) {
                    rewriteTableOutgoingName = capiClientNode.get().getConfig().getMapAddress()
                            .getRewriteTableOutgoing();
                } else {
                    rewriteTableOutgoingName = Optional.empty();
                }

                // A node without an outgoing rewrite domain is not an error; it is answered with
                // the default, empty table instead.
                Optional<TelephonyRewriteDomain> rewriteDomain = objectTable.telephonyRewriteDomains()
                        .get(rewriteTableOutgoingName);

                TelRewriteTable rewriteTableOutgoing;
                if (rewriteDomain.isPresent()) {
                    rewriteTableOutgoing = rewriteDomain.get().getConfig().getRewriteTable();
                } else {
                    rewriteTableOutgoing = TelRewriteTable.getDefaultInstance();
                }

                // Defaults are left out unless "includeDefaults" is given as true.
                boolean includeDefaults = RestParameterUtils.getOptionalBool(fixConnection, "includeDefaults")
                        .orElse(false);

                JsonArray result = TelRewriteManipulationListRest.toJsonList(rewriteTableOutgoing, includeDefaults);
                // Traced as successful here because both branches below complete successfully.
                RestTraceUtils.completeOperationWithSuccess(Imp.this.isTrs, getClass(), trsMethod, trsOperation);

                // An empty list is answered as success without a body. The request then ends by
                // throwing instead of calling setResult.
                if (result.isEmpty()) {
                    RestResponseUtils.completeWithSuccess(fixConnection, Imp.this.isTrs, getClass(), trsMethod,
                            trsOperation);
                    throw RestRequestCompletedException.newInstance();
                }
                RestResponseUtils.completeWithSuccess(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation,
                        result);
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
