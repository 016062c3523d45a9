/*
 * Holds an immutable snapshot of proxy-side SIP status values and converts it to and from a
 * PbStore. Instances come from the nested Builder or from restore. The Builder starts from fixed
 * defaults: false flags, empty optionals, zero counters and an empty connection list. restore
 * reads each key of a store into a fresh builder and then builds. store writes the fields back
 * under the keys in the Values enum, with the connection list as a nested store under the Stores
 * key, and newBuilder copies an instance back into a builder so a changed copy can be made without
 * touching the original.
 */
package de.galberex.anynodemon.status;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable: every field but the hash cache is final and set once from a builder.
 */
public class SipProxySideStatus {

    /**
     * Built from an untouched builder, so it carries exactly the builder defaults;
     * getDefaultInstance hands out this one shared instance.
     */
    private static final SipProxySideStatus DEFAULT_INSTANCE = new SipProxySideStatus(Builder.newInstance());

    /**
     * Empty means no record name is set; store then leaves the key out entirely rather than
     * writing an empty value.
     */
    private final PbOptional<CsObjectRecordName> proxySideNetworkObjectRecordName;
    /**
     * Boolean fields are set to a value once built, because the builder starts them at FALSE and
     * its setters pass each argument through PbArguments.checkNotNull. hashCode, equals and store
     * call methods on each of them directly, so a null would throw NullPointerException there.
     */
    private final Boolean proxySideNetworkUp;
    /**
     * The three port fields are optional and independent of the matching enabled flags below;
     * nothing in this class ties a present port to a true flag or the reverse.
     */
    private final PbOptional<TcpPort> proxySideSipUdpPort;
    private final PbOptional<TcpPort> proxySideSipTcpPort;
    private final PbOptional<TcpPort> proxySideSipTlsPort;
    private final Boolean proxySideSipUdpEnabled;
    private final Boolean proxySideSipTcpEnabled;
    private final Boolean proxySideSipTlsEnabled;
    private final Boolean proxySideSipSrvEnabled;
    private final Boolean proxySideNatTraversalEnabled;
    /**
     * Optional like the ports; when present it is written with setValue, and restore reads it back
     * through RequestRouterSideSipTransportState.fromString.
     */
    private final PbOptional<RequestRouterSideSipTransportState> proxySideSipTransportState;
    /**
     * The four OPTIONS counters always hold a value, starting at PbIntUnsigned.valueOf(0), and
     * store always writes them, even when zero.
     */
    private final PbIntUnsigned proxySideSipReceivedOptionsSuccess;
    private final PbIntUnsigned proxySideSipReceivedOptionsFailed;
    private final PbIntUnsigned proxySideSipSendOptionsSuccess;
    private final PbIntUnsigned proxySideSipSendOptionsFailed;
    /**
     * Defaults to the empty list instance and is stored as a nested PbStore rather than as a
     * single value.
     */
    private final SipProxyTransportConnectionStateList proxySideTransportConnections;

    /**
     * Cache for hashCode, where 0 means not yet computed. A result that is itself 0 is recomputed
     * on each call, which costs time but gives the same answer. Threads racing to fill it can only
     * write the same value, since every input field is final.
     */
    private int hash;

    public static SipProxySideStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore(store).build(); any field whose parsed value is not present
     * keeps the builder default.
     */
    public static SipProxySideStatus restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Private, so every instance passes through a Builder. Fields are copied by reference, and
     * since builder setters reassign their own fields, later setter calls never reach an object
     * already built.
     */
    private SipProxySideStatus(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.proxySideNetworkObjectRecordName = builder.proxySideNetworkObjectRecordName;
        this.proxySideNetworkUp = builder.proxySideNetworkUp;
        this.proxySideSipUdpPort = builder.proxySideSipUdpPort;
        this.proxySideSipTcpPort = builder.proxySideSipTcpPort;
        this.proxySideSipTlsPort = builder.proxySideSipTlsPort;
        this.proxySideSipUdpEnabled = builder.proxySideSipUdpEnabled;
        this.proxySideSipTcpEnabled = builder.proxySideSipTcpEnabled;
        this.proxySideSipTlsEnabled = builder.proxySideSipTlsEnabled;
        this.proxySideSipSrvEnabled = builder.proxySideSipSrvEnabled;
        this.proxySideNatTraversalEnabled = builder.proxySideNatTraversalEnabled;
        this.proxySideSipTransportState = builder.proxySideSipTransportState;
        this.proxySideSipReceivedOptionsSuccess = builder.proxySideSipReceivedOptionsSuccess;
        this.proxySideSipReceivedOptionsFailed = builder.proxySideSipReceivedOptionsFailed;
        this.proxySideSipSendOptionsSuccess = builder.proxySideSipSendOptionsSuccess;
        this.proxySideSipSendOptionsFailed = builder.proxySideSipSendOptionsFailed;
        this.proxySideTransportConnections = builder.proxySideTransportConnections;
    }

