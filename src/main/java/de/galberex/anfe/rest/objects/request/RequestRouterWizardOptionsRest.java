/*
 * Builds RequestRouterWizardOptions from either a REST JSON object or an IPC struct, mapping each
 * wizard page the same way in both. The local node page is always set: an explicit true for
 * useLocalNode selects the local node, anything else selects remote nodes. Other pages are set
 * only when their input is present and otherwise keep the builder's defaults. Network controller,
 * ports and load balancer targets are delegated to the sibling Rest converters. Both entry points
 * finish with adjustValues against the object table before build.
 */
package de.galberex.anfe.rest.objects.request;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.request_router.wizard.CommentPageOptions;
import de.galberex.anfe.config.request_router.wizard.FqdnPageOptions;
import de.galberex.anfe.config.request_router.wizard.LocalNodeTargetPageOptions;
import de.galberex.anfe.config.request_router.wizard.RequestRouterWizardOptions;
import de.galberex.anfe.config.request_router.wizard.TargetSelection;
import de.galberex.anfe.rest.RestRestorationException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterWizardOptions;

public class RequestRouterWizardOptionsRest {

    /**
     * Deserialize a {@link RequestRouterWizardOptions} instance from a {@link PbJsonObject}
     * checking names in the {@link ConfigStatusObjectTable}.
     * Uses {@link RequestRouterWizardOptions.Builder#adjustValues(ConfigStatusObjectTable, PbOptional)}
     * to finalize the resulting Options object.
     *
     * @param json      The json object to deserialize the configuration from
     * @param objectTable    The object table to check names against.
     * @return          The deserialized {@link RequestRouterWizardOptions} instance.
     */
    public static RequestRouterWizardOptions fromJson(final JsonObject json,
                                                      final ConfigStatusObjectTable objectTable)
        throws RestRestorationException {
        PbArguments.checkNotNull(json, "json");
    
        final var builder = RequestRouterWizardOptions.Builder.newInstance();
    
        {
            final LocalNodeTargetPageOptions.Builder localNodeBuilder = LocalNodeTargetPageOptions.Builder.newInstance();
            final PbOptional<Boolean> useLocalNode = json.getBool(Values.USE_LOCAL_NODE.getName());
            // An absent useLocalNode and an explicit false both fall to REMOTE_NODES; in that case
            // localNodeId is ignored even if sent.
            if (useLocalNode.isPresent() && useLocalNode.get()) {
                localNodeBuilder.setSelection(TargetSelection.LOCAL_NODE);
                final PbOptional<String> localNodeIdString = json.getString(Values.LOCAL_SIP_NODE_NAME.getName());
                // With the local node chosen the id becomes mandatory; the exception names the
                // missing key, the key that made it mandatory and the value true.
                if (!localNodeIdString.isPresent()) {
                    throw RestRestorationException.newMandatoryForValueInstance(Values.LOCAL_SIP_NODE_NAME.toString(),
                        Values.USE_LOCAL_NODE.toString(), Boolean.TRUE.toString());
                }
                // fromString receives the PbOptional itself; since presence was checked just
                // above, an empty result here means the string could not be parsed as a record
                // name.
                final PbOptional<CsObjectRecordName> localNodeId = CsObjectRecordName.fromString(localNodeIdString);
                if (!localNodeId.isPresent()) {
                    throw RestRestorationException.newInvalidValueInstance(Values.LOCAL_SIP_NODE_NAME.getName());
                }
                // A parsed name is still rejected unless the object table lists it among its
                // telephony stacks, so the id must refer to an existing node.
                if (!objectTable.telephonyStacks().contains(localNodeId.get())) {
                    throw RestRestorationException.newInstance("No node found for id: " + localNodeId.get());
                }
                // The setter takes the PbOptional, which is known to be present at this point.
                localNodeBuilder.setLocalSipNodeName(localNodeId);
            } else {
                localNodeBuilder.setSelection(TargetSelection.REMOTE_NODES);
            }
            builder.setLocalNodeTargetOptions(localNodeBuilder.build());
        }
    
        {
            final PbOptional<JsonObject> networkControllerOptionsJson =
                json.getObject(Stores.NETWORK_CONTROLLER_OPTIONS.getName());
            // Missing page sections are not an error; the page simply keeps the builder's
            // defaults.
            if (networkControllerOptionsJson.isPresent()) {
                builder.setNetworkControllerPageOptions(
                    RequestRouterWizardNetworkControllerRest.fromJson(networkControllerOptionsJson.get()));
            }
        }
    
        {
            final PbOptional<JsonObject> portOptions = json.getObject(Stores.PORT_OPTIONS.getName());
            if (portOptions.isPresent()) {
                // Inside the ports converter a range object lacking either end becomes 10000 to
                // 13000.
                builder.setPortsPageOptions(RequestRouterWizardPortsOptionsRest.fromJson(portOptions.get()));
            }
        }
    
        {
            final PbOptional<JsonArray> proxyTargets = json.getArray(Stores.PROXY_TARGETS.getName());
            // Unlike the IPC path, a present but empty routingTargets array still sets the load
            // balancer page.
            if (proxyTargets.isPresent()) {
                builder.setLoadBalancerTargetsPageOptions(
                    RequestRouterLoadBalancerTargetsRest.fromJson(proxyTargets.get()));
            }
        }
    
        {
            final PbOptional<String> hostname = json.getString(Values.HOSTNAME.getName());
            if (hostname.isPresent()) {
                // The hostname string goes to SipsnHost.fromString and its result is passed to
                // setFqdn as returned.
                builder.setFqdnPageOptions(FqdnPageOptions.Builder.newInstance()
                    .setFqdn(SipsnHost.fromString(hostname.get()))
                    .build());
            }
        }
    
        {
            final PbOptional<String> comment = json.getString(Values.COMMENT.getName());
            if (comment.isPresent()) {
                // The comment page is filled from the requestRouterName key.
                builder.setCommentPageOptions(
                    CommentPageOptions.Builder.newInstance()
                        .setComment(comment.get())
                        .build());
            }
        }
    
        // adjustValues runs after every page has been set, so it sees the final selections; its
        // second argument is passed empty from both entry points.
        return builder
            .adjustValues(objectTable, PbOptional.empty())
            .build();
    }
    
