/*
 * Holds an immutable snapshot of one RESTRT status: its comment, record names, network state, base
 * URI, user name, routing type, validation interval, HTTP-in state and last query response code.
 * Instances come only from the nested Builder. The Builder starts from defaults, copies a
 * RESTRTStatus, copies an existing instance or restores from a PbStore, and build() passes its
 * current values to the private constructor. store() writes each field under the address of its
 * Values constant and Builder.restore reads those same addresses, so the two must change together.
 * Equality and hashing cover all ten fields, and the hash is computed lazily and cached.
 */
package de.galberex.anfe.monitor.status;

import de.galberex.anynodemon.status.RESTRTStatus;
import de.galberex.anynodemon.status.RestrtHttpInState;
import de.galberex.anynodemon.status.RestrtRoutingType;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.http.HttpStatusCode;

public final class MonitorRestrtStatus {

    /**
     * Built from an empty Builder, so it has empty strings, empty optionals and networkUp false.
     * Every field is final, so one shared instance serves all callers.
     */
    private static final MonitorRestrtStatus DEFAULT_INSTANCE = new MonitorRestrtStatus(Builder.newInstance());

    /**
     * The three String fields are never null: the Builder defaults them to "" and its setters
     * reject null. hashCode and equals rely on this because they call methods on these fields
     * without null checks.
     */
    private final String comment;
    /**
     * The optional fields are never null but may be empty. store() leaves out empty ones, and
     * restore turns a missing entry back into an empty optional.
     */
    private final PbOptional<CsObjectRecordName> name;
    private final PbOptional<CsObjectRecordName> networkName;
    private final boolean networkUp;
    private final String baseUri;
    private final String userName;
    private final PbOptional<RestrtRoutingType> routingType;
    private final PbOptional<PbIntUnsigned> validationInterval;
    private final PbOptional<RestrtHttpInState> httpInState;
    private final PbOptional<HttpStatusCode> lastQueryResponseCode;
    /**
     * Caches the hash code, where 0 means not yet computed. It is not final and not synchronized,
     * but every thread computes the same value from the final fields, so a race only repeats the
     * work.
     */
    private int hash;

    public static MonitorRestrtStatus getDefaultInstance() {

        return DEFAULT_INSTANCE;
    }

    /**
     * Converts a RESTRTStatus by copying each of its getters through
     * Builder.newInstance(RESTRTStatus), which rejects a null status.
     */
    public static MonitorRestrtStatus newInstance(final RESTRTStatus restrtStatus) {

        return Builder.newInstance(restrtStatus)
                .build();
    }

    /**
     * Inverse of store(). Fields that have no entry in the store keep the Builder defaults.
     */
    public static MonitorRestrtStatus restore(final PbStore store) {

        return Builder.restore(store)
                .build();
    }

    /**
     * Copies the builder's current references. Setter calls made on the builder afterwards replace
     * only the builder's own fields, so they do not reach this instance.
     */
    private MonitorRestrtStatus(final Builder builder) {

        super();

        PbArguments.checkNotNull(builder, "builder");

        this.comment = builder.comment;
        this.name = builder.name;
        this.networkName = builder.networkName;
        this.networkUp = builder.networkUp;
        this.baseUri = builder.baseUri;
        this.userName = builder.userName;
        this.routingType = builder.routingType;
        this.validationInterval = builder.validationInterval;
        this.httpInState = builder.httpInState;
        this.lastQueryResponseCode = builder.lastQueryResponseCode;
    }

    public String getComment() {

        return this.comment;
    }

    public PbOptional<CsObjectRecordName> getName() {

        return this.name;
    }

    public PbOptional<CsObjectRecordName> getNetworkName() {

        return this.networkName;
    }

    public boolean isNetworkUp() {

        return this.networkUp;
    }

    public String getBaseUri() {

        return this.baseUri;
    }

    public String getUserName() {

        return this.userName;
    }

    public PbOptional<RestrtRoutingType> getRoutingType() {

        return this.routingType;
    }

    public PbOptional<PbIntUnsigned> getValidationInterval() {

        return this.validationInterval;
    }

    public PbOptional<RestrtHttpInState> getHttpInState() {

        return this.httpInState;
    }

