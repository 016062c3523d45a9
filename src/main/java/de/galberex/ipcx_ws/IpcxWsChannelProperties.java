/*
 * Immutable value object that adds a creation time and an optional remote address, TCP port and
 * user-agent string to the fields of IpcxChannelProperties. Instances are made only through the
 * nested Builder, either fresh, copied from an existing instance, or restored from a PbStore.
 * storeImpl writes the values into a PbStore and Builder.restore reads them back under the same
 * Values keys. The restore factory is registered under TYPE between _startup and _shutdown.
 * Equality, hashing and ordering all check the superclass fields first and then these four fields
 * in the same fixed order.
 */
package de.galberex.ipcx_ws;

import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.ipcx.IpcxChannelProperties;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.DateTime;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public final class IpcxWsChannelProperties extends IpcxChannelProperties {
    /**
     * Returns the builder rather than a built object, so a caller can still change fields before
     * calling build().
     */
    public static final PbRestoreThrowableFactory<Builder> RESTORE_FACTORY = (store, options) -> Builder.restore(store, options);

    public static final String TYPE = "IPCX_WS_CHANNEL_PROPERTIES";

    /**
     * Restores and builds in one step and fails in the same way Builder.restore does when the
     * creation time is missing.
     */
    public static IpcxWsChannelProperties restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        return Builder.restore(store, options).build();
    }

    /**
     * Must run before stores tagged with TYPE can be restored through the shared registry;
     * _shutdown removes the entry again.
     */
    public static void _startup() {
        registerRestoreFactory(TYPE, RESTORE_FACTORY);
    }

    public static void _shutdown() {
        deregisterRestoreFactory(TYPE);
    }

    public static final class Builder extends IpcxChannelProperties.Builder {
        public static Builder newInstance(DateTime creationTime) {
            return new Builder(creationTime);
        }

        /**
         * Takes all four values from source; newBuilder uses this to derive a changed copy.
         */
        public static Builder copyOf(IpcxWsChannelProperties source) {
            return new Builder(source);
        }

        /**
         * The creation time is the only required value: when DateTime.fromString yields empty, a
         * missing-address exception naming the creationTime key is thrown. The optional fields are
         * then read by restoreImpl.
         */
        public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<DateTime> creationTime = DateTime.fromString(store.getValue(Values.CREATION_TIME.getAddress()));

            if (!creationTime.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.CREATION_TIME.getAddress());
            }

            final Builder result = newInstance(creationTime.get());

            restoreImpl(result, store);

            return result;
        }

        /**
         * Fills the superclass fields first. Each optional value is set only when the store yields
         * it, so an absent key keeps the builder's empty default; for example, a store with no
         * remotePort leaves getRemotePort() empty.
         */
        protected static void restoreImpl(Builder builder, PbStore store) throws PbRestorationException {
            IpcxChannelProperties.Builder.restoreImpl(builder, store);

            final PbOptional<InAddress> remoteAddress = InAddress.fromString(store.getValue(Values.REMOTE_ADDRESS.getAddress()));

            if (remoteAddress.isPresent()) {
                builder.setRemoteAddress(remoteAddress);
            }

            // The port is read as an int and passed through TcpPort.fromInt; only a present result
            // is kept.
            final PbOptional<TcpPort> remotePort = TcpPort.fromInt(store.getValueInt(Values.REMOTE_PORT.getAddress()));

            if (remotePort.isPresent()) {
                builder.setRemotePort(remotePort);
            }

            final PbOptional<String> remoteUserAgent = store.getValue(Values.REMOTE_USER_AGENT.getAddress());

            if (remoteUserAgent.isPresent()) {
                builder.setRemoteUserAgent(remoteUserAgent);
            }
        }

        private DateTime creationTime;
        /**
         * Optional fields start as empty wrappers, never null, and the setters reject a null
         * wrapper, so build() never sees null here.
         */
        private PbOptional<InAddress> remoteAddress = PbOptional.empty();
        private PbOptional<TcpPort> remotePort = PbOptional.empty();
        private PbOptional<String> remoteUserAgent = PbOptional.empty();

        /**
         * Goes through setCreationTime so that a null creation time is rejected at construction.
         */
        private Builder(DateTime creationTime) {
            setCreationTime(creationTime);
        }

        /**
         * Assigns the source's references directly; the builder and source then share the same
         * value objects.
         */
        private Builder(IpcxWsChannelProperties source) {
            PbArguments.checkNotNull(source, "source");

            creationTime = source.creationTime;
            remoteAddress = source.remoteAddress;
            remotePort = source.remotePort;
            remoteUserAgent = source.remoteUserAgent;
        }

        public String getType() {
            return TYPE;
        }

        public DateTime getCreationTime() {
            return creationTime;
        }

        public Builder setCreationTime(DateTime creationTime) {
            PbArguments.checkNotNull(creationTime, "creationTime");

            this.creationTime = creationTime;

            return this;
        }

        public PbOptional<InAddress> getRemoteAddress() {
            return remoteAddress;
        }

        public Builder setRemoteAddress(PbOptional<InAddress> remoteAddress) {
            PbArguments.checkNotNull(remoteAddress, "remoteAddress");

            this.remoteAddress = remoteAddress;

            return this;
        }

        /**
         * Wraps the value in a present optional; to clear the field, pass PbOptional.empty() to
         * the other overload.
         */
        public Builder setRemoteAddress(InAddress remoteAddress) {
            return setRemoteAddress(PbOptional.of(remoteAddress));
        }

        public PbOptional<TcpPort> getRemotePort() {
            return remotePort;
        }

        public Builder setRemotePort(PbOptional<TcpPort> remotePort) {
            PbArguments.checkNotNull(remotePort, "remotePort");

            this.remotePort = remotePort;

            return this;
        }

        public Builder setRemotePort(TcpPort remotePort) {
            return setRemotePort(PbOptional.of(remotePort));
        }

        public PbOptional<String> getRemoteUserAgent() {
            return remoteUserAgent;
        }

        public Builder setRemoteUserAgent(PbOptional<String> remoteUserAgent) {
            PbArguments.checkNotNull(remoteUserAgent, "remoteUserAgent");

            this.remoteUserAgent = remoteUserAgent;

            return this;
        }

        public Builder setRemoteUserAgent(String remoteUserAgent) {
            return setRemoteUserAgent(PbOptional.of(remoteUserAgent));
        }

        @Override
        public IpcxWsChannelProperties build() {
            return new IpcxWsChannelProperties(this);
        }
    }

    private final DateTime creationTime;
    private final PbOptional<InAddress> remoteAddress;
    private final PbOptional<TcpPort> remotePort;
    private final PbOptional<String> remoteUserAgent;

    // cached hash code, 0 while not yet computed
    private int hash;

    /**
     * Takes over the builder's current values; later changes to the builder do not reach this
     * instance.
     */
    private IpcxWsChannelProperties(Builder builder) {
        super(builder);
        PbArguments.checkNotNull(builder, "builder");

        creationTime = builder.creationTime;
        remoteAddress = builder.remoteAddress;
        remotePort = builder.remotePort;
        remoteUserAgent = builder.remoteUserAgent;
    }

    public String getType() {
        return TYPE;
    }

    public DateTime getCreationTime() {
        return creationTime;
    }

    public PbOptional<InAddress> getRemoteAddress() {
        return remoteAddress;
    }

    public PbOptional<TcpPort> getRemotePort() {
        return remotePort;
    }

    public PbOptional<String> getRemoteUserAgent() {
        return remoteUserAgent;
    }

    /**
     * Builds a new store on each call, with the superclass values first and then those of this
     * class.
     */
    public PbStore store(PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeImpl(storeBuilder, options);

        return storeBuilder.build();
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = hashCodeImpl(prime, result);

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof IpcxWsChannelProperties))
            return false;

        final IpcxWsChannelProperties other = (IpcxWsChannelProperties) obj;

        // Fast rejection: when both sides have cached hashes and they differ, the objects cannot
        // be equal. A 0 on either side skips this check.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;

        if (!equalsImpl(other))
            return false;

        return true;
    }

    @Override
    public int compareTo(IpcxChannelProperties o) {
        final int result = super.compareImpl(o);

        if (result != 0)
            return result;

        PbAsserts.assertInstanceOf(o instanceof IpcxWsChannelProperties, "o", IpcxWsChannelProperties.class);

        return compareImpl((IpcxWsChannelProperties) o);
    }

    @Override
    public String toString() {
        // Renders the store built with TO_STRING_INSTANCE options, so the text follows the store's
        // key and value layout.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        super.storeImpl(storeBuilder, options);

        // Always written, because restore throws without it.
        storeBuilder.setValue(Values.CREATION_TIME.getAddress(), creationTime.toString());

        // Empty optionals are left out of the store, and restoreImpl then leaves them empty, so a
        // round trip keeps the empty state.
        if (remoteAddress.isPresent())
            storeBuilder.setValue(Values.REMOTE_ADDRESS.getAddress(), remoteAddress.get().toString());

        if (remotePort.isPresent())
            storeBuilder.setValueInt(Values.REMOTE_PORT.getAddress(), remotePort.get().intValue());

        if (remoteUserAgent.isPresent())
            storeBuilder.setValue(Values.REMOTE_USER_AGENT.getAddress(), remoteUserAgent.get());
    }

    @Override
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        result = prime * result + creationTime.hashCode();
        result = prime * result + remoteAddress.hashCode();
        result = prime * result + remotePort.hashCode();
        result = prime * result + remoteUserAgent.hashCode();

        return result;
    }

    /**
     * Runs the superclass check first, then compares the four fields in turn and stops at the
     * first mismatch.
     */
    protected boolean equalsImpl(IpcxWsChannelProperties other) {
        if (!super.equalsImpl(other))
            return false;
        if (!creationTime.equals(other.creationTime))
            return false;
        if (!remoteAddress.equals(other.remoteAddress))
            return false;
        if (!remotePort.equals(other.remotePort))
            return false;
        if (!remoteUserAgent.equals(other.remoteUserAgent))
            return false;

        return true;
    }

    protected int compareImpl(IpcxWsChannelProperties other) {
        // Passes the running result through each field comparison in turn: creation time, then
        // address, port and user agent.
        int result = super.compareImpl(other);

        result = PbObjects.compare(result, creationTime, other.creationTime);
        result = PbObjects.compare(result, remoteAddress, other.remoteAddress);
        result = PbObjects.compare(result, remotePort, other.remotePort);
        result = PbObjects.compare(result, remoteUserAgent, other.remoteUserAgent);

        return result;
    }

    /**
     * Store keys for this class's values. The string given to each constant is the key that
     * storeImpl writes and restore reads, so renaming one stops existing stores from restoring
     * that value.
     */
    private enum Values implements PbStoreField {
        CREATION_TIME("creationTime"),
        REMOTE_ADDRESS("remoteAddress"),
        REMOTE_PORT("remotePort"),
        REMOTE_USER_AGENT("remoteUserAgent");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
