package de.galberex.anfe.rest.objects.nodes;

import com.google.common.collect.ImmutableSet;
import de.galberex.anfe.rest.RestApi;
import de.galberex.base.Count;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

/**
 * Task that exposes the node REST endpoints. Every path under /api/nodes is served through one
 * shared connection queue, so all of them are handled by a single consumer in arrival order rather
 * than by one worker per path.
 */
public final class NodeWebService extends AsyncHaltTaskTemplate {

    /**
     * Holds the shared queue and the registrar it is published to. All registration happens in
     * startImpl, so no path is reachable before the task has started.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * One queue for every path below. Requests to different endpoints therefore wait behind
         * each other, and whatever polls this queue has to tell them apart by path and method.
         */
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();
        /**
         * Registrar that maps a path, an allowed method set and a request domain onto a queue.
         * Every call in startImpl passes the same domain, so all node endpoints share the access
         * rules of the REST API.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;

        /**
         * Registers each node endpoint and only then hooks the task up to the queue. A new
         * endpoint needs both a trace line and a registration here; leaving out the registration
         * means its requests are never routed to this queue.
         */
        @Override
        protected void startImpl() {
            // Name passed to the trace calls, so every registration line can be traced back to
            // this method.
            final String METHOD = "startImpl";

            // * /api/nodes/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/get");
            // Read-only endpoints are registered without a Count argument, while the write
            // endpoints below pass one. Whatever the registrar does by default for the missing
            // value applies to all GET paths.
            this.fixRegistrar.addRequestQueue("/api/nodes/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/addSystem
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/addSystem");
            // Endpoints that take a payload pass Count.valueOf(1024); the remove, clear and
            // request calls further down mostly pass Count.valueOf(0). A new POST or PUT path
            // should follow the value used by its siblings rather than the GET form.
            this.fixRegistrar.addRequestQueue("/api/nodes/addSystem", ImmutableSet.of(WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/systemProfiles/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/systemProfiles/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/systemProfiles/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/addProvider
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/addProvider");
            this.fixRegistrar.addRequestQueue("/api/nodes/addProvider", ImmutableSet.of(WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/providerProfiles/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/providerProfiles/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/providerProfiles/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/msTeamsCarriers/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/msTeamsCarriers/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/msTeamsCarriers/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/addSipPhoneRegistrar
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/addSipPhoneRegistrar");
            this.fixRegistrar.addRequestQueue("/api/nodes/addSipPhoneRegistrar", ImmutableSet.of(WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/incomingManipulations/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/incomingManipulations/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/incomingManipulations/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/incomingManipulations/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/incomingManipulations/set");
            this.fixRegistrar.addRequestQueue("/api/nodes/incomingManipulations/set", ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/incomingManipulations/add
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/incomingManipulations/add");
            // The add paths accept both PUT and POST, unlike set, which accepts PUT only. A client
            // may use either method here, so narrowing this set would break callers that send the
            // other one.
            this.fixRegistrar.addRequestQueue("/api/nodes/incomingManipulations/add", ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/incomingManipulations/remove
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/incomingManipulations/remove");
            // DELETE paths in this group pass Count.valueOf(0), unlike the 1024 used by set and
            // add.
            this.fixRegistrar.addRequestQueue("/api/nodes/incomingManipulations/remove", ImmutableSet.of(WebServerHttpMethod.DELETE), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(0));
            // * /api/nodes/outgoingManipulations/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/outgoingManipulations/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/outgoingManipulations/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/outgoingManipulations/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/outgoingManipulations/set");
            this.fixRegistrar.addRequestQueue("/api/nodes/outgoingManipulations/set", ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/outgoingManipulations/add
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/outgoingManipulations/add");
            this.fixRegistrar.addRequestQueue("/api/nodes/outgoingManipulations/add", ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/outgoingManipulations/remove
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/outgoingManipulations/remove");
            this.fixRegistrar.addRequestQueue("/api/nodes/outgoingManipulations/remove", ImmutableSet.of(WebServerHttpMethod.DELETE), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(0));
            // * /api/nodes/networkPeerWhitelist/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/networkPeerWhitelist/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/networkPeerWhitelist/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/networkPeerWhitelist/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/networkPeerWhitelist/set");
            this.fixRegistrar.addRequestQueue("/api/nodes/networkPeerWhitelist/set", ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/networkPeerWhitelist/add
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/networkPeerWhitelist/add");
            this.fixRegistrar.addRequestQueue("/api/nodes/networkPeerWhitelist/add", ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/networkPeerWhitelist/remove
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/networkPeerWhitelist/remove");
            // This DELETE path passes Count.valueOf(1024) rather than 0, unlike the other remove
            // paths in this method. The same is true of /api/nodes/transportConnections/remove.
            this.fixRegistrar.addRequestQueue("/api/nodes/networkPeerWhitelist/remove", ImmutableSet.of(WebServerHttpMethod.DELETE), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/networkSecurityProfileName/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/networkSecurityProfileName/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/networkSecurityProfileName/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/networkSecurityProfileName/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/networkSecurityProfileName/set");
            // Unlike the other set paths, this one accepts POST as well as PUT.
            this.fixRegistrar.addRequestQueue("/api/nodes/networkSecurityProfileName/set", ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/remove
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/remove");
            // Removal of the node itself, registered with Count.valueOf(0) like most of the other
            // DELETE paths.
            this.fixRegistrar.addRequestQueue("/api/nodes/remove", ImmutableSet.of(WebServerHttpMethod.DELETE), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(0));
            // * /api/nodes/port/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/port/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/port/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/port/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/port/set");
            this.fixRegistrar.addRequestQueue("/api/nodes/port/set", ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/tlsPort/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/tlsPort/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/tlsPort/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/tlsPort/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/tlsPort/set");
            this.fixRegistrar.addRequestQueue("/api/nodes/tlsPort/set", ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/tenants/fqdn/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/tenants/fqdn/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/tenants/fqdn/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/tenants/fqdn/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/tenants/fqdn/set");
            this.fixRegistrar.addRequestQueue("/api/nodes/tenants/fqdn/set", ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/overrideHostname/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/overrideHostname/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/overrideHostname/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/overrideHostname/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/overrideHostname/set");
            this.fixRegistrar.addRequestQueue("/api/nodes/overrideHostname/set", ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/certificates/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/certificates/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/certificates/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/certificates/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/certificates/set");
            this.fixRegistrar.addRequestQueue("/api/nodes/certificates/set", ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/certificateChain/request
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/certificateChain/request");
            // The only POST path here registered with Count.valueOf(0); every other POST path
            // passes 1024.
            this.fixRegistrar.addRequestQueue("/api/nodes/certificateChain/request", ImmutableSet.of(WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(0));
            // * /api/nodes/certificateChain/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/certificateChain/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/certificateChain/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/certificateChain/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/certificateChain/set");
            this.fixRegistrar.addRequestQueue("/api/nodes/certificateChain/set", ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/certificateChain/add
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/certificateChain/add");
            this.fixRegistrar.addRequestQueue("/api/nodes/certificateChain/add", ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/certificateChain/remove
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/certificateChain/remove");
            // remove and clear share the DELETE method and Count.valueOf(0) but are separate
            // paths, so they are told apart by path and not by method.
            this.fixRegistrar.addRequestQueue("/api/nodes/certificateChain/remove", ImmutableSet.of(WebServerHttpMethod.DELETE), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(0));
            // * /api/nodes/certificateChain/clear
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/certificateChain/clear");
            this.fixRegistrar.addRequestQueue("/api/nodes/certificateChain/clear", ImmutableSet.of(WebServerHttpMethod.DELETE), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(0));
            // * /api/nodes/trustedCertificates/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/trustedCertificates/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/trustedCertificates/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/trustedCertificates/add
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/trustedCertificates/add");
            this.fixRegistrar.addRequestQueue("/api/nodes/trustedCertificates/add", ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/trustedCertificates/clear
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/trustedCertificates/clear");
            this.fixRegistrar.addRequestQueue("/api/nodes/trustedCertificates/clear", ImmutableSet.of(WebServerHttpMethod.DELETE), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(0));
            // * /api/nodes/transportConnections/get
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/transportConnections/get");
            this.fixRegistrar.addRequestQueue("/api/nodes/transportConnections/get", ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
            // * /api/nodes/transportConnections/add
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/transportConnections/add");
            // This add path accepts POST only, while the other add paths also accept PUT.
            this.fixRegistrar.addRequestQueue("/api/nodes/transportConnections/add", ImmutableSet.of(WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/transportConnections/remove
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/transportConnections/remove");
            // This remove path passes Count.valueOf(1024), as networkPeerWhitelist/remove does,
            // while the other remove paths pass 0.
            this.fixRegistrar.addRequestQueue("/api/nodes/transportConnections/remove", ImmutableSet.of(WebServerHttpMethod.DELETE), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/transportConnections/set
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/transportConnections/set");
            // This set path accepts both POST and PUT; the other set paths, apart from
            // networkSecurityProfileName/set, take PUT only.
            this.fixRegistrar.addRequestQueue("/api/nodes/transportConnections/set", ImmutableSet.of(WebServerHttpMethod.POST, WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(1024));
            // * /api/nodes/transportConnections/clear
            this.isTrs.appendFmt(this.getClass(), METHOD, "Adding request queue for \"%s\" to webserver.", "/api/nodes/transportConnections/clear");
            // Clearing the transport connections is a DELETE with Count.valueOf(0), the same form
            // as the other clear paths.
            this.fixRegistrar.addRequestQueue("/api/nodes/transportConnections/clear", ImmutableSet.of(WebServerHttpMethod.DELETE), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, Count.valueOf(0));

            // Registered last, after every path is in place, so the task is alerted whenever the
            // queue can be polled. Without this call, requests would pile up in the queue and
            // never be taken out.
            this.intQueue.addCanPollAlertable(this.isTask.asAlertable());
        }
    }
}
