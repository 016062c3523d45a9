/*
 * Immutable channel property value for REST channels that adds a creation time, a remote address
 * and a remote TCP port to the inherited channel properties, and is built through the nested
 * Builder. store writes the inherited entries first and then these three under fixed addresses.
 * Builder.restore reads the three back, failing if any cannot be obtained, and then hands the rest
 * to the superclass restore logic. Restoring by type name works only between _startup, which
 * registers RESTORE_FACTORY under TYPE, and _shutdown. Equality, hashing and ordering each chain
 * the superclass part with the three added fields.
 */
package de.galberex.ipcx_rest;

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

/**
 * See {@link IpcxChannelProperties}.
 * <p>
 * <code>IpcxRestChannelProperties</code> extends
 * {@link IpcxChannelProperties} adding
 * <ul>
 * <li>the creation time,
 * <li>the remote address,
 * <li>the remote port.
 * </ul>
 */
public final class IpcxRestChannelProperties
    extends IpcxChannelProperties {

    /** Factory to restore objects of this type. */
    public static final PbRestoreThrowableFactory<Builder> RESTORE_FACTORY = (store, options) -> {
        // Returns the builder rather than a built object, so a caller restoring through the
        // registry can still change fields before calling build.
        return Builder.restore(store, options);
    };

    /** The store entry type of this kind of objects. */
    public static final String TYPE = "IPCX_REST_CHANNEL_PROPERTIES";

    /** Register the restoration functions at startup. */
    public static void _startup() {
        // Until this runs, looking up TYPE in the restore registry finds no factory for these
        // objects; _shutdown removes the entry again.
        registerRestoreFactory(TYPE, RESTORE_FACTORY);
    }

    /** Deregister the restoration functions at shutdown. */
    public static void _shutdown() {
        deregisterRestoreFactory(TYPE);
    }

    /**
     * Store field names for the three added values; storeImpl and Builder.restore share these
     * addresses, so renaming one changes the stored format and stores written before the change no
     * longer restore.
     */
    private enum Values implements PbStoreField {

        CREATION_TIME("creationTime"),
        REMOTE_ADDRESS("remoteAddress"),
        REMOTE_PORT("remotePort");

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

    private final DateTime creationTime;
    private final InAddress remoteAddress;
    private final TcpPort remotePort;
    /**
     * Lazily cached hash where 0 means not yet computed, so an object whose real hash is 0
     * recomputes it on every call; racing threads compute the same value from the final fields.
     */
    private int hash;

    public static IpcxRestChannelProperties restore(
        PbStore store,
        PbRestoreOptions options) throws PbRestorationException {
        return Builder.restore(store, options).build();
    }

    private IpcxRestChannelProperties(Builder builder) {
        super(builder);
        PbArguments.checkNotNull(builder, "builder");
        // The builder setters reject null and the copy constructor takes values from an existing
        // object, so all three fields are non-null, which storeImpl, hashCodeImpl and equalsImpl
        // rely on without checking.
        creationTime = builder.creationTime;
        remoteAddress = builder.remoteAddress;
        remotePort = builder.remotePort;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public DateTime getCreationTime() {
        return creationTime;
    }

    public InAddress getRemoteAddress() {
        return remoteAddress;
    }

    public TcpPort getRemotePort() {
        return remotePort;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, options);
        return storeBuilder.build();
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        if (hash == 0) {
            final int prime = 31;
            int result = 1;
            result = hashCodeImpl(prime, result);
            hash = result;
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof IpcxRestChannelProperties)) {
            return false;
        }
        IpcxRestChannelProperties other = (IpcxRestChannelProperties) obj;
        // Cached hashes are compared only when both sides have computed theirs; different hashes
        // prove inequality, while equal ones still need the full field comparison.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        if (!equalsImpl(other)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(IpcxChannelProperties o) {
        // The superclass ordering is consulted first and may already separate this object from one
        // of another subtype; the instance assertion and the cast are reached only on a tie.
        int result = super.compareImpl(o);
        if (result != 0) {
            return result;
        }
        PbAsserts.assertInstanceOf(o instanceof IpcxRestChannelProperties, "o",
            IpcxRestChannelProperties.class);
        result = compareImpl(
            (IpcxRestChannelProperties) o);
        return result;
    }

    @Override
    public String toString() {
        // The text form is the store output under TO_STRING_INSTANCE options, so adding a stored
        // field also changes toString.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        // Superclass entries are written first, then the three added ones.
        super.storeImpl(storeBuilder, options);

        storeBuilder
            .setValue(Values.CREATION_TIME.getAddress(), creationTime
                .toString());
        storeBuilder
            .setValue(Values.REMOTE_ADDRESS.getAddress(), remoteAddress
                .toString());
        // The port is stored as a plain int, and restore turns it back through getValueInt and
        // TcpPort.fromInt.
        storeBuilder.setValueInt(Values.REMOTE_PORT.getAddress(), remotePort
            .intValue());
    }

    @Override
    protected int hashCodeImpl(
        int prime,
        int result) {
        result = super.hashCodeImpl(
            prime,
            result);
        // If the superclass part returns r, the final value is ((31r + creation hash) * 31 +
        // address hash) * 31 + port hash, with int overflow wrapping silently.
        result = prime * result + creationTime.hashCode();
        result = prime * result + remoteAddress.hashCode();
        result = prime * result + remotePort.hashCode();
        return result;
    }

    protected boolean equalsImpl(
        IpcxRestChannelProperties other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        if (!creationTime.equals(other.creationTime)) {
            return false;
        }
        if (!remoteAddress.equals(other.remoteAddress)) {
            return false;
        }
        if (!remotePort.equals(other.remotePort)) {
            return false;
        }
        return true;
    }

    protected int compareImpl(
        IpcxRestChannelProperties other) {
        // The running result is handed to each PbObjects.compare call, which chains creation time,
        // then remote address, then remote port after the inherited comparison.
        int result = super.compareImpl(other);
        result = PbObjects.compare(result, creationTime, other.creationTime);
        result = PbObjects.compare(result, remoteAddress, other.remoteAddress);
        result = PbObjects.compare(result, remotePort, other.remotePort);
        return result;
    }

    public static final class Builder
        extends IpcxChannelProperties.Builder {

        public static Builder newInstance(
            DateTime creationTime,
            InAddress remoteAddress,
            TcpPort remotePort) {
            return new Builder(creationTime, remoteAddress, remotePort);
        }

        public static Builder copyOf(IpcxRestChannelProperties source) {
            return new Builder(source);
        }

        public static Builder restore(
            PbStore store,
            PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // Each added field is parsed from its entry in the order creation time, remote
            // address, remote port; the first one that yields an empty result aborts with a
            // missing-address exception naming that field's address.
            PbOptional<DateTime> creationTime = DateTime
                .fromString(store.getValue(Values.CREATION_TIME
                    .getAddress()));
            if (!creationTime.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.CREATION_TIME
                    .getAddress());
            }

            PbOptional<InAddress> remoteAddress = InAddress
                .fromString(store.getValue(Values.REMOTE_ADDRESS
                    .getAddress()));
            if (!remoteAddress.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.REMOTE_ADDRESS.getAddress());
            }

            PbOptional<TcpPort> remotePort = TcpPort.fromInt(store
                .getValueInt(Values.REMOTE_PORT.getAddress()));
            if (!remotePort.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.REMOTE_PORT.getAddress());
            }

            Builder builder = Builder
                .newInstance(
                    creationTime.get(),
                    remoteAddress.get(),
                    remotePort.get());

            // Inherited values are restored only after the three required fields succeeded, using
            // the superclass helper on the same store.
            restoreImpl(builder, store);

            return builder;
        }

        protected static void restoreImpl(Builder builder,
            PbStore store) throws PbRestorationException {
            IpcxChannelProperties.Builder.restoreImpl(builder, store);
        }

        private DateTime creationTime;
        private InAddress remoteAddress;
        private TcpPort remotePort;

        /**
         * Goes through the setters so that a null argument is rejected at creation.
         */
        private Builder(
            DateTime creationTime,
            InAddress remoteAddress,
            TcpPort remotePort) {
            setCreationTime(creationTime);
            setRemoteAddress(remoteAddress);
            setRemotePort(remotePort);
        }

        /**
         * Copies the added fields directly without the setters, since the source's values are
         * already non-null.
         */
        private Builder(IpcxRestChannelProperties source) {
            super();
            PbArguments.checkNotNull(source, "source");
            creationTime = source.creationTime;
            remoteAddress = source.remoteAddress;
            remotePort = source.remotePort;
        }

        @Override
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

        public InAddress getRemoteAddress() {
            return remoteAddress;
        }

        public Builder setRemoteAddress(InAddress remoteAddress) {
            PbArguments.checkNotNull(remoteAddress, "remoteAddress");
            this.remoteAddress = remoteAddress;
            return this;
        }

        public TcpPort getRemotePort() {
            return remotePort;
        }

        public Builder setRemotePort(TcpPort remotePort) {
            PbArguments.checkNotNull(remotePort, "remotePort");
            this.remotePort = remotePort;
            return this;
        }

        @Override
        public IpcxRestChannelProperties build() {
            // Each call creates a new object from the builder's current references, so later
            // setter calls do not change objects already built.
            return new IpcxRestChannelProperties(this);
        }
    }
}
