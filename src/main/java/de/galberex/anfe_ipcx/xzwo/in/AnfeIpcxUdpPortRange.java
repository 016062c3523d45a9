package de.galberex.anfe_ipcx.xzwo.in;

import de.galberex.xzwo.in.udp.UdpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Range of UDP ports.
 */
public class AnfeIpcxUdpPortRange {

    /** The default instance */
    private static final AnfeIpcxUdpPortRange DEFAULT_INSTANCE = new AnfeIpcxUdpPortRange(Builder.newInstance());

    /**
     * Returns the default instance.
     * 
     * @return the default instance
     */
    public static AnfeIpcxUdpPortRange getDefaultInstance() {
        // The shared default has both ports empty. Callers get the same instance every time.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores the immutable object.
     * 
     * @param store the store
     * @return the restored object
     */
    public static AnfeIpcxUdpPortRange restore(PbStore store) {
        // An empty store restores to a range with both ports empty, equal to the default instance.
        return AnfeIpcxUdpPortRange.Builder.restore(store).build();
    }

    /** Builds a new immutable object. */
    private AnfeIpcxUdpPortRange(Builder builder) {
        // Both fields are taken from the builder as it is at this moment. Later changes to the
        // builder do not affect this object.
        PbArguments.checkNotNull(builder, "builder");

        // No order between firstPort and lastPort is checked here, so either may be larger or
        // absent.
        firstPort = builder.firstPort;
        lastPort = builder.lastPort;
    }

    /** the first UDP port number */
    private final PbOptional<UdpPort> firstPort;

    /**
     * Returns the first UDP port number.
     * 
     * @return the first UDP port number.
     */
    public PbOptional<UdpPort> getFirstPort() {
        return firstPort;
    }

    /** the last UDP port number */
    private final PbOptional<UdpPort> lastPort;

    /**
     * Returns the last UDP port number.
     * 
     * @return the last UDP port number.
     */
    public PbOptional<UdpPort> getLastPort() {
        return lastPort;
    }

    /**
     * Stores this object to a store.
     * 
     * @return this object as store
     */
    public PbStore store() {
        // An absent port writes no entry at all, so restore reads it back as absent rather than as
        // zero.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (firstPort.isPresent())
            storeBuilder.setValueInt(Values.FIRST_PORT.getAddress(), firstPort.get().intValue());

        if (lastPort.isPresent())
            storeBuilder.setValueInt(Values.LAST_PORT.getAddress(), lastPort.get().intValue());

        return storeBuilder.build();
    }

    /**
     * Returns a new builder with values taken from this object.
     * 
     * @return a new builder
     */
    public Builder newBuilder() {
        return AnfeIpcxUdpPortRange.Builder.copyOf(this);
    }

    /** hash of the object */
    private int hash;

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // A hash of 0 marks "not yet computed". A range whose real hash is 0 is recomputed on
        // every call, with the same result.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            result = prime * result + firstPort.hashCode();
            result = prime * result + lastPort.hashCode();

            // Caching without synchronization is harmless because every thread computes the same
            // value from final fields.
            hash = result;
        }

        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof AnfeIpcxUdpPortRange))
            return false;

        AnfeIpcxUdpPortRange other = (AnfeIpcxUdpPortRange) obj;
        // Cached hashes only short-cut a mismatch when both are computed. A zero hash never proves
        // inequality, so the field comparison still decides.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;

        if (!firstPort.equals(other.firstPort))
            return false;
        if (!lastPort.equals(other.lastPort))
            return false;

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return store().toString();
    }

    /** Builder which creates new immutable objects. */
    public static final class Builder {

        /**
         * Creates a new builder with all values set to their defaults.
         * 
         * @return a new builder instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new builder with the values of the source object set.
         * 
         * @param source the source object
         * @return a new builder
         */
        public static Builder copyOf(AnfeIpcxUdpPortRange source) {
            return new Builder(source);
        }

        /**
         * Restores the immutable object into a builder.
         * 
         * @param store the store
         * @return a new builder
         */
        public static Builder restore(PbStore store) {
            // Each field is set only when UdpPort.fromInt yields a value. Otherwise it keeps the
            // empty default from newInstance.
            PbArguments.checkNotNull(store, "store");

            // create builder instance with default values
            Builder builder = Builder.newInstance();

            // restore default values or ignore
            PbOptional<UdpPort> firstPort = UdpPort.fromInt(store.getValueInt(Values.FIRST_PORT.getAddress()));
            if (firstPort.isPresent())
                builder.setFirstPort(firstPort);

            PbOptional<UdpPort> lastPort = UdpPort.fromInt(store.getValueInt(Values.LAST_PORT.getAddress()));
            if (lastPort.isPresent())
                builder.setLastPort(lastPort);

            return builder;
        }

        /** Creates a new builder and initializes it with default values. */
        private Builder() {
            firstPort = PbOptional.empty();
            lastPort = PbOptional.empty();
        }

        /** Creates a new builder and initializes it with the values of the source object. */
        private Builder(AnfeIpcxUdpPortRange source) {
            PbArguments.checkNotNull(source, "source");

            // The source's optionals are reused as they are. Setters replace them and never modify
            // them, so the source stays unchanged.
            firstPort = source.firstPort;
            lastPort = source.lastPort;
        }

        /** the first UDP port number */
        private PbOptional<UdpPort> firstPort;

        /**
         * Returns the first UDP port number.
         * 
         * @return the first UDP port number
         */
        public PbOptional<UdpPort> getFirstPort() {
            return firstPort;
        }

        /**
         * Sets the first UDP port number.
         * 
         * @param firstPort the first UDP port number
         * @return this builder for chaining
         */
        public Builder setFirstPort(PbOptional<UdpPort> firstPort) {
            // Absence is expressed with PbOptional.empty(), never with null.
            PbArguments.checkNotNull(firstPort, "firstPort");
            this.firstPort = firstPort;
            return this;
        }

        /**
         * Sets the first UDP port number.
         * 
         * @param firstPort the first UDP port number
         * @return this builder for chaining
         */
        public Builder setFirstPort(UdpPort firstPort) {
            return setFirstPort(PbOptional.of(firstPort));
        }

        /** the last UDP port number */
        private PbOptional<UdpPort> lastPort;

        /**
         * Returns the last UDP port number.
         * 
         * @return the last UDP port number
         */
        public PbOptional<UdpPort> getLastPort() {
            return lastPort;
        }

        /**
         * Sets the last UDP port number.
         * 
         * @param lastPort the last UDP port number
         * @return this builder for chaining
         */
        public Builder setLastPort(PbOptional<UdpPort> lastPort) {
            PbArguments.checkNotNull(lastPort, "lastPort");
            this.lastPort = lastPort;
            return this;
        }

        /**
         * Sets the last UDP port number.
         * 
         * @param lastPort the last UDP port number
         * @return this builder for chaining
         */
        public Builder setLastPort(UdpPort lastPort) {
            return setLastPort(PbOptional.of(lastPort));
        }

        /**
         * Builds a new immutable object.
         * 
         * @return the new immutable object
         */
        public AnfeIpcxUdpPortRange build() {
            return new AnfeIpcxUdpPortRange(this);
        }

        /**
         * Stores the builder to a store.
         * 
         * @return the builder as store
         */
        public PbStore store() {
            return build().store();
        }

        /** {@inheritDoc} */
        @Override
        public int hashCode() {
            // This builds a fresh object on every call. The result follows the builder's current
            // values, so a builder changed after being put in a hash set or map key will no longer
            // be found.
            return build().hashCode();
        }

        /** {@inheritDoc} */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;

            if (!(obj instanceof AnfeIpcxUdpPortRange.Builder))
                return false;

            Builder other = (Builder) obj;
            // Two builders are equal exactly when the objects they would build are equal.
            return build().equals(other.build());
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            return build().toString();
        }

    };

    /** Field addresses */
    public enum Values implements PbStoreField {

        /** the first UDP port number */
        FIRST_PORT("firstPort"),

        /** the last UDP port number */
        LAST_PORT("lastPort");

        /** Builds a new field with given address. */
        Values(String address) {
            PbArguments.checkNotNull(address, "address");

            // These address strings are the keys written by store() and read by restore().
            // Renaming one breaks reading of stores written earlier.
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;

        public PbStoreAddress getAddress() {
            return address;
        }
    }

}
