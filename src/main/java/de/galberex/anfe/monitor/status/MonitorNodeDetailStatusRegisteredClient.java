/*
 * Holds a snapshot of one registered client's status for monitoring and converts it to and from a
 * PbStore. The snapshot covers names and addresses, register, refresh and expiry times, the
 * request IP address and user agent, an identifier, a notification flag and four unsigned
 * counters. Instances are made only through the nested Builder. The builder is filled field by
 * field, from a NodeDetailStatusRegisteredClient, from a PbStore via restore, or as a copy of an
 * existing instance. The Values enum gives each field its store key, and store() leaves out empty
 * or zero values that restore brings back as builder defaults, so a stored snapshot reads back
 * equal.
 */
package de.galberex.anfe.monitor.status;

import de.galberex.anynodemon.status.NodeDetailStatusRegisteredClient;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InAddress;

import static de.galberex.pb.PbArguments.checkNotNull;

/**
 * Every field but the cached hash is final and set once from a Builder whose setters reject null,
 * so equals and hashCode can dereference every field without checks.
 */
public final class MonitorNodeDetailStatusRegisteredClient {

    /**
     * Built from an untouched builder, so it has empty strings, empty optionals, a false flag and
     * zero counters; its store() therefore holds just the six string fields written
     * unconditionally, each as an empty string.
     */
    private final static MonitorNodeDetailStatusRegisteredClient DEFAULT_INSTANCE =
        new MonitorNodeDetailStatusRegisteredClient(
            Builder.newInstance()
        );

    /**
     * Maps each field to the key it uses in a PbStore; the string, not the constant name, is what
     * store() writes and restore reads, so changing a string breaks reading stores written before
     * the change.
     */
    private enum Values implements PbStoreField {

        CLIENT_USER_NAME("clientUserName"),
        ADDRESS_OF_RECORD_IRI("addressOfRecordIri"),
        ADDRESS_OF_RECORD_NAME("addressOfRecordName"),
        BINDING_ADDRESS_IRI("bindingAddressIri"),
        BINDING_ADDRESS_NAME("bindingAddressName"),

        REGISTER_TIME("registerTime"),
        LAST_REFRESH_TIME("lastRefreshTime"),
        EXPIRES_TIME("expiresTime"),

        REQUEST_IP_ADDRESS("requestIpAddress"),
        REQUEST_SIP_USER_AGENT("requestSipUserAgent"),

        IDENTIFIER("identifier"),
        SUPPORTS_NOTIFICATION("supportsNotification"),

        REASSING_COUNT("reassignCount"),

        WAKEUP_COUNT("wakeupCount"),
        WAKEUP_EXPIRED("wakeupExpired"),
        WAKEUP_FAILED("wakeupFailed")

        ;

        /**
         * Created once per constant when the enum is initialised and reused by every store and
         * restore call.
         */
        private final PbStoreAddress address;

        /**
         * A null key string would fail here, during enum initialisation, before any instance could
         * be used.
         */
        Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    /**
     * Returns the same shared instance on every call; since its fields are final, callers can only
     * derive variants through newBuilder(), which leaves it untouched.
     */
    public static MonitorNodeDetailStatusRegisteredClient getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Copies every field of the given client through the builder; a null argument is rejected
     * inside Builder.newInstance.
     */
    public static MonitorNodeDetailStatusRegisteredClient newInstance(final NodeDetailStatusRegisteredClient registeredClient) {
        return Builder.newInstance(registeredClient).build();
    }

    /**
     * Rebuilds an instance from a PbStore written by store(); keys absent from the store keep the
     * builder defaults.
     */
    public static MonitorNodeDetailStatusRegisteredClient restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final String clientUserName;
    private final String addressOfRecordIri, addressOfRecordName;
    private final String bindingAddressIri, bindingAddressName;

    /**
     * Empty when the time is unknown; store() writes no entry for an empty time.
     */
    private final PbOptional<DateTime> registerTime, lastRefreshTime, expiresTime;

    private final PbOptional<InAddress> requestIpAddress;
    private final String requestSipUserAgent;

    private final String identifier;
    private final boolean supportsNotification;

