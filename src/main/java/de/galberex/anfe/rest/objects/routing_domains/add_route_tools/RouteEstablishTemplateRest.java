/*
 * Converts RouteEstablishTemplate objects to and from the JSON used by the REST layer. Internal
 * field names become REST key names, and several enum values get REST spellings. toJson reads each
 * getter and writes a key named by the Values enum for scalar fields or the Stores enum for nested
 * rewrites and the fork list, handing nested parts to TelrtRewriteRest and
 * TelrtRouteEstablishForkListRest. copyWithJson goes the other way: it starts from a builder of an
 * existing template and overwrites only fields whose key is present and whose value parses, which
 * serves both full creation through fromJson and partial updates. The private name-mapping helpers
 * come in to/from pairs that must be changed together.
 */
package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.anfe.rest.objects.routing_domains.TelrtRewriteRest;
import de.galberex.anfe.rest.objects.routing_domains.TelrtRouteEstablishForkListRest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.mns.forwarder.MnsForwarderMode;
import de.galberex.xzwo.tel.TelStatusNoSuccess;
import de.galberex.xzwo.telrt.rewrite.TelrtRewrite;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishForkList;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishType;

public final class RouteEstablishTemplateRest {

    /**
     * Only static methods are offered, so the class is never instantiated.
     */
    private RouteEstablishTemplateRest() {
//        Intentionally empty.
    }

    /**
     * Fields held as Optional are written only when present, and the rewrites and forks are always
     * written, the redirect rewrite for the redirect type only. includeDefaults affects only the
     * forwarder mode.
     */
    public static JsonElement toJson(final RouteEstablishTemplate source, final boolean includeDefaults) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        final TelrtRouteEstablishType type = source.getType();
        // The type is always written, in its REST spelling. It is kept in a local because it also
        // decides at the end whether the redirect rewrite goes out.
        builder.putString(Values.TYPE.toString(), telrtRouteEstablishTypeToString(type));

        final PbOptional<CsObjectRecordName> acceptTelephonyStackName = source.getAcceptTelephonyStackName();
        if (acceptTelephonyStackName.isPresent()) {
            // An absent name writes no key at all rather than a null value.
            builder.putString(Values.ACCEPT_TELEPHONY_STACK_NAME.toString(), acceptTelephonyStackName.get().toString());
        }

        final boolean acceptSkipRouteIfNotUp = source.getAcceptSkipRouteIfNotUp();
        builder.putBool(Values.ACCEPT_SKIP_ROUTE_IF_NOT_UP.toString(), acceptSkipRouteIfNotUp);

        final RouteCallRoutingForwardProfileSelection acceptForwarderDomainSelection = source.getAcceptForwarderDomainSelection();
        // The selection goes out as its own toString and is read back through
        // RouteCallRoutingForwardProfileSelection.fromString, so those two must agree.
        builder.putString(Values.ACCEPT_FORWARDER_DOMAIN_SELECTION.toString(), acceptForwarderDomainSelection.toString());

        final String acceptNewForwarderDomainComment = source.getAcceptNewForwarderDomainComment();
        // The comment string is written even when it holds the template's default, unlike the
        // forwarder mode below.
        builder.putString(Values.ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.toString(), acceptNewForwarderDomainComment);

        final boolean adjustAcceptForwarderDomainSettings = source.getAdjustAcceptForwarderDomainSettings();
        builder.putBool(Values.ADJUST_ACCEPT_FORWARDER_DOMAIN_SETTINGS.toString(), adjustAcceptForwarderDomainSettings);

        final PbDefaultable<MnsForwarderMode> acceptNewForwarderDomainMode = source.getAcceptNewForwarderDomainMode();
        // The mode is omitted only when it still holds its default and the caller asked to leave
        // defaults out. orDefault then supplies the template-wide default, so a defaulted mode is
        // written as a concrete name when includeDefaults is true. For example, a default mode
        // with includeDefaults false yields no routingForwardProfileMode key, and reading that
        // JSON back keeps whatever mode the starting builder had.
        if (!acceptNewForwarderDomainMode.isDefault() || includeDefaults) {
            builder.putString(Values.ACCEPT_NEW_FORWARDER_DOMAIN_MODE.toString(), mnsForwarderModeToString(acceptNewForwarderDomainMode.orDefault(RouteEstablishTemplate.getAcceptNewForwarderDomainModeDefault())));
        }