    public PbOptional<CsObjectRecordName> getProxySideNetworkObjectRecordName() {
        return proxySideNetworkObjectRecordName;
    }

    public Boolean getProxySideNetworkUp() {
        return proxySideNetworkUp;
    }

    public PbOptional<TcpPort> getProxySideSipUdpPort() {
        return proxySideSipUdpPort;
    }

    public PbOptional<TcpPort> getProxySideSipTcpPort() {
        return proxySideSipTcpPort;
    }

    public PbOptional<TcpPort> getProxySideSipTlsPort() {
        return proxySideSipTlsPort;
    }

    public Boolean getProxySideSipUdpEnabled() {
        return proxySideSipUdpEnabled;
    }

    public Boolean getProxySideSipTcpEnabled() {
        return proxySideSipTcpEnabled;
    }

    public Boolean getProxySideSipTlsEnabled() {
        return proxySideSipTlsEnabled;
    }

    public Boolean getProxySideSipSrvEnabled() {
        return proxySideSipSrvEnabled;
    }

    public Boolean getProxySideNatTraversalEnabled() {
        return proxySideNatTraversalEnabled;
    }

    public PbOptional<RequestRouterSideSipTransportState> getProxySideSipTransportState() {
        return proxySideSipTransportState;
    }

    public PbIntUnsigned getProxySideSipReceivedOptionsSuccess() {
        return proxySideSipReceivedOptionsSuccess;
    }

    public PbIntUnsigned getProxySideSipReceivedOptionsFailed() {
        return proxySideSipReceivedOptionsFailed;
    }

    public PbIntUnsigned getProxySideSipSendOptionsSuccess() {
        return proxySideSipSendOptionsSuccess;
    }

    public PbIntUnsigned getProxySideSipSendOptionsFailed() {
        return proxySideSipSendOptionsFailed;
    }

    public SipProxyTransportConnectionStateList getProxySideTransportConnections() {
        return proxySideTransportConnections;
    }

    /**
     * Builds a new PbStore on every call. Optional fields are written only when present, while
     * flags, counters and the connection list are always written. A default instance therefore
     * yields six booleans, four counters and one nested store, and no port, record name or
     * transport state key.
     */
    public PbStore store() {

        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Leaving the key out is how an empty optional is represented; restore then finds nothing
        // present and leaves the field empty.
        if (proxySideNetworkObjectRecordName.isPresent()) {
            storeBuilder.setValue(
                Values.NETWORK_OBJECT_RECORD_NAME.getAddress(),
                proxySideNetworkObjectRecordName.get()
            );
        }

        // Written without a presence check, since the flag always has a value, FALSE by default.
        storeBuilder.setValueBool(
            Values.NETWORK_UP.getAddress(),
            proxySideNetworkUp
        );

        // Ports are written in their int form via intValue and turned back into TcpPort by
        // TcpPort.fromInt on restore; a present UDP port of 5060, for example, is stored as the
        // int 5060.
        if (proxySideSipUdpPort.isPresent()) {
            storeBuilder.setValueInt(
                Values.SIP_UDP_PORT.getAddress(),
                proxySideSipUdpPort.get().intValue()
            );
        }

        if (proxySideSipTcpPort.isPresent()) {
            storeBuilder.setValueInt(
                Values.SIP_TCP_PORT.getAddress(),
                proxySideSipTcpPort.get().intValue()
            );
        }

        if (proxySideSipTlsPort.isPresent()) {
            storeBuilder.setValueInt(
                Values.SIP_TLS_PORT.getAddress(),
                proxySideSipTlsPort.get().intValue()
            );
        }

        storeBuilder.setValueBool(
            Values.SIP_UDP_ENABLED.getAddress(),
            proxySideSipUdpEnabled
        );

        storeBuilder.setValueBool(
            Values.SIP_TCP_ENABLED.getAddress(),
            proxySideSipTcpEnabled
        );

        storeBuilder.setValueBool(
            Values.SIP_TLS_ENABLED.getAddress(),
            proxySideSipTlsEnabled
        );

        storeBuilder.setValueBool(
            Values.SIP_SRV_ENABLED.getAddress(),
            proxySideSipSrvEnabled
        );

        storeBuilder.setValueBool(
            Values.NAT_TRAVERSAL_ENABLED.getAddress(),
            proxySideNatTraversalEnabled
        );

        // Passed to setValue as the object itself, unlike the ports; restore reads it back with
        // getValue and RequestRouterSideSipTransportState.fromString.
        if (proxySideSipTransportState.isPresent()) {
            storeBuilder.setValue(
                Values.SIP_TRANSPORT_STATE.getAddress(),
                proxySideSipTransportState.get()
            );
        }

        // Counters are stored as plain ints from intValue; restore wraps them again with
        // PbIntUnsigned.fromInt and keeps the zero default if that gives nothing present.
        storeBuilder.setValueInt(
            Values.SIP_RECEIVED_OPTIONS_SUCCESS.getAddress(),
            proxySideSipReceivedOptionsSuccess.intValue()
        );

        storeBuilder.setValueInt(
            Values.SIP_RECEIVED_OPTIONS_FAILED.getAddress(),
            proxySideSipReceivedOptionsFailed.intValue()
        );

        storeBuilder.setValueInt(
            Values.SIP_SEND_OPTIONS_SUCCESS.getAddress(),
            proxySideSipSendOptionsSuccess.intValue()
        );

        storeBuilder.setValueInt(
            Values.SIP_SEND_OPTIONS_FAILED.getAddress(),
            proxySideSipSendOptionsFailed.intValue()
        );

        // The connection list produces its own store, which goes under the Stores key, apart from
        // the scalar keys in Values; restore rebuilds it with
        // SipProxyTransportConnectionStateList.restore.
        storeBuilder.setStore(
            Stores.TRANSPORT_CONNECTIONS.getAddress(),
            proxySideTransportConnections.store()
        );

        // Nothing is cached, so each call repeats every write above.
        return storeBuilder.build();
    }