    /**
     * Counters start at zero in a new builder, and store() writes only the non-zero ones.
     */
    private final PbIntUnsigned reassignCount, wakeupCount, wakeupExpired, wakeupFailed;

    /**
     * Cached hash code where 0 means not computed yet; it is neither final nor volatile, so a
     * thread may see 0 and compute again, getting the same value because all other fields are
     * final.
     */
    private int hash;

    /**
     * Copies the builder's current values, so later setter calls on the builder do not affect this
     * instance.
     */
    private MonitorNodeDetailStatusRegisteredClient(final Builder builder) {
        checkNotNull(builder, "builder");
        this.clientUserName = builder.clientUserName;
        this.addressOfRecordIri = builder.addressOfRecordIri; this.addressOfRecordName = builder.addressOfRecordName;
        this.bindingAddressIri = builder.bindingAddressIri; this.bindingAddressName = builder.bindingAddressName;
        this.registerTime = builder.registerTime; this.lastRefreshTime = builder.lastRefreshTime; this.expiresTime = builder.expiresTime;
        this.requestIpAddress = builder.requestIpAddress; this.requestSipUserAgent = builder.requestSipUserAgent;
        this.identifier = builder.identifier;
        this.supportsNotification = builder.supportsNotification;
        this.reassignCount = builder.reassignCount;
        this.wakeupCount = builder.wakeupCount; this.wakeupExpired = builder.wakeupExpired; this.wakeupFailed = builder.wakeupFailed;
    }

    public String getClientUserName() { return this.clientUserName; }

    public String getAddressOfRecordIri() { return this.addressOfRecordIri; }
    public String getAddressOfRecordName() { return this.addressOfRecordName; }
    public String getBindingAddressIri() { return this.bindingAddressIri; }
    public String getBindingAddressName() { return this.bindingAddressName; }

    public PbOptional<DateTime> getRegisterTime() { return this.registerTime; }
    public PbOptional<DateTime> getLastRefreshTime() { return this.lastRefreshTime; }
    public PbOptional<DateTime> getExpiresTime() { return this.expiresTime; }

    public PbOptional<InAddress> getRequestIpAddress() { return this.requestIpAddress; }
    public String getRequestSipUserAgent() { return this.requestSipUserAgent; }

    public String getIdentifier() { return this.identifier; }
    public boolean isSupportsNotification() { return this.supportsNotification; }

    public PbIntUnsigned getReassignCount() { return this.reassignCount; }

    public PbIntUnsigned getWakeupCount() { return this.wakeupCount; }
    public PbIntUnsigned getWakeupExpired() { return this.wakeupExpired; }
    public PbIntUnsigned getWakeupFailed() { return this.wakeupFailed; }