        final PbOptional<CsObjectRecordName> acceptForwarderDomainName = source.getAcceptForwarderDomainName();
        if (acceptForwarderDomainName.isPresent()) {
            builder.putString(Values.ACCEPT_FORWARDER_DOMAIN_NAME.toString(), acceptForwarderDomainName.get().toString());
        }

        final TelrtRewrite acceptSourceRewrite = source.getAcceptSourceRewrite();
        // Each rewrite becomes a nested JSON object built by TelrtRewriteRest and goes under its
        // Stores key whatever the type.
        builder.put(Stores.ACCEPT_SOURCE_REWRITE.toString(), TelrtRewriteRest.toJson(acceptSourceRewrite));

        final TelrtRewrite acceptAssertedRewrite = source.getAcceptAssertedRewrite();
        builder.put(Stores.ACCEPT_ASSERTED_REWRITE.toString(), TelrtRewriteRest.toJson(acceptAssertedRewrite));

        final TelrtRewrite acceptDestinationRewrite = source.getAcceptDestinationRewrite();
        builder.put(Stores.ACCEPT_DESTINATION_REWRITE.toString(), TelrtRewriteRest.toJson(acceptDestinationRewrite));

        final TelrtRewrite acceptTransferrerRewrite = source.getAcceptTransferrerRewrite();
        builder.put(Stores.ACCEPT_TRANSFERRER_REWRITE.toString(), TelrtRewriteRest.toJson(acceptTransferrerRewrite));

        final TelrtRewrite acceptElinRewrite = source.getAcceptElinRewrite();
        builder.put(Stores.ACCEPT_ELIN_REWRITE.toString(), TelrtRewriteRest.toJson(acceptElinRewrite));

        final PbOptional<TelStatusNoSuccess> rejectStatus = source.getRejectStatus();
        if (rejectStatus.isPresent()) {
            // The status is written without its TEL_STATUS_ prefix, see telStatusToString.
            builder.putString(Values.REJECT_STATUS.toString(), telStatusToString(rejectStatus.get()));
        }

        final TelrtRouteEstablishForkList forks = source.getForks();
        // Forks are the one array-valued key, which is why copyWithJson reads them with
        // tryGetArray instead of getObject.
        builder.putArray(Stores.FORKS.toString(), TelrtRouteEstablishForkListRest.toJsonList(forks));

        final PbOptional<CsObjectRecordName> forkDirectoryName = source.getForkDirectoryName();
        if (forkDirectoryName.isPresent()) {
            builder.putString(Values.FORK_DIRECTORY_NAME.toString(), forkDirectoryName.get().toString());
        }

        final TelrtRewrite redirectRewrite = source.getRedirectRewrite();
        // The redirect rewrite shares its key with the accept destination rewrite, so it is written
        // only for the redirect type, the one type that uses it.
        if (type == TelrtRouteEstablishType.REDIRECT) {
            builder.put(Stores.REDIRECT_REWRITE.toString(), TelrtRewriteRest.toJson(redirectRewrite));
        }

