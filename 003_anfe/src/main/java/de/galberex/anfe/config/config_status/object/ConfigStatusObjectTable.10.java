package de.galberex.anfe.config.config_status.object;
import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusStub;
import de.galberex.anfe.config.config_status.ConfigStatusUnknownObject;
import de.galberex.anfe.config.load_balancer.LoadBalancer;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervision;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.anfe.config.provisioning.ProvisioningServer;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.anfe.config.rate_limiter.RateLimiter;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervision;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomain;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomain;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

import java.util.HashMap;
import java.util.Iterator;

public final class ConfigStatusObjectTable implements Iterable<ConfigStatusObjectRecord<?, ?>> {

    private static final ConfigStatusObjectTable EMPTY_INSTANCE = new ConfigStatusObjectTable(Builder.newInstance());

    private final class Candidate {
        private final ConfigStatusObjectRecord<?, ?> object;
        private final ConfigStatusObjectTable referencingObjects;

        public Candidate(ConfigStatusObjectRecord<?, ?> object, ConfigStatusObjectTable referencingObjects) {
            Arguments.checkNotNull(object, "object");
            Arguments.checkNotNull(referencingObjects, "referencingObjects");
            this.object = object;
            this.referencingObjects = referencingObjects;
        }

        public ConfigStatusObjectRecord<?, ?> getObject() {
            return object;
        }

        public ConfigStatusObjectTable getReferencingObjects() {
            return referencingObjects;
        }
    }

    private final class SetCommentGraphVisitor extends ConfigStatusObjectRecordTraverseVisitor {

        private final String oldComment;
        private final CsObjectRecordNameSet blackList;
        private final CsObjectRecordNameSet whiteList;

        private final Builder objectsToSetCommentBuilder = Builder.newInstance();

        private SetCommentGraphVisitor(String oldComment, CsObjectRecordNameSet blackList, CsObjectRecordNameSet whiteList) {
            Arguments.checkNotNull(oldComment, "oldComment");
            Arguments.checkNotNull(blackList, "blackList");
            Arguments.checkNotNull(whiteList, "whiteList");
            this.oldComment = oldComment;
            this.blackList = blackList;
            this.whiteList = whiteList;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, MsGraphClient object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.msGraphClients().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, MsTeamsConnectivity object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.msTeamsConnectivitys().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, MsTeamsTenant object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.msTeamsTenants().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, NetworkController object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.networkControllers().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, NetworkSecurityProfile object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.networkSecurityProfiles().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, NumberValidationRouteSupervision object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.numberValidationRouteSupervisions().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, OauthClient object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.oauthClients().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, ProvisioningServer object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.provisioningServers().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, QosProfile object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.qosProfiles().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, RestClientRouteSupervision object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.restClientRouteSupervisions().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, SipAuthenticationStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, false)) {
                objectsToSetCommentBuilder.sipAuthenticationStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, SipLoadBalancingStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.sipLoadBalancingStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, SiprecMediaRecorder object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.siprecMediaRecorders().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, SipRegistrar object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.sipRegistrars().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, SipRoutesPlainRoute object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.sipRoutesPlainRoutes().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, SipStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.sipStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, SipUserAgentRegistration object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.sipUserAgentRegistrations().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, SipUserAgentStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.sipUserAgentStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, SrvLoadBalancer object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.srvLoadBalancers().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, StaticDialStringDirectory object) {
            if (isSetCommentAllowed(oldComment, parent, object, false)) {
                objectsToSetCommentBuilder.staticDialStringDirectories().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, StaticUserDirectory object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.staticUserDirectories().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyBasedMediaSourcesProvider object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.telephonyBasedMediaSourcesProviders().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyElinDomain object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.telephonyElinDomains().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyForwardingStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.telephonyForwardingStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRewriteDomain object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.telephonyRewriteDomains().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRouterForwarderDomain object) {
            if (isSetCommentAllowed(oldComment, parent, object, false)) {
                objectsToSetCommentBuilder.telephonyRouterForwarderDomains().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRouterStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, false)) {
                objectsToSetCommentBuilder.telephonyRouterStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, false)) {
                objectsToSetCommentBuilder.telephonyStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, CapiClientNode object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.capiClientNodes().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, XcapiControllerNode object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.xcapiControllerNodes().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaSipStack object) {
            boolean setCommentAllowedDefault = true;
            // Unter einer StandardTransportConnection nur per whiteList oder ohne parent setzen
            if (parent.isPresent() && parent.get() instanceof StandardTransportConnection) {
                setCommentAllowedDefault = false;
            }
            if (isSetCommentAllowed(oldComment, parent, object, setCommentAllowedDefault)) {
                objectsToSetCommentBuilder.telephonyViaSipStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaUcmaStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.telephonyViaUcmaStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaWebrtcStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.telephonyViaWebrtcStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, WebrtcServerStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.webrtcServerStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, WebsocketStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.websocketStacks().add(object);
                return true;
            }
            return false;
        }

