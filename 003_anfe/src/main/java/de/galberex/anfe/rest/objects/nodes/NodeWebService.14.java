package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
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
import de.galberex.base.Buffer;
import de.galberex.base.Defaultable;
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
import de.galberex.xzwo.sipsn.SipsnPort;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * Task that serves the node REST operations: removing a node, and reading or setting the port of
 * the SIP transport a node references.
 */
public final class NodeWebService extends AsyncHaltTaskTemplate {

    /** The inner task implementation. */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * Reading needs configuration read access, while setting the port or removing a node needs
         * read-write access.
         */
        private static final Permissions GET_PERMISSIONS =
                Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();
        private static final Permissions PUT_PERMISSIONS =
                Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
        private static final Permissions DELETE_PERMISSIONS =
                Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        /**
         * Removes a node and its object graph from the working copy while holding exclusive access
         * to it.
         */
        private final class RemoveRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            RemoveRequestCoroutine(final WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/remove", Imp.this.fixUserManagement, DELETE_PERMISSIONS, 0, 0);
            }

            @Override
            protected final boolean checkHalted() {
                // Every request coroutine stops when the surrounding task is asked to halt.
                return Imp.this.extHalt;
            }

            @Override
            protected final void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/remove";

                // The backend is resolved once per request and kept across re-entries. It is
                // released in releaseRequestImpl.
                if(this.intBackend == null) {
                    final BackendEntry<?> backendEntry =
                            RestParameterUtils.getBackendEntry(this.fixConnection, Imp.this.fixBackendsService,
                                                               Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        // Only the entry is released here. The backend taken from it stays held in
                        // intBackend until releaseRequestImpl.
                        References.cleanup(backendEntry);
                    }
                }

                // The token comes from the connection. The same token is used for the exclusive
                // access and the later setConfig.
                if(this.intToken == null) {
                    this.intToken = RestRequestUtils.getAnynodeConfigToken(Imp.this.isTrs,
                                                                           this.fixConnection);
                }

                if(!this.intExclusiveAccessAcquired) {
                    if(this.intAcquireExclusiveAccessCoroutine == null) {
                        this.intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(Imp.this.isTrs,
                                                                                                    trsMethod,
                                                                                                    Imp.this.isTask.asSignalable(),
                                                                                                    this.fixConnection,
                                                                                                    this.intBackend,
                                                                                                    this.intToken,
                                                                                                    this.intHalt
                                                          );
                    }
                    // process() returns false while exclusive access is still pending. The method
                    // then returns and is entered again later. The fields above keep the backend,
                    // token and sub-coroutine, so a resumed call skips steps already done instead
                    // of repeating them.
                    if(!this.intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    } else {
                        this.intAcquireExclusiveAccessCoroutine.getResult();
                        this.intAcquireExclusiveAccessCoroutine = null;
                    }
                }
                // Set only after the acquire coroutine has finished, so a later resume skips
                // straight to reading the configuration.
                this.intExclusiveAccessAcquired = true;


                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        this.intBackend.anynodeConfigWorkingCopyService().getConfig();
                // An empty configuration is answered with a server error. The thrown exception
                // then only signals that the response has already been sent.
                if(!configDataAndRevision.getValue0().isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // Nodes are the telephony stacks of the object table.
                final ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData().getObjects();

                // getNode resolves the requested node from the connection's parameters against the
                // telephony stacks.
                final TelephonyStack requestedNode = Imp.this.getNode(this.fixConnection, objects.telephonyStacks(), trsOperation);

                // "force" is optional and counts as false when absent.
                final boolean requestedForce = RestParameterUtils.getOptionalBool(this.fixConnection, "force").orElse(false);

                if(!requestedForce) {
                    // Without "force", removal goes ahead only if every record in the node's clone
                    // graph has exactly the same comment as the node. One differing comment aborts
                    // the request with an exception and changes nothing. "force=true" skips this
                    // check entirely.
                    boolean singleReference = true;
                    // The two empty name sets mean no names are excluded from the graph walk.
                    final ConfigStatusObjectTable cloneGraph = objects.getCloneGraph(requestedNode.getName(),
                                                                                     CsObjectRecordNameSet.getEmptyInstance(),
                                                                                     CsObjectRecordNameSet.getEmptyInstance());
                    for(ConfigStatusObjectRecord<?, ?> record : cloneGraph) {
                        if(!record.getComment().equals(requestedNode.getComment())) {
                            singleReference = false;
                            break;
                        }
                    }
                    if(!singleReference) {
                        throw UnexpectedException.newInstance("Did not remove node due to possible reference complications.");
                    }
                }

                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

                // Removes the node together with its graph. The objects table above stays
                // unchanged, because all edits go through the builder.
                objectsBuilder.removeGraph(requestedNode.getName());

                final ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
                final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();
                // The revision read above is passed along with the new configuration, so the write
                // is tied to the state it was derived from. Overwrite.nothing() is passed as well.
                final AnynodeConfigSystemData setConfigData =
                        this.intBackend.anynodeConfigWorkingCopyService().setConfig(this.intToken, Optional.of(systemIdentifier),
                                                                                    newConfig, Overwrite.nothing(), Optional.of(revision));

                // Checks the stored result instead of trusting the write. If a stack with the
                // node's name is still present, the request is answered with a server error.
                final Optional<TelephonyStack> removedNode = setConfigData.getData().getObjects().telephonyStacks().get(requestedNode.getName());
                if(removedNode.isPresent()) {
                    final String reason = "Node was not removed.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation,
                                                      "Node was removed.");

                this.setResult();
            }