    /**
     * Starts a builder holding this instance's current values; changing that builder and building
     * yields a new object and leaves this one as it was.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Standard 31-based combination over all sixteen fields in declaration order. Any field
        // compared in equals must also be folded in here, so that equal objects keep equal hashes.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + proxySideNetworkObjectRecordName.hashCode();
            result = prime * result + proxySideNetworkUp.hashCode();
            result = prime * result + proxySideSipUdpPort.hashCode();
            result = prime * result + proxySideSipTcpPort.hashCode();
            result = prime * result + proxySideSipTlsPort.hashCode();
            result = prime * result + proxySideSipUdpEnabled.hashCode();
            result = prime * result + proxySideSipTcpEnabled.hashCode();
            result = prime * result + proxySideSipTlsEnabled.hashCode();
            result = prime * result + proxySideSipSrvEnabled.hashCode();
            result = prime * result + proxySideNatTraversalEnabled.hashCode();
            result = prime * result + proxySideSipTransportState.hashCode();
            result = prime * result + proxySideSipReceivedOptionsSuccess.hashCode();
            result = prime * result + proxySideSipReceivedOptionsFailed.hashCode();
            result = prime * result + proxySideSipSendOptionsSuccess.hashCode();
            result = prime * result + proxySideSipSendOptionsFailed.hashCode();
            result = prime * result + proxySideTransportConnections.hashCode();
            // Stored only once the whole sum is done, so the field never holds a partial value.
            this.hash = result;
        }
        return result;
    }

    /**
     * Value equality over all sixteen fields.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        } else if (!(obj instanceof SipProxySideStatus)) {
            return false;
        }

        final SipProxySideStatus other = (SipProxySideStatus) obj;
        // Cheap rejection: when both hashes are already cached and differ, the objects cannot be
        // equal. A 0 on either side means not computed, so the check is skipped and the field
        // comparison decides.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }

        // Fields are compared in the same order as hashCode, stopping at the first difference;
        // every left-hand field holds a value, so equals can be called on it directly.
        if (!this.proxySideNetworkObjectRecordName.equals(other.proxySideNetworkObjectRecordName)) {
            return false;
        } else if (!this.proxySideNetworkUp.equals(other.proxySideNetworkUp)) {
            return false;
        } else if (!this.proxySideSipUdpPort.equals(other.proxySideSipUdpPort)) {
            return false;
        } else if (!this.proxySideSipTcpPort.equals(other.proxySideSipTcpPort)) {
            return false;
        } else if (!this.proxySideSipTlsPort.equals(other.proxySideSipTlsPort)) {
            return false;
        } else if (!this.proxySideSipUdpEnabled.equals(other.proxySideSipUdpEnabled)) {
            return false;
        } else if (!this.proxySideSipTcpEnabled.equals(other.proxySideSipTcpEnabled)) {
            return false;
        } else if (!this.proxySideSipTlsEnabled.equals(other.proxySideSipTlsEnabled)) {
            return false;
        } else if (!this.proxySideSipSrvEnabled.equals(other.proxySideSipSrvEnabled)) {
            return false;
        } else if (!this.proxySideNatTraversalEnabled.equals(other.proxySideNatTraversalEnabled)) {
            return false;
        } else if (!this.proxySideSipTransportState.equals(other.proxySideSipTransportState)) {
            return false;
        } else if (!this.proxySideSipReceivedOptionsSuccess.equals(other.proxySideSipReceivedOptionsSuccess)) {
            return false;
        } else if (!this.proxySideSipReceivedOptionsFailed.equals(other.proxySideSipReceivedOptionsFailed)) {
            return false;
        } else if (!this.proxySideSipSendOptionsSuccess.equals(other.proxySideSipSendOptionsSuccess)) {
            return false;
        } else if (!this.proxySideSipSendOptionsFailed.equals(other.proxySideSipSendOptionsFailed)) {
            return false;
        } else if (!this.proxySideTransportConnections.equals(other.proxySideTransportConnections)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Prints the store form, so it builds a PbStore on every call and shows only those optional
     * fields that are present.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable builder whose setters return the builder itself for chaining. It has no locking of
     * its own.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Copies all sixteen field references from source through the private copy constructor.
         */
        public static Builder copyOf(SipProxySideStatus source) {
            return new Builder(source);
        }