        private boolean isSetCommentAllowed(String oldComment, Optional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusObjectRecord<?, ?> object, boolean setCommentAllowedDefault) {
            Arguments.checkNotNull(oldComment, "oldComment");
            Arguments.checkNotNull(parent, "parent");
            Arguments.checkNotNull(object, "object");

            // blackList hat hoechste Prioritaet, whiteList zweit-hoechste
            if (this.blackList.contains(object.getName())) {
                return false;
            }
            if (this.whiteList.contains(object.getName())) {
                return true;
            }

            // Wenn kein parent vorhanden ist dann auf jeden Fall setzen
            if (!parent.isPresent()) {
                return true;
            }

            // Wenn der Edge-Case eintritt, dann nicht setzen
            if (!setCommentAllowedDefault) {
                return false;
            }

            // Wenn das Objekt nicht den alten Kommentar hat, dann nicht setzen
            if (!oldComment.equalsIgnoreCase(object.getComment().trim())) {
                return false;
            }

            return true;
        }

    }

    private final class RemoveGraphVisitor extends ConfigStatusObjectRecordTraverseVisitor {

        private final CsObjectRecordNameSet blackList;
        private final CsObjectRecordNameSet whiteList;

        private final HashMap<CsObjectRecordName, Candidate> candidates = new HashMap<>();

        private RemoveGraphVisitor(CsObjectRecordNameSet blackList, CsObjectRecordNameSet whiteList) {
            Arguments.checkNotNull(blackList, "blackList");
            Arguments.checkNotNull(whiteList, "whiteList");
            this.blackList = blackList;
            this.whiteList = whiteList;
        }

        public ConfigStatusObjectTable buildResult() {
            // (1) entferne diejenigen Kandidaten, die von Objekten referenziert werden, die selbst
            // keine Kandidaten (mehr) sind

            int candidatesCount;
            do {
                candidatesCount = this.candidates.size();
                Iterator<Candidate> candidatesIt = this.candidates.values().iterator();
                while (candidatesIt.hasNext()) {
                    Candidate candidate = candidatesIt.next();
                    for (ConfigStatusObjectRecord<?, ?> referencingObject : candidate.getReferencingObjects()) {
                        if (!this.candidates.containsKey(referencingObject.getName())) {
                            candidatesIt.remove();
                            break;
                        }
                    }
                }

            } while (candidatesCount != this.candidates.size());

            if (this.candidates.isEmpty()) {
                return EMPTY_INSTANCE;
            }

            // (2) Resultat zusammenstellen
            Builder objectsToRemoveBuilder = ConfigStatusObjectTable.Builder.newInstance();
            for (Candidate candidate : this.candidates.values()) {
                candidate.getObject().addTo(objectsToRemoveBuilder);
            }

            return objectsToRemoveBuilder.build();
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, AggregateDirectory object) {
            return addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, LoadBalancer object) {
            return addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, StandardTransportConnection object) {
            return addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, AzureActiveDirectory object) {
            return addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, CapiClient object) {
            return addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, XcapiControllerDomain object) {
            return addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, XcapiController object) {
            return addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, Condition object) {
            return addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, RateLimiter object) {
            return addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusStub object) {
            return addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusUnknownObject object) {
            return addCandidate(parent, object, true);
        }

    }

}
