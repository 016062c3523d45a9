/*
 * Holds the options for an inter-process communication client, built through a mutable Builder
 * into an immutable value, saved to and restored from a PbStore key/value store, and converted to
 * and from IpcClientOptions. Transport, port and maximum frame size use PbDefaultable, so "not
 * set" stays separate from any value and is only resolved against the IpcClientOptions defaults
 * when the options are stored. The four names and the host are plain optionals, written only when
 * present. Store keys this class does not recognise are kept in unknownOptions, so restoring and
 * then storing again carries them through.
 */
package de.galberex.anfe.config.interprocess_communication.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.ipc.client.IpcClientOptions;
import de.galberex.xzwo.ipc.client.IpcClientOptionsHost;
import de.galberex.ipc.transport.IpcTransport;

/*
 * Inter-process communication (IPC) client options
 */

public final class InterprocessCommunicationClientOptions {
    /**
     * Mutable builder whose setters check their arguments and return this for chaining; each
     * build() creates a new immutable options object from the current field values.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(InterprocessCommunicationClientOptions source) {
            return new Builder(source);
        }

        /**
         * Reads every known key from the store. A key that is missing, or whose parser returns an
         * empty result, leaves that field at its builder default, so a partly filled or empty
         * store still gives a usable builder.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();
            // Starts from a builder for the whole store and deletes each known address below, so
            // only the unrecognised keys stay behind as unknown options.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Values lists every key that the parsing below reads, so each one is removed from the
            // unknown set before parsing starts.
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // A transport read from the store becomes an explicit value, not the default, even if
            // it matches getTransportDefault(), so a store written with includeDefaults=true
            // restores to options that do not equal the originals.
            final PbOptional<IpcTransport> transport = IpcTransport.fromString(store.getValue(Values.TRANSPORT.getAddress()));
            if (transport.isPresent()) {
                builder.setTransport(transport.get());
            }

            // The optional itself is passed to the setter, which stores it as given.
            final PbOptional<CsObjectRecordName> qosProfileName = CsObjectRecordName.fromString(store.getValue(Values.QOS_PROFILE_NAME.getAddress()));
            if (qosProfileName.isPresent()) {
                builder.setQosProfileName(qosProfileName);
            }

            final PbOptional<CsObjectRecordName> networkControllerName = CsObjectRecordName.fromString(store.getValue(Values.NETWORK_CONTROLLER_NAME.getAddress()));
            if (networkControllerName.isPresent()) {
                builder.setNetworkControllerName(networkControllerName);
            }

            final PbOptional<CsObjectRecordName> networkSecurityProfileName = CsObjectRecordName.fromString(store.getValue(Values.NETWORK_SECURITY_PROFILE_NAME.getAddress()));
            if (networkSecurityProfileName.isPresent()) {
                builder.setNetworkSecurityProfileName(networkSecurityProfileName);
            }

            final PbOptional<CsObjectRecordName> networkPeerWhitelistName = CsObjectRecordName.fromString(store.getValue(Values.NETWORK_PEER_WHITELIST_NAME.getAddress()));
            if (networkPeerWhitelistName.isPresent()) {
                builder.setNetworkPeerWhitelistName(networkPeerWhitelistName);
            }

            final PbOptional<IpcClientOptionsHost> host = IpcClientOptionsHost.fromString(store.getValue(Values.HOST.getAddress()));
            if (host.isPresent()) {
                builder.setHost(host);
            }

            // The port is read as an int and kept only when TcpPort.fromInt returns a value.
            final PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
            if (port.isPresent()) {
                builder.setPort(port.get());
            }

            // The stored int has three cases: -1 means an explicit "no maximum" (the empty
            // optional), an int that passes PbIntUnsigned.isOk is used as the size, and anything
            // else is skipped, so the field stays at its default.
            final PbOptional<Integer> maxFrameSizeInt = store.getValueInt(Values.MAX_FRAME_SIZE.getAddress());
            if (maxFrameSizeInt.isPresent()) {
                // Mirrors store(), which writes -1 when the resolved frame size is empty;
                // PbOptional.empty() here marks the field as set but without a size, not as
                // default.
                if (maxFrameSizeInt.get() == -1) {
                    builder.setMaxFrameSize(PbOptional.empty());
                } else if (PbIntUnsigned.isOk(maxFrameSizeInt.get())) {
                    builder.setMaxFrameSize(maxFrameSizeInt.get());
                }
            }

            // Set last, once the loop above has removed every known key from
            // unknownOptionsBuilder.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Maps each IpcClientOptions field to its local name: InQosStackName to qosProfileName,
         * InStackName to networkControllerName, InsStackName to networkSecurityProfileName and
         * InFilterName to networkPeerWhitelistName. toXzwoBuilder() uses the same mapping in
         * reverse.
         */
        public static Builder fromXzwo(IpcClientOptions options) {
            PbArguments.checkNotNull(options, "options");

            final Builder builder = Builder.newInstance();

            builder
                    .setTransport(options.getTransport())
                    .setQosProfileName(options.getInQosStackName())
                    .setNetworkControllerName(options.getInStackName())
                    .setNetworkSecurityProfileName(options.getInsStackName())
                    .setNetworkPeerWhitelistName(options.getInFilterName())
                    .setHost(options.getHost())
                    .setPort(options.getPort())
                    .setMaxFrameSize(options.getMaxFrameSize())
                    .setUnknownOptions(options.getUnknownOptions());

            return builder;
        }