    /**
     * Writes the fields into a new PbStore under the Values keys. The six string fields are always
     * written, even when empty; optionals only when present, the identifier only when non-empty,
     * the flag only when true and each counter only when non-zero. For example, wakeupCount 3 with
     * the other counters at 0 yields a WAKEUP_COUNT entry of 3 and no other counter entries;
     * restore gives 0 for the missing ones, so the round trip still produces an equal instance.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.CLIENT_USER_NAME.getAddress(), this.clientUserName);
            storeBuilder.setValue(Values.ADDRESS_OF_RECORD_IRI.getAddress(), this.addressOfRecordIri);
            storeBuilder.setValue(Values.ADDRESS_OF_RECORD_NAME.getAddress(), this.addressOfRecordName);
            storeBuilder.setValue(Values.BINDING_ADDRESS_IRI.getAddress(), this.bindingAddressIri);
            storeBuilder.setValue(Values.BINDING_ADDRESS_NAME.getAddress(), this.bindingAddressName);
            // Builder.restore reads these time and address keys with getValue and converts them
            // with fromString, so any change to how they are written here must be matched there.
            if (this.registerTime.isPresent()) storeBuilder.setValue(Values.REGISTER_TIME.getAddress(), this.registerTime.get());
            if (this.lastRefreshTime.isPresent()) storeBuilder.setValue(Values.LAST_REFRESH_TIME.getAddress(), this.lastRefreshTime.get());
            if (this.expiresTime.isPresent()) storeBuilder.setValue(Values.EXPIRES_TIME.getAddress(), this.expiresTime.get());
            if (this.requestIpAddress.isPresent()) storeBuilder.setValue(Values.REQUEST_IP_ADDRESS.getAddress(), this.requestIpAddress.get());
            storeBuilder.setValue(Values.REQUEST_SIP_USER_AGENT.getAddress(), this.requestSipUserAgent);
            if (!this.identifier.isEmpty()) storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier);
            if (this.supportsNotification) storeBuilder.setValueBool(Values.SUPPORTS_NOTIFICATION.getAddress(), this.supportsNotification);
            // intValue() hands the unsigned counter to setValueInt as a Java int; restore wraps it
            // back with PbIntUnsigned.fromInt.
            if (!this.reassignCount.isZero()) storeBuilder.setValueInt(Values.REASSING_COUNT.getAddress(), this.reassignCount.intValue());
            if (!this.wakeupCount.isZero()) storeBuilder.setValueInt(Values.WAKEUP_COUNT.getAddress(), this.wakeupCount.intValue());
                if (!this.wakeupExpired.isZero()) storeBuilder.setValueInt(Values.WAKEUP_EXPIRED.getAddress(), this.wakeupExpired.intValue());
                if (!this.wakeupFailed.isZero()) storeBuilder.setValueInt(Values.WAKEUP_FAILED.getAddress(), this.wakeupFailed.intValue());

        return storeBuilder.build();
    }

    /**
     * Starts a builder holding this instance's values; building it unchanged gives an instance
     * equal to this one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int hash = this.hash;
        if (this.hash == 0) {
            final int prime = 31;
            hash = 1;
            hash = prime * hash + this.clientUserName.hashCode();
                hash = prime * hash + this.addressOfRecordIri.hashCode();
                hash = prime * hash + this.addressOfRecordName.hashCode();
                hash = prime * hash + this.bindingAddressIri.hashCode();
                hash = prime * hash + this.bindingAddressName.hashCode();
                hash = prime * hash + this.registerTime.hashCode();
                hash = prime * hash + this.lastRefreshTime.hashCode();
                hash = prime * hash + this.expiresTime.hashCode();
                hash = prime * hash + this.requestIpAddress.hashCode();
                hash = prime * hash + this.requestSipUserAgent.hashCode();
                hash = prime * hash + this.identifier.hashCode();
                // Booleans.hashCode turns the primitive flag into an int so it can join the
                // combination like the object fields.
                hash = prime * hash + Booleans.hashCode(this.supportsNotification);
                hash = prime * hash + this.reassignCount.hashCode();
                hash = prime * hash + this.wakeupCount.hashCode();
                hash = prime * hash + this.wakeupExpired.hashCode();
                hash = prime * hash + this.wakeupFailed.hashCode();
            this.hash = hash;
        }
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        // instanceof also rejects null, and because the class is final no subclass can make the
        // comparison asymmetric.
        if (!(obj instanceof MonitorNodeDetailStatusRegisteredClient)) {
            return false;
        }
        final MonitorNodeDetailStatusRegisteredClient that = (MonitorNodeDetailStatusRegisteredClient) obj;
        // If both sides have already cached a non-zero hash and they differ, the objects cannot be
        // equal, so this returns early; a 0 on either side skips the shortcut and falls through to
        // the field comparison.
        if (this.hash != 0 && that.hash != 0 &&
                this.hash != that.hash) {
            return false;
        }
        if (!this.clientUserName.equals(that.clientUserName)) {
            return false;
        }
            if (!this.addressOfRecordIri.equals(that.addressOfRecordIri)) {
                return false;
            }
            if (!this.addressOfRecordName.equals(that.addressOfRecordName)) {
                return false;
            }
            if (!this.bindingAddressIri.equals(that.bindingAddressIri)) {
                return false;
            }
            if (!this.bindingAddressName.equals(that.bindingAddressName)) {
                return false;
            }
            if (!this.registerTime.equals(that.registerTime)) {
                return false;
            }
            if (!this.lastRefreshTime.equals(that.lastRefreshTime)) {
                return false;
            }
            if (!this.expiresTime.equals(that.expiresTime)) {
                return false;
            }
            if (!this.requestIpAddress.equals(that.requestIpAddress)) {
                return false;
            }
            if (!this.requestSipUserAgent.equals(that.requestSipUserAgent)) {
                return false;
            }
            if (!this.identifier.equals(that.identifier)) {
                return false;
            }
            if (this.supportsNotification != that.supportsNotification) {
                return false;
            }
            if (!this.reassignCount.equals(that.reassignCount)) {
                return false;
            }
            if (!this.wakeupCount.equals(that.wakeupCount)) {
                return false;
            }
            if (!this.wakeupExpired.equals(that.wakeupExpired)) {
                return false;
            }
            if (!this.wakeupFailed.equals(that.wakeupFailed)) {
                return false;
            }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }


    /**
     * Mutable holder of the same fields with chainable setters; each object setter rejects null,
     * so build() never passes a null reference to the instance.
     */
    public final static class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Copies each field from the source client by its matching getter; the setters are
         * independent of one another, so their order in the chain, such as expiresTime before
         * registerTime, does not change the result.
         */
        public static Builder newInstance(final NodeDetailStatusRegisteredClient registeredClient) {
            checkNotNull(registeredClient, "registeredClient");
            final Builder builder = Builder.newInstance();
            builder.setClientUserName(registeredClient.getClientUserName())
                    .setAddressOfRecordIri(registeredClient.getClientAddressOfRecordIri())
                    .setAddressOfRecordName(registeredClient.getClientAddressOfRecordName())
                    .setBindingAddressIri(registeredClient.getClientBindingAddressIri())
                    .setBindingAddressName(registeredClient.getClientBindingAddressName())
                    .setExpiresTime(registeredClient.getClientExpiresTime())
                    .setRegisterTime(registeredClient.getClientRegisterTime())
                    .setLastRefreshTime(registeredClient.getClientLastRefreshTime())
                    .setRequestIpAddress(registeredClient.getClientRequestIpAddress())
                    .setRequestSipUserAgent(registeredClient.getClientRequestSipUserAgent())
                    .setIdentifier(registeredClient.getClientIdentifier())
                    .setSupportsNotification(registeredClient.isClientSupportsNotification())
                    .setReassignCount(registeredClient.getClientReassignCount())
                    .setWakeupCount(registeredClient.getClientWakeupCount())
                    .setWakeupExpired(registeredClient.getClientWakeupExpired())
                    .setWakeupFailed(registeredClient.getClientWakeupFailed())
            ;
            return builder;
        }