    public PbOptional<HttpStatusCode> getLastQueryResponseCode() {

        return this.lastQueryResponseCode;
    }

    /**
     * Dient zur Konvertierung in einen {@link Store}.
     */
    public PbStore store() {

        // The comment, networkUp, base URI and user name are always written, even when they hold
        // defaults. Each optional field is written only when present.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment);

        if (this.name.isPresent()) {
            storeBuilder.setValue(Values.NAME.getAddress(), this.name.get());
        }

        if (this.networkName.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_NAME.getAddress(), this.networkName.get());
        }

        storeBuilder.setValueBool(Values.NETWORK_UP.getAddress(), this.networkUp);

        storeBuilder.setValue(Values.BASE_URI.getAddress(), this.baseUri);

        storeBuilder.setValue(Values.USER_NAME.getAddress(), this.userName);

        if (this.routingType.isPresent()) {
            storeBuilder.setValue(Values.ROUTING_TYPE.getAddress(), this.routingType.get());
        }

        if (this.validationInterval.isPresent()) {
            // The unsigned interval is stored as a plain int through intValue(), and restore turns
            // it back with PbIntUnsigned.fromInt, so these two conversions must match.
            storeBuilder.setValueInt(Values.VALIDATION_INTERVAL.getAddress(), this.validationInterval.get().intValue());
        }

        if (this.httpInState.isPresent()) {
            storeBuilder.setValue(Values.HTTP_IN_STATE.getAddress(), this.httpInState.get());
        }

