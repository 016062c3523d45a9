/*
 * Holds the configuration of a REST route supervision and converts it to and from a PbStore. A
 * Builder collects values through setters or through Builder.restore, build() turns them into an
 * immutable RestrtOptions, and newBuilder() reopens one for editing. There are three kinds of
 * field: optional values written only when present, defaultable values written only when
 * explicitly set or when defaults are requested, and plain values that always hold a value and are
 * always written. Keys that restore does not recognise are carried as unknown options and merged
 * in by store(). The JSON key names and schemas are fixed defaults exposed through getters and are
 * not part of the stored options.
 */
package de.galberex.xzwo.restrt;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable options of a REST route supervision: the HTTP client and URI of the route server,
 * how its addresses are used, what a route request and a status notification look like and what
 * happens when no usable answer arrives. The HTTP authentication password is private data.
 */
public final class RestrtOptions {

    /**
     * store() writes this in place of an unset server access type when includeDefaults is true.
     * The same pattern holds for the six other option defaults below, each paired with one
     * PbDefaultable field.
     */
    private static final RestrtServerAccessType SERVER_ACCESS_TYPE_DEFAULT = RestrtServerAccessType.BEST_ADDRESS;

    /**
     * Sixty seconds. When defaults are included and the refresh period is unset, store() writes
     * its intValue(), which is 60.
     */
    private static final PbIntUnsigned SERVER_ACCESS_REFRESH_SECONDS_DEFAULT = PbIntUnsigned.valueOf(60);

    /**
     * A boxed Boolean because PbDefaultable holds an object. store() unboxes it with
     * booleanValue() before writing it.
     */
    private static final Boolean USE_SAME_SERVER_FOR_NOTIFICATION_DEFAULT = Boolean.TRUE;

    /**
     * The two modify-failure results default to ABORT. By contrast, noServerRouteResult and
     * unexpectedResponseRouteResult are plain fields that start at CONTINUE in the builder and
     * have no default state.
     */
    private static final RestrtNoServerRouteResult MODIFY_NODE_FAILED_ROUTE_RESULT_DEFAULT = RestrtNoServerRouteResult.ABORT;

    private static final RestrtNoServerRouteResult MODIFY_ROUTING_FORWARD_FAILED_ROUTE_RESULT_DEFAULT = RestrtNoServerRouteResult.ABORT;

    /**
     * Five seconds. store() writes it as the int 5 when maxDurationSeconds is unset and
     * includeDefaults is true.
     */
    private static final PbIntUnsigned MAX_DURATION_SECONDS_DEFAULT = PbIntUnsigned.valueOf(5);

    private static final PbIntUnsigned HOST_VALIDATION_INTERVAL_SECONDS_DEFAULT = PbIntUnsigned.valueOf(60);

    /**
     * Built from an untouched Builder. Example: store(false, false) on it writes six known values,
     * the always-written routingType, requestType, noServerRouteResult,
     * unexpectedResponseRouteResult, notifyStatusFlags and notifyStatusRequestType. store(true,
     * false) adds the seven defaultable fields, for thirteen.
     */
    private static final RestrtOptions DEFAULT_INSTANCE = new RestrtOptions(Builder.newInstance());

    public static RestrtOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore(store).build().
     */
    public static RestrtOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * These getters let code holding a PbDefaultable resolve an unset value with orDefault, as
     * store() does, without repeating the constants.
     */
    public static RestrtServerAccessType getServerAccessTypeDefault() {
        return SERVER_ACCESS_TYPE_DEFAULT;
    }

    public static PbIntUnsigned getServerAccessRefreshSecondsDefault() {
        return SERVER_ACCESS_REFRESH_SECONDS_DEFAULT;
    }

    public static Boolean getUseSameServerForNotificationDefault() {
        return USE_SAME_SERVER_FOR_NOTIFICATION_DEFAULT;
    }

    public static RestrtNoServerRouteResult getModifyNodeFailedRouteResultDefault() {
        return MODIFY_NODE_FAILED_ROUTE_RESULT_DEFAULT;
    }

    public static RestrtNoServerRouteResult getModifyRoutingForwardFailedRouteResultDefault() {
        return MODIFY_ROUTING_FORWARD_FAILED_ROUTE_RESULT_DEFAULT;
    }

    public static PbIntUnsigned getMaxDurationSecondsDefault() {
        return MAX_DURATION_SECONDS_DEFAULT;
    }

    public static PbIntUnsigned getHostValidationIntervalSecondsDefault() {
        return HOST_VALIDATION_INTERVAL_SECONDS_DEFAULT;
    }

    /**
     * Initial values of the request URI suffixes; unlike defaults they are written out like any
     * other value.
     */
    private static final String ROUTE_REQUEST_URI_SUFFIX_INIT_VALUE = "/route";

    private static final String NOTIFY_STATUS_REQUEST_URI_SUFFIX_INIT_VALUE = "/notify";

    /**
     * Nothing in this class assigns these texts to the suffix fields. Both builder suffixes start
     * empty, so store() writes no suffix key until one is set.
     */
    public static String getRouteRequestUriSuffixInitValue() {
        return ROUTE_REQUEST_URI_SUFFIX_INIT_VALUE;
    }

    public static String getNotifyStatusRequestUriSuffixInitValue() {
        return NOTIFY_STATUS_REQUEST_URI_SUFFIX_INIT_VALUE;
    }

    /*
     * The JSON member names and enumeration values the route supervision uses in its requests,
     * the responses it expects and its status notifications, and the JSON schemas built from them.
     */
    private static final String JSON_KEY_IDENTIFIER_DEFAULT = "identifier";

    /**
     * Request and response keys are separate constants with identical texts, so changing one
     * constant changes only its own schema. The identifier key is shared by all three schemas.
     */
    private static final String JSON_REQ_KEY_SRC_DIAL_STRING_DEFAULT = "sourceDialString";

    private static final String JSON_REQ_KEY_SRC_DISPLAY_NAME_DEFAULT = "sourceDisplayName";

    private static final String JSON_REQ_KEY_DEST_DIAL_STRING_DEFAULT = "destinationDialString";

    private static final String JSON_REQ_KEY_DEST_DISPLAY_NAME_DEFAULT = "destinationDisplayName";

    /**
     * routeContinue and routeIgnore appear only in the response schema, where both are typed
     * boolean.
     */
    private static final String JSON_RESP_KEY_ROUTE_CONTINUE_DEFAULT = "routeContinue";

    private static final String JSON_RESP_KEY_ROUTE_IGNORE_DEFAULT = "routeIgnore";

    private static final String JSON_RESP_KEY_SRC_DIAL_STRING_DEFAULT = "sourceDialString";

    private static final String JSON_RESP_KEY_SRC_DISPLAY_NAME_DEFAULT = "sourceDisplayName";

    private static final String JSON_RESP_KEY_DEST_DIAL_STRING_DEFAULT = "destinationDialString";

    private static final String JSON_RESP_KEY_DEST_DISPLAY_NAME_DEFAULT = "destinationDisplayName";

    /**
     * callActive and callTerminated are boolean members of the notification. The reason member is
     * limited to the five enum texts that follow.
     */
    private static final String JSON_NOTIFY_KEY_CALL_ACTIVE_DEFAULT = "callActive";