            @Override
            protected final boolean releaseRequestImpl() {
                // cleanupNullable is used because the request may end before the backend was ever
                // resolved.
                References.cleanupNullable(this.intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected final void cleanupSubCoroutinesOnHalt() {
                if(this.intAcquireExclusiveAccessCoroutine != null) {
                    // On halt, a pending acquire coroutine is driven once more so it can see the
                    // halt and wind down before the base cleanup runs.
                    this.intAcquireExclusiveAccessCoroutine.process();
                }

                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Returns the port of the SIP transport referenced by the requested node. This only reads
         * the configuration, so no token or exclusive access is needed.
         */
        private final class GetPortRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend;

            GetPortRequestCoroutine(final WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/port/get", Imp.this.fixUserManagement, GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected final boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected final void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/port/get";

                if(this.intBackend == null) {
                    final BackendEntry<?> backendEntry =
                            RestParameterUtils.getBackendEntry(this.fixConnection, Imp.this.fixBackendsService,
                                                               Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        this.intBackend.anynodeConfigWorkingCopyService().getConfig();
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if(!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                final TelephonyStack requestedNode = Imp.this.getNode(this.fixConnection, objects.telephonyStacks(), trsOperation);

                // A node's port is the port of the SIP transport it references. A node without one
                // makes the request fail with an exception instead of a regular response.
                final Optional<SipStack> referencedSipStack = NodeUtils.getSipTransport(requestedNode, objects);
                if(!referencedSipStack.isPresent()) {
                    throw UnexpectedException.newInstance("No SIP Transport references by this node.");
                }

                // An unset port is reported as the transport layer's default value, so the
                // response always holds a number.
                final String response = referencedSipStack.get().getConfig().getTransportOptions().getPort().orDefault(SipTransportLayerOptions.getPortDefault()).toString();
                RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation,
                                                      response);

                this.setResult();
            }

            @Override
            protected final boolean releaseRequestImpl() {
                References.cleanupNullable(this.intBackend);
                return super.releaseRequestImpl();
            }

        }

        /**
         * Sets the port of the SIP transport referenced by the requested node. The request body
         * holds the new port as text.
         */
        private final class SetPortRequestCoroutine extends RestRequestCoroutine {

            private RestRequestUtils.ReceiveBodyCoroutine intReceiveBodyCoroutine;
            private Buffer intReceivedBuffer = null;

            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            SetPortRequestCoroutine(final WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/port/set", Imp.this.fixUserManagement, PUT_PERMISSIONS, 0, 0);
            }

            @Override
            protected final boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected final void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/port/set";

                if(this.intReceiveBodyCoroutine == null) {
                    this.intReceiveBodyCoroutine =
                            RestRequestUtils.ReceiveBodyCoroutine.newInstance(Imp.this.isTrs, trsOperation, Imp.this.isTask.asSignalable(),
                                                             Imp.this.isTask.asAlertable(), this.fixConnection, Defaultable.getDefault(), this.intHalt);
                }
                // The body is received before the backend is looked up and exclusive access is
                // requested. This way the working copy is not locked while the client is still
                // uploading. A false result means the body is incomplete, so return and resume
                // later.
                if(!this.intReceiveBodyCoroutine.process()) {
                    return;
                }
                // Taken only once, so later re-entries keep the same buffer instead of asking the
                // finished coroutine again.
                if(this.intReceivedBuffer == null) {
                    this.intReceivedBuffer = this.intReceiveBodyCoroutine.getResult();
                }

                if(this.intBackend == null) {
                    final BackendEntry<?> backendEntry =
                            RestParameterUtils.getBackendEntry(this.fixConnection, Imp.this.fixBackendsService,
                                                               Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                if(this.intToken == null) {
                    this.intToken = RestRequestUtils.getAnynodeConfigToken(Imp.this.isTrs,
                                                                           this.fixConnection);
                }

                if(!this.intExclusiveAccessAcquired) {
                    if(this.intAcquireExclusiveAccessCoroutine == null) {
                        this.intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(Imp.this.isTrs,
                                                                                                    trsMethod,
                                                                                                    Imp.this.isTask.asSignalable(),
                                                                                                    this.fixConnection,
                                                                                                    this.intBackend,
                                                                                                    this.intToken,
                                                                                                    this.intHalt
                                                          );
                    }
                    // Same resumable pattern as in removal. A false result means acquisition is
                    // not finished yet, so return and wait to be re-entered.
                    if(!this.intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    } else {
                        this.intAcquireExclusiveAccessCoroutine.getResult();
                        this.intAcquireExclusiveAccessCoroutine = null;
                    }
                }
                // Marks the lock as held so re-entries do not try to acquire it again.
                this.intExclusiveAccessAcquired = true;

                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        this.intBackend.anynodeConfigWorkingCopyService().getConfig();
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if(!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // The whole body is read as UTF-8 text. It is expected to hold only the port
                // number.
                final String requestedPortString = this.intReceivedBuffer.readUtf8String();
                final int requestedPortInt;
                try {
                    // Trimmed so surrounding whitespace or a trailing newline is accepted. For
                    // example, " 5060\n" parses as 5060, while text that is not an integer gets a
                    // bad-parameter response.
                    requestedPortInt = Integer.parseInt(requestedPortString.trim());
                } catch (NumberFormatException e) {
                    final String reason = "Invalid paramter \"port\": " + requestedPortString;
                    RestResponseUtils.completeWithBadParameter(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // Integers that parse but are not accepted by SipsnPort.fromInt are also answered
                // as bad parameters.
                final Optional<SipsnPort> requestedPort = SipsnPort.fromInt(requestedPortInt);
                if(!requestedPort.isPresent()) {
                    final String reason = "Invalid paramter \"port\": " + requestedPortInt;
                    RestResponseUtils.completeWithBadParameter(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                final TelephonyStack requestedNode = Imp.this.getNode(this.fixConnection, objects.telephonyStacks(), trsOperation);


                final Optional<SipStack> sipStack = NodeUtils.getSipTransport(requestedNode, objects);

                if(!sipStack.isPresent()) {
                    throw UnexpectedException.newInstance("No SIP Transport is referenced by this node.");
                }

                // The port change is rebuilt bottom-up: transport options, then SIP options, then
                // the SIP stack, then the object table. Each level is immutable and copied through
                // its builder.
                final SipTransportLayerOptions.Builder transportOptionsBuilder = sipStack.get().getConfig().getTransportOptions().newBuilder();

                transportOptionsBuilder.setPort(requestedPort.get());

                final SipOptions.Builder sipOptionsBuilder = sipStack.get().getConfig().newBuilder();

                sipOptionsBuilder.setTransportOptions(transportOptionsBuilder.build());

                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                final SipStack newSipStack = sipStack.get().newBuilder().setConfig(sipOptionsBuilder.build()).build();
                // Replaces the existing stack of the same name in the builder, so every node
                // referencing that transport sees the new port.
                newSipStack.replaceIn(objectsBuilder);

                final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
                final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();
                final AnynodeConfigSystemData setConfigData =
                        this.intBackend.anynodeConfigWorkingCopyService().setConfig(this.intToken, Optional.of(systemIdentifier),
                                                                                    newConfig, Overwrite.nothing(), Optional.of(revision));
                final ConfigStatusConfiguration config = setConfigData.getData();

                // The stack is looked up by name in the configuration the service returned. The
                // response therefore reflects what was actually stored.
                final Optional<SipStack> replaced = config.getObjects().sipStacks().get(newSipStack.getName());
                if(!replaced.isPresent()) {
                    final String reason = "Could not find node on which port was set.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // Reports the stored port, falling back to the default when unset, rather than
                // echoing the request value.
                final SipsnPort responsePort = replaced.get().getConfig().getTransportOptions().getPort().orDefault(SipTransportLayerOptions.getPortDefault());

                RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, responsePort.toString());

                this.setResult();
            }

            @Override
            protected final boolean releaseRequestImpl() {
                References.cleanupNullable(this.intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected final void cleanupSubCoroutinesOnHalt() {
                // On halt, each sub-coroutine still present is processed once more so it can react
                // to the halt, body reception first and then acquisition.
                if(this.intReceiveBodyCoroutine != null) {
                    this.intReceiveBodyCoroutine.process();
                }
                if(this.intAcquireExclusiveAccessCoroutine != null) {
                    this.intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }

        }

        /**
         * Returns the TLS port of the SIP transport referenced by the requested node, read-only.
         */
        private final class GetTlsPortRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend;

            GetTlsPortRequestCoroutine(final WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/tlsPort/get", Imp.this.fixUserManagement, GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected final boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected final void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/tlsPort/get";

                if(this.intBackend == null) {
                    final BackendEntry<?> backendEntry =
                            RestParameterUtils.getBackendEntry(this.fixConnection,
                                    Imp.this.fixBackendsService, Imp.this.isTrs,
                                    this.getClass(), trsMethod, trsOperation);
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        this.intBackend.anynodeConfigWorkingCopyService().getConfig();
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(this.fixConnection,
                            Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                final TelephonyStack requestedNode = Imp.this
                        .getNode(this.fixConnection, objects.telephonyStacks(), trsOperation);

                final Optional<SipStack> referencedSipStack = NodeUtils.getSipTransport(requestedNode, objects);
                if(!referencedSipStack.isPresent()) {
                    throw UnexpectedException.newInstance("No SIP Transport is referenced by this node.");
                }

                // An unset TLS port is reported using SipTransportLayerOptions.getPortDefault().
                final String response = referencedSipStack.get()
                        .getConfig().getTransportOptions()
                        .getTlsPort().orDefault(SipTransportLayerOptions.getPortDefault())
                        .toString();
                RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs,
                        this.getClass(), trsMethod, trsOperation, response);

                this.setResult();
            }

            @Override
            protected final boolean releaseRequestImpl() {
                References.cleanupNullable(this.intBackend);
                return super.releaseRequestImpl();
            }
        }
    }
}