        /**
         * Reads each key into a new builder and returns the builder rather than a built status, so
         * callers can adjust fields before build. Each field is applied only when its parsed value
         * is present; otherwise the default from the field initializers below remains. There is no
         * cross-field check, so a store holding a port but a false enabled flag restores exactly
         * as given.
         */
        public static Builder restore(PbStore store) {

            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Record name and transport state are read with getValue and parsed by fromString,
            // ports and counters go through getValueInt and fromInt, and flags come straight from
            // getValueBool.
            final PbOptional<CsObjectRecordName> proxySideNetworkObjectRecordName = CsObjectRecordName.fromString(store.getValue(Values.NETWORK_OBJECT_RECORD_NAME.getAddress()));
            if (proxySideNetworkObjectRecordName.isPresent()) {
                // The whole optional is handed on, using the PbOptional overload of the setter.
                builder.setProxySideNetworkObjectRecordName(proxySideNetworkObjectRecordName);
            }

            final PbOptional<Boolean> proxySideNetworkUp = store.getValueBool(Values.NETWORK_UP.getAddress());
            if (proxySideNetworkUp.isPresent()) {
                builder.setProxySideNetworkUp(proxySideNetworkUp.get());
            }

            // When fromInt gives nothing present, the port stays empty, the same result as for a
            // store that never held the key.
            final PbOptional<TcpPort> proxySideSipUdpPort = TcpPort.fromInt(store.getValueInt(Values.SIP_UDP_PORT.getAddress()));
            if (proxySideSipUdpPort.isPresent()) {
                builder.setProxySideSipUdpPort(proxySideSipUdpPort);
            }

            final PbOptional<TcpPort> proxySideSipTcpPort = TcpPort.fromInt(store.getValueInt(Values.SIP_TCP_PORT.getAddress()));
            if (proxySideSipTcpPort.isPresent()) {
                builder.setProxySideSipTcpPort(proxySideSipTcpPort);
            }

            final PbOptional<TcpPort> proxySideSipTlsPort = TcpPort.fromInt(store.getValueInt(Values.SIP_TLS_PORT.getAddress()));
            if (proxySideSipTlsPort.isPresent()) {
                builder.setProxySideSipTlsPort(proxySideSipTlsPort);
            }

            final PbOptional<Boolean> proxySideSipUdpEnabled = store.getValueBool(Values.SIP_UDP_ENABLED.getAddress());
            if (proxySideSipUdpEnabled.isPresent()) {
                builder.setProxySideSipUdpEnabled(proxySideSipUdpEnabled.get());
            }

            final PbOptional<Boolean> proxySideSipTcpEnabled = store.getValueBool(Values.SIP_TCP_ENABLED.getAddress());
            if (proxySideSipTcpEnabled.isPresent()) {
                builder.setProxySideSipTcpEnabled(proxySideSipTcpEnabled.get());
            }

            final PbOptional<Boolean> proxySideSipTlsEnabled = store.getValueBool(Values.SIP_TLS_ENABLED.getAddress());
            if (proxySideSipTlsEnabled.isPresent()) {
                builder.setProxySideSipTlsEnabled(proxySideSipTlsEnabled.get());
            }

            final PbOptional<Boolean> proxySideSipSrvEnabled = store.getValueBool(Values.SIP_SRV_ENABLED.getAddress());
            if (proxySideSipSrvEnabled.isPresent()) {
                builder.setProxySideSipSrvEnabled(proxySideSipSrvEnabled.get());
            }

            final PbOptional<Boolean> proxySideNatTraversalEnabled = store.getValueBool(Values.NAT_TRAVERSAL_ENABLED.getAddress());
            if (proxySideNatTraversalEnabled.isPresent()) {
                builder.setProxySideNatTraversalEnabled(proxySideNatTraversalEnabled.get());
            }

            final PbOptional<RequestRouterSideSipTransportState> proxySideSipTransportState = RequestRouterSideSipTransportState.fromString(store.getValue(Values.SIP_TRANSPORT_STATE.getAddress()));
            if (proxySideSipTransportState.isPresent()) {
                builder.setProxySideSipTransportState(proxySideSipTransportState);
            }

            // The get call unwraps because the counter setters take a PbIntUnsigned, not an
            // optional; a result that is not present keeps the counter at zero.
            final PbOptional<PbIntUnsigned> proxySideSipReceivedOptionsSuccess = PbIntUnsigned.fromInt(store.getValueInt(Values.SIP_RECEIVED_OPTIONS_SUCCESS.getAddress()));
            if (proxySideSipReceivedOptionsSuccess.isPresent()) {
                builder.setProxySideSipReceivedOptionsSuccess(proxySideSipReceivedOptionsSuccess.get());
            }

            final PbOptional<PbIntUnsigned> proxySideSipReceivedOptionsFailed = PbIntUnsigned.fromInt(store.getValueInt(Values.SIP_RECEIVED_OPTIONS_FAILED.getAddress()));
            if (proxySideSipReceivedOptionsFailed.isPresent()) {
                builder.setProxySideSipReceivedOptionsFailed(proxySideSipReceivedOptionsFailed.get());
            }

            final PbOptional<PbIntUnsigned> proxySideSipSendOptionsSuccess = PbIntUnsigned.fromInt(store.getValueInt(Values.SIP_SEND_OPTIONS_SUCCESS.getAddress()));
            if (proxySideSipSendOptionsSuccess.isPresent()) {
                builder.setProxySideSipSendOptionsSuccess(proxySideSipSendOptionsSuccess.get());
            }

            final PbOptional<PbIntUnsigned> proxySideSipSendOptionsFailed = PbIntUnsigned.fromInt(store.getValueInt(Values.SIP_SEND_OPTIONS_FAILED.getAddress()));
            if (proxySideSipSendOptionsFailed.isPresent()) {
                builder.setProxySideSipSendOptionsFailed(proxySideSipSendOptionsFailed.get());
            }

            // The nested store is restored only when getStore finds one present; otherwise the
            // empty connection list default stays.
            final PbOptional<PbStore> proxySideTransportConnectionsStore = store.getStore(Stores.TRANSPORT_CONNECTIONS.getAddress());
            if (proxySideTransportConnectionsStore.isPresent()) {
                builder.setProxySideTransportConnections(SipProxyTransportConnectionStateList.restore(proxySideTransportConnectionsStore.get()));
            }

            return builder;
        }

