/*
 * Holds a transport, IP address and port as one immutable value and converts it to and from a
 * PbStore. Instances are made only through the nested Builder, whose typed setters reject null;
 * build copies the three fields into a new address, and newBuilder goes the other way. restore
 * reads the three store keys named by Values and stops at the first one that does not decode.
 * Equality, hashing and ordering all use the same three fields, and the hash is computed once and
 * cached.
 */
package de.galberex.xzwo.siptp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.sipbn.SipbnTransport;
import de.galberex.xzwo.sipsn.SipsnPort;

public final class SiptpAddress implements Comparable<SiptpAddress> {

    /**
     * Mutable holder for the three fields. hashCode, equals and toString build a throwaway address
     * on each call, so two builders with equal fields are equal, and a builder's hash changes
     * whenever a setter runs.
     */
    public static final class Builder {

        public static Builder newInstance(
                SipbnTransport transport,
                InAddress inAddress,
                SipsnPort port) {
            return new Builder(transport, inAddress, port);
        }

        public static Builder newInstance(
                SipbnTransport transport,
                InAddress inAddress) {
            return new Builder(transport, inAddress);
        }

        public static Builder copyOf(SiptpAddress source) {
            return new Builder(source);
        }

        /**
         * Decodes transport, then IP address, then port from their fixed keys. The first decoder
         * that returns an empty optional aborts with a missing-address exception naming that key,
         * so a store lacking both transport and port reports only transport.
         */
        public static Builder restore(PbStore store)
                throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<SipbnTransport> transport =
                    SipbnTransport.tryDecode(
                            store.getValue(Values.TRANSPORT.getAddress()));
            if (!transport.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(
                        Values.TRANSPORT.getAddress());
            }

            final PbOptional<InAddress> inAddress =
                    InAddress.fromString(
                            store.getValue(Values.IN_ADDRESS.getAddress()));
            if (!inAddress.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(
                        Values.IN_ADDRESS.getAddress());
            }

            final PbOptional<SipsnPort> port =
                    SipsnPort.fromInt(
                            store.getValueInt(Values.PORT.getAddress()));
            if (!port.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(
                        Values.PORT.getAddress());
            }

            return Builder.newInstance(transport.get(), inAddress.get(),
                    port.get());
        }

        private SipbnTransport transport;
        private InAddress inAddress;
        private SipsnPort port;

        private Builder(
                SipbnTransport transport,
                InAddress inAddress,
                SipsnPort port) {
            setTransport(transport);
            setInAddress(inAddress);
            setPort(port);
        }

        /**
         * Transport must be set before setPortDefault because the default port is read from the
         * transport; swapping these calls would dereference a null transport.
         */
        private Builder(
                SipbnTransport transport,
                InAddress inAddress) {
            setTransport(transport);
            setInAddress(inAddress);
            setPortDefault();
        }

        /**
         * Takes the source's fields as they are, without going through the setters' null checks.
         */
        private Builder(SiptpAddress source) {
            PbArguments.checkNotNull(source, "source");
            this.transport = source.transport;
            this.inAddress = source.inAddress;
            this.port = source.port;
        }

        public SipbnTransport getTransport() {
            return transport;
        }

        public Builder setTransport(SipbnTransport transport) {
            PbArguments.checkNotNull(transport, "transport");
            this.transport = transport;
            return this;
        }

        public InAddress getInAddress() {
            return inAddress;
        }

        public Builder setInAddress(InAddress inAddress) {
            PbArguments.checkNotNull(inAddress, "inAddress");
            this.inAddress = inAddress;
            return this;
        }

        /**
         * Parses the text through InAddress.newInstance, then applies the same null check as the
         * typed setter.
         */
        public Builder setInAddress(String inAddress) {
            return setInAddress(InAddress.newInstance(inAddress));
        }

        public SipsnPort getPort() {
            return port;
        }

        public Builder setPort(SipsnPort port) {
            PbArguments.checkNotNull(port, "port");
            this.port = port;
            return this;
        }

        public Builder setPort(int port) {
            return setPort(SipsnPort.newInstance(port));
        }

        /**
         * Replaces any port already set with the current transport's default, so it belongs after
         * setTransport; changing the transport later does not update the port.
         */
        public Builder setPortDefault() {
            this.port = transport.getPortDefault();
            return this;
        }

        /**
         * Each call makes a new address from the current fields, so later setter calls do not
         * affect addresses already built.
         */
        public SiptpAddress build() {
            return new SiptpAddress(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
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

    } /* Builder */

    /**
     * Fixed store keys used by both store and restore; renaming one would stop restore from
     * reading stores written under the old key.
     */
    private static enum Values implements PbStoreField {

        TRANSPORT("transport"),
        IN_ADDRESS("inAddress"),
        PORT("port");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    } /* Values */

    public static SiptpAddress restore(PbStore store)
            throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final SipbnTransport transport;
    private final InAddress inAddress;
    private final SipsnPort port;
    /**
     * Lazily computed hash where zero means not yet computed, so an address whose hash really is
     * zero recomputes it on every call.
     */
    private int hash;

    private SiptpAddress(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.transport = builder.transport;
        this.inAddress = builder.inAddress;
        this.port = builder.port;
    }

    public SipbnTransport getTransport() {
        return transport;
    }

    public InAddress getInAddress() {
        return inAddress;
    }

    public SipsnPort getPort() {
        return port;
    }

    /**
     * Writes the transport in encoded form, the address object itself and the port as an int,
     * under the same Values keys that restore reads back.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.TRANSPORT.getAddress(),
                this.transport.encode());
        storeBuilder.setValue(Values.IN_ADDRESS.getAddress(),
                this.inAddress);
        storeBuilder.setValueInt(Values.PORT.getAddress(),
                this.port.intValue());
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + (this.transport.hashCode());
            result = prime * result + (this.inAddress.hashCode());
            result = prime * result + (this.port.hashCode());
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SiptpAddress)) {
            return false;
        }
        final SiptpAddress other = (SiptpAddress) obj;
        // Differing hashes prove inequality only when both are already cached; if either is still
        // zero this shortcut is skipped and the field checks decide.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.transport.equals(other.transport)) {
            return false;
        }
        if (!this.inAddress.equals(other.inAddress)) {
            return false;
        }
        if (!this.port.equals(other.port)) {
            return false;
        }
        return true;
    }

    /**
     * The text form is the store's text form, so it shows the same three keys that store writes.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Orders by transport first, then IP address, then port; for example, two addresses with equal
     * transport and address compare by port alone.
     */
    @Override
    public int compareTo(SiptpAddress o) {
        int result = this.transport.compareTo(o.transport);
        if (result != 0) {
            return result;
        }

        result = this.inAddress.compareTo(o.inAddress);
        if (result != 0) {
            return result;
        }

        return this.port.compareTo(o.port);
    }

    /* SiptpAddress */

}
