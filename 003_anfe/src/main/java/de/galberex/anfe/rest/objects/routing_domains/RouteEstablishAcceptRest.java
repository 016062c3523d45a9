/*
 * Converts one accept target of a route-establish entry into two outward forms, an IPCX struct
 * through a builder and a JSON object. Both methods read the same getters of the config object.
 * The five dial-string rewrites and the failover status match are added only when present, and
 * each is converted by TelrtRewriteRest or TelrtRouteStatusMatchRest. The JSON keys come from the
 * two private enums: Values for plain string entries and Stores for nested objects.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAccept;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.TelrtRouteStatusMatchRest;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRouteEstablishAccept;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.xzwo.telrt.rewrite.TelrtRewrite;
import de.galberex.xzwo.telrt.route.TelrtRouteStatusMatch;

public class RouteEstablishAcceptRest {

    /**
     * Keys of JSON entries that hold plain strings; toString returns the key text, so the constant
     * names themselves never appear in the JSON.
     */
    private enum Values {
        TARGET_NODE("destinationNodeId"),
        ROUTING_FORWARD_PROFILE("routingForwardProfileId");

        final String name;

        Values(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Keys of JSON entries whose values are nested objects produced by the rewrite and
     * status-match converters.
     */
    private enum Stores {
        SOURCE_REWRITE("sourceDialStringRewriting"),
        ASSERTED_REWRITE("assertedDialStringRewriting"),
        DESTINATION_REWRITE("destinationDialStringRewriting"),
        TRANSFERRER_REWRITE("transferrerDialStringRewriting"),
        ELIN_REWRITE("elinDialStringRewriting"),
        FAILOVER_MATCH("failoverStatusMatch");

        final String name;

        Stores(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Called once per element by RouteEstablishAcceptListRest.toIpcxStruct; a null source is
     * rejected before any builder work.
     */
    public static AnfeIpcxRouteEstablishAccept toIpcx(RoutingDomainRouteEstablishAccept source) {
        PbArguments.checkNotNull(source, "source");

        final AnfeIpcxRouteEstablishAccept.Builder  builder = AnfeIpcxRouteEstablishAccept.Builder.newInstance();
        // The target node and forward profile are handed to the builder as the getters return
        // them, with no presence check, whereas every rewrite and the failover match below is set
        // only when present and otherwise left unset on the builder.
        builder.setDestinationNodeId(source.getTelephonyStackName());
        builder.setRoutingForwardProfileId(source.getForwarderDomainName());
        if (source.getSourceRewrite().isPresent()) {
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

    /**
     * Each absent optional just omits its key, so an accept with only a target node yields an
     * object with the single key "destinationNodeId".
     */
    public static PbJsonObject toJson(RoutingDomainRouteEstablishAccept object) {
        final PbJsonObject.Builder builder = PbJsonObject.Builder.newInstance();
        if (object.getTelephonyStackName().isPresent()) {
            // Record names are written through their toString, so the JSON holds the name text
            // rather than a nested object.
            builder.putString(Values.TARGET_NODE.toString(), object.getTelephonyStackName().get().toString());
        }
        if (object.getForwarderDomainName().isPresent()) {
            builder.putString(Values.ROUTING_FORWARD_PROFILE.toString(), object.getForwarderDomainName().get().toString());
        }
        if (object.getSourceRewrite().isPresent()) {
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
            builder.putObject(Stores.FAILOVER_MATCH.toString(), TelrtRouteStatusMatchRest.toJson(object.getFailoverStatusMatch().get()));
        }
        return builder.build();
    }

}