        /**
         * Defaults used by newInstance, and therefore by DEFAULT_INSTANCE and by every field
         * restore does not fill.
         */
        private PbOptional<CsObjectRecordName> proxySideNetworkObjectRecordName = PbOptional.empty();
        private Boolean proxySideNetworkUp = Boolean.FALSE;
        private PbOptional<TcpPort> proxySideSipUdpPort = PbOptional.empty();
        private PbOptional<TcpPort> proxySideSipTcpPort = PbOptional.empty();
        private PbOptional<TcpPort> proxySideSipTlsPort = PbOptional.empty();
        private Boolean proxySideSipUdpEnabled = Boolean.FALSE;
        private Boolean proxySideSipTcpEnabled = Boolean.FALSE;
        private Boolean proxySideSipTlsEnabled = Boolean.FALSE;
        private Boolean proxySideSipSrvEnabled = Boolean.FALSE;
        private Boolean proxySideNatTraversalEnabled = Boolean.FALSE;
        private PbOptional<RequestRouterSideSipTransportState> proxySideSipTransportState = PbOptional.empty();
        private PbIntUnsigned proxySideSipReceivedOptionsSuccess = PbIntUnsigned.valueOf(0);
        private PbIntUnsigned proxySideSipReceivedOptionsFailed = PbIntUnsigned.valueOf(0);
        private PbIntUnsigned proxySideSipSendOptionsSuccess = PbIntUnsigned.valueOf(0);
        private PbIntUnsigned proxySideSipSendOptionsFailed = PbIntUnsigned.valueOf(0);
        private SipProxyTransportConnectionStateList proxySideTransportConnections = SipProxyTransportConnectionStateList.getEmptyInstance();

