/*
 * Converts a TelephonyRouterRouteEstablish to and from a JSON object for the REST layer. toJson
 * always writes the action, writes the forwarder profile for any action, and then writes only the
 * fields that belong to that action. copyWithJson starts from a builder of an existing message and
 * overwrites each field whose key is present, whatever the action. Enum values travel in JSON with
 * a shared constant prefix removed, and the private helpers cut or restore that prefix. Fork lists
 * and rewrites are delegated to TelrtRouteEstablishForkListRest and TelrtRewriteRest.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.tel.TelStatusNoSuccess;
import de.galberex.xzwo.telrt.rewrite.TelrtRewrite;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishForkList;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishType;

public final class TelephonyRouterRouteEstablishRest {
    /**
     * Cut from the front of the type's text on output and put back before
     * TelrtRouteEstablishType.fromString on input, so both directions must use the same
     * 27-character prefix.
     */
    private static final String establishTypePrefix = "TELRT_ROUTE_ESTABLISH_TYPE_";
    private static final String telStatusPrefix = "TEL_STATUS_";

    /**
     * JSON keys for single-valued fields, returned by toString. Constant names and key texts
     * differ (the *_NAME constants write *Id keys), so clients see the key text, not the constant
     * name.
     */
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

    /**
     * JSON keys for nested values: an array of forks and an object holding the redirect rewrite.
     */
    private enum Stores {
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
     * Fields that belong to a different action are left out even if the source has them set, so a
     * round trip through JSON can drop them.
     */
    public static JsonObject toJson(
            final TelephonyRouterRouteEstablish source) {
        PbArguments.checkNotNull(source, "source");

        JsonObject.Builder builder = JsonObject.Builder.newInstance();
        final TelrtRouteEstablishType action = source.getType();
        builder.putString(Values.ACTION.toString(),
                actionToString(action));

        final PbOptional<CsObjectRecordName> routingForwardProfileName = source
                .getAcceptForwarderDomainName();
        if (routingForwardProfileName.isPresent()) {
            builder.putString(
                    Values.ROUTING_FORWARD_PROFILE_NAME.toString(),
                    routingForwardProfileName.get().toString());
        }

        // A type without a case here gets only the action key and the forwarder profile key.
        switch (action) {
        case FORK:
            final TelrtRouteEstablishForkList parallelCalls = source
                    .getForks();
            // The fork array is written even when the list is empty, unlike the optional scalar
            // fields below.
            builder.putArray(
                    Stores.PARALLEL_CALLS.toString(),
                    TelrtRouteEstablishForkListRest.toJsonList(parallelCalls));

            final PbOptional<CsObjectRecordName> lookupDirectoryName = source
                    .getForkDirectoryName();
            if (lookupDirectoryName.isPresent()) {
                builder.putString(Values.LOOKUP_DIRECTORY_NAME.toString(),
                        lookupDirectoryName.get().toString());
            }
            break;

        case ACCEPT:
            final PbOptional<CsObjectRecordName> destinationNodeName = source
                    .getAcceptTelephonyStackName();
            if (destinationNodeName.isPresent()) {
                builder.putString(
                        Values.DESTINATION_NODE_NAME.toString(),
                        destinationNodeName.get()
                                .toString());
            }
            break;

        case REDIRECT:
            final PbOptional<TelrtRewrite> redirectRewrite = source
                    .getRedirectRewrite();
            if (redirectRewrite.isPresent()) {
                builder.putObject(
                        Stores.REDIRECT_REWRITE.toString(),
                        TelrtRewriteRest.toJson(redirectRewrite.get()));
            }
            break;

        case REJECT:
            final PbOptional<TelStatusNoSuccess> rejectStatus = source
                    .getRejectStatus();
            if (rejectStatus.isPresent()) {
                builder.putString(
                        Values.REJECT_STATUS_CODE.toString(),
                        rejectStatusToString(rejectStatus.get()));
            }
            break;
        }

        return builder.build();
    }

    /**
     * Starting from the default instance means that keys missing from the JSON leave default
     * values in the result.
     */
    public static TelephonyRouterRouteEstablish fromJson(
            final JsonObject object) {
        return copyWithJson(
                TelephonyRouterRouteEstablish.getDefaultInstance(),
                object);
    }

    /**
     * Merges JSON into an existing message: a present key overwrites the matching field, and a
     * missing key keeps the source's value. Nothing checks that the given fields match the action,
     * so one call can set fields for several actions.
     */
    public static TelephonyRouterRouteEstablish copyWithJson(
            final TelephonyRouterRouteEstablish source,
            final JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        TelephonyRouterRouteEstablish.Builder builder = source.newBuilder();

        // If the key is missing, or fromString yields empty for the prefixed text, the type stays
        // as it was in source.
        final PbOptional<TelrtRouteEstablishType> action = actionFromString(
                object.getString(Values.ACTION.toString()));
        if (action.isPresent()) {
            builder.setType(action.get());
        }

        final PbOptional<String> destinationNodeNameString = object
                .getString(Values.DESTINATION_NODE_NAME.toString());
        if (destinationNodeNameString.isPresent()) {
            builder.setAcceptTelephonyStackName(
                    CsObjectRecordName.fromString(
                            destinationNodeNameString.get()));
        }

        final PbOptional<String> routingForwardProfileNameString = object
                .getString(
                        Values.ROUTING_FORWARD_PROFILE_NAME.toString());
        if (routingForwardProfileNameString.isPresent()) {
            builder.setAcceptForwarderDomainName(
                    CsObjectRecordName.fromString(
                            routingForwardProfileNameString.get()));
        }

        // The parsed list is handed to setForks, so it takes the place of the source's forks
        // rather than adding to them.
        final PbOptional<JsonArray> jsonParallelCalls = object.tryGetArray(
                Stores.PARALLEL_CALLS.toString());
        if (jsonParallelCalls.isPresent()) {
            TelrtRouteEstablishForkList parallelCalls = TelrtRouteEstablishForkListRest
                    .fromJson(jsonParallelCalls.get());
            builder.setForks(parallelCalls);
        }

        // Unlike the two name keys above, this call passes the optional string straight to
        // CsObjectRecordName.fromString, which returns an optional name.
        final PbOptional<CsObjectRecordName> lookupDirectoryName = CsObjectRecordName
                .fromString(object.getString(
                        Values.LOOKUP_DIRECTORY_NAME.toString()));
        if (lookupDirectoryName.isPresent()) {
            builder.setForkDirectoryName(lookupDirectoryName.get());
        }

        final PbOptional<JsonObject> jsonRedirectRewrite = object
                .getObject(Stores.REDIRECT_REWRITE.toString());
        if (jsonRedirectRewrite.isPresent()) {
            final TelrtRewrite redirectRewrite = TelrtRewriteRest
                    .fromJson(jsonRedirectRewrite.get());
            builder.setRedirectRewrite(redirectRewrite);
        }

        // Same pattern as the action: the JSON text gets the TEL_STATUS_ prefix before lookup, and
        // the field changes only when a status is found.
        final PbOptional<TelStatusNoSuccess> rejectStatusCode = rejectStatusFromString(
                object.getString(Values.REJECT_STATUS_CODE.toString()));
        if (rejectStatusCode.isPresent()) {
            builder.setRejectStatus(rejectStatusCode.get());
        }

        return builder.build();
    }

    /**
     * Cuts the prefix length from the front of the text: "TELRT_ROUTE_ESTABLISH_TYPE_FORK" becomes
     * substring(27), which is "FORK".
     */
    private static String actionToString(
            final TelrtRouteEstablishType action) {
        PbArguments.checkNotNull(action, "action");

        String text = action.toString();
        return text.substring(establishTypePrefix.length());
    }

    /**
     * Inverse of actionToString. Empty input gives empty output without a lookup; otherwise
     * "REJECT" is looked up as "TELRT_ROUTE_ESTABLISH_TYPE_REJECT".
     */
    private static PbOptional<TelrtRouteEstablishType> actionFromString(
            final PbOptional<String> action) {
        PbArguments.checkNotNull(action, "action");

        if (!action.isPresent()) {
            return PbOptional.empty();
        }

        return TelrtRouteEstablishType
                .fromString(establishTypePrefix + action.get());
    }

    /**
     * Same cut as actionToString, using the 11-character TEL_STATUS_ prefix.
     */
    private static String rejectStatusToString(
            final TelStatusNoSuccess status) {
        PbArguments.checkNotNull(status, "status");

        String text = status.toString();
        return text.substring(telStatusPrefix.length());
    }

    /**
     * Empty stays empty; otherwise the prefix is restored before TelStatusNoSuccess.fromString.
     */
    private static PbOptional<TelStatusNoSuccess> rejectStatusFromString(
            final PbOptional<String> status) {
        PbArguments.checkNotNull(status, "status");

        if (!status.isPresent()) {
            return PbOptional.empty();
        }

        return TelStatusNoSuccess
                .fromString(telStatusPrefix + status.get());
    }

    /**
     * Only static methods are used; the private constructor stops instances from being created.
     */
    private TelephonyRouterRouteEstablishRest() {
    }

}
