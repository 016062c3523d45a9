/*
 * Holds the settings for supervising routes through requests to a REST server as an immutable
 * value, assembled through the nested Builder. A Builder can start empty, from an existing
 * instance, from a PbStore through restore, or from a RestrtOptions through fromXzwo, and build
 * copies its field references into a new instance. Going the other way, store writes the options
 * into a PbStore at the addresses named by the Values and Stores enums, and toXzwoBuilder hands
 * them to a RestrtOptions builder. Store entries that restore does not recognise are kept in a
 * separate unknown-options store and merged back by store, so a restore-then-store round trip
 * keeps them. Defaults come from RestrtOptions, and Defaultable fields are written only when
 * explicitly set or when defaults are requested.
 */
package de.galberex.anfe.config.rest_client_route_supervision;

import de.galberex.anfe.config.http.client.HttpAuthenticationCredentials;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.restrt.HttpRequestTypeRestrtOptionsSpecific;
import de.galberex.xzwo.restrt.RestrtNoServerRouteResult;
import de.galberex.xzwo.restrt.RestrtNotifyStatusFlag;
import de.galberex.xzwo.restrt.RestrtOptions;
import de.galberex.xzwo.restrt.RestrtRoutingType;
import de.galberex.xzwo.restrt.RestrtServerAccessType;

/**
 * Options for route supervision by sending serverline requests to a REST server.
 */
public final class RestClientRouteSupervisionOptions {
    // ....Public API.........................................................................................................

    /**
     * Options store values.
     */
    public enum Values implements PbStoreField {
        /**
         * Associated SV name of same object as these settings.
         */
        XZWO_TELRT_ROUTE_SV_NAME("xzwoTelrtRouteSvName"),
        // Relates to a HttpClient name
        HTTP_CLIENT_NAME("httpClientName"),
        // HTTP request URI
        REQUEST_URI("requestUri"),

        /**
         * Server access settings; all three are Defaultable in the options, so store omits them
         * while they are unset unless includeDefaults is true.
         */
        SERVER_ACCESS_TYPE("serverAccessType"),
        SERVER_ACCESS_REFRESH_SECONDS("serverAccessRefreshSeconds"),
        USE_SAME_SERVER_FOR_NOTIFICATION("useSameServerForNotification"),

        /**
         * Routing type, request type and suffix are plain fields and always written; of the four
         * route results that follow, the first two are plain and the last two are Defaultable.
         */
        ROUTING_TYPE("routingType"),
        REQUEST_TYPE("requestType"),
        ROUTE_REQUEST_URI_SUFFIX("routeRequestUriSuffix"),
        NO_SERVER_ROUTE_RESULT("noServerRouteResult"),
        UNEXPECTED_RESPONSE_ROUTE_RESULT("unexpectedResponseRouteResult"),
        MODIFY_NODE_FAILED_ROUTE_RESULT("modifyNodeFailedRouteResult"),
        MODIFY_ROUTING_FORWARD_FAILED_ROUTE_RESULT("modifyRoutingForwardFailedRouteResult"),

        /**
         * Maximum duration in seconds.
         */
        MAX_DURATION_SECONDS("maxDurationSeconds"),

        /**
         * Tells how route notification requests shall be send. The NotifyStatusFlag enum lists possible flags that have
         * to be added to the flag set.
         */
        NOTIFY_STATUS_FLAGS("notifyStatusFlags"),
        /**
         * Request type and URI suffix used for status notifications; both are plain fields that
         * store writes on every call.
         */
        NOTIFY_STATUS_REQUEST_TYPE("notifyStatusRequestType"),
        NOTIFY_STATUS_REQUEST_URI_SUFFIX("notifyStatusRequestUriSuffix"),

        /**
         * Activates regular host validation of session host.
         * Number of seconds specifies the regular interval in seconds.
         */
        HOST_VALIDATION_INTERVAL_SECONDS("hostValidationIntervalSeconds"),
        /**
         * A constant added here has its address removed from the unknown options by restore, so it
         * must also be read in restore and written in store, or its entry is lost on a round trip.
         */
        ;

        /**
         * The key text is turned into a PbStoreAddress once, when the enum constant is created, so
         * each getAddress call returns that same address object.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Used by restore both to read the value and to delete the key from the unknown-options
         * copy, and by store to write it back.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        /**
         * Final and set once per constant, so the address of an option cannot change after class
         * initialisation.
         */
        private final PbStoreAddress address;
    }

    /**
     * Addresses of nested stores, as opposed to the flat values in Values; restore removes these
     * with delStore rather than delValue.
     */
    private enum Stores implements PbStoreField {
        /**
         * Address of the nested store written from HttpAuthenticationCredentials.store and read
         * back with HttpAuthenticationCredentials.restore.
         */
        HTTP_AUTHENTICATION_CREDENTIALS("httpAuthenticationCredentials"),
        ;

        /**
         * Same construction as in Values: the key must not be null and is converted to an address
         * once.
         */
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;
    }


    /**
     * Mutable counterpart of the options, holding one field per option with the initial values
     * that also make up the default instance. Setters taking the field's own type reject null
     * through PbArguments.checkNotNull, the convenience overloads wrap or convert their argument
     * and delegate to them, and every setter returns this for chaining.
     */
    public static final class Builder {
        // ....Public API.....................................................................................................

        public static Builder newInstance() {
            // The new builder holds only the field initial values, which are the values of the
            // default instance.
            return new Builder();
        }

        /**
         * Copying is done by the private copy constructor, which also rejects a null source.
         */
        public static Builder copyOf(RestClientRouteSupervisionOptions source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            // Checked before any use of the store, so a null store fails at once with the argument
            // name instead of later inside newBuilder.
            PbArguments.checkNotNull(store, "store");

            // Start from initial values; only entries found in the store replace them below.
            Builder builder = newInstance();
            // The unknown-options store starts as a copy of the whole input and has every known
            // value and sub-store address deleted, so only entries this class does not recognise
            // survive and are written back by store() through the merge.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Every enum constant must be listed in Values or Stores; a new option missing from
            // these enums would stay in the unknown options and be stored twice.
            for (Values v : Values.values()) {
                // The deletions go to the copy only; all reads below use the store argument
                // itself, so deleting a key here does not hide its value from them.
                unknownOptionsBuilder.delValue(v.getAddress());
            }
            for (Stores s : Stores.values()) {
                unknownOptionsBuilder.delStore(s.getAddress());
            }

            // Each option is only set when the stored value is present and parses, so a missing or
            // unparsable entry leaves the builder's initial value in place instead of failing.
            final PbOptional<CsObjectRecordName> xzwoTelrtRouteSvName = CsObjectRecordName.fromString(
                    store.getValue(Values.XZWO_TELRT_ROUTE_SV_NAME.getAddress()));
            // The PbOptional overload is used so the parsed name is kept as it is.
            if (xzwoTelrtRouteSvName.isPresent()) {
                builder.setXzwoTelrtRouteSvName(xzwoTelrtRouteSvName);
            }

            // Parsed the same way as the route supervision name: text from the store, turned into
            // a record name.
            final PbOptional<CsObjectRecordName> httpClientName = CsObjectRecordName.fromString(
                    store.getValue(Values.HTTP_CLIENT_NAME.getAddress()));
            if (httpClientName.isPresent()) {
                builder.setHttpClientName(httpClientName);
            }

            // Taken as raw text with no parsing, so any stored string, the empty one included,
            // replaces the initial empty URI.
            final PbOptional<String> requestUri = store.getValue(Values.REQUEST_URI.getAddress());
            if (requestUri.isPresent()) {
                builder.setRequestUri(requestUri.get());
            }

            // The plain-value overload wraps the parsed type with PbDefaultable.of, so a restored
            // value counts as explicitly set and store writes it again even when includeDefaults
            // is false.
            final PbOptional<RestrtServerAccessType> serverAccessType =
                    RestrtServerAccessType.fromString(store.getValue(Values.SERVER_ACCESS_TYPE.getAddress()));
            if (serverAccessType.isPresent()) {
                builder.setServerAccessType(serverAccessType.get());
            }

            // A value that Count.fromInt does not accept, such as one outside its range, is
            // treated as absent and leaves the option at its default.
            final PbOptional<PbIntUnsigned> serverAccessRefreshSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.SERVER_ACCESS_REFRESH_SECONDS.getAddress()));
            // Read as an int with getValueInt; store writes it with setValueInt and intValue, so
            // the two sides use the same integer form.
            if (serverAccessRefreshSeconds.isPresent()) {
                builder.setServerAccessRefreshSeconds(serverAccessRefreshSeconds.get());
            }