        private Builder() {
        }

        /**
         * Reads the private fields of source directly and mirrors the main constructor field for
         * field, so building a copy without changes gives an object equal to source.
         */
        private Builder(SipProxySideStatus source) {

            PbArguments.checkNotNull(source, "source");

            this.proxySideNetworkObjectRecordName = source.proxySideNetworkObjectRecordName;
            this.proxySideNetworkUp = source.proxySideNetworkUp;
            this.proxySideSipUdpPort = source.proxySideSipUdpPort;
            this.proxySideSipTcpPort = source.proxySideSipTcpPort;
            this.proxySideSipTlsPort = source.proxySideSipTlsPort;
            this.proxySideSipUdpEnabled = source.proxySideSipUdpEnabled;
            this.proxySideSipTcpEnabled = source.proxySideSipTcpEnabled;
            this.proxySideSipTlsEnabled = source.proxySideSipTlsEnabled;
            this.proxySideSipSrvEnabled = source.proxySideSipSrvEnabled;
            this.proxySideNatTraversalEnabled = source.proxySideNatTraversalEnabled;
            this.proxySideSipTransportState = source.proxySideSipTransportState;
            this.proxySideSipReceivedOptionsSuccess = source.proxySideSipReceivedOptionsSuccess;
            this.proxySideSipReceivedOptionsFailed = source.proxySideSipReceivedOptionsFailed;
            this.proxySideSipSendOptionsSuccess = source.proxySideSipSendOptionsSuccess;
            this.proxySideSipSendOptionsFailed = source.proxySideSipSendOptionsFailed;
            this.proxySideTransportConnections = source.proxySideTransportConnections;
        }

        public PbOptional<CsObjectRecordName> getProxySideNetworkObjectRecordName() {
            return proxySideNetworkObjectRecordName;
        }

        /**
         * Takes an optional so a caller can pass PbOptional.empty() to clear the name; the
         * optional itself goes through PbArguments.checkNotNull.
         */
        public Builder setProxySideNetworkObjectRecordName(PbOptional<CsObjectRecordName> proxySideNetworkObjectRecordName) {
            PbArguments.checkNotNull(proxySideNetworkObjectRecordName, "proxySideNetworkObjectRecordName");
            this.proxySideNetworkObjectRecordName = proxySideNetworkObjectRecordName;
            return this;
        }

        /**
         * Convenience overload that wraps the value in PbOptional.of; to clear the field, use the
         * optional overload with an empty value.
         */
        public Builder setProxySideNetworkObjectRecordName(CsObjectRecordName proxySideNetworkObjectRecordName) {
            return setProxySideNetworkObjectRecordName(PbOptional.of(proxySideNetworkObjectRecordName));
        }

        public Boolean getProxySideNetworkUp() {
            return proxySideNetworkUp;
        }

        /**
         * Boolean setters take the boxed type but pass it through PbArguments.checkNotNull,
         * keeping the rule that built fields hold a value.
         */
        public Builder setProxySideNetworkUp(Boolean proxySideNetworkUp) {
            PbArguments.checkNotNull(proxySideNetworkUp, "proxySideNetworkUp");
            this.proxySideNetworkUp = proxySideNetworkUp;
            return this;
        }

        public PbOptional<TcpPort> getProxySideSipUdpPort() {
            return proxySideSipUdpPort;
        }

        /**
         * Same pattern for all three ports: an empty optional clears the port, and no range or
         * enabled-flag check is done here.
         */
        public Builder setProxySideSipUdpPort(PbOptional<TcpPort> proxySideSipUdpPort) {
            PbArguments.checkNotNull(proxySideSipUdpPort, "proxySideSipUdpPort");
            this.proxySideSipUdpPort = proxySideSipUdpPort;
            return this;
        }

