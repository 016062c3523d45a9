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

public final class NodeWebService extends AsyncHaltTaskTemplate
{
    private static final class Imp extends AsyncHaltTaskTemplate.Imp
    {
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        private static final Permissions PUT_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

        @Deprecated
        private final class SetOutgoingManipulationsRequestCoroutine extends RestRequestCoroutine
        {
            SetOutgoingManipulationsRequestCoroutine(final WebServerConnection connection)
            {
                super(connection, isTrs, "/api/nodes/outgoingManipulations/set", fixUserManagement,
                        PUT_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted()
            {
                return extHalt;
            }

            private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            private JsonArray intReceivedJsonArray = null;

            private Backend<?, ?> intBackend;

            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            @Override
            protected void processRequestImpl() throws UnexpectedException
            {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/outgoingManipulations/set";

                // Steps are guarded by null or flag checks because processRequestImpl is
                // re-entered after each suspension; creating a sub-coroutine again would restart
                // it and lose its progress.
                if (intReceiveJsonArrayCoroutine == null)
                {
                    intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs,
                            trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection,
                            Defaultable.getDefault(), intHalt);
                }
                if (!intReceiveJsonArrayCoroutine.process())
                {
                    // The receive coroutine has not finished yet; this method runs again later and
                    // resumes from the fields kept on the instance, so every later step checks its
                    // own field before doing work.
                    return;
                }
                // The received array is taken only once; on re-entry after a later suspension the
                // already stored value is kept.
                if (intReceivedJsonArray == null)
                {
                    intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
                }

                // Fetched only once per request; the reference kept in intBackend is released in
                // releaseRequestImpl, while the entry itself is released here right away in the
                // finally block even if getBackend throws.
                if (intBackend == null)
                {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                            fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try
                    {
                        intBackend = backendEntry.getBackend();
                    }
                    finally
                    {
                        References.cleanup(backendEntry);
                    }
                }

                // The token identifies this connection's claim on the working copy and is reused
                // for both the exclusive-access request and the later setConfig call, so it must
                // be the same object in both.
                if (intToken == null)
                {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                // The flag, not the coroutine field, records success, because the coroutine field
                // is reset to null once access has been granted.
                if (!intExclusiveAccessAcquired)
                {
                    if (intAcquireExclusiveAccessCoroutine == null)
                    {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend,
                                        intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process())
                    {
                        return;
                    }
                    // getResult is called for its effect of surfacing a failure of the
                    // acquisition; the value itself is not used.
                    intAcquireExclusiveAccessCoroutine.getResult();
                    // Cleared so cleanupSubCoroutinesOnHalt does not drive a coroutine that has
                    // already completed.
                    intAcquireExclusiveAccessCoroutine = null;
                }

                intExclusiveAccessAcquired = true;

                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend
                        .anynodeConfigWorkingCopyService().getConfig();
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                // Without a configuration there is nothing to edit; the response is completed here
                // and the exception stops further processing of this request.
                if (!configData.isPresent())
                {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objectTable = configData.get().getData().getObjects();

                // getNode resolves the node named in the request; it is assumed to complete the
                // request itself when the node cannot be resolved.
                final TelephonyStack requestedNode = getNode(fixConnection, objectTable.telephonyStacks(), trsOperation);

                // A node is treated as either a SIP node or a CAPI client node; the CAPI lookup
                // happens only when no SIP node was found, so at most one of the two is present.
                Optional<CapiClientNode> capiClientNode = Optional.empty();
                final Optional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objectTable);
                if (!sipNode.isPresent())
                {
                    capiClientNode = NodeUtils.getCapiClientNodeBackendCapiClientNode(requestedNode, objectTable);
                }

                // Empty when the node has no outgoing rewrite domain yet, and also when the node
                // is neither SIP nor CAPI.
                final Optional<CsObjectRecordName> rewriteTableOutgoingName;
                if (sipNode.isPresent())
                {
                    rewriteTableOutgoingName = sipNode.get().getConfig().getMap().getAddress()
                            .getOutgoingRewriteDomainName();
                }
                else if (capiClientNode.isPresent())
                {
                    rewriteTableOutgoingName = capiClientNode.get().getConfig().getMapAddress()
                            .getRewriteTableOutgoing();
                }
                else
                {
                    rewriteTableOutgoingName = Optional.empty();
                }

                final ConfigStatusConfiguration.Builder newConfigBuilder = configData.get().getData().newBuilder();
                final ConfigStatusObjectTable.Builder objectsBuilder = newConfigBuilder.getObjects().newBuilder();

                // A missing domain occurs both when the node has no name set and when the name
                // points at a domain absent from the object table; both cases get a fresh domain.
                TelephonyRewriteDomain rewriteDomain = objectsBuilder.telephonyRewriteDomains()
                        .get(rewriteTableOutgoingName).orElse(null);
                if (rewriteDomain == null)
                {
                    // The new domain gets a fresh UUID name and is hidden, and the node is changed
                    // to refer to it; this edit and the domain itself are written to the same
                    // objectsBuilder, so both land in one setConfig call.
                    rewriteDomain = TelephonyRewriteDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                            .setVisible(false).build();

                    if (sipNode.isPresent())
                    {
                        final TelephonyViaSipOptions.Builder config = sipNode.get().getConfig().newBuilder();
                        final TelephonyViaSipMap.Builder map = config.getMap().newBuilder();
                        final TelephonyViaSipMapAddress.Builder address = map.getAddress().newBuilder();

                        address.setOutgoingRewriteDomainName(rewriteDomain.getName());

                        map.setAddress(address.build());
                        config.setMap(map.build());

                        // Replaces the SIP stack with a copy whose map address now names the new
                        // rewrite domain; the nested builders must be rebuilt from the innermost
                        // outwards for the change to reach the stack.
                        objectsBuilder.telephonyViaSipStacks().replace(
                                sipNode.get().newBuilder().setConfig(config.build()).build());
                    }
                    else if (capiClientNode.isPresent())
                    {
                        final CapiClientNodeOptions.Builder config = capiClientNode.get().getConfig().newBuilder();
                        final CapiClientNodeMapAddress.Builder mapAddress = config.getMapAddress().newBuilder();

                        mapAddress.setRewriteTableOutgoing(rewriteDomain.getName());

                        config.setMapAddress(mapAddress.build());

                        // Replaces the CAPI client node with a copy whose map address names the
                        // new rewrite domain.
                        objectsBuilder.capiClientNodes().replace(
                                capiClientNode.get().newBuilder().setConfig(config.build()).build());
                    }
                    else
                    {
                        // Reached only when the node is neither SIP nor CAPI, because then the
                        // name is empty and no domain can be found.
                        throw new UnreachableCodeError();
                    }
                }

                // In this set operation the received list fully replaces the existing rewrite
                // table of the domain.
                final TelRewriteTable manipulations = TelRewriteManipulationListRest
                        .fromJson(intReceivedJsonArray);

                TelephonyRewriteDomainOptions config = rewriteDomain.getConfig().newBuilder()
                        .setRewriteTable(manipulations).build();
                rewriteDomain = rewriteDomain.newBuilder().setConfig(config).build();
                // replace also inserts the domain when it was freshly created above, since the
                // result is later looked up by this name.
                objectsBuilder.telephonyRewriteDomains().replace(rewriteDomain);

                final ConfigStatusConfiguration newConfig = newConfigBuilder.setObjects(objectsBuilder.build())
                        .build();

                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();

                // The revision read together with the configuration is passed back so the write is
                // tied to the state this edit was based on, and Overwrite.nothing() requests that
                // nothing beyond the supplied configuration be forced.
                final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService()
                        .setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));

                final ConfigStatusConfiguration configuration = setConfigData.getData();

                // The response is built from the configuration returned by setConfig, not from the
                // locally built one, so the client sees the table as stored.
                final TelephonyRewriteDomain modifiedRewriteDomain = configuration.getObjects()
                        .telephonyRewriteDomains().get(rewriteDomain.getName()).orElse(null);
                if (modifiedRewriteDomain == null)
                {
                    final String reason = "The outgoing manipulations could not be found after the operation.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final JsonArray response = TelRewriteManipulationListRest
                        .toJsonList(modifiedRewriteDomain.getConfig().getRewriteTable(), false);
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        response);

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl()
            {
                // Releases the backend reference kept since the backend was first looked up;
                // nullable because the request may end before a backend was obtained.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt()
            {
                // On halt each sub-coroutine still in progress is driven once more so that it can
                // observe intHalt and release what it holds.
                if (intReceiveJsonArrayCoroutine != null)
                {
                    intReceiveJsonArrayCoroutine.process();
                }
                if (intAcquireExclusiveAccessCoroutine != null)
                {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Same privilege as the set operation: adding manipulations also writes the configuration.
         */
        private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

        @Deprecated
        private final class AddOutgoingManipulationsRequestCoroutine extends RestRequestCoroutine
        {
            AddOutgoingManipulationsRequestCoroutine(final WebServerConnection connection)
            {
                super(connection, isTrs, "/api/nodes/outgoingManipulations/add", fixUserManagement,
                        POST_PERMISSIONS, 0, 0);
            }
            
            @Override
            protected boolean checkHalted()
            {
                return extHalt;
            }

            private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            private JsonArray intReceivedJsonArray = null;
            
            private Backend<?, ?> intBackend;

            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            @Override
            protected void processRequestImpl() throws UnexpectedException
            {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/outgoingManipulations/add";

                if (intReceiveJsonArrayCoroutine == null)
                {
                    intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs,
                            trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection,
                            Defaultable.getDefault(), intHalt);
                }
                if (!intReceiveJsonArrayCoroutine.process())
                {
                    return;
                }
                if (intReceivedJsonArray == null)
                {
                    intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
                }

                if (intBackend == null)
                {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                            fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try
                    {
                        intBackend = backendEntry.getBackend();
                    }
                    finally
                    {
                        References.cleanup(backendEntry);
                    }
                }
                
                if (intToken == null)
                {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                if (!intExclusiveAccessAcquired)
                {
                    if (intAcquireExclusiveAccessCoroutine == null)
                    {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend,
                                        intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process())
                    {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }

                intExclusiveAccessAcquired = true;

                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend
                        .anynodeConfigWorkingCopyService().getConfig();
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent())
                {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                final TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(),
                        trsOperation);

                Optional<CapiClientNode> capiClientNode = Optional.empty();
                Optional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objects);
                if (!sipNode.isPresent())
                {
                    capiClientNode = NodeUtils.getCapiClientNodeBackendCapiClientNode(requestedNode, objects);
                }

                final Optional<CsObjectRecordName> rewriteTableOutgoingName;
                if (sipNode.isPresent())
                {
                    rewriteTableOutgoingName = sipNode.get().getConfig().getMap().getAddress()
                            .getOutgoingRewriteDomainName();
                }
                else if (capiClientNode.isPresent())
                {
                    rewriteTableOutgoingName = capiClientNode.get().getConfig().getMapAddress()
                            .getRewriteTableOutgoing();
                }
                else
                {
                    rewriteTableOutgoingName = Optional.empty();
                }

                final ConfigStatusConfiguration.Builder newConfigBuilder = configData.get().getData().newBuilder();
                final ConfigStatusObjectTable.Builder objectsBuilder = newConfigBuilder.getObjects().newBuilder();

                TelephonyRewriteDomain rewriteDomain = objectsBuilder.telephonyRewriteDomains()
                        .get(rewriteTableOutgoingName).orElse(null);
                if (rewriteDomain == null)
                {
                    rewriteDomain = TelephonyRewriteDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                            .setVisible(false).build();

                    if (sipNode.isPresent())
                    {
                        final TelephonyViaSipOptions.Builder config = sipNode.get().getConfig().newBuilder();
                        final TelephonyViaSipMap.Builder map = config.getMap().newBuilder();
                        final TelephonyViaSipMapAddress.Builder address = map.getAddress().newBuilder();

                        address.setOutgoingRewriteDomainName(rewriteDomain.getName());

                        map.setAddress(address.build());
                        config.setMap(map.build());

                        objectsBuilder.telephonyViaSipStacks().replace(
                                sipNode.get().newBuilder().setConfig(config.build()).build());
                    }
                    else if (capiClientNode.isPresent())
                    {
                        CapiClientNodeOptions.Builder config = capiClientNode.get().getConfig().newBuilder();
                        CapiClientNodeMapAddress.Builder mapAddress = config.getMapAddress().newBuilder();

                        mapAddress.setRewriteTableOutgoing(rewriteDomain.getName());

                        config.setMapAddress(mapAddress.build());

                        objectsBuilder.capiClientNodes().replace(
                                capiClientNode.get().newBuilder().setConfig(config.build()).build());
                    }
                    else
                    {
                        throw new UnreachableCodeError();
                    }
                }

                // Unlike the set operation, the received manipulations are appended after the
                // existing rewrites; a fresh domain starts with an empty list, so there the result
                // holds only the new entries.
                final TelRewriteTable manipulations = TelRewriteManipulationListRest
                        .fromJson(intReceivedJsonArray);
                
                // The rewrite list sits inside the table, which sits inside the domain options;
                // each level is rebuilt and set back on its parent.
                final TelRewriteTable.Builder rewriteTable = rewriteDomain.getConfig().getRewriteTable().newBuilder();
                final TelRewriteList.Builder rewrites = rewriteTable.getRewrites().newBuilder();
                rewrites.addAll(manipulations.getRewrites());
                rewriteTable.setRewrites(rewrites.build());
                
                TelephonyRewriteDomainOptions config = rewriteDomain.getConfig().newBuilder()
                        .setRewriteTable(rewriteTable.build()).build();
                rewriteDomain = rewriteDomain.newBuilder().setConfig(config).build();
                objectsBuilder.telephonyRewriteDomains().replace(rewriteDomain);
                
                final ConfigStatusConfiguration newConfig = newConfigBuilder.setObjects(objectsBuilder.build())
                        .build();

                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();

                // Written with the revision read earlier, as in the set operation, so the appended
                // list is based on the state read above.
                final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService()
                        .setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));

                final ConfigStatusConfiguration configuration = setConfigData.getData();
                
                // Looked up in the stored result so the response lists every rewrite of the
                // domain, old and new.
                final TelephonyRewriteDomain addedRewriteDomain = configuration.getObjects()
                        .telephonyRewriteDomains().get(rewriteDomain.getName()).orElse(null);
                if (addedRewriteDomain == null)
                {
                    final String reason = "The outgoing manipulations could not be found after the operation.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final JsonArray response = TelRewriteManipulationListRest
                        .toJsonList(addedRewriteDomain.getConfig().getRewriteTable(), false);
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        response);

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl()
            {
                // Releases the backend reference kept for the whole request; null when the request
                // ended before the lookup.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt()
            {
                // Drives any unfinished sub-coroutine once more on halt so it can wind down,
                // before the base class cleans up.
                if (intReceiveJsonArrayCoroutine != null)
                {
                    intReceiveJsonArrayCoroutine.process();
                }
                if (intAcquireExclusiveAccessCoroutine != null)
                {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

    }

}