            // Read as a boolean; like the other Defaultable options, a value found here becomes an
            // explicit setting.
            final PbOptional<Boolean> useSameServerForNotification = store.getValueBool(Values.USE_SAME_SERVER_FOR_NOTIFICATION.getAddress());
            if (useSameServerForNotification.isPresent()) {
                builder.setUseSameServerForNotification(useSameServerForNotification.get());
            }

            // Credentials are kept as a nested store at their own address, not as a flat value,
            // which is why they are listed in Stores rather than Values.
            final PbOptional<PbStore> httpAuthenticationCredentialsStore = store.getStore(Stores.HTTP_AUTHENTICATION_CREDENTIALS.getAddress());
            // How missing user name or password fields in the nested store are handled is left to
            // HttpAuthenticationCredentials.restore.
            if (httpAuthenticationCredentialsStore.isPresent()) {
                builder.setHttpAuthenticationCredentials(HttpAuthenticationCredentials.restore(httpAuthenticationCredentialsStore.get()));
            }

            // Routing type is a plain field, so without a stored entry it stays at REQUEST_ROUTE.
            final PbOptional<RestrtRoutingType> routingType = RestrtRoutingType.fromString(store.getValue(Values.ROUTING_TYPE.getAddress()));
            if (routingType.isPresent()) {
                builder.setRoutingType(routingType.get());
            }

            // Parsed with the same request-type parser as the notification request type further
            // down; without an entry it stays GET.
            final PbOptional<HttpRequestTypeRestrtOptionsSpecific> requestType =
                    HttpRequestTypeRestrtOptionsSpecific.fromString(store.getValue(Values.REQUEST_TYPE.getAddress()));
            if (requestType.isPresent()) {
                builder.setRequestType(requestType.get());
            }

            // Raw text like the request URI; without an entry the suffix keeps the initial value
            // taken from RestrtOptions.
            final PbOptional<String> routeRequestUriSuffix = store.getValue(Values.ROUTE_REQUEST_URI_SUFFIX.getAddress());
            if (routeRequestUriSuffix.isPresent()) {
                builder.setRouteRequestUriSuffix(routeRequestUriSuffix.get());
            }

            // The four route-result entries share the RestrtNoServerRouteResult parser; this one
            // and the next are plain fields that default to ABORT.
            final PbOptional<RestrtNoServerRouteResult> noServerRouteResult =
                    RestrtNoServerRouteResult.fromString(store.getValue(Values.NO_SERVER_ROUTE_RESULT.getAddress()));
            if (noServerRouteResult.isPresent()) {
                builder.setNoServerRouteResult(noServerRouteResult.get());
            }

            // Plain field, so a missing entry leaves ABORT in place rather than a default marker.
            final PbOptional<RestrtNoServerRouteResult> unexpectedResponseRouteResult =
                    RestrtNoServerRouteResult.fromString(store.getValue(Values.UNEXPECTED_RESPONSE_ROUTE_RESULT.getAddress()));
            if (unexpectedResponseRouteResult.isPresent()) {
                builder.setUnexpectedResponseRouteResult(unexpectedResponseRouteResult.get());
            }

            // Defaultable field: without an entry it stays unset, and store then omits it unless
            // defaults are included.
            final PbOptional<RestrtNoServerRouteResult> modifyNodeFailedRouteResult =
                    RestrtNoServerRouteResult.fromString(store.getValue(Values.MODIFY_NODE_FAILED_ROUTE_RESULT.getAddress()));
            if (modifyNodeFailedRouteResult.isPresent()) {
                builder.setModifyNodeFailedRouteResult(modifyNodeFailedRouteResult.get());
            }

            // Same handling as the previous Defaultable route result, with its own address and
            // default getter.
            final PbOptional<RestrtNoServerRouteResult> modifyRoutingForwardFailedRouteResult =
                    RestrtNoServerRouteResult.fromString(store.getValue(Values.MODIFY_ROUTING_FORWARD_FAILED_ROUTE_RESULT.getAddress()));
            if (modifyRoutingForwardFailedRouteResult.isPresent()) {
                builder.setModifyRoutingForwardFailedRouteResult(modifyRoutingForwardFailedRouteResult.get());
            }

