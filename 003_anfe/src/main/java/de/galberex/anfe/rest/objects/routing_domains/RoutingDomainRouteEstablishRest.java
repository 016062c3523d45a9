/*
 * Converts one route-establish entry into an IPCX struct or JSON, choosing the payload by its
 * establish type. The action is always written first, then only the parts belonging to that type:
 * accept targets for ACCEPT, parallel calls and a lookup directory for FORK, a rewrite for
 * REDIRECT, a status for REJECT and nothing for IGNORE. Enum values are turned into JSON text by
 * cutting a fixed-length prefix off their toString. Accept targets pass through
 * RouteEstablishAcceptListRest, which calls RouteEstablishAcceptRest for each element.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablish;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainEstablishmentAction;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainRouteEstablish;
import de.galberex.anfe_ipcx.xzwo.tel.AnfeIpcxTelStatus;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnimplementedEnumError;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.xzwo.tel.TelStatusNoSuccess;
import de.galberex.xzwo.telrt.rewrite.TelrtRewrite;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishForkList;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishType;

public final class RoutingDomainRouteEstablishRest {

    public static AnfeIpcxRoutingDomainRouteEstablish toIpcxStruct(RoutingDomainRouteEstablish source) {
        PbArguments.checkNotNull(source, "source");

        final AnfeIpcxRoutingDomainRouteEstablish.Builder builder = AnfeIpcxRoutingDomainRouteEstablish.Builder.newInstance();

        final TelrtRouteEstablishType establishType = source.getType();
        // The action is set before the switch for every type, IGNORE included, so even an entry
        // without payload carries its action.
        builder.setAction(actionToIpcx(establishType));

        switch(establishType) {
            case ACCEPT:
                builder.setRoutingTargets(RouteEstablishAcceptListRest.toIpcxStruct(source.getAccepts()));
                break;
            case FORK:
                builder.setParallelCalls(TelrtRouteEstablishForkListRest.toIpcxStruct(source.getForks()));
                // The lookup directory optional is passed as it stands, whereas toJson writes it
                // only when present.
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
                    // The status is carried over by text: the config status's toString is handed
                    // to AnfeIpcxTelStatus.fromString.
                    builder.setRejectStatusCode(AnfeIpcxTelStatus.fromString(source.getRejectStatus().get().toString()));
                }
                break;
            // Reached only for a type constant not listed above; it stops the conversion with
            // PbUnimplementedEnumError instead of producing a struct without payload.
            default:
                throw new PbUnimplementedEnumError(source.getType());
        }

        return builder.build();
    }

    public static PbJsonObject toJson(RoutingDomainRouteEstablish source) {
        PbArguments.checkNotNull(source, "source");

        final PbJsonObject.Builder  builder = PbJsonObject.Builder.newInstance();

        final TelrtRouteEstablishType action = source.getType();
        // For example, a toString of "TELRT_ROUTE_ESTABLISH_TYPE_FORK" is written as "FORK".
        builder.putString(Values.ACTION.toString(), actionToString(action));

        switch(action) {
            case ACCEPT:
                builder.putArray(Stores.ACCEPTS.toString(), RouteEstablishAcceptListRest.toJson(source.getAccepts()));
                break;
            case FORK:
                final TelrtRouteEstablishForkList parallelCalls = source.getForks();
                builder.putArray(Stores.PARALLEL_CALLS.toString(), TelrtRouteEstablishForkListRest.toJsonList(parallelCalls));
                final PbOptional<CsObjectRecordName> lookupDirectoryName = source.getForkDirectoryName();
                if (lookupDirectoryName.isPresent()) {
                    builder.putString(Values.LOOKUP_DIRECTORY_NAME.toString(), lookupDirectoryName.get().toString());
                }
                break;
            case REDIRECT:
                final PbOptional<TelrtRewrite> redirectRewrite = source.getRedirectRewrite();
                if (redirectRewrite.isPresent()) {
                    builder.putObject(Stores.REDIRECT_REWRITE.toString(), TelrtRewriteRest.toJson(redirectRewrite.get()));
                }
                break;
            case REJECT:
                final PbOptional<TelStatusNoSuccess> rejectStatus = source.getRejectStatus();
                if (rejectStatus.isPresent()) {
                    builder.putString(Values.REJECT_STATUS_CODE.toString(), rejectStatusToString(rejectStatus.get()));
                }
                break;
            // IGNORE and any unlisted type add nothing beyond the action, so unlike toIpcxStruct
            // this method never throws for an unknown type.
            default:
        }

        return builder.build();
    }

    /**
     * Only the length of this prefix is used: substring drops its first 27 characters without
     * checking that they match, and a shorter string throws StringIndexOutOfBoundsException.
     */
    private static final String establishTypePrefix = "TELRT_ROUTE_ESTABLISH_TYPE_";

    private static String actionToString(TelrtRouteEstablishType action) {
        PbArguments.checkNotNull(action, "action");
        final String string = action.toString();
        return string.substring(establishTypePrefix.length());
    }

    /**
     * Used the same way, by length only, for reject status codes: "TEL_STATUS_" is 11 characters
     * long.
     */
    private static final String telStatusPrefix = "TEL_STATUS_";

    /**
     * A one-to-one mapping; the switch returns for every listed constant, so the throw after it
     * only fires for an unlisted one.
     */
    private static AnfeIpcxRoutingDomainEstablishmentAction actionToIpcx(TelrtRouteEstablishType action) {
        PbArguments.checkNotNull(action, "action");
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
        throw new PbUnimplementedEnumError(action);
    }

    private static String rejectStatusToString(TelStatusNoSuccess status) {
        PbArguments.checkNotNull(status, "status");
        final String string = status.toString();
        // For example, a toString of "TEL_STATUS_BUSY" would be written as "BUSY".
        return string.substring(telStatusPrefix.length());
    }

    /**
     * Keys of plain string entries; only ACTION is written for every type.
     */
    private enum Values {
        ACTION("action"),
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

    /**
     * Keys of array and object entries, each written only for its matching action.
     */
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


    /**
     * Private constructor: the class only offers static converters.
     */
    private RoutingDomainRouteEstablishRest() {

    }
}