    private static final String JSON_NOTIFY_KEY_CALL_TERMINATED_DEFAULT = "callTerminated";

    private static final String JSON_NOTIFY_KEY_REASON_DEFAULT = "reason";

    private static final String JSON_NOTIFY_ENUM_REASON_SUCCESS_DEFAULT = "success";

    private static final String JSON_NOTIFY_ENUM_REASON_BUSY_DEFAULT = "busy";

    private static final String JSON_NOTIFY_ENUM_REASON_NO_ANSWER_DEFAULT = "noAnswer";

    private static final String JSON_NOTIFY_ENUM_REASON_REJECTED_DEFAULT = "rejected";

    private static final String JSON_NOTIFY_ENUM_REASON_ERROR_DEFAULT = "error";

    /**
     * Concatenated from the key constants, so renaming a key constant changes the schema with it.
     * The result is an object schema with five properties, identifier, sourceDialString,
     * sourceDisplayName, destinationDialString and destinationDisplayName, all of type string. No
     * property is listed as required.
     */
    private static final String JSON_REQUEST_SCHEMA_DEFAULT =
            "{\"type\": \"object\", \"properties\": {\"" + JSON_KEY_IDENTIFIER_DEFAULT + "\": {\"type\": \"string\"}, \"" + JSON_REQ_KEY_SRC_DIAL_STRING_DEFAULT + "\": {\"type\": \"string\"}, \"" + JSON_REQ_KEY_SRC_DISPLAY_NAME_DEFAULT + "\": {\"type\": \"string\"}, \"" + JSON_REQ_KEY_DEST_DIAL_STRING_DEFAULT + "\": {\"type\": \"string\"}, \"" + JSON_REQ_KEY_DEST_DISPLAY_NAME_DEFAULT + "\": {\"type\": \"string\"}}}";

    /**
     * The same shape as the request schema plus routeContinue and routeIgnore as booleans, seven
     * properties in all.
     */
    private static final String JSON_RESPONSE_SCHEMA_DEFAULT =
            "{\"type\": \"object\", \"properties\": {\"" + JSON_KEY_IDENTIFIER_DEFAULT + "\": {\"type\": \"string\"}, \"" + JSON_RESP_KEY_ROUTE_CONTINUE_DEFAULT + "\": {\"type\": \"boolean\"}, \"" + JSON_RESP_KEY_ROUTE_IGNORE_DEFAULT + "\": {\"type\": \"boolean\"}, \"" + JSON_RESP_KEY_SRC_DIAL_STRING_DEFAULT + "\": {\"type\": \"string\"}, \"" + JSON_RESP_KEY_SRC_DISPLAY_NAME_DEFAULT + "\": {\"type\": \"string\"}, \"" + JSON_RESP_KEY_DEST_DIAL_STRING_DEFAULT + "\": {\"type\": \"string\"}, \"" + JSON_RESP_KEY_DEST_DISPLAY_NAME_DEFAULT + "\": {\"type\": \"string\"}}}";

    /**
     * The reason property uses a JSON Schema enum listing success, busy, noAnswer, rejected and
     * error, so any other reason text fails validation against it. callActive and callTerminated
     * are booleans, and identifier is a string.
     */
    private static final String JSON_NOTIFY_SCHEMA_DEFAULT =
            "{\"type\": \"object\", \"properties\": {\"" + JSON_KEY_IDENTIFIER_DEFAULT + "\": {\"type\": \"string\"}, \"" + JSON_NOTIFY_KEY_CALL_ACTIVE_DEFAULT + "\": {\"type\": \"boolean\"}, \"" + JSON_NOTIFY_KEY_CALL_TERMINATED_DEFAULT + "\": {\"type\": \"boolean\"}, \"" + JSON_NOTIFY_KEY_REASON_DEFAULT + "\": {\"enum\": [\"" + JSON_NOTIFY_ENUM_REASON_SUCCESS_DEFAULT + "\", \"" + JSON_NOTIFY_ENUM_REASON_BUSY_DEFAULT + "\", \"" + JSON_NOTIFY_ENUM_REASON_NO_ANSWER_DEFAULT + "\", \"" + JSON_NOTIFY_ENUM_REASON_REJECTED_DEFAULT + "\", \"" + JSON_NOTIFY_ENUM_REASON_ERROR_DEFAULT + "\"]}}}";

    /**
     * The schemas and key names are compile-time constant strings. Neither store() nor restore()
     * reads any of them; they are reached only through these getters.
     */
    public static String getJsonRequestSchemaDefault() {
        return JSON_REQUEST_SCHEMA_DEFAULT;
    }

    public static String getJsonResponseSchemaDefault() {
        return JSON_RESPONSE_SCHEMA_DEFAULT;
    }

    public static String getJsonNotifySchemaDefault() {
        return JSON_NOTIFY_SCHEMA_DEFAULT;
    }

    public static String getJsonKeyIdentifierDefault() {
        return JSON_KEY_IDENTIFIER_DEFAULT;
    }

    public static String getJsonReqKeySrcDialStringDefault() {
        return JSON_REQ_KEY_SRC_DIAL_STRING_DEFAULT;
    }

    public static String getJsonReqKeySrcDisplayNameDefault() {
        return JSON_REQ_KEY_SRC_DISPLAY_NAME_DEFAULT;
    }

    public static String getJsonReqKeyDestDialStringDefault() {
        return JSON_REQ_KEY_DEST_DIAL_STRING_DEFAULT;
    }

    public static String getJsonReqKeyDestDisplayNameDefault() {
        return JSON_REQ_KEY_DEST_DISPLAY_NAME_DEFAULT;
    }

    public static String getJsonRespKeyRouteContinueDefault() {
        return JSON_RESP_KEY_ROUTE_CONTINUE_DEFAULT;
    }

    public static String getJsonRespKeyRouteIgnoreDefault() {
        return JSON_RESP_KEY_ROUTE_IGNORE_DEFAULT;
    }

    public static String getJsonRespKeySrcDialStringDefault() {
        return JSON_RESP_KEY_SRC_DIAL_STRING_DEFAULT;
    }

    public static String getJsonRespKeySrcDisplayNameDefault() {
        return JSON_RESP_KEY_SRC_DISPLAY_NAME_DEFAULT;
    }

    public static String getJsonRespKeyDestDialStringDefault() {
        return JSON_RESP_KEY_DEST_DIAL_STRING_DEFAULT;
    }

    public static String getJsonRespKeyDestDisplayNameDefault() {
        return JSON_RESP_KEY_DEST_DISPLAY_NAME_DEFAULT;
    }

    public static String getJsonNotifyKeyCallActiveDefault() {
        return JSON_NOTIFY_KEY_CALL_ACTIVE_DEFAULT;
    }

    public static String getJsonNotifyKeyCallTerminatedDefault() {
        return JSON_NOTIFY_KEY_CALL_TERMINATED_DEFAULT;
    }

    public static String getJsonNotifyKeyReasonDefault() {
        return JSON_NOTIFY_KEY_REASON_DEFAULT;
    }