        // Values

        private PbDefaultable<IpcTransport> transport;
        private PbOptional<CsObjectRecordName> qosProfileName;
        private PbOptional<CsObjectRecordName> networkControllerName;
        private PbOptional<CsObjectRecordName> networkSecurityProfileName;
        private PbOptional<CsObjectRecordName> networkPeerWhitelistName;
        private PbOptional<IpcClientOptionsHost> host;
        private PbDefaultable<TcpPort> port;
        /**
         * Three states: default (resolved later through getMaxFrameSizeDefault()), explicitly set
         * but empty (no maximum, stored as -1), or an explicit unsigned size.
         */
        private PbDefaultable<PbOptional<PbIntUnsigned>> maxFrameSize;
        private PbStore unknownOptions;

        /**
         * Every field starts as default or empty, with no unknown options; DEFAULT_INSTANCE is
         * built from exactly this state.
         */
        private Builder() {
            transport = PbDefaultable.getDefault();
            qosProfileName = PbOptional.empty();
            networkControllerName = PbOptional.empty();
            networkSecurityProfileName = PbOptional.empty();
            networkPeerWhitelistName = PbOptional.empty();
            host = PbOptional.empty();
            port = PbDefaultable.getDefault();
            maxFrameSize = PbDefaultable.getDefault();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Takes the source's field values as they are; later setter calls replace fields on the
         * builder and do not touch the source object.
         */
        private Builder(InterprocessCommunicationClientOptions source) {
            PbArguments.checkNotNull(source, "source");

            transport = source.transport;
            qosProfileName = source.qosProfileName;
            networkControllerName = source.networkControllerName;
            networkSecurityProfileName = source.networkSecurityProfileName;
            networkPeerWhitelistName = source.networkPeerWhitelistName;
            host = source.host;
            port = source.port;
            maxFrameSize = source.maxFrameSize;
            unknownOptions = source.unknownOptions;
        }

        public PbDefaultable<IpcTransport> getTransport() {
            return transport;
        }

        public Builder setTransport(PbDefaultable<IpcTransport> transport) {
            PbArguments.checkNotNull(transport, "transport");
            this.transport = transport;
            return this;
        }

        /**
         * Convenience overloads wrap the bare value with PbDefaultable.of, which marks it as
         * explicitly set even if it equals the default.
         */
        public Builder setTransport(IpcTransport transport) {
            return setTransport(PbDefaultable.of(transport));
        }

        public PbOptional<CsObjectRecordName> getQosProfileName() {
            return qosProfileName;
        }

        public Builder setQosProfileName(PbOptional<CsObjectRecordName> qosProfileName) {
            PbArguments.checkNotNull(qosProfileName, "qosProfileName");
            this.qosProfileName = qosProfileName;
            return this;
        }

        public Builder setQosProfileName(CsObjectRecordName qosProfileName) {
            return setQosProfileName(PbOptional.of(qosProfileName));
        }

        /**
         * Goes through CsObjectRecordName.newInstance, so the text gets the same handling as any
         * other record name passed to the overload above.
         */
        public Builder setQosProfileName(String qosProfileName) {
            return setQosProfileName(CsObjectRecordName.newInstance(qosProfileName));
        }

        public PbOptional<CsObjectRecordName> getNetworkControllerName() {
            return networkControllerName;
        }

        public Builder setNetworkControllerName(PbOptional<CsObjectRecordName> networkControllerName) {
            PbArguments.checkNotNull(networkControllerName, "networkControllerName");
            this.networkControllerName = networkControllerName;
            return this;
        }

        public Builder setNetworkControllerName(CsObjectRecordName networkControllerName) {
            return setNetworkControllerName(PbOptional.of(networkControllerName));
        }

        public Builder setNetworkControllerName(String networkControllerName) {
            return setNetworkControllerName(CsObjectRecordName.newInstance(networkControllerName));
        }

        public PbOptional<CsObjectRecordName> getNetworkSecurityProfileName() {
            return networkSecurityProfileName;
        }

        public Builder setNetworkSecurityProfileName(PbOptional<CsObjectRecordName> networkSecurityProfileName) {
            PbArguments.checkNotNull(networkSecurityProfileName, "networkSecurityProfileName");
            this.networkSecurityProfileName = networkSecurityProfileName;
            return this;
        }

        public Builder setNetworkSecurityProfileName(CsObjectRecordName networkSecurityProfileName) {
            return setNetworkSecurityProfileName(PbOptional.of(networkSecurityProfileName));
        }

        public Builder setNetworkSecurityProfileName(String networkSecurityProfileName) {
            return setNetworkSecurityProfileName(CsObjectRecordName.newInstance(networkSecurityProfileName));
        }

        public PbOptional<CsObjectRecordName> getNetworkPeerWhitelistName() {
            return networkPeerWhitelistName;
        }

        public Builder setNetworkPeerWhitelistName(PbOptional<CsObjectRecordName> networkPeerWhitelistName) {
            PbArguments.checkNotNull(networkPeerWhitelistName, "networkPeerWhitelistName");
            this.networkPeerWhitelistName = networkPeerWhitelistName;
            return this;
        }

        public Builder setNetworkPeerWhitelistName(CsObjectRecordName networkPeerWhitelistName) {
            return setNetworkPeerWhitelistName(PbOptional.of(networkPeerWhitelistName));
        }

        public Builder setNetworkPeerWhitelistName(String networkPeerWhitelistName) {
            return setNetworkPeerWhitelistName(CsObjectRecordName.newInstance(networkPeerWhitelistName));
        }

        public PbOptional<IpcClientOptionsHost> getHost() {
            return host;
        }

        public Builder setHost(PbOptional<IpcClientOptionsHost> host) {
            PbArguments.checkNotNull(host, "host");
            this.host = host;
            return this;
        }

        public Builder setHost(IpcClientOptionsHost host) {
            return setHost(PbOptional.of(host));
        }

        public Builder setHost(String host) {
            return setHost(IpcClientOptionsHost.newInstance(host));
        }

        public PbDefaultable<TcpPort> getPort() {
            return port;
        }

        public Builder setPort(PbDefaultable<TcpPort> port) {
            PbArguments.checkNotNull(port, "port");
            this.port = port;
            return this;
        }

        public Builder setPort(TcpPort port) {
            return setPort(PbDefaultable.of(port));
        }

        /**
         * Turns the int into a TcpPort with TcpPort.newInstance, then marks it as explicitly set.
         */
        public Builder setPort(int port) {
            return setPort(TcpPort.newInstance(port));
        }

        public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxFrameSize() {
            return maxFrameSize;
        }

        public Builder setMaxFrameSize(PbDefaultable<PbOptional<PbIntUnsigned>> maxFrameSize) {
            PbArguments.checkNotNull(maxFrameSize, "maxFrameSize");
            this.maxFrameSize = maxFrameSize;
            return this;
        }

        public Builder setMaxFrameSize(PbOptional<PbIntUnsigned> maxFrameSize) {
            return setMaxFrameSize(PbDefaultable.of(maxFrameSize));
        }

        public Builder setMaxFrameSize(PbIntUnsigned maxFrameSize) {
            return setMaxFrameSize(PbOptional.of(maxFrameSize));
        }

        /**
         * Chain for an int: PbIntUnsigned.valueOf, then PbOptional.of, then PbDefaultable.of; an
         * explicit "no maximum" needs the PbOptional overload with an empty optional.
         */
        public Builder setMaxFrameSize(int maxFrameSize) {
            return setMaxFrameSize(PbIntUnsigned.valueOf(maxFrameSize));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public InterprocessCommunicationClientOptions build() {
            return new InterprocessCommunicationClientOptions(this);
        }

        /**
         * The store, conversion and Object methods below each build a new snapshot first, so they
         * reflect the builder's fields at the moment of the call.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        public IpcClientOptions.Builder toXzwoBuilder() {
            return build().toXzwoBuilder();
        }

        public IpcClientOptions toXzwo() {
            return build().toXzwo();
        }

        /**
         * The value changes whenever a setter changes a field, so a builder used as a hash key
         * must not be modified afterwards.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal when the options they would build right now are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Store keys for the known fields; restore() iterates over them to separate known from unknown
     * keys.
     */
    public enum Values implements PbStoreField {
        TRANSPORT("transport"),
        QOS_PROFILE_NAME("qosProfileName"),
        NETWORK_CONTROLLER_NAME("networkControllerName"),
        NETWORK_SECURITY_PROFILE_NAME("networkSecurityProfileName"),
        NETWORK_PEER_WHITELIST_NAME("networkPeerWhitelistName"),
        HOST("host"),
        PORT("port"),
        MAX_FRAME_SIZE("maxFrameSize");

        private final PbStoreAddress address;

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
     * Built from a new Builder, so every defaultable field is default, each optional is empty and
     * there are no unknown options.
     */
    private static final InterprocessCommunicationClientOptions DEFAULT_INSTANCE = new InterprocessCommunicationClientOptions(Builder.newInstance());

    public static InterprocessCommunicationClientOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static InterprocessCommunicationClientOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static InterprocessCommunicationClientOptions fromXzwo(IpcClientOptions options) {
        return Builder.fromXzwo(options).build();
    }

    /**
     * Defaults are not kept here; these methods read them from IpcClientOptions, so a default can
     * change without touching this class.
     */
    public static IpcTransport getTransportDefault() {
        return IpcClientOptions.getTransportDefault();
    }

    /**
     * The port default depends on the transport; store() passes the resolved transport, whether
     * explicit or default.
     */
    public static TcpPort getPortDefault(IpcTransport transport) {
        return IpcClientOptions.getPortDefault(transport);
    }

    public static PbOptional<PbIntUnsigned> getMaxFrameSizeDefault() {
        return IpcClientOptions.getMaxFrameSizeDefault();
    }

    // Values

    private final PbDefaultable<IpcTransport> transport;
    private final PbOptional<CsObjectRecordName> qosProfileName;
    private final PbOptional<CsObjectRecordName> networkControllerName;
    private final PbOptional<CsObjectRecordName> networkSecurityProfileName;
    private final PbOptional<CsObjectRecordName> networkPeerWhitelistName;
    private final PbOptional<IpcClientOptionsHost> host;
    private final PbDefaultable<TcpPort> port;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxFrameSize;
    private final PbStore unknownOptions;
    /**
     * Lazily cached hash, where 0 means not yet computed; the fields are final, so each
     * computation gives the same value and the cache never goes stale.
     */
    private int hash;

    /**
     * Shares the builder's field values; the builder can keep being changed without affecting this
     * object, because its setters replace fields rather than change them.
     */
    private InterprocessCommunicationClientOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.transport = builder.transport;
        this.qosProfileName = builder.qosProfileName;
        this.networkControllerName = builder.networkControllerName;
        this.networkSecurityProfileName = builder.networkSecurityProfileName;
        this.networkPeerWhitelistName = builder.networkPeerWhitelistName;
        this.host = builder.host;
        this.port = builder.port;
        this.maxFrameSize = builder.maxFrameSize;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbDefaultable<IpcTransport> getTransport() {
        return transport;
    }

    public PbOptional<CsObjectRecordName> getQosProfileName() {
        return qosProfileName;
    }

    public PbOptional<CsObjectRecordName> getNetworkControllerName() {
        return networkControllerName;
    }

    public PbOptional<CsObjectRecordName> getNetworkSecurityProfileName() {
        return networkSecurityProfileName;
    }

    public PbOptional<CsObjectRecordName> getNetworkPeerWhitelistName() {
        return networkPeerWhitelistName;
    }

    public PbOptional<IpcClientOptionsHost> getHost() {
        return host;
    }

    public PbDefaultable<TcpPort> getPort() {
        return port;
    }

    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxFrameSize() {
        return maxFrameSize;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Without includeDefaults, only explicitly set defaultable fields are written, which keeps the
     * output small. With it, defaults are resolved and written too. Optional names and the host
     * are written only when present, in both modes.
     */
    public PbStore store(boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // orDefault swaps in getTransportDefault() only when the transport is default, which
        // happens only when includeDefaults is true.
        if (!transport.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.TRANSPORT.getAddress(), transport.orDefault(getTransportDefault()));
        }

        if (qosProfileName.isPresent()) {
            storeBuilder.setValue(Values.QOS_PROFILE_NAME.getAddress(), qosProfileName.get());
        }

        if (networkControllerName.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_NAME.getAddress(), networkControllerName.get());
        }

        if (networkSecurityProfileName.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_SECURITY_PROFILE_NAME.getAddress(), networkSecurityProfileName.get());
        }

        if (networkPeerWhitelistName.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_PEER_WHITELIST_NAME.getAddress(), networkPeerWhitelistName.get());
        }

        if (host.isPresent()) {
            storeBuilder.setValue(Values.HOST.getAddress(), host.get());
        }

        // Example: with both transport and port default and includeDefaults true, the port written
        // is getPortDefault(getTransportDefault()). With only the transport explicit, the port
        // default follows that transport.
        if (!port.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.PORT.getAddress(), port.orDefault(getPortDefault(transport.orDefault(getTransportDefault()))).intValue());
        }

