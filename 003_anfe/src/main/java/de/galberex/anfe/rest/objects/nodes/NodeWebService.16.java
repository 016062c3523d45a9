package de.galberex.anfe.rest.objects.nodes;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.certificate_private_key_upload.CertificatesPrivateKey;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestCertificateUtils;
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
import de.galberex.base.JsonArray;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public final class NodeWebService extends AsyncHaltTaskTemplate {

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        /**
         * Read requests need only read access to the configuration mode, while the set requests
         * use PUT_PERMISSIONS and need read-write access.
         */
        private static final Permissions GET_PERMISSIONS =
                Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();

        private static final Permissions PUT_PERMISSIONS =
                Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                        .build();

        private final UserManagement fixUserManagement;

        private final BackendsService fixBackendsService;

        private final class GetOverrideHostnameRequestCoroutine extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;

            GetOverrideHostnameRequestCoroutine(final WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/overrideHostname/get", Imp.this.fixUserManagement,
                        Imp.GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/overrideHostname/get";
                // The backend is obtained only once, even if this method runs more than once for
                // the same request.
                if (this.intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(this.fixConnection,
                            Imp.this.fixBackendsService, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }
                // Only the configuration data is needed here. The revision is ignored because
                // nothing is written back.
                final Optional<AnynodeConfigSystemData> configData = this.intBackend.anynodeConfigWorkingCopyService()
                        .getConfig().getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation, reason);
                    // The error response has already been sent. The exception only ends the
                    // request so no further response is written.
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                final TelephonyStack requestedNode =
                        Imp.this.getNode(this.fixConnection, objects.telephonyStacks(), trsOperation);
                // The override hostname belongs to the SIP transport that the node references, not
                // to the node itself.
                final Optional<SipStack> referencedSipStack = NodeUtils.getSipTransport(requestedNode, objects);
                if (!referencedSipStack.isPresent()) {
                    throw UnexpectedException.newInstance("No SIP Transport is referenced by this node.");
                }

                final Optional<SipsnHost> overrideHostname =
                        referencedSipStack.get().getConfig().getTransportOptions().getOverrideHost();
                // Without an override host the reply is a success with an empty body. Otherwise
                // the body holds the host as text.
                if (!overrideHostname.isPresent()) {
                    RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation);
                } else {
                    RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation, overrideHostname.get().toString());
                }
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The backend may be null if obtaining it failed, so the null-tolerant cleanup is
                // used.
                References.cleanupNullable(this.intBackend);
                return super.releaseRequestImpl();
            }
        }

        private final class SetOverrideHostnameRequestCoroutine extends RestRequestCoroutine {
            private RestRequestUtils.ReceiveBodyCoroutine intReceiveBodyCoroutine;

            private Buffer intReceivedBody = null;

            private Backend<?, ?> intBackend;

            private ExclusiveAccessToken intToken;

            private boolean intExclusiveAccessAcquired;

            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            SetOverrideHostnameRequestCoroutine(final WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/overrideHostname/set", Imp.this.fixUserManagement,
                        Imp.PUT_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/overrideHostname/set";
                // This method is re-entered each time the coroutine resumes, so every step keeps
                // its result in a field and is skipped once that field is set. The body receiver
                // is created only once and then driven again on each resume.
                if (this.intReceiveBodyCoroutine == null) {
                    this.intReceiveBodyCoroutine =
                            RestRequestUtils.ReceiveBodyCoroutine.newInstance(Imp.this.isTrs, trsOperation,
                                    Imp.this.isTask.asSignalable(), Imp.this.isTask.asAlertable(), this.fixConnection,
                                    Defaultable.getDefault(), this.intHalt);
                }
                // The body has not fully arrived yet. Returning lets the coroutine be resumed
                // later, and it then continues from this point.
                if (!this.intReceiveBodyCoroutine.process()) {
                    return;
                }

                // On a resume the received body is already stored and must not be fetched from the
                // receiver again.
                if (this.intReceivedBody == null) {
                    this.intReceivedBody = this.intReceiveBodyCoroutine.getResult();
                }
                // The entry is needed only to reach the backend. It is released in the finally
                // block even if getBackend throws, while the backend itself is kept until
                // releaseRequestImpl.
                if (this.intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(this.fixConnection,
                            Imp.this.fixBackendsService, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                // The token identifies this connection's claim on the configuration working copy.
                // The same token is used both to acquire exclusive access and to call setConfig
                // below, so it is fetched only once.
                if (this.intToken == null) {
                    this.intToken = RestRequestUtils.getAnynodeConfigToken(Imp.this.isTrs, this.fixConnection);
                }

                // Acquiring exclusive access may span several resumes. The flag stops a completed
                // acquisition from being started again on a later resume.
                if (!this.intExclusiveAccessAcquired) {
                    if (this.intAcquireExclusiveAccessCoroutine == null) {
                        this.intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(Imp.this.isTrs, trsMethod, Imp.this.isTask.asSignalable(),
                                        this.fixConnection, this.intBackend, this.intToken, this.intHalt);
                    }
                    if (!this.intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    // getResult is called for its effect of surfacing a failed acquisition. The
                    // value it returns is not needed here.
                    this.intAcquireExclusiveAccessCoroutine.getResult();
                }
                this.intExclusiveAccessAcquired = true;

                // The revision is read together with the data. setConfig receives it below, which
                // ties the write to the configuration this change was built from.
                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                        this.intBackend.anynodeConfigWorkingCopyService().getConfig();
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // The whole request body is taken as the hostname text, with no JSON wrapper
                // around it.
                final String requestedOverrideHostnameString = this.intReceivedBody.readUtf8String();
                final Optional<SipsnHost> requestedOverrideHostname = SipsnHost.fromString(requestedOverrideHostnameString);
                if (!requestedOverrideHostname.isPresent()) {
                    // The response has already been sent by the call below. The exception only
                    // ends processing, so nothing after it runs and no second response is written.
                    final String reason = "Invalid paramter \"overrideHostname\": " +
                            requestedOverrideHostnameString;
                    RestResponseUtils.completeWithBadParameter(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                final TelephonyStack requestedNode =
                        Imp.this.getNode(this.fixConnection, objects.telephonyStacks(), trsOperation);
                final Optional<SipStack> sipStack = NodeUtils.getSipTransport(requestedNode, objects);
                if (!sipStack.isPresent()) {
                    throw UnexpectedException.newInstance("No SIP Transport is referenced by this node.");
                }

                // Only the override host changes. Each enclosing level (transport options, SIP
                // options, SIP stack, object table, configuration) is rebuilt from its existing
                // value so that all other settings are carried over unchanged.
                final SipTransportLayerOptions transportOptions =
                        sipStack.get().getConfig().getTransportOptions();
                final SipTransportLayerOptions.Builder transportOptionsBuilder = transportOptions.newBuilder()
                        .setOverrideHost(requestedOverrideHostname.get());
                final SipOptions sipOptions =
                        sipStack.get().getConfig().newBuilder().setTransportOptions(transportOptionsBuilder.build())
                                .build();
                final SipStack newSipStack = sipStack.get().newBuilder().setConfig(sipOptions).build();

                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                // The stack keeps its name, so it replaces the existing entry in the table rather
                // than being added as a new object.
                newSipStack.replaceIn(objectsBuilder);
                final ConfigStatusConfiguration newConfig =
                        configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();
                final AnynodeConfigSystemData setConfigData = this.intBackend.anynodeConfigWorkingCopyService()
                        .setConfig(this.intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(),
                                Optional.of(revision));
                // The reply is built from the configuration returned by setConfig, not from the
                // request, so it reports the value that was actually stored. The stack is looked
                // up by its unchanged name.
                final Optional<SipStack> modifiedSipStack =
                        setConfigData.getData().getObjects().sipStacks().get(newSipStack.getName());
                if (!modifiedSipStack.isPresent()) {
                    final String reason = "Could not find node on which override host was set.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final Optional<SipsnHost> overrideHost =
                        modifiedSipStack.get().getConfig().getTransportOptions().getOverrideHost();
                // If no override host is present after the update, the reply is a success with an
                // empty body.
                if (!overrideHost.isPresent()) {
                    RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation);
                } else {
                    RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation, overrideHost.get().toString());
                }
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The backend may be null if the request ended before it was obtained, which is
                // why the null-tolerant cleanup is used.
                References.cleanupNullable(this.intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (this.intReceiveBodyCoroutine != null) {
                    this.intReceiveBodyCoroutine.process();
                }
                if (this.intAcquireExclusiveAccessCoroutine != null) {
                    this.intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        private final class GetCertificateRequestCoroutine extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;

            GetCertificateRequestCoroutine(final WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/certificates/get", Imp.this.fixUserManagement,
                        Imp.GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/certificates/get";
                if (this.intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(this.fixConnection,
                            Imp.this.fixBackendsService, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                final Optional<AnynodeConfigSystemData> configData = this.intBackend.anynodeConfigWorkingCopyService()
                        .getConfig().getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                final TelephonyStack requestedNode =
                        Imp.this.getNode(this.fixConnection, objects.telephonyStacks(), trsOperation);
                // The certificates are reached through the node's network security profile. A node
                // without a profile is treated as an unexpected state, not as a client error.
                final Optional<NetworkSecurityProfile> networkSecurityProfile
                        = NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
                if (!networkSecurityProfile.isPresent()) {
                    throw UnexpectedException.newInstance("No network security profile is referenced by this node.");
                }
                final Optional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions
                        = networkSecurityProfile.get().getConfig().getRelevantDigitalIdentityAndTrustOptions(objects);
                if (!digitalIdentityAndTrustOptions.isPresent()) {
                    throw UnexpectedException.newInstance("No certificate information available.");
                }
                // The single set of options is returned wrapped in a one-element JSON array.
                final JsonArray.Builder responseBuilder = JsonArray.Builder.newInstance();
                responseBuilder.add(DigitalIdentityAndTrustOptionsRest.toJson(digitalIdentityAndTrustOptions.get()));
                RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod,
                        trsOperation, responseBuilder.build());
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The backend may be null if obtaining it failed, so the null-tolerant cleanup is
                // used.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }
        }

        private final class SetCertificateRequestCoroutine extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;

            private RestRequestUtils.ReceiveFileUploadCoroutine intReceiveFileUploadCoroutine;

            private RestCertificateUtils.ReadCertificatePrivateKeyCoroutine intReadCertificatePrivateKeyCoroutine;

            private CertificatesPrivateKey intCertificatesPrivateKey = null;

            private ExclusiveAccessToken intToken;

            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            private boolean intExclusiveAccessAcquired;

            SetCertificateRequestCoroutine(final WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/nodes/certificates/set", Imp.this.fixUserManagement,
                        Imp.PUT_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }
        }
    }
}