        public PbOptional<TcpPort> getProxySideSipTcpPort() {
            return proxySideSipTcpPort;
        }

        public Builder setProxySideSipTcpPort(PbOptional<TcpPort> proxySideSipTcpPort) {
            PbArguments.checkNotNull(proxySideSipTcpPort, "proxySideSipTcpPort");
            this.proxySideSipTcpPort = proxySideSipTcpPort;
            return this;
        }

        public PbOptional<TcpPort> getProxySideSipTlsPort() {
            return proxySideSipTlsPort;
        }

        public Builder setProxySideSipTlsPort(PbOptional<TcpPort> proxySideSipTlsPort) {
            PbArguments.checkNotNull(proxySideSipTlsPort, "proxySideSipTlsPort");
            this.proxySideSipTlsPort = proxySideSipTlsPort;
            return this;
        }

        public Boolean getProxySideSipUdpEnabled() {
            return proxySideSipUdpEnabled;
        }

        public Builder setProxySideSipUdpEnabled(Boolean proxySideSipUdpEnabled) {
            PbArguments.checkNotNull(proxySideSipUdpEnabled, "proxySideSipUdpEnabled");
            this.proxySideSipUdpEnabled = proxySideSipUdpEnabled;
            return this;
        }

        public Boolean getProxySideSipTcpEnabled() {
            return proxySideSipTcpEnabled;
        }

        public Builder setProxySideSipTcpEnabled(Boolean proxySideSipTcpEnabled) {
            PbArguments.checkNotNull(proxySideSipTcpEnabled, "proxySideSipTcpEnabled");
            this.proxySideSipTcpEnabled = proxySideSipTcpEnabled;
            return this;
        }

        public Boolean getProxySideSipTlsEnabled() {
            return proxySideSipTlsEnabled;
        }

        public Builder setProxySideSipTlsEnabled(Boolean proxySideSipTlsEnabled) {
            PbArguments.checkNotNull(proxySideSipTlsEnabled, "proxySideSipTlsEnabled");
            this.proxySideSipTlsEnabled = proxySideSipTlsEnabled;
            return this;
        }

        public Boolean getProxySideSipSrvEnabled() {
            return proxySideSipSrvEnabled;
        }

        public Builder setProxySideSipSrvEnabled(Boolean proxySideSipSrvEnabled) {
            PbArguments.checkNotNull(proxySideSipSrvEnabled, "proxySideSipSrvEnabled");
            this.proxySideSipSrvEnabled = proxySideSipSrvEnabled;
            return this;
        }

        public Boolean getProxySideNatTraversalEnabled() {
            return proxySideNatTraversalEnabled;
        }

        public Builder setProxySideNatTraversalEnabled(Boolean proxySideNatTraversalEnabled) {
            PbArguments.checkNotNull(proxySideNatTraversalEnabled, "proxySideNatTraversalEnabled");
            this.proxySideNatTraversalEnabled = proxySideNatTraversalEnabled;
            return this;
        }

        public PbOptional<RequestRouterSideSipTransportState> getProxySideSipTransportState() {
            return proxySideSipTransportState;
        }

        public Builder setProxySideSipTransportState(PbOptional<RequestRouterSideSipTransportState> proxySideSipTransportState) {
            PbArguments.checkNotNull(proxySideSipTransportState, "proxySideSipTransportState");
            this.proxySideSipTransportState = proxySideSipTransportState;
            return this;
        }

        /**
         * Convenience overload wrapping the state in PbOptional.of; clearing goes through the
         * optional overload with an empty value.
         */
        public Builder setProxySideSipTransportState(RequestRouterSideSipTransportState proxySideSipTransportState) {
            return setProxySideSipTransportState(PbOptional.of(proxySideSipTransportState));
        }

        public PbIntUnsigned getProxySideSipReceivedOptionsSuccess() {
            return proxySideSipReceivedOptionsSuccess;
        }

        public Builder setProxySideSipReceivedOptionsSuccess(PbIntUnsigned proxySideSipReceivedOptionsSuccess) {
            PbArguments.checkNotNull(proxySideSipReceivedOptionsSuccess, "proxySideSipReceivedOptionsSuccess");
            this.proxySideSipReceivedOptionsSuccess = proxySideSipReceivedOptionsSuccess;
            return this;
        }

        public PbIntUnsigned getProxySideSipReceivedOptionsFailed() {
            return proxySideSipReceivedOptionsFailed;
        }