        // The local variable hides the field; it holds the resolved optional after the default is
        // applied.
        if (!maxFrameSize.isDefault() || includeDefaults) {
            final PbOptional<PbIntUnsigned> maxFrameSize = this.maxFrameSize.orDefault(getMaxFrameSizeDefault());
            if (maxFrameSize.isPresent()) {
                storeBuilder.setValueInt(Values.MAX_FRAME_SIZE.getAddress(), maxFrameSize.get().intValue());
            } else {
                // -1 is the marker restore() reads back as an explicit "no maximum"; an unsigned
                // size cannot take that value.
                storeBuilder.setValueInt(Values.MAX_FRAME_SIZE.getAddress(), -1);
            }
        }

        // Unknown options are merged in after every known field has been written.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Passes the defaultable and optional wrappers on unresolved, so a field that is default here
     * stays default in the IpcClientOptions builder.
     */
    public IpcClientOptions.Builder toXzwoBuilder() {
        final IpcClientOptions.Builder builder = IpcClientOptions.Builder.newInstance();

        builder
                .setTransport(transport)
                .setInQosStackName(qosProfileName)
                .setInStackName(networkControllerName)
                .setInsStackName(networkSecurityProfileName)
                .setInFilterName(networkPeerWhitelistName)
                .setHost(host)
                .setPort(port)
                .setMaxFrameSize(maxFrameSize)
                .setUnknownOptions(unknownOptions);

        return builder;
    }

