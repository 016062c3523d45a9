package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.capi_client_node.CapiClientNodeMapAddress;
import de.galberex.anfe.config.capi_client_node.CapiClientNodeOptions;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomainOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMap;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.TelRewriteManipulationListRest;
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
import de.galberex.base.UnreachableCodeError;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public final class NodeWebService extends AsyncHaltTaskTemplate {

    /**
     * Implementation of web service.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /*
         * Private Class Constants
         */
        /** Permissions needed for PUT request. */
        private static final Permissions PUT_PERMISSIONS = Permissions.Builder.newInstance()
            .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
        /** Permissions needed for POST request. */
        private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance()
            .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

        /*
         * Fix Members
         */
        /**
         * User management to use for permissions checks.
         */
        private final UserManagement fixUserManagement;
        /**
         * BackendsService.
         */
        private final BackendsService fixBackendsService;

        /*
         * Classes
         */

        /**
         * Request coroutine for PUT request on anynode configuration, to set incoming manipulations.
         */
        @Deprecated
        private final class SetIncomingManipulationsRequestCoroutine extends RestRequestCoroutine {

            /*
             * Int Members
             */
            /** Coroutine to receive JSON array. */
            private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            /** Received JSON array. */
            private JsonArray intReceivedJsonArray = null;
            /** Backend to operate with, set by first process(). */
            private Backend<?, ?> intBackend;
            /** Anynode config token. */
            private ExclusiveAccessToken intToken;
            /**
             * Flag if exclusive access was acquired, running process() can continue.
             */
            private boolean intExclusiveAccessAcquired;
            /**
             * Coroutine to acquire exclusive access to anynode config.
             */
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                intAcquireExclusiveAccessCoroutine;

            /*
             * Constructors
             */
            /**
             * Creates new instance with connection, authentication and permission checks.
             * @param connection The connection.
             */
            SetIncomingManipulationsRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, "/api/nodes/incomingManipulations/set", fixUserManagement, PUT_PERMISSIONS, 0,
                    0);
            }

            /*
             * Overriding Methods
             */

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                /* Constants */
                final String trsOperation = "/api/nodes/incomingManipulations/set";
                final String trsMethod = "processRequestImpl";

                /* Subroutine calls  */
                if (intReceiveJsonArrayCoroutine == null) {
                    intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs,
                        trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection,
                        Defaultable.getDefault(), intHalt);
                }
                // Each process() call resumes here, so every step is guarded by a null check or a
                // flag. Work done on an earlier call is then not redone after the coroutine
                // returns early and is run again. While receiving the body is still pending, this
                // returns false and the request simply yields.
                if (!intReceiveJsonArrayCoroutine.process()) return;
                // The result is taken only once. Later resumptions reuse the stored array instead
                // of asking the finished sub-coroutine again.
                if (intReceivedJsonArray == null) {
                    intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
                }

                // The backend entry is released right after the backend is taken from it. From
                // then on the backend reference itself is held, and it is released in
                // releaseRequestImpl().
                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                        fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                if (intToken == null)
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);

                // The acquire coroutine is dropped once it succeeds. The flag then keeps later
                // resumptions from creating a new one and acquiring again.
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine =
                            RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                            isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) return;
                    // getResult() is called only for its effect and its value is discarded. It
                    // surfaces a failure of the acquire step before the config is read.
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                // This is set on every pass that gets this far. It matters only for the branch
                // above, which skips acquisition once it has succeeded.
                intExclusiveAccessAcquired = true;

                // get anynode config data
                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                    intBackend.anynodeConfigWorkingCopyService().getConfig();
                /* Check data */
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                // Without config data there is nothing to edit. The response is completed with a
                // server error first, and the throw then ends processing so no success response
                // follows.
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // get config status configuration
                final ConfigStatusObjectTable objectTable = configData.get().getData().getObjects();

                // Get node to work on.
                final TelephonyStack requestedNode = getNode(fixConnection, objectTable.telephonyStacks(),
                    trsOperation);

                Optional<CapiClientNode> capiClientNode = Optional.empty();

                // Prefer the SIP node.
                final Optional<TelephonyViaSipStack> sipNode =
                    NodeUtils.getSipNode(requestedNode, objectTable);
                // A SIP node takes priority. The CAPI client node is looked up only when the
                // requested node has no SIP node, so at most one of the two is ever present.
                if (!sipNode.isPresent()) {
                    capiClientNode = NodeUtils.getCapiClientNodeBackendCapiClientNode(requestedNode, objectTable);
                }

                // Get the name of the incoming rewrite domain, if it exists.
                final Optional<CsObjectRecordName> rewriteTableIncomingName;
                if (sipNode.isPresent()) {
                    rewriteTableIncomingName =
                        sipNode.get().getConfig().getMap().getAddress().getIncomingRewriteDomainName();
                } else if (capiClientNode.isPresent()) {
                    rewriteTableIncomingName =
                        capiClientNode.get().getConfig().getMapAddress().getRewriteTableIncoming();
                } else {
                    // If neither node type exists, the name is empty. The lookup below then finds
                    // no domain, and the creation branch reaches UnreachableCodeError.
                    rewriteTableIncomingName = Optional.empty();
                }

                // Create builder for config.
                final ConfigStatusConfiguration.Builder newConfigBuilder =
                    configData.get().getData().newBuilder();
                final ConfigStatusObjectTable.Builder objectsBuilder =
                    newConfigBuilder.getObjects().newBuilder();

                // Create the rewrite domain if it doesn't exist.
                TelephonyRewriteDomain rewriteDomain = objectsBuilder.telephonyRewriteDomains()
                    .get(rewriteTableIncomingName).orElse(null);
                // No incoming rewrite domain is referenced yet, so a hidden one with a fresh UUID
                // name is created. The node must be rewritten to point at it, otherwise the stored
                // domain would be unreachable from the node.
                if (rewriteDomain == null) {
                    rewriteDomain = TelephonyRewriteDomain.Builder.newInstance(
                        CsObjectRecordName.newUuidInstance()).setVisible(false).build();

                    // reference rewriteTable in SIP node or CapiClientNode
                    if (sipNode.isPresent()) {
                        // Get new config of SIP node and add rewrite domain.
                        final TelephonyViaSipOptions.Builder config =
                            sipNode.get().getConfig().newBuilder();
                        // The nested immutable options are rebuilt from the inside out: first the
                        // address, then the map, then the config, then the node. Each outer
                        // builder must receive the rebuilt inner value, or the change is lost.
                        final TelephonyViaSipMap.Builder map =
                            config.getMap().newBuilder();
                        final TelephonyViaSipMapAddress.Builder address =
                            map.getAddress().newBuilder();
                        address.setIncomingRewriteDomainName(rewriteDomain.getName());
                        map.setAddress(address.build());
                        config.setMap(map.build());
                        final TelephonyViaSipStack newNode =
                            sipNode.get().newBuilder().setConfig(config.build()).build();
                        objectsBuilder.telephonyViaSipStacks().replace(newNode);
                    } else if (capiClientNode.isPresent()) {
                        // Get new config of CapiClientNode and add rewrite domain.
                        final CapiClientNodeOptions.Builder config = capiClientNode.get().getConfig().newBuilder();
                        final CapiClientNodeMapAddress.Builder mapAddress = config.getMapAddress().newBuilder();
                        mapAddress.setRewriteTableIncoming(rewriteDomain.getName());
                        config.setMapAddress(mapAddress.build());
                        final CapiClientNode newNode = capiClientNode.get().newBuilder().setConfig(config.build())
                            .build();
                        objectsBuilder.capiClientNodes().replace(newNode);
                    } else {
                        // This is reached only when the requested node has neither a SIP node nor
                        // a CAPI client node.
                        throw new UnreachableCodeError();
                    }
                }

                // PUT semantics apply here: the received list replaces the whole rewrite table of
                // the domain. Any existing manipulations are discarded.
                final TelRewriteTable manipulations = TelRewriteManipulationListRest.fromJson(intReceivedJsonArray);
                TelephonyRewriteDomainOptions config = rewriteDomain.getConfig().newBuilder()
                    .setRewriteTable(manipulations).build();
                rewriteDomain = rewriteDomain.newBuilder().setConfig(config).build();
                // replace() stores the domain under its name. This covers both a domain that
                // already existed and the newly created one, since the node change above refers to
                // that same name.
                objectsBuilder.telephonyRewriteDomains().replace(rewriteDomain);

                // Finish building the config and set it.
                final ConfigStatusConfiguration newConfig = newConfigBuilder
                    .setObjects(objectsBuilder.build()).build();
                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();
                // The write is conditioned on the revision read above. If the working copy changed
                // in between, it is not silently overwritten. Overwrite.nothing() means no other
                // parts are forced over.
                final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService()
                    .setConfig(intToken, Optional.of(systemIdentifier), newConfig,
                        Overwrite.nothing(), Optional.of(revision));
                final ConfigStatusConfiguration configuration = setConfigData.getData();

                // The response is built from the configuration as stored, not from the locally
                // built domain. The client therefore sees what setConfig actually kept.
                final TelephonyRewriteDomain modifiedRewriteDomain = configuration.getObjects().telephonyRewriteDomains()
                    .get(rewriteDomain.getName())
                    .orElse(null);
                if (modifiedRewriteDomain == null) {
                    final String reason = "The incoming manipulations could not be found after the operation.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // get new manipulations
                final JsonArray response = TelRewriteManipulationListRest.toJsonList(modifiedRewriteDomain.getConfig()
                    .getRewriteTable(), false);
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                    response);

                // The result is set only after a success or error response was sent. Error paths
                // never reach here because they throw RestRequestCompletedException.
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // This releases the backend reference kept since the first process(). It may still
                // be null if the request ended before a backend was obtained.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // On halt, each pending sub-coroutine is processed once more. This lets it observe
                // the halt flag and release what it holds.
                if (intReceiveJsonArrayCoroutine != null)
                    intReceiveJsonArrayCoroutine.process();
                if (intAcquireExclusiveAccessCoroutine != null)
                    intAcquireExclusiveAccessCoroutine.process();
                super.cleanupSubCoroutinesOnHalt();
            }

        }

        /**
         * Request coroutine for POST request on anynode configuration, to add incoming manipulations.
         */
        @Deprecated
        private final class AddIncomingManipulationsRequestCoroutine extends RestRequestCoroutine {

            /*
             * Int Members
             */
            /** Coroutine to receive JSON array. */
            private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            /** Received JSON array. */
            private JsonArray intReceivedJsonArray = null;
            /** Backend to operate with, set by first process(). */
            private Backend<?, ?> intBackend;
            /** Anynode config token. */
            private ExclusiveAccessToken intToken;
            /**
             * Flag if exclusive access was acquired, running process() can continue.
             */
            private boolean intExclusiveAccessAcquired;
            /**
             * Coroutine to acquire exclusive access to anynode config.
             */
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                intAcquireExclusiveAccessCoroutine;

            /*
             * Constructors
             */
            /**
             * Creates new instance with connection, authentication and permission checks.
             * @param connection The connection.
             */
            AddIncomingManipulationsRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, "/api/nodes/incomingManipulations/add", fixUserManagement, POST_PERMISSIONS, 0,
                        0);
            }

            /*
             * Overriding Methods
             */

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                /* Constants */
                final String trsOperation = "/api/nodes/incomingManipulations/add";
                final String trsMethod = "processRequestImpl";

                /* Subroutine calls  */
                if (intReceiveJsonArrayCoroutine == null) {
                    intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs,
                        trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection,
                        Defaultable.getDefault(), intHalt);
                }
                // Each process() call resumes here, so every step is guarded by a null check or a
                // flag. Work done on an earlier call is then not redone after an early return.
                if (!intReceiveJsonArrayCoroutine.process()) return;
                if (intReceivedJsonArray == null) {
                    intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
                }

                // The backend entry is released right after the backend is taken from it. The
                // backend itself is held until releaseRequestImpl().
                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                        fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                if (intToken == null)
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);

                // The acquire coroutine is dropped once it succeeds. The flag then keeps later
                // resumptions from acquiring again.
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine =
                            RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                            isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) return;
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;

                // get anynode config data
                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                    intBackend.anynodeConfigWorkingCopyService().getConfig();
                // Check data
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                // Without config data there is nothing to edit. An error response is sent and the
                // throw ends processing.
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // get config status configuration
                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // Get node to work on.
                final TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);

                Optional<CapiClientNode> capiClientNode = Optional.empty();

                // Prefer the SIP node.
                final Optional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objects);
                // A SIP node takes priority. The CAPI client node is looked up only when the
                // requested node has no SIP node.
                if (!sipNode.isPresent()) {
                    capiClientNode = NodeUtils.getCapiClientNodeBackendCapiClientNode(requestedNode, objects);
                }

                // Get the name of the incoming rewrite domain, if it exists.
                final Optional<CsObjectRecordName> rewriteTableIncomingName;
                if (sipNode.isPresent()) {
                    rewriteTableIncomingName = sipNode.get().getConfig()
                        .getMap().getAddress().getIncomingRewriteDomainName();
                } else if (capiClientNode.isPresent()) {
                    rewriteTableIncomingName = capiClientNode.get().getConfig().getMapAddress().getRewriteTableIncoming();
                } else {
                    rewriteTableIncomingName = Optional.empty();
                }

                // Create builder for config.
                final ConfigStatusConfiguration.Builder newConfigBuilder =
                    configData.get().getData().newBuilder();
                final ConfigStatusObjectTable.Builder objectsBuilder =
                    newConfigBuilder.getObjects().newBuilder();

                // Create the rewrite domain if it doesn't exist.
                TelephonyRewriteDomain rewriteDomain = objectsBuilder.telephonyRewriteDomains()
                    .get(rewriteTableIncomingName).orElse(null);
                // No incoming rewrite domain is referenced yet, so a hidden one with a fresh UUID
                // name is created. The node is rewritten to point at it.
                if (rewriteDomain == null) {
                    rewriteDomain = TelephonyRewriteDomain.Builder.newInstance(
                        CsObjectRecordName.newUuidInstance()).setVisible(false).build();

                    // reference rewriteTable in SIP node or CapiClientNode
                    if (sipNode.isPresent()) {
                        // Get new config of SIP node and add rewrite domain.
                        final TelephonyViaSipOptions.Builder config =
                            sipNode.get().getConfig().newBuilder();
                        // The nested options are rebuilt from the inside out: address, map,
                        // config, node. Each outer builder must get the rebuilt inner value.
                        final TelephonyViaSipMap.Builder map =
                            config.getMap().newBuilder();
                        final TelephonyViaSipMapAddress.Builder address =
                            map.getAddress().newBuilder();
                        address.setIncomingRewriteDomainName(rewriteDomain.getName());
                        map.setAddress(address.build());
                        config.setMap(map.build());
                        final TelephonyViaSipStack newNode =
                            sipNode.get().newBuilder().setConfig(config.build()).build();
                        objectsBuilder.telephonyViaSipStacks().replace(newNode);
                    } else if (capiClientNode.isPresent()) {
                        // Get new config of CapiClientNode and add rewrite domain.
                        final CapiClientNodeOptions.Builder config = capiClientNode.get().getConfig().newBuilder();
                        final CapiClientNodeMapAddress.Builder mapAddress = config.getMapAddress().newBuilder();
                        mapAddress.setRewriteTableIncoming(rewriteDomain.getName());
                        config.setMapAddress(mapAddress.build());
                        final CapiClientNode newNode = capiClientNode.get().newBuilder().setConfig(config.build())
                            .build();
                        objectsBuilder.capiClientNodes().replace(newNode);
                    } else {
                        // This is reached only when the requested node has neither a SIP node nor
                        // a CAPI client node.
                        throw new UnreachableCodeError();
                    }
                }

                // POST semantics apply here: the received rewrites are appended after the existing
                // ones. For example, with 2 existing entries and 3 received, the table holds 5 in
                // that order. Received entries are not checked against existing ones, so
                // duplicates are kept.
                final TelRewriteTable manipulations = TelRewriteManipulationListRest.fromJson(intReceivedJsonArray);
                final TelRewriteTable.Builder rewriteTable = rewriteDomain.getConfig()
                    .getRewriteTable().newBuilder();
                final TelRewriteList.Builder rewrites = rewriteTable.getRewrites().newBuilder();
                rewrites.addAll(manipulations.getRewrites());
                rewriteTable.setRewrites(rewrites.build());
                final TelephonyRewriteDomainOptions config =
                    rewriteDomain.getConfig().newBuilder().setRewriteTable(rewriteTable.build()).build();
                rewriteDomain = rewriteDomain.newBuilder().setConfig(config).build();
                // replace() stores the domain under its name. This covers both an existing domain
                // and the newly created one.
                objectsBuilder.telephonyRewriteDomains().replace(rewriteDomain);

                // Finish building the config and set it.
                final ConfigStatusConfiguration newConfig = newConfigBuilder
                    .setObjects(objectsBuilder.build()).build();
                // configDataAndRevision.getValue0() is the same Optional as configData, which was
                // checked above to be present.
                final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();
                // The write is conditioned on the revision read above, so concurrent changes are
                // not silently overwritten.
                final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService()
                    .setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));
                final ConfigStatusConfiguration configuration = setConfigData.getData();

                // The response is built from the configuration as stored, so it lists the full
                // table after appending, not only the added entries.
                final TelephonyRewriteDomain addedRewriteDomain = configuration.getObjects().telephonyRewriteDomains()
                    .get(rewriteDomain.getName())
                    .orElse(null);
                if (addedRewriteDomain == null) {
                    final String reason = "The incoming manipulations could not be found after the operation.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // get new manipulations
                final JsonArray response = TelRewriteManipulationListRest.toJsonList(addedRewriteDomain.getConfig()
                    .getRewriteTable(), false);

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                    response);

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // This releases the backend reference kept since the first process(). It may still
                // be null if the request ended early.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // On halt, each pending sub-coroutine is processed once more. This lets it observe
                // the halt flag and release what it holds.
                if (intReceiveJsonArrayCoroutine != null)
                    intReceiveJsonArrayCoroutine.process();
                if (intAcquireExclusiveAccessCoroutine != null)
                    intAcquireExclusiveAccessCoroutine.process();
                super.cleanupSubCoroutinesOnHalt();
            }

        }

    }

}