        public Builder setProxySideSipReceivedOptionsFailed(PbIntUnsigned proxySideSipReceivedOptionsFailed) {
            PbArguments.checkNotNull(proxySideSipReceivedOptionsFailed, "proxySideSipReceivedOptionsFailed");
            this.proxySideSipReceivedOptionsFailed = proxySideSipReceivedOptionsFailed;
            return this;
        }

        public PbIntUnsigned getProxySideSipSendOptionsSuccess() {
            return proxySideSipSendOptionsSuccess;
        }

        public Builder setProxySideSipSendOptionsSuccess(PbIntUnsigned proxySideSipSendOptionsSuccess) {
            PbArguments.checkNotNull(proxySideSipSendOptionsSuccess, "proxySideSipSendOptionsSuccess");
            this.proxySideSipSendOptionsSuccess = proxySideSipSendOptionsSuccess;
            return this;
        }

        public PbIntUnsigned getProxySideSipSendOptionsFailed() {
            return proxySideSipSendOptionsFailed;
        }

        public Builder setProxySideSipSendOptionsFailed(PbIntUnsigned proxySideSipSendOptionsFailed) {
            PbArguments.checkNotNull(proxySideSipSendOptionsFailed, "proxySideSipSendOptionsFailed");
            this.proxySideSipSendOptionsFailed = proxySideSipSendOptionsFailed;
            return this;
        }

        public SipProxyTransportConnectionStateList getProxySideTransportConnections() {
            return proxySideTransportConnections;
        }

        /**
         * Replaces the whole list at once; the builder offers no way to add single entries.
         */
        public Builder setProxySideTransportConnections(SipProxyTransportConnectionStateList proxySideTransportConnections) {
            PbArguments.checkNotNull(proxySideTransportConnections, "proxySideTransportConnections");
            this.proxySideTransportConnections = proxySideTransportConnections;
            return this;
        }

        /**
         * Each call creates a new instance from the current values; the builder stays usable, and
         * later setter calls do not alter instances already built.
         */
        public SipProxySideStatus build() {
            return new SipProxySideStatus(this);
        }

        /**
         * Goes through build, so it gives the same store as building first and calling store on
         * the result.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Computed from a freshly built instance each time, so it is never cached and changes
         * whenever a setter changes a value; a builder used as a hash key changes its hash if
         * modified afterwards.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;
            // Two builders are equal when they would build equal statuses, even though they are
            // distinct objects.
            return this.build().equals(other.build());
        }

        /**
         * Shows the store form of what build would produce right now.
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Keys for the scalar entries written by store and read by restore. Each address string is the
     * field name, and it is what ends up in the stored form. Changing one string means stores
     * written with the old key no longer restore that field.
     */
    private static enum Values implements PbStoreField {

        NETWORK_OBJECT_RECORD_NAME("proxySideNetworkObjectRecordName"),
        NETWORK_UP("proxySideNetworkUp"),
        SIP_UDP_PORT("proxySideSipUdpPort"),
        SIP_TCP_PORT("proxySideSipTcpPort"),
        SIP_TLS_PORT("proxySideSipTlsPort"),
        SIP_UDP_ENABLED("proxySideSipUdpEnabled"),
        SIP_TCP_ENABLED("proxySideSipTcpEnabled"),
        SIP_TLS_ENABLED("proxySideSipTlsEnabled"),
        SIP_SRV_ENABLED("proxySideSipSrvEnabled"),
        NAT_TRAVERSAL_ENABLED("proxySideNatTraversalEnabled"),
        SIP_TRANSPORT_STATE("proxySideSipTransportState"),
        SIP_RECEIVED_OPTIONS_SUCCESS("proxySideSipReceivedOptionsSuccess"),
        SIP_RECEIVED_OPTIONS_FAILED("proxySideSipReceivedOptionsFailed"),
        SIP_SEND_OPTIONS_SUCCESS("proxySideSipSendOptionsSuccess"),
        SIP_SEND_OPTIONS_FAILED("proxySideSipSendOptionsFailed");

        private final PbStoreAddress address;

        /**
         * Turns the key string into a PbStoreAddress once, when the enum constant is created, so
         * getAddress returns the same object each time.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Keys for nested sub-stores, kept apart from Values because they are written with setStore
     * and read with getStore; its single entry is for the connection list.
     */
    private static enum Stores implements PbStoreField {

        TRANSPORT_CONNECTIONS("proxySideTransportConnections");

        private final PbStoreAddress address;

        /**
         * Same one-time conversion to a PbStoreAddress as in Values.
         */
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