        /**
         * Starts from the source's field values; the source stays unchanged because its fields are
         * final.
         */
        public static Builder copyOf(final MonitorNodeDetailStatusRegisteredClient source) {
            return new Builder(source);
        }

        /**
         * Starts from defaults and overwrites only the fields whose key is found, so a store that
         * lacks keys, such as one written by store() for a zero counter, still restores every
         * field.
         */
        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            final PbOptional<String> clientUserName = store.getValue(Values.CLIENT_USER_NAME.getAddress());
            if (clientUserName.isPresent()) {
                builder.setClientUserName(clientUserName.get());
            }
            final PbOptional<String> addressOfRecordIri = store.getValue(Values.ADDRESS_OF_RECORD_IRI.getAddress());
            if (addressOfRecordIri.isPresent()) {
                builder.setAddressOfRecordIri(addressOfRecordIri.get());
            }
            final PbOptional<String> addressOfRecordName = store.getValue(Values.ADDRESS_OF_RECORD_NAME.getAddress());
            if (addressOfRecordName.isPresent()) {
                builder.setAddressOfRecordName(addressOfRecordName.get());
            }
            final PbOptional<String> bindingAddressIri = store.getValue(Values.BINDING_ADDRESS_IRI.getAddress());
            if (bindingAddressIri.isPresent()) {
                builder.setBindingAddressIri(bindingAddressIri.get());
            }
            final PbOptional<String> bindingAddressName = store.getValue(Values.BINDING_ADDRESS_NAME.getAddress());
            if (bindingAddressName.isPresent()) {
                builder.setBindingAddressName(bindingAddressName.get());
            }
            // fromString receives the optional string read from the store and returns an optional
            // DateTime; only a present result replaces the empty default.
            final PbOptional<DateTime> registerTime = DateTime.fromString(store.getValue(Values.REGISTER_TIME.getAddress()));
            if (registerTime.isPresent()) {
                builder.setRegisterTime(registerTime);
            }
            final PbOptional<DateTime> lastRefreshTime = DateTime.fromString(store.getValue(Values.LAST_REFRESH_TIME.getAddress()));
            if (lastRefreshTime.isPresent()) {
                builder.setLastRefreshTime(lastRefreshTime);
            }
            final PbOptional<DateTime> expiresTime = DateTime.fromString(store.getValue(Values.EXPIRES_TIME.getAddress()));
            if (expiresTime.isPresent()) {
                builder.setExpiresTime(expiresTime);
            }
            // Same pattern as the times: the stored text, if any, is converted by
            // InAddress.fromString, and only a present result is applied.
            final PbOptional<InAddress> requestIpAddress = InAddress.fromString(store.getValue(Values.REQUEST_IP_ADDRESS.getAddress()));
            if (requestIpAddress.isPresent()) {
                builder.setRequestIpAddress(requestIpAddress);
            }
            final PbOptional<String> requestSipUserAgent = store.getValue(Values.REQUEST_SIP_USER_AGENT.getAddress());
            if (requestSipUserAgent.isPresent()) {
                builder.setRequestSipUserAgent(requestSipUserAgent.get());
            }
            final PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
            if (identifier.isPresent()) {
                builder.setIdentifier(identifier.get());
            }
            // A stored value is applied whichever it is; store() only writes true, so a missing
            // key leaves the default false.
            final PbOptional<Boolean> supportsNotification = store.getValueBool(Values.SUPPORTS_NOTIFICATION.getAddress());
            if (supportsNotification.isPresent()) {
                builder.setSupportsNotification(supportsNotification.get());
            }
            // getValueInt yields an optional int that fromInt turns into an optional unsigned
            // counter; an absent key leaves the counter at 0.
            final PbOptional<PbIntUnsigned> reassignCount = PbIntUnsigned.fromInt(store.getValueInt(Values.REASSING_COUNT.getAddress()));
            if (reassignCount.isPresent()) {
                builder.setReassignCount(reassignCount.get());
            }
            final PbOptional<PbIntUnsigned> wakeupCount = PbIntUnsigned.fromInt(store.getValueInt(Values.WAKEUP_COUNT.getAddress()));
            if (wakeupCount.isPresent()) {
                builder.setWakeupCount(wakeupCount.get());
            }
            final PbOptional<PbIntUnsigned> wakeupExpired = PbIntUnsigned.fromInt(store.getValueInt(Values.WAKEUP_EXPIRED.getAddress()));
            if (wakeupExpired.isPresent()) {
                builder.setWakeupExpired(wakeupExpired.get());
            }
            final PbOptional<PbIntUnsigned> wakeupFailed = PbIntUnsigned.fromInt(store.getValueInt(Values.WAKEUP_FAILED.getAddress()));
            if (wakeupFailed.isPresent()) {
                builder.setWakeupFailed(wakeupFailed.get());
            }
            return builder;
        }