        return builder.build();
    }

    public static RouteEstablishTemplate fromJson(final JsonObject object) {
        // Starting from the default instance means any key missing from the JSON, or holding a
        // value that does not parse, leaves that field at its default.
        return RouteEstablishTemplateRest.copyWithJson(RouteEstablishTemplate.getDefaultInstance(), object);
    }

    public static RouteEstablishTemplate copyWithJson(final RouteEstablishTemplate source, final JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        // Fields are copied from source first, and each step below overwrites at most one field.
        // The result is source patched by whatever the JSON supplies; no step clears a field.
        final RouteEstablishTemplate.Builder builder = source.newBuilder();

        // A missing key and an unrecognised type name both give an empty optional, so the type
        // stays as it was instead of failing.
        final PbOptional<TelrtRouteEstablishType> type = telrtRouteEstablishTypeFromString(object.getString(Values.TYPE.toString()));
        if (type.isPresent()) {
            builder.setType(type.get());
        }

        // Names go through CsObjectRecordName.fromString; a value it rejects is ignored the same
        // way as an absent key.
        final PbOptional<CsObjectRecordName> acceptTelephonyStackName = CsObjectRecordName.fromString(object.getString(Values.ACCEPT_TELEPHONY_STACK_NAME.toString()));
        if (acceptTelephonyStackName.isPresent()) {
            builder.setAcceptTelephonyStackName(acceptTelephonyStackName.get());
        }

        final PbOptional<Boolean> acceptSkipRouteIfNotUp = object.getBool(Values.ACCEPT_SKIP_ROUTE_IF_NOT_UP.toString());
        if (acceptSkipRouteIfNotUp.isPresent()) {
            builder.setAcceptSkipRouteIfNotUp(acceptSkipRouteIfNotUp.get());
        }

        final PbOptional<RouteCallRoutingForwardProfileSelection> acceptForwarderDomainSelection = RouteCallRoutingForwardProfileSelection.fromString(object.getString(Values.ACCEPT_FORWARDER_DOMAIN_SELECTION.toString()));
        if (acceptForwarderDomainSelection.isPresent()) {
            builder.setAcceptForwarderDomainSelection(acceptForwarderDomainSelection.get());
        }

        // Any string present replaces the comment with no further check.
        final PbOptional<String> acceptNewForwarderDomainComment = object.getString(Values.ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.toString());
        if (acceptNewForwarderDomainComment.isPresent()) {
            builder.setAcceptNewForwarderDomainComment(acceptNewForwarderDomainComment.get());
        }

        final PbOptional<Boolean> adjustAcceptForwarderDomainSettings = object.getBool(Values.ADJUST_ACCEPT_FORWARDER_DOMAIN_SETTINGS.toString());
        if (adjustAcceptForwarderDomainSettings.isPresent()) {
            builder.setAdjustAcceptForwarderDomainSettings(adjustAcceptForwarderDomainSettings.get());
        }

        final PbOptional<MnsForwarderMode> acceptNewForwarderDomainMode = mnsForwarderModeFromString(object.getString(Values.ACCEPT_NEW_FORWARDER_DOMAIN_MODE.toString()));
        if (acceptNewForwarderDomainMode.isPresent()) {
            builder.setAcceptNewForwarderDomainMode(acceptNewForwarderDomainMode.get());
        }

        final PbOptional<CsObjectRecordName> acceptForwarderDomainName = CsObjectRecordName.fromString(object.getString(Values.ACCEPT_FORWARDER_DOMAIN_NAME.toString()));
        if (acceptForwarderDomainName.isPresent()) {
            builder.setAcceptForwarderDomainName(acceptForwarderDomainName.get());
        }

        // Nested rewrites are read only when the key holds a JSON object. Each is parsed whole by
        // TelrtRewriteRest.fromJson and handed to the setter as a new rewrite.
        final PbOptional<JsonObject> acceptSourceRewrite = object.getObject(Stores.ACCEPT_SOURCE_REWRITE.toString());
        if (acceptSourceRewrite.isPresent()) {
            builder.setAcceptSourceRewrite(TelrtRewriteRest.fromJson(acceptSourceRewrite.get()));
        }

        final PbOptional<JsonObject> acceptAssertedRewrite = object.getObject(Stores.ACCEPT_ASSERTED_REWRITE.toString());
        if (acceptAssertedRewrite.isPresent()) {
            builder.setAcceptAssertedRewrite(TelrtRewriteRest.fromJson(acceptAssertedRewrite.get()));
        }

        final PbOptional<JsonObject> acceptDestinationRewrite = object.getObject(Stores.ACCEPT_DESTINATION_REWRITE.toString());
        if (acceptDestinationRewrite.isPresent()) {
            builder.setAcceptDestinationRewrite(TelrtRewriteRest.fromJson(acceptDestinationRewrite.get()));
        }

        final PbOptional<JsonObject> acceptTransferrerRewrite = object.getObject(Stores.ACCEPT_TRANSFERRER_REWRITE.toString());
        if (acceptTransferrerRewrite.isPresent()) {
            builder.setAcceptTransferrerRewrite(TelrtRewriteRest.fromJson(acceptTransferrerRewrite.get()));
        }

        final PbOptional<JsonObject> acceptElinRewrite = object.getObject(Stores.ACCEPT_ELIN_REWRITE.toString());
        if (acceptElinRewrite.isPresent()) {
            builder.setAcceptElinRewrite(TelrtRewriteRest.fromJson(acceptElinRewrite.get()));
        }

        final PbOptional<TelStatusNoSuccess> rejectStatus = telStatusFromString(object.getString(Values.REJECT_STATUS.toString()));
        if (rejectStatus.isPresent()) {
            builder.setRejectStatus(rejectStatus.get());
        }

        // The parsed list replaces the existing fork list as a whole.
        final PbOptional<JsonArray> forks = object.tryGetArray(Stores.FORKS.toString());
        if (forks.isPresent()) {
            builder.setForks(TelrtRouteEstablishForkListRest.fromJson(forks.get()));
        }

        final PbOptional<CsObjectRecordName> forkDirectoryName = CsObjectRecordName.fromString(object.getString(Values.FORK_DIRECTORY_NAME.toString()));
        if (forkDirectoryName.isPresent()) {
            builder.setForkDirectoryName(forkDirectoryName.get());
        }

        // This reads the same key, destinationDialStringRewriting, as the accept destination
        // rewrite above. One JSON object there therefore sets both fields, whatever the type.
        final PbOptional<JsonObject> redirectRewrite = object.getObject(Stores.REDIRECT_REWRITE.toString());
        if (redirectRewrite.isPresent()) {
            builder.setRedirectRewrite(TelrtRewriteRest.fromJson(redirectRewrite.get()));
        }

        return builder.build();
    }

    @SuppressWarnings("squid:MethodCyclomaticComplexity")
    private static String telrtRouteEstablishTypeToString(final TelrtRouteEstablishType type) {
        PbArguments.checkNotNull(type, "type");

        // ACCEPT and FORK have REST names unrelated to their constants, so they are special-cased.
        // Any other type is written as its toString with the first
        // TELRT_ROUTE_ESTABLISH_TYPE_PREFIX.length() characters cut off. A constant whose toString
        // were TELRT_ROUTE_ESTABLISH_TYPE_REDIRECT would be written as REDIRECT.
        switch (type) {
            case ACCEPT:
                return "ROUTE";

            case FORK:
                return "ESTABLISH_PARALLEL";

            default:
                return type.toString().substring(TELRT_ROUTE_ESTABLISH_TYPE_PREFIX.length());
        }
    }

    @SuppressWarnings("squid:MethodCyclomaticComplexity")
    private static PbOptional<TelrtRouteEstablishType> telrtRouteEstablishTypeFromString(final PbOptional<String> type) {
        PbArguments.checkNotNull(type, "type");

        if (!type.isPresent()) {
            return PbOptional.empty();
        }

        // This reverses telrtRouteEstablishTypeToString. The two special names map back directly,
        // and any other name gets the prefix put back before TelrtRouteEstablishType.fromString,
        // so REDIRECT is looked up as TELRT_ROUTE_ESTABLISH_TYPE_REDIRECT.
        switch (type.get()) {
            case "ROUTE":
                return PbOptional.of(TelrtRouteEstablishType.ACCEPT);

            case "ESTABLISH_PARALLEL":
                return PbOptional.of(TelrtRouteEstablishType.FORK);

            default:
                return TelrtRouteEstablishType.fromString(TELRT_ROUTE_ESTABLISH_TYPE_PREFIX + type.get());
        }
    }

    @SuppressWarnings("squid:MethodCyclomaticComplexity")
    private static String mnsForwarderModeToString(final MnsForwarderMode mode) {
        PbArguments.checkNotNull(mode, "mode");

        // REST names do not match constant names and even reuse one: the REST name PASSTHROUGH
        // stands for TERMINATE, while the PASSTHROUGH constant is written as BYPASS. Any change
        // here needs the mirror change in mnsForwarderModeFromString.
        switch (mode) {
            case MEDIA:
                return "TRANSCODING";

            case PASSTHROUGH:
                return "BYPASS";

            case TERMINATE:
                return "PASSTHROUGH";

            case TERMINATE_PASSTHROUGH:
                return "PASSTHROUGH_WITH_FALLBACK_TO_BYPASS";

            default:
                return "";
        }
    }

    @SuppressWarnings("squid:MethodCyclomaticComplexity")
    private static PbOptional<MnsForwarderMode> mnsForwarderModeFromString(final PbOptional<String> mode) {
        PbArguments.checkNotNull(mode, "mode");

        if (!mode.isPresent()) {
            return PbOptional.empty();
        }

        // Matching is exact and case-sensitive. Any string other than the four names yields an
        // empty optional, which leaves the mode unchanged in copyWithJson.
        switch (mode.get()) {
            case "TRANSCODING":
                return PbOptional.of(MnsForwarderMode.MEDIA);

            case "BYPASS":
                return PbOptional.of(MnsForwarderMode.PASSTHROUGH);

            case "PASSTHROUGH":
                return PbOptional.of(MnsForwarderMode.TERMINATE);

            case "PASSTHROUGH_WITH_FALLBACK_TO_BYPASS":
                return PbOptional.of(MnsForwarderMode.TERMINATE_PASSTHROUGH);

            default:
                return PbOptional.empty();
        }
    }

    private static String telStatusToString(final TelStatusNoSuccess status) {
        PbArguments.checkNotNull(status, "status");

        // This cuts the first TEL_STATUS_PREFIX.length() characters of the constant's toString, so
        // a status printed as TEL_STATUS_X is written as X.
        return status.toString().substring(TEL_STATUS_PREFIX.length());
    }

    private static PbOptional<TelStatusNoSuccess> telStatusFromString(final PbOptional<String> status) {
        PbArguments.checkNotNull(status, "status");

        if (!status.isPresent()) {
            return PbOptional.empty();
        }

        // The prefix is put back before the lookup, so the JSON value X is looked up as
        // TEL_STATUS_X.
        return TelStatusNoSuccess.fromString(TEL_STATUS_PREFIX + status.get());
    }

    /**
     * Both prefixes are stripped by length on output and prepended on input, so each must match
     * the start of its enum's toString exactly for a value to survive a round trip.
     */
    private static final String TELRT_ROUTE_ESTABLISH_TYPE_PREFIX = "TELRT_ROUTE_ESTABLISH_TYPE_";
    private static final String TEL_STATUS_PREFIX = "TEL_STATUS_";

    @SuppressWarnings({"squid:MethodCyclomaticComplexity", "squid:S1151"})
    private enum Values {
        TYPE("type"),
        ACCEPT_TELEPHONY_STACK_NAME("destinationNodeId"),
        ACCEPT_SKIP_ROUTE_IF_NOT_UP("skipIfNodeNotOperational"),
        ACCEPT_FORWARDER_DOMAIN_SELECTION("routingForwardProfileSelection"),
        ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT("routingForwardProfileDisplayName"),
        ADJUST_ACCEPT_FORWARDER_DOMAIN_SETTINGS("adjustRoutingForwardProfileSettings"),
        ACCEPT_NEW_FORWARDER_DOMAIN_MODE("routingForwardProfileMode"),
        ACCEPT_FORWARDER_DOMAIN_NAME("routingForwardProfileId"),
        REJECT_STATUS("rejectStatus"),
        FORK_DIRECTORY_NAME("parallelCallDialStringDirectoryId");

        /* default */ Values(final String name) {
            // A null key fails while the enum class is being initialised.
            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        private final String name;
    }

    @SuppressWarnings({"squid:MethodCyclomaticComplexity", "squid:S1151"})
    private enum Stores {
        ACCEPT_SOURCE_REWRITE("sourceDialStringRewriting"),
        ACCEPT_ASSERTED_REWRITE("assertedDialStringRewriting"),
        ACCEPT_DESTINATION_REWRITE("destinationDialStringRewriting"),
        ACCEPT_TRANSFERRER_REWRITE("transferrerDialStringRewriting"),
        ACCEPT_ELIN_REWRITE("elinDialStringRewriting"),
        FORKS("parallelCalls"),
        REDIRECT_REWRITE("destinationDialStringRewriting");

        /* default */ Stores(final String name) {
            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        private final String name;
    }

}