    public static String getJsonNotifyEnumReasonSuccessDefault() {
        return JSON_NOTIFY_ENUM_REASON_SUCCESS_DEFAULT;
    }

    public static String getJsonNotifyEnumReasonBusyDefault() {
        return JSON_NOTIFY_ENUM_REASON_BUSY_DEFAULT;
    }

    public static String getJsonNotifyEnumReasonNoAnswerDefault() {
        return JSON_NOTIFY_ENUM_REASON_NO_ANSWER_DEFAULT;
    }

    public static String getJsonNotifyEnumReasonRejectedDefault() {
        return JSON_NOTIFY_ENUM_REASON_REJECTED_DEFAULT;
    }

    public static String getJsonNotifyEnumReasonErrorDefault() {
        return JSON_NOTIFY_ENUM_REASON_ERROR_DEFAULT;
    }

    /**
     * Nineteen addresses, one per stored option, and restore deletes all of them from the unknown
     * options before parsing. An option added here must also be parsed in restore and written in
     * store, or its key is lost on a read-write cycle.
     */
    public enum Values implements PbStoreField {
        HTTP_CLIENT_NAME("httpClientName"),
        REQUEST_URI("requestUri"),
        SERVER_ACCESS_TYPE("serverAccessType"),
        SERVER_ACCESS_REFRESH_SECONDS("serverAccessRefreshSeconds"),
        USE_SAME_SERVER_FOR_NOTIFICATION("useSameServerForNotification"),
        HTTP_AUTHENTICATION_USER_NAME("httpAuthenticationUserName"),
        HTTP_AUTHENTICATION_PASSWORD("httpAuthenticationPassword"),
        ROUTING_TYPE("routingType"),
        REQUEST_TYPE("requestType"),
        ROUTE_REQUEST_URI_SUFFIX("routeRequestUriSuffix"),
        NO_SERVER_ROUTE_RESULT("noServerRouteResult"),
        UNEXPECTED_RESPONSE_ROUTE_RESULT("unexpectedResponseRouteResult"),
        MODIFY_NODE_FAILED_ROUTE_RESULT("modifyNodeFailedRouteResult"),
        MODIFY_ROUTING_FORWARD_FAILED_ROUTE_RESULT("modifyRoutingForwardFailedRouteResult"),
        MAX_DURATION_SECONDS("maxDurationSeconds"),
        NOTIFY_STATUS_FLAGS("notifyStatusFlags"),
        NOTIFY_STATUS_REQUEST_TYPE("notifyStatusRequestType"),
        NOTIFY_STATUS_REQUEST_URI_SUFFIX("notifyStatusRequestUriSuffix"),
        HOST_VALIDATION_INTERVAL_SECONDS("hostValidationIntervalSeconds");

        private final PbStoreAddress address;

        /**
         * The address text is the literal store key, for example "maxDurationSeconds". Changing it
         * changes the key that existing stores must contain for the value to be read.
         */
        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * The addresses of nested stores; restore() removes them from the unknown options in the
     * same way.
     */
    public enum Stores implements PbStoreField {
        /**
         * Declares no constants, so the delStore loop in restore runs zero times and nested stores
         * stay among the unknown options.
         */
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Mutable counterpart of RestrtOptions, and setters return this for chaining. Optional and
     * defaultable fields have a wrapped and a plain setter. Plain fields such as routingType have
     * only a null-checked plain setter, because they always hold a value.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Starts from all twenty values of source, unknown options included; source.newBuilder()
         * leads here.
         */
        public static Builder copyOf(final RestrtOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known field that is present and leaves the builder's default for each one
         * that is absent or cannot be parsed. Everything else in the store is kept as unknown
         * options so that store() can write it back.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Seeded with the whole input store; the loops below remove all nineteen known
            // addresses, leaving only foreign keys. Example: {routingType, maxDurationSeconds,
            // extra} leaves {extra}.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Known keys are removed even when their text later fails to convert. A rejected value
            // is therefore dropped, not written back by store().
            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Each option is read from the original store, and its setter is called only when
            // reading and conversion give a value. Otherwise the builder's starting value stays in
            // place: empty, the default state, or a plain initial value.
            final PbOptional<CsObjectRecordName> httpClientName = CsObjectRecordName.fromString(store.getValue(Values.HTTP_CLIENT_NAME.getAddress()));
            if ( httpClientName.isPresent() ) {
                builder.setHttpClientName(httpClientName.get());
            }

            // The request URI is taken as stored text, with no parsing or check of its form.
            final PbOptional<String> requestUri = store.getValue(Values.REQUEST_URI.getAddress());
            if ( requestUri.isPresent() ) {
                builder.setRequestUri(requestUri.get());
            }

            final PbOptional<RestrtServerAccessType> serverAccessType = RestrtServerAccessType.fromString(store.getValue(Values.SERVER_ACCESS_TYPE.getAddress()));
            if ( serverAccessType.isPresent() ) {
                builder.setServerAccessType(serverAccessType.get());
            }

            // Converted in two steps. getValueInt reads the stored number, then
            // PbIntUnsigned.fromInt converts it, and the field stays in its default state unless
            // both steps give a value. store() writes it back with setValueInt, so this key holds
            // a number, not free text.
            final PbOptional<PbIntUnsigned> serverAccessRefreshSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.SERVER_ACCESS_REFRESH_SECONDS.getAddress()));
            if ( serverAccessRefreshSeconds.isPresent() ) {
                builder.setServerAccessRefreshSeconds(serverAccessRefreshSeconds.get());
            }

            // Read with getValueBool to match the setValueBool call in store().
            final PbOptional<Boolean> useSameServerForNotification = store.getValueBool(Values.USE_SAME_SERVER_FOR_NOTIFICATION.getAddress());
            if ( useSameServerForNotification.isPresent() ) {
                builder.setUseSameServerForNotification(useSameServerForNotification.get());
            }

            final PbOptional<String> httpAuthenticationUserName = store.getValue(Values.HTTP_AUTHENTICATION_USER_NAME.getAddress());
            if ( httpAuthenticationUserName.isPresent() ) {
                builder.setHttpAuthenticationUserName(httpAuthenticationUserName.get());
            }

            // The password is read whenever it is present, but store() writes it only when
            // includePrivateData is true. A store written without private data therefore restores
            // with the password empty.
            final PbOptional<String> httpAuthenticationPassword = store.getValue(Values.HTTP_AUTHENTICATION_PASSWORD.getAddress());
            if ( httpAuthenticationPassword.isPresent() ) {
                builder.setHttpAuthenticationPassword(httpAuthenticationPassword.get());
            }

            // If routingType is missing or not accepted, the builder keeps REQUEST_ROUTE. Since
            // store() always writes this key, a store produced by this class contains it.
            final PbOptional<RestrtRoutingType> routingType = RestrtRoutingType.fromString(store.getValue(Values.ROUTING_TYPE.getAddress()));
            if ( routingType.isPresent() ) {
                builder.setRoutingType(routingType.get());
            }

