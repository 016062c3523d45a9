/*
 * Serializes one establishment route of a routing domain to REST JSON and to an IPC struct. Both
 * paths write the route's action first and then only the fields that belong to that action:
 * routing targets for ACCEPT, a rewrite for REDIRECT, a status code for REJECT, parallel calls and
 * a directory for FORK, and nothing more for IGNORE. In JSON the action and reject status are enum
 * strings with a fixed prefix stripped; in IPC they are mapped to IPC enum and status types.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.tel.TelStatusNoSuccess;
import de.galberex.xzwo.telrt.rewrite.TelrtRewrite;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishForkList;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishType;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainRouteEstablish;
import de.galberex.anfe_ipcx.xzwo.tel.AnfeIpcxTelStatus;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainEstablishmentAction;

public final class RoutingDomainRouteEstablishRest {
    
    public static JsonObject toJson(final TelephonyRouterRouteEstablish source) {
        PbArguments.checkNotNull(source, "source");
        
        JsonObject.Builder builder = JsonObject.Builder.newInstance();
        
        final TelrtRouteEstablishType action = source.getType();
        // The action is written for every type, including ones the switch below does not list,
        // such as IGNORE.
        builder.putString(Values.ACTION.toString(), actionToString(action));
        
        switch (action) {
            case ACCEPT:
                // The targets array is written even when the accept list is empty.
                builder.putArray(Stores.ACCEPTS.toString(),
                    RouteEstablishAcceptListRest.toJson(source.getAccepts()));
                break;
            case REDIRECT:
                PbOptional<TelrtRewrite> redirectRewrite = source.getRedirectRewrite();
                if (redirectRewrite.isPresent()) {
                    // Without a rewrite the REDIRECT route is written as the action alone.
                    builder.putObject(Stores.REDIRECT_REWRITE.toString(), TelrtRewriteRest.toJson(redirectRewrite.get()));
                }
                break;
            case REJECT:
                PbOptional<TelStatusNoSuccess> rejectStatus = source.getRejectStatus();
                if (rejectStatus.isPresent()) {
                    // Likewise a REJECT route without a status gets no rejectStatusCode key.
                    builder.putString(Values.REJECT_STATUS_CODE.toString(), rejectStatusToString(rejectStatus.get()));
                }
                break;
            case FORK:
                TelrtRouteEstablishForkList parallelCalls = source.getForks();
                // parallelCalls is written unconditionally, unlike the optional directory below.
                builder.putArray(Stores.PARALLEL_CALLS.toString(), TelrtRouteEstablishForkListRest.toJsonList(parallelCalls));
                PbOptional<CsObjectRecordName> lookupDirectoryName = source.getForkDirectoryName();
                // The bare directory name is written only when one is set.
                if (lookupDirectoryName.isPresent()) {
                    builder.putString(Values.LOOKUP_DIRECTORY_NAME.toString(), lookupDirectoryName.get().toString());
                }
                break;
            default:
                break;
        }
        
        return builder.build();
    }
    
    private static String actionToString(final TelrtRouteEstablishType action) {
        PbArguments.checkNotNull(action, "action");
        final String string = action.toString();
        // Only the prefix length is skipped, not its text: a toString of
        // TELRT_ROUTE_ESTABLISH_TYPE_REJECT gives REJECT by dropping the first 27 characters, and
        // a string shorter than 27 characters throws StringIndexOutOfBoundsException.
        return string.substring(establishTypePrefix.length());
    }
    
    private static String rejectStatusToString(final TelStatusNoSuccess status) {
        PbArguments.checkNotNull(status, "status");
        final String string = status.toString();
        // The same rule with the 11 characters of TEL_STATUS_; the JSON carries the remaining
        // status name.
        return string.substring(telStatusPrefix.length());
    }
    
    private RoutingDomainRouteEstablishRest() {
        // not instantiated
    }
    
    /**
     * Declared after the methods that use them; they are initialized with the class, before any of
     * its static methods runs, so the order in the source does not matter.
     */
    private static final String establishTypePrefix = "TELRT_ROUTE_ESTABLISH_TYPE_";
    private static final String telStatusPrefix = "TEL_STATUS_";
    
    private enum Values {
        
        ACTION("action"),
        DESTINATION_NODE_NAME("destinationNodeId"),
        ROUTING_FORWARD_PROFILE_NAME("routingForwardProfileId"),
        REJECT_STATUS_CODE("rejectStatusCode"),
        LOOKUP_DIRECTORY_NAME("lookupDirectoryId");
        
        private final String name;
        
        Values(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }
        
        @Override
        public String toString() {
            return name;
        }
    }
    
    private enum Stores {
        ACCEPTS("routingTargets"),
        REDIRECT_REWRITE("redirectRewrite"),
        PARALLEL_CALLS("parallelCalls");
        private final String name;
    
        Stores(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }
    
        @Override
        public String toString() {
            return name;
        }
    }
    

    public static AnfeIpcxRoutingDomainRouteEstablish toIpcxStruct(TelephonyRouterRouteEstablish source) {
        PbArguments.checkNotNull(source, "source");

        final AnfeIpcxRoutingDomainRouteEstablish.Builder builder = AnfeIpcxRoutingDomainRouteEstablish.Builder.newInstance();

        final TelrtRouteEstablishType establishType = source.getType();
        builder.setAction(actionToIpcx(establishType));

        // Both switches and actionToIpcx must list every TelrtRouteEstablishType. A new constant
        // reaches UnimplementedEnumError here, but toJson silently writes the action string
        // alone.
        switch(establishType) {
            case ACCEPT:
                builder.setRoutingTargets(RouteEstablishAcceptListRest.toIpcxStruct(source.getAccepts()));
                break;
            case FORK:
                builder.setParallelCalls(TelrtRouteEstablishForkListRest.toIpcxStruct(source.getForks()));
                // The directory id is set as a PbOptional even when empty, while toJson leaves the
                // key out in that case.
                builder.setLookupDirectoryId(source.getForkDirectoryName());
                break;
            case IGNORE:
                break;
            case REDIRECT:
                if (source.getRedirectRewrite().isPresent()) {
                    builder.setRedirectRewrite(TelrtRewriteRest.toIpcxStruct(source.getRedirectRewrite().get()));
                }
                break;
            case REJECT:
                if (source.getRejectStatus().isPresent()) {
                    // The no-success status is widened with asTelStatus before conversion, so IPC
                    // gets a status object rather than the stripped name used in JSON.
                    builder.setRejectStatusCode(AnfeIpcxTelStatus.fromXzwo(source.getRejectStatus().get().asTelStatus()));
                }
                break;
            default:
                // actionToIpcx runs first and lists the same five types, so an unlisted type
                // normally throws there before this point.
                throw new UnimplementedEnumError(source.getType());
        }

        return builder.build();
    }

    private static AnfeIpcxRoutingDomainEstablishmentAction actionToIpcx(TelrtRouteEstablishType action) {
        PbArguments.checkNotNull(action, "action");
        // No default branch: every listed case returns, and any other value falls through to the
        // throw after the switch. Each type maps to the IPC constant of the same name.
        switch (action) {
            case ACCEPT:
                return AnfeIpcxRoutingDomainEstablishmentAction.ACCEPT;
            case FORK:
                return AnfeIpcxRoutingDomainEstablishmentAction.FORK;
            case IGNORE:
                return AnfeIpcxRoutingDomainEstablishmentAction.IGNORE;
            case REDIRECT:
                return AnfeIpcxRoutingDomainEstablishmentAction.REDIRECT;
            case REJECT:
                return AnfeIpcxRoutingDomainEstablishmentAction.REJECT;
        }
        throw new UnimplementedEnumError(action);
    }
}