        private String clientUserName;

        private String addressOfRecordIri, addressOfRecordName;
        private String bindingAddressIri, bindingAddressName;

        private PbOptional<DateTime> registerTime, lastRefreshTime, expiresTime;

        private PbOptional<InAddress> requestIpAddress;
        private String requestSipUserAgent;

        private String identifier;
        private boolean supportsNotification;

        private PbIntUnsigned reassignCount;

        private PbIntUnsigned wakeupCount, wakeupExpired, wakeupFailed;

        /**
         * Defaults are empty strings, empty optionals, false and zero counters, which match the
         * values store() leaves out; that match is why restore can skip missing keys.
         */
        private Builder() {
            super();
            this.clientUserName = "";
            this.addressOfRecordIri = ""; this.addressOfRecordName = "";
            this.bindingAddressIri = ""; this.bindingAddressName = "";
            this.registerTime = PbOptional.empty(); this.lastRefreshTime = PbOptional.empty(); this.expiresTime = PbOptional.empty();
            this.requestIpAddress = PbOptional.empty();
            this.requestSipUserAgent = "";
            this.identifier = ""; this.supportsNotification = false;
            this.reassignCount = PbIntUnsigned.valueOf(0);
            this.wakeupCount = PbIntUnsigned.valueOf(0);
            this.wakeupExpired = PbIntUnsigned.valueOf(0); this.wakeupFailed = PbIntUnsigned.valueOf(0);
        }