            // The same request type enum serves route requests and status notifications, and both
            // start at POST in the builder.
            final PbOptional<HttpRequestTypeRestrtOptionsSpecific> requestType = HttpRequestTypeRestrtOptionsSpecific.fromString(store.getValue(Values.REQUEST_TYPE.getAddress()));
            if ( requestType.isPresent() ) {
                builder.setRequestType(requestType.get());
            }

            final PbOptional<String> routeRequestUriSuffix = store.getValue(Values.ROUTE_REQUEST_URI_SUFFIX.getAddress());
            if ( routeRequestUriSuffix.isPresent() ) {
                builder.setRouteRequestUriSuffix(routeRequestUriSuffix.get());
            }

            // All four route-result options are parsed with RestrtNoServerRouteResult.fromString.
            // The first two land in plain fields that start at CONTINUE; the last two in
            // defaultable fields whose default is ABORT.
            final PbOptional<RestrtNoServerRouteResult> noServerRouteResult = RestrtNoServerRouteResult.fromString(store.getValue(Values.NO_SERVER_ROUTE_RESULT.getAddress()));
            if ( noServerRouteResult.isPresent() ) {
                builder.setNoServerRouteResult(noServerRouteResult.get());
            }

            final PbOptional<RestrtNoServerRouteResult> unexpectedResponseRouteResult = RestrtNoServerRouteResult.fromString(store.getValue(Values.UNEXPECTED_RESPONSE_ROUTE_RESULT.getAddress()));
            if ( unexpectedResponseRouteResult.isPresent() ) {
                builder.setUnexpectedResponseRouteResult(unexpectedResponseRouteResult.get());
            }

            final PbOptional<RestrtNoServerRouteResult> modifyNodeFailedRouteResult = RestrtNoServerRouteResult.fromString(store.getValue(Values.MODIFY_NODE_FAILED_ROUTE_RESULT.getAddress()));
            if ( modifyNodeFailedRouteResult.isPresent() ) {
                builder.setModifyNodeFailedRouteResult(modifyNodeFailedRouteResult.get());
            }

            final PbOptional<RestrtNoServerRouteResult> modifyRoutingForwardFailedRouteResult = RestrtNoServerRouteResult.fromString(store.getValue(Values.MODIFY_ROUTING_FORWARD_FAILED_ROUTE_RESULT.getAddress()));
            if ( modifyRoutingForwardFailedRouteResult.isPresent() ) {
                builder.setModifyRoutingForwardFailedRouteResult(modifyRoutingForwardFailedRouteResult.get());
            }