    public IpcClientOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    /**
     * Returns a builder that starts from this object's values, for making a changed copy.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Standard 31-based combination over all nine fields. If the result really is 0, it is never
     * cached and gets computed again on each call.
     */
    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + transport.hashCode();
            result = prime * result + qosProfileName.hashCode();
            result = prime * result + networkControllerName.hashCode();
            result = prime * result + networkSecurityProfileName.hashCode();
            result = prime * result + networkPeerWhitelistName.hashCode();
            result = prime * result + host.hashCode();
            result = prime * result + port.hashCode();
            result = prime * result + maxFrameSize.hashCode();
            result = prime * result + unknownOptions.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof InterprocessCommunicationClientOptions)) {
            return false;
        }

        InterprocessCommunicationClientOptions other = (InterprocessCommunicationClientOptions) obj;

        // Shortcut: if both hashes are already cached and differ, the objects cannot be equal, so
        // the field comparisons are skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!transport.equals(other.transport)) {
            return false;
        }

        if (!qosProfileName.equals(other.qosProfileName)) {
            return false;
        }

        if (!networkControllerName.equals(other.networkControllerName)) {
            return false;
        }

        if (!networkSecurityProfileName.equals(other.networkSecurityProfileName)) {
            return false;
        }

        if (!networkPeerWhitelistName.equals(other.networkPeerWhitelistName)) {
            return false;
        }

        if (!host.equals(other.host)) {
            return false;
        }

        if (!port.equals(other.port)) {
            return false;
        }

        if (!maxFrameSize.equals(other.maxFrameSize)) {
            return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    /**
     * Uses store(false), so only explicitly set fields, present optionals and unknown options show
     * up, and DEFAULT_INSTANCE prints as an empty store.
     */
    @Override
    public String toString() {
        return store(false).toString();
    }
}