        if (this.lastQueryResponseCode.isPresent()) {
            // The response code is stored as its int value, and restore maps it back with
            // HttpStatusCode.fromInt.
            storeBuilder.setValueInt(Values.LAST_QUERY_RESPONSE_CODE.getAddress(),
                    this.lastQueryResponseCode.get().intValue());
        }

        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with this instance's values. Use it to derive a changed copy,
     * because the instance itself cannot be modified.
     */
    public Builder newBuilder() {

        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        // Reads the cache once into a local, so the whole method works on a single value even if
        // another thread writes the field meanwhile.
        int h = this.hash;

        if (h == 0) {

            final int prime = 31;

            // Standard 31-multiplier fold over the fields, in the same order that equals compares
            // them. For example, if comment were "a" (hash 97), h after the next line would be 31
            // * 1 + 97 = 128.
            h = 1;

            h = prime * h + this.comment.hashCode();
            h = prime * h + this.name.hashCode();
            h = prime * h + this.networkName.hashCode();
            h = prime * h + Booleans.hashCode(this.networkUp);
            h = prime * h + this.baseUri.hashCode();
            h = prime * h + this.userName.hashCode();
            h = prime * h + this.routingType.hashCode();
            h = prime * h + this.validationInterval.hashCode();
            h = prime * h + this.httpInState.hashCode();
            h = prime * h + this.lastQueryResponseCode.hashCode();

            // The cache is written only after every field has been mixed in, so no reader ever
            // sees a partial hash.
            this.hash = h;
        }

        return h;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof MonitorRestrtStatus)) {
            return false;
        }

        final MonitorRestrtStatus other = (MonitorRestrtStatus) obj;

        // Fast rejection: if both objects already cached a hash and the two differ, they cannot be
        // equal, so the field comparisons are skipped. A cached 0 counts as unknown and never
        // triggers this shortcut.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        // The reference fields are never null (see the Builder), so equals is called on them
        // directly. Any differing field ends the comparison at once.
        if (!this.comment.equals(other.comment)) {
            return false;
        }
        if (!this.name.equals(other.name)) {
            return false;
        }
        if (!this.networkName.equals(other.networkName)) {
            return false;
        }
        if (this.networkUp != other.networkUp) {
            return false;
        }
        if (!this.baseUri.equals(other.baseUri)) {
            return false;
        }
        if (!this.userName.equals(other.userName)) {
            return false;
        }
        if (!this.routingType.equals(other.routingType)) {
            return false;
        }
        if (!this.validationInterval.equals(other.validationInterval)) {
            return false;
        }
        if (!this.httpInState.equals(other.httpInState)) {
            return false;
        }
        if (!this.lastQueryResponseCode.equals(other.lastQueryResponseCode)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        // Renders the PbStore form, so the output lists only the optional fields that are present.
        return this.store()
                .toString();
    }

    /**
     * Mutable collector for the ten field values. Every setter returns this for chaining, and each
     * build() creates a new MonitorRestrtStatus from the values the builder holds at that moment.
     */
    public static final class Builder {

        public static Builder newInstance() {

            return new Builder();
        }

        public static Builder newInstance(final RESTRTStatus restrtStatus) {

            // The null check comes first so that no getter is ever called on a null status.
            PbArguments.checkNotNull(restrtStatus, "status");

            final Builder builder = newInstance();

            // Each getter result goes to the setter overload that matches its static type, so a
            // change to a getter's return type silently changes which overload runs.
            builder.setComment(restrtStatus.getRestrtComment())
                    .setName(restrtStatus.getRestrtObjectRecordName())
                    .setNetworkName(restrtStatus.getRestrtNetworkObjectRecordName())
                    .setNetworkUp(restrtStatus.isRestrtNetworkUp())
                    .setBaseUri(restrtStatus.getRestrtBaseUri())
                    .setUserName(restrtStatus.getRestrtUserName())
                    .setRoutingType(restrtStatus.getRestrtRoutingType())
                    .setValidationInterval(restrtStatus.getRestrtValidationInterval())
                    .setHttpInState(restrtStatus.getRestrtHttpInState())
                    .setLastQueryResponseCode(restrtStatus.getRestrtLastQueryResponseCode());

            return builder;
        }

        /**
         * Starts a builder from an existing instance. The private constructor rejects a null
         * source.
         */
        public static Builder copyOf(final MonitorRestrtStatus monitorRestrtStatus) {

            return new Builder(monitorRestrtStatus);
        }

        /**
         * Reads each field from its Values address. A value replaces the default only when
         * present, so an empty or partial store still builds a complete status.
         */
        public static Builder restore(final PbStore store) {

            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());

            if (comment.isPresent()) {
                builder.setComment(comment.get());
            }

            // The stored string, wrapped in an optional, is handed to
            // CsObjectRecordName.fromString. setName is called only when that conversion yields a
            // value.
            final PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(
                    store.getValue(Values.NAME.getAddress()));

            if (name.isPresent()) {
                builder.setName(name);
            }

            final PbOptional<CsObjectRecordName> networkName = CsObjectRecordName.fromString(
                    store.getValue(Values.NETWORK_NAME.getAddress()));

            if (networkName.isPresent()) {
                builder.setNetworkName(networkName);
            }

            // networkUp is read with the bool accessor to match setValueBool in store(). If the
            // entry is missing, the default false stays in place.
            final PbOptional<Boolean> networkUp = store.getValueBool(Values.NETWORK_UP.getAddress());

            if (networkUp.isPresent()) {
                builder.setNetworkUp(networkUp.get());
            }

            final PbOptional<String> baseUri = store.getValue(Values.BASE_URI.getAddress());

            if (baseUri.isPresent()) {
                builder.setBaseUri(baseUri.get());
            }

            final PbOptional<String> userName = store.getValue(Values.USER_NAME.getAddress());

            if (userName.isPresent()) {
                builder.setUserName(userName.get());
            }

            // Routing type and HTTP-in state are stored as strings and parsed back through their
            // types' fromString methods. store() writes them with plain setValue.
            final PbOptional<RestrtRoutingType> routingType = RestrtRoutingType.fromString(
                    store.getValue(Values.ROUTING_TYPE.getAddress()));

            if (routingType.isPresent()) {
                builder.setRoutingType(routingType);
            }

            // Reads the int written via intValue() in store() and wraps it again as PbIntUnsigned.
            final PbOptional<PbIntUnsigned> validationInterval = PbIntUnsigned.fromInt(
                    store.getValueInt(Values.VALIDATION_INTERVAL.getAddress()));

            if (validationInterval.isPresent()) {
                builder.setValidationInterval(validationInterval);
            }

            final PbOptional<RestrtHttpInState> httpInState = RestrtHttpInState.fromString(
                    store.getValue(Values.HTTP_IN_STATE.getAddress()));

            if (httpInState.isPresent()) {
                builder.setHttpInState(httpInState);
            }

            final PbOptional<HttpStatusCode> lastQueryResponseCode = HttpStatusCode.fromInt(
                    store.getValueInt(Values.LAST_QUERY_RESPONSE_CODE.getAddress()));

            if (lastQueryResponseCode.isPresent()) {
                builder.setLastQueryResponseCode(lastQueryResponseCode);
            }

            return builder;
        }

        /**
         * These fields mirror the instance fields. The setters keep the same non-null rule for
         * them.
         */
        private String comment;
        private PbOptional<CsObjectRecordName> name;
        private PbOptional<CsObjectRecordName> networkName;
        private boolean networkUp;
        private String baseUri;
        private String userName;
        private PbOptional<RestrtRoutingType> routingType;
        private PbOptional<PbIntUnsigned> validationInterval;
        private PbOptional<RestrtHttpInState> httpInState;
        private PbOptional<HttpStatusCode> lastQueryResponseCode;

        /**
         * These defaults define the content of DEFAULT_INSTANCE and the value that restore leaves
         * in any field missing from a store.
         */
        private Builder() {

            super();

            this.comment = "";
            this.name = PbOptional.empty();
            this.networkName = PbOptional.empty();
            this.networkUp = false;
            this.baseUri = "";
            this.userName = "";
            this.routingType = PbOptional.empty();
            this.validationInterval = PbOptional.empty();
            this.httpInState = PbOptional.empty();
            this.lastQueryResponseCode = PbOptional.empty();
        }

        /**
         * Copies the source's references as they are, so the new builder starts equal to the
         * source and can then be changed without affecting it.
         */
        private Builder(final MonitorRestrtStatus monitorRestrtStatus) {

            super();

            PbArguments.checkNotNull(monitorRestrtStatus, "source");

            this.comment = monitorRestrtStatus.comment;
            this.name = monitorRestrtStatus.name;
            this.networkName = monitorRestrtStatus.networkName;
            this.networkUp = monitorRestrtStatus.networkUp;
            this.baseUri = monitorRestrtStatus.baseUri;
            this.userName = monitorRestrtStatus.userName;
            this.routingType = monitorRestrtStatus.routingType;
            this.validationInterval = monitorRestrtStatus.validationInterval;
            this.httpInState = monitorRestrtStatus.httpInState;
            this.lastQueryResponseCode = monitorRestrtStatus.lastQueryResponseCode;
        }

        public String getComment() {

            return this.comment;
        }

        public Builder setComment(final String comment) {

            PbArguments.checkNotNull(comment, "comment");

            this.comment = comment;

            return this;
        }

        public PbOptional<CsObjectRecordName> getName() {

            return this.name;
        }

        public Builder setName(final PbOptional<CsObjectRecordName> name) {

            PbArguments.checkNotNull(name, "name");

            this.name = name;

            return this;
        }

        /**
         * Wraps a single record name as a present optional. The String overload below first
         * creates the record name with CsObjectRecordName.newInstance.
         */
        public Builder setName(final CsObjectRecordName name) {

            return this.setName(PbOptional.of(name));
        }

        public Builder setName(final String name) {

            return this.setName(CsObjectRecordName.newInstance(name));
        }

        public PbOptional<CsObjectRecordName> getNetworkName() {

            return this.networkName;
        }

        public Builder setNetworkName(final PbOptional<CsObjectRecordName> networkName) {

            PbArguments.checkNotNull(networkName, "networkName");

            this.networkName = networkName;

            return this;
        }

        public Builder setNetworkName(final CsObjectRecordName networkName) {

            return this.setNetworkName(PbOptional.of(networkName));
        }

        public Builder setNetworkName(final String networkName) {

            return this.setNetworkName(CsObjectRecordName.newInstance(networkName));
        }

        public boolean isNetworkUp() {

            return this.networkUp;
        }

        public Builder setNetworkUp(final boolean networkUp) {

            PbArguments.checkNotNull(networkUp, "networkUp");

            this.networkUp = networkUp;

            return this;
        }

        public String getBaseUri() {

            return this.baseUri;
        }

        public Builder setBaseUri(final String baseUri) {

            PbArguments.checkNotNull(baseUri, "baseUri");

            this.baseUri = baseUri;

            return this;
        }

        public String getUserName() {

            return this.userName;
        }

        public Builder setUserName(final String userName) {

            PbArguments.checkNotNull(userName, "userName");

            this.userName = userName;

            return this;
        }

        public PbOptional<RestrtRoutingType> getRoutingType() {

            return this.routingType;
        }

        public Builder setRoutingType(final PbOptional<RestrtRoutingType> routingType) {

            PbArguments.checkNotNull(routingType, "routingType");

            this.routingType = routingType;

            return this;
        }

        public Builder setRoutingType(final RestrtRoutingType routingType) {

            return this.setRoutingType(PbOptional.of(routingType));
        }

        public PbOptional<PbIntUnsigned> getValidationInterval() {

            return this.validationInterval;
        }

        public Builder setValidationInterval(final PbOptional<PbIntUnsigned> validationInterval) {

            PbArguments.checkNotNull(validationInterval, "validationInterval");

            this.validationInterval = validationInterval;

            return this;
        }

        public Builder setValidationInterval(final PbIntUnsigned validationInterval) {

            return this.setValidationInterval(PbOptional.of(validationInterval));
        }

        /**
         * Accepts a raw int and converts it through PbIntUnsigned.valueOf before wrapping it.
         */
        public Builder setValidationInterval(final int validationInterval) {

            return this.setValidationInterval(PbIntUnsigned.valueOf(validationInterval));
        }

        public PbOptional<RestrtHttpInState> getHttpInState() {

            return this.httpInState;
        }

        public Builder setHttpInState(final PbOptional<RestrtHttpInState> httpInState) {

            PbArguments.checkNotNull(httpInState, "httpInState");

            this.httpInState = httpInState;

            return this;
        }

        public Builder setHttpInState(final RestrtHttpInState httpInState) {

            return this.setHttpInState(PbOptional.of(httpInState));
        }

        public PbOptional<HttpStatusCode> getLastQueryResponseCode() {

            return this.lastQueryResponseCode;
        }

        public Builder setLastQueryResponseCode(final PbOptional<HttpStatusCode> lastQueryResponseCode) {

            PbArguments.checkNotNull(lastQueryResponseCode, "lastQueryResponseCode");

            this.lastQueryResponseCode = lastQueryResponseCode;

            return this;
        }

        public Builder setLastQueryResponseCode(final HttpStatusCode lastQueryResponseCode) {

            return this.setLastQueryResponseCode(PbOptional.of(lastQueryResponseCode));
        }

        /**
         * Each call creates a new instance, and the builder stays usable for further changes and
         * builds.
         */
        public MonitorRestrtStatus build() {

            return new MonitorRestrtStatus(this);
        }

        public PbStore store() {

            return this.build()
                    .store();
        }

        /**
         * hashCode, equals and toString all work on a freshly built instance, so two builders with
         * the same values are equal. The results change whenever a setter is called, so a builder
         * must not be changed while it is used as a hash key.
         */
        @Override
        public int hashCode() {

            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {

            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            return this.build()
                    .equals(other.build());
        }

        @Override
        public String toString() {

            return build().toString();
        }
    }

    /**
     * Maps each field to its store address. Both store() and Builder.restore look addresses up
     * here, so changing a name alters what is written and what is expected on read.
     */
    private enum Values implements PbStoreField {

        COMMENT("comment"),
        NAME("name"),
        NETWORK_NAME("networkName"),
        NETWORK_UP("networkUp"),
        BASE_URI("baseUri"),
        USER_NAME("userName"),
        ROUTING_TYPE("routingType"),
        VALIDATION_INTERVAL("validationInterval"),
        HTTP_IN_STATE("httpInState"),
        LAST_QUERY_RESPONSE_CODE("lastQueryResponseCode");

        private final PbStoreAddress address;

        private Values(final String address) {

            PbArguments.checkNotNull(address, "address");

            // Each address string is converted into a PbStoreAddress once, when the enum is
            // initialised.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {

            return this.address;
        }
    }
}
