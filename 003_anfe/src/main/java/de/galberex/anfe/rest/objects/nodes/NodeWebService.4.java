package de.galberex.anfe.rest.objects.nodes;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Defaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.base.Optional;
import de.galberex.base.Pair;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.sipsn.SipsnPort;
import java.util.Iterator;

public final class NodeWebService
extends AsyncHaltTaskTemplate {
    
    /**
     * Implementation that holds the connection queue and the pending coroutines. All routing and
     * coroutine processing happens inside runImpl.
     */
    private static final class Imp
    extends AsyncHaltTaskTemplate.Imp
    {
        /**
         * Permission set that requires read access to the configuration mode. It is passed to
         * GetRequestCoroutine, so read-only users may list nodes.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();
        private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList = PendingNoExceptCoroutineList.newInstance();
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;
        
        @Override
        public void runImpl()
        {
            // Drain every queued connection before processing coroutines, so requests that arrived
            // together are all registered in the same run.
            while (true) {
                Optional<WebServerConnection> connection = intQueue.poll();
                try {
                    if (connection.isPresent()) {
                        // Routing uses exact string equality on the URI. A trailing slash or any
                        // other spelling of a path falls through to the unimplemented response.
                        String uri = connection.get().getUri();
                        if (uri.equals("/api/nodes/get")) {
                            intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/addProvider")) {
                            intPendingNoExceptCoroutineList.add(new AddProviderRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/providerProfiles/get")) {
                            intPendingNoExceptCoroutineList.add(new GetProverProfilesRequestCorouine(connection.get()));
                        } else if (uri.equals("/api/nodes/addSystem")) {
                            intPendingNoExceptCoroutineList.add(new AddSystemRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/systemProfiles/get")) {
                            intPendingNoExceptCoroutineList.add(new GetSystemProfilesRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/msTeamsCarriers/get")) {
                            intPendingNoExceptCoroutineList.add(new GetMsTeamsCarriersRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/addSipPhoneRegistrar")) {
                            intPendingNoExceptCoroutineList.add(new AddSipPhonesRegistrarCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/incomingManipulations/get")) {
                            intPendingNoExceptCoroutineList.add(new GetIncomingManipulationsRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/incomingManipulations/set")) {
                            intPendingNoExceptCoroutineList.add(new SetIncomingManipulationsRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/incomingManipulations/add")) {
                            intPendingNoExceptCoroutineList.add(new AddIncomingManipulationsRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/incomingManipulations/remove")) {
                            intPendingNoExceptCoroutineList.add(new RemoveIncomingManipulationRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/outgoingManipulations/get")) {
                            intPendingNoExceptCoroutineList.add(new GetOutgoingManipulationsRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/outgoingManipulations/set")) {
                            intPendingNoExceptCoroutineList.add(new SetOutgoingManipulationsRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/outgoingManipulations/add")) {
                            intPendingNoExceptCoroutineList.add(new AddOutgoingManipulationsRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/outgoingManipulations/remove")) {
                            intPendingNoExceptCoroutineList.add(new RemoveOutgoingManipulationRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/networkPeerWhitelist/get")) {
                            intPendingNoExceptCoroutineList.add(new GetNetworkPeerWhitelistRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/networkPeerWhitelist/set")) {
                            intPendingNoExceptCoroutineList.add(new SetNetworkPeerWhitelistRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/networkPeerWhitelist/add")) {
                            intPendingNoExceptCoroutineList.add(new AddNetworkPeerWhitelistRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/networkPeerWhitelist/remove")) {
                            intPendingNoExceptCoroutineList.add(new RemoveNetworkPeerWhitelistRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/networkSecurityProfileName/get")) {
                            intPendingNoExceptCoroutineList.add(new GetNetworkSecurityProfileNameRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/networkSecurityProfileName/set")) {
                            intPendingNoExceptCoroutineList.add(new SetNetworkSecurityProfileNameRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/remove")) {
                            intPendingNoExceptCoroutineList.add(new RemoveRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/port/get")) {
                            intPendingNoExceptCoroutineList.add(new GetPortRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/port/set")) {
                            intPendingNoExceptCoroutineList.add(new SetPortRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/tlsPort/get")) {
                            intPendingNoExceptCoroutineList.add(new GetTlsPortRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/tlsPort/set")) {
                            intPendingNoExceptCoroutineList.add(new SetTlsPortRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/tenants/fqdn/get")) {
                            intPendingNoExceptCoroutineList.add(new GetTenantFqdnRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/tenants/fqdn/set")) {
                            intPendingNoExceptCoroutineList.add(new SetTenantFqdnRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/overrideHostname/get")) {
                            intPendingNoExceptCoroutineList.add(new GetOverrideHostnameRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/overrideHostname/set")) {
                            intPendingNoExceptCoroutineList.add(new SetOverrideHostnameRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/certificates/get")) {
                            intPendingNoExceptCoroutineList.add(new GetCertificateRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/certificates/set")) {
                            intPendingNoExceptCoroutineList.add(new SetCertificateRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/certificateChain/request")) {
                            intPendingNoExceptCoroutineList.add(new RequestCertificateChainRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/certificateChain/get")) {
                            intPendingNoExceptCoroutineList.add(new GetCertificateChainRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/certificateChain/set")) {
                            intPendingNoExceptCoroutineList.add(new SetCertificateChainRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/certificateChain/add")) {
                            intPendingNoExceptCoroutineList.add(new AddCertificateChainRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/certificateChain/remove")) {
                            intPendingNoExceptCoroutineList.add(new RemoveCertificateChainRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/certificateChain/clear")) {
                            intPendingNoExceptCoroutineList.add(new ClearCertificateChainRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/trustedCertificates/get")) {
                            intPendingNoExceptCoroutineList.add(new GetTrustedCertificatesRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/trustedCertificates/add")) {
                            intPendingNoExceptCoroutineList.add(new AddTrustedCertificateRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/trustedCertificates/clear")) {
                            intPendingNoExceptCoroutineList.add(new ClearTrustedCertificatesRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/transportConnections/get")) {
                            intPendingNoExceptCoroutineList.add(new GetTransportsConnectionRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/transportConnections/add")) {
                            intPendingNoExceptCoroutineList.add(new AddTransportConnectionsRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/transportConnections/remove")) {
                            intPendingNoExceptCoroutineList.add(new RemoveTransportConnectionRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/transportConnections/set")) {
                            intPendingNoExceptCoroutineList.add(new SetTransportConnectionsRequestCoroutine(connection.get()));
                        } else if (uri.equals("/api/nodes/transportConnections/clear")) {
                            intPendingNoExceptCoroutineList.add(new ClearTransportConnectionsRequestCoroutine(connection.get()));
                        } else {
                            // An unknown URI is completed immediately and never becomes a
                            // coroutine.
                            RestResponseUtils.completeWithUnimplementedFunction(connection.get(), isTrs, getClass(), "runImpl", uri);
                        }
                    } else {
                        // The queue is empty, so leave the loop. The finally block below still
                        // runs for the empty Optional.
                        break;
                    }
                } finally {
                    // Runs on every path, including when a coroutine constructor throws. Each
                    // polled connection reference is therefore released exactly once, whether or
                    // not a coroutine took it over.
                    References.cleanup(connection);
                }
            }
            // The alertable is registered only after the queue has been drained. A connection that
            // arrives later wakes the task for another runImpl pass.
            intQueue.addCanPollAlertable(isTask.asAlertable());
            // While the task is not halting, all pending coroutines are advanced, and unfinished
            // ones stay in the list for later passes.
            if (! extHalt) {
                intPendingNoExceptCoroutineList.processAll();    
            }else {
                // When halting, processing must leave the list empty before haltTask is called.
                // Every coroutine checks extHalt through checkHalted, so each one can finish or
                // abort during this final pass.
                intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
                haltTask();
            }
        }
        
        /**
         * Handles /api/nodes/get. It answers with a JSON array holding one object per telephony
         * stack in the working copy of the configuration.
         */
        private final class GetRequestCoroutine
        extends RestRequestCoroutine 
        {
            /**
             * Cached across repeated processRequestImpl calls on the same coroutine, so the
             * backend is looked up only once. It is released in releaseRequestImpl.
             */
            private Backend<?, ?> intBackend;
            
            GetRequestCoroutine(final WebServerConnection connection) {
                // The two trailing zeros are passed through to RestRequestCoroutine unchanged.
                super(connection, Imp.this.isTrs, "/api/nodes/get", fixUserManagement, GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl()
            throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/get";
                // The backend entry is only needed to obtain the backend. It is cleaned up right
                // away, and only intBackend is kept.
                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, Imp.this.isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }
                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                // With no working copy available, the request is completed with a server error.
                // The thrown exception signals that the response has already been sent.
                if (! configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final TelephonyStackTable telephonyStacks = configData.get().getData().getObjects().telephonyStacks();
                // With no telephony stacks, the request completes with a success response that
                // carries no body, not with an empty array.
                if (telephonyStacks.isEmpty()) {
                    RestResponseUtils.completeWithSuccess(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation);
                    throw RestRequestCompletedException.newInstance();
                }
                final JsonArray.Builder responseBuilder = JsonArray.Builder.newInstance();
                for (TelephonyStack telephonyStack: telephonyStacks) {
                    final JsonObject.Builder jsonObject = TelephonyStackRest.toJson(telephonyStack).newBuilder();
                    // Read inside the loop, so the parameter is parsed again for every stack. A
                    // missing parameter counts as false.
                    final Optional<Boolean> includeNetworkInformation = RestParameterUtils.getOptionalBool(fixConnection, "includeNetworkInformation");
                    if (includeNetworkInformation.orElse(false)) {
                        // Placeholders that are sent whenever no SIP stack or network controller
                        // is found in the clone graph, or a port is left at its default.
                        jsonObject.putString("port", "Unknown");
                        jsonObject.putString("tlsPort", "Unknown");
                        jsonObject.putString("ipAddress", "Unknown");
                        // The clone graph is taken from the stack's name with empty include and
                        // exclude name sets. Only the first SIP stack and the first network
                        // controller in it are reported.
                        final ConfigStatusObjectTable cloneGraph = configData.get().getData().getObjects().getCloneGraph(telephonyStack.getName(), CsObjectRecordNameSet.getEmptyInstance(), CsObjectRecordNameSet.getEmptyInstance());
                        final Iterator<SipStack> sipStacks = cloneGraph.sipStacks().iterator();
                        if (sipStacks.hasNext()) {
                            final SipStack sipStack = sipStacks.next();
                            final Defaultable<SipsnPort> port = sipStack.getConfig().getTransportOptions().getPort();
                            // A port left at its default keeps the "Unknown" string. An explicit
                            // port overwrites it with a number, so the JSON type of "port" varies
                            // between string and integer.
                            if (! port.isDefault()) {
                                jsonObject.putInt("port", port.get().intValue());
                            }
                            final Defaultable<SipsnPort> tlsPort = sipStack.getConfig().getTransportOptions().getTlsPort();
                            // The same rule applies to tlsPort: an explicit value is sent as an
                            // integer, otherwise the string "Unknown" stays.
                            if (! tlsPort.isDefault()) {
                                jsonObject.putInt("tlsPort", tlsPort.get().intValue());
                            }
                        }
                        final Iterator<NetworkController>inStacks = cloneGraph.networkControllers().iterator();
                        if (inStacks.hasNext()) {
                            final NetworkController inStack = inStacks.next();
                            final InAddressFilter address = inStack.getConfig().getNetworkFilter().getAddressFilterAndPrefix().getAddress();
                            // A filter that matches any address is reported with a fixed label
                            // instead of a host string.
                            if (address.isAnyAddress()) {
                                jsonObject.putString("ipAddress", "[Any Address]");
                            }else {
                                jsonObject.putString("ipAddress", address.get().toHost());
                            }
                        }
                    }
                    responseBuilder.add(jsonObject.build());
                }
                // Success completes the response with the built array, and setResult marks the
                // coroutine as finished.
                RestResponseUtils.completeWithSuccess(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, responseBuilder.build());
                setResult();
            }
            
            @Override
            protected boolean releaseRequestImpl() {
                // The backend may still be null if the lookup never succeeded, which is why the
                // nullable cleanup is used here.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }
        }
    }
}
