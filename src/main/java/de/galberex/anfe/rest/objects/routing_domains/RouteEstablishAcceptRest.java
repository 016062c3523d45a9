/*
 * Converts a route establish accept entry into two output forms: a REST JSON object and an ipcx
 * struct. Both conversions read the same parts of the source: the target stack name, the forwarder
 * domain name, five dial string rewrites and the failover status match. Rewrites are converted by
 * TelrtRewriteRest and the status match by TelrtRouteStatusMatchRest. The two private enums hold
 * the JSON key names. The class keeps no state, and each method works on its argument alone.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAccept;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.TelrtRouteStatusMatchRest;
import de.galberex.base.JsonObject;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRouteEstablishAccept;
import de.galberex.pb.PbArguments;

/**
 * Both conversions are static and independent, so they can be called in any order.
 */
public class RouteEstablishAcceptRest {

    /**
     * Writes only the fields that are present, so absent parts are left out of the JSON rather
     * than written as null.
     */
    public static JsonObject toJson(final RoutingDomainRouteEstablishAccept object) {
        final var builder = JsonObject.Builder.newInstance();

        if (object.getTelephonyStackName().isPresent()) {
            // Record names are written through their toString, so the JSON holds the plain name
            // text rather than a nested object.
            builder.putString(Values.TARGET_NODE.toString(), object.getTelephonyStackName().get().toString());
        }
        if (object.getForwarderDomainName().isPresent()) {
            builder.putString(Values.ROUTING_FORWARD_PROFILE.toString(), object.getForwarderDomainName().get().toString());
        }
        if (object.getSourceRewrite().isPresent()) {
            // Each rewrite becomes a nested object built by TelrtRewriteRest under the key taken
            // from Stores; changing a key string there changes the wire format.
            builder.putObject(Stores.SOURCE_REWRITE.toString(), TelrtRewriteRest.toJson(object.getSourceRewrite().get()));
        }
        if (object.getAssertedRewrite().isPresent()) {
            builder.putObject(Stores.ASSERTED_REWRITE.toString(), TelrtRewriteRest.toJson(object.getAssertedRewrite().get()));
        }
        if (object.getDestinationRewrite().isPresent()) {
            builder.putObject(Stores.DESTINATION_REWRITE.toString(), TelrtRewriteRest.toJson(object.getDestinationRewrite().get()));
        }
        if (object.getTransferrerRewrite().isPresent()) {
            builder.putObject(Stores.TRANSFERRER_REWRITE.toString(), TelrtRewriteRest.toJson(object.getTransferrerRewrite().get()));
        }
        if (object.getElinRewrite().isPresent()) {
            builder.putObject(Stores.ELIN_REWRITE.toString(), TelrtRewriteRest.toJson(object.getElinRewrite().get()));
        }
        if (object.getFailoverStatusMatch().isPresent()) {
            // The failover match uses its own converter, not the rewrite one.
            builder.putObject(Stores.FAILOVER_MATCH.toString(), TelrtRouteStatusMatchRest.toJson(object.getFailoverStatusMatch().get()));
        }

        return builder.build();
    }

    /**
     * Values holds the keys for plain string fields, while Stores holds the keys for nested
     * objects.
     */
    private enum Values {
        /**
         * Same key names as the destination and profile values in RoutingDomainRouteEstablishRest,
         * so both outputs share one vocabulary.
         */
        TARGET_NODE("destinationNodeId"),
        ROUTING_FORWARD_PROFILE("routingForwardProfileId");

        final String name;

        Values(final String name) {
            this.name = name;
        }

        /**
         * toString returns the JSON key, and toJson uses it as the key when writing.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    private enum Stores {
        SOURCE_REWRITE("sourceDialStringRewriting"),
        ASSERTED_REWRITE("assertedDialStringRewriting"),
        DESTINATION_REWRITE("destinationDialStringRewriting"),
        TRANSFERRER_REWRITE("transferrerDialStringRewriting"),
        ELIN_REWRITE("elinDialStringRewriting"),
        /**
         * Java allows the trailing comma before the semicolon; it adds no constant.
         */
        FAILOVER_MATCH("failoverStatusMatch"),;

        final String name;

        Stores(final String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The node id and forward profile are passed through even when they are empty. Each rewrite
     * and the failover match is set only when present, so absent ones stay unset.
     */
    public static AnfeIpcxRouteEstablishAccept toIpcx(RoutingDomainRouteEstablishAccept source) {
        // A null source throws here, before any builder is created.
        PbArguments.checkNotNull(source, "source");

        final AnfeIpcxRouteEstablishAccept.Builder  builder = AnfeIpcxRouteEstablishAccept.Builder.newInstance();
        // These two setters take the optionals as they are, not the string form written by toJson.
        builder.setDestinationNodeId(source.getTelephonyStackName());
        builder.setRoutingForwardProfileId(source.getForwarderDomainName());
        if (source.getSourceRewrite().isPresent()) {
            // Each rewrite and the failover match pass through the ipcx converter of the same
            // helper class that toJson uses, so both outputs cover the same parts.
            builder.setSourceDialStringRewriting(TelrtRewriteRest.toIpcxStruct(source.getSourceRewrite().get()));
        }
        if (source.getAssertedRewrite().isPresent()) {
            builder.setAssertedDialStringRewriting(TelrtRewriteRest.toIpcxStruct(source.getAssertedRewrite().get()));
        }
        if (source.getDestinationRewrite().isPresent()) {
            builder.setDestinationDialStringRewriting(TelrtRewriteRest.toIpcxStruct(source.getDestinationRewrite().get()));
        }
        if (source.getTransferrerRewrite().isPresent()) {
            builder.setTransferrerDialStringRewriting(TelrtRewriteRest.toIpcxStruct(source.getTransferrerRewrite().get()));
        }
        if (source.getElinRewrite().isPresent()) {
            builder.setElinDialStringRewriting(TelrtRewriteRest.toIpcxStruct(source.getElinRewrite().get()));
        }
        if (source.getFailoverStatusMatch().isPresent()) {
            builder.setFailoverStatusMatch(TelrtRouteStatusMatchRest.toIpcxStruct(source.getFailoverStatusMatch().get()));
        }
        return builder.build();
    }
}