        /**
         * Takes each field from the source, so a builder made here and built without changes gives
         * an instance equal to the source.
         */
        private Builder(final MonitorNodeDetailStatusRegisteredClient source) {
            super();
            checkNotNull(source, "source");
            this.clientUserName = source.clientUserName;
                this.addressOfRecordIri = source.addressOfRecordIri; this.addressOfRecordName = source.addressOfRecordName;
                this.bindingAddressIri = source.bindingAddressIri; this.bindingAddressName = source.bindingAddressName;
                this.registerTime = source.registerTime; this.lastRefreshTime = source.lastRefreshTime;
                    this.expiresTime = source.expiresTime;
                this.requestIpAddress = source.requestIpAddress;
                this.requestSipUserAgent = source.requestSipUserAgent;
                this.identifier = source.identifier;
                this.supportsNotification = source.supportsNotification;
                this.reassignCount = source.reassignCount;
                this.wakeupCount = source.wakeupCount;
                    this.wakeupExpired = source.wakeupExpired;
                    this.wakeupFailed = source.wakeupFailed;
        }

        public String getClientUserName() { return this.clientUserName; }

        /**
         * Rejects null; an empty string is allowed and is the default.
         */
        public Builder setClientUserName(final String clientUserName) {
            checkNotNull(clientUserName, "clientUserName");
            this.clientUserName = clientUserName;
            return this;
        }

        public String getAddressOfRecordIri() { return this.addressOfRecordIri; }
        public String getAddressOfRecordName() { return this.addressOfRecordName; }
        public String getBindingAddressIri() { return this.bindingAddressIri; }
        public String getBindingAddressName() { return this.bindingAddressName; }

        public Builder setAddressOfRecordIri(final String addressOfRecordIri) {
            checkNotNull(addressOfRecordIri, "addressOfRecordIri");
            this.addressOfRecordIri = addressOfRecordIri;
            return this;
        }

        public Builder setAddressOfRecordName(final String addressOfRecordName) {
            checkNotNull(addressOfRecordName, "addressOfRecordName");
            this.addressOfRecordName = addressOfRecordName;
            return this;
        }

        public Builder setBindingAddressIri(final String bindingAddressIri) {
            checkNotNull(bindingAddressIri, "bindingAddressIri");
            this.bindingAddressIri = bindingAddressIri;
            return this;
        }

        public Builder setBindingAddressName(final String bindingAddressName) {
            checkNotNull(bindingAddressName, "bindingAddressName");
            this.bindingAddressName = bindingAddressName;
            return this;
        }

        public PbOptional<DateTime> getRegisterTime() { return this.registerTime; }
        public PbOptional<DateTime> getLastRefreshTime() { return this.lastRefreshTime; }
        public PbOptional<DateTime> getExpiresTime() { return this.expiresTime; }

        /**
         * Pass PbOptional.empty() here to clear a time; the DateTime overload below always sets a
         * present value.
         */
        public Builder setRegisterTime(final PbOptional<DateTime> registerTime) {
            checkNotNull(registerTime, "registerTime");
            this.registerTime = registerTime;
            return this;
        }

        /**
         * Wraps the time as a present optional and delegates to the optional setter, which does
         * the null check on the wrapper.
         */
        public Builder setRegisterTime(final DateTime registerTime) {
            return setRegisterTime(PbOptional.of(registerTime));
        }

