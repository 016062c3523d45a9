/*
 * Represents an optional first and last TCP port as an immutable value with a nested Builder and a
 * PbStore form keyed by Values. store writes each present port as an int under its address, and
 * Builder.restore reads the ints back and turns them into ports with TcpPort.fromInt, setting only
 * the ports that come out present. Instances are created only through the Builder because the
 * constructor is private, and equality, hashing and toString are derived from the two fields. Each
 * bound is handled on its own by every method here.
 */
package de.galberex.anfe_ipcx.xzwo.in;

import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxTcpPortRange {
    /**
     * Shared instance with both ports empty; its store holds no keys.
     */
    private final static AnfeIpcxTcpPortRange DEFAULT_INSTANCE = new AnfeIpcxTcpPortRange(Builder.newInstance());

    /**
     * Store keys for the two ports; each constant builds its PbStoreAddress once, and store and
     * Builder.restore use the same constant per port.
     */
    public enum Values implements PbStoreField {
        FIRST_PORT("firstPort"), LAST_PORT("lastPort");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Empty means the bound is unset; a present TcpPort is written by store through intValue.
     */
    private final PbOptional<TcpPort> firstPort;
    private final PbOptional<TcpPort> lastPort;

    public static AnfeIpcxTcpPortRange getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxTcpPortRange restore(PbStore store) {
        return Builder.restore(store)
                .build();
    }

    /**
     * Private, so only Builder.build creates instances; it takes the builder's values as they are
     * at that moment.
     */
    private AnfeIpcxTcpPortRange(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.firstPort = builder.firstPort;
        this.lastPort = builder.lastPort;
    }

    public PbOptional<TcpPort> getFirstPort() {
        return firstPort;
    }

    public PbOptional<TcpPort> getLastPort() {
        return lastPort;
    }

    /**
     * For a range 80 to 443 the store gets firstPort 80 and lastPort 443 as ints; an unset bound
     * leaves its key out.
     */
    public PbStore store() {
        final PbStore.Builder store = PbStore.Builder.newInstance();
        if (firstPort.isPresent()) {
            store.setValueInt(Values.FIRST_PORT.getAddress(), firstPort.get()
                    .intValue());
        }
        if (lastPort.isPresent()) {
            store.setValueInt(Values.LAST_PORT.getAddress(), lastPort.get()
                    .intValue());
        }
        return store.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Zero marks the hash as not yet computed; a mix that really is zero is just recomputed on
        // each call with the same result.
        if (hash == 0) {
            final int prime = 31;
            int result = 1;
            result = prime * result + firstPort.hashCode();
            result = prime * result + lastPort.hashCode();
            hash = result;
        }
        return hash;
    }

    private int hash;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxTcpPortRange)) {
            return false;
        }
        final AnfeIpcxTcpPortRange other = (AnfeIpcxTcpPortRange) obj;
        // Returns early only when both hashes are cached and differ; otherwise the ports decide.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!firstPort.equals(other.firstPort)) {
            return false;
        }
        if (!lastPort.equals(other.lastPort)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxTcpPortRange src) {
            return new Builder(src);
        }

        /**
         * Each port is read as an int and passed through TcpPort.fromInt; a bound is set only when
         * that gives a present TcpPort, and otherwise it stays empty as in a new builder.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            {
                final PbOptional<TcpPort> value = TcpPort.fromInt(store.getValueInt(Values.FIRST_PORT.getAddress()));
                if (value.isPresent()) {
                    builder.setFirstPort(value);
                }
            }
            {
                final PbOptional<TcpPort> value = TcpPort.fromInt(store.getValueInt(Values.LAST_PORT.getAddress()));
                if (value.isPresent()) {
                    builder.setLastPort(value);
                }
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(AnfeIpcxTcpPortRange src) {
            PbArguments.checkNotNull(src, "source");
            this.firstPort = src.firstPort;
            this.lastPort = src.lastPort;
        }

        private PbOptional<TcpPort> firstPort = PbOptional.empty();

        public PbOptional<TcpPort> getFirstPort() {
            return firstPort;
        }

        /**
         * Passing empty clears a bound set earlier; a null reference is refused.
         */
        public Builder setFirstPort(PbOptional<TcpPort> firstPort) {
            PbArguments.checkNotNull(firstPort, "firstPort");
            this.firstPort = firstPort;
            return this;
        }

        public Builder setFirstPort(TcpPort firstPort) {
            return setFirstPort(PbOptional.of(firstPort));
        }

        private PbOptional<TcpPort> lastPort = PbOptional.empty();

        public PbOptional<TcpPort> getLastPort() {
            return lastPort;
        }

        public Builder setLastPort(PbOptional<TcpPort> lastPort) {
            PbArguments.checkNotNull(lastPort, "lastPort");
            this.lastPort = lastPort;
            return this;
        }

        public Builder setLastPort(TcpPort lastPort) {
            return setLastPort(PbOptional.of(lastPort));
        }

        /**
         * Each call yields a new immutable range from the builder's current state.
         */
        public AnfeIpcxTcpPortRange build() {
            return new AnfeIpcxTcpPortRange(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Goes through build, so builders hash and compare by their port values like the built
            // ranges.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