            // Read as an int and converted with PbIntUnsigned.fromInt, in the same way as the
            // refresh seconds.
            final PbOptional<PbIntUnsigned> maxDurationSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_DURATION_SECONDS.getAddress()));
            if (maxDurationSeconds.isPresent()) {
                builder.setMaxDurationSeconds(maxDurationSeconds.get());
            }

            // The flag set is parsed against the full list of RestrtNotifyStatusFlag values; text
            // that does not parse leaves the flags empty as initialised.
            final PbOptional<PbFlagSet<RestrtNotifyStatusFlag>> notifyStatusFlags = PbFlagSet.parseOptional(
                    store.getValue(Values.NOTIFY_STATUS_FLAGS.getAddress()), RestrtNotifyStatusFlag.values(), RestrtNotifyStatusFlag.class);
            if (notifyStatusFlags.isPresent()) {
                builder.setNotifyStatusFlags(notifyStatusFlags.get());
            }

            // Same parser as the route request type; without an entry the notification request
            // type stays POST.
            final PbOptional<HttpRequestTypeRestrtOptionsSpecific> notifyStatusRequestType =
                    HttpRequestTypeRestrtOptionsSpecific.fromString(store.getValue(Values.NOTIFY_STATUS_REQUEST_TYPE.getAddress()));
            if (notifyStatusRequestType.isPresent()) {
                builder.setNotifyStatusRequestType(notifyStatusRequestType.get());
            }

            // Raw text; without an entry the suffix keeps the initial value from RestrtOptions.
            final PbOptional<String> notifyStatusRequestUriSuffix = store.getValue(Values.NOTIFY_STATUS_REQUEST_URI_SUFFIX.getAddress());
            if (notifyStatusRequestUriSuffix.isPresent()) {
                builder.setNotifyStatusRequestUriSuffix(notifyStatusRequestUriSuffix.get());
            }

            // Read and converted like the other second counts; a value found here turns the
            // interval from unset into explicit.
            final PbOptional<PbIntUnsigned> hostValidationIntervalSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.HOST_VALIDATION_INTERVAL_SECONDS.getAddress()));
            if (hostValidationIntervalSeconds.isPresent()) {
                builder.setHostValidationIntervalSeconds(hostValidationIntervalSeconds.get());
            }

            // Set last so it holds exactly the entries left over after all known addresses were
            // removed above.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            // A builder is returned rather than built options, so callers can still change values
            // before build.
            return builder;
        }

        public static Builder fromXzwo(RestrtOptions xzwoOptions, PbOptional<CsObjectRecordName> xzwoTelrtRouteSvName) {
            // Only the RestrtOptions argument is checked here; the name optional is checked by
            // setXzwoTelrtRouteSvName in the chain below.
            PbArguments.checkNotNull(xzwoOptions, "xzwoOptions");

            // Absent URI and suffixes in RestrtOptions become empty strings through orElse,
            // because the builder holds them as plain Strings; an absent value and an empty one
            // therefore end up the same here.
            Builder builder = newInstance()
                    .setXzwoTelrtRouteSvName(xzwoTelrtRouteSvName)
                    .setHttpClientName(xzwoOptions.getHttpClientName())
                    .setRequestUri(xzwoOptions.getRequestUri().orElse(""))
                    .setServerAccessType(xzwoOptions.getServerAccessType())
                    .setServerAccessRefreshSeconds(xzwoOptions.getServerAccessRefreshSeconds())
                    .setUseSameServerForNotification(xzwoOptions.getUseSameServerForNotification())

                    .setRoutingType(xzwoOptions.getRoutingType())
                    .setRequestType(xzwoOptions.getRequestType())
                    .setRouteRequestUriSuffix(xzwoOptions.getRouteRequestUriSuffix().orElse(""))

                    .setNoServerRouteResult(xzwoOptions.getNoServerRouteResult())
                    .setUnexpectedResponseRouteResult(xzwoOptions.getUnexpectedResponseRouteResult())
                    .setModifyNodeFailedRouteResult(xzwoOptions.getModifyNodeFailedRouteResult())
                    .setModifyRoutingForwardFailedRouteResult(xzwoOptions.getModifyRoutingForwardFailedRouteResult())
                    .setMaxDurationSeconds(xzwoOptions.getMaxDurationSeconds())

                    .setNotifyStatusFlags(xzwoOptions.getNotifyStatusFlags())
                    .setNotifyStatusRequestType(xzwoOptions.getNotifyStatusRequestType())
                    .setNotifyStatusRequestUriSuffix(xzwoOptions.getNotifyStatusRequestUriSuffix().orElse(""))

                    .setHostValidationIntervalSeconds(xzwoOptions.getHostValidationIntervalSeconds())

                    .setUnknownOptions(xzwoOptions.getUnknownOptions());

            // Credentials are only built when a user name or a password is present; if exactly one
            // of them is present, the get() on the other fails, so both are expected together.
            if (!xzwoOptions.getHttpAuthenticationUserName().isPresent()
                    && !xzwoOptions.getHttpAuthenticationPassword().isPresent()
            ) {
                // No user name and no password maps to no credentials at all, which is what
                // toXzwoBuilder maps back to two empty values.
                builder.setHttpAuthenticationCredentials(PbOptional.empty());
            } else {
                builder.setHttpAuthenticationCredentials(
                        HttpAuthenticationCredentials.Builder.newInstance()
                                .setUserName(xzwoOptions.getHttpAuthenticationUserName().get())
                                .setPassword(xzwoOptions.getHttpAuthenticationPassword().get())
                                .build()
                );
            }

            // Returned unbuilt, like restore, so the caller may adjust it before build.
            return builder;
        }


        // ....Object (override).........................................................................................

        @Override
        public int hashCode() {
            // Builder equality and hashing delegate to a freshly built instance, so two builders
            // are equal exactly when they would build equal options; each call builds a new
            // object.
            return build().hashCode();
        }

        /**
         * Builders are compared by building both sides, which makes this cost two builds per call.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Only other builders can be equal; a Builder is never equal to a built options
            // instance.
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Compares the built snapshots, so two builders with the same field values are equal
            // even if they reached them through different setters.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Same text as the built options, so it leaves out defaults and private data in the
            // same way.
            return build().toString();
        }


        // ....Internal.................................................................................................

        private Builder() {
        }

        /**
         * Copies field references only; the copied values are shared with the source, and later
         * setters on the builder replace references rather than changing the source.
         */
        private Builder(RestClientRouteSupervisionOptions source) {
            // Rejects null before any field is read, so copyOf(null) fails with the argument name.
            PbArguments.checkNotNull(source, "source");

            // Every field of the options is copied, so a copy that is built again without changes
            // equals the source.
            xzwoTelrtRouteSvName = source.xzwoTelrtRouteSvName;
            httpClientName = source.httpClientName;
            requestUri = source.requestUri;

            serverAccessType = source.serverAccessType;
            serverAccessRefreshSeconds = source.serverAccessRefreshSeconds;
            useSameServerForNotification = source.useSameServerForNotification;

            httpAuthenticationCredentials = source.httpAuthenticationCredentials;

            routingType = source.routingType;
            requestType = source.requestType;
            routeRequestUriSuffix = source.routeRequestUriSuffix;

            noServerRouteResult = source.noServerRouteResult;
            unexpectedResponseRouteResult = source.unexpectedResponseRouteResult;
            modifyNodeFailedRouteResult = source.modifyNodeFailedRouteResult;
            modifyRoutingForwardFailedRouteResult = source.modifyRoutingForwardFailedRouteResult;

            maxDurationSeconds = source.maxDurationSeconds;

            notifyStatusFlags = source.notifyStatusFlags;
            notifyStatusRequestType = source.notifyStatusRequestType;
            notifyStatusRequestUriSuffix = source.notifyStatusRequestUriSuffix;

            hostValidationIntervalSeconds = source.hostValidationIntervalSeconds;

            // Copying the unknown options means entries kept from an earlier restore still reach
            // store on the new instance.
            unknownOptions = source.unknownOptions;
        }


        public PbOptional<CsObjectRecordName> getXzwoTelrtRouteSvName() {
            return xzwoTelrtRouteSvName;
        }

        /**
         * Passing Optional.empty() clears the name; the plain and String overloads always make it
         * present.
         */
        public Builder setXzwoTelrtRouteSvName(PbOptional<CsObjectRecordName> xzwoTelrtRouteSvName) {
            // A null optional is rejected here; the empty optional is the only way to have no
            // name.
            PbArguments.checkNotNull(xzwoTelrtRouteSvName, "xzwoTelrtRouteSvName");
            this.xzwoTelrtRouteSvName = xzwoTelrtRouteSvName;
            return this;
        }

        public Builder setXzwoTelrtRouteSvName(CsObjectRecordName xzwoTelrtRouteSvName) {
            return setXzwoTelrtRouteSvName(PbOptional.of(xzwoTelrtRouteSvName));
        }

        /**
         * The String is turned into a record name before it is stored, so whatever
         * CsObjectRecordName.newInstance rejects fails here rather than at build time.
         */
        public Builder setXzwoTelrtRouteSvName(String xzwoTelrtRouteSvName) {
            return setXzwoTelrtRouteSvName(CsObjectRecordName.newInstance(xzwoTelrtRouteSvName));
        }

        public PbOptional<CsObjectRecordName> getHttpClientName() {
            return httpClientName;
        }

        /**
         * Passing the empty optional clears the client name; store then writes no entry for it.
         */
        public Builder setHttpClientName(PbOptional<CsObjectRecordName> httpClientName) {
            PbArguments.checkNotNull(httpClientName, "httpClientName");
            this.httpClientName = httpClientName;
            return this;
        }

        public Builder setHttpClientName(CsObjectRecordName httpClientName) {
            return setHttpClientName(PbOptional.of(httpClientName));
        }

        /**
         * The String is converted to a record name at once, as for the route supervision name.
         */
        public Builder setHttpClientName(String httpClientName) {
            return setHttpClientName(CsObjectRecordName.newInstance(httpClientName));
        }

        public String getRequestUri() {
            return requestUri;
        }

        /**
         * Null is rejected but the empty string is accepted, and store writes whatever is held.
         */
        public Builder setRequestUri(String requestUri) {
            PbArguments.checkNotNull(requestUri, "requestUri");
            this.requestUri = requestUri;
            return this;
        }

        public PbDefaultable<RestrtServerAccessType> getServerAccessType() {
            return serverAccessType;
        }

        /**
         * Defaultable keeps "not set" apart from an explicit value equal to the default, which
         * decides whether store() writes the entry when defaults are excluded.
         */
        public Builder setServerAccessType(PbDefaultable<RestrtServerAccessType> serverAccessType) {
            PbArguments.checkNotNull(serverAccessType, "serverAccessType");
            this.serverAccessType = serverAccessType;
            return this;
        }

        /**
         * Wrapping with PbDefaultable.of marks the value as explicit, even when it equals
         * getServerAccessTypeDefault.
         */
        public Builder setServerAccessType(RestrtServerAccessType serverAccessType) {
            return setServerAccessType(PbDefaultable.of(serverAccessType));
        }

        public PbDefaultable<PbIntUnsigned> getServerAccessRefreshSeconds() {
            return serverAccessRefreshSeconds;
        }

        /**
         * Passing PbDefaultable.getDefault() here is how a builder returns the refresh time to its
         * unset state.
         */
        public Builder setServerAccessRefreshSeconds(PbDefaultable<PbIntUnsigned> serverAccessRefreshSeconds) {
            PbArguments.checkNotNull(serverAccessRefreshSeconds, "serverAccessRefreshSeconds");
            this.serverAccessRefreshSeconds = serverAccessRefreshSeconds;
            return this;
        }

        /**
         * Explicit value; store writes it with intValue regardless of includeDefaults.
         */
        public Builder setServerAccessRefreshSeconds(PbIntUnsigned serverAccessRefreshSeconds) {
            return setServerAccessRefreshSeconds(PbDefaultable.of(serverAccessRefreshSeconds));
        }

        public PbDefaultable<Boolean> getUseSameServerForNotification() {
            return useSameServerForNotification;
        }

        /**
         * The Defaultable overload is the way to reset this option to unset; the Boolean overload
         * always makes it explicit.
         */
        public Builder setUseSameServerForNotification(PbDefaultable<Boolean> useSameServerForNotification) {
            PbArguments.checkNotNull(useSameServerForNotification, "useSameServerForNotification");
            this.useSameServerForNotification = useSameServerForNotification;
            return this;
        }

        public Builder setUseSameServerForNotification(Boolean useSameServerForNotification) {
            return setUseSameServerForNotification(PbDefaultable.of(useSameServerForNotification));
        }

        public PbOptional<HttpAuthenticationCredentials> getHttpAuthenticationCredentials() {
            return httpAuthenticationCredentials;
        }

        /**
         * The empty optional removes the credentials, so store writes no nested credentials store
         * and toXzwoBuilder passes two empty values.
         */
        public Builder setHttpAuthenticationCredentials(PbOptional<HttpAuthenticationCredentials> httpAuthenticationCredentials) {
            PbArguments.checkNotNull(httpAuthenticationCredentials, "httpAuthenticationCredentials");
            this.httpAuthenticationCredentials = httpAuthenticationCredentials;
            return this;
        }

        /**
         * Wraps with PbOptional.of, so the credentials become present.
         */
        public Builder setHttpAuthenticationCredentials(HttpAuthenticationCredentials httpAuthenticationCredentials) {
            return setHttpAuthenticationCredentials(PbOptional.of(httpAuthenticationCredentials));
        }

        public RestrtRoutingType getRoutingType() {
            return routingType;
        }

        /**
         * Plain field with no unset state; whatever is set here is written by store on every call.
         */
        public Builder setRoutingType(RestrtRoutingType routingType) {
            PbArguments.checkNotNull(routingType, "routingType");
            this.routingType = routingType;
            return this;
        }

        public HttpRequestTypeRestrtOptionsSpecific getRequestType() {
            return requestType;
        }

        /**
         * Plain field like the routing type; there is no default marker to return to.
         */
        public Builder setRequestType(HttpRequestTypeRestrtOptionsSpecific requestType) {
            PbArguments.checkNotNull(requestType, "requestType");
            this.requestType = requestType;
            return this;
        }

        public String getRouteRequestUriSuffix() {
            return routeRequestUriSuffix;
        }

        /**
         * Null is rejected; an empty suffix is allowed and is written as it is.
         */
        public Builder setRouteRequestUriSuffix(String routeRequestUriSuffix) {
            PbArguments.checkNotNull(routeRequestUriSuffix, "routeRequestUriSuffix");
            this.routeRequestUriSuffix = routeRequestUriSuffix;
            return this;
        }

        public RestrtNoServerRouteResult getNoServerRouteResult() {
            return noServerRouteResult;
        }

        /**
         * Plain field; store writes it on every call, even while it holds the initial ABORT.
         */
        public Builder setNoServerRouteResult(RestrtNoServerRouteResult noServerRouteResult) {
            PbArguments.checkNotNull(noServerRouteResult, "noServerRouteResult");
            this.noServerRouteResult = noServerRouteResult;
            return this;
        }

        public RestrtNoServerRouteResult getUnexpectedResponseRouteResult() {
            return unexpectedResponseRouteResult;
        }

        /**
         * Same handling as the no-server route result, with its own address.
         */
        public Builder setUnexpectedResponseRouteResult(RestrtNoServerRouteResult unexpectedResponseRouteResult) {
            PbArguments.checkNotNull(unexpectedResponseRouteResult, "unexpectedResponseRouteResult");
            this.unexpectedResponseRouteResult = unexpectedResponseRouteResult;
            return this;
        }

        public PbDefaultable<RestrtNoServerRouteResult> getModifyNodeFailedRouteResult() {
            return modifyNodeFailedRouteResult;
        }

        /**
         * The Defaultable overload allows resetting to unset, which the plain overload cannot do.
         */
        public Builder setModifyNodeFailedRouteResult(PbDefaultable<RestrtNoServerRouteResult> modifyNodeFailedRouteResult) {
            PbArguments.checkNotNull(modifyNodeFailedRouteResult, "modifyNodeFailedRouteResult");
            this.modifyNodeFailedRouteResult = modifyNodeFailedRouteResult;
            return this;
        }

        public Builder setModifyNodeFailedRouteResult(RestrtNoServerRouteResult modifyNodeFailedRouteResult) {
            return setModifyNodeFailedRouteResult(PbDefaultable.of(modifyNodeFailedRouteResult));
        }

        public PbDefaultable<RestrtNoServerRouteResult> getModifyRoutingForwardFailedRouteResult() {
            return modifyRoutingForwardFailedRouteResult;
        }

        /**
         * Defaultable like the previous route result; unset means store falls back to
         * getModifyRoutingForwardFailedRouteResultDefault when defaults are included.
         */
        public Builder setModifyRoutingForwardFailedRouteResult(PbDefaultable<RestrtNoServerRouteResult> modifyRoutingForwardFailedRouteResult) {
            PbArguments.checkNotNull(modifyRoutingForwardFailedRouteResult, "modifyRoutingForwardFailedRouteResult");
            this.modifyRoutingForwardFailedRouteResult = modifyRoutingForwardFailedRouteResult;
            return this;
        }

        public Builder setModifyRoutingForwardFailedRouteResult(RestrtNoServerRouteResult modifyRoutingForwardFailedRouteResult) {
            return setModifyRoutingForwardFailedRouteResult(PbDefaultable.of(modifyRoutingForwardFailedRouteResult));
        }

        public PbDefaultable<PbIntUnsigned> getMaxDurationSeconds() {
            return maxDurationSeconds;
        }

        /**
         * Passing PbDefaultable.getDefault() makes the maximum duration unset again.
         */
        public Builder setMaxDurationSeconds(PbDefaultable<PbIntUnsigned> maxDurationSeconds) {
            PbArguments.checkNotNull(maxDurationSeconds, "maxDurationSeconds");
            this.maxDurationSeconds = maxDurationSeconds;
            return this;
        }

        public Builder setMaxDurationSeconds(PbIntUnsigned maxDurationSeconds) {
            return setMaxDurationSeconds(PbDefaultable.of(maxDurationSeconds));
        }

        /**
         * The int overload goes through Count.valueOf, so values that Count does not accept fail
         * here.
         */
        public Builder setMaxDurationSeconds(int maxDurationSeconds) {
            return setMaxDurationSeconds(PbIntUnsigned.valueOf(maxDurationSeconds));
        }

        public PbFlagSet<RestrtNotifyStatusFlag> getNotifyStatusFlags() {
            return notifyStatusFlags;
        }

        /**
         * Replaces the whole set; null is rejected, and an empty set is given as
         * PbFlagSet.getEmptyInstance.
         */
        public Builder setNotifyStatusFlags(PbFlagSet<RestrtNotifyStatusFlag> notifyStatusFlags) {
            PbArguments.checkNotNull(notifyStatusFlags, "notifyStatusFlags");
            this.notifyStatusFlags = notifyStatusFlags;
            return this;
        }

        /**
         * Replaces the whole flag set; flags are not added to the existing set.
         */
        public Builder setNotifyStatusFlags(Iterable<RestrtNotifyStatusFlag> flags) {
            return setNotifyStatusFlags(PbFlagSet.of(flags));
        }

        /**
         * Needs at least one flag because of the separate first parameter; an empty set has to go
         * through another overload.
         */
        public Builder setNotifyStatusFlags(RestrtNotifyStatusFlag flag0, RestrtNotifyStatusFlag... otherFlags) {
            return setNotifyStatusFlags(PbFlagSet.of(flag0, otherFlags));
        }

        public HttpRequestTypeRestrtOptionsSpecific getNotifyStatusRequestType() {
            return notifyStatusRequestType;
        }

        /**
         * Plain field; its initial value is POST, unlike the GET of the route request type.
         */
        public Builder setNotifyStatusRequestType(HttpRequestTypeRestrtOptionsSpecific notifyStatusRequestType) {
            PbArguments.checkNotNull(notifyStatusRequestType, "notifyStatusRequestType");
            this.notifyStatusRequestType = notifyStatusRequestType;
            return this;
        }

        public String getNotifyStatusRequestUriSuffix() {
            return notifyStatusRequestUriSuffix;
        }

        /**
         * Null is rejected; the empty string is written out like any other suffix.
         */
        public Builder setNotifyStatusRequestUriSuffix(String notifyStatusRequestUriSuffix) {
            PbArguments.checkNotNull(notifyStatusRequestUriSuffix, "notifyStatusRequestUriSuffix");
            this.notifyStatusRequestUriSuffix = notifyStatusRequestUriSuffix;
            return this;
        }

        public PbDefaultable<PbIntUnsigned> getHostValidationIntervalSeconds() {
            return hostValidationIntervalSeconds;
        }

        /**
         * The Defaultable overload is the way back to an unset interval, which store then omits
         * unless defaults are included.
         */
        public Builder setHostValidationIntervalSeconds(PbDefaultable<PbIntUnsigned> hostValidationIntervalSeconds) {
            PbArguments.checkNotNull(hostValidationIntervalSeconds, "hostValidationIntervalSeconds");
            this.hostValidationIntervalSeconds = hostValidationIntervalSeconds;
            return this;
        }

        public Builder setHostValidationIntervalSeconds(PbIntUnsigned hostValidationIntervalSeconds) {
            return setHostValidationIntervalSeconds(PbDefaultable.of(hostValidationIntervalSeconds));
        }

        /**
         * Converts through PbIntUnsigned.valueOf, like setMaxDurationSeconds(int), so values it
         * does not accept fail in this call.
         */
        public Builder setHostValidationIntervalSeconds(int hostValidationIntervalSeconds) {
            return setHostValidationIntervalSeconds(PbIntUnsigned.valueOf(hostValidationIntervalSeconds));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Replaces the whole unknown-options store; store later merges it over the known values.
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call makes a new instance from the current references, and later setter calls
         * replace references rather than changing an instance already built.
         */
        public RestClientRouteSupervisionOptions build() {
            return new RestClientRouteSupervisionOptions(this);
        }

        /**
         * Builds a snapshot first, so the store reflects the builder state at the time of the
         * call.
         */
        public PbStore store(boolean includeDefaults, boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }


        // ....Fields..................................................................................................

        private PbOptional<CsObjectRecordName> xzwoTelrtRouteSvName = PbOptional.empty();

        /**
         * Empty until set; store writes no entry for it while it stays empty.
         */
        private PbOptional<CsObjectRecordName> httpClientName = PbOptional.empty();
        /**
         * Initial value is the empty string, and both restore and fromXzwo rely on the empty
         * string standing for "no URI".
         */
        private String requestUri = "";

        /**
         * The three Defaultable server access fields start unset, so a fresh builder writes none
         * of them unless includeDefaults is true.
         */
        private PbDefaultable<RestrtServerAccessType> serverAccessType = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> serverAccessRefreshSeconds = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> useSameServerForNotification = PbDefaultable.getDefault();

        /**
         * No credentials at first, so neither store nor toXzwoBuilder emits user name or password
         * for a fresh builder.
         */
        private PbOptional<HttpAuthenticationCredentials> httpAuthenticationCredentials = PbOptional.empty();

        /**
         * These plain fields have fixed initial values rather than Defaultable, so store() always
         * writes them even when includeDefaults is false.
         */
        private RestrtRoutingType routingType = RestrtRoutingType.REQUEST_ROUTE;
        /**
         * Initial route request type; notification requests start with POST instead.
         */
        private HttpRequestTypeRestrtOptionsSpecific requestType = HttpRequestTypeRestrtOptionsSpecific.GET;
        /**
         * The suffix initial values come from RestrtOptions, so both classes start from the same
         * text.
         */
        private String routeRequestUriSuffix =	RestClientRouteSupervisionOptions.getRouteRequestUriSuffixInitValue();

        /**
         * Both plain route results start at ABORT, while the two Defaultable ones below start
         * unset.
         */
        private RestrtNoServerRouteResult noServerRouteResult = RestrtNoServerRouteResult.ABORT;
        private RestrtNoServerRouteResult unexpectedResponseRouteResult = RestrtNoServerRouteResult.ABORT;
        private PbDefaultable<RestrtNoServerRouteResult> modifyNodeFailedRouteResult = PbDefaultable.getDefault();
        private PbDefaultable<RestrtNoServerRouteResult> modifyRoutingForwardFailedRouteResult = PbDefaultable.getDefault();

        /**
         * Unset until a value is restored or set; store then uses getMaxDurationSecondsDefault
         * only when includeDefaults is true.
         */
        private PbDefaultable<PbIntUnsigned> maxDurationSeconds = PbDefaultable.getDefault();

        /**
         * Starts with no flags; store still writes the empty set, because this field has no unset
         * state.
         */
        private PbFlagSet<RestrtNotifyStatusFlag> notifyStatusFlags = PbFlagSet.getEmptyInstance();
        private HttpRequestTypeRestrtOptionsSpecific notifyStatusRequestType = HttpRequestTypeRestrtOptionsSpecific.POST;
        private String notifyStatusRequestUriSuffix = RestClientRouteSupervisionOptions.getNotifyStatusRequestUriSuffixInitValue();

        /**
         * Unset like the other second counts.
         */
        private PbDefaultable<PbIntUnsigned> hostValidationIntervalSeconds = PbDefaultable.getDefault();

        /**
         * Starts empty, so a fresh builder adds nothing during the merge in store.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();
    }

    /**
     * The default instance is built from an untouched builder, so it holds every initial value and
     * empty unknown options.
     */
    public static RestClientRouteSupervisionOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Builds straight away; values restored from the store replace the builder's initial values
     * one by one.
     */
    public static RestClientRouteSupervisionOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }


    // ....Defaults..................................................................................................

    public static RestrtServerAccessType getServerAccessTypeDefault() {
        // Delegates to RestrtOptions so both classes share one default; store uses it through
        // orDefault when includeDefaults is true.
        return RestrtOptions.getServerAccessTypeDefault();

    }

    /**
     * Used by store to fill in an unset modify-node-failed result when includeDefaults is true.
     */
    public static RestrtNoServerRouteResult getModifyNodeFailedRouteResultDefault() {
        return RestrtOptions.getModifyNodeFailedRouteResultDefault();
    }

    /**
     * Used by store for an unset modify-routing-forward-failed result, in the same way.
     */
    public static RestrtNoServerRouteResult getModifyRoutingForwardFailedRouteResultDefault() {
        return RestrtOptions.getModifyRoutingForwardFailedRouteResultDefault();
    }

    /**
     * Used by store for an unset refresh time; the result is written as an int through intValue.
     */
    public static PbIntUnsigned getServerAccessRefreshSecondsDefault() {
        return RestrtOptions.getServerAccessRefreshSecondsDefault();
    }

    /**
     * Used by store for an unset same-server flag, written with setValueBool.
     */
    public static boolean getUseSameServerForNotificationDefault() {
        return RestrtOptions.getUseSameServerForNotificationDefault();
    }

    /**
     * Unlike the Default getters, these are used as initial values of plain fields and are written
     * out like any other value.
     */
    public static String getRouteRequestUriSuffixInitValue() {
        return RestrtOptions.getRouteRequestUriSuffixInitValue();
    }

    /**
     * Initial value of the notification suffix field, taken from RestrtOptions like the route
     * suffix.
     */
    public static String getNotifyStatusRequestUriSuffixInitValue() {
        return RestrtOptions.getNotifyStatusRequestUriSuffixInitValue();
    }

    /**
     * Used by store for an unset maximum duration, written as an int.
     */
    public static PbIntUnsigned getMaxDurationSecondsDefault() {
        return RestrtOptions.getMaxDurationSecondsDefault();
    }

    /**
     * Used by store for an unset host validation interval.
     */
    public static PbIntUnsigned getHostValidationIntervalSecondsDefault() {
        return RestrtOptions.getHostValidationIntervalSecondsDefault();
    }

    /**
     * The JSON getters only forward to RestrtOptions; none of them matches a field or a store
     * entry of this class.
     */
    public static String	getJsonRequestSchemaDefault(){
        return RestrtOptions.getJsonRequestSchemaDefault();
    }

    public static String	getJsonResponseSchemaDefault(){
        return RestrtOptions.getJsonResponseSchemaDefault();
    }

    public static String	getJsonNotifySchemaDefault(){
        return RestrtOptions.getJsonNotifySchemaDefault();
    }

    public static String	getJsonKeyIdentifierDefault(){
        return RestrtOptions.getJsonKeyIdentifierDefault();
    }

    public static String	getJsonReqKeySrcDialStringDefault(){
        return RestrtOptions.getJsonReqKeySrcDialStringDefault();
    }

    public static String	getJsonReqKeySrcDisplayNameDefault(){
        return RestrtOptions.getJsonReqKeySrcDisplayNameDefault();
    }

    public static String	getJsonReqKeyDestDialStringDefault(){
        return RestrtOptions.getJsonReqKeyDestDialStringDefault();
    }

    public static String	getJsonReqKeyDestDisplayNameDefault(){
        return RestrtOptions.getJsonReqKeyDestDisplayNameDefault();
    }

    public static String	getJsonRespKeyRouteContinueDefault(){
        return RestrtOptions.getJsonRespKeyRouteContinueDefault();
    }

    public static String	getJsonRespKeyRouteIgnoreDefault(){
        return RestrtOptions.getJsonRespKeyRouteIgnoreDefault();
    }

    public static String	getJsonRespKeySrcDialStringDefault(){
        return RestrtOptions.getJsonRespKeySrcDialStringDefault();
    }

    public static String	getJsonRespKeySrcDisplayNameDefault(){
        return RestrtOptions.getJsonRespKeySrcDisplayNameDefault();
    }

    public static String	getJsonRespKeyDestDialStringDefault(){
        return RestrtOptions.getJsonRespKeyDestDialStringDefault();
    }

    public static String	getJsonRespKeyDestDisplayNameDefault(){
        return RestrtOptions.getJsonRespKeyDestDisplayNameDefault();
    }

    public static String	getJsonNotifyKeyCallActiveDefault(){
        return RestrtOptions.getJsonNotifyKeyCallActiveDefault();
    }

    public static String	getJsonNotifyKeyCallTerminatedDefault(){
        return RestrtOptions.getJsonNotifyKeyCallTerminatedDefault();
    }

    public static String	getJsonNotifyKeyReasonDefault(){
        return RestrtOptions.getJsonNotifyKeyReasonDefault();
    }

    public static String	getJsonNotifyEnumReasonSuccessDefault(){
        return RestrtOptions.getJsonNotifyEnumReasonSuccessDefault();
    }

    public static String	getJsonNotifyEnumReasonBusyDefault(){
        return RestrtOptions.getJsonNotifyEnumReasonBusyDefault();
    }

    public static String	getJsonNotifyEnumReasonNoAnswerDefault(){
        return RestrtOptions.getJsonNotifyEnumReasonNoAnswerDefault();
    }

    public static String	getJsonNotifyEnumReasonRejectedDefault(){
        return RestrtOptions.getJsonNotifyEnumReasonRejectedDefault();
    }

    public static String	getJsonNotifyEnumReasonErrorDefault(){
        return RestrtOptions.getJsonNotifyEnumReasonErrorDefault();
    }


    /**
     * The route supervision name is passed separately because RestrtOptions has no such field, and
     * toXzwoBuilder does not carry it back.
     */
    public static RestClientRouteSupervisionOptions fromXzwo(RestrtOptions xzwoOptions, PbOptional<CsObjectRecordName> xzwoTelrtRouteSvName) {
        return Builder.fromXzwo(xzwoOptions, xzwoTelrtRouteSvName).build();
    }


    /**
     * Returns the optional itself, so an empty result means no name is set.
     */
    public PbOptional<CsObjectRecordName> getXzwoTelrtRouteSvName() {
        return xzwoTelrtRouteSvName;
    }

    public PbOptional<CsObjectRecordName> getHttpClientName() {
        return httpClientName;
    }

    public String getRequestUri() {
        return requestUri;
    }

    /**
     * Returns the Defaultable wrapper; callers needing a concrete value must resolve an unset one
     * with getServerAccessTypeDefault, as store does.
     */
    public PbDefaultable<RestrtServerAccessType> getServerAccessType() {
        return serverAccessType;
    }

    /**
     * Still Defaultable; an unset value is resolved with getServerAccessRefreshSecondsDefault.
     */
    public PbDefaultable<PbIntUnsigned> getServerAccessRefreshSeconds() {
        return serverAccessRefreshSeconds;
    }

    public PbDefaultable<Boolean> getUseSameServerForNotification() {
        return useSameServerForNotification;
    }

    /**
     * Present only when credentials were set, restored from their nested store, or built by
     * fromXzwo from a user name or password.
     */
    public PbOptional<HttpAuthenticationCredentials> getHttpAuthenticationCredentials() {
        return httpAuthenticationCredentials;
    }

    public RestrtRoutingType getRoutingType() {
        return routingType;
    }

    public HttpRequestTypeRestrtOptionsSpecific getRequestType() {
        return requestType;
    }

    public String getRouteRequestUriSuffix() {
        return routeRequestUriSuffix;
    }

    public RestrtNoServerRouteResult getNoServerRouteResult() {
        return noServerRouteResult;
    }

    public RestrtNoServerRouteResult getUnexpectedResponseRouteResult() {
        return unexpectedResponseRouteResult;
    }

    /**
     * Defaultable; resolve an unset value with getModifyNodeFailedRouteResultDefault.
     */
    public PbDefaultable<RestrtNoServerRouteResult> getModifyNodeFailedRouteResult() {
        return modifyNodeFailedRouteResult;
    }

    public PbDefaultable<RestrtNoServerRouteResult> getModifyRoutingForwardFailedRouteResult() {
        return modifyRoutingForwardFailedRouteResult;
    }

    /**
     * Defaultable; resolve an unset value with getMaxDurationSecondsDefault.
     */
    public PbDefaultable<PbIntUnsigned> getMaxDurationSeconds() {
        return maxDurationSeconds;
    }

    /**
     * Never null, since the builder starts with the empty set and its setter rejects null.
     */
    public PbFlagSet<RestrtNotifyStatusFlag> getNotifyStatusFlags() {
        return notifyStatusFlags;
    }

    public HttpRequestTypeRestrtOptionsSpecific getNotifyStatusRequestType() {
        return notifyStatusRequestType;
    }

    public String getNotifyStatusRequestUriSuffix() {
        return notifyStatusRequestUriSuffix;
    }

    public PbDefaultable<PbIntUnsigned> getHostValidationIntervalSeconds() {
        return hostValidationIntervalSeconds;
    }

    /**
     * Entries restore did not recognise; equals and hashCode include them.
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * @param includeDefaults    If {@code true} default values will be shown with value.;
     * @param includePrivateData If {@code true} private data, e.g. password, are included.;
     * @return a store containing all provided options.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        // A fresh store builder, so the result holds only what is written below and what the merge
        // adds.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Optional values are written only when present, so an empty name or client leaves no
        // entry, and restore leaves them empty.
        if (xzwoTelrtRouteSvName.isPresent()) {
            // The record name object is handed to setValue directly; restore reads it back as text
            // through CsObjectRecordName.fromString.
            storeBuilder.setValue(Values.XZWO_TELRT_ROUTE_SV_NAME.getAddress(), xzwoTelrtRouteSvName.get());
        }

        if (httpClientName.isPresent()) {
            storeBuilder.setValue(Values.HTTP_CLIENT_NAME.getAddress(), httpClientName.get());
        }
        // Always written, even as an empty string.
        storeBuilder.setValue(Values.REQUEST_URI.getAddress(), requestUri);

        // Example: an unset access type with includeDefaults false gives no entry; with
        // includeDefaults true, getServerAccessTypeDefault is written; an explicit value is
        // written in both cases.
        if (!serverAccessType.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.SERVER_ACCESS_TYPE.getAddress(), serverAccessType.orDefault(getServerAccessTypeDefault()));
        }
        if (!serverAccessRefreshSeconds.isDefault() || includeDefaults) {
            // The unsigned value is written as a plain int through intValue, matching getValueInt
            // in restore.
            storeBuilder.setValueInt(Values.SERVER_ACCESS_REFRESH_SECONDS.getAddress(), serverAccessRefreshSeconds.orDefault(getServerAccessRefreshSecondsDefault()).intValue());
        }
        if (!useSameServerForNotification.isDefault() || includeDefaults) {
            // Written as a boolean with setValueBool, matching getValueBool in restore.
            storeBuilder.setValueBool(Values.USE_SAME_SERVER_FOR_NOTIFICATION.getAddress(), useSameServerForNotification.orDefault(getUseSameServerForNotificationDefault()));
        }

        if (httpAuthenticationCredentials.isPresent()) {
            // Whether the password goes into the nested store is decided by
            // HttpAuthenticationCredentials through includePrivateData.
            storeBuilder.setStore(Stores.HTTP_AUTHENTICATION_CREDENTIALS.getAddress(), httpAuthenticationCredentials.get().store(includePrivateData));
        }

        // The plain enum and string fields from here on have no unset state and are written
        // unconditionally.
        storeBuilder.setValue(Values.ROUTING_TYPE.getAddress(), routingType);
        storeBuilder.setValue(Values.REQUEST_TYPE.getAddress(), requestType);
        storeBuilder.setValue(Values.ROUTE_REQUEST_URI_SUFFIX.getAddress(), routeRequestUriSuffix);

        storeBuilder.setValue(Values.NO_SERVER_ROUTE_RESULT.getAddress(), noServerRouteResult);
        storeBuilder.setValue(Values.UNEXPECTED_RESPONSE_ROUTE_RESULT.getAddress(), unexpectedResponseRouteResult);
        // Only the two Defaultable route results are subject to includeDefaults; the two plain
        // ones above are always written.
        if (!modifyNodeFailedRouteResult.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.MODIFY_NODE_FAILED_ROUTE_RESULT.getAddress(), modifyNodeFailedRouteResult.orDefault(getModifyNodeFailedRouteResultDefault()));
        }
        if (!modifyRoutingForwardFailedRouteResult.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.MODIFY_ROUTING_FORWARD_FAILED_ROUTE_RESULT.getAddress(), modifyRoutingForwardFailedRouteResult.orDefault(getModifyRoutingForwardFailedRouteResultDefault()));
        }

        if (!maxDurationSeconds.isDefault() || includeDefaults) {
            // Same rule as the refresh time: explicit values always, the default only with
            // includeDefaults.
            storeBuilder.setValueInt(Values.MAX_DURATION_SECONDS.getAddress(), maxDurationSeconds.orDefault(getMaxDurationSecondsDefault()).intValue());
        }

        // The flag set is written as a value, even when empty; restore reads it with
        // PbFlagSet.parseOptional.
        storeBuilder.setValue(Values.NOTIFY_STATUS_FLAGS.getAddress(), notifyStatusFlags);
        storeBuilder.setValue(Values.NOTIFY_STATUS_REQUEST_TYPE.getAddress(), notifyStatusRequestType);
        storeBuilder.setValue(Values.NOTIFY_STATUS_REQUEST_URI_SUFFIX.getAddress(), notifyStatusRequestUriSuffix);

        // Omitted while unset unless includeDefaults is true, like the other Defaultable second
        // counts.
        if (!hostValidationIntervalSeconds.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.HOST_VALIDATION_INTERVAL_SECONDS.getAddress(), hostValidationIntervalSeconds.orDefault(getHostValidationIntervalSecondsDefault()).intValue());
        }

        // Unknown options are merged after all known values, with the merge flag set to true; the
        // unknown store has had the known addresses removed by restore, so normally no known entry
        // is overwritten.
        storeBuilder.merge(unknownOptions, true);

        // The built store holds known values and unknown options together in one flat store, plus
        // the nested credentials store.
        return storeBuilder.build();

    }

    /**
     * The route supervision name is not passed on, and credentials are split back into separate
     * user name and password fields.
     */
    public RestrtOptions.Builder toXzwoBuilder() {
        // Fields are handed over as held, Defaultable and optional wrappers included, so the unset
        // state reaches RestrtOptions rather than being resolved here.
        RestrtOptions.Builder builder = RestrtOptions.Builder.newInstance()
                .setHttpClientName(httpClientName)
                .setRequestUri(requestUri)

                .setServerAccessType(serverAccessType)
                .setServerAccessRefreshSeconds(serverAccessRefreshSeconds)
                .setUseSameServerForNotification(useSameServerForNotification)

                .setRoutingType(routingType)
                .setRequestType(requestType)
                .setRouteRequestUriSuffix(routeRequestUriSuffix)

                .setNoServerRouteResult(noServerRouteResult)
                .setUnexpectedResponseRouteResult(unexpectedResponseRouteResult)
                .setModifyNodeFailedRouteResult(modifyNodeFailedRouteResult)
                .setModifyRoutingForwardFailedRouteResult(modifyRoutingForwardFailedRouteResult)

                .setMaxDurationSeconds(maxDurationSeconds)

                .setNotifyStatusFlags(notifyStatusFlags)
                .setNotifyStatusRequestType(notifyStatusRequestType)
                .setNotifyStatusRequestUriSuffix(notifyStatusRequestUriSuffix)

                .setHostValidationIntervalSeconds(hostValidationIntervalSeconds)

                .setUnknownOptions(unknownOptions);

        // No credentials become two empty values, the same pair that fromXzwo maps back to no
        // credentials.
        if (!httpAuthenticationCredentials.isPresent()) {
            // The empty pair written here is what fromXzwo turns back into empty credentials.
            builder
                    .setHttpAuthenticationUserName(PbOptional.empty())
                    .setHttpAuthenticationPassword(PbOptional.empty());
        } else {
            // User name and password are taken from the same credentials object, so both come from
            // one consistent value.
            builder
                    .setHttpAuthenticationUserName(httpAuthenticationCredentials.get().getUserName())
                    .setHttpAuthenticationPassword(httpAuthenticationCredentials.get().getPassword());
        }

        return builder;
    }


    /**
     * Builds straight from the builder made above, with no further changes.
     */
    public RestrtOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    /**
     * The copy builder shares field references with this instance, so it starts equal to it.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed once and cached in a non-final field; a computed value of 0 is
        // indistinguishable from "not computed" and is simply recomputed on every call, which
        // still returns the same value.
        int result = hash;
        if (result == 0) {
            // Standard 31-based combination: after the first field result is 31 * 1 + hash of the
            // name, and each later field multiplies by 31 before adding its own hash.
            final int prime = 31;
            result = 1;
            result = prime * result + xzwoTelrtRouteSvName.hashCode();

            result = prime * result + httpClientName.hashCode();
            result = prime * result + requestUri.hashCode();

            result = prime * result + serverAccessType.hashCode();
            result = prime * result + serverAccessRefreshSeconds.hashCode();
            result = prime * result + useSameServerForNotification.hashCode();

            result = prime * result + httpAuthenticationCredentials.hashCode();

            result = prime * result + routingType.hashCode();
            result = prime * result + requestType.hashCode();
            result = prime * result + routeRequestUriSuffix.hashCode();

            result = prime * result + unexpectedResponseRouteResult.hashCode();
            result = prime * result + modifyNodeFailedRouteResult.hashCode();
            result = prime * result + modifyRoutingForwardFailedRouteResult.hashCode();
            // The field order here differs from equals and the constructor, which is harmless for
            // correctness but changes the hash value if the order is edited; any field added to
            // equals must also be added here.
            result = prime * result + noServerRouteResult.hashCode();

            result = prime * result + maxDurationSeconds.hashCode();

            result = prime * result + notifyStatusFlags.hashCode();
            result = prime * result + notifyStatusRequestType.hashCode();
            result = prime * result + notifyStatusRequestUriSuffix.hashCode();

            result = prime * result + hostValidationIntervalSeconds.hashCode();

            result = prime * result + unknownOptions.hashCode();
            // Stored only after the whole combination is done, so the cache never holds a partial
            // sum.
            hash = result;
        }
        return result;
    }


    // ....Object (override).........................................................................................

    @Override
    public boolean equals(Object obj) {
        // Same object is equal at once, before any hash or field comparison.
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof RestClientRouteSupervisionOptions)) {
            return false;
        }
        RestClientRouteSupervisionOptions other = (RestClientRouteSupervisionOptions) obj;
        // A zero hash means "not yet computed", so the shortcut only applies when both sides have
        // cached a hash; unequal cached hashes prove the objects differ, while equal ones still
        // need the field checks below.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        // Field comparisons follow constructor order and stop at the first difference.
        if (!xzwoTelrtRouteSvName.equals(other.xzwoTelrtRouteSvName)) {
            return false;
        }

        if (!httpClientName.equals(other.httpClientName)) {
            return false;
        }
        if (!requestUri.equals(other.requestUri)) {
            return false;
        }

        if (!serverAccessType.equals(other.serverAccessType)) {
            return false;
        }
        if (!serverAccessRefreshSeconds.equals(other.serverAccessRefreshSeconds)) {
            return false;
        }
        if (!useSameServerForNotification.equals(other.useSameServerForNotification)) {
            return false;
        }

        // Credentials are compared in full through their own equals, password included, even
        // though toString hides private data.
        if (!httpAuthenticationCredentials.equals(other.httpAuthenticationCredentials)) {
            return false;
        }

        if (!routingType.equals(other.routingType)) {
            return false;
        }
        if (!requestType.equals(other.requestType)) {
            return false;
        }
        if (!routeRequestUriSuffix.equals(other.routeRequestUriSuffix)) {
            return false;
        }
        // The four route results are compared one by one; a plain ABORT and an unset Defaultable
        // never compare equal.
        if (!noServerRouteResult.equals(other.noServerRouteResult)) {
            return false;
        }
        if (!unexpectedResponseRouteResult.equals(other.unexpectedResponseRouteResult)) {
            return false;
        }
        if (!modifyNodeFailedRouteResult.equals(other.modifyNodeFailedRouteResult)) {
            return false;
        }
        if (!modifyRoutingForwardFailedRouteResult.equals(other.modifyRoutingForwardFailedRouteResult)) {
            return false;
        }

        if (!maxDurationSeconds.equals(other.maxDurationSeconds)) {
            return false;
        }

        if (!notifyStatusFlags.equals(other.notifyStatusFlags)) {
            return false;
        }
        if (!notifyStatusRequestType.equals(other.notifyStatusRequestType)) {
            return false;
        }
        if (!notifyStatusRequestUriSuffix.equals(other.notifyStatusRequestUriSuffix)) {
            return false;
        }

        if (!hostValidationIntervalSeconds.equals(other.hostValidationIntervalSeconds)) {
            return false;
        }

        // Two options that differ only in unknown entries are unequal, so restoring stores with
        // different extra keys yields unequal options.
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Defaults and private data are left out, so passwords do not appear in the text form.
        return store(false, false).toString();
    }


    // ....Fields..................................................................................................

    private RestClientRouteSupervisionOptions(Builder builder) {
        // Only reached through Builder.build and the default instance, both of which pass a
        // builder.
        PbArguments.checkNotNull(builder, "builder");

        // References are copied one by one, so later setter calls on the builder replace its own
        // references and leave this instance unchanged.
        xzwoTelrtRouteSvName = builder.xzwoTelrtRouteSvName;

        httpClientName = builder.httpClientName;
        requestUri = builder.requestUri;

        serverAccessType = builder.serverAccessType;
        serverAccessRefreshSeconds = builder.serverAccessRefreshSeconds;
        useSameServerForNotification = builder.useSameServerForNotification;

        httpAuthenticationCredentials = builder.httpAuthenticationCredentials;

        routingType = builder.routingType;
        requestType = builder.requestType;
        routeRequestUriSuffix = builder.routeRequestUriSuffix;

        noServerRouteResult = builder.noServerRouteResult;
        unexpectedResponseRouteResult = builder.unexpectedResponseRouteResult;
        modifyNodeFailedRouteResult = builder.modifyNodeFailedRouteResult;
        modifyRoutingForwardFailedRouteResult = builder.modifyRoutingForwardFailedRouteResult;

        maxDurationSeconds = builder.maxDurationSeconds;

        notifyStatusFlags = builder.notifyStatusFlags;
        notifyStatusRequestType = builder.notifyStatusRequestType;
        notifyStatusRequestUriSuffix = builder.notifyStatusRequestUriSuffix;

        hostValidationIntervalSeconds = builder.hostValidationIntervalSeconds;

        // The unknown-options store is taken over by reference, as are all other fields.
        unknownOptions = builder.unknownOptions;
    }

    /**
     * All option fields are final and set once in the constructor; only the hash cache changes
     * after construction.
     */
    private final PbOptional<CsObjectRecordName> xzwoTelrtRouteSvName;

    private final PbOptional<CsObjectRecordName> httpClientName;
    private final String requestUri;

    private final PbDefaultable<RestrtServerAccessType> serverAccessType ;
    private final PbDefaultable<PbIntUnsigned> serverAccessRefreshSeconds ;
    private final PbDefaultable<Boolean> useSameServerForNotification;

    private final PbOptional<HttpAuthenticationCredentials> httpAuthenticationCredentials;

    private final RestrtRoutingType routingType;
    private final HttpRequestTypeRestrtOptionsSpecific requestType;
    private final String routeRequestUriSuffix;

    private final RestrtNoServerRouteResult noServerRouteResult ;
    private final RestrtNoServerRouteResult unexpectedResponseRouteResult;
    private final PbDefaultable<RestrtNoServerRouteResult> modifyNodeFailedRouteResult;
    private final PbDefaultable<RestrtNoServerRouteResult> modifyRoutingForwardFailedRouteResult;

    private final PbDefaultable<PbIntUnsigned> maxDurationSeconds ;

    private final PbFlagSet<RestrtNotifyStatusFlag> notifyStatusFlags;
    private final HttpRequestTypeRestrtOptionsSpecific notifyStatusRequestType;
    private final String notifyStatusRequestUriSuffix;

    private final PbDefaultable<PbIntUnsigned> hostValidationIntervalSeconds;

    /**
     * Known addresses were removed from this store by restore, so it normally holds only foreign
     * keys.
     */
    private final PbStore unknownOptions;

    /**
     * Lazy cache used by hashCode and equals; zero means not yet computed.
     */
    private int hash;

    /**
     * Must stay after all other static state used by the builder's initial values, since class
     * initialisation runs in source order.
     */
    private static final RestClientRouteSupervisionOptions DEFAULT_INSTANCE =
            new RestClientRouteSupervisionOptions(Builder.newInstance());

}
