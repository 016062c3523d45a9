package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetTable;
import de.galberex.anfe.config.telephony.presets.instances.PredefinedTelephonyStackPresetTable;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemMicrosoftTeamsDirectRoutingCarrierPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemMicrosoftTeamsDirectRoutingPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemMicrosoftTeamsLocalMediaOptimizationPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemMicrosoftTeamsLocalMediaOptimizationProxySbcPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemMicrosoftTeamsLocalMediaOptimizationSiteSbcPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemMicrosoftTeamsSelectorPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemZoomContactCenterPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemZoomPhonePremisePeeringPbxPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemZoomPhoneProviderExchangePreset;
import de.galberex.anfe.config.telephony.presets.instances.SipSystemZoomSelectorPreset;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Asynchronously haltable task that serves the /api/nodes REST endpoints, such as node creation,
 * manipulations, ports, certificates and transport connections.
 */
public final class NodeWebService extends AsyncHaltTaskTemplate {

    /**
     * Holds the state and the release steps of the node web service: the connection queue, the
     * request-queue registrar, user management and the backends service.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        /**
         * Queue for web server connections owned by this instance. It is released in
         * onReleaseImpl.
         */
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        /**
         * Registrar the node endpoints are removed from during release preparation.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        @Override
        protected void onReleasePreparationImpl() {
            final String trsMethod = "onReleasePreparationImpl";

            // Format text for the trace line written before each removal, with the path as its
            // argument.
            String trsIdMsg = "Removing request queue for \"%s\" from webserver.";
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/get");
            fixRegistrar.removeRequestQueue("/api/nodes/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/addSystem");
            fixRegistrar.removeRequestQueue("/api/nodes/addSystem");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/systemProfiles/get");
            fixRegistrar.removeRequestQueue("/api/nodes/systemProfiles/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/addProvider");
            fixRegistrar.removeRequestQueue("/api/nodes/addProvider");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/providerProfiles/get");
            fixRegistrar.removeRequestQueue("/api/nodes/providerProfiles/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/msTeamsCarriers/get");
            fixRegistrar.removeRequestQueue("/api/nodes/msTeamsCarriers/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/addSipPhoneRegistrar");
            fixRegistrar.removeRequestQueue("/api/nodes/addSipPhoneRegistrar");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/incomingManipulations/get");
            fixRegistrar.removeRequestQueue("/api/nodes/incomingManipulations/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/incomingManipulations/set");
            fixRegistrar.removeRequestQueue("/api/nodes/incomingManipulations/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/incomingManipulations/add");
            fixRegistrar.removeRequestQueue("/api/nodes/incomingManipulations/add");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/incomingManipulations/remove");
            fixRegistrar.removeRequestQueue("/api/nodes/incomingManipulations/remove");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/outgoingManipulations/get");
            fixRegistrar.removeRequestQueue("/api/nodes/outgoingManipulations/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/outgoingManipulations/set");
            fixRegistrar.removeRequestQueue("/api/nodes/outgoingManipulations/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/outgoingManipulations/add");
            fixRegistrar.removeRequestQueue("/api/nodes/outgoingManipulations/add");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/outgoingManipulations/remove");
            fixRegistrar.removeRequestQueue("/api/nodes/outgoingManipulations/remove");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/networkPeerWhitelist/get");
            fixRegistrar.removeRequestQueue("/api/nodes/networkPeerWhitelist/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/networkPeerWhitelist/set");
            fixRegistrar.removeRequestQueue("/api/nodes/networkPeerWhitelist/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/networkPeerWhitelist/add");
            fixRegistrar.removeRequestQueue("/api/nodes/networkPeerWhitelist/add");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/networkPeerWhitelist/remove");
            fixRegistrar.removeRequestQueue("/api/nodes/networkPeerWhitelist/remove");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/networkSecurityProfileName/get");
            fixRegistrar.removeRequestQueue("/api/nodes/networkSecurityProfileName/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/networkSecurityProfileName/set");
            fixRegistrar.removeRequestQueue("/api/nodes/networkSecurityProfileName/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/remove");
            fixRegistrar.removeRequestQueue("/api/nodes/remove");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/port/get");
            fixRegistrar.removeRequestQueue("/api/nodes/port/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/port/set");
            fixRegistrar.removeRequestQueue("/api/nodes/port/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/tlsPort/get");
            fixRegistrar.removeRequestQueue("/api/nodes/tlsPort/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/tlsPort/set");
            fixRegistrar.removeRequestQueue("/api/nodes/tlsPort/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/tenants/fqdn/get");
            fixRegistrar.removeRequestQueue("/api/nodes/tenants/fqdn/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/tenants/fqdn/set");
            fixRegistrar.removeRequestQueue("/api/nodes/tenants/fqdn/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/overrideHostname/get");
            fixRegistrar.removeRequestQueue("/api/nodes/overrideHostname/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/overrideHostname/set");
            fixRegistrar.removeRequestQueue("/api/nodes/overrideHostname/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/certificates/set");
            fixRegistrar.removeRequestQueue("/api/nodes/certificates/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/certificateChain/request");
            fixRegistrar.removeRequestQueue("/api/nodes/certificateChain/request");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/certificateChain/get");
            fixRegistrar.removeRequestQueue("/api/nodes/certificateChain/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/certificateChain/set");
            fixRegistrar.removeRequestQueue("/api/nodes/certificateChain/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/certificateChain/add");
            fixRegistrar.removeRequestQueue("/api/nodes/certificateChain/add");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/certificateChain/remove");
            fixRegistrar.removeRequestQueue("/api/nodes/certificateChain/remove");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/certificateChain/clear");
            fixRegistrar.removeRequestQueue("/api/nodes/certificateChain/clear");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/trustedCertificates/get");
            fixRegistrar.removeRequestQueue("/api/nodes/trustedCertificates/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/trustedCertificates/add");
            fixRegistrar.removeRequestQueue("/api/nodes/trustedCertificates/add");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/trustedCertificates/clear");
            fixRegistrar.removeRequestQueue("/api/nodes/trustedCertificates/clear");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/transportConnections/get");
            fixRegistrar.removeRequestQueue("/api/nodes/transportConnections/get");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/transportConnections/add");
            fixRegistrar.removeRequestQueue("/api/nodes/transportConnections/add");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/transportConnections/remove");
            fixRegistrar.removeRequestQueue("/api/nodes/transportConnections/remove");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/transportConnections/set");
            fixRegistrar.removeRequestQueue("/api/nodes/transportConnections/set");
            isTrs.appendFmt(getClass(), trsMethod, trsIdMsg, "/api/nodes/transportConnections/clear");
            fixRegistrar.removeRequestQueue("/api/nodes/transportConnections/clear");

            // Called last so the endpoint removals above happen before the base class preparation
            // runs.
            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl() {
            References.cleanup(intQueue);

            References.cleanup(fixRegistrar);
            References.cleanup(fixBackendsService);
            References.cleanup(fixUserManagement);

            // Kept after the cleanups so the base class releases only once this instance has let
            // go of everything it holds.
            super.onReleaseImpl();
        }

        private TelephonyStack getNode(WebServerConnection connection, TelephonyStackTable telephonyStacks, final String trsOperation) throws RestRequestCompletedException {
            Arguments.checkNotNull(connection, "connection");
            Arguments.checkNotNull(telephonyStacks, "telephonyStacks");
            final String trsMethod = "getNode";

            String nodeName = RestParameterUtils.getString(connection, isTrs, getClass(), trsMethod, trsOperation, "node");
            // An exact record-name match always wins. The comment fallback below runs only when no
            // record has this name.
            Optional<TelephonyStack> nodeRecord = telephonyStacks.get(CsObjectRecordName.fromString(nodeName));
            // Fall back to looking the node up by its comment; the first match is used.
            if (!nodeRecord.isPresent() && telephonyStacks.containsComment(nodeName)) {
                for (TelephonyStack telephonyStack : telephonyStacks) {
                    // Resolves the "node" request parameter first as a record name and then as a
                    // node comment. If neither matches, it answers the request with a
                    // bad-parameter response and throws RestRequestCompletedException, so callers
                    // must not write a second response after catching it.
                    if (telephonyStack.getComment().equals(nodeName)) {
                        // A second node with the same comment leaves the first match selected. The
                        // ambiguity is only traced, never reported to the client.
                        if (nodeRecord.isPresent()) {
                            // There should only be one node with the same comment.
                            isTrs.append(getClass(), trsMethod, "Ambiguous call made. Node \"" + nodeName + "\" exists more than once.");
                            break;
                        }
                        nodeRecord = Optional.of(telephonyStack);
                    }
                }
            }

            // Reached with an empty Optional when the name matches neither a record nor any
            // comment, including an empty name that matches nothing.
            if (!nodeRecord.isPresent()) {
                RestResponseUtils.completeWithBadParameter(connection, isTrs, getClass(), trsMethod, trsOperation, String.format("Cannot find node %s.", nodeName));
                throw RestRequestCompletedException.newInstance();
            }

            return nodeRecord.get();
        }

        /**
         * Builds the preset list offered for systems from the predefined table. Each selector
         * preset is replaced by the concrete presets it stands for, so clients can pick one
         * directly.
         */
        private TelephonyStackPresetTable systemPresetTable() {
            TelephonyStackPresetTable.Builder presetTableBuilder = PredefinedTelephonyStackPresetTable.getInstance().newBuilder();

            // Replace the Teams selector preset with the individual Teams presets:
            presetTableBuilder.remove(SipSystemMicrosoftTeamsSelectorPreset.NAME);
            presetTableBuilder.add(SipSystemMicrosoftTeamsDirectRoutingCarrierPreset.getInstance());
            presetTableBuilder.add(SipSystemMicrosoftTeamsDirectRoutingPreset.getInstance());
            presetTableBuilder.add(SipSystemMicrosoftTeamsLocalMediaOptimizationPreset.getInstance());
            presetTableBuilder.add(SipSystemMicrosoftTeamsLocalMediaOptimizationProxySbcPreset.getInstance());
            presetTableBuilder.add(SipSystemMicrosoftTeamsLocalMediaOptimizationSiteSbcPreset.getInstance());

            // Replace the Zoom selector preset with the individual Zoom presets:
            presetTableBuilder.remove(SipSystemZoomSelectorPreset.NAME);
            presetTableBuilder.add(SipSystemZoomContactCenterPreset.getInstance());
            presetTableBuilder.add(SipSystemZoomPhonePremisePeeringPbxPreset.getInstance());
            presetTableBuilder.add(SipSystemZoomPhoneProviderExchangePreset.getInstance());

            // Every call builds a new table from a fresh builder.
            return presetTableBuilder.build();
        }
    }

}
