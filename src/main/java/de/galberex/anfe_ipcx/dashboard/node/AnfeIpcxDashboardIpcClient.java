/*
 * Holds an immutable snapshot of up to eight optional values about an IPC client, and converts
 * that snapshot to and from a PbStore. Instances are made from the nested Builder. Builder.restore
 * reads each field from a store into a builder, the constructor copies the builder's current
 * values into final fields, and store writes each present field back under its address from the
 * Values enum. A field that is absent is left out of the store and comes back empty on restore.
 * hashCode caches its result in the non-final hash field, and equals reads that cache to skip
 * work.
 */
package de.galberex.anfe_ipcx.dashboard.node;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anynodemon.status.IpcClientState;
import de.galberex.anynodemon.status.IpcClientTransport;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxDashboardIpcClient
implements PbToStoreConvertible
{
    /**
     * Built from an untouched builder, so every field of the shared default is empty.
     */
    private static final AnfeIpcxDashboardIpcClient DEFAULT_INSTANCE =
        new AnfeIpcxDashboardIpcClient(Builder.newInstance());

    public static AnfeIpcxDashboardIpcClient getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, so fields missing from the store come back as empty optionals
     * rather than causing an error.
     */
    public static AnfeIpcxDashboardIpcClient restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's references at this moment. Builder setters later assign new references
     * in the builder and do not reach back into this instance, so one builder can produce several
     * independent instances.
     */
    public AnfeIpcxDashboardIpcClient(final Builder builder)
    {
        checkNotNull(builder, "builder");
        this.ucmaRegisteredEndpoints = builder.ucmaRegisteredEndpoints;
        this.ipAddress = builder.ipAddress;
        this.port = builder.port;
        this.transport = builder.transport;
        this.ipcClientConnected = builder.ipcClientConnected;
        this.ipcClientState = builder.ipcClientState;
        this.ucmaServiceVersion = builder.ucmaServiceVersion;
        this.ucmaPlatformVersion = builder.ucmaPlatformVersion;
    }

    /**
     * Each getter returns the stored optional as it is; an empty optional means the value was
     * never set or was not found when restoring.
     */
    public PbOptional<PbIntUnsigned> getUcmaRegisteredEndpoints()
    {
        return ucmaRegisteredEndpoints;
    }

    public PbOptional<String> getIpAddress()
    {
        return ipAddress;
    }

    public PbOptional<TcpPort> getPort()
    {
        return port;
    }

    public PbOptional<IpcClientTransport> getTransport()
    {
        return transport;
    }

    public PbOptional<Boolean> getIpcClientConnected()
    {
        return ipcClientConnected;
    }

    public PbOptional<IpcClientState> getIpcClientState()
    {
        return ipcClientState;
    }

    public PbOptional<String> getUcmaServiceVersion()
    {
        return ucmaServiceVersion;
    }

    public PbOptional<PbIntUnsigned> getUcmaPlatformVersion()
    {
        return ucmaPlatformVersion;
    }

    /**
     * Writes only the present fields, so an empty field leaves no entry in the store. Numeric
     * wrappers are stored as plain ints, the boolean as a bool, and both enums as their toString
     * text.
     */
    @Override
    public PbStore store(final PbStoreOptions options)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (ucmaRegisteredEndpoints.isPresent())
            storeBuilder.setValueInt(
                Values.UCMA_REGISTERED_ENDPOINTS.getAddress(),
                ucmaRegisteredEndpoints.get().intValue());
        if (ipAddress.isPresent())
            storeBuilder.setValue(
                Values.IP_ADDRESS.getAddress(),
                ipAddress.get());
        if (port.isPresent())
            storeBuilder.setValueInt(
                Values.PORT.getAddress(),
                port.get().intValue());
        // The transport is stored as text, and Builder.restore parses it back with
        // IpcClientTransport.fromString. The two methods must agree on that text, or the value
        // comes back empty after a round trip.
        if (transport.isPresent())
            storeBuilder.setValue(
                Values.TRANSPORT.getAddress(),
                transport.get().toString());
        if (ipcClientConnected.isPresent())
            storeBuilder.setValueBool(
                Values.IPC_CLIENT_CONNECTED.getAddress(),
                ipcClientConnected.get().booleanValue());
        // The state is handled the same way as the transport: it is written with toString and read
        // back with IpcClientState.fromString.
        if (ipcClientState.isPresent())
            storeBuilder.setValue(
                Values.IPC_CLIENT_STATE.getAddress(),
                ipcClientState.get().toString());
        if (ucmaServiceVersion.isPresent())
            storeBuilder.setValue(
                Values.UCMA_SERVICE_VERSION.getAddress(),
                ucmaServiceVersion.get());
        if (ucmaPlatformVersion.isPresent())
            storeBuilder.setValueInt(
                Values.UCMA_PLATFORM_VERSION.getAddress(),
                ucmaPlatformVersion.get().intValue());
        return storeBuilder.build();
    }

    /**
     * Starts a builder preloaded with this instance's values; changing that builder leaves this
     * instance as it was.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // A cached value of 0 means the hash has not been computed yet. If the combined hash
        // itself comes out as 0, it is recomputed on every call.
        int result = hash;
        if (result != 0)
            return result;
        final int prime = 31;
        result = 1;
        // Each field folds in as result = 31 * result + fieldHash, starting from 1, so the order
        // of these lines defines the hash. Reordering them changes the value but not whether equal
        // objects hash alike.
        result = prime * result + ucmaRegisteredEndpoints.hashCode();
        result = prime * result + ipAddress.hashCode();
        result = prime * result + port.hashCode();
        result = prime * result + transport.hashCode();
        result = prime * result + ipcClientConnected.hashCode();
        result = prime * result + ipcClientState.hashCode();
        result = prime * result + ucmaServiceVersion.hashCode();
        result = prime * result + ucmaPlatformVersion.hashCode();
        hash = result;
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if ((obj instanceof AnfeIpcxDashboardIpcClient) == false)
            return false;
        final AnfeIpcxDashboardIpcClient other = (AnfeIpcxDashboardIpcClient) obj;
        // If both sides have already cached a hash and the two differ, the objects cannot be
        // equal, so the field comparison is skipped. A zero hash on either side means nothing is
        // cached, and the full comparison runs.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;
        if (!ucmaRegisteredEndpoints.equals(other.ucmaRegisteredEndpoints))
            return false;
        if (!ipAddress.equals(other.ipAddress))
            return false;
        if (!port.equals(other.port))
            return false;
        if (!transport.equals(other.transport))
            return false;
        if (!ipcClientConnected.equals(other.ipcClientConnected))
            return false;
        if (!ipcClientState.equals(other.ipcClientState))
            return false;
        if (!ucmaServiceVersion.equals(other.ucmaServiceVersion))
            return false;
        if (!ucmaPlatformVersion.equals(other.ucmaPlatformVersion))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        // Renders the instance through its store form, so the text shows only the fields that are
        // present.
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable counterpart that holds the same eight optionals, each starting empty. Setters return
     * the builder so calls can be chained, and every call to build yields a fresh instance from
     * the current values.
     */
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new AnfeIpcxDashboardIpcClient.Builder();
        }

        public static Builder copyOf(final AnfeIpcxDashboardIpcClient source)
        {
            return new AnfeIpcxDashboardIpcClient.Builder(source);
        }

        /**
         * Reads each address independently and calls a setter only when the converted value is
         * present. A missing entry, or one that its converter turns into an empty optional,
         * therefore leaves that field empty instead of failing the whole restore.
         */
        public static Builder restore(final PbStore store)
        {
            checkNotNull(store, "store");
            final Builder builder = newInstance();
            // The int read from the store is wrapped by PbIntUnsigned.fromInt, and only a present
            // result is kept.
            final PbOptional<PbIntUnsigned> ucmaRegisteredEndpoints =
                PbIntUnsigned.fromInt(store.getValueInt(
                        Values.UCMA_REGISTERED_ENDPOINTS.getAddress()));
            if (ucmaRegisteredEndpoints.isPresent())
                builder.setUcmaRegisteredEndpoints(ucmaRegisteredEndpoints.get());
            final PbOptional<String> ipAddress = store.getValue(
                Values.IP_ADDRESS.getAddress());
            if (ipAddress.isPresent())
                builder.setIpAddress(ipAddress.get());
            // The port is read as an int and converted with TcpPort.fromInt, matching the intValue
            // written by store.
            final PbOptional<TcpPort> port =
                TcpPort.fromInt(store.getValueInt(
                        Values.PORT.getAddress()));
            if (port.isPresent())
                builder.setPort(port.get());
            final PbOptional<IpcClientTransport> transport =
                IpcClientTransport.fromString(store.getValue(Values.TRANSPORT.getAddress()));
            if (transport.isPresent())
                builder.setTransport(transport.get());
            final PbOptional<Boolean> ipcClientConnected =
                store.getValueBool(Values.IPC_CLIENT_CONNECTED.getAddress());
            if (ipcClientConnected.isPresent())
                builder.setIpcClientConnected(ipcClientConnected.get());
            final PbOptional<IpcClientState> ipcClientState =
                IpcClientState.fromString(store.getValue(Values.IPC_CLIENT_STATE.getAddress()));
            if (ipcClientState.isPresent())
                builder.setIpcClientState(ipcClientState.get());
            final PbOptional<String> ucmaServiceVersion =
                store.getValue(Values.UCMA_SERVICE_VERSION.getAddress());
            if (ucmaServiceVersion.isPresent())
                builder.setUcmaServiceVersion(ucmaServiceVersion.get());
            final PbOptional<PbIntUnsigned> ucmaPlatformVersion =
                PbIntUnsigned.fromInt(store.getValueInt(
                        Values.UCMA_PLATFORM_VERSION.getAddress()));
            if (ucmaPlatformVersion.isPresent())
                builder.setUcmaPlatformVersion(ucmaPlatformVersion.get());
            return builder;
        }

        private Builder()
        {
        }

        /**
         * Takes over the source's optionals as they are; the source is final and later setter
         * calls here only replace these references.
         */
        private Builder(final AnfeIpcxDashboardIpcClient source)
        {
            checkNotNull(source, "source");
            this.ucmaRegisteredEndpoints = source.ucmaRegisteredEndpoints;
            this.ipAddress = source.ipAddress;
            this.port = source.port;
            this.transport = source.transport;
            this.ipcClientConnected = source.ipcClientConnected;
            this.ipcClientState = source.ipcClientState;
            this.ucmaServiceVersion = source.ucmaServiceVersion;
            this.ucmaPlatformVersion = source.ucmaPlatformVersion;
        }

        public PbOptional<PbIntUnsigned> getUcmaRegisteredEndpoints()
        {
            return ucmaRegisteredEndpoints;
        }

        /**
         * Accepts the optional itself, so passing PbOptional.empty() clears the field. A null
         * optional is rejected by checkNotNull.
         */
        public Builder setUcmaRegisteredEndpoints(final PbOptional<PbIntUnsigned> ucmaRegisteredEndpoints)
        {
            checkNotNull(ucmaRegisteredEndpoints, "ucmaRegisteredEndpoints");
            this.ucmaRegisteredEndpoints = ucmaRegisteredEndpoints;
            return this;
        }

        /**
         * Plain-value overloads like this one wrap the value with PbOptional.of and go through the
         * optional setter, so both paths share its null check.
         */
        public Builder setUcmaRegisteredEndpoints(final PbIntUnsigned ucmaRegisteredEndpoints)
        {
            return setUcmaRegisteredEndpoints(PbOptional.of(ucmaRegisteredEndpoints));
        }

        public PbOptional<String> getIpAddress()
        {
            return ipAddress;
        }

        public Builder setIpAddress(final PbOptional<String> ipAddress)
        {
            checkNotNull(ipAddress, "ipAddress");
            this.ipAddress = ipAddress;
            return this;
        }

        public Builder setIpAddress(final String ipAddress)
        {
            return setIpAddress(PbOptional.of(ipAddress));
        }

        public PbOptional<TcpPort> getPort()
        {
            return port;
        }

        public Builder setPort(final PbOptional<TcpPort> port)
        {
            checkNotNull(port, "port");
            this.port = port;
            return this;
        }

        public Builder setPort(final TcpPort port)
        {
            return setPort(PbOptional.of(port));
        }

        public PbOptional<IpcClientTransport> getTransport()
        {
            return transport;
        }

        public Builder setTransport(final PbOptional<IpcClientTransport> transport)
        {
            checkNotNull(transport, "transport");
            this.transport = transport;
            return this;
        }

        public Builder setTransport(final IpcClientTransport transport)
        {
            return setTransport(PbOptional.of(transport));
        }

        public PbOptional<Boolean> getIpcClientConnected()
        {
            return ipcClientConnected;
        }

        public Builder setIpcClientConnected(final PbOptional<Boolean> ipcClientConnected)
        {
            checkNotNull(ipcClientConnected, "ipcClientConnected");
            this.ipcClientConnected = ipcClientConnected;
            return this;
        }

        public Builder setIpcClientConnected(final Boolean ipcClientConnected)
        {
            return setIpcClientConnected(PbOptional.of(ipcClientConnected));
        }

        public PbOptional<IpcClientState> getIpcClientState()
        {
            return ipcClientState;
        }

        public Builder setIpcClientState(final PbOptional<IpcClientState> ipcClientState)
        {
            checkNotNull(ipcClientState, "ipcClientState");
            this.ipcClientState = ipcClientState;
            return this;
        }

        public Builder setIpcClientState(final IpcClientState ipcClientState)
        {
            return setIpcClientState(PbOptional.of(ipcClientState));
        }

        public PbOptional<String> getUcmaServiceVersion()
        {
            return ucmaServiceVersion;
        }

        public Builder setUcmaServiceVersion(final PbOptional<String> ucmaServiceVersion)
        {
            checkNotNull(ucmaServiceVersion, "ucmaServiceVersion");
            this.ucmaServiceVersion = ucmaServiceVersion;
            return this;
        }

        public Builder setUcmaServiceVersion(final String ucmaServiceVersion)
        {
            return setUcmaServiceVersion(PbOptional.of(ucmaServiceVersion));
        }

        public PbOptional<PbIntUnsigned> getUcmaPlatformVersion()
        {
            return ucmaPlatformVersion;
        }

        public Builder setUcmaPlatformVersion(final PbOptional<PbIntUnsigned> ucmaPlatformVersion)
        {
            checkNotNull(ucmaPlatformVersion, "ucmaPlatformVersion");
            this.ucmaPlatformVersion = ucmaPlatformVersion;
            return this;
        }

        public Builder setUcmaPlatformVersion(final PbIntUnsigned ucmaPlatformVersion)
        {
            return setUcmaPlatformVersion(PbOptional.of(ucmaPlatformVersion));
        }

        /**
         * Can be called repeatedly; each call snapshots the builder's current values into a new
         * instance.
         */
        public AnfeIpcxDashboardIpcClient build()
        {
            return new AnfeIpcxDashboardIpcClient(this);
        }

        /**
         * Builds a throwaway instance and stores that, so a builder and its built instance produce
         * the same store.
         */
        public PbStore store(final PbStoreOptions options)
        {
            return build().store(options);
        }

        /**
         * Builds a new instance on every call. That instance's hash cache does not outlive the
         * call, so the hash is recomputed each time. Two builders are equal exactly when the
         * instances they currently build are equal.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
                return true;
            if ((obj instanceof Builder) == false)
                return false;
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }

        /**
         * Every field starts empty, which is what the default instance and a fresh restore start
         * from.
         */
        private PbOptional<PbIntUnsigned> ucmaRegisteredEndpoints = PbOptional.empty();
        private PbOptional<String> ipAddress = PbOptional.empty();
        private PbOptional<TcpPort> port = PbOptional.empty();
        private PbOptional<IpcClientTransport> transport = PbOptional.empty();
        private PbOptional<Boolean> ipcClientConnected = PbOptional.empty();
        private PbOptional<IpcClientState> ipcClientState = PbOptional.empty();
        private PbOptional<String> ucmaServiceVersion = PbOptional.empty();
        private PbOptional<PbIntUnsigned> ucmaPlatformVersion = PbOptional.empty();
    }

    /**
     * Maps each field to the fixed string address it is stored under. store and restore both look
     * addresses up here, so renaming a string changes where data is written, and data stored under
     * the old name then restores as an empty field.
     */
    private enum Values
    implements PbStoreField
    {
        UCMA_REGISTERED_ENDPOINTS("ucmaRegisteredEndpoints"),
        IP_ADDRESS("ipAddress"),
        PORT("port"),
        TRANSPORT("transport"),
        IPC_CLIENT_CONNECTED("ipcClientConnected"),
        IPC_CLIENT_STATE("ipcClientState"),
        UCMA_SERVICE_VERSION("ucmaServiceVersion"),
        UCMA_PLATFORM_VERSION("ucmaPlatformVersion");

        Values(final String address)
        {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress()
        {
            return address;
        }

        private final PbStoreAddress address;
    }

    /**
     * The fields are final, so an instance never changes after construction; new values need
     * newBuilder and build.
     */
    private final PbOptional<PbIntUnsigned> ucmaRegisteredEndpoints;
    private final PbOptional<String> ipAddress;
    private final PbOptional<TcpPort> port;
    private final PbOptional<IpcClientTransport> transport;
    private final PbOptional<Boolean> ipcClientConnected;
    private final PbOptional<IpcClientState> ipcClientState;
    private final PbOptional<String> ucmaServiceVersion;
    private final PbOptional<PbIntUnsigned> ucmaPlatformVersion;
    /**
     * Lazily computed hash cache, with 0 meaning not yet computed. It is not final because
     * hashCode fills it in after construction.
     */
    private int hash;
}