    /*
     * Value names
     */
    private enum Values {
        
        /**
         * JSON keys differ from the constant names: the local node id is read from localNodeId and
         * the comment from requestRouterName.
         */
        USE_LOCAL_NODE("useLocalNode"),
        LOCAL_SIP_NODE_NAME("localNodeId"),
        HOSTNAME("hostname"),
        COMMENT("requestRouterName");
    
        /*
         * Member
         */
        private final String name;
        
        /*
         * Construction
         */
        Values(final String name) {
            this.name = name;
        }
        
        public String getName() {
            return name;
        }
    
        @Override
        public String toString() {
            return name;
        }
    }
    
    /*
     * State stores
     */
    private enum Stores {
        
        /**
         * Keys of the nested sections; load balancer targets are read from routingTargets.
         */
        NETWORK_CONTROLLER_OPTIONS("networkControllerOptions"),
        PORT_OPTIONS("portOptions"),
        PROXY_TARGETS("routingTargets");
        
        /*
         * Member
         */
        private final String name;
        
        /*
         * Construction
         */
        Stores(final String name) {
            this.name = name;
        }
        
        public String getName() {
            return name;
        }
    
        @Override
        public String toString() {
            return name;
        }
        
    }
    

    /**
     * Mirrors fromJson for an IPC struct, but the local node id is copied as given without
     * presence, parsing or object table checks, and currentTable is used only by adjustValues.
     * Routing targets are taken only when the list is non-empty.
     */
    public static RequestRouterWizardOptions fromIpcxStruct(AnfeIpcxRequestRouterWizardOptions rrWizardOptions,
                                                            ConfigStatusObjectTable currentTable)
        throws RestRestorationException
    {
        PbArguments.checkNotNull(rrWizardOptions, "restStruct");

        final RequestRouterWizardOptions.Builder builder = RequestRouterWizardOptions.Builder.newInstance();

        final LocalNodeTargetPageOptions.Builder localNodeBuilder = LocalNodeTargetPageOptions.Builder.newInstance();
        // As in fromJson, only an explicit true selects the local node.
        if (rrWizardOptions.getUseLocalNode().isPresent() && rrWizardOptions.getUseLocalNode().get())
        {
            localNodeBuilder.setSelection(TargetSelection.LOCAL_NODE);
            localNodeBuilder.setLocalSipNodeName(rrWizardOptions.getLocalSipNodeId());
        }
        else
        {
            localNodeBuilder.setSelection(TargetSelection.REMOTE_NODES);
        }
        builder.setLocalNodeTargetOptions(localNodeBuilder.build());

        if (rrWizardOptions.getNetworkControllerOptions().isPresent())
        {
            builder.setNetworkControllerPageOptions(RequestRouterWizardNetworkControllerRest.fromIpcxStruct(rrWizardOptions.getNetworkControllerOptions().get()));
        }

        if (rrWizardOptions.getPortOptions().isPresent())
        {
            builder.setPortsPageOptions(RequestRouterWizardPortsOptionsRest.fromIpcxStruct(rrWizardOptions.getPortOptions().get()));
        }

        if (!rrWizardOptions.getRoutingTargets().isEmpty())
        {
            builder.setLoadBalancerTargetsPageOptions(RequestRouterLoadBalancerTargetsRest.fromIpcxStruct(rrWizardOptions.getRoutingTargets()));
        }

        if (rrWizardOptions.getHostname().isPresent())
        {
            builder.setFqdnPageOptions(FqdnPageOptions.Builder.newInstance()
                                           .setFqdn(SipsnHost.fromString(rrWizardOptions.getHostname().get())).build());
        }

        if (rrWizardOptions.getRequestRouterName().isPresent())
        {
            builder.setCommentPageOptions(CommentPageOptions.Builder.newInstance()
                                              .setComment(rrWizardOptions.getRequestRouterName().get()).build());
        }

        return builder.adjustValues(currentTable, PbOptional.empty()).build();
    }
}
