/*
 * Converts a route establish setting between its config object and two wire forms, a PbStore and a
 * JSON object, and applies JSON back onto an existing setting. Both output methods write the
 * action name first and then only the fields that belong to that action. The ACCEPT branch can
 * express at most one accept entry and throws RestVersionIncompatibleException for more.
 * copyWithJson instead reads every known key whatever the action, so JSON can set fields of
 * actions other than the chosen one. Action and reject status values travel as enum names with a
 * fixed prefix removed on output and put back on input.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAccept;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAcceptList;
import de.galberex.anfe.rest.RestVersionIncompatibleException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.tel.TelStatusNoSuccess;
import de.galberex.xzwo.telrt.rewrite.TelrtRewrite;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishForkList;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishType;

public final class RoutingDomainRouteEstablishRestV0 {
    /**
     * Keys for plain string fields; the constant names do not match the key text, e.g.
     * DESTINATION_NODE_NAME is written as "destinationNodeId". toString returns the key, and every
     * call site uses it.
     */
    private enum Values {
        ACTION("action"),
        DESTINATION_NODE_NAME("destinationNodeId"),
        ROUTING_FORWARD_PROFILE_NAME("routingForwardProfileId"),
        REJECT_STATUS_CODE("rejectStatusCode"),
        LOOKUP_DIRECTORY_NAME("lookupDirectoryId");

        private final String name;

        Values(String name) {
            checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Keys for nested values: a rewrite store or object, and the list of parallel calls.
     */
    private enum Stores {
        REDIRECT_REWRITE("redirectRewrite"),
        PARALLEL_CALLS("parallelCalls");

        private final String name;

        Stores(String name) {
            checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }


    /**
     * Removed from TelrtRouteEstablishType names on output and prepended on input, so the wire
     * text is only the suffix.
     */
    private static final String establishTypePrefix = "TELRT_ROUTE_ESTABLISH_TYPE_";
    private static final String telStatusPrefix = "TEL_STATUS_";

    /**
     * Builds the PbStore form. Only the action's own fields are written, and optional fields are
     * left out when absent rather than written empty.
     */
    public static PbStore toIpcxStruct(TelephonyRouterRouteEstablish source) throws RestVersionIncompatibleException {
        checkNotNull(source, "source");

        PbStore.Builder builder = PbStore.Builder.newInstance();

        final TelrtRouteEstablishType action = source.getType();
        builder.setValue(Values.ACTION.toString(), actionToString(action));

        switch (action) {
            case ACCEPT:
                // An empty accept list writes no accept keys. One entry writes its names. Two or
                // more cannot be expressed in this format and raise the incompatibility exception
                // with argument 1.
                if (source.getAccepts().size() == 1) {
                    // Both names come from entry 0 and are written independently, so either can
                    // appear without the other.
                    final PbOptional<CsObjectRecordName> destinationNodeName = source.getAccepts().get(0).getTelephonyStackName();
                    if (destinationNodeName.isPresent()) {
                        builder.setValue(Values.DESTINATION_NODE_NAME.toString(), destinationNodeName.get().toString());
                    }

                    final PbOptional<CsObjectRecordName> routingForwardProfileName = source.getAccepts().get(0).getForwarderDomainName();
                    if (routingForwardProfileName.isPresent()) {
                        builder.setValue(Values.ROUTING_FORWARD_PROFILE_NAME.toString(), routingForwardProfileName.get().toString());
                    }
                } else if (!source.getAccepts().isEmpty()) {
                    throw RestVersionIncompatibleException.newResponseDataIncompatibleInstance(1);
                }
                break;
            case IGNORE:
                break;
            case REDIRECT:
                final PbOptional<TelrtRewrite> redirectRewrite = source.getRedirectRewrite();
                if (redirectRewrite.isPresent()) {
                    // The rewrite is converted by TelrtRewriteRest and nested as a sub-store under
                    // "redirectRewrite".
                    builder.setStore(Stores.REDIRECT_REWRITE.toString(), TelrtRewriteRest.toIpcxStruct(redirectRewrite.get()).store());
                }
                break;
            case FORK:
                final TelrtRouteEstablishForkList parallelCalls = source.getForks();
                // Unlike the optional fields, the parallel calls store is always written for FORK.
                // The lookup directory follows only when set.
                builder.setStore(Stores.PARALLEL_CALLS.toString(), TelrtRouteEstablishForkListRest.toIpcxStruct(parallelCalls).store());
                final PbOptional<CsObjectRecordName> lookupDirectoryName = source.getForkDirectoryName();
                if (lookupDirectoryName.isPresent()) {
                    builder.setValue(Values.LOOKUP_DIRECTORY_NAME.toString(), lookupDirectoryName.get().toString());
                }
                break;
            case REJECT:
                final PbOptional<TelStatusNoSuccess> rejectStatus = source.getRejectStatus();
                if (rejectStatus.isPresent()) {
                    // The status enum name is written without its prefix; see
                    // rejectStatusToString.
                    builder.setValue(Values.REJECT_STATUS_CODE.toString(), rejectStatusToString(rejectStatus.get()));
                }
                break;
            // Reached by a TelrtRouteEstablishType constant that none of the cases above handle.
            default:
                throw new UnimplementedEnumError(action);
        }

        return builder.build();
    }

    /**
     * JSON counterpart of toIpcxStruct with the same keys and the same ACCEPT limit. It has no
     * default branch, so an action not listed here yields an object with only the action key.
     */
    public static JsonObject toJson(TelephonyRouterRouteEstablish source) throws RestVersionIncompatibleException {
        checkNotNull(source, "source");

        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        final TelrtRouteEstablishType action = source.getType();
        builder.putString(Values.ACTION.toString(), actionToString(action));

        switch (action) {
            case ACCEPT:
                if (source.getAccepts().size() == 1) {
                    final PbOptional<CsObjectRecordName> destinationNodeName = source.getAccepts().get(0).getTelephonyStackName();
                    if (destinationNodeName.isPresent()) {
                        builder.putString(Values.DESTINATION_NODE_NAME.toString(), destinationNodeName.get().toString());
                    }

                    final PbOptional<CsObjectRecordName> routingForwardProfileName = source.getAccepts().get(0).getForwarderDomainName();
                    if (routingForwardProfileName.isPresent()) {
                        builder.putString(Values.ROUTING_FORWARD_PROFILE_NAME.toString(), routingForwardProfileName.get().toString());
                    }
                } else if (!source.getAccepts().isEmpty()) {
                    throw RestVersionIncompatibleException.newResponseDataIncompatibleInstance(1);
                }
                break;
            case IGNORE:
                break;
            case REDIRECT:
                final PbOptional<TelrtRewrite> redirectRewrite = source.getRedirectRewrite();
                if (redirectRewrite.isPresent()) {
                    builder.putObject(Stores.REDIRECT_REWRITE.toString(), TelrtRewriteRest.toJson(redirectRewrite.get()));
                }
                break;
            case FORK:
                final TelrtRouteEstablishForkList parallelCalls = source.getForks();
                // Here the forks become a JSON array, where the store form nests them as a
                // sub-store.
                builder.putArray(Stores.PARALLEL_CALLS.toString(), TelrtRouteEstablishForkListRest.toJsonList(parallelCalls));
                final PbOptional<CsObjectRecordName> lookupDirectoryName = source.getForkDirectoryName();
                if (lookupDirectoryName.isPresent()) {
                    builder.putString(Values.LOOKUP_DIRECTORY_NAME.toString(), lookupDirectoryName.get().toString());
                }
                break;
            case REJECT:
                final PbOptional<TelStatusNoSuccess> rejectStatus = source.getRejectStatus();
                if (rejectStatus.isPresent()) {
                    builder.putString(Values.REJECT_STATUS_CODE.toString(), rejectStatusToString(rejectStatus.get()));
                }
                break;
        }

        return builder.build();
    }

    /**
     * Applies the JSON to the default instance, so any key missing from the JSON keeps its default
     * value.
     */
    public static TelephonyRouterRouteEstablish fromJson(JsonObject object) {
        return copyWithJson(TelephonyRouterRouteEstablish.getDefaultInstance(), object);
    }

    /**
     * Starts from a builder of source. Each key present in the JSON overrides its field, and an
     * absent key leaves the source value, so no key can clear a field. Keys are read whatever the
     * action, so the result can hold fields of several actions.
     */
    public static TelephonyRouterRouteEstablish copyWithJson(TelephonyRouterRouteEstablish source, JsonObject object) {
        checkNotNull(source, "source");
        checkNotNull(object, "object");

        TelephonyRouterRouteEstablish.Builder builder = source.newBuilder();

        // When the key is absent, or the lookup gives an empty result, the type stays as it was in
        // source.
        final PbOptional<TelrtRouteEstablishType> action = actionFromString(object.getString(Values.ACTION.toString()));
        if (action.isPresent()) {
            builder.setType(action.get());
        }

        // Route establish (Accept)
        final PbOptional<String> destinationNodeNameString = object.getString(Values.DESTINATION_NODE_NAME.toString());
        final PbOptional<String> routingForwardProfileNameString = object.getString(Values.ROUTING_FORWARD_PROFILE_NAME.toString());
        // The accept list is only touched when at least one accept key is present. Entry 0 is
        // edited in place, so a name missing from the JSON keeps its old value, and any entries
        // after 0 are kept.
        if (destinationNodeNameString.isPresent() || routingForwardProfileNameString.isPresent()) {
            final RoutingDomainRouteEstablishAcceptList.Builder acceptsBuilder = source.getAccepts().newBuilder();
            final RoutingDomainRouteEstablishAccept.Builder acceptBuilder;
            if (acceptsBuilder.isEmpty()) {
                acceptBuilder = RoutingDomainRouteEstablishAccept.Builder.newInstance();
            } else {
                // Starts from the existing entry 0 rather than a fresh accept, so its other field
                // survives.
                acceptBuilder = acceptsBuilder.get(0).newBuilder();
            }

            if (destinationNodeNameString.isPresent()) {
                acceptBuilder.setTelephonyStackName(CsObjectRecordName.fromString(destinationNodeNameString.get()));
            }
            if (routingForwardProfileNameString.isPresent()) {
                acceptBuilder.setForwarderDomainName(CsObjectRecordName.fromString(routingForwardProfileNameString.get()));
            }

            // The edited accept replaces entry 0 of the copied list, or is added when the list is
            // empty.
            if (acceptsBuilder.isEmpty()) {
                acceptsBuilder.add(acceptBuilder.build());
            } else {
                acceptsBuilder.set(0, acceptBuilder.build());
            }

            builder.setAccepts(acceptsBuilder.build());
        }

        // Route establish (Redirect)
        final PbOptional<JsonObject> jsonRedirectRewrite = object.getObject(Stores.REDIRECT_REWRITE.toString());
        if (jsonRedirectRewrite.isPresent()) {
            final TelrtRewrite redirectRewrite = TelrtRewriteRest.fromJson(jsonRedirectRewrite.get());
            builder.setRedirectRewrite(redirectRewrite);
        }

        // Route establish (Fork)
        final PbOptional<JsonArray> jsonParallelCalls = object.tryGetArray(Stores.PARALLEL_CALLS.toString());
        if (jsonParallelCalls.isPresent()) {
            final TelrtRouteEstablishForkList parallelCalls = TelrtRouteEstablishForkListRest.fromJson(jsonParallelCalls.get());

            builder.setForks(parallelCalls);
        }

        // This fromString overload maps the optional string straight to an optional name. An empty
        // result leaves the fork directory unchanged.
        final PbOptional<CsObjectRecordName> lookupDirectoryName = CsObjectRecordName.fromString(object.getString(Values.LOOKUP_DIRECTORY_NAME.toString()));
        if (lookupDirectoryName.isPresent()) {
            builder.setForkDirectoryName(lookupDirectoryName.get());
        }

        // Route establish (Reject)
        final PbOptional<TelStatusNoSuccess> rejectStatusCode = rejectStatusFromString(object.getString(Values.REJECT_STATUS_CODE.toString()));
        if (rejectStatusCode.isPresent()) {
            builder.setRejectStatus(rejectStatusCode.get());
        }

        return builder.build();
    }

    /**
     * Cuts off as many characters as the prefix holds without checking they match. If toString
     * gives "TELRT_ROUTE_ESTABLISH_TYPE_FORK", the result is "FORK".
     */
    private static String actionToString(TelrtRouteEstablishType action) {
        checkNotNull(action, "action");
        String string = action.toString();
        return string.substring(establishTypePrefix.length());
    }

    /**
     * Reverse of actionToString: "FORK" becomes "TELRT_ROUTE_ESTABLISH_TYPE_FORK" before the enum
     * lookup. An absent string yields empty without any lookup.
     */
    private static PbOptional<TelrtRouteEstablishType> actionFromString(PbOptional<String> action) {
        checkNotNull(action, "action");

        if (!action.isPresent()) {
            return PbOptional.empty();
        } else {
            return TelrtRouteEstablishType.fromString(establishTypePrefix + action.get());
        }
    }

    /**
     * Same prefix cut as actionToString, using the TEL_STATUS_ prefix.
     */
    private static String rejectStatusToString(TelStatusNoSuccess status) {
        checkNotNull(status, "status");
        String string = status.toString();
        return string.substring(telStatusPrefix.length());
    }

    /**
     * Prepends "TEL_STATUS_" and looks the name up. An absent input yields empty.
     */
    private static PbOptional<TelStatusNoSuccess> rejectStatusFromString(PbOptional<String> status) {
        checkNotNull(status, "status");

        if (!status.isPresent()) {
            return PbOptional.empty();
        } else {
            return TelStatusNoSuccess.fromString(telStatusPrefix + status.get());
        }
    }

    /**
     * Static helpers only; the private constructor blocks instances.
     */
    private RoutingDomainRouteEstablishRestV0() {

    }
}