        public Builder setLastRefreshTime(final PbOptional<DateTime> lastRefreshTime) {
            checkNotNull(lastRefreshTime, "lastRefreshTime");
            this.lastRefreshTime = lastRefreshTime;
            return this;
        }

        public Builder setLastRefreshTime(final DateTime lastRefreshTime) {
            return setLastRefreshTime(PbOptional.of(lastRefreshTime));
        }

        public Builder setExpiresTime(final PbOptional<DateTime> expiresTime) {
            checkNotNull(expiresTime, "expiresTime");
            this.expiresTime = expiresTime;
            return this;
        }

        public Builder setExpiresTime(final DateTime expiresTime) {
            return setExpiresTime(PbOptional.of(expiresTime));
        }

        public PbOptional<InAddress> getRequestIpAddress() { return this.requestIpAddress; }

        /**
         * Pass PbOptional.empty() to clear the address; the other two overloads always set a
         * present value.
         */
        public Builder setRequestIpAddress(final PbOptional<InAddress> requestIpAddress) {
            checkNotNull(requestIpAddress, "requestIpAddress");
            this.requestIpAddress = requestIpAddress;
            return this;
        }

        public Builder setRequestIpAddress(final InAddress requestIpAddress) {
            return setRequestIpAddress(PbOptional.of(requestIpAddress));
        }

        /**
         * Converts the text with InAddress.newInstance and stores the result as a present
         * optional; how the text is parsed is up to InAddress.
         */
        public Builder setRequestIpAddress(final String requestIpAddress) {
            return setRequestIpAddress(InAddress.newInstance(requestIpAddress));
        }

        public String getRequestSipUserAgent() { return this.requestSipUserAgent; }

        public Builder setRequestSipUserAgent(final String requestSipUserAgent) {
            checkNotNull(requestSipUserAgent, "requestSipUserAgent");
            this.requestSipUserAgent = requestSipUserAgent;
            return this;
        }

        public String getIdentifier() { return this.identifier; }

        /**
         * An empty identifier is accepted, but store() then writes no IDENTIFIER entry and restore
         * gives back the empty default.
         */
        public Builder setIdentifier(final String identifier) {
            checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        public boolean isSupportsNotification() { return this.supportsNotification; }

        public Builder setSupportsNotification(final boolean supportsNotification) {
            checkNotNull(supportsNotification, "supportsNotification");
            this.supportsNotification = supportsNotification;
            return this;
        }

        public PbIntUnsigned getReassignCount() { return this.reassignCount; }

        /**
         * Any non-null PbIntUnsigned is accepted; store() writes it through intValue() only when
         * it is not zero.
         */
        public Builder setReassignCount(final PbIntUnsigned reassignCount) {
            checkNotNull(reassignCount, "reassignCount");
            this.reassignCount = reassignCount;
            return this;
        }

        public PbIntUnsigned getWakeupCount() { return this.wakeupCount; }
        public PbIntUnsigned getWakeupExpired() { return this.wakeupExpired; }
        public PbIntUnsigned getWakeupFailed() { return this.wakeupFailed; }

        public Builder setWakeupCount(final PbIntUnsigned wakeupCount) {
            checkNotNull(wakeupCount, "wakeupCount");
            this.wakeupCount = wakeupCount;
            return this;
        }

        public Builder setWakeupExpired(final PbIntUnsigned wakeupExpired) {
            checkNotNull(wakeupExpired, "wakeupExpired");
            this.wakeupExpired = wakeupExpired;
            return this;
        }

        public Builder setWakeupFailed(final PbIntUnsigned wakeupFailed) {
            checkNotNull(wakeupFailed, "wakeupFailed");
            this.wakeupFailed = wakeupFailed;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values; the builder stays
         * usable and can be changed and built again.
         */
        public MonitorNodeDetailStatusRegisteredClient build() {
            return new MonitorNodeDetailStatusRegisteredClient(this);
        }

        /**
         * Builds a temporary instance only to produce its store, so the output follows the same
         * omission rules as the instance's store().
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder that = (Builder) obj;
            return build().equals(that.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