            final PbOptional<PbIntUnsigned> maxDurationSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_DURATION_SECONDS.getAddress()));
            if ( maxDurationSeconds.isPresent() ) {
                builder.setMaxDurationSeconds(maxDurationSeconds.get());
            }

            // The flag set is parsed from text against the RestrtNotifyStatusFlag constants.
            // store() writes it with toString, so that text form and parseOptional must stay
            // compatible for a round trip. If parseOptional yields nothing, the empty flag set
            // stays.
            final PbOptional<PbFlagSet<RestrtNotifyStatusFlag>> notifyStatusFlags = PbFlagSet.parseOptional(store.getValue(Values.NOTIFY_STATUS_FLAGS.getAddress()), RestrtNotifyStatusFlag.values(), RestrtNotifyStatusFlag.class);
            if ( notifyStatusFlags.isPresent() ) {
                builder.setNotifyStatusFlags(notifyStatusFlags.get());
            }

            final PbOptional<HttpRequestTypeRestrtOptionsSpecific> notifyStatusRequestType = HttpRequestTypeRestrtOptionsSpecific.fromString(store.getValue(Values.NOTIFY_STATUS_REQUEST_TYPE.getAddress()));
            if ( notifyStatusRequestType.isPresent() ) {
                builder.setNotifyStatusRequestType(notifyStatusRequestType.get());
            }

            // Like the route suffix, this is plain text. When it is absent, the builder keeps an
            // empty suffix, not the notify init value.
            final PbOptional<String> notifyStatusRequestUriSuffix = store.getValue(Values.NOTIFY_STATUS_REQUEST_URI_SUFFIX.getAddress());
            if ( notifyStatusRequestUriSuffix.isPresent() ) {
                builder.setNotifyStatusRequestUriSuffix(notifyStatusRequestUriSuffix.get());
            }

            final PbOptional<PbIntUnsigned> hostValidationIntervalSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.HOST_VALIDATION_INTERVAL_SECONDS.getAddress()));
            if ( hostValidationIntervalSeconds.isPresent() ) {
                builder.setHostValidationIntervalSeconds(hostValidationIntervalSeconds.get());
            }

            // Assigned after every known key has been read, and replaces anything set earlier.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Starting values of a new builder and therefore of the default instance. PbOptional
         * fields start empty and PbDefaultable fields in the default state. Plain fields start at
         * concrete values: REQUEST_ROUTE, POST twice, CONTINUE twice and an empty flag set.
         */
        private PbOptional<CsObjectRecordName> httpClientName = PbOptional.empty();
        private PbOptional<String> requestUri = PbOptional.empty();
        /**
         * Starting in the default state rather than at SERVER_ACCESS_TYPE_DEFAULT is what lets
         * store() leave this field out when includeDefaults is false.
         */
        private PbDefaultable<RestrtServerAccessType> serverAccessType = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> serverAccessRefreshSeconds = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> useSameServerForNotification = PbDefaultable.getDefault();
        private PbOptional<String> httpAuthenticationUserName = PbOptional.empty();
        private PbOptional<String> httpAuthenticationPassword = PbOptional.empty();
        private RestrtRoutingType routingType = RestrtRoutingType.REQUEST_ROUTE;
        private HttpRequestTypeRestrtOptionsSpecific requestType = HttpRequestTypeRestrtOptionsSpecific.POST;
        private PbOptional<String> routeRequestUriSuffix = PbOptional.empty();
        private RestrtNoServerRouteResult noServerRouteResult = RestrtNoServerRouteResult.CONTINUE;
        private RestrtNoServerRouteResult unexpectedResponseRouteResult = RestrtNoServerRouteResult.CONTINUE;
        private PbDefaultable<RestrtNoServerRouteResult> modifyNodeFailedRouteResult = PbDefaultable.getDefault();
        private PbDefaultable<RestrtNoServerRouteResult> modifyRoutingForwardFailedRouteResult = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> maxDurationSeconds = PbDefaultable.getDefault();
        /**
         * Starts as the empty flag set, which store() still writes because the flag set is a plain
         * field.
         */
        private PbFlagSet<RestrtNotifyStatusFlag> notifyStatusFlags = PbFlagSet.<RestrtNotifyStatusFlag>getEmptyInstance();
        private HttpRequestTypeRestrtOptionsSpecific notifyStatusRequestType = HttpRequestTypeRestrtOptionsSpecific.POST;
        private PbOptional<String> notifyStatusRequestUriSuffix = PbOptional.empty();
        private PbDefaultable<PbIntUnsigned> hostValidationIntervalSeconds = PbDefaultable.getDefault();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Takes over source's field references one by one. This list, the constructor's list and
         * the field declarations must name the same twenty fields, or reopening an options object
         * for editing would reset a value to its starting value.
         */
        private Builder(final RestrtOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.httpClientName = source.httpClientName;
            this.requestUri = source.requestUri;
            this.serverAccessType = source.serverAccessType;
            this.serverAccessRefreshSeconds = source.serverAccessRefreshSeconds;
            this.useSameServerForNotification = source.useSameServerForNotification;
            this.httpAuthenticationUserName = source.httpAuthenticationUserName;
            this.httpAuthenticationPassword = source.httpAuthenticationPassword;
            this.routingType = source.routingType;
            this.requestType = source.requestType;
            this.routeRequestUriSuffix = source.routeRequestUriSuffix;
            this.noServerRouteResult = source.noServerRouteResult;
            this.unexpectedResponseRouteResult = source.unexpectedResponseRouteResult;
            this.modifyNodeFailedRouteResult = source.modifyNodeFailedRouteResult;
            this.modifyRoutingForwardFailedRouteResult = source.modifyRoutingForwardFailedRouteResult;
            this.maxDurationSeconds = source.maxDurationSeconds;
            this.notifyStatusFlags = source.notifyStatusFlags;
            this.notifyStatusRequestType = source.notifyStatusRequestType;
            this.notifyStatusRequestUriSuffix = source.notifyStatusRequestUriSuffix;
            this.hostValidationIntervalSeconds = source.hostValidationIntervalSeconds;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getHttpClientName() {
            return this.httpClientName;
        }

        public Builder setHttpClientName(final PbOptional<CsObjectRecordName> httpClientName) {
            PbArguments.checkNotNull(httpClientName, "httpClientName");
            this.httpClientName = httpClientName;
            return this;
        }

        public Builder setHttpClientName(final CsObjectRecordName httpClientName) {
            return setHttpClientName(PbOptional.of(httpClientName));
        }

        public PbOptional<String> getRequestUri() {
            return this.requestUri;
        }

        public Builder setRequestUri(final PbOptional<String> requestUri) {
            PbArguments.checkNotNull(requestUri, "requestUri");
            this.requestUri = requestUri;
            return this;
        }

        public Builder setRequestUri(final String requestUri) {
            return setRequestUri(PbOptional.of(requestUri));
        }

        public PbDefaultable<RestrtServerAccessType> getServerAccessType() {
            return this.serverAccessType;
        }

        /**
         * Passing PbDefaultable.getDefault() returns the access type to its default state, which
         * the plain overload below cannot do. The same applies to every defaultable field.
         */
        public Builder setServerAccessType(final PbDefaultable<RestrtServerAccessType> serverAccessType) {
            PbArguments.checkNotNull(serverAccessType, "serverAccessType");
            this.serverAccessType = serverAccessType;
            return this;
        }

        public Builder setServerAccessType(final RestrtServerAccessType serverAccessType) {
            return setServerAccessType(PbDefaultable.of(serverAccessType));
        }

        public PbDefaultable<PbIntUnsigned> getServerAccessRefreshSeconds() {
            return this.serverAccessRefreshSeconds;
        }

        /**
         * Holds an unsigned whole number of seconds. When unset, store() resolves it to 60 only if
         * includeDefaults is true.
         */
        public Builder setServerAccessRefreshSeconds(final PbDefaultable<PbIntUnsigned> serverAccessRefreshSeconds) {
            PbArguments.checkNotNull(serverAccessRefreshSeconds, "serverAccessRefreshSeconds");
            this.serverAccessRefreshSeconds = serverAccessRefreshSeconds;
            return this;
        }

        public Builder setServerAccessRefreshSeconds(final PbIntUnsigned serverAccessRefreshSeconds) {
            return setServerAccessRefreshSeconds(PbDefaultable.of(serverAccessRefreshSeconds));
        }

        public PbDefaultable<Boolean> getUseSameServerForNotification() {
            return this.useSameServerForNotification;
        }

        public Builder setUseSameServerForNotification(final PbDefaultable<Boolean> useSameServerForNotification) {
            PbArguments.checkNotNull(useSameServerForNotification, "useSameServerForNotification");
            this.useSameServerForNotification = useSameServerForNotification;
            return this;
        }

        public Builder setUseSameServerForNotification(final Boolean useSameServerForNotification) {
            return setUseSameServerForNotification(PbDefaultable.of(useSameServerForNotification));
        }

        /**
         * The primitive overload boxes with Boolean.valueOf and forwards to the Boolean overload,
         * so all three setters end in the wrapped one.
         */
        public Builder setUseSameServerForNotification(final boolean useSameServerForNotification) {
            return setUseSameServerForNotification(Boolean.valueOf(useSameServerForNotification));
        }

        public PbOptional<String> getHttpAuthenticationUserName() {
            return this.httpAuthenticationUserName;
        }

        public Builder setHttpAuthenticationUserName(final PbOptional<String> httpAuthenticationUserName) {
            PbArguments.checkNotNull(httpAuthenticationUserName, "httpAuthenticationUserName");
            this.httpAuthenticationUserName = httpAuthenticationUserName;
            return this;
        }

        public Builder setHttpAuthenticationUserName(final String httpAuthenticationUserName) {
            return setHttpAuthenticationUserName(PbOptional.of(httpAuthenticationUserName));
        }

        public PbOptional<String> getHttpAuthenticationPassword() {
            return this.httpAuthenticationPassword;
        }

        /**
         * A password stored here still appears neither in toString nor in store(includeDefaults,
         * false).
         */
        public Builder setHttpAuthenticationPassword(final PbOptional<String> httpAuthenticationPassword) {
            PbArguments.checkNotNull(httpAuthenticationPassword, "httpAuthenticationPassword");
            this.httpAuthenticationPassword = httpAuthenticationPassword;
            return this;
        }

        public Builder setHttpAuthenticationPassword(final String httpAuthenticationPassword) {
            return setHttpAuthenticationPassword(PbOptional.of(httpAuthenticationPassword));
        }

        public RestrtRoutingType getRoutingType() {
            return this.routingType;
        }

        /**
         * There is no way to unset it: routingType always holds a value, and store() always writes
         * it.
         */
        public Builder setRoutingType(final RestrtRoutingType routingType) {
            PbArguments.checkNotNull(routingType, "routingType");
            this.routingType = routingType;
            return this;
        }

        public HttpRequestTypeRestrtOptionsSpecific getRequestType() {
            return this.requestType;
        }

        public Builder setRequestType(final HttpRequestTypeRestrtOptionsSpecific requestType) {
            PbArguments.checkNotNull(requestType, "requestType");
            this.requestType = requestType;
            return this;
        }

        public PbOptional<String> getRouteRequestUriSuffix() {
            return this.routeRequestUriSuffix;
        }

        /**
         * Passing PbOptional.empty() removes the suffix key from store() output. The builder does
         * not fall back to the /route init value.
         */
        public Builder setRouteRequestUriSuffix(final PbOptional<String> routeRequestUriSuffix) {
            PbArguments.checkNotNull(routeRequestUriSuffix, "routeRequestUriSuffix");
            this.routeRequestUriSuffix = routeRequestUriSuffix;
            return this;
        }

        public Builder setRouteRequestUriSuffix(final String routeRequestUriSuffix) {
            return setRouteRequestUriSuffix(PbOptional.of(routeRequestUriSuffix));
        }

        public RestrtNoServerRouteResult getNoServerRouteResult() {
            return this.noServerRouteResult;
        }

        /**
         * A plain field starting at CONTINUE. Unlike the two modify-failure results, it has no
         * default state and is always written by store().
         */
        public Builder setNoServerRouteResult(final RestrtNoServerRouteResult noServerRouteResult) {
            PbArguments.checkNotNull(noServerRouteResult, "noServerRouteResult");
            this.noServerRouteResult = noServerRouteResult;
            return this;
        }

        public RestrtNoServerRouteResult getUnexpectedResponseRouteResult() {
            return this.unexpectedResponseRouteResult;
        }

        public Builder setUnexpectedResponseRouteResult(final RestrtNoServerRouteResult unexpectedResponseRouteResult) {
            PbArguments.checkNotNull(unexpectedResponseRouteResult, "unexpectedResponseRouteResult");
            this.unexpectedResponseRouteResult = unexpectedResponseRouteResult;
            return this;
        }

        public PbDefaultable<RestrtNoServerRouteResult> getModifyNodeFailedRouteResult() {
            return this.modifyNodeFailedRouteResult;
        }

        /**
         * A defaultable field: its default, ABORT, is written only when includeDefaults is true,
         * while an explicit value is always written.
         */
        public Builder setModifyNodeFailedRouteResult(final PbDefaultable<RestrtNoServerRouteResult> modifyNodeFailedRouteResult) {
            PbArguments.checkNotNull(modifyNodeFailedRouteResult, "modifyNodeFailedRouteResult");
            this.modifyNodeFailedRouteResult = modifyNodeFailedRouteResult;
            return this;
        }

        public Builder setModifyNodeFailedRouteResult(final RestrtNoServerRouteResult modifyNodeFailedRouteResult) {
            return setModifyNodeFailedRouteResult(PbDefaultable.of(modifyNodeFailedRouteResult));
        }

        public PbDefaultable<RestrtNoServerRouteResult> getModifyRoutingForwardFailedRouteResult() {
            return this.modifyRoutingForwardFailedRouteResult;
        }

        public Builder setModifyRoutingForwardFailedRouteResult(final PbDefaultable<RestrtNoServerRouteResult> modifyRoutingForwardFailedRouteResult) {
            PbArguments.checkNotNull(modifyRoutingForwardFailedRouteResult, "modifyRoutingForwardFailedRouteResult");
            this.modifyRoutingForwardFailedRouteResult = modifyRoutingForwardFailedRouteResult;
            return this;
        }

        public Builder setModifyRoutingForwardFailedRouteResult(final RestrtNoServerRouteResult modifyRoutingForwardFailedRouteResult) {
            return setModifyRoutingForwardFailedRouteResult(PbDefaultable.of(modifyRoutingForwardFailedRouteResult));
        }

        public PbDefaultable<PbIntUnsigned> getMaxDurationSeconds() {
            return this.maxDurationSeconds;
        }

        public Builder setMaxDurationSeconds(final PbDefaultable<PbIntUnsigned> maxDurationSeconds) {
            PbArguments.checkNotNull(maxDurationSeconds, "maxDurationSeconds");
            this.maxDurationSeconds = maxDurationSeconds;
            return this;
        }

        public Builder setMaxDurationSeconds(final PbIntUnsigned maxDurationSeconds) {
            return setMaxDurationSeconds(PbDefaultable.of(maxDurationSeconds));
        }

        public PbFlagSet<RestrtNotifyStatusFlag> getNotifyStatusFlags() {
            return this.notifyStatusFlags;
        }

        /**
         * Replaces the whole set. Passing the empty instance clears every flag, but store() still
         * writes the key.
         */
        public Builder setNotifyStatusFlags(final PbFlagSet<RestrtNotifyStatusFlag> notifyStatusFlags) {
            PbArguments.checkNotNull(notifyStatusFlags, "notifyStatusFlags");
            this.notifyStatusFlags = notifyStatusFlags;
            return this;
        }

        public HttpRequestTypeRestrtOptionsSpecific getNotifyStatusRequestType() {
            return this.notifyStatusRequestType;
        }

        public Builder setNotifyStatusRequestType(final HttpRequestTypeRestrtOptionsSpecific notifyStatusRequestType) {
            PbArguments.checkNotNull(notifyStatusRequestType, "notifyStatusRequestType");
            this.notifyStatusRequestType = notifyStatusRequestType;
            return this;
        }

        public PbOptional<String> getNotifyStatusRequestUriSuffix() {
            return this.notifyStatusRequestUriSuffix;
        }

        public Builder setNotifyStatusRequestUriSuffix(final PbOptional<String> notifyStatusRequestUriSuffix) {
            PbArguments.checkNotNull(notifyStatusRequestUriSuffix, "notifyStatusRequestUriSuffix");
            this.notifyStatusRequestUriSuffix = notifyStatusRequestUriSuffix;
            return this;
        }

        public Builder setNotifyStatusRequestUriSuffix(final String notifyStatusRequestUriSuffix) {
            return setNotifyStatusRequestUriSuffix(PbOptional.of(notifyStatusRequestUriSuffix));
        }

        public PbDefaultable<PbIntUnsigned> getHostValidationIntervalSeconds() {
            return this.hostValidationIntervalSeconds;
        }

        public Builder setHostValidationIntervalSeconds(final PbDefaultable<PbIntUnsigned> hostValidationIntervalSeconds) {
            PbArguments.checkNotNull(hostValidationIntervalSeconds, "hostValidationIntervalSeconds");
            this.hostValidationIntervalSeconds = hostValidationIntervalSeconds;
            return this;
        }

        public Builder setHostValidationIntervalSeconds(final PbIntUnsigned hostValidationIntervalSeconds) {
            return setHostValidationIntervalSeconds(PbDefaultable.of(hostValidationIntervalSeconds));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the extra keys as a whole. They are merged into the store after all known
         * fields.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call makes a new immutable snapshot, and later setter calls do not affect objects
         * already built.
         */
        public RestrtOptions build() {
            return new RestrtOptions(this);
        }

        /**
         * Builds first, so the store matches the builder's state at the time of the call.
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        /**
         * hashCode, equals and toString build a new options object on every call, so the result
         * follows the builder's current state.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if ( this == obj ) {
                return true;
            }
            // Builders compare equal only to Builders. A Builder never equals a RestrtOptions,
            // even one holding identical values.
            if ( !(obj instanceof Builder) ) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Both builders are rebuilt on each call, so equality follows their current values at
            // the cost of two new objects per comparison.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Final counterparts of the builder's twenty fields. equals and hashCode must each cover this
     * same set.
     */
    private final PbOptional<CsObjectRecordName> httpClientName;
    private final PbOptional<String> requestUri;
    private final PbDefaultable<RestrtServerAccessType> serverAccessType;
    private final PbDefaultable<PbIntUnsigned> serverAccessRefreshSeconds;
    private final PbDefaultable<Boolean> useSameServerForNotification;
    private final PbOptional<String> httpAuthenticationUserName;
    private final PbOptional<String> httpAuthenticationPassword;
    private final RestrtRoutingType routingType;
    private final HttpRequestTypeRestrtOptionsSpecific requestType;
    private final PbOptional<String> routeRequestUriSuffix;
    private final RestrtNoServerRouteResult noServerRouteResult;
    private final RestrtNoServerRouteResult unexpectedResponseRouteResult;
    private final PbDefaultable<RestrtNoServerRouteResult> modifyNodeFailedRouteResult;
    private final PbDefaultable<RestrtNoServerRouteResult> modifyRoutingForwardFailedRouteResult;
    private final PbDefaultable<PbIntUnsigned> maxDurationSeconds;
    private final PbFlagSet<RestrtNotifyStatusFlag> notifyStatusFlags;
    private final HttpRequestTypeRestrtOptionsSpecific notifyStatusRequestType;
    private final PbOptional<String> notifyStatusRequestUriSuffix;
    private final PbDefaultable<PbIntUnsigned> hostValidationIntervalSeconds;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Private, so instances come only from Builder.build(). The builder's starting values are
     * non-null, and its wrapped and plain-field setters reject null.
     */
    private RestrtOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.httpClientName = builder.httpClientName;
        this.requestUri = builder.requestUri;
        this.serverAccessType = builder.serverAccessType;
        this.serverAccessRefreshSeconds = builder.serverAccessRefreshSeconds;
        this.useSameServerForNotification = builder.useSameServerForNotification;
        this.httpAuthenticationUserName = builder.httpAuthenticationUserName;
        this.httpAuthenticationPassword = builder.httpAuthenticationPassword;
        this.routingType = builder.routingType;
        this.requestType = builder.requestType;
        this.routeRequestUriSuffix = builder.routeRequestUriSuffix;
        this.noServerRouteResult = builder.noServerRouteResult;
        this.unexpectedResponseRouteResult = builder.unexpectedResponseRouteResult;
        this.modifyNodeFailedRouteResult = builder.modifyNodeFailedRouteResult;
        this.modifyRoutingForwardFailedRouteResult = builder.modifyRoutingForwardFailedRouteResult;
        this.maxDurationSeconds = builder.maxDurationSeconds;
        this.notifyStatusFlags = builder.notifyStatusFlags;
        this.notifyStatusRequestType = builder.notifyStatusRequestType;
        this.notifyStatusRequestUriSuffix = builder.notifyStatusRequestUriSuffix;
        this.hostValidationIntervalSeconds = builder.hostValidationIntervalSeconds;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getHttpClientName() {
        return this.httpClientName;
    }

    public PbOptional<String> getRequestUri() {
        return this.requestUri;
    }

    public PbDefaultable<RestrtServerAccessType> getServerAccessType() {
        return this.serverAccessType;
    }

    public PbDefaultable<PbIntUnsigned> getServerAccessRefreshSeconds() {
        return this.serverAccessRefreshSeconds;
    }

    public PbDefaultable<Boolean> getUseSameServerForNotification() {
        return this.useSameServerForNotification;
    }

    public PbOptional<String> getHttpAuthenticationUserName() {
        return this.httpAuthenticationUserName;
    }

    public PbOptional<String> getHttpAuthenticationPassword() {
        return this.httpAuthenticationPassword;
    }

    public RestrtRoutingType getRoutingType() {
        return this.routingType;
    }

    public HttpRequestTypeRestrtOptionsSpecific getRequestType() {
        return this.requestType;
    }

    public PbOptional<String> getRouteRequestUriSuffix() {
        return this.routeRequestUriSuffix;
    }

    public RestrtNoServerRouteResult getNoServerRouteResult() {
        return this.noServerRouteResult;
    }

    public RestrtNoServerRouteResult getUnexpectedResponseRouteResult() {
        return this.unexpectedResponseRouteResult;
    }

    public PbDefaultable<RestrtNoServerRouteResult> getModifyNodeFailedRouteResult() {
        return this.modifyNodeFailedRouteResult;
    }

    public PbDefaultable<RestrtNoServerRouteResult> getModifyRoutingForwardFailedRouteResult() {
        return this.modifyRoutingForwardFailedRouteResult;
    }

    public PbDefaultable<PbIntUnsigned> getMaxDurationSeconds() {
        return this.maxDurationSeconds;
    }

    public PbFlagSet<RestrtNotifyStatusFlag> getNotifyStatusFlags() {
        return this.notifyStatusFlags;
    }

    public HttpRequestTypeRestrtOptionsSpecific getNotifyStatusRequestType() {
        return this.notifyStatusRequestType;
    }

    public PbOptional<String> getNotifyStatusRequestUriSuffix() {
        return this.notifyStatusRequestUriSuffix;
    }

    public PbDefaultable<PbIntUnsigned> getHostValidationIntervalSeconds() {
        return this.hostValidationIntervalSeconds;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set.
     * Private data (secrets) is written only with includePrivateData.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        // A new store is built on each call. Example for an untouched object with includeDefaults
        // true: the int keys serverAccessRefreshSeconds, maxDurationSeconds and
        // hostValidationIntervalSeconds receive 60, 5 and 60 from the defaults.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if ( this.httpClientName.isPresent() ) {
            storeBuilder.setValue(Values.HTTP_CLIENT_NAME.getAddress(), this.httpClientName.get().toString());
        }

        if ( this.requestUri.isPresent() ) {
            storeBuilder.setValue(Values.REQUEST_URI.getAddress(), this.requestUri.get());
        }

        // Defaultable fields are written when explicitly set, or when includeDefaults is true, in
        // which case orDefault supplies the static default for an unset field.
        if ( ( !this.serverAccessType.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.SERVER_ACCESS_TYPE.getAddress(), this.serverAccessType.orDefault(getServerAccessTypeDefault()).toString());
        }

        if ( ( !this.serverAccessRefreshSeconds.isDefault() || includeDefaults ) ) {
            // Numbers are written with setValueInt from intValue(), matching the getValueInt call
            // in restore.
            storeBuilder.setValueInt(Values.SERVER_ACCESS_REFRESH_SECONDS.getAddress(), this.serverAccessRefreshSeconds.orDefault(getServerAccessRefreshSecondsDefault()).intValue());
        }

        if ( ( !this.useSameServerForNotification.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.USE_SAME_SERVER_FOR_NOTIFICATION.getAddress(), this.useSameServerForNotification.orDefault(getUseSameServerForNotificationDefault()).booleanValue());
        }

        if ( this.httpAuthenticationUserName.isPresent() ) {
            storeBuilder.setValue(Values.HTTP_AUTHENTICATION_USER_NAME.getAddress(), this.httpAuthenticationUserName.get());
        }

        // The password needs includePrivateData. toString passes false, so the password never
        // shows in the text form.
        if ( this.httpAuthenticationPassword.isPresent() && includePrivateData ) {
            storeBuilder.setValue(Values.HTTP_AUTHENTICATION_PASSWORD.getAddress(), this.httpAuthenticationPassword.get());
        }

        // Plain fields are written whatever includeDefaults says, because they have no default
        // state to leave out.
        storeBuilder.setValue(Values.ROUTING_TYPE.getAddress(), this.routingType.toString());

        storeBuilder.setValue(Values.REQUEST_TYPE.getAddress(), this.requestType.toString());

        // Optional fields, the suffixes among them, are written only when present. An empty suffix
        // adds no key.
        if ( this.routeRequestUriSuffix.isPresent() ) {
            storeBuilder.setValue(Values.ROUTE_REQUEST_URI_SUFFIX.getAddress(), this.routeRequestUriSuffix.get());
        }

        storeBuilder.setValue(Values.NO_SERVER_ROUTE_RESULT.getAddress(), this.noServerRouteResult.toString());

        storeBuilder.setValue(Values.UNEXPECTED_RESPONSE_ROUTE_RESULT.getAddress(), this.unexpectedResponseRouteResult.toString());

        // ABORT is written here only for an unset field with includeDefaults true. A field
        // explicitly set to any value is always written.
        if ( ( !this.modifyNodeFailedRouteResult.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.MODIFY_NODE_FAILED_ROUTE_RESULT.getAddress(), this.modifyNodeFailedRouteResult.orDefault(getModifyNodeFailedRouteResultDefault()).toString());
        }

        if ( ( !this.modifyRoutingForwardFailedRouteResult.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.MODIFY_ROUTING_FORWARD_FAILED_ROUTE_RESULT.getAddress(), this.modifyRoutingForwardFailedRouteResult.orDefault(getModifyRoutingForwardFailedRouteResultDefault()).toString());
        }

        if ( ( !this.maxDurationSeconds.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.MAX_DURATION_SECONDS.getAddress(), this.maxDurationSeconds.orDefault(getMaxDurationSecondsDefault()).intValue());
        }

        // Written even when the set is empty, as its toString text. restore parses that text back
        // with PbFlagSet.parseOptional.
        storeBuilder.setValue(Values.NOTIFY_STATUS_FLAGS.getAddress(), this.notifyStatusFlags.toString());

        storeBuilder.setValue(Values.NOTIFY_STATUS_REQUEST_TYPE.getAddress(), this.notifyStatusRequestType.toString());

        if ( this.notifyStatusRequestUriSuffix.isPresent() ) {
            storeBuilder.setValue(Values.NOTIFY_STATUS_REQUEST_URI_SUFFIX.getAddress(), this.notifyStatusRequestUriSuffix.get());
        }

        // Example: with includeDefaults false and this field unset, no
        // hostValidationIntervalSeconds key appears. restore then leaves the field in its default
        // state, so the round trip keeps it unset.
        if ( ( !this.hostValidationIntervalSeconds.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.HOST_VALIDATION_INTERVAL_SECONDS.getAddress(), this.hostValidationIntervalSeconds.orDefault(getHostValidationIntervalSecondsDefault()).intValue());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Reopens this object for editing with all twenty values, unknown options included. Building
     * the result unchanged gives an object equal to this one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computed on the first call and kept in hash. A combined result of 0 cannot be told apart
        // from not-yet-computed, so it is recomputed on every call.
        int result = this.hash;
        if ( result == 0 ) {
            // A 31-multiplier chain over the twenty fields in declaration order, with wrapping int
            // arithmetic: result = 31^20 + 31^19*h(httpClientName) + … + h(unknownOptions). A
            // field added to equals must be added here too.
            final int prime = 31;
            result = 1;
            result = prime * result + this.httpClientName.hashCode();
            result = prime * result + this.requestUri.hashCode();
            result = prime * result + this.serverAccessType.hashCode();
            result = prime * result + this.serverAccessRefreshSeconds.hashCode();
            result = prime * result + this.useSameServerForNotification.hashCode();
            result = prime * result + this.httpAuthenticationUserName.hashCode();
            result = prime * result + this.httpAuthenticationPassword.hashCode();
            result = prime * result + this.routingType.hashCode();
            result = prime * result + this.requestType.hashCode();
            result = prime * result + this.routeRequestUriSuffix.hashCode();
            result = prime * result + this.noServerRouteResult.hashCode();
            result = prime * result + this.unexpectedResponseRouteResult.hashCode();
            result = prime * result + this.modifyNodeFailedRouteResult.hashCode();
            result = prime * result + this.modifyRoutingForwardFailedRouteResult.hashCode();
            result = prime * result + this.maxDurationSeconds.hashCode();
            result = prime * result + this.notifyStatusFlags.hashCode();
            result = prime * result + this.notifyStatusRequestType.hashCode();
            result = prime * result + this.notifyStatusRequestUriSuffix.hashCode();
            result = prime * result + this.hostValidationIntervalSeconds.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( !(obj instanceof RestrtOptions) ) {
            return false;
        }
        final RestrtOptions other = (RestrtOptions) obj;
        // Differing cached hashes prove inequality, because equal objects share a hash code. If
        // either hash is still 0, the full field comparison runs.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.httpClientName.equals(other.httpClientName) ) {
            return false;
        }
        if ( !this.requestUri.equals(other.requestUri) ) {
            return false;
        }
        if ( !this.serverAccessType.equals(other.serverAccessType) ) {
            return false;
        }
        if ( !this.serverAccessRefreshSeconds.equals(other.serverAccessRefreshSeconds) ) {
            return false;
        }
        if ( !this.useSameServerForNotification.equals(other.useSameServerForNotification) ) {
            return false;
        }
        if ( !this.httpAuthenticationUserName.equals(other.httpAuthenticationUserName) ) {
            return false;
        }
        // The password takes part in equality even though store(x, false) and toString leave it
        // out.
        if ( !this.httpAuthenticationPassword.equals(other.httpAuthenticationPassword) ) {
            return false;
        }
        if ( !this.routingType.equals(other.routingType) ) {
            return false;
        }
        if ( !this.requestType.equals(other.requestType) ) {
            return false;
        }
        if ( !this.routeRequestUriSuffix.equals(other.routeRequestUriSuffix) ) {
            return false;
        }
        if ( !this.noServerRouteResult.equals(other.noServerRouteResult) ) {
            return false;
        }
        if ( !this.unexpectedResponseRouteResult.equals(other.unexpectedResponseRouteResult) ) {
            return false;
        }
        if ( !this.modifyNodeFailedRouteResult.equals(other.modifyNodeFailedRouteResult) ) {
            return false;
        }
        if ( !this.modifyRoutingForwardFailedRouteResult.equals(other.modifyRoutingForwardFailedRouteResult) ) {
            return false;
        }
        if ( !this.maxDurationSeconds.equals(other.maxDurationSeconds) ) {
            return false;
        }
        if ( !this.notifyStatusFlags.equals(other.notifyStatusFlags) ) {
            return false;
        }
        if ( !this.notifyStatusRequestType.equals(other.notifyStatusRequestType) ) {
            return false;
        }
        if ( !this.notifyStatusRequestUriSuffix.equals(other.notifyStatusRequestUriSuffix) ) {
            return false;
        }
        if ( !this.hostValidationIntervalSeconds.equals(other.hostValidationIntervalSeconds) ) {
            return false;
        }
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    /**
     * Because the password is left out of this text, two objects that differ only in it print the
     * same text and are still unequal.
     */
    @Override
    public String toString() {
        // The text form is the compact store without defaults and without private data.
        return store(false, false).toString();
    }
}
